package Int.ecb.gesmescb;

/**
 * An implementation of an <code>Alphabetic</code> format.
 * <p>
 * An Alphabetic value is a string of letters a-z and A-Z.
 * </p>
 */
class AlphabeticFormat
    extends TextFormat
{
  /**
   * Construct an <code>AlphabeticFormat</code> with the specified maximum
   * length and the given mixed variable/fixed length status.
   *
   * @param maxLength the maximum allowed length for values of this type
   * @param mixLen the mix length condition for values of this type
   */
    public AlphabeticFormat (int maxLength, boolean mixLen)
    {
        super(maxLength, mixLen);
    }

    public int getCharacterType ()
    {
        return ALPHABETIC;
    }

    /**
     * Returns true if the given value belongs to this format.
     *
     * @param value the value to be checked
     * @return true if the value belongs to this format, false otherwise
     */
    public boolean isValid (String value)
    {
        int n = value.length();
        for (int i=0; i<n; ++i) {
            char ch = value.charAt(i);
            if (('a' <= ch && ch <= 'z')
                || ('A' <= ch && ch <= 'Z'))
                ; // OK, ignore
            else
                return false;
        }
        return super.isValid(value);
    }
}

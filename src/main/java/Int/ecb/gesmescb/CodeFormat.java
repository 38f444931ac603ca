package Int.ecb.gesmescb;

/**
 * An implementation of a <code>Code</code> format.
 * <p>
 * A Code value is a string of uppercase letters A-Z, digits 0-9 and underscore.
 * </p>
 */
class CodeFormat
    extends TextFormat
{
  /**
   * Construct a <code>CodeFormat</code> with the specified maximum
   * length and the given mixed variable/fixed length status.
   *
   * @param maxLength the maximum allowed length for values of this type
   * @param mixLen the mix length condition for values of this type
   */
    public CodeFormat (int maxLength, boolean mixLen)
    {
        super(maxLength, mixLen);
    }

    public int getCharacterType ()
    {
        return CODE;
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
            if (('A' <= ch && ch <= 'Z')
                || ('0' <= ch && ch <= '9')
                || ch == '_')
                ; // OK, ignore
            else
                return false;
        }
        return super.isValid(value);
    }
}

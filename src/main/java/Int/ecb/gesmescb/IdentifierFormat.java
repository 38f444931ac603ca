package Int.ecb.gesmescb;

/**
 * An implementation of an <code>Identifier</code> format.
 * <p>
 * An Identifier is defined (in part) as string of uppercase letters A-Z,
 * digits 0-9 and underscore, starting with an uppercase letter.
 * </p>
 */
class IdentifierFormat
    extends TextFormat
{
  /**
   * Construct an <code>IdentifierFormat</code> with the specified maximum
   * length and the given mixed variable/fixed length status.
   *
   * @param maxLength the maximum allowed length for values of this type
   * @param mixLen the mix length condition for values of this type
   */
    public IdentifierFormat (int maxLength, boolean mixLen)
    {
        super(maxLength, mixLen);
    }

    public int getCharacterType ()
    {
        // character type code for identifiers
        return 4;
    }

    /**
     * Returns true if the given value belongs to this format.
     *
     * @param value the value to be checked
     * @return true if the value belongs to this format, false otherwise
     */
    public boolean isValid (String value)
    {
        // A null value throws NullPointerException here; an empty string goes on to return false.
        int n = value.length();

        // check first character
        if (n > 0) {
            char ch = value.charAt(0);
            // The first character must be an uppercase A-Z; a leading digit or underscore is
            // rejected.
            if ('A' <= ch && ch <= 'Z') {
                // check rest of characters
                for (int i=1; i<n; ++i) {
                    ch = value.charAt(i);
                    // Only these ASCII ranges pass; lowercase and non-ASCII letters make the value
                    // invalid.
                    if (('A' <= ch && ch <= 'Z')
                        || ('0' <= ch && ch <= '9')
                        || ch == '_')
                        ; // OK, ignore
                    else
                        return false;
                }

                // OK, everything looks fine
                return super.isValid(value);
            }
        }

        // Reached for an empty value or a bad first character.
        return false;
    }
}

package Int.ecb.gesmescb;

/**
 * An implementation of an <code>Any</code> (alphanumeric) format.
 * <p>
 * Any character is allowed; only the length of a value is checked.
 * </p>
 */
class AnyFormat
    extends TextFormat
{
  /**
   * Construct an <code>AnyFormat</code> with the specified maximum
   * length and the given mixed variable/fixed length status.
   *
   * @param maxLength the maximum allowed length for values of this type
   * @param mixLen the mix length condition for values of this type
   */
    public AnyFormat (int maxLength, boolean mixLen)
    {
        super(maxLength, mixLen);
    }
}

package Int.ecb.gesmescb;

/**
 * Gesmes/CB object to represent the <code>IV02_UNZ</code> segment.
 * <p>
 * An instance of this class holds the data items of a GESMES/CB
 * interchange control segment. This segment consists of the following
 * data items:
 * (<code>IV02_UNZ</code>)
 * </p>
 * <ul>
 * <li>Interchange Reference, starting with IREF</li>
 * </ul>
 * <p> Instances of this class are immutable, ie, once constructed they
 * cannot be changed.
 * </p>
 */
public final class InterchangeEnd extends GESMESCBObject
{
        /**
         * Keep this fixed so earlier serialized forms still load; irefNo and hashCode are
         * transient and get recomputed on first use.
         */
        private static final long serialVersionUID = 7455115554672874918L;

        /**
         * Value of computed <code>irefNo</code> attribute to indicate an
         * invalid (or incorrectly formatted) interchange reference.
         */
        public final static int INVALID_IREF = -1;

        /**
         * The field <code>iref</code> stores the interchange reference.
         */
        private final String iref;

        /**
         * The attribute <code>irefNo</code> stores the numeric counterpart
         * of the given IREF. The value 0 is used as an uninitialized default.
         * This field will be initialized to an appropriate value by the
         * <code>getIrefNo</code> accessor method.
         */
        private transient int irefNo;

        /**
         * The <code>hashCode</code> field stores the hash code for this object.
         * The value 0 is used as an uninitialized default.
         * This field will be initialized to an appropriate value by the
         * <code>hashCode</code> method.
         */
        private transient int hashCode;


        /**
         * Construct a final <code>InterchangeEnd</code> object with the
         * specified data values.
         * 
         * @param iref the interchange reference, must be non-null
         * @exception NullPointerException if any parameter is null
         */
        public InterchangeEnd (String iref)
        {
                // The field is assigned and tested in one step; on null the constructor throws, so
                // no instance exists.
                if (null == (this.iref = iref))
                        throw new NullPointerException("Initializing InterchangeEnd with null iref");
        }

        /**
         * Retrieve the interchange reference for this end-object.
         *
         * @return the interchange reference for this end-object, guaranteed non-null
         */
        public String getIref () { return iref; }

        /**
         * Obtain the numeric component of the interchange reference field.
         * This numeric component is extracted from the given IREF. It will be
         * the integer value after converting to a numeric value that portion
         * of the IREF after the first four characters.
         * For example, IREF123456 would result in 123456.  If the IREF is
         * invalidly formatted, then INVALID_IREF is returned.
         * <strong>WARNING</strong>: This method is not synchronized!! If two
         * threads call this method simultaneously, then the result could
         * be erroneous.
         *
         * @return the numeric counterpart for the IREF, or INVALID_IREF
         */
        public int getIrefNo ()
        {
                // 0 marks "not computed", so an IREF whose number is 0 is parsed again on every
                // call.
                if (0 == irefNo)
                {
                        try
                        {
                                // Only the characters after the first four are read, and the
                                // prefix is not checked, e.g. IREF123456 -> 123456.
                                irefNo = Integer.parseInt(iref.substring(4));
                        }
                        catch (IndexOutOfBoundsException ioobe)
                        {
                                // IREFs shorter than four characters, such as "IRF", make
                                // substring throw StringIndexOutOfBoundsException, a subclass of
                                // this one.
                                irefNo = INVALID_IREF;
                        }
                        catch (NumberFormatException nfe)
                        {
                                // An empty, non-numeric or out-of-int-range remainder, e.g.
                                // "IREF", gives INVALID_IREF.
                                irefNo = INVALID_IREF;
                        }
                }
                return irefNo;
        }

        /**
         * Determine whether this segment "corresponds" to the given
         * <code>InterchangeBegin</code> object.
         * In other words, whether this is the closing segment for the given
         * <code>InterchangeBegin</code>.
         *
         * @param interchangeBegin the segment to compare this against
         * @return true if this segment corresponds, else false
         */
        public boolean isEndFor (InterchangeBegin interchangeBegin)
        {
                // Whole IREF strings are compared, not their numbers, so IREF0001 and IREF1 do not
                // match even though both give 1. A null argument throws NullPointerException.
                return iref.equals(interchangeBegin.getIref());
        }


        // public comparison methods

        /**
         * Check if the given object is equal to this one, by value.
         *
         * @param obj the object to check for equality
         * @return true if the given object is equal to this one, else false
         */
        public boolean equals (Object obj)
        {
                // optimize identical references
                if (this == obj) return true;

                // now, safe downcast to same class?
                if (obj instanceof InterchangeEnd) {
                        InterchangeEnd oix = (InterchangeEnd)obj;

                        // compare field values
                        return iref.equals(oix.iref);
                }

                return false;
        }

        /**
         * Compute a <em>hash code</em> for the value of this object.
         */
        public int hashCode ()
        {
                if (0 == hashCode)
                {
                         // Depends only on iref, matching equals; a string hashing to 0 is
                         // recomputed on each call with the same result.
                         hashCode = iref.hashCode();
                }

                return hashCode;
        }

        /**
         * Includes the iref, so unequal instances print differently.
         */
        public String toString ()
        {
                StringBuffer sb = new StringBuffer();
                sb.append(getClass().getName());
                sb.append("(");
                sb.append("iref=").append(iref);
                sb.append(")");
                return sb.toString();
        }
}

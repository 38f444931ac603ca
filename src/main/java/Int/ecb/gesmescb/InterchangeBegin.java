package Int.ecb.gesmescb;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gesmes/CB object to represent the <code>IV02_UNB</code> segment,
 * which is used in the <code>BeginInterchange</code> method.
 * <p>
 * An instance of this class holds data items that are defined in the
 * <code>BeginInterchange</code> method through a GESMES/CB interchange control
 * segment.  This consists of the following data items:
 * </p>
 * <ul>
 * <li>Interchange Reference, starting with IREF</li>
 * <li>Sender</li>
 * <li>Receiver</li>
 * <li>Preparation Date and Time, as a date</li>
 * <li>Test flag, indicating normal operation or testing</li>
 * </ul>
 * <p> Instances of this class are immutable, ie, once constructed they
 * cannot be changed.
 * </p>
 */
public final class InterchangeBegin extends GESMESCBObject
{
        /**
         * Keep this fixed so earlier serialized forms still load; irefNo and hashCode are
         * transient and get recomputed after loading.
         */
        private static final long serialVersionUID = 6165036547660056036L;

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
         * The field <code>sender</code> stores the sender.
         */
        private final String sender;

        /**
         * The field <code>receiver</code> stores the receiver.
         */
        private final String receiver;

        /**
         * The field <code>preparationDate</code> stores the preparation time.
         */
        private final Date preparationDate;

        /**
         * The field <code>isTest</code> stores flag for test setting.
         */
        private final boolean isTest;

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
         * Construct a final <code>InterchangeBegin</code> object with the
         * specified data values.
         * 
         * @param iref the interchange reference, must be non-null
         * @param sender the sender, must be non-null
         * @param receiver the receiver, must be non-null
         * @param preparationDateTime the preparation date and time, readable
         *        by the internal <code>preparationTimestampToDate</code> method.
         * @param isTest the test flag
         * @throws NullPointerException if any parameter is null
         */
        public InterchangeBegin
        (
                String iref,
                String sender,
                String receiver,
                String preparationDateTime,
                boolean isTest
        ) {
                // A timestamp that does not parse becomes a null date rather than an exception,
                // e.g. "000315:1299".
                this(iref, sender, receiver,
		     preparationTimestampToDate(preparationDateTime),
		     isTest);
        }

        /**
         * Construct a final <code>InterchangeBegin</code> object with the
         * specified data values.
         * 
         * @param iref the interchange reference, must be non-null
         * @param sender the sender, must be non-null
         * @param receiver the receiver, must be non-null
         * @param preparationDate the preparation date and time, or null
         * @param isTest the test flag
         * @exception NullPointerException if iref, sender or receiver is null
         */
        public InterchangeBegin
        (
                String iref,
                String sender,
                String receiver,
                Date preparationDate,
                boolean isTest
        ) {
                // The field is assigned and tested in one step; on null the constructor throws, so
                // no partial instance escapes.
                if (null == (this.iref = iref))
                        throw new NullPointerException("Initializing InterchangeBegin with null iref");
                if (null == (this.sender = sender))
                        throw new NullPointerException("Initializing InterchangeBegin with null sender");
                if (null == (this.receiver = receiver))
                        throw new NullPointerException("Initializing InterchangeBegin with null receiver");
                this.preparationDate = preparationDate;
                this.isTest = isTest;
        }

        /**
         * Retrieve the interchange reference for this begin-message.
         *
         * @return the interchange reference for this begin-message,
         *         guaranteed non-null
         */
        public String getIref () { return iref; }

        /**
         * Retrieve the sender for this begin-message.
         *
         * @return the sender for this begin-message, guaranteed non-null
         */
        public String getSender () { return sender; }

        /**
         * Retrieve the receiver for this begin-message.
         *
         * @return the receiver for this begin-message, guaranteed non-null
         */
        public String getReceiver () { return receiver; }

        /**
         * Retrieve the preparation date and time for this begin-message.
         *
         * @return the preparation date and time, represented as "yyMMdd:HHmm"
         *         (empty if no date is set)
         */
        public String getPreparationDateTime ()
        {
	    // Gives "" when no date is set, otherwise 11 characters, e.g. "000315:1245".
	    return preparationTimestampToString(preparationDate);
	}

        /**
         * Retrieve the test flag for this begin-message.
         * The test flag indicates if the message is to be considered as part
         * of a regular interchange, or a special one used for testing.
         *
         * @return the test flag for this begin-message
         */
        public boolean isTest () { return isTest; }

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
                // 0 marks "not computed", so an IREF whose number is 0, such as IREF0000, is
                // parsed again on every call.
                if (0 == irefNo)
                {
                        try
                        {
                                // Only the characters after the first four are read, and the
                                // prefix is not checked, e.g. IREF0001 -> 1.
                                irefNo = Integer.parseInt(iref.substring(4));
                        }
                        catch (IndexOutOfBoundsException ioobe)
                        {
                                // IREFs shorter than four characters, such as "IRF", make
                                // substring throw StringIndexOutOfBoundsException.
                                irefNo = INVALID_IREF;
                        }
                        catch (NumberFormatException nfe)
                        {
                                // An empty, non-numeric or out-of-int-range remainder, e.g. "IREF"
                                // or "IREFXXXX".
                                irefNo = INVALID_IREF;
                        }
                }
                return irefNo;
        }

        /**
         * Retrieve the preparation date and time for this begin-message.
         *
         * @return the preparation date and time, or null if not set
         */
        public Date getPreparationDateTimeAsDate ()
        {
                return preparationDate;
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
                if (obj instanceof InterchangeBegin) {
                        InterchangeBegin oix = (InterchangeBegin)obj;

                        // compare field values
                        return iref.equals(oix.iref) &&
                               sender.equals(oix.sender) &&
                               receiver.equals(oix.receiver) &&
                               ((null != preparationDate &&
				 preparationDate.equals(oix.preparationDate)) ||
				(null == preparationDate &&
				 null == oix.preparationDate)) &&
                               isTest == oix.isTest;
                }

                return false;
        }

        /**
         * Compute a <em>hash code</em> for the value of this object.
         */
        public int hashCode ()
        {
                // 0 means "not computed"; if the XOR itself is 0 it is simply recomputed each time
                // with the same result.
                if (0 == hashCode)
                {
                         // Built only from the fields equals compares, so equal objects always
                         // hash alike.
                         hashCode = iref.hashCode()
                               ^ sender.hashCode()
                               ^ receiver.hashCode()
                               ^ (null == preparationDate ? 0 : preparationDate.hashCode())
                               ^ (isTest ? 0x4cf : 0x4d5);
                }

                return hashCode;
        }

        public String toString ()
        {
                StringBuffer sb = new StringBuffer();
                sb.append(getClass().getName());
                sb.append("(");
                sb.append("iref=").append(iref);
                sb.append(", ");
                sb.append("sender=").append(sender);
                sb.append(", ");
                sb.append("receiver=").append(receiver);
                sb.append(", ");
                // Appends the Date's own toString, not the yyMMdd:HHmm form, and prints "null"
                // when unset.
                sb.append("preparationDate=").append(preparationDate);
                sb.append(", ");
                sb.append("isTest=").append(String.valueOf(isTest));
                sb.append(")");
                return sb.toString();
        }

        /**
         * Convert a <code>Date</code> to a <code>String</code>
         * preparationTimestamp as defined in UNB segment (with an 11 character
         * long text representation "yyMMdd:HHmm").
         *
         * @param prepared the prepared <code>Date</code>
         */
        private static String preparationTimestampToString(Date prepared)
        {
	    if (null == prepared)
		return "";
	    
	    SimpleDateFormat formatter;

            // A new formatter on each call, because SimpleDateFormat instances are not
            // thread-safe.
            formatter = new SimpleDateFormat("yyMMdd:HHmm");

	    return formatter.format(prepared);
	}

        /**
         * Convert a <code>String</code>
         * <code>preparationTimestamp</code> as defined in UNB segment
         *
         * @param preparationTimestamp should be an 11 char long String in the
	 *        format "yyMMdd:HHmm"
         */
        private static Date preparationTimestampToDate(String
						       preparationTimestamp)
        {
	    // Used only for its length, 11, the number of characters a complete parse must consume.
	    String dateFormat = "yyMMdd:HHmm";
	    SimpleDateFormat formatter = 
		new SimpleDateFormat("yyMMdd:HHmm");
	    // Non-lenient, so out-of-range fields such as minute 99 fail instead of rolling over.
	    formatter.setLenient(false);
	    // With a ParsePosition, parse returns null on failure instead of throwing ParseException,
	    // and the index shows how far it got.
	    ParsePosition pos = new ParsePosition(0);

	    Date date = formatter.parse(preparationTimestamp, pos);

	    // Rejects failed or short parses; characters after the first 11 are not examined.
	    if (pos.getIndex() < dateFormat.length())
		date = null;
	    
	    return date;
	}
}

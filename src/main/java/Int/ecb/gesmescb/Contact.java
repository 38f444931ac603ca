package Int.ecb.gesmescb;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/** This class represents contacts for an organisation, which
 * are communication endpoints.  A contact has a function (see constants below),
 * and can be communicated with (via a list of {@link ContactChannel}s)
 * via telephone, fax, email and X400.
 */
public final class Contact implements Serializable
{
	private static final long serialVersionUID = -4009662444257171544L;

	/** Information production contact function.
	 */
    public static final String INFORMATION_PRODUCTION = "CC";

	/** Data processing contact function.
	 */
    public static final String DATA_PROCESSING = "CP";
	
	/** Head of information production contact function.
	 */
    public static final String HEAD_OF_INFORMATION_PRODUCTION = "CF";

	/** Head of data processing contact function.
	 */
    public static final String HEAD_OF_DATA_PROCESSING = "CE";

	private static final ContactChannel[] emptyContactChannelArray = 
												new ContactChannel[0];
	
    private final String function;
    private final String identity;
    private final String name;
    /**
     * Not final, but assigned only in the constructors, and it always holds this contact's own
     * copy.
     */
    private ContactChannel[] contactChannels;

    /**
     * 0 means not yet computed. It is transient, so it is recomputed after deserialization.
     */
    private transient int hashCode;

	/** Construct a Contact with the specified <code>function</code>, <code>identity</code>,
	 * <code>name</code> and <code>contactChannels</code> Collection, none of which may be null.
	 * @exception NullPointerException if any parameter is null.
	 */
    public Contact (
        String function, String identity, String name,
        Collection contactChannels) throws NullPointerException
    {
        this.function = function;
        if (function == null)
            throw new NullPointerException (
                "Initializing Contact with null function");
        this.identity = identity;
        if (identity == null)
            throw new NullPointerException (
                "Initializing Contact with null identity");
        this.name = name;
        if (name == null)
            throw new NullPointerException (
                "Initializing Contact with null name");
        if (contactChannels == null)
            throw new NullPointerException (
                "Initializing Contact with null contactChannels");
        // Copies the collection into a new ContactChannel[], so later changes to the collection do
        // not reach this contact. An element of another type throws ArrayStoreException.
        this.contactChannels =
            (ContactChannel[]) contactChannels.toArray (emptyContactChannelArray);
    }

	/** Construct a Contact with the specified <code>function</code>, <code>identity</code>,
	 * <code>name</code> and <code>contactChannels</code> array, none of which may be null.
	 * @exception NullPointerException if any parameter is null.
	 */
    public Contact (
        String function, String identity, String name,
        ContactChannel[] contactChannels) throws NullPointerException
    {
        this.function = function;
        if (function == null)
            throw new NullPointerException (
                "Initializing Contact with null function");
        this.identity = identity;
        if (identity == null)
            throw new NullPointerException (
                "Initializing Contact with null identity");
        this.name = name;
        if (name == null)
            throw new NullPointerException (
                "Initializing Contact with null name");
        if (contactChannels == null)
            throw new NullPointerException (
                "Initializing Contact with null contactChannels");
        // A shallow copy. The channels are shared, but ContactChannel has only final fields and no
        // setters.
        this.contactChannels = new ContactChannel [contactChannels.length];
        System.arraycopy (contactChannels, 0, this.contactChannels, 0, contactChannels.length);
    }

	/** Return the function of this contact.
	 */
    public String getFunction ()
    {
        return function;
    }

	/** Return the identity of this contact.
	 */
    public String getIdentity ()
    {
        return identity;
    }

	/** Return the name of this contact.
	 */
    public String getName ()
    {
        return name;
    }

	/** Return an Iterator over the contactChannels for this contact, which
	 * cannot be null, but may be zero length.
	 */
    public Iterator channelIterator ()
    {
        // The unmodifiable wrapper makes remove throw UnsupportedOperationException, so the
        // internal array cannot be changed through the iterator.
        return Collections.unmodifiableList (Arrays.asList (contactChannels)).iterator ();
    }

	/** Tests whether the <code>function</code> equals <code>INFORMATION_PRODUCTION</code>.
	 */
    public boolean isResponsibleForInformationProduction ()
    {
        // Exact, case-sensitive comparison. A function code other than the four constants answers
        // false to all four tests.
        return function.equals (INFORMATION_PRODUCTION);
    }
	
	/** Tests whether the <code>function</code> equals <code>DATA_PROCESSING</code>.
	 */
    public boolean isResponsibleForDataProcessing ()
    {
        return function.equals (DATA_PROCESSING);
    }
	
	/** Tests whether the <code>function</code> equals <code>HEAD_OF_INFORMATION_PRODUCTION</code>.
	 */
    public boolean isHeadOfInformationProduction ()
    {
        return function.equals (HEAD_OF_INFORMATION_PRODUCTION);
    }
	
	/** Tests whether the <code>function</code> equals <code>HEAD_OF_DATA_PROCESSING</code>.
	 */
    public boolean isHeadOfDataProcessing ()
    {
        return function.equals (HEAD_OF_DATA_PROCESSING);
    }

    /**
     * The hash includes channel order, matching the order-sensitive Arrays.equals in equals.
     */
    public int hashCode ()
    {
        if (hashCode == 0)
            hashCode = function.hashCode () ^ identity.hashCode () ^
                name.hashCode () ^
                (Arrays.asList (contactChannels)).hashCode ();
        return hashCode;
    }

	/** @return <code>(other instanceof Contact) &&
            function.equals (((Contact) other).function) &&
            identity.equals (((Contact) other).identity) &&
            name.equals (((Contact) other).name) &&
            Arrays.equals (contactChannels, ((Contact) other).contactChannels)</code>.
	 */
    public boolean equals (Object obj)
    {
        if (this == obj)
            return true;
        if (obj instanceof Contact) {
            Contact other = (Contact) obj;
            // The same channels in a different order make the contacts unequal.
            return function.equals (other.function) &&
                identity.equals (other.identity) &&
                name.equals (other.name) &&
                Arrays.equals (contactChannels, other.contactChannels);
        }
        else
            return false;
    }

    public String toString ()
    {
        StringBuffer stringBuffer = new StringBuffer ();
        for (int i = 0; i < contactChannels.length; i++) {
            if (i > 0)
                stringBuffer.append (", ");
            stringBuffer.append (contactChannels [i].toString ());
        }
        return
            getClass ().getName () + "(" +
            "function="    + function + ", " +
            "identity="    + identity + ", " +
            "name="        + name + ", " +
            "contactChannels={ " + stringBuffer.toString () + " } " +
            ")";
    }
}

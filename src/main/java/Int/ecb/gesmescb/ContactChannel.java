/*
 * Represents one way to reach a contact: a type code, expected to be one of the four constants
 * here, and a number or address. Both values are required. Instances are immutable. Equality
 * compares both fields, and the hash is computed once and cached.
 */
package Int.ecb.gesmescb;

import java.io.Serializable;

public final class ContactChannel implements Serializable
{
	private static final long serialVersionUID = 4271204325096131869L;

	public static final String EMAIL = "EM";
    public static final String TELEPHONE = "TE";
    public static final String FAX = "FX";
    public static final String X400 = "XF";
    
    private final String number;
    private final String type;

    private transient int hashCode;

    /**
     * Each field is null-checked right after it is assigned, and a null throws
     * NullPointerException. The type is not checked against the constants, so any non-null code is
     * accepted.
     */
    public ContactChannel (String type, String number)
        throws NullPointerException
    {
        this.number = number;
        if (number == null)
            throw new NullPointerException (
                "Initializing ContactChannel with null number");
        this.type = type;
        if (type == null)
            throw new NullPointerException (
                "Initializing ContactChannel with null type");
    }

    public String getNumber ()
    {
        return number;
    }

    public String getType ()
    {
        return type;
    }

    public boolean isEmailAddress ()
    {
        return type.equals (EMAIL);
    }

    public boolean isTelephoneNumber ()
    {
        return type.equals (TELEPHONE);
    }
        
    public boolean isFaxNumber ()
    {
        return type.equals (FAX);
    }

    public boolean isX400Address ()
    {
        return type.equals (X400);
    }

    public int hashCode ()
    {
        // Zero marks an uncomputed hash. XOR of the two string hashes stays consistent with
        // equals, which compares the same two fields.
        if (hashCode == 0)
            hashCode = number.hashCode () ^ type.hashCode ();
        return hashCode;
    }

    public boolean equals (Object obj)
    {
        if (this == obj)
            return true;
        if (obj instanceof ContactChannel) {
            ContactChannel other = (ContactChannel) obj;
            return number.equals (other.number) && type.equals (other.type);
        }
        else
            return false;
    }

    public String toString ()
    {
        return
            getClass ().getName () + "(" +
            "number="   + number + ", " +
            "type="     + type + ")";
    }
}

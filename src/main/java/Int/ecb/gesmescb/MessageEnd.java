package Int.ecb.gesmescb;

/**
 * A MessageEnd provides information on the end of the GESMES
 * message.
 *  
 */
public final class MessageEnd extends GESMESCBObject {
    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = -1386698407850686107L;
    //------------------------
    // fields
    //------------------------
    // constants
    public final static int INVALID_MREF=-1;
    // normal fields
    private final String mref;
    // computed fields
    private transient int mrefNo; // not ready yet if 0    
    /**
     * Both caches are transient, so after deserialization they are 0 and get recomputed on demand.
     */
    private transient int hashCode; // not ready yet if 0
    //------------------------
    // constructor
    //------------------------    
    /**
     * Constructs from mref, mrefNo will be set on demand.
     */
    public MessageEnd(final String pmref) throws NullPointerException {
        mref=pmref;
        // Rejecting null here lets every other method use mref without checks.
        if(mref==null)
            throw new NullPointerException("Initializing MessageEnd with null mref");
        // NB: the other params are computed
    }
    //------------------------
    // accessor methods
    //------------------------
    /**
     * Method for retrieving the mref.
     */
    public String getMref() {
        return mref;
    }
    /**
     * Method for retrieving the mref number, 
     * -1 if mref is not a number.
     */
    public int getMrefNo() {
        // 0 marks "not computed", so an mref whose number parses to 0 is reparsed on every call,
        // with the same result. The first four characters are skipped unchecked: "MREF123456"
        // gives 123456.
        if(mrefNo==0) try {
            mrefNo=Integer.parseInt(mref.substring(4));
        } catch(IndexOutOfBoundsException pioobe) {
            mrefNo=INVALID_MREF;
        } catch(NumberFormatException pnfe) {
            mrefNo=INVALID_MREF;
        }
        return mrefNo;
    }

    /**
     * Checks if this MessageEnd closes the given MessageBegin
     */
    public boolean isEndFor(final MessageBegin bm) {
        // Compares the whole mref string, not the parsed number; bm must not be null.
        return mref.equals(bm.getMref());
    }

    /**
     * Value based hash code.
     */
    public int hashCode() {
        if(hashCode==0) {
            hashCode=mref.hashCode();
        }
        return hashCode;    
    }
    
    /**
     * Value-identity based equality.
     */
    public boolean equals(final Object pother) {
        if(this==pother) return true;
        else if(pother instanceof MessageEnd) {
            final MessageEnd b=(MessageEnd)pother;
            return mref.equals(b.mref);
        }
        return false;
    }
    /**
     * Retrieves a STRING representation for logging / debugging.
     */
    public String toString() {
        return new StringBuffer()
            .append(this.getClass().getName()).append("(")
            .append("mref=").append(mref)
            .append(")")
            .toString();
    }
}

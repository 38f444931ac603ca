package Int.ecb.gesmescb;

import java.io.Serializable;

/**
 * Represents one group of a datarecord in a statistical dataset
 * or in a reply segment of constraints records.
 * <p>
 * Observations are compared by value identity, as opposed to
 * reference identity.
 * <p>
 * Implementation is final, not to be extended.
 */
final public class Observation implements Serializable {   
    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = -4612757792300979515L;

    //--------------------------
    // constants
    //--------------------------
    /** 
     * Singular representation of the Empty Observation. 
     */
    final public static Observation EMPTY_OBSERVATION=new Observation("","","","");

    /**
     * The missing value in the value field of the observation.
     */
    public static final String MISSING_VALUE = "-";
 
    //--------------------------
    // normal fields 
    //--------------------------
    /** 
     * Observation value.
     */
    private final String value;

    /** 
     * An indicator code for an observation, providing additional 
     * information to interpret the value.
     */
    private final String status;

    /** 
     * An indicator to describe the confidentiality of the 
     * observation.
     */
    private final String confidentiality;

    /** 
     * The informative value representing the observation’s count 
     * immediately before a break.
     */
    private final String preBreakValue;

    /**
     * Caches the hashcode.
     */
    private transient int hashCode;

    /**
     * Constructs object with the given <code>String</code> values. 
     * 
     * @param pvalue the observation value; see <code>getValue</code>
     * @param pstatus  the observation or constraint status; see 
     *   <code>getStatus</code>
     * @param pconfidentiality the observation or constraint 
     *   confidentiality status; see <code>getConfidentiality</code>
     * @param pprebreakvalue the observation prebreak value; see
     *   <code>getPreBreakValue</code>
     */
    public Observation(
        final String pvalue,
        final String pstatus,
        final String pconfidentiality,
        final String pprebreakvalue
    ) {
        // Fields are not checked for null. A null field makes hashCode, and equals called on this
        // object, throw NullPointerException, as does the missing-value check that reads it.
        value=pvalue;
        status=pstatus;
        confidentiality=pconfidentiality;
        preBreakValue=pprebreakvalue;
    }  

    /**
     * Returns the observation value.
     * 
     * @return <code>String</code> containing the observation value
     */
    public String getValue() {
        return value;
    }  
    
    /**
     * Returns the observation or constraint status.
     * 
     * @return <code>String</code> containing observation 
     *   or constraint status
     */
    public String getStatus() {
        return status;
    }  
    
    /**
     * Returns the observation or constraint confidentiality status.
     * 
     * @return <code>String</code> containing the observation or 
     *   constraint confidentiality status
     */
    public String getConfidentiality() {
        return confidentiality;
    }   
    
    /**
     * Returns the observation value that represents it's count
     * immediately before a series break.
     * 
     * @return <code>String</code> containing the observation
     *   prebreak value
     */
    public String getPreBreakValue() {
        return preBreakValue;
    }   
    //--------------------------
    // Computed Fields
    //--------------------------    
    /**
     * Checks if the Observation is empty.
     */
    public boolean isEmpty() {
        // Compares by value, so any observation with four empty strings is empty, not only
        // EMPTY_OBSERVATION itself.
        return this.equals(EMPTY_OBSERVATION);
    }

    /**
     * Checks if the value is the missing value "-".
     */
    public boolean hasMissingValue() {        
        // Exact match only: a value such as " -" does not count as missing.
        return this.value.equals(MISSING_VALUE);
    }

    /**
     * Checks if the prebreakvalue is the missing value "-".
     */
    public boolean hasMissingPreBreakValue() {        
        return this.preBreakValue.equals(MISSING_VALUE);
    }

    //--------------------------
    // object method implementations 
    //--------------------------    
    /**
     * Returns true if <code>pother</code> holds the same values or 
     * <code>this==pother</code>. This behavior is necessary for 
     * this value object. 
     */    
    public boolean equals(final Object pother) {
        // Identity shortcut; otherwise all four fields must match. A null or non-Observation
        // argument is never equal.
        if(this==pother) return true;
        else if(pother instanceof Observation) {
            final Observation a = (Observation)pother;        
            return 
                (value.equals(a.value)) &&
                (status.equals(a.status)) &&
                (confidentiality.equals(a.confidentiality)) &&  
                (preBreakValue.equals(a.preBreakValue));  
        }
        return false;
    }

    //As equality is on values, not references, hashCode must be value based.
    public int hashCode() {
        if(this.hashCode==0) {        
            // XOR ignores field order, so swapping values between fields keeps the hash and two
            // equal fields cancel out; equals still tells such observations apart. A result of 0
            // is recomputed on each call, since 0 means not cached; the transient cache is also
            // rebuilt after deserialization.
            hashCode=value.hashCode() 
                ^ status.hashCode() 
                ^ confidentiality.hashCode()
                ^ preBreakValue.hashCode()
                ;
        }
        return hashCode;
    }
 
    /**
     * Retrieves an external representation of this observation in the 
     * format "value:status:confidentiality:preBreakValue". Only useful
     * for debugging or simple logging.
     */ 
    public String toString() {
        // Example: value "1.5", status "A", confidentiality "F" and prebreak "-" give "1.5:A:F:-".
        // A colon inside a field makes the output ambiguous.
        return new StringBuffer()
            .append(this.value)
            .append(":")
            .append(this.status)
            .append(":")
            .append(this.confidentiality)
            .append(":")
            .append(this.preBreakValue)
            .toString();         
    }
}

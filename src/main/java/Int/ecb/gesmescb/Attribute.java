package Int.ecb.gesmescb;

import Int.ecb.gesmescb.time.RegularInterval;

/**
 * Attribute of a cube.
 * The <code>Attribute</code> class holds the <code>name</code> and <code>value</code>
 * of an attribute, together with the key and period it belongs to.
 * 
 * Note: the scope and coded arguments of the complete constructors are checked
 * for null but not stored.
 * 
 */
public class Attribute extends AbstractCube
{
	/**
	 * This fixes the version of the serialized form. Changing it makes attributes serialized
	 * earlier unreadable.
	 */
	private static final long serialVersionUID = -7891667993240764280L;

	/** data set scope identifier */
	public static final String DATA_SET_SCOPE = "1";

	/** series or sibling scope identifier */
	public static final String SERIES_OR_SIBLING_SCOPE = "4";

	/** observation scope identifier */
	public static final String OBSERVATION_SCOPE = "5";
	
	/** indicator for coded values */
	public static final String CODED = "Z10";

	/** indicator for uncoded values */
	public static final String UNCODED = "Z11";
	
	
	/** 
     * The name of the attribute. 
     * @serial 
     */
    private String name;
    
    /** 
     * The value of the attribute. 
     * Note that his is only the value of the name/value tuple.
     * @serial 
     */
    private final String value;
	
    /** Cached hash code. */
    private transient int hashCode;

    
    /** 
     * Complete constructor. 
     * The <code>Attribute</code> is constructed with the given values for its properties.
     * @param name the name of the attribute.
     * @param key the key of this attribute.
     * @param period the period of this attribute.
     * @param periodFormat the period format of this attribute.
     * @param scope the scope of this attribute.
     * @param coded the coded of this attribute.
     * @param value the value of the attribute.
     * @exception NullPointerException if any argument is null.
     */
    public Attribute(String name, String key, String period, String periodFormat, String scope, String coded, String value) {
    	// The superclass checks key, period and format first, so a null there is reported before a
    	// null name.
    	super(key, period, periodFormat);
    	this.name = name;
     	if (name == null) {
     		throw new NullPointerException("Trying to create Attribute with null name.");
     	}
     	// Scope and coded are only checked for null and are not stored. They have no effect on
     	// equals, hashCode, toString or serialization.
     	if (scope == null) {
     		throw new NullPointerException("Trying to create Attribute with null scope.");
     	}
     	if (coded == null) {
     		throw new NullPointerException("Trying to create Attribute with null coded.");
     	}
        this.value = value;
    	if (value == null) {
    		throw new NullPointerException("Trying to create Attribute with null value.");
    	}
    }
    
    /**
     * Complete constructor. 
     * Alternative version with <code>RegularInterval</code> used for period information; the interval itself is not serialized.
     * The <code>Attribute</code> is constructed with the given values for its properties.
     * @param name the name of the attribute.
     * @param key the key of this attribute.
     * @param interval the period and period format of this attribute, may be null.
     * @param scope the scope of this attribute.
     * @param coded the coded of this attribute.
     * @param value the value of the attribute.
     * @exception NullPointerException if any argument other than interval is null.
     */
    public Attribute(String name, String key, RegularInterval interval, String scope, String coded, String value) {
    	// A null interval is accepted here and leaves period and format as empty strings.
    	super(key, interval);
     	this.name = name;
     	if (name == null) {
     		throw new NullPointerException("Trying to create Attribute with null name.");
     	}
     	if (scope == null) {
     		throw new NullPointerException("Trying to create Attribute with null scope.");
     	}
     	if (coded == null) {
     		throw new NullPointerException("Trying to create Attribute with null coded.");
     	}
        this.value = value;
    	if (value == null) {
    		throw new NullPointerException("Trying to create Attribute with null value.");
    	}
    }
    
    /**
     * Constructor without scope and coded.
     * @param key the key for this attribute object.
     * @param period the period for this attribute object.
     * @param periodFormat the period format for this attribute object.
     * @param name the name of this attribute object. 
     * @param value the value of this attribute object.
     * @exception NullPointerException if any argument is null.
     */
    public Attribute(String key, String period, String periodFormat, String name, String value) {
    	// The argument order differs from the complete constructors: key comes first and name
    	// fourth. All parameters are Strings, so a call with swapped arguments still compiles.
    	super(key, period, periodFormat);
    	
    	this.name = name;
    	if (name == null) {
    		throw new NullPointerException("Trying to create Attribute with null name.");
    	}
    	this.value = value;
    	if (value == null) {
    		throw new NullPointerException("Trying to create Attribute with null value.");
    	}
    }
    
    /**
     * Constructor without scope and coded.
     * Alternative version with <code>RegularInterval</code> used for period information; the interval itself is not serialized.
     * @param key the key for this attribute object.
     * @param interval the interval for this attribute object, may be null.
     * @param name the name of this attribute object. 
     * @param value the value of this attribute object.
     * @exception NullPointerException if any argument other than interval is null.
     */
    public Attribute(String key, RegularInterval interval, String name, String value) {
    	super(key, interval);
    	
    	this.name = name;
    	if (name == null) {
    		throw new NullPointerException("Trying to create Attribute with null name.");
    	}
    	this.value = value;
    	if (value == null) {
    		throw new NullPointerException("Trying to create Attribute with null value.");
    	}
    }
    
    /**
     * Returns the name of the attribute/dimension.
     * @return the name of this attribute/dimension.
     */
    public String getName() {
    	return name;
    }

    
    /**
     * Sets the name of the attribute/dimension.
     * @param name the new name of this attribute/dimension.
     */
    public void setName(String name) {
    	if (name == null) {
    		throw new NullPointerException("Trying to set null name on Attribute.");
    	}
    	this.name = name;
    	hashCode = 0;
    }

    /**
     * Returns the value of the attribute.
     * @return the value.
     */
    public String getValue() {
    	return value;
    }
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Attribute) {
            Attribute other = (Attribute)obj;
            // super.equals compares key, period and format, and name and value are added here. An
            // Attribute never equals a cube that is not an Attribute when compared from this side.
            return super.equals(other) && name.equals(other.name) && value.equals(other.value);
        }
        return false;
    }
    
    public int hashCode() {
        if (hashCode == 0) {
            // This builds on the superclass hash, which is cached there as well. Zero again marks
            // a value not yet computed.
            hashCode = super.hashCode() ^ name.hashCode() ^ value.hashCode();
        }
        return hashCode;
    }
    
    /**
     * Returns a <code>String</code> representation of the attribute object,
     * listing key, period, period format, name and value.
     * @return the <code>String</code> representation of this object.
     */
    public String toString() {
    	// The getters are needed because the superclass keeps key, period and format private.
    	return getClass().getName() + "( key = " + getKey() + ", period = " + getPeriod() + ", periodFormat = " + getPeriodFormat() + ", name = " + name + ", value = " + value + " )";
    }
}

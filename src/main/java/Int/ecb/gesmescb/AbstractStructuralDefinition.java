package Int.ecb.gesmescb;

import java.util.Date;

/**
 * This class is the abstract base class for structural definitions.
 * The base class implements the methods <code>equals</code>, <code>hashCode</code> and <code>toString</code>.
 * @see Object#equals(java.lang.Object)
 * @see Object#hashCode()
 * @see Object#toString()
 */
abstract class AbstractStructuralDefinition extends GESMESCBObject 
{
	/** 
     * The identifier, or short name of the structural definition.
     * @serial
     */
    private final String identifier;
	/** 
     * The name (descriptive label) of the structural definition.
     * @serial
     */
    private final String name;
	/** 
     * The description of the structural definition.
     * @serial
     */
    private final String description;

	/** 
     * The version date of the structural definition.
     * @serial
     */
    private final Date versionDate;

	/** Cached hash code. */
    private transient int hashCode;

    /**
     * Constructs an AbstractStructuralDefinition.
     * @param identifier the identifier, or short name, of the structural definiton. Must not be null.
     * @param name the name (descriptive label) of the structural definiton As a label, this is the label that should be displayed to a user of the GESMES/CB message. Must not be null.
     * @param description the description of the structural definiton. Must not be null.
     * @param versionDate the version date (date of validity) of the structural definiton. Must not be null.
     */
	public AbstractStructuralDefinition(String identifier, String name, String description, Date versionDate) 
	{
	    this.identifier = identifier;
		// The field is assigned before the check, but the throw aborts construction, so no
		// instance with a null property is ever returned.
		if (identifier == null) {
			throw new NullPointerException("Trying to create " + getClass().getName() + " with null identifier.");
		}
	    this.name = name;
		if (name == null) {
			throw new NullPointerException("Trying to create " + getClass().getName() + " with null name.");
		}
	    this.description = description;
		if (description == null) {
			throw new NullPointerException("Trying to create " + getClass().getName() + " with null description.");
		}
	    this.versionDate = versionDate;
		if (versionDate == null) {
			throw new NullPointerException("Trying to create " + getClass().getName() + " with null versionDate.");
		}
	}

    /**
     * Constructs an AbstractStructuralDefinition.
     * @param identifier the identifier, or short name, of the structural definiton. Must not be null.
     * @param name the name (descriptive label) of the structural definiton As a label, this is the label that should be displayed to a user of the GESMES/CB message. Must not be null.
     * @param description the description of the structural definiton. Must not be null.
     */
	public AbstractStructuralDefinition(String identifier, String name, String description) 
	{
	    this.identifier = identifier;
		if (identifier == null) {
			throw new NullPointerException("Trying to create " + getClass().getName() + " with null identifier.");
		}
	    this.name = name;
		if (name == null) {
			throw new NullPointerException("Trying to create " + getClass().getName() + " with null name.");
		}
	    this.description = description;
		if (description == null) {
			throw new NullPointerException("Trying to create " + getClass().getName() + " with null description.");
		}
		// use null for versionDate
		versionDate = null;
	}

    /**
     * Returns the identifier.
     * @return the identifier.
     */
	public String getId() {
		return identifier;
	}

    /**
     * Returns the name.
     * @return the name.
     */
	public String getName() {
		return name;
	}

    /**
     * Returns the description value.
     * @return The description.
     */
	public String getDescription() {
		return description;
	}

    /**
     * Returns the version date.
     * @return The version date.
     */
	public Date getVersionDate() {
		return versionDate;
	}
	
	/**
	 * Returns the hash code for the structural definition.
	 * This implementation XORs the hash codes of the properties.
     * @return The hash code.
     * @see Object#hashCode()
	 */
	public int hashCode() {
        if (hashCode == 0) {
            // A null version date contributes 0. Zero also marks an uncomputed hash, so a
            // combination that XORs to zero is recomputed on each call.
            hashCode = identifier.hashCode() ^ name.hashCode() ^ description.hashCode() ^ ((versionDate != null) ? versionDate.hashCode() : 0);
        }
        return hashCode;
    }

    /**
     * Checks for equality.
     * This implementation compares first the <code>identifier</code>, then the <code>name</code>,
     * then the <code>description</code>, and finally the <code>versionDate</code> value.
     * Two structural definitions are equal if the second object is an
     * <code>AbstractStructuralDefinition</code> and all equality checks return true. In particular, this method returns false
     * if the <code>versionDate</code> property of either object is null.
     * @param object the object to compare with. 
     * @return the following value: <ul>
     *            <li>true if the object is the same instance, or an <code>AbstractStructuralDefinition</code>
     *                for which the <code>equals</code> method returns true for all properties.</li>
     *            <li>false otherwise.</li>
     *         </ul>
     * @see Object#equals(Object)
     */
    public boolean equals(Object object) 
    {
        if (this == object) {
            return true;
        }
        // Any subclass instance passes this check, so definitions of different concrete types with
        // the same properties can compare equal.
        if (!(object instanceof AbstractStructuralDefinition)) {
            return false;
        }
        AbstractStructuralDefinition other = (AbstractStructuralDefinition)object;
        // If either side lacks a version date the result is false even when everything else
        // matches. Hash-based collections then find such a definition only through the same
        // instance.
        return (versionDate != null && other.versionDate != null) 
                ? identifier.equals(other.identifier) && name.equals(other.name) && description.equals(other.description) &&
                  ((versionDate == null) || versionDate.equals(other.versionDate))
                : false;
    }

    public String toString() {
		// A null version date prints as "null".
		return 	getClass().getName() + "(" +
		        "identifier=" + identifier + ", " +
		        "name=" + name + ", " +
		        "description=" + description + ", " +
				"versionDate=" + versionDate + 
				")";
	}
}

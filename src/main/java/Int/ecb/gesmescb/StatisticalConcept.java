package Int.ecb.gesmescb;

import java.util.Date;

/**
 * 
 * Implementation of SDMX.StatisticalConcept.
 * A statistical concept is a term suitable for describing a concept that is relevant for some statistic data.
 * It is identified by a String.
 * For convenience, representations of a key value is attached to the statistic concept and need not be stored as additional structural elements.
 */

public class StatisticalConcept extends AbstractStructuralDefinition{
	
	private static final long serialVersionUID = 8544535861042183597L;

	/**A representation for the associated key values.*/
	private final String representation;

	/**
	 * Cached hash, 0 meaning not yet computed. Being transient, it is not serialized and is
	 * recomputed after deserialization. A true hash of 0 is recomputed on every call.
	 */
	private transient int hashCode;

	/**
	 * Creates an instance of this class with the empty String ("") as representation.
	 * @param id either null or a non-empty String satisfying the requirements 
	 * for attribute id in {@link #getId()}.
	 * @param name either null or the name according to SDMX.
	 * @param description either null or the description according to SDMX.
	 * @param versionDate the date of applicability of this object.
	 */
	public StatisticalConcept(String id, String name, String description, Date versionDate){
		super(id, name, description, versionDate);
		// This constructor always sets "", never null, so hashCode and equals can dereference
		// representation without a check.
		representation = "";
	}
	/**
	 * Creates an instance of this class.
	 * @param id either null or a non-empty String satisfying the requirements 
	 * for attribute id in {@link #getId()}.
	 * @param name either null or the name according to SDMX.
	 * @param description either null or the description according to SDMX.
	 * @param representation the representation of the associated key values.
	 * @throws NullPointerException if the representation is null.
	 */
	public StatisticalConcept(String id, String name, String description, String representation){
		super(id, name, description);
		this.representation = representation;
		// Throwing here keeps any instance with a null representation from escaping, which
		// hashCode and equals rely on.
		if(representation == null)
			throw new NullPointerException("Trying to create StatisticalConcept with null representation.");
	}
	/**Retrieves the representation of the associated key values.*/
	public String getRepresentation(){
		return representation;
	}
	/**Computes the hash code of this object.*/
	public int hashCode(){
		if(hashCode == 0)
			hashCode = super.hashCode() ^ representation.hashCode();
		return hashCode;
	}
	/**Checks, if this object and an arbitrary object are equal.
	 * @return true only if the argument is a {@link StatisticalConcept} having the same field values.*/
	public boolean equals(Object o){
		if(this == o)
			return true;
		if(o instanceof StatisticalConcept){
			StatisticalConcept c = (StatisticalConcept)o;
			// Inherited fields are compared by super.equals. Only representation is compared here.
			return super.equals(c) && representation.equals(c.representation);
		}
		return false;
	}
	/**Composes an informative String.*/
	public String toString(){
		return getClass().getName() + "(" +
																	"identifier=" + getId() + ", " +
																	"name=" + getName() + ", " +
																	"description=" + getDescription() + ", " +
																	"versionDate=" + getVersionDate() + ", " +
																	"representation=" + representation +
								")";
	}
}

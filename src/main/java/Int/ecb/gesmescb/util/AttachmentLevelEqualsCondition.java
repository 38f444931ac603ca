package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Permits SDMX attributes whose key family component has a certain attachment level.
 * @see CubeClassCondition
 */
public class AttachmentLevelEqualsCondition implements FilterIterator.Condition {
	/**
	 * All those SDMX concept IDs that belong to components
	 * with the given attachment level.
	 * All other attributes will be rejected when asked.
	 */
	private final Collection conceptIds = new HashSet();
	/**
	 * Collects the concept IDs of all components of the key family
	 * with the given attachment level.
	 * @param attachmentLevel the attachment level that is allowed.
	 */
	public AttachmentLevelEqualsCondition(final KeyFamily keyFamily, final String attachmentLevel) {
		// Concept IDs are gathered only here, so accept() never consults the key family again
		// after construction.
		for (final Iterator iterator = keyFamily.componentIterator(); iterator.hasNext();) {
			final KeyFamilyComponent component = (KeyFamilyComponent)iterator.next();
			// Calling equals on the argument makes a null attachmentLevel throw here, while a
			// component with a null level simply does not match.
			if (attachmentLevel.equals(component.getAttachmentLevel()))
				conceptIds.add(component.getConceptId());
		} // components
	} // <init>(KeyFamily, String)
	/**
	 * Checks, if the input object is an attribute
	 * whose name is one of the collected concept IDs.
	 * @return <em>true</em> for an attribute with the allowed attachment level,
	 * 	<em>false</em> otherwise.
	 */
	public boolean accept(final Object obj) {
		// Non-Attribute objects, including null, are rejected; only the attribute name is
		// compared, none of its other fields.
		return obj instanceof Attribute ? conceptIds.contains(((Attribute)obj).getName()) : false;
	} // accept(Object)
	/**
	 * Gives the standard toString value of this instance
	 * with a list of the allowed concept IDs.
	 */
	public String toString() {
		return super.toString() + "( \"" + conceptIds + "\" )";
	} // toString()
} // AttachmentLevelEqualsCondition

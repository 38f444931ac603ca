package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.TimeSeries;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Permits SDMX attributes falling in a certain class of SDMX cubes.
 */
public class CubeClassCondition implements FilterIterator.Condition {
	/**
	 * Each class is a single bit, so any union fits in 0x0 to 0xf.
	 */
	public static final int DATA_SET = 0x1;
	public static final int SIBLING_GROUP = 0x2;
	public static final int TIME_SERIES = 0x4;
	public static final int OBSERVATION = 0x8;
	/**
	 * The given union of SDMX cube classes that were allowed.
	 */
	private final int cubeClasses;
	/**
	 * All those SDMX concept IDs that belong to attributes
	 * in the allowed cube classes.
	 * All other attributes will be rejected when asked.
	 */
	private final Collection conceptIds;
	/**
	 * Collects the concept IDs of all components attached to the allowed cube classes;
	 * this instance can be reused.
	 * @param cubeClasses a union of SDMX cube classes that are allowed.
	 * 	Use bitwise-or with the static constants or just 0xf for no filter at all.
	 */
	public CubeClassCondition(final KeyFamily keyFamily, final int cubeClasses) {
		// 0 is allowed and admits no attribute and no time series; 0xf admits every class.
		if (cubeClasses < 0x0 || 0xf < cubeClasses)
			throw new IllegalArgumentException("Invalid cube class selection pattern " + cubeClasses + " to construct a CubeClassCondition.");
		this.cubeClasses = cubeClasses;
		this.conceptIds = new HashSet();
		for (final Iterator iterator = keyFamily.componentIterator(); iterator.hasNext();) {
			final KeyFamilyComponent component = (KeyFamilyComponent)iterator.next();
			// A component is kept if any one of its attachments is selected; duplicate concept IDs
			// collapse in the set.
			if ((cubeClasses & DATA_SET) != 0x0 && component.isAttachedToDataSet()
			|| (cubeClasses & SIBLING_GROUP) != 0x0 && component.isAttachedToSiblingGroup()
			|| (cubeClasses & TIME_SERIES) != 0x0 && component.isAttachedToTimeSeries()
			|| (cubeClasses & OBSERVATION) != 0x0 && component.isAttachedToObservation())
				conceptIds.add(component.getConceptId());
		} // components
	} // <init>(KeyFamily, int)
	/**
	 * Checks, if the input object is a TimeSeries
	 * and whether the allowed classes include time series.
	 * In addition, checks, if the input belongs to an SDMX object included in <em>cubeClasses</em>.
	 * @return <em>true</em> for an attribute attachable to an allowed cube class,
	 * 	<em>false</em> otherwise.
	 */
	public boolean accept(final Object obj) {
		// A time series is judged only by the TIME_SERIES bit, not by concept IDs, and this test
		// runs before the Attribute test.
		if (obj instanceof TimeSeries) return (cubeClasses & TIME_SERIES) != 0x0;
		if (obj instanceof Attribute) return conceptIds.contains(((Attribute)obj).getName());
		// Anything else, including null, is rejected.
		return false;
	} // accept(Object)
	/**
	 * Gives the standard toString value of this instance
	 * with a list of the allowed concept IDs.
	 */
	public String toString() {
		return super.toString() + "( \"" + conceptIds + "\" )";
	} // toString()
} // CubeClassCondition

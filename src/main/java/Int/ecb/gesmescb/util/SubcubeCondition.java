package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.AbstractCube;
import Int.ecb.gesmescb.KeyFamily;

/**
 *  Accept AbstractCube based on whether they are the higher than or on a sub-
 *  level of a common attachment level.
 */
public class SubcubeCondition implements FilterIterator.Condition {

	private final KeyFamily keyFamily;
	private final String key;

	public SubcubeCondition(KeyFamily keyFamily, String key) {
		this.keyFamily = keyFamily;
		// The check follows the assignment, but the exception still aborts construction, so a
		// built condition never holds a null key family or key.
		if (null == keyFamily) throw new NullPointerException("Trying to create a SubcubeCondition with null key family.");
		this.key = key;
		if (null == key) throw new NullPointerException("Trying to create a SubcubeCondition with null key.");
	}

	/**
	 *  Accepts objects derived from AbstractCube whose keys are from a level at
	 *  or below <code>key</code> of <code>keyFamily</code>.
	 *
	 * @param object  The object that is to be tested.
	 * @return  <code>true</code> iff <code>object</code> should be accepted.
	 */
	 public boolean accept(Object object) {
		// Objects that are not cubes are always rejected.
		if (object instanceof AbstractCube) {
			// a subcube condition based on the empty string accepts every cube
			if ("".equals(key)) {
				return true;
			}
			String objectKey = ((AbstractCube)object).getKey();
			if (objectKey.equals(key)) {
				return true;
			} else if (keyFamily.computeSiblingGroupKey(objectKey).equals(key)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return super.toString() + "( \"" + key + "\" )";
	}
}

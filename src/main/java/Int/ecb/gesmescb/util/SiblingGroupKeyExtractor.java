package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.AbstractCube;
import Int.ecb.gesmescb.KeyFamily;

import java.util.Iterator;

/**
 * Convert an iterator of timeseries into an iterator of sibling group keys
 * using the supplied key family.
 * 
 *
 */
public class SiblingGroupKeyExtractor extends TranslatingIterator {
	private final KeyFamily keyFamily;

	/**
	 * Constructs a key extractor for the given iterator, using the supplied
	 * keyFamily.
	 * 
	 * @param keyFamily
	 *            key family used to extract a key from the time series.
	 * @param iterator
	 *            backing iterator.
	 * @throws NullPointerException
	 *             if key family is <CODE>null</CODE>
	 */
	public SiblingGroupKeyExtractor(KeyFamily keyFamily, Iterator iterator) {
		// The superclass is built before the null check, so a null key family still fails with
		// NullPointerException.
		super(iterator);
		this.keyFamily = keyFamily;
		if (keyFamily == null)
			throw new NullPointerException("Trying to construct a KeyExtractor "
					+ "from null key family.");
	}

	public Object next() {
		// Every element must be an AbstractCube; the sibling group key is returned in place of the
		// cube.
		final AbstractCube cube = (AbstractCube) super.next();
		return keyFamily.computeSiblingGroupKey(cube.getKey());
	}
}

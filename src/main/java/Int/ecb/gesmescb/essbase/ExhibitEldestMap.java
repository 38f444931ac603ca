/*
 * A LinkedHashMap that records, after every insertion, the entry the map reports as eldest, yet
 * never evicts it, so callers decide when to remove it.
 */
package Int.ecb.gesmescb.essbase;

import java.util.LinkedHashMap;
import java.util.Map;

class ExhibitEldestMap extends LinkedHashMap {

	private static final long serialVersionUID = -3320241327354862595L;

	public ExhibitEldestMap(int initialCapacity, float loadFactor,
			boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	/**
	 * Null until the first insertion; a later remove() leaves it unchanged until the next put.
	 */
	private Map.Entry eldestEntry;

	public Map.Entry getEldestEntry() {
		return eldestEntry;
	}

	// Records the eldest entry after each insertion, but never removes it.
	protected boolean removeEldestEntry(Map.Entry eldest) {
		eldestEntry = eldest;
		return false;
	}

}

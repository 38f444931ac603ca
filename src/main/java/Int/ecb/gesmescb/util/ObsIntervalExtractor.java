/*
 * Flattens a sequence of cubes into one sequence of the intervals that each cube's RegularInterval
 * iterates over, skipping cubes with no interval. hasNext and next both call searchNext, which
 * pulls cubes lazily, so hasNext may advance the wrapped iterator.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.AbstractCube;
import Int.ecb.gesmescb.time.RegularInterval;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Take an Iterator over SDMX {@link AbstractCube}s and put
 * the observations' time intervals into an Iterator.
 */
public class ObsIntervalExtractor implements Iterator {

    private final Iterator iterator;
    /**
     * The current cube's interval iterator; null until a cube with an interval is found.
     */
    private Iterator periodIterator;

    public ObsIntervalExtractor(Iterator iterator) {
	this.iterator = iterator;
	if (iterator == null) {
	    throw new NullPointerException("Trying to construct an ObsIntervalExtractor from null iterator.");
	}
	periodIterator = null;
    }

    public boolean hasNext() {
	searchNext();
	return periodIterator != null && periodIterator.hasNext();
    }

    public Object next() {
	searchNext();
	if (periodIterator != null && periodIterator.hasNext()) {
	    return periodIterator.next();
	}
	throw new NoSuchElementException("No cubes to get periods from.");
    }

    public void remove() {
	throw new UnsupportedOperationException("Sorry, this is unimplementable.");
    }

    private void searchNext() {
	// Loops past cubes whose interval is null and past intervals that yield nothing. A null
	// interval leaves the old, exhausted iterator in place, so the loop keeps going until an
	// iterator has elements or the cubes run out.
	while ((periodIterator == null || ! periodIterator.hasNext())
	       && iterator.hasNext()) {
	    // Any element that is not an AbstractCube throws ClassCastException here.
	    AbstractCube cube = (AbstractCube)iterator.next();
	    RegularInterval range = cube.getInterval();
	    if (range != null) {
		periodIterator = range.iterator();
	    }
	}
    }
}

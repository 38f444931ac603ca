package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * An adapter that exposes an iterator over <code>TimeSeries</code> from an
 * iterator of <code>Date</code> <code>Observation</code> pairs. Gaps of up to
 * <code>maxGap</code> periods are filled with empty <code>Observation</code>s;
 * a larger gap starts a new <code>TimeSeries</code>.
 *  
 */
class TimeSeriesChunkIterator implements Iterator {

	private final Iterator pairs;

	private final int frequency;

	private final String key;

	private final int maxGap;

	/**
	 * With maxGap 0, any missing period ends a chunk; for ascending dates, a negative maxGap gives
	 * each observation its own chunk.
	 */
	public TimeSeriesChunkIterator(String key, int frequency, Iterator pairs, int maxGap) {
		this.key = key;
		this.frequency = frequency;
		this.pairs = pairs;
		this.maxGap = maxGap;
	}

	public boolean hasNext() {
		// a pair held back by the previous chunk still has to be returned
		return null != date || pairs.hasNext();
	}
	
	/**
	 * Holds a pair that has been read but not yet placed in a chunk; date is non-null exactly
	 * while such a pair waits.
	 */
	private Date date;
	private Observation observation;

	public Object next() {
		Date firstDate = null;
		Date lastDate = null;
		List observationsList = new ArrayList();
		while (null != date || pairs.hasNext()) {
			if (null == date) {
				Map.Entry obsPair = (Map.Entry) pairs.next();
				date = (Date) obsPair.getKey();
				observation = (Observation) obsPair.getValue();
			}
			if (null == firstDate) {
				firstDate = date;
			}
			if (null != lastDate) {
				// check distance to lastDate
				RegularInterval sinceLast = new GregorianRegularInterval(frequency, lastDate, date);
				// The two-date interval excludes the end period (see the +1 below), so adjacent
				// periods give gap 0 and one missing period gives gap 1.
				int gap = sinceLast.getSize() - 1;
				// The pair stays in date and observation, so hasNext stays true and the next call
				// starts its chunk with it.
				if (gap > maxGap) {
					// keep the pair for the next chunk
					break;
				}
				for (int i=0; i<gap; i++) {
					observationsList.add(Observation.EMPTY_OBSERVATION);
				}
			}
			// add the observation
			observationsList.add(observation);
			lastDate = date;
			date = null;
			observation = null;
		}
		if (null != firstDate && null != lastDate) {
			RegularInterval oneTooSmallInterval = new GregorianRegularInterval(frequency, firstDate, lastDate);
			// The list spans firstDate through lastDate inclusive; e.g. dates three periods apart
			// span 3 + 1 = 4 periods.
			RegularInterval interval = new GregorianRegularInterval(frequency, firstDate, oneTooSmallInterval.getSize() + 1);
			TimeSeries ts = new TimeSeries(key, interval, observationsList);
			return ts;
		} else {
			// note that this is not a typical NoSuchElement situation because !hasNext() should have 
			// returned before
			throw new NoSuchElementException("No more observations in the ObservationMap.");
		}
	}

	public void remove() {
		throw new UnsupportedOperationException("Cannot remove chunks from an ObservationMap.");
	}

}

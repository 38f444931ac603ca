package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A map from dates to Observation for internal use. All operations are based on
 * a frequency that must be identical to every populated interval added to the
 * map.
 */
public class ObservationMap {
	/**
	 * Keyed by each base period's begin date. The TreeMap keeps entries in ascending date order,
	 * which getInterval() and iterateTimeSeries() rely on.
	 */
	private final SortedMap observations = new TreeMap();
	/**
	 * This value only means something while the map holds observations. Any put on an empty map
	 * resets it.
	 */
	private int frequency;
	
	/**
	 * Caches the spanned date interval; never takes precedence over the actual
	 * map. Set to null by all methods that can modify the map's size, supplied
	 * on demand by getInterval().
	 */
	private transient RegularInterval interval; 
	
	/**
	 * Adds the observations of a time series.
	 *
	 * @param timeSeries the series to add. May not be null.
	 *
	 * @throws IllegalArgumentException if the supplied time series' frequency
	 * differs from the map's frequency (unless empty).
	 */
	public void put(final TimeSeries timeSeries) {
		// Periods and observations are paired in step, and iteration stops at the shorter of the
		// two. Empty observations are dropped by put(RegularInterval, Observation).
		RegularInterval interval = timeSeries.getInterval();
		Iterator periods = interval.iterator();
		Iterator observations = timeSeries.observationIterator();
		
		while(periods.hasNext() && observations.hasNext()) {
			RegularInterval period = (RegularInterval)periods.next();
			Observation observation = (Observation)observations.next();
			put(period, observation);
		}
	}
	
	/**
	 * Associates a base period with an observation.
	 *
	 * @param interval the base period to add. May not be null.
	 * @param observation the observation to add. May not be null.
	 *
	 * @throws IllegalArgumentException if supplied period's frequency
	 * differs from the map's frequency (unless empty) or the interval does not
	 * contain a single base period.
	 */
	public void put(final RegularInterval interval, final Observation observation) {
		// An empty map adopts the new frequency even if the observation is empty or the size check
		// below fails. Nothing is stored in either case, so the next put overrides it.
		if(isEmpty())
			frequency = interval.getFrequency();
		else if(frequency != interval.getFrequency())
			throw new IllegalArgumentException("Cannot mix frequencies.");
		
		if(1 != interval.getSize())
			throw new IllegalArgumentException(new StringBuffer()
				.append("Expecting exactly one single base period, but received ")
				.append(interval.getSize())
				.append(".").toString());
		
		// Empty observations are never stored, so get() returns null for them and
		// iterateTimeSeries() treats them as gaps. A second put with the same begin date replaces
		// the earlier observation.
		if(!observation.isEmpty()) {
			Date begin = interval.getBegin();
			observations.put(begin, observation);
			
			// The map cannot be empty right after the put, so this clears the cached span and
			// getInterval() rebuilds it.
			this.interval = isEmpty() ? interval : null;
		}
	}
	
	/**
	 * Retrieves the Observation associated to a base period. 
	 *
	 * @param interval the single base period whose associated observation is to
	 * be retrieved.
	 *
	 * @return the period's observation, or null if none exists.
	 *
	 * @throws IllegalArgumentException if the supplied interval's frequency
	 * differs from the map's frequency or the interval does not contain a
	 * single base period.
	 */
	public Observation get(final RegularInterval interval) {
		// An empty map has no frequency to check against, so any interval yields null without an
		// exception.
		if(isEmpty()) return null;
		
		if(frequency != interval.getFrequency())
			throw new IllegalArgumentException("Frequency mismatch");
		
		if(1 != interval.getSize())
			throw new IllegalArgumentException(new StringBuffer()
				.append("Expecting exactly one single base period, but received ")
				.append(interval.getSize())
				.append(".").toString());
		
		Date begin = interval.getBegin();
		Observation observation = (Observation)observations.get(begin);
		return observation;
	}
	
	/**
	 * Removes the Observation associated to a base period (if any). 
	 *
	 * @param interval the single base period whose associated observation is to
	 * be removed.
	 *
	 * @return the previous observation, or null if none existed.
	 *
	 * @throws IllegalArgumentException if the supplied interval's frequency
	 * differs from the map's frequency or the interval does not contain a
	 * single base period.
	 */
	public Observation remove(final RegularInterval interval) {
		// As in get(), an empty map returns null for any interval without validating it.
		if(isEmpty()) return null;
		
		if(frequency != interval.getFrequency())
			throw new IllegalArgumentException("Frequency mismatch");
		
		if(1 != interval.getSize())
			throw new IllegalArgumentException(new StringBuffer()
				.append("Expecting exactly one single base period, but received ")
				.append(interval.getSize())
				.append(".").toString());
		
		Date begin = interval.getBegin();
		Observation observation = (Observation)observations.remove(begin);
		// Cleared even when nothing was removed. It is only recomputed on demand.
		this.interval = null;
		return observation;
	}
	
	/**
	 * Gets the interval spanned by the Observations present in this map.
	 *
	 * @return the smallest date interval containing all observation
	 * periods, or <code>null</code> if the map is empty.
	 */
	public RegularInterval getInterval() {
		if(null == interval) {
			if(isEmpty())
				interval = null;
			else {
				Date begin = (Date)observations.firstKey();
				Date end = (Date)observations.lastKey();
				// The inner interval from the first key to the last is one period short of the
				// span, hence the +1. In ObservationMapTest the keys of Q1_2001 and Q4_2001 give
				// Q1_Q4_2001, which has 4 periods. A single entry spans 1 period.
				interval = new GregorianRegularInterval(
					frequency,
					begin,
					new GregorianRegularInterval(frequency, begin, end).getSize() + 1);
			}
		}
		return interval;
	}
	
	/**
	 * Gets the time series represented by this map. Periods and observations
	 * are iterated in ascending date order, therefore the resulting series are
	 * properly sorted. A maximum gap of zero splits a series at every missing
	 * observation. A maximum gap of 1 tolerates single missing observations,
	 * a maximum of 2 tolerates gaps of up to 2 missing observations, etc.
	 *
	 * @param key used for the returned time series. May not be null.
	 * @param maxGap the maximum number of consecutive missing observations
	 * tolerated within one series.
	 *
	 * @return an iterator that iterates over time series represented by this
	 * map such that the period of each time series is as large as possible
	 * and the number of consecutive missing periods in each time series does
	 * not exceed the supplied maximum.
	 */
	public Iterator iterateTimeSeries(final String key, final int maxGap) {
		// The span is only used here to detect emptiness. The chunk iterator reads the entries
		// directly, in ascending date order.
		RegularInterval interval = getInterval();
		if(null == interval) { // empty
			// Its next() throws NoSuchElementException, which the tests check for.
			return Collections.EMPTY_SET.iterator();
		} else {
			return new TimeSeriesChunkIterator(
				key, frequency, observations.entrySet().iterator(), maxGap);
		}
	}
	
	/** Is there no observation set in this map? */
	public boolean isEmpty() {
		return observations.isEmpty();
	}
	
	/** Gets the number of observations set in this map. */
	public int size() {
		return observations.size();
	}
	
	/** Clears all observations from this map. Cannot fail or be undone. */
	public void clear() {
		observations.clear();
		interval = null;
	}
}

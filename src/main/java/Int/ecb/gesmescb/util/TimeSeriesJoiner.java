package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.logging.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 *  Joins consecutive TimeSeries objects with same keys.
 *
 *  A ChunkIterator may return TimeSeries objects that have the same key and are
 *  part of the same message. There may be also other decorations of TimeSeries
 *  that are supposed to change only once per message. In such cases, when it is
 *  necessary to receive only one TimeSeries per message, this message consumer
 *  can be used to join all consecutive TimeSeries that have the same key.
 *
 *  A timeseries is not exposed unless it is complete, this is the case when another timeseries with a different key, an attribute, a message begin or a message end is received.
 *  Only timeseries in update/replace messages are joined; in other messages they are forwarded directly.
 */
public final class TimeSeriesJoiner extends GESMESCBEventBroker {

	/**
	 * Holds consecutive series sharing one key, filled only inside update/replace messages.
	 */
	private Vector cachedTimeSeries;
	private boolean inUpdateMessage;
	private int maxGapBetweenObservations;

	public TimeSeriesJoiner() {
		this("");
	}

	public TimeSeriesJoiner(String name) {
		super(name, true);
		cachedTimeSeries = new Vector();
		inUpdateMessage = false;
		// default value
		maxGapBetweenObservations = 5;
		String gaps = componentHelper.getPreference("maxGapBetweenObservations", null);
		if (gaps == null) {
			return;
		}
		try {
			maxGapBetweenObservations = Integer.parseInt(gaps);
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "TimeSeriesJoiner", 
				"maxGapBetweenObservations set to " + maxGapBetweenObservations);
		} catch (NumberFormatException e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "TimeSeriesJoiner", "Invalid preference value for maxGapBetweenObservations: " + gaps);
			// A value that is not an integer aborts construction with a NullPointerException
			// carrying the parse message.
			throw new NullPointerException(e.getMessage());
		}
	}

	public void handle(MessageBegin messageBegin) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling MessageBegin", messageBegin);
		// set the update message state
		this.inUpdateMessage = messageBegin.isUpdateOrReplaceAction();
		if (this.inUpdateMessage) {
			componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "The message is a update/replace message", messageBegin);
		}
		// Series cached from the previous message go out before this MessageBegin, so output order
		// matches input.
		dispatchCache();
		dispatch(messageBegin);
	}

	public void handle(TimeSeries timeSeries) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling TimeSeries", timeSeries);
		if (!inUpdateMessage) {
			// simply forward
			componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle", "Simply forwarding TimeSeries in other than update/replace messages");
			// Flushing before forwarding keeps earlier cached series ahead of this one.
			dispatchCache();
			dispatch(timeSeries);
		} else if (this.cachedTimeSeries.isEmpty()) {
			componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle", "Setting initial TimeSeries");
			this.cachedTimeSeries.addElement(timeSeries);
		} else {
			// Only the last key is compared; every cached series shares it.
			if (((TimeSeries)this.cachedTimeSeries.lastElement()).getKey().equals(timeSeries.getKey())) {
				componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle", "Joining TimeSeries");
				this.cachedTimeSeries.addElement(timeSeries);
			} else {
				componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle", "New TimeSeries key dispatching TimeSeries");
				dispatchCache();
				this.cachedTimeSeries.addElement(timeSeries);
			}
		}
	}

	public void handle(Attribute attribute) {
		componentHelper.logger.log(Level.FINEST, componentHelper.logName, "handle", "handling Attribute", attribute);
		// An attribute ends a run of series so it is dispatched after them, as received.
		dispatchCache();
		dispatch(attribute);
	}

	public void handle(MessageEnd messageEnd) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling MessageEnd", messageEnd);
		dispatchCache();
		dispatch(messageEnd);
	}

	/**
	 * Dispatches the cached TimeSeries as multiple TimeSeries or a single TimeSeries for each observation dependent
	 * on maxGapBetweenObservations. If the cache includes only one time-series
	 * and maxGapBetweenObservations is smaller than 0 the single TimeSeries is exposed.
	 */
	protected void dispatchCache() {
		if (cachedTimeSeries.isEmpty()) {
			return;
		} else if (cachedTimeSeries.size() == 1 && maxGapBetweenObservations < 0) {
			dispatch((TimeSeries) cachedTimeSeries.remove(0));
		} else {
			// Read before getObservationMap, which empties the cache.
			TimeSeries ts = (TimeSeries)cachedTimeSeries.firstElement();
			SortedMap observationMap = getObservationMap(cachedTimeSeries);
			if (observationMap.isEmpty()) {
				// No interval or only empty observations: the first series goes out as is, so the
				// key is not lost.
				dispatch(ts);
			} else {
				if (maxGapBetweenObservations < 0) {
					dispatchTimeSeries(ts.getKey(), observationMap);
				} else if (maxGapBetweenObservations == 0) {
					dispatchSingleObservationPerTimeSeries(ts.getKey(), observationMap);
				} else {
					dispatchTimeSeries(ts.getKey(), observationMap, maxGapBetweenObservations);
				} 
			}
		}
	}

	/**
	 * Converts a collection of timeseries into a single SortedMap containing the non-empty observations of the
	 * time-series. Observations must be decorated with RegularInterval instances. 
	 */
	protected SortedMap getObservationMap(Vector timeSeriesVector) {
		SortedMap observationMap = new TreeMap();
		// Removing each series empties the vector passed in; here that clears the cache for the
		// next run.
		while (! timeSeriesVector.isEmpty()) {
				TimeSeries timeSeries = (TimeSeries) timeSeriesVector.remove(0);
				if (timeSeries.getInterval() == null) {
					// series without an interval are ignored
					continue;
				}
				Iterator oit = timeSeries.observationIterator();
				Iterator rit = timeSeries.getInterval().iterator();
				// The interval walk drives the observation iterator, which must yield at least one
				// observation per interval.
				while (rit.hasNext()) {
					RegularInterval interval = (RegularInterval) rit.next();
					Observation observation = (Observation)oit.next();
					if (observation.equals(Observation.EMPTY_OBSERVATION)) {
						// don't add or even overwrite with an empty observation
						continue;
					} else {
						// insert into observation map
						observationMap.put(interval, observation);
					}
				}
		}
		return observationMap;
	}

	/**
	 * Dispatches a single <code>TimeSeries</code> spanning the <code>SortedMap</code>. Intervals without an
	 * <code>Observation</code> are filled with empty observations.
	 * 
	 * @param key The key of the <code>TimeSeries</code>.
	 * @param observationMap The <code>Map</code> of <code>RegularInterval</code> <code>Observation</code> pairs
	 * that are used to create the <code>TimeSeries</code>.
	 */
	protected void dispatchTimeSeries(String key, SortedMap observationMap) {
		RegularInterval first = (RegularInterval)observationMap.firstKey();
		RegularInterval last = (RegularInterval)observationMap.lastKey();
		// Spans the begin of the first interval to the end of the last; intervals without an
		// observation get EMPTY_OBSERVATION.
		RegularInterval interval = new GregorianRegularInterval(first.getFrequency(), first.getBegin(), last.getEnd());
		Iterator rit = interval.iterator();
		ArrayList observationList = new ArrayList();
		while (rit.hasNext()) {
			RegularInterval intervalBase = (RegularInterval) rit.next();
			Observation observation = (Observation)observationMap.get(intervalBase);
			if (observation == null) {
				// add empty observation if no observation was found for the interval
				observation = Observation.EMPTY_OBSERVATION;
			}
			observationList.add(observation);
		}
		dispatch(new TimeSeries(key, interval, observationList));
	}

	/**
	 * Dispatches multiple <code>TimeSeries</code> from a <code>SortedMap</code> containing the observations.
	 * Observations must be decorated with the <code>RegularInterval</code> they occur in. A new <code>TimeSeries</code>
	 * is started when two consecutive <code>Observation</code>s are more than maxGapBetweenObservations intervals apart.
	 *
	 * @param key The key of the emitted <code>TimeSeries</code>.
	 * @param observationMap The <code>Map</code> of <code>RegularInterval</code> <code>Observation</code> pairs that are
	 * used to create the <code>TimeSeries</code>.
	 * @param maxGapBetweenObservations The maximum number of <code>RegularInterval</code>s that two <code>Observation</code>s
	 * may be apart in the same <code>TimeSeries</code>.
	 */
	protected void dispatchTimeSeries(String key, SortedMap observationMap, int maxGapBetweenObservations) {
		RegularInterval first = (RegularInterval)observationMap.firstKey();
		RegularInterval previous = first;
		Iterator kit = observationMap.keySet().iterator();
		while (kit.hasNext()) {
			RegularInterval current = (RegularInterval) kit.next();
			// A split happens when the distance from the previous key exceeds the maximum; subMap
			// excludes current, which starts the next series.
			if (maxGapBetweenObservations < getIntervalDistance(previous, current)) {
				dispatchTimeSeries(key, observationMap.subMap(first, current));
				first = current;
			}
			previous = current;
		}
		// Sends the last run, or the whole map if no split happened.
		dispatchTimeSeries(key, observationMap.tailMap(first));
	}

	/**
	 * Dispatches one <code>TimeSeries</code> per <code>Observation</code> from a <code>SortedMap</code> containing the observations.
	 * Observations must be decorated with the <code>RegularInterval</code> they occur in. 
	 *
	 * @param key The key of the emitted <code>TimeSeries</code>.
	 * @param observationMap The <code>Map</code> of <code>RegularInterval</code> <code>Observation</code> pairs that are
	 * used to create the <code>TimeSeries</code>.
	 */
	protected void dispatchSingleObservationPerTimeSeries(String key, SortedMap observationMap) {
		java.util.Iterator sit = observationMap.entrySet().iterator();
		while (sit.hasNext()) {
			Map.Entry entry = (Map.Entry) sit.next();
			// Each observation becomes a one-period series over its own interval.
			dispatch(new TimeSeries(key, (RegularInterval)entry.getKey(), new Observation[]{(Observation)entry.getValue()}));
		}
	}

	/**
	 * Calculates the distance between two <code>RegularInterval</code>s in number of intervals. The frequencies of the
	 * <code>RegularInterval</code>s are assumed to be identical.
	 *
	 * @param first The first <code>RegularInterval</code>.
	 * @param last The last <code>RegularInterval</code>.
	 */
	protected int getIntervalDistance(RegularInterval first, RegularInterval last) {
		// last inclusive
		RegularInterval interval = new GregorianRegularInterval(first.getFrequency(), first.getBegin(), last.getBegin());
		return interval.getSize();
	}

}

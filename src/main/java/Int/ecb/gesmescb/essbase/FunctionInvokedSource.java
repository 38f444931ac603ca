/*
 * Turns single observation calls into an object stream. Each handle() call keys a value by its
 * dot-joined coordinates and files it under a yearly or quarterly interval in a per-key
 * ObservationMap. Once more series are cached than maxCache allows, it dispatches the eldest
 * series downstream. The first handle() call emits the interchange and message begin markers, and
 * close() must come last to flush every cached series and emit the end markers. Before dispatch,
 * observations outside the configured reporting window are dropped and the rest are split into
 * series using maxGap.
 */
package Int.ecb.gesmescb.essbase;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.csv.EaacsLabConfig;
import Int.ecb.gesmescb.event.ConfiguredSourceAdapter;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ObservationMap;
import Int.ecb.logging.Level;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Signal observations gathered by function invocations, grouping them into
 * time series by their coordinates.
 * 
 */
public class FunctionInvokedSource extends ConfiguredSourceAdapter {

	private final EaacsLabConfig eaacsLabConfig;
	/**
	 * Cached series keyed by dot-joined coordinates, each value an ObservationMap; the map keeps
	 * insertion order, so its eldest entry is the earliest-added key still cached.
	 */
	private final ExhibitEldestMap timeSeriesMap;
	private final String normalStatus;
	private final String missingStatus;
	private final String confidentiality;
	private final int maxCache;
	private final int maxGap;
	/**
	 * Set by the first handle() call; tells close() whether the message must be closed and the
	 * cache flushed.
	 */
	private boolean haveOpened;

	/**
	 * Open a new instance with a given configuration.
	 * 
	 * @param name
	 *            configuration name for input
	 */
	public FunctionInvokedSource(String name) {
		super(name);

		componentHelper.logger.log(Level.FINE, componentHelper.logName,
				"FunctionInvokedSource()",
				"Opening input from function invocations.");

		eaacsLabConfig = new EaacsLabConfig(name);
		normalStatus = componentHelper.getPreference("normalStatus", "A");
		missingStatus = componentHelper.getPreference("missingStatus", "L");
		confidentiality = componentHelper.getPreference("confidentiality", "F");

		String maxCacheString = componentHelper.getPreference("maxCache", "0");
		int maxCache;

		try {
			maxCache = Integer.parseInt(maxCacheString);
		} catch (NumberFormatException nfe) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"FunctionInvokedSource()", "Invalid configuration maxCache=\""
							+ maxCacheString + "\"; it should be numeric. Using the default.");
			// Falls back to 0; with 0 every observation's series is dispatched and dropped as soon
			// as it is stored.
			maxCache = 0;
		}

		this.maxCache = maxCache;
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "FunctionInvokedSource()",
				"Configured maxCache=" + this.maxCache + ".");

		// The default of Integer.MAX_VALUE is passed to iterateTimeSeries when no maxGap is
		// configured.
		String maxGapString = componentHelper.getPreference("maxGap", Integer
				.toString(Integer.MAX_VALUE));
		int maxGap;
		
		try {
			maxGap = Integer.parseInt(maxGapString);
		} catch (NumberFormatException nfe) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"FunctionInvokedSource()", "Invalid configuration maxGap=\""
							+ maxGapString + "\"; it should be numeric. Using the default.");
			maxGap = Integer.MAX_VALUE;
		}
		
		this.maxGap = maxGap;
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "FunctionInvokedSource()",
				"Configured maxGap=" + this.maxGap + ".");

		// accessOrder false means insertion order: storing more observations under an existing key
		// does not make that series younger.
		timeSeriesMap = new ExhibitEldestMap(0, 1.5f, false);
		haveOpened = false;
	}

	public void handle(String[] coordinates, String year, String period, double value) {

		// Markers use id 0 for the interchange and 1 for the message; close() ends them with the
		// same ids.
		if (! haveOpened) {
			Date now = new Date();

	        componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle()",
	        		"Starting object stream now: " + now);

	        dispatchInterchangeBegin(0, now);
			dispatchMessageBegin(1, now);
			haveOpened = true;
		}

		
		// Convert the coordinates array into a String key.
		StringBuffer keyBuffer = new StringBuffer();

		// Coordinates {"M","U2","EUR"} become the key "M.U2.EUR"; no dot precedes the first
		// element.
		for (int c = 0; c < coordinates.length; c++) {

			// The keyBuffer is not empty yet, append a dot.
			if (0 < c) {
				keyBuffer.append('.');
			}

			keyBuffer.append(coordinates[c]);
		}

		String key = keyBuffer.toString();
		componentHelper.logger.log(Level.FINEST, componentHelper.logName, "handle()",
				"Received observation: " + key + "["+year+"/"+period+"] = " + value + ".");

		// Derive the observation period.
		int frequency;
		int period2;

		// "A" selects frequency 602 with period index 0; "Q1" to "Q4" select 608 with indexes 0 to
		// 3. Any other period is logged and the observation is discarded.
		if ("A".equals(period)) {
			frequency = 602;
			period2 = 0;
		} else if ("Q1".equals(period)) {
			frequency = 608;
			period2 = 0;
		} else if ("Q2".equals(period)) {
			frequency = 608;
			period2 = 1;
		} else if ("Q3".equals(period)) {
			frequency = 608;
			period2 = 2;
		} else if ("Q4".equals(period)) {
			frequency = 608;
			period2 = 3;
		} else {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle()",
					"Invalid period: \"" + period + "\".");
			return;
		}

		if ('Y' == year.charAt(0)) {
			int intYear;

			try {
				// The year must be "Y" followed by decimal digits, e.g. "Y2005" gives 2005;
				// otherwise the observation is logged and dropped.
				intYear = Integer.parseInt(year.substring(1), 10);
			} catch (NumberFormatException e) {
				componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle()",
						"Invalid year; not numeric after Y: \"" + year + "\".", e);
				return;
			}

			// Store it in the state.
			if (!timeSeriesMap.containsKey(key)) {
				componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle()",
						"This is a new time series: " + key);
				// Only this put triggers removeEldestEntry, so the recorded eldest entry is
				// updated only when a new series appears.
				timeSeriesMap.put(key, new ObservationMap());
			}

			ObservationMap observationMap = (ObservationMap) timeSeriesMap.get(key);

			// Builds a single period of the chosen frequency, e.g. (608, 2005, 2, 1) for "Q3" of
			// Y2005.
			RegularInterval interval = new GregorianRegularInterval(frequency, intYear, period2, 1);
			
			// NaN or infinite values are stored as "-" with missingStatus; others keep
			// Double.toString text, e.g. 1.5 becomes "1.5" with normalStatus.
			boolean missingValue = Double.isNaN(value) || Double.isInfinite(value);
			Observation observation = new Observation(
					(missingValue ? "-" : Double.toString(value)),
					(missingValue ? missingStatus : normalStatus),
					confidentiality,
					"");

			observationMap.put(interval, observation);

			// With maxCache 2, a third distinct key raises the size to 3, so the earliest-added
			// series is dispatched and removed, leaving 2 cached.
			if (maxCache < timeSeriesMap.size()) {
				Map.Entry entry = timeSeriesMap.getEldestEntry();

				dispatchAsSeries(entry);
				timeSeriesMap.remove(entry.getKey());
			}
		} else {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle()",
				"Invalid year, should start with Y: \"" + year + "\".");
			return;
		}
	}

	/**
	 * Dispatch all cached time series downstream and close the object stream.
	 */
	public void close() {

		componentHelper.logger.log(Level.FINE, componentHelper.logName, "close()",
				"Closing input from function invocations.");

		// Without any handle() call, close() emits only an InterchangeBegin/InterchangeEnd pair,
		// with no message.
		if (! haveOpened) {
			Date now = new Date();

	        componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle()",
	        		"Empty object stream marked: " + now);

	        dispatchInterchangeBegin(0, now);
		} else {
			componentHelper.logger.log(Level.FINER, componentHelper.logName, "close()",
					"Need to dispatch " + timeSeriesMap.size() + " series.");

			// Removing through the iterator lets the cache be emptied while it is walked.
			Iterator iterateTimeSeries = timeSeriesMap.entrySet().iterator();

			while (iterateTimeSeries.hasNext()) {
				Map.Entry entry = (Map.Entry) iterateTimeSeries.next();

				dispatchAsSeries(entry);
				iterateTimeSeries.remove();
			}

			dispatchMessageEnd(1);
		} 

		dispatchInterchangeEnd(0);

		componentHelper.logger.log(Level.FINER, componentHelper.logName, "close()",
				"Closed input from function invocations.");
	}

	/**
	 * @see Int.ecb.gesmescb.csv.EaacsLabConfig#getBegin()
	 */
	protected Date getReportingBegin() {
		return eaacsLabConfig.getBegin();
	}

	/**
	 * @see Int.ecb.gesmescb.csv.EaacsLabConfig#getEnd()
	 */
	protected Date getReportingEnd() {
		return eaacsLabConfig.getEnd();
	}

	/**
	 * Drops the series' periods that fall outside the configured window, logging once per series,
	 * then lets the ObservationMap split the rest into TimeSeries by maxGap and dispatches each
	 * one.
	 */
	private void dispatchAsSeries(Map.Entry entry) {
		String key = (String) entry.getKey();
		ObservationMap observationMap = (ObservationMap) entry.getValue();

		RegularInterval scope = observationMap.getInterval();
		Iterator iterateScope = scope.iterator();
		boolean hasLogged = false;

		while (iterateScope.hasNext()) {
			RegularInterval period = (RegularInterval) iterateScope.next();

			// A period is kept when its begin lies in the half-open range from getBegin() up to,
			// but not including, getEnd(); the config is read on every call.
			if ((0 <= period.getBegin().compareTo(
					eaacsLabConfig.getBegin()))
					&& (0 > period.getBegin().compareTo(
							eaacsLabConfig.getEnd()))) {
				continue;
			}

			if (!hasLogged) {
				componentHelper.logger.log(Level.FINER, componentHelper.logName,
						"dispatchAsSeries()", "Skipping observations of time series "
								+ key + "[" + scope
								+ "] which fall outside of configured interval from "
								+ eaacsLabConfig.getBegin() + " to "
								+ eaacsLabConfig.getEnd() + ".");
				hasLogged = true;
			}

			observationMap.remove(period);
		}

		Iterator iterateSeries = observationMap.iterateTimeSeries(key,
				maxGap);

		while (iterateSeries.hasNext()) {
			TimeSeries timeSeries = (TimeSeries) iterateSeries.next();

			dispatch(timeSeries);
		}
	}

}

package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
	An {@link ObservationFilter} that accepts observations if their observation period lies entirely within a predefined interval.
	<p>Rejected {@link Observation Observations} are logged at a rejectionLevel, which can be set by the "rejectionLevel" preference.</p>
*/
public final class IntervalObservationFilter implements ObservationFilter {
	
	/**
	 * The quoted T is a literal separator and HH is 24-hour. For example, 20010101T123400 is 1
	 * January 2001, 12:34:00, in the default time zone.
	 */
	public final String ISO_DATE_FORMAT = "yyyyMMdd\'T\'HHmmss";
	
	private ComponentHelper componentHelper;
	/**
	 * These extreme defaults make an unset bound pass every date.
	 */
	private Date firstAllowed = new Date(Long.MIN_VALUE);
	private Date lastAllowed  = new Date(Long.MAX_VALUE);
	/**
	 * One parser serves the constructor and every accept call. SimpleDateFormat keeps mutable
	 * state and parses leniently by default, so out-of-range fields roll over instead of failing.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_FORMAT);
	private Level rejectionLevel;

	/**
		Constructor.
	*/
	public IntervalObservationFilter() {
		this("");
	}
	
	/** 
		Constructor.
		@param name The name of the object.
	*/
	public IntervalObservationFilter(String name) {
		componentHelper = new ComponentHelper(name, this);
		// Read preferences.
		try {
			String beginDate = componentHelper.getPreference("beginDate","");
			if (!beginDate.equals("")) {
				// A parse failure leaves the default bound in place. The error is only logged, and
				// construction goes on.
				firstAllowed = format.parse(beginDate);
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "IntervalObservationFilter", "First allowed date set to " + format.format(firstAllowed));
			}
		} catch (ParseException e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "IntervalObservationFilter", "Error in parsing beginDate: " + e);
		}
		try {
			String endDate = componentHelper.getPreference("endDate","");
			if (!endDate.equals("")) {
				lastAllowed = format.parse(endDate);
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "IntervalObservationFilter", "Last allowed date set to " + format.format(lastAllowed));
			}
		} catch (ParseException e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "IntervalObservationFilter", "Error in parsing endDate: " + e);
		} 
		
		// A reversed interval is only logged, and the bounds are kept as parsed.
		if (lastAllowed.before(firstAllowed)) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "IntervalObservationFilter", "Error in setting interval: end date is before begin date");
		}
		
		// determine rejection level
		rejectionLevel = Level.parse(componentHelper.getPreference("rejectionLevel", "FINE"));
	}

	/**
		Accepts the observation if its {@link RegularInterval#getBegin begin date} and {@link RegularInterval#getEnd end date} are within
		a predefined interval. See preferences <pre>beginDate</pre> and 
		<pre>endDate</pre>. Use ISO date format, e.g. 20010101T123400. Both are optional, ignored if omitted.
		
		@param messageBegin Not used.
		@param seriesKey Not used.
	*/		
	public boolean accept(MessageBegin messageBegin, String seriesKey, Observation observation, RegularInterval interval) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "checking observation interval", interval);
		// Comparisons are strict, so the bounds are inclusive. A begin equal to firstAllowed or an
		// end equal to lastAllowed is accepted.
		if (interval.getBegin().before(firstAllowed)) {
			componentHelper.logger.log(rejectionLevel, componentHelper.logName, "accept", "Observation rejected: interval begin date " + format.format(interval.getBegin()) + " before the allowed first date " + format.format(firstAllowed));
			return false;
		} else {
			// Reached only when the begin passes. Begin is checked only against firstAllowed, and
			// end only against lastAllowed.
			if (interval.getEnd().after(lastAllowed)) {
				componentHelper.logger.log(rejectionLevel, componentHelper.logName, "accept", "Observation rejected: interval end date " + format.format(interval.getEnd()) + " after the allowed last date " + format.format(lastAllowed));
				return false;
			} else {
			return true;    // Both dates OK
			}
		}
	}

}

package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.logging.Level;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class implements an Observation visitor that applies a set of
 * ObservationFilters to filter out Observations
 * before passing a TimeSeries with only accepted observation to the next scb step.
 * 
 */
public class ObservationSieve extends GESMESCBEventBroker {

	protected List filters;
	protected MessageBegin messageBegin;
	
	/**
	 * The constructor of the filter.
	 * @param pIdentifier the identifier used for the retrieval
	 * of the property preferences.
	 */
	public ObservationSieve(String pIdentifier) {
		
		super(pIdentifier, true);
		filters = new ArrayList();
		int i = 0;
		ObservationFilter filter;
		String filterClassStr;
		
		// Getting the list of filters starting from the preferences
		while(true) {
			
			// Verify existence of subsequent filters
			filterClassStr = componentHelper.getPreference("observationFilterClass." + ++i, null);
			
			if(filterClassStr == null){  // no other filter found.
				break;
			}
			
			// One more filter found
			if((filter = getFilter(filterClassStr)) == null) {
				// Something went bad in building the filter
				throw new NullPointerException("Error in adding filter for class "+ filterClassStr);
			}
			else {
				// Add the filter to the list
				filters.add(filter);
			}
		}
		
		// With no filters, every non-empty observation passes.
		if(filters.isEmpty()) {
			componentHelper.logger.log(
					Level.INFO,
					componentHelper.logName,
					"ObservationSieve",
					"ObservationSieve contructed with no filters");
		}
	}
	
	/**
	 * The default constructor calls the
	 * constructor passing the identifier equal to "".
	 */
	public ObservationSieve() {
		this("");
	}

	/**
	 * Handle MessageBegin. Dispatches MessageBegin to listeners.
	 * @param _messageBegin
	 */
	public void handle(MessageBegin _messageBegin) {
		// Filters receive this value, which is null until the first MessageBegin has been handled.
		messageBegin = _messageBegin; // keep last message
		dispatch(_messageBegin);
	}

	/**
	 * Handle TimeSeries.
	 * Filters the Observations of the TimeSeries and
	 * dispatches all accepted Observations to
	 * the listeners with ajusted time interval.
	 * @param _timeSeries
	 */
	public void handle(TimeSeries _timeSeries) {
		
		componentHelper.logger.log(
		Level.FINE,
		componentHelper.logName,
		"handle",
		"handling TimeSeries",
		_timeSeries);

		// A TreeMap without a comparator needs RegularInterval keys that are mutually comparable.
		// The keys come out ordered by period.
		SortedMap obsMap = new TreeMap();	// keeps accepted observations as defined by filters
		
		// We prepare the building of a new TimeSeries with only accepted observations
		
		// one single complex interval generated out of the timeseries interval
		RegularInterval ri = _timeSeries.getInterval();
		Iterator iit = (ri != null) ? ri.iterator() : new NullIterator(); // there may be no interval		
		Iterator oit = _timeSeries.observationIterator();
		
		while(iit.hasNext()) {
			
			RegularInterval intervalBase = (RegularInterval)iit.next();
			// Observations are paired with periods by position, one observation per period.
			Observation observation = (Observation)oit.next();
			
			// Apply filters
			if(!observation.equals(Observation.EMPTY_OBSERVATION)) {
				
				Iterator fit = filters.iterator();
				boolean doAddObservation = true;
			
				while(fit.hasNext()) {
					ObservationFilter filter = (ObservationFilter)fit.next();
					// the condition is an AND of all the filters
					// requiring the observation to be accepted; every filter is consulted
					doAddObservation = filter.accept(messageBegin,_timeSeries.getKey(), observation, intervalBase) && doAddObservation; 
				}
				
				if(doAddObservation) { // we need to handle this observation
					obsMap.put(intervalBase, observation);
				}
				else {
					componentHelper.logger.log(
						Level.FINEST,
						componentHelper.logName,
						"handle",
						new StringBuffer("Observation rejected: ")
						.append(observation)
						.append(" at ")
						.append(intervalBase)
						.toString());
				}
			}
		}
		
		// If every observation is rejected, nothing is dispatched, not even an empty series.
		if(obsMap.isEmpty()) {
			componentHelper.logger.log(
					Level.FINEST,
					componentHelper.logName,
					"handle",
					new StringBuffer("All time series observation rejected: ")
					.append(_timeSeries)
					.toString());
			return; // no observations from the time series are passed to the listeners.
		}
		
		RegularInterval f = (RegularInterval)obsMap.firstKey();
		RegularInterval l = (RegularInterval)obsMap.lastKey();
		
		// The new interval spans from the first to the last accepted period, using the first
		// period's frequency. Example: periods 1 to 5 with only 2 and 4 accepted give interval 2
		// to 4 with [o2, EMPTY, o4].
		RegularInterval interval = new GregorianRegularInterval(f.getFrequency(),f.getBegin(),l.getEnd());
		Iterator rit = interval.iterator();
		ArrayList observationList = new ArrayList();
		
		while(rit.hasNext()) {
			
			RegularInterval intervalBase = (RegularInterval)rit.next();
			// The regenerated periods must compare equal to the map keys, or accepted observations
			// would come back as EMPTY.
			Observation observation = (Observation)obsMap.get(intervalBase);
			
			if(observation == null) {
				observation = Observation.EMPTY_OBSERVATION;
			}
			observationList.add(observation);
	
		}
		
		dispatch(new TimeSeries(_timeSeries.getKey(), interval, observationList));
	}
	
	/**
	 * Builds a filter from the passed class name.
	 * Uses the reflection and requires a constructor taking a single String
	 * to be present in the filter class.
	 * @param filterClass is the string to identify the class implementing the filter
	 * @return the ObservationFilter built from the requested class, or null on failure.
	 */
	private ObservationFilter getFilter(String filterClass) {
		
		componentHelper.logger.log(
				Level.CONFIG,
				componentHelper.logName,
				"getFilter",
				new StringBuffer("Using ")
				.append(filterClass)
				.append(" for filtering.")
				.toString());
		
		Class valueClass;
		Constructor filterConstructor;
		ObservationFilter observationFilter = null;
		
		try {		
		valueClass = Class.forName(filterClass);			
		// Requires a public constructor taking a single String. It is always called with "",
		// whatever this sieve's identifier is.
		filterConstructor = valueClass.getConstructor(new Class [] {String.class});
		observationFilter = (ObservationFilter) filterConstructor.newInstance(new Object [] {""});
		
		}
		catch(Exception e) {
			// Any failure, including a missing class or one that is not an ObservationFilter, is
			// logged and reported as null.
			componentHelper.logger.log(
				Level.SEVERE,
				componentHelper.logName,
				"getFilter",
				new StringBuffer("Cannot construct filter from class \"")
				.append(filterClass)
				.append("\".")
				.toString(),
				e);
			
			return null;
		}
		
		return observationFilter; 
	}
}

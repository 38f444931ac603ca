/*
 * Collects time series and attributes that arrive as parser events into in-memory sorted maps, and
 * answers lookups on them. Each incoming TimeSeries is merged into one ObservationMap per series
 * key. Single observations can also be added against a one-period interval. Attributes are stored
 * whole under their series key joined to their name. Reads go through the same maps: the key
 * iterators walk keys in ascending order, and series are rebuilt from an ObservationMap on demand.
 * One shared instance is created lazily by getDataCollector, so every caller sees and clears the
 * same contents.
 */
package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.AbstractCube;
import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.ObservationMap;
import Int.ecb.logging.Level;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

public class DataCollector implements DataListener {

    /**
     * Set lazily by getDataCollector; the constructors are private, so this is the only instance
     * callers can reach.
     */
    private static DataCollector instance;
    final private ComponentHelper componentHelper;
    /**
     * Natural key ordering makes timeSeriesIterator return keys sorted, and a null key throws
     * NullPointerException on put or lookup.
     */
    final private TreeMap timeSeriesMap; // map keys to ObservationMap
    /**
     * Keys are the series key plus KEY_SEPARATOR plus the attribute name, so one series can hold
     * several attributes, and a later attribute with the same name replaces the earlier one.
     */
    final private TreeMap attributeMap; // map keys to Attribute
    protected final static DateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    private DataCollector(String name) {
	this.componentHelper = new ComponentHelper(name, this);
	this.timeSeriesMap = new TreeMap();
	this.attributeMap = new TreeMap();
    }
    private DataCollector() {
	this("");
    }
    /**
     * <p>Get the singleton data collector.</p>
     * 
     */
    public static DataCollector getDataCollector() {
	if (instance == null) {
	    instance = new DataCollector();
	}
	return instance;
    }

    /**
     * Empties both maps; the tests call this first because the shared instance keeps data from
     * earlier callers.
     */
    public void clear() {
	this.clearTimeSeries();
	this.clearAttributes();
    }
    public void clearTimeSeries() {
	if (instance != null) {
	    this.timeSeriesMap.clear();
	}
    }
    public void clearAttributes() {
	if (instance != null) {
	    this.attributeMap.clear();
	}
    }

    /***********************************************************************************
     * GESMESCBEventListener interface
     **********************************************************************************/

    public void handle(TimeSeries timeSeries) {
	this.putTimeSeries(timeSeries);
    }
    public void handle(Attribute attribute) {
	this.putAttribute(attribute);
    }
    /**
     * Events other than series and attributes are ignored, and isActive returns true
     * unconditionally, so this listener never reports itself inactive.
     */
    public void handle(ErrorEvent e) {}
    public void handle(MessageBegin messageBegin) {}
    public void handle(MessageEnd messageEnd) {}
    public void handle(InterchangeBegin interchangeBegin) {}
    public void handle(InterchangeEnd interchangeEnd) {}
    public boolean isActive() {
	return true;
    }

    /***********************************************************************************
     * Data access interface.
     **********************************************************************************/

    public Iterator timeSeriesIterator() {
	// Returns keys only; pair it with getObservationMap or iterateTimeSeries to reach the data.
	return this.timeSeriesMap.keySet().iterator();
    }
    public ObservationMap getObservationMap(String seriesKey) {
	return (this.timeSeriesMap.containsKey(seriesKey))? (ObservationMap)this.timeSeriesMap.get(seriesKey) : null;
    }
    public Iterator iterateTimeSeries(String seriesKey) {
	return this.iterateTimeSeries(seriesKey, Integer.MAX_VALUE);
    }
    public Iterator iterateTimeSeries(String seriesKey, int maxSize) {
	// Returns null, not an empty iterator, for an unknown key, so callers must check for null
	// before calling hasNext.
	return (this.hasTimeSeries(seriesKey))?
	    ((ObservationMap)this.timeSeriesMap.get(seriesKey)).iterateTimeSeries(seriesKey, maxSize) : null;
    }
    public Iterator attributeIterator() {
	return this.attributeMap.keySet().iterator();
    }

    public void putTimeSeries(TimeSeries timeSeries) {
	// An existing ObservationMap is reused, so a second TimeSeries with the same key is added to
	// it instead of replacing it; the map put that follows only matters for a new key.
	ObservationMap om = (this.timeSeriesMap.containsKey(timeSeries.getKey())) ?
		(ObservationMap)this.timeSeriesMap.get(timeSeries.getKey()) : new ObservationMap();
	om.put(timeSeries);
	this.timeSeriesMap.put(timeSeries.getKey(), om);
	this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, "memoriseObservations",
		"memorising Observations for time series: " + timeSeries);
    }
    public void putObservation(String seriesKey, Date time, Observation observation) {
	// Delegates with the fixed frequency code 102.
	this.putObservation(seriesKey, 102, time,observation);
    }
    public void putObservation(String seriesKey, int frequency, Date date, Observation o) {
	ObservationMap om = (this.timeSeriesMap.containsKey(seriesKey)) ?
		(ObservationMap)this.timeSeriesMap.get(seriesKey) : new ObservationMap();
	// The observation is stored against an interval of one period that starts at date, built by
	// getOneDateInterval.
	RegularInterval interval = this.getOneDateInterval(frequency, date);
	om.put(interval, o);
	this.timeSeriesMap.put(seriesKey, om);
	this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, "putObservations",
		"memorising 1 Observation for time series: \"" + seriesKey + "\".");
    }
    public void putAttribute(Attribute attribute) { // attributes are always memorised, not via an ObservationMap.
	// For example, a key A.B with name TITLE is stored as A.B, the separator, then TITLE;
	// getAttribute and hasAttribute expect this combined key, not the bare series key.
	String key = attribute.getKey() + AbstractCube.KEY_SEPARATOR + attribute.getName();
	this.attributeMap.put(key, attribute);
	this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, "memoriseAttribute",
		"memorising Attribute: " + attribute);
    }

    public TimeSeries getTimeSeries(String seriesKey) {
	if (!this.hasTimeSeries(seriesKey)) {
	    return null;
	} else {
	    ObservationMap om = (ObservationMap)this.timeSeriesMap.get(seriesKey);
	    // Only the first series the ObservationMap produces is returned; if it produces none, the
	    // result is null.
	    Iterator series = om.iterateTimeSeries(seriesKey, Integer.MAX_VALUE);
	    return (series.hasNext())? (TimeSeries)series.next() : null;
	}
    }
    public Observation getObservation(String seriesKey, RegularInterval interval) {
	if (!this.timeSeriesMap.containsKey(seriesKey)) {
	    return null;
	} else {
	    ObservationMap om = (ObservationMap)this.timeSeriesMap.get(seriesKey);
	    Observation result = null;
	    try {
		// A null interval is sent through the same catch block as an IllegalArgumentException from
		// om.get, so both cases log a WARNING and return null instead of propagating.
		if (interval == null) throw new IllegalArgumentException("interval null");
		result = om.get(interval);
	    } catch (IllegalArgumentException e) {
		// The null checks are repeated because the catch also handles exceptions thrown by om.get
		// for a non-null interval.
		int frequency = (interval == null)? 0 : interval.getFrequency();
		Date begin = (interval == null)? null : interval.getBegin();
		Date end = (interval == null)? null : interval.getEnd();
		(this.componentHelper.logger).log(Level.WARNING, this.componentHelper.logName, "getObservation",
			"cannot get Observation for series: \"" + seriesKey + "\", "
				+ ((interval == null)?
				("interval null.")
				: ("frequency \"" + frequency + "\", " + "begin \"" + begin + "\", " + "end \"" + end + "\"."))
			);
	    }
	    return result;
	}
    }
    public Attribute getAttribute(String key) {
	if (!this.hasAttribute(key)) {
	    return null;
	} else {
	    return (Attribute) this.attributeMap.get(key);
	}
    }

    public boolean hasTimeSeries(String seriesKey) {
	return this.timeSeriesMap.containsKey(seriesKey);
    }
    public boolean hasObservation(String seriesKey, RegularInterval interval) {
	if (!this.timeSeriesMap.containsKey(seriesKey)) {
	    return false;
	} else {
	    // Goes through getObservation, so a rejected or null interval logs a warning and counts as
	    // absent, as does a null result from the map.
	    return (this.getObservation(seriesKey, interval) == null)? false : true;
	}
    }
    public boolean hasAttribute(String  key) {
	return this.attributeMap.containsKey(key);
    }

    /***********************************************************************************
     * Utils
     **********************************************************************************/

    private RegularInterval getOneDateInterval(int frequency, Date date) {
	RegularInterval interval = null;
	// The last argument is the interval size; the test builds its three-observation series with 3,
	// so 1 covers a single observation slot.
	interval = new GregorianRegularInterval(frequency, date, 1);
	return interval;
    }

} // DataCollector

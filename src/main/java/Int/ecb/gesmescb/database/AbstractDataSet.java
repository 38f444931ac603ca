/*
 * Answers data-set queries by filtering a single stream of components that subclasses supply
 * through iterateData. Each query wraps a fresh iterator from that stream in filters: by runtime
 * class (time series or attribute), by key equality, by a key-family cube class or subcube test,
 * or by interval. The attribute-value lookups scan the matching attributes and return the value of
 * the last one whose name matches, or null if none does. getTimeSeries merges every time-series
 * fragment with a key into one contiguous series, and getObservation builds on that result.
 */
package Int.ecb.gesmescb.database;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.CombinedCondition;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.CubeClassCondition;
import Int.ecb.gesmescb.util.EqualsCondition;
import Int.ecb.gesmescb.util.FilterIterator;
import Int.ecb.gesmescb.util.InstanceOfCondition;
import Int.ecb.gesmescb.util.IntervalEqualsCondition;
import Int.ecb.gesmescb.util.KeyEqualsCondition;
import Int.ecb.gesmescb.util.KeyExtractor;
import Int.ecb.gesmescb.util.ObsIntervalExtractor;
import Int.ecb.gesmescb.util.SiblingGroupKeyExtractor;
import Int.ecb.gesmescb.util.SubcubeCondition;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An abstract implementation of a {@link DataSet} that uses a
 * {@link KeyFamily} to deduce specific structural parts of the data from
 * the keys that are used.
 */
public abstract class AbstractDataSet implements DataSet {
    // Protected Fields -------------------------------------------------------
    /**
     * This helper can be used to derive some functionality from the class to
     * fit the composite pattern.
     */
    protected final ComponentHelper componentHelper;

    /**
     * The key family used by this data set.
     */
    protected final KeyFamily keyFamily;

    // Constructors -----------------------------------------------------------
    /**
     * Creates an <code>AbstractDataSet</code> with the specified name and key
     * family.
     */
    public AbstractDataSet(String name, KeyFamily keyFamily) {
        this.componentHelper = new ComponentHelper(name, this);
        this.keyFamily = keyFamily;
        // The helper is built before this check, but a null key family still aborts construction
        // with a NullPointerException, so no instance ever holds a null keyFamily.
        if (keyFamily == null) {
            throw new NullPointerException("Trying to create an AbstractDataSet " +
                    "with null keyFamily.");
        }
    }

    // Abstract Methods -------------------------------------------------------
    /**
     * Returns an iterator that returns all components of this data set.
     */
    public abstract Iterator iterateData();

    // Implementation of DataSet ----------------------------------------------
    public boolean isEmpty() {
        // Asks a new iterator each time, so the set counts as empty only when iterateData yields
        // no component of any kind.
        return !iterateData().hasNext();
    }

    public Iterator iterateTimeSeries() {
        // Keeps only components that are TimeSeries instances; the Class is loaded by name on
        // first use and then reused from the static cache below.
        return new FilterIterator(
            new InstanceOfCondition(
                timeSeriesClass == null ?
                    (timeSeriesClass = classForName("Int.ecb.gesmescb.TimeSeries")) :
                    timeSeriesClass
            ),
            iterateData()
        );
    }
    /**
     * Null until the first iterateTimeSeries call fills it.
     */
    private static Class timeSeriesClass;

    /**
     * Same filtering pattern as iterateTimeSeries, keeping only Attribute instances.
     */
    public Iterator iterateAttributes() {
        return new FilterIterator(
            new InstanceOfCondition(
                attributeClass == null ?
                (attributeClass = classForName("Int.ecb.gesmescb.Attribute")) :
                attributeClass
            ),
            iterateData()
        );
    }
    /**
     * Null until the first iterateAttributes call fills it.
     */
    private static Class attributeClass;

    public Iterator iterateDataSetAttributes() {
        // Data-set level attributes are the attributes whose key is empty.
        return new FilterIterator(
            new KeyEqualsCondition(""),
            iterateAttributes()
        );
    }

    /**
     * Every matching attribute overwrites result, so with duplicate names the last one iterated
     * wins; a null conceptId throws NullPointerException once any attribute is found.
     */
    public String getDataSetAttributeValue(String conceptId) {
        String result = null;
        Iterator i = iterateDataSetAttributes();
        while (i.hasNext()) {
            Attribute attribute = (Attribute) i.next();
            if (conceptId.equals(attribute.getName())) {
                result= attribute.getValue();
            }
        }
        return result;
    }

    public Iterator iterateSiblingGroupKeys() {
        // Components passing the key family's cube class test with constant 14 are handed to
        // SiblingGroupKeyExtractor, which turns them into sibling group keys.
        return new SiblingGroupKeyExtractor(
            keyFamily,
            new FilterIterator(
                new CubeClassCondition(keyFamily, 14),
                iterateData()
            )
        );
    }

    public boolean knowsSiblingGroup(String siblingGroupKey) {
        // True as soon as any extracted sibling group key equals the given key.
        return new FilterIterator(
            new EqualsCondition(siblingGroupKey),
            iterateSiblingGroupKeys()
        ).hasNext();
    }

    public Iterator iterateSiblingGroupAttributes(String siblingGroupKey) {
        return new FilterIterator(
            new KeyEqualsCondition(siblingGroupKey),
            iterateAttributes()
        );
    }

    /**
     * Same last-match-wins scan as getDataSetAttributeValue, restricted to the sibling group's
     * attributes.
     */
    public String getSiblingGroupAttributeValue(String siblingGroupKey, String conceptId){
        String result = null;
        Iterator i = iterateSiblingGroupAttributes(siblingGroupKey);
        while (i.hasNext()) {
            Attribute attribute = (Attribute) i.next();
            if (conceptId.equals(attribute.getName())) {
                result= attribute.getValue();
            }
        }
        return result;
    }

    public Iterator iterateTimeSeriesKeys(String siblingGroupKey) {
        // Keeps components passing a CombinedCondition over a cube class test with constant 12 and
        // a subcube test for the sibling group key, then KeyExtractor maps them to their keys.
        return new KeyExtractor(
            new FilterIterator(
                new CombinedCondition(
                    1,
                    new FilterIterator.Condition[] {
                        new CubeClassCondition(keyFamily, 12),
                        new SubcubeCondition(keyFamily, siblingGroupKey)
                    }
                ),
                iterateData()
            )
        );
    }

    public String getSiblingGroupKey(String timeSeriesKey) {
        // Computed from the key alone by the key family; no stored data is read.
        return keyFamily.computeSiblingGroupKey(timeSeriesKey);
    }

    public String getFrequencyValue(String timeSeriesKey) {
        return keyFamily.computeFrequencyValue(timeSeriesKey);
    }

    public boolean knowsTimeSeries(String timeSeriesKey) {
        // Derives the sibling group from the key so that only that group's time series keys are
        // searched.
        String siblingGroupKey = getSiblingGroupKey(timeSeriesKey);
        return new FilterIterator(
            new EqualsCondition(timeSeriesKey),
            iterateTimeSeriesKeys(siblingGroupKey)
        ).hasNext();
    }

    public TimeSeries getTimeSeries(String timeSeriesKey) {
        // Copy all data to a sorted map.
        SortedMap observationMap = new TreeMap();
        // A key may be spread over several TimeSeries components; all of them are gathered here.
        Iterator i = new FilterIterator(
            new KeyEqualsCondition(timeSeriesKey),
            iterateTimeSeries()
        );
        while (i.hasNext()) {
            TimeSeries ts = (TimeSeries) i.next();
            RegularInterval ri = ts.getInterval();
            // Fragments with no interval contribute nothing.
            if (ri != null) {
                Iterator intervalIterator = ri.iterator();
                Iterator obsIterator = ts.observationIterator();
                // Intervals and observations are paired position by position, and pairing stops at
                // whichever runs out first.
                while (intervalIterator.hasNext() && obsIterator.hasNext()) {
                    RegularInterval interval =
                            (RegularInterval) intervalIterator.next();
                    Observation obs = (Observation) obsIterator.next();
                    // Empty observations are skipped, so they neither widen the span nor overwrite
                    // a value another fragment gave for the same interval.
                    if (!obs.isEmpty()) {
                        // When two fragments hold the same interval, the one iterated later
                        // replaces the earlier value.
                        observationMap.put(interval, obs);
                    }
                }
            }
        }

        // Special case: if the map is empty, return null for now.
        if (observationMap.isEmpty()) {
            // Reached when no fragment has the key or all of its observations are empty.
            return null;
        }

        // Determine the full RegularInterval of the TimeSeries.
        RegularInterval firstInterval =
                (RegularInterval) observationMap.firstKey();
        // The TreeMap orders intervals by their own ordering, so firstKey and lastKey bound the
        // span of all stored observations.
        RegularInterval lastInterval =
                (RegularInterval) observationMap.lastKey();
        // The index of the last interval counted from the first, plus one, covers both ends: an
        // index of 3 gives 4 periods.
        int count = firstInterval.computeIndex(lastInterval) + 1;
        // The rebuilt interval takes its frequency and start from the first stored interval.
        RegularInterval interval = new GregorianRegularInterval(
            firstInterval.getFrequency(),
            firstInterval.getBegin(),
            count
        );

        // Map the data to the intervals of the TimeSeries.
        Observation[] observations = new Observation[count];
        int index = 0;
        Iterator intervalIterator = interval.iterator();
        while (intervalIterator.hasNext()) {
            RegularInterval current = (RegularInterval) intervalIterator.next();
            Observation o = (Observation) observationMap.get(current);
            // Periods inside the span with no stored value become the shared empty observation, so
            // the array holds no nulls.
            if (o == null) {
                o = Observation.EMPTY_OBSERVATION;
            }
            observations[index++] = o;
        }

        return new TimeSeries(
            timeSeriesKey,
            interval,
            observations
        );
    }

    public Iterator iterateTimeSeriesAttributes(String timeSeriesKey) {
        // Keeps attributes whose key matches, combined with the key family's cube class test using
        // constant 4.
        return new FilterIterator(
            new CombinedCondition(
                1,
                new FilterIterator.Condition[] {
                    new KeyEqualsCondition(timeSeriesKey),
                    new CubeClassCondition(keyFamily, 4)
                }
            ),
            iterateAttributes()
        );
    }

    /**
     * Same last-match-wins scan as the other attribute-value lookups.
     */
    public String getTimeSeriesAttributeValue(String timeSeriesKey,
                                              String conceptId){
        String result = null;
        Iterator i = iterateTimeSeriesAttributes(timeSeriesKey);
        while (i.hasNext()) {
            Attribute attribute = (Attribute) i.next();
            if (conceptId.equals(attribute.getName())) {
                result= attribute.getValue();
            }
        }
        return result;
    }

    public Iterator iterateObservationIntervals(String timeSeriesKey) {
        // Filters all components, not just attributes, by key before ObsIntervalExtractor maps
        // them to intervals.
        return new ObsIntervalExtractor(
            new FilterIterator(
                new KeyEqualsCondition(timeSeriesKey),
                iterateData()
            )
        );
    }

    public boolean knowsObservation(String timeSeriesKey,
        RegularInterval interval)
    {
        // True when any extracted interval is equal to the given one.
        return new FilterIterator(
            new EqualsCondition(interval),
            iterateObservationIntervals(timeSeriesKey)
        ).hasNext();
    }

    /**
     * Rebuilds the whole merged series through getTimeSeries on every call, then scans it linearly
     * for the interval.
     */
    public Observation getObservation(String timeSeriesKey,
        RegularInterval interval) {

        // Find the TimeSeries containing the interval.
        TimeSeries ts = getTimeSeries(timeSeriesKey);
        if (ts == null) {
            return null;
        }
        RegularInterval ri = ts.getInterval();
        if (ri == null) {
            return null;
        }
        Iterator intervalIterator = ri.iterator();
        Iterator obsIterator = ts.observationIterator();
        while (intervalIterator.hasNext() && obsIterator.hasNext()) {
            RegularInterval ri2 = (RegularInterval) intervalIterator.next();
            Observation obs = (Observation) obsIterator.next();
            // Inside the span a gap yields the empty observation rather than null; null is
            // returned only outside the span or when there is no series.
            if (interval.equals(ri2)) {
                return obs;
            }
        }

        return null;
    }


    public Iterator iterateObservationAttributes(String timeSeriesKey,
        RegularInterval interval) {

        // Keeps attributes whose key and interval both pass a CombinedCondition built from the two
        // tests.
        return new FilterIterator(
            new CombinedCondition(
                1,
                new FilterIterator.Condition[] {
                    new KeyEqualsCondition(timeSeriesKey),
                    new IntervalEqualsCondition(interval)
                }
            ),
            iterateAttributes()
        );
    }

    /**
     * Same last-match-wins scan, restricted to one observation's attributes.
     */
    public String getObservationAttributeValue(String timeSeriesKey,
                                               RegularInterval interval,
                                               String conceptId){
        String result = null;
        Iterator i = iterateObservationAttributes(timeSeriesKey, interval);
        while (i.hasNext()) {
            Attribute attribute = (Attribute) i.next();
            if (conceptId.equals(attribute.getName())) {
                result= attribute.getValue();
            }
        }
        return result;

    }

    // Overrides from Object --------------------------------------------------
    public String toString() {
        return componentHelper.logName;
    }

    // Loads the class with the given name.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // Turning the checked exception into an Error lets the lazy Class caches be filled
            // inside plain expressions with no try block.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}

package Int.ecb.gesmescb;

import Int.ecb.gesmescb.time.RegularInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

/**
 * A time series: a key, the regular interval it covers and its observations, one per base period
 * of the interval, in the order of the periods.
 */
public class TimeSeries extends AbstractCube
{
    private static final long serialVersionUID = 2871654305183466012L;

    private final List observations;

    private transient int hashCode;

    public TimeSeries(String key, String period, String periodFormat, Observation[] observations)
    {
        this(key, period, periodFormat, Arrays.asList(observations));
    }

    public TimeSeries(String key, String period, String periodFormat, List observations)
    {
        super(key, period, periodFormat);
        if (observations == null) {
            throw new NullPointerException("Trying to create TimeSeries with null observations.");
        }
        // Copied, so later changes to the caller's list do not reach this series.
        this.observations = new ArrayList(observations);
    }

    public TimeSeries(String key, String period, String periodFormat, Iterator observations)
    {
        super(key, period, periodFormat);
        // The observations are copied out of the iterator, which is exhausted afterwards.
        this.observations = new ArrayList();
        while (observations.hasNext()) {
            this.observations.add(observations.next());
        }
    }

    public TimeSeries(String key, RegularInterval interval, Observation[] observations)
    {
        this(key, interval, Arrays.asList(observations));
    }

    public TimeSeries(String key, RegularInterval interval, List observations)
    {
        super(key, interval);
        if (observations == null) {
            throw new NullPointerException("Trying to create TimeSeries with null observations.");
        }
        this.observations = new ArrayList(observations);
    }

    /**
     * Takes the observations from a map of period begin dates to observations. Periods of the
     * interval without an entry get {@link Observation#EMPTY_OBSERVATION}.
     */
    public TimeSeries(String key, RegularInterval interval, SortedMap observations)
    {
        super(key, interval);
        this.observations = new ArrayList();
        for (Iterator periods = interval.iterator(); periods.hasNext();) {
            Observation observation = (Observation)observations.get(((RegularInterval)periods.next()).getBegin());
            this.observations.add(observation != null ? observation : Observation.EMPTY_OBSERVATION);
        }
    }

    /**
     * Returns the number of observations.
     */
    public int length()
    {
        return observations.size();
    }

    /**
     * Iterates the {@link Observation observations} in period order; the iterator cannot remove.
     */
    public Iterator observationIterator()
    {
        return Collections.unmodifiableList(observations).iterator();
    }

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TimeSeries) {
            TimeSeries other = (TimeSeries)obj;
            return super.equals(other) && observations.equals(other.observations);
        }
        return false;
    }

    public int hashCode()
    {
        if (hashCode == 0) {
            hashCode = super.hashCode() ^ observations.hashCode();
        }
        return hashCode;
    }

    public String toString()
    {
        return getClass().getName() + "( key = " + getKey() + ", period = " + getPeriod() + ", periodFormat = " + getPeriodFormat() + ", observations = " + observations + " )";
    }
}

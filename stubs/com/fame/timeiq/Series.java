/*
 * Stand-in for FAME's TimeIQ API (not the real product): a series of values over the periods of a
 * calendar.
 */
package com.fame.timeiq;

import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.RegularCalendar;
import com.fame.timeiq.dates.TiqFrequency;
import com.fame.timeiq.persistence.DateAlignmentChkException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A series: a calendar, a data type, an observed attribute, an optional basis and the stored
 * observations by index. Only observations that hold data or a status other than ND are stored;
 * setting an observation to ND removes it, so the series range (getMinIndex to getMaxIndex) always
 * runs from the first to the last stored observation.
 */
public abstract class Series extends TiqObject
{
    private static final long serialVersionUID = 1L;

    private final RegularCalendar calendar;
    private final TiqType type;
    private TiqObserved observed;
    private final RegularCalendar basis;
    /** Long index to TiqValue, in index order. */
    private final TreeMap observations = new TreeMap();

    protected Series(RegularCalendar calendar, TiqType type, TiqObserved observed, RegularCalendar basis)
    {
        this.calendar = calendar;
        this.type = type;
        this.observed = observed;
        this.basis = basis;
    }

    /**
     * Copies the stored observations of this series into target.
     */
    protected void copyObservationsTo(Series target)
    {
        target.observations.putAll(observations);
    }

    public TiqType getTiqType()
    {
        return type;
    }

    public boolean isSeries()
    {
        return true;
    }

    /**
     * @throws UnsupportedOperationException always, a series has no single value
     */
    public TiqValue getTiqValue()
    {
        throw new UnsupportedOperationException("A series has no single value");
    }

    public RegularCalendar getCalendar()
    {
        return calendar;
    }

    public TiqFrequency getFrequency()
    {
        return calendar.getFrequency();
    }

    public RegularCalendar getBasis()
    {
        return basis;
    }

    public TiqObserved getObserved()
    {
        return observed;
    }

    public void setObserved(TiqObserved observed)
    {
        this.observed = observed;
    }

    public long getMinIndex()
    {
        return (observations.isEmpty() ? Long.MIN_VALUE : ((Long)observations.firstKey()).longValue());
    }

    public long getMaxIndex()
    {
        return (observations.isEmpty() ? Long.MIN_VALUE : ((Long)observations.lastKey()).longValue());
    }

    public ObservationList getObservations()
    {
        if (observations.isEmpty())
            return new ObservationList(type, calendar, new long[0], new TiqValue[0]);
        return getObservations(getMinIndex(), getMaxIndex());
    }

    public ObservationList getObservations(long first, long last)
    {
        return getObservations(first, last, null);
    }

    /**
     * One observation per period from the period containing first to the one containing last.
     *
     * @param fill the value given to periods without a stored observation; null gives status ND
     */
    public ObservationList getObservations(long first, long last, TiqValue fill)
    {
        long firstPeriod = calendar.periodOf(first);
        long count = Math.max(0, calendar.periodOf(last) - firstPeriod + 1);
        if (Integer.MAX_VALUE < count)
            throw new IllegalArgumentException("Too many periods: " + count);
        TiqValue missing = (fill == null ? new TiqValue(type, null, TiqValue.ND) : fill);
        long[] indexes = new long[(int)count];
        TiqValue[] values = new TiqValue[(int)count];
        for (int i = 0; i < count; i++)
        {
            indexes[i] = calendar.indexOf(firstPeriod + i);
            TiqValue value = (TiqValue)observations.get(new Long(indexes[i]));
            values[i] = (value == null ? missing : value);
        }
        return new ObservationList(type, calendar, indexes, values);
    }

    /**
     * Sets the observation at index to the given value and status (ND removes it).
     *
     * @throws DateAlignmentChkException when index does not identify a period of the calendar
     * @throws TiqCheckedException when the value cannot be held by the series' type
     */
    public void setObservation(long index, Object value, byte status) throws TiqCheckedException
    {
        checkAligned(index);
        TiqValue converted;
        try
        {
            converted = new TiqValue(type, value, status);
        }
        catch (IllegalArgumentException e)
        {
            throw new TiqCheckedException(e.getMessage());
        }
        if (status == TiqValue.ND)
            observations.remove(new Long(index));
        else
            observations.put(new Long(index), converted);
    }

    /**
     * Sets the observation at index to a number and status (ND removes it).
     */
    public void setObservation(long index, double value, byte status) throws TiqCheckedException
    {
        setObservation(index, new Double(value), status);
    }

    /**
     * Sets the observation at index to the given value (status ND removes it).
     */
    public void setObservation(long index, TiqValue value) throws TiqCheckedException
    {
        setObservation(index, value.getValue(), value.getStatus());
    }

    /**
     * Sets every observation of the list (ND ones remove stored observations). The list may come
     * from another calendar as long as all its indexes identify periods of this one; nothing is
     * changed if one does not.
     */
    public void setObservations(ObservationList list) throws TiqCheckedException
    {
        long[] indexes = list.getIndexes();
        for (int i = 0; i < indexes.length; i++)
            checkAligned(indexes[i]);
        for (int i = 0; i < indexes.length; i++)
            setObservation(indexes[i], list.get(i).getTiqValue());
    }

    private void checkAligned(long index) throws DateAlignmentChkException
    {
        if (!calendar.isAligned(index))
            throw new DateAlignmentChkException("Index " + index + " is not a period of calendar " + calendar);
    }

    /**
     * Series are equal when class, calendar, type, observed attribute, basis and stored
     * observations are equal; the name is not compared.
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof Series))
            return false;
        Series that = (Series)other;
        return getTiqClass() == that.getTiqClass() && calendar.equals(that.calendar) && type == that.type
            && observed == that.observed && (basis == null ? that.basis == null : basis.equals(that.basis))
            && observations.equals(that.observations);
    }

    public int hashCode()
    {
        return calendar.hashCode() * 31 + observations.hashCode();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getTiqClass()).append(' ').append(getName()).append(' ').append(type).append(' ')
            .append(calendar).append(' ').append(observed).append(" {");
        for (Iterator i = observations.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)i.next();
            buffer.append(entry.getKey()).append('=').append(entry.getValue()).append(i.hasNext() ? ", " : "");
        }
        return buffer.append('}').toString();
    }
}

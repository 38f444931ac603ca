/*
 * Stand-in for FAME's TimeIQ API (not the real product): an ordered list of observations read
 * from a series or returned by a functor.
 */
package com.fame.timeiq.data;

import com.fame.timeiq.TiqType;
import com.fame.timeiq.dates.RegularCalendar;
import com.fame.timeiq.dates.SimpleCalendar;
import com.fame.timeiq.dates.TiqFrequency;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * An immutable list of observations in ascending index order, with the type of their values and
 * the calendar of their indexes. Lists read from a series over a range hold one observation per
 * period; periods without data have status ND. The lists a Which returns have no calendar: their
 * indexes are the positions 0, 1, ... and their values are dates.
 */
public final class ObservationList
{
    private final TiqType type;
    private final RegularCalendar calendar;
    private final TiqFrequency frequency;
    private final long[] indexes;
    private final TiqValue[] values;

    /**
     * Creates an empty list of the given type and frequency.
     */
    public ObservationList(TiqType type, TiqFrequency frequency)
    {
        this(type, new SimpleCalendar(frequency), new long[0], new TiqValue[0]);
    }

    /**
     * Creates a list; indexes must be ascending and as long as values. The calendar may be null.
     */
    public ObservationList(TiqType type, RegularCalendar calendar, long[] indexes, TiqValue[] values)
    {
        if (indexes.length != values.length)
            throw new IllegalArgumentException(indexes.length + " indexes for " + values.length + " values");
        this.type = type;
        this.calendar = calendar;
        this.frequency = (calendar == null ? null : calendar.getFrequency());
        this.indexes = indexes;
        this.values = values;
    }

    public TiqType getTiqType()
    {
        return type;
    }

    public RegularCalendar getCalendar()
    {
        return calendar;
    }

    public TiqFrequency getFrequency()
    {
        return frequency;
    }

    public int size()
    {
        return indexes.length;
    }

    public boolean isEmpty()
    {
        return indexes.length == 0;
    }

    /**
     * The observation at position i.
     */
    public Observation get(int i)
    {
        return new Observation(indexes[i], values[i]);
    }

    /**
     * The observation at the given index, or null if the list has none there.
     */
    public Observation getObservation(long index)
    {
        int i = Arrays.binarySearch(indexes, index);
        return (i < 0 ? null : get(i));
    }

    /**
     * The indexes, in ascending order.
     */
    public long[] getIndexes()
    {
        return (long[])indexes.clone();
    }

    public byte[] getStatuses()
    {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = values[i].getStatus();
        return result;
    }

    public ValueList getValues()
    {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = values[i].getValue();
        return new ValueList(type, result);
    }

    /**
     * @throws NoSuchElementException when the list is empty
     */
    public long getFirstIndex()
    {
        if (indexes.length == 0)
            throw new NoSuchElementException("Empty observation list");
        return indexes[0];
    }

    /**
     * @throws NoSuchElementException when the list is empty
     */
    public long getLastIndex()
    {
        if (indexes.length == 0)
            throw new NoSuchElementException("Empty observation list");
        return indexes[indexes.length - 1];
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(type).append(' ').append(calendar).append(" [");
        for (int i = 0; i < indexes.length; i++)
            buffer.append(i == 0 ? "" : ", ").append(get(i));
        return buffer.append(']').toString();
    }
}

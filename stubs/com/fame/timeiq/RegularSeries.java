/*
 * Stand-in for FAME's TimeIQ API (not the real product): a series on a regular calendar.
 */
package com.fame.timeiq;

import com.fame.timeiq.data.DoubleList;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.StringList;
import com.fame.timeiq.data.ValueList;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RegularCalendar;

/**
 * A series on a regular calendar. Series built from values start with observed UNDEFINED and no
 * basis.
 */
public class RegularSeries extends Series
{
    private static final long serialVersionUID = 1L;

    /**
     * An empty series.
     */
    public RegularSeries(RegularCalendar calendar, TiqType type, TiqObserved observed, RegularCalendar basis)
    {
        super(calendar, type, observed, basis);
    }

    /**
     * A series of the list's type holding the list's observations.
     *
     * @throws IllegalArgumentException when an index of the list is not a period of the calendar
     */
    public RegularSeries(RegularCalendar calendar, ObservationList observations)
    {
        super(calendar, observations.getTiqType(), TiqObserved.UNDEFINED, null);
        try
        {
            setObservations(observations);
        }
        catch (TiqCheckedException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * A series of the values' type with value i and status i at period i of the range.
     *
     * @throws IllegalArgumentException when the lengths differ from the range size
     */
    public RegularSeries(IndexValueRange range, ValueList values, byte[] statuses)
    {
        super(range.getCalendar(), values.getTiqType(), TiqObserved.UNDEFINED, null);
        if (values.size() != range.size() || statuses.length != range.size())
            throw new IllegalArgumentException(values.size() + " values and " + statuses.length
                + " statuses for a range of " + range.size() + " periods");
        try
        {
            for (int i = 0; i < statuses.length; i++)
                setObservation(range.getLong(i), values.get(i), statuses[i]);
        }
        catch (TiqCheckedException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * A DOUBLE series, see RegularSeries(IndexValueRange, ValueList, byte[]).
     */
    public RegularSeries(IndexValueRange range, double[] values, byte[] statuses)
    {
        this(range, new DoubleList(values), statuses);
    }

    /**
     * A STRING series, see RegularSeries(IndexValueRange, ValueList, byte[]).
     */
    public RegularSeries(IndexValueRange range, String[] values, byte[] statuses)
    {
        this(range, new StringList(values), statuses);
    }

    protected TiqObject duplicate()
    {
        RegularSeries copy = new RegularSeries(getCalendar(), getTiqType(), getObserved(), getBasis());
        copyObservationsTo(copy);
        return copy;
    }

    public TiqClass getTiqClass()
    {
        return TiqClass.REGULAR_SERIES;
    }

    public boolean isRegular()
    {
        return true;
    }
}

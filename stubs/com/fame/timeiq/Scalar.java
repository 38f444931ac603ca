/*
 * Stand-in for FAME's TimeIQ API (not the real product): a single value stored under a name.
 */
package com.fame.timeiq;

import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.RegularCalendar;

/**
 * A scalar: one value with a status. It has no calendar and no observations.
 */
public class Scalar extends TiqObject
{
    private static final long serialVersionUID = 1L;

    private final TiqValue value;

    /**
     * A scalar holding value with status OK; its type follows from the value's Java class. A null
     * value gives a STRING scalar with status ND.
     */
    public Scalar(Object value)
    {
        this.value = (value == null ? new TiqValue(TiqType.STRING, null, TiqValue.ND) : new TiqValue(value, TiqValue.OK));
    }

    /**
     * A scalar of the given type that holds no value, only the given (missing value) status.
     */
    public Scalar(TiqType type, byte status)
    {
        this.value = new TiqValue(type, null, status);
    }

    private Scalar(TiqValue value)
    {
        this.value = value;
    }

    protected TiqObject duplicate()
    {
        return new Scalar(value);
    }

    public TiqClass getTiqClass()
    {
        return TiqClass.SCALAR;
    }

    public TiqType getTiqType()
    {
        return value.getTiqType();
    }

    public boolean isSeries()
    {
        return false;
    }

    public boolean isRegular()
    {
        return false;
    }

    public TiqValue getTiqValue()
    {
        return value;
    }

    /**
     * Null: a scalar has no calendar.
     */
    public RegularCalendar getCalendar()
    {
        return null;
    }

    /**
     * Null: a scalar has no basis.
     */
    public RegularCalendar getBasis()
    {
        return null;
    }

    /**
     * Null: a scalar has no observed attribute.
     */
    public TiqObserved getObserved()
    {
        return null;
    }

    /**
     * @throws UnsupportedOperationException always, a scalar has no indexes
     */
    public long getMinIndex()
    {
        throw new UnsupportedOperationException("A scalar has no indexes");
    }

    /**
     * @throws UnsupportedOperationException always, a scalar has no indexes
     */
    public long getMaxIndex()
    {
        throw new UnsupportedOperationException("A scalar has no indexes");
    }

    /**
     * @throws UnsupportedOperationException always, a scalar has no observations
     */
    public ObservationList getObservations()
    {
        throw new UnsupportedOperationException("A scalar has no observations");
    }

    /**
     * @throws UnsupportedOperationException always, a scalar has no observations
     */
    public ObservationList getObservations(long first, long last)
    {
        throw new UnsupportedOperationException("A scalar has no observations");
    }

    public String toString()
    {
        return "Scalar " + getName() + " = " + value;
    }
}

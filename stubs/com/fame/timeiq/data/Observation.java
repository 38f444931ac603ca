/*
 * Stand-in for FAME's TimeIQ API (not the real product): one observation (date index and value)
 * of an observation list.
 */
package com.fame.timeiq.data;

import com.fame.timeiq.dates.TiqDate;

/**
 * An observation: the index it belongs to and its value. For the lists a Which returns, the index
 * is the position and the value is a date.
 */
public final class Observation
{
    private final long index;
    private final TiqValue value;

    public Observation(long index, TiqValue value)
    {
        this.index = index;
        this.value = value;
    }

    public long getIndex()
    {
        return index;
    }

    public TiqValue getTiqValue()
    {
        return value;
    }

    public byte getStatus()
    {
        return value.getStatus();
    }

    public double getDoubleValue()
    {
        return value.getDoubleValue();
    }

    public int getIntValue()
    {
        return value.getIntValue();
    }

    public String getStringValue()
    {
        return value.getStringValue();
    }

    public TiqDate getDateValue()
    {
        return value.getDateValue();
    }

    public String toString()
    {
        return index + "=" + value;
    }
}

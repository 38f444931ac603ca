/*
 * Stand-in for FAME's TimeIQ API (not the real product): an object that can be stored in a
 * database under a name.
 */
package com.fame.timeiq;

import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.RegularCalendar;

import java.io.Serializable;

/**
 * An object held in memory: a Scalar or a Series. It has the name it was stored under (upper
 * case) and the number of times it was written. Reading it never fails.
 */
public abstract class TiqObject implements TiqView, Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private int versionNumber;

    /**
     * The name the object was stored under, or null for an object never stored.
     */
    public String getName()
    {
        return name;
    }

    public int getVersionNumber()
    {
        return versionNumber;
    }

    /**
     * Returns an independent copy that carries the given name and version number.
     */
    public TiqObject copy(String name, int versionNumber)
    {
        TiqObject copy = duplicate();
        copy.name = name;
        copy.versionNumber = versionNumber;
        return copy;
    }

    /**
     * Returns an independent copy of the contents.
     */
    protected abstract TiqObject duplicate();

    public abstract TiqClass getTiqClass();

    public abstract TiqType getTiqType();

    public abstract boolean isSeries();

    public abstract boolean isRegular();

    public abstract TiqValue getTiqValue();

    public abstract RegularCalendar getCalendar();

    public abstract RegularCalendar getBasis();

    public abstract TiqObserved getObserved();

    public abstract long getMinIndex();

    public abstract long getMaxIndex();

    public abstract ObservationList getObservations();

    public abstract ObservationList getObservations(long first, long last);
}

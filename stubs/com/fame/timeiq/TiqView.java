/*
 * Stand-in for FAME's TimeIQ API (not the real product): read access to anything that has a value
 * or observations, whether a stored object or a functor evaluated on demand.
 */
package com.fame.timeiq;

import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.RegularCalendar;

/**
 * Read access to an object or functor. Functors are evaluated when first read, so every read may
 * fail with a FunctorConsistencyChkException; stored objects (TiqObject) never fail.
 */
public interface TiqView
{
    TiqClass getTiqClass() throws FunctorConsistencyChkException;

    TiqType getTiqType() throws FunctorConsistencyChkException;

    boolean isSeries() throws FunctorConsistencyChkException;

    boolean isRegular() throws FunctorConsistencyChkException;

    /**
     * The value of a scalar.
     */
    TiqValue getTiqValue() throws FunctorConsistencyChkException;

    /**
     * The calendar of a series; null for a scalar.
     */
    RegularCalendar getCalendar() throws FunctorConsistencyChkException;

    /**
     * The basis of a series, or null if none was given.
     */
    RegularCalendar getBasis() throws FunctorConsistencyChkException;

    TiqObserved getObserved() throws FunctorConsistencyChkException;

    /**
     * The index of the first stored observation of a series, or Long.MIN_VALUE for a series
     * without observations.
     */
    long getMinIndex() throws FunctorConsistencyChkException;

    /**
     * The index of the last stored observation of a series, or Long.MIN_VALUE for a series
     * without observations.
     */
    long getMaxIndex() throws FunctorConsistencyChkException;

    /**
     * How often the object has been written to its database; 0 for objects never stored.
     */
    int getVersionNumber();

    /**
     * One observation per period from the first to the last stored observation of a series.
     */
    ObservationList getObservations() throws FunctorConsistencyChkException;

    /**
     * One observation per period from the period containing first to the one containing last;
     * periods without data have status ND.
     */
    ObservationList getObservations(long first, long last) throws FunctorConsistencyChkException;
}

package Int.ecb.gesmescb.time;

import java.util.Date;

/**
 * Interval: Afgesloten interval.
 */

public interface Interval extends Comparable {

    /**
     * Getter for the begin date/time of the interval.
     */
    public Date getBegin ();

    /**
     * Getter for the end date/time of the interval
     */
    public Date getEnd ();

    /**
     * Test whether the interval contains the date.
     */
    public boolean contains (final Date date);

    /**
     * Definition of the order on intervals.
     */
    public int compareTo (final Object object)
        throws ClassCastException;

}

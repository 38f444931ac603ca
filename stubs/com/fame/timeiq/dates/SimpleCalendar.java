/*
 * Stand-in for FAME's TimeIQ API (not the real product): a regular calendar built from a
 * frequency.
 */
package com.fame.timeiq.dates;

/**
 * A regular calendar of any frequency. Weekly calendars end their weeks on Sunday unless another
 * reference day is given.
 */
public class SimpleCalendar extends RegularCalendar
{
    private static final long serialVersionUID = 1L;

    /** Weeks that end on Friday. */
    public static final int REF_FRIDAY = 5;

    /** Default week end: Sunday, i.e. weeks of Monday to Sunday. */
    private static final int REF_SUNDAY = 7;

    public SimpleCalendar(TiqFrequency frequency)
    {
        super(frequency, REF_SUNDAY, 1);
    }

    /**
     * @param reference for WEEKLY, the day weeks end on, e.g. REF_FRIDAY; ignored otherwise
     * @param interval for WEEKLY, the number of weeks per period; ignored otherwise
     */
    public SimpleCalendar(TiqFrequency frequency, int reference, int interval)
    {
        super(frequency, reference, interval);
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): a date of a given frequency.
 */
package com.fame.timeiq.dates;

import java.io.Serializable;
import java.util.Date;

/**
 * A date index together with a frequency. The index keeps the minute for MINUTELY dates and is cut
 * to midnight for all other frequencies; which period of a calendar it falls into is decided by
 * the calendar it is used with (see IndexValueRange).
 */
public final class TiqDate implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final long index;
    private final TiqFrequency frequency;

    /**
     * The date that the Java date shows in the default time zone.
     */
    public TiqDate(Date date, TiqFrequency frequency)
    {
        this(DateHelper.javaDateToIndex(date, null), frequency);
    }

    /**
     * The given day (month 1 to 12).
     */
    public TiqDate(int year, int month, int day, TiqFrequency frequency)
    {
        this(DateHelper.ymdToIndex(year, month, day), frequency);
    }

    public TiqDate(long index, TiqFrequency frequency)
    {
        this.index = (frequency == TiqFrequency.MINUTELY ? index
            : Math.floorDiv(index, DateHelper.MINUTES_PER_DAY) * DateHelper.MINUTES_PER_DAY);
        this.frequency = frequency;
    }

    public long getIndex()
    {
        return index;
    }

    public boolean equals(Object other)
    {
        return other instanceof TiqDate && ((TiqDate)other).index == index && ((TiqDate)other).frequency == frequency;
    }

    public int hashCode()
    {
        return (int)(index ^ (index >>> 32));
    }

    /**
     * yyyy-mm-dd, followed by hh:mm for minutely dates.
     */
    public String toString()
    {
        int[] ymd = DateHelper.civilFromDays(Math.floorDiv(index, DateHelper.MINUTES_PER_DAY));
        int minutes = (int)Math.floorMod(index, DateHelper.MINUTES_PER_DAY);
        String text = ymd[0] + "-" + two(ymd[1]) + "-" + two(ymd[2]);
        return (frequency == TiqFrequency.MINUTELY ? text + " " + two(minutes / 60) + ":" + two(minutes % 60) : text);
    }

    private static String two(int n)
    {
        return (n < 10 ? "0" + n : String.valueOf(n));
    }
}

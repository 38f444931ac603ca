/*
 * Stand-in for FAME's TimeIQ API (not the real product): a range of consecutive periods of a
 * calendar.
 */
package com.fame.timeiq.dates;

/**
 * A range of consecutive periods of a calendar, given by its first period and its size. The
 * bounds it is built from are moved to the index of the period containing them, so any moment of
 * a period may be given. A range whose last bound lies before its first is empty.
 */
public final class IndexValueRange
{
    /** Ranges up to year 9999 are supported. */
    private static final int LAST_YEAR = 9999;

    private final RegularCalendar calendar;
    private final long firstPeriod;
    private int size;

    public IndexValueRange(RegularCalendar calendar, long firstIndex, long lastIndex)
        throws RangeTooLargeChkException
    {
        this.calendar = calendar;
        this.firstPeriod = calendar.periodOf(firstIndex);
        long periods = calendar.periodOf(lastIndex) - firstPeriod + 1;
        if (Integer.MAX_VALUE < periods)
            throw new RangeTooLargeChkException("Range of " + periods + " periods is too large");
        this.size = (int)Math.max(0, periods);
    }

    public IndexValueRange(RegularCalendar calendar, TiqDate first, TiqDate last)
        throws RangeTooLargeChkException
    {
        this(calendar, first.getIndex(), last.getIndex());
    }

    public RegularCalendar getCalendar()
    {
        return calendar;
    }

    public long getFirstIndex()
    {
        return calendar.indexOf(firstPeriod);
    }

    /**
     * The index of the last period; for an empty range, that of the period before the first.
     */
    public long getLastIndex()
    {
        return calendar.indexOf(firstPeriod + size - 1);
    }

    /**
     * The number of periods.
     */
    public int size()
    {
        return size;
    }

    /**
     * The index of period i of the range, counting from 0.
     */
    public long getLong(int i)
    {
        if (i < 0 || size <= i)
            throw new IndexOutOfBoundsException("Period " + i + " of a range of " + size);
        return calendar.indexOf(firstPeriod + i);
    }

    /**
     * Keeps the first period and makes the range the given number of periods long.
     *
     * @throws DateOverflowChkException when the range would end after the year 9999
     */
    public void setPeriodsFromStart(int periods) throws DateOverflowChkException
    {
        if (periods < 0)
            throw new IllegalArgumentException("Negative number of periods: " + periods);
        if (LAST_YEAR < DateHelper.indexToYear(calendar.indexOf(firstPeriod + periods - 1)))
            throw new DateOverflowChkException(periods + " periods from " + format(getFirstIndex()) + " end after year " + LAST_YEAR);
        this.size = periods;
    }

    private String format(long index)
    {
        return new TiqDate(index, calendar.getFrequency()).toString();
    }

    public String toString()
    {
        return calendar + " " + format(getFirstIndex()) + " to " + format(getLastIndex()) + " (" + size + " periods)";
    }
}

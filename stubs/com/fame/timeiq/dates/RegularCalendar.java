/*
 * Stand-in for FAME's TimeIQ API (not the real product): a calendar of regular periods (minutes,
 * days, business days, weeks, half months, months, quarters, half years, years).
 */
package com.fame.timeiq.dates;

import com.fame.timeiq.data.PrimitiveIterator;

import java.io.Serializable;

/**
 * A calendar numbers its periods consecutively and identifies each period by one date index (see
 * DateHelper):
 * <ul>
 * <li>MINUTELY: the minute; DAILY: midnight of the day;</li>
 * <li>BUSINESS: midnight of the day, Monday to Friday only (a Saturday or Sunday falls into the
 * following Monday);</li>
 * <li>WEEKLY: midnight of the reference day, which is the last day of the week (e.g. weeks of
 * Saturday to Friday for a Friday reference); with an interval of n, n such weeks form a period
 * that is identified by its last reference day;</li>
 * <li>TWICEMONTHLY: the 1st or the 16th; MONTHLY, QUARTERLY, SEMIANNUAL, ANNUAL: the first day of
 * the month, quarter, half year or year.</li>
 * </ul>
 * Calendars are equal when frequency, week reference and interval are equal, whatever their
 * class.
 */
public class RegularCalendar implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final RegularCalendar MINUTELY = new RegularCalendar(TiqFrequency.MINUTELY, 0, 1);
    public static final RegularCalendar BUSINESS = new RegularCalendar(TiqFrequency.BUSINESS, 0, 1);
    public static final RegularCalendar DAILY = new RegularCalendar(TiqFrequency.DAILY, 0, 1);
    public static final RegularCalendar MONTHLY = new RegularCalendar(TiqFrequency.MONTHLY, 0, 1);
    public static final RegularCalendar QUARTERLY = new RegularCalendar(TiqFrequency.QUARTERLY, 0, 1);
    public static final RegularCalendar ANNUAL = new RegularCalendar(TiqFrequency.ANNUAL, 0, 1);

    private static final String[] DAY_NAMES =
        {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};

    private final TiqFrequency frequency;
    /** ISO weekday (1 = Monday ... 7 = Sunday) on which weekly periods end; 0 for other frequencies. */
    private final int reference;
    /** Number of weeks per weekly period; 1 for other frequencies. */
    private final int interval;

    /**
     * @param reference for WEEKLY, the ISO weekday (1 = Monday ... 7 = Sunday) weeks end on;
     *        ignored otherwise
     * @param interval for WEEKLY, the number of weeks per period; ignored otherwise
     */
    protected RegularCalendar(TiqFrequency frequency, int reference, int interval)
    {
        boolean weekly = (frequency == TiqFrequency.WEEKLY);
        if (weekly && (reference < 1 || 7 < reference || interval < 1))
            throw new IllegalArgumentException("Invalid weekly reference " + reference + " or interval " + interval);
        this.frequency = frequency;
        this.reference = (weekly ? reference : 0);
        this.interval = (weekly ? interval : 1);
    }

    public TiqFrequency getFrequency()
    {
        return frequency;
    }

    /**
     * True when the periods leave days uncovered, i.e. for the business calendar.
     */
    public boolean hasGaps()
    {
        return frequency == TiqFrequency.BUSINESS;
    }

    /**
     * The number of the period that contains the index.
     */
    public long periodOf(long index)
    {
        long day = Math.floorDiv(index, DateHelper.MINUTES_PER_DAY);
        switch (frequency.getCode())
        {
            case 4 : // minutely
                return index;
            case 6 : // daily
                return day;
            case 5 : // business
            {
                int weekday = (int)Math.floorMod(day + 3, 7); // 0 = Monday
                long week = Math.floorDiv(day - weekday + 3, 7);
                return (weekday < 5 ? week * 5 + weekday : (week + 1) * 5);
            }
            case 7 : // weekly
            {
                int weekday = (int)Math.floorMod(day + 3, 7) + 1; // 1 = Monday
                long lastDay = day + Math.floorMod(reference - weekday, 7);
                return Math.floorDiv(Math.floorDiv(lastDay - (reference - 4), 7), interval);
            }
            default :
            {
                int[] ymd = DateHelper.civilFromDays(day);
                long months = ymd[0] * 12L + ymd[1] - 1;
                switch (frequency.getCode())
                {
                    case 10 : // twice monthly
                        return months * 2 + (ymd[2] < 16 ? 0 : 1);
                    case 11 : // monthly
                        return months;
                    case 13 : // quarterly
                        return Math.floorDiv(months, 3);
                    case 14 : // semiannual
                        return Math.floorDiv(months, 6);
                    default : // annual
                        return ymd[0];
                }
            }
        }
    }

    /**
     * The index that identifies the given period.
     */
    public long indexOf(long period)
    {
        switch (frequency.getCode())
        {
            case 4 : // minutely
                return period;
            case 6 : // daily
                return period * DateHelper.MINUTES_PER_DAY;
            case 5 : // business
                return (Math.floorDiv(period, 5) * 7 - 3 + Math.floorMod(period, 5)) * DateHelper.MINUTES_PER_DAY;
            case 7 : // weekly
                return (7 * (period * interval + interval - 1) + reference - 4) * DateHelper.MINUTES_PER_DAY;
            default :
            {
                long months;
                int day = 1;
                switch (frequency.getCode())
                {
                    case 10 : // twice monthly
                        months = Math.floorDiv(period, 2);
                        day = (Math.floorMod(period, 2) == 0 ? 1 : 16);
                        break;
                    case 11 : // monthly
                        months = period;
                        break;
                    case 13 : // quarterly
                        months = period * 3;
                        break;
                    case 14 : // semiannual
                        months = period * 6;
                        break;
                    default : // annual
                        months = period * 12;
                        break;
                }
                return DateHelper.daysFromCivil(Math.floorDiv(months, 12), (int)Math.floorMod(months, 12) + 1, day)
                    * DateHelper.MINUTES_PER_DAY;
            }
        }
    }

    /**
     * The index that identifies the period containing the given index.
     */
    public long normalize(long index)
    {
        return indexOf(periodOf(index));
    }

    /**
     * True when the index identifies one of this calendar's periods.
     */
    public boolean isAligned(long index)
    {
        return normalize(index) == index;
    }

    /**
     * Iterates over the indexes of consecutive periods, starting with the period that contains
     * start. The iteration has no end.
     */
    public PrimitiveIterator indexIterator(long start)
    {
        final long first = periodOf(start);
        return new PrimitiveIterator()
        {
            private long period = first;

            public boolean hasNext()
            {
                return true;
            }

            public long nextLong()
            {
                return indexOf(period++);
            }
        };
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof RegularCalendar))
            return false;
        RegularCalendar that = (RegularCalendar)other;
        return frequency == that.frequency && reference == that.reference && interval == that.interval;
    }

    public int hashCode()
    {
        return frequency.getCode() * 31 * 31 + reference * 31 + interval;
    }

    public String toString()
    {
        if (frequency != TiqFrequency.WEEKLY)
            return frequency.toString();
        return frequency + "(" + DAY_NAMES[reference - 1] + (interval == 1 ? "" : "," + interval) + ")";
    }
}

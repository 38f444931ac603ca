/*
 * Stand-in for FAME's TimeIQ API (not the real product): conversions between date indexes,
 * calendar fields and java.util.Date.
 */
package com.fame.timeiq.dates;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date indexes are independent of any frequency: an index is the number of minutes from
 * 1970-01-01 00:00 to a wall-clock date and time (proleptic Gregorian calendar, no time zone).
 * Each calendar identifies a period by the index of one particular moment of it (see
 * RegularCalendar), so the same day has the same index in a daily and in a business series.
 * Conversions to and from java.util.Date read or set the wall-clock fields in the given time zone
 * (the default zone when null).
 */
public final class DateHelper
{
    /** Minutes per day, the index step of a day. */
    static final long MINUTES_PER_DAY = 1440;

    private DateHelper()
    {
    }

    /**
     * The index of midnight at the start of the given day (month 1 to 12).
     */
    public static long ymdToIndex(int year, int month, int day)
    {
        return daysFromCivil(year, month, day) * MINUTES_PER_DAY;
    }

    public static int indexToYear(long index)
    {
        return civilFromDays(Math.floorDiv(index, MINUTES_PER_DAY))[0];
    }

    /**
     * The month, 1 to 12.
     */
    public static int indexToMonth(long index)
    {
        return civilFromDays(Math.floorDiv(index, MINUTES_PER_DAY))[1];
    }

    /**
     * The moment at which the index's wall-clock time occurs in the given zone (default zone when
     * null).
     */
    public static Date indexToJavaDate(long index, TimeZone zone)
    {
        int[] ymd = civilFromDays(Math.floorDiv(index, MINUTES_PER_DAY));
        int minutes = (int)Math.floorMod(index, MINUTES_PER_DAY);
        Calendar calendar = gregorian(zone);
        calendar.clear();
        if (ymd[0] <= 0)
        {
            calendar.set(Calendar.ERA, GregorianCalendar.BC);
            calendar.set(Calendar.YEAR, 1 - ymd[0]);
        }
        else
            calendar.set(Calendar.YEAR, ymd[0]);
        calendar.set(Calendar.MONTH, ymd[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, ymd[2]);
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        return calendar.getTime();
    }

    /**
     * The index of the wall-clock time (to the minute; seconds are dropped) that the date shows in
     * the given zone (default zone when null).
     */
    public static long javaDateToIndex(Date date, TimeZone zone)
    {
        Calendar calendar = gregorian(zone);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        if (calendar.get(Calendar.ERA) == GregorianCalendar.BC)
            year = 1 - year;
        return daysFromCivil(year, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) * MINUTES_PER_DAY
            + calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * A Gregorian calendar without the Julian switch, so it agrees with the day arithmetic below.
     */
    private static Calendar gregorian(TimeZone zone)
    {
        GregorianCalendar calendar = new GregorianCalendar(zone == null ? TimeZone.getDefault() : zone);
        calendar.setGregorianChange(new Date(Long.MIN_VALUE));
        return calendar;
    }

    /**
     * Days from 1970-01-01 to the given day of the proleptic Gregorian calendar.
     */
    static long daysFromCivil(long year, int month, int day)
    {
        long y = (month <= 2 ? year - 1 : year);
        long era = Math.floorDiv(y, 400);
        long yearOfEra = y - era * 400;
        long dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    /**
     * Year, month (1 to 12) and day of the day that lies the given number of days after
     * 1970-01-01.
     */
    static int[] civilFromDays(long days)
    {
        long z = days + 719468;
        long era = Math.floorDiv(z, 146097);
        long dayOfEra = z - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long mp = (5 * dayOfYear + 2) / 153;
        int day = (int)(dayOfYear - (153 * mp + 2) / 5 + 1);
        int month = (int)(mp < 10 ? mp + 3 : mp - 9);
        long year = yearOfEra + era * 400 + (month <= 2 ? 1 : 0);
        return new int[] {(int)year, month, day};
    }
}

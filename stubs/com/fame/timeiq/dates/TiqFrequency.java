/*
 * Stand-in for FAME's TimeIQ API (not the real product): the frequency of a calendar.
 */
package com.fame.timeiq.dates;

import java.io.Serializable;

/**
 * A frequency with its numeric code. The codes are the ones IntervalConverter maps to
 * RegularInterval frequencies (annual 15, semiannual 14, quarterly 13, monthly 11, weekly 7,
 * daily 6, minutely 4); twice-monthly and business have codes of their own.
 */
public final class TiqFrequency implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final TiqFrequency MINUTELY = new TiqFrequency(4, "MINUTELY");
    public static final TiqFrequency BUSINESS = new TiqFrequency(5, "BUSINESS");
    public static final TiqFrequency DAILY = new TiqFrequency(6, "DAILY");
    public static final TiqFrequency WEEKLY = new TiqFrequency(7, "WEEKLY");
    public static final TiqFrequency TWICEMONTHLY = new TiqFrequency(10, "TWICEMONTHLY");
    public static final TiqFrequency MONTHLY = new TiqFrequency(11, "MONTHLY");
    public static final TiqFrequency QUARTERLY = new TiqFrequency(13, "QUARTERLY");
    public static final TiqFrequency SEMIANNUAL = new TiqFrequency(14, "SEMIANNUAL");
    public static final TiqFrequency ANNUAL = new TiqFrequency(15, "ANNUAL");

    private static final TiqFrequency[] ALL =
        {MINUTELY, BUSINESS, DAILY, WEEKLY, TWICEMONTHLY, MONTHLY, QUARTERLY, SEMIANNUAL, ANNUAL};

    private final int code;
    private final String name;

    private TiqFrequency(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public int getCode()
    {
        return code;
    }

    public String toString()
    {
        return name;
    }

    /**
     * Keeps the constants unique after deserialization, so they can be compared with ==.
     */
    private Object readResolve()
    {
        for (int i = 0; i < ALL.length; i++)
        {
            if (ALL[i].code == code)
                return ALL[i];
        }
        return this;
    }
}

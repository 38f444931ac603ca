/*
 * Stand-in for FAME's TimeIQ API (not the real product): the observed attribute of a series, i.e.
 * how a period's value relates to the values within the period.
 */
package com.fame.timeiq;

import java.io.Serializable;

/**
 * The observed attribute of a series. The stand-in stores it with the series; it does not use it
 * for frequency conversion.
 */
public final class TiqObserved implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final TiqObserved AVERAGED = new TiqObserved("AVERAGED");
    public static final TiqObserved SUMMED = new TiqObserved("SUMMED");
    public static final TiqObserved END = new TiqObserved("END");
    public static final TiqObserved BEGINNING = new TiqObserved("BEGINNING");
    public static final TiqObserved HIGH = new TiqObserved("HIGH");
    public static final TiqObserved LOW = new TiqObserved("LOW");
    public static final TiqObserved UNDEFINED = new TiqObserved("UNDEFINED");

    private static final TiqObserved[] ALL = {AVERAGED, SUMMED, END, BEGINNING, HIGH, LOW, UNDEFINED};

    private final String name;

    private TiqObserved(String name)
    {
        this.name = name;
    }

    /**
     * Returns the constant with the given name, ignoring case, or null if there is none.
     */
    public static TiqObserved fromString(String name)
    {
        for (int i = 0; i < ALL.length; i++)
        {
            if (ALL[i].name.equalsIgnoreCase(name))
                return ALL[i];
        }
        return null;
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
        TiqObserved observed = fromString(name);
        return (observed == null ? this : observed);
    }
}

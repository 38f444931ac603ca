/*
 * Stand-in for FAME's TimeIQ API (not the real product): the class of a stored object (scalar,
 * series, regular series).
 */
package com.fame.timeiq;

import java.io.Serializable;

/**
 * The class of an object. REGULAR_SERIES is a kind of SERIES, so screening on SERIES selects
 * regular series too.
 */
public final class TiqClass implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final TiqClass SCALAR = new TiqClass(1, "SCALAR", null);
    public static final TiqClass SERIES = new TiqClass(2, "SERIES", null);
    public static final TiqClass REGULAR_SERIES = new TiqClass(3, "REGULAR_SERIES", SERIES);

    private static final TiqClass[] ALL = {SCALAR, SERIES, REGULAR_SERIES};

    private final int code;
    private final String name;
    private final TiqClass parent;

    private TiqClass(int code, String name, TiqClass parent)
    {
        this.code = code;
        this.name = name;
        this.parent = parent;
    }

    /**
     * The more general class this one belongs to, or null.
     */
    public TiqClass getParent()
    {
        return parent;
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

/*
 * Stand-in for FAME's TimeIQ API (not the real product): a list of DOUBLE values.
 */
package com.fame.timeiq.data;

import com.fame.timeiq.TiqType;

/**
 * A list of DOUBLE values.
 */
public class DoubleList extends ValueList
{
    public DoubleList(double[] values)
    {
        super(TiqType.DOUBLE, box(values));
    }

    private static Object[] box(double[] values)
    {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = new Double(values[i]);
        return result;
    }
}

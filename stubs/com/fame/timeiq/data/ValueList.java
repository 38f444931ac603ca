/*
 * Stand-in for FAME's TimeIQ API (not the real product): the values of an observation list, as
 * returned by ObservationList.getValues and taken by the RegularSeries constructors.
 */
package com.fame.timeiq.data;

import com.fame.timeiq.TiqType;
import com.fame.timeiq.dates.TiqDate;

/**
 * A list of values of one type. Missing values are null.
 */
public class ValueList
{
    private final TiqType type;
    private final Object[] values;

    public ValueList(TiqType type, Object[] values)
    {
        this.type = type;
        this.values = values;
    }

    public TiqType getTiqType()
    {
        return type;
    }

    public int size()
    {
        return values.length;
    }

    public Object get(int i)
    {
        return values[i];
    }

    /**
     * The values as doubles; missing or non-numeric values are NaN.
     */
    public double[] getDoubleArray()
    {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (values[i] instanceof Number ? ((Number)values[i]).doubleValue() : Double.NaN);
        return result;
    }

    /**
     * The values as strings; missing values are null.
     */
    public String[] getStringArray()
    {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (values[i] == null ? null : values[i].toString());
        return result;
    }

    /**
     * The values as dates; missing or non-date values are null.
     */
    public TiqDate[] getDateArray()
    {
        TiqDate[] result = new TiqDate[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (values[i] instanceof TiqDate ? (TiqDate)values[i] : null);
        return result;
    }
}

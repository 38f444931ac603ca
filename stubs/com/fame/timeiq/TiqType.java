/*
 * Stand-in for FAME's TimeIQ API (not the real product): the data type of a scalar or of the
 * observations of a series.
 */
package com.fame.timeiq;

import com.fame.timeiq.dates.TiqDate;

import java.io.Serializable;

/**
 * The data type of a value. Each type knows the Java class that holds its values and converts
 * values given as other Java classes where that makes sense (any Number to any numeric type).
 * BOOLEAN is the type of comparison results and DATE the type of the dates a Which returns.
 */
public final class TiqType implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final TiqType DOUBLE = new TiqType(1, "DOUBLE", true);
    public static final TiqType FLOAT = new TiqType(2, "FLOAT", true);
    public static final TiqType INTEGER = new TiqType(3, "INTEGER", true);
    public static final TiqType LONG = new TiqType(4, "LONG", true);
    public static final TiqType SHORT = new TiqType(5, "SHORT", true);
    public static final TiqType STRING = new TiqType(6, "STRING", false);
    public static final TiqType BOOLEAN = new TiqType(7, "BOOLEAN", false);
    public static final TiqType DATE = new TiqType(8, "DATE", false);

    private static final TiqType[] ALL = {DOUBLE, FLOAT, INTEGER, LONG, SHORT, STRING, BOOLEAN, DATE};

    private final int code;
    private final String name;
    private final boolean numeric;

    private TiqType(int code, String name, boolean numeric)
    {
        this.code = code;
        this.name = name;
        this.numeric = numeric;
    }

    /**
     * True for DOUBLE, FLOAT, INTEGER, LONG and SHORT.
     */
    public boolean isNumeric()
    {
        return numeric;
    }

    /**
     * Returns the type whose Java class is the class of value, or null for null or an unknown
     * class.
     */
    public static TiqType typeOf(Object value)
    {
        if (value instanceof Double)
            return DOUBLE;
        if (value instanceof Float)
            return FLOAT;
        if (value instanceof Integer)
            return INTEGER;
        if (value instanceof Long)
            return LONG;
        if (value instanceof Short)
            return SHORT;
        if (value instanceof String)
            return STRING;
        if (value instanceof Boolean)
            return BOOLEAN;
        if (value instanceof TiqDate)
            return DATE;
        return null;
    }

    /**
     * Converts value to the Java class of this type. Null stays null.
     *
     * @throws IllegalArgumentException when the value cannot be held by this type
     */
    public Object convert(Object value)
    {
        if (value == null)
            return null;
        if (numeric)
        {
            if (!(value instanceof Number))
                throw new IllegalArgumentException("A " + name + " value cannot hold " + value.getClass().getName());
            Number number = (Number)value;
            if (this == DOUBLE)
                return new Double(number.doubleValue());
            if (this == FLOAT)
                return new Float(number.floatValue());
            if (this == INTEGER)
                return new Integer(number.intValue());
            if (this == LONG)
                return new Long(number.longValue());
            return new Short(number.shortValue());
        }
        if (typeOf(value) != this)
            throw new IllegalArgumentException("A " + name + " value cannot hold " + value.getClass().getName());
        return value;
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

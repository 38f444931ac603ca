/*
 * Stand-in for FAME's TimeIQ API (not the real product): one value with its type and status.
 */
package com.fame.timeiq.data;

import com.fame.timeiq.TiqType;
import com.fame.timeiq.dates.TiqDate;

import java.io.Serializable;

/**
 * A value of a scalar or of one observation: the data type, the value and a status byte. Only a
 * value with status OK carries data; for any other status (NC, NA, ND, ...) the value is dropped,
 * so two missing values with the same status are equal whatever number they were given with.
 */
public final class TiqValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Status of a value that holds data. */
    public static final byte OK = 0;
    /** Status "not computable" (0xE0). */
    public static final byte NC = -32;
    /** Status "not available" (0xC0). */
    public static final byte NA = -64;
    /** Status "not defined" (0xA0): no observation at all. */
    public static final byte ND = -96;
    /** Status NIC (0xF8). */
    public static final byte NIC = -8;

    private final TiqType type;
    private final Object value;
    private final byte status;

    /**
     * Creates a value whose type follows from the Java class of value (Double, Float, Integer,
     * Long, Short, String, Boolean or TiqDate).
     *
     * @throws IllegalArgumentException when value is null or of another class
     */
    public TiqValue(Object value, byte status)
    {
        this(typeOf(value), value, status);
    }

    /**
     * Creates a value of the given type. Numbers are converted to the type's class.
     *
     * @throws IllegalArgumentException when the value cannot be held by the type
     */
    public TiqValue(TiqType type, Object value, byte status)
    {
        this.type = type;
        this.status = status;
        this.value = (status == OK ? type.convert(value) : null);
    }

    private static TiqType typeOf(Object value)
    {
        TiqType type = TiqType.typeOf(value);
        if (type == null)
            throw new IllegalArgumentException("No type for value " + value);
        return type;
    }

    public TiqType getTiqType()
    {
        return type;
    }

    public byte getStatus()
    {
        return status;
    }

    /**
     * The value as its Java object, or null when the status is not OK.
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * The value as a string, or null when there is no value.
     */
    public String getStringValue()
    {
        return (value == null ? null : value.toString());
    }

    /**
     * The numeric value, or NaN when there is no numeric value.
     */
    public double getDoubleValue()
    {
        return (value instanceof Number ? ((Number)value).doubleValue() : Double.NaN);
    }

    /**
     * The numeric value, or NaN when there is no numeric value.
     */
    public float getFloatValue()
    {
        return (value instanceof Number ? ((Number)value).floatValue() : Float.NaN);
    }

    /**
     * The numeric value, or 0 when there is no numeric value.
     */
    public int getIntValue()
    {
        return (value instanceof Number ? ((Number)value).intValue() : 0);
    }

    /**
     * The numeric value, or 0 when there is no numeric value.
     */
    public long getLongValue()
    {
        return (value instanceof Number ? ((Number)value).longValue() : 0L);
    }

    /**
     * The numeric value, or 0 when there is no numeric value.
     */
    public short getShortValue()
    {
        return (value instanceof Number ? ((Number)value).shortValue() : (short)0);
    }

    /**
     * The date value, or null when this is not a date with status OK.
     */
    public TiqDate getDateValue()
    {
        return (value instanceof TiqDate ? (TiqDate)value : null);
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof TiqValue))
            return false;
        TiqValue that = (TiqValue)other;
        return type == that.type && status == that.status
            && (value == null ? that.value == null : value.equals(that.value));
    }

    public int hashCode()
    {
        return type.hashCode() * 31 + status + (value == null ? 0 : value.hashCode());
    }

    public String toString()
    {
        return (status == OK ? String.valueOf(value) : "status " + status) + " (" + type + ")";
    }
}

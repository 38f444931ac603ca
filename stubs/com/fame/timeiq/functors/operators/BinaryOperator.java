/*
 * Stand-in for FAME's TimeIQ API (not the real product): the common part of the binary functors
 * EQ, NE, And and Or.
 */
package com.fame.timeiq.functors.operators;

import com.fame.timeiq.FunctorConsistencyChkException;
import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.Scalar;
import com.fame.timeiq.TiqCheckedException;
import com.fame.timeiq.TiqClass;
import com.fame.timeiq.TiqObject;
import com.fame.timeiq.TiqObserved;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.RegularCalendar;

/**
 * A functor that combines two operands value by value into BOOLEAN values. It is evaluated when
 * first read. Two scalars give a scalar. Otherwise the series operands must share one calendar,
 * a scalar operand is used for every period, and the result is a series with one value per period
 * from the first to the last stored observation of all series operands; a series without an
 * observation at a period contributes an ND value there.
 */
public abstract class BinaryOperator implements TiqView
{
    private final TiqView left;
    private final TiqView right;
    private TiqObject result;

    /**
     * Either operand may be null as long as the functor is never read.
     */
    protected BinaryOperator(TiqView left, TiqView right)
    {
        this.left = left;
        this.right = right;
    }

    /**
     * Combines two values into the result value.
     */
    protected abstract boolean apply(TiqValue left, TiqValue right);

    /**
     * True when both values have the same status and, for status OK, the same value (numbers are
     * compared by value whatever their type).
     */
    protected static boolean same(TiqValue left, TiqValue right)
    {
        if (left.getStatus() != right.getStatus())
            return false;
        if (left.getStatus() != TiqValue.OK)
            return true;
        if (left.getValue() instanceof Number && right.getValue() instanceof Number)
            return left.getDoubleValue() == right.getDoubleValue();
        return left.getValue().equals(right.getValue());
    }

    /**
     * True for a Boolean true with status OK; any missing value counts as false.
     */
    protected static boolean isTrue(TiqValue value)
    {
        return value.getStatus() == TiqValue.OK && Boolean.TRUE.equals(value.getValue());
    }

    /**
     * The evaluated result, as an independent object.
     */
    public TiqObject getTiqObjectCopy() throws FunctorConsistencyChkException
    {
        return evaluate().copy(null, 0);
    }

    private TiqObject evaluate() throws FunctorConsistencyChkException
    {
        if (result != null)
            return result;
        if (left == null || right == null)
            throw new FunctorConsistencyChkException(getClass().getName() + " has a missing operand");

        boolean leftSeries = left.isSeries();
        boolean rightSeries = right.isSeries();
        if (!leftSeries && !rightSeries)
        {
            result = new Scalar(Boolean.valueOf(apply(left.getTiqValue(), right.getTiqValue())));
            return result;
        }

        RegularCalendar calendar = (leftSeries ? left : right).getCalendar();
        if (leftSeries && rightSeries && !calendar.equals(right.getCalendar()))
            throw new FunctorConsistencyChkException("Operands on different calendars: " + calendar + " and " + right.getCalendar());

        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        TiqView[] operands = {left, right};
        for (int i = 0; i < operands.length; i++)
        {
            // Long.MIN_VALUE marks a series without observations.
            if (operands[i].isSeries() && operands[i].getMinIndex() != Long.MIN_VALUE)
            {
                first = Math.min(first, operands[i].getMinIndex());
                last = Math.max(last, operands[i].getMaxIndex());
            }
        }

        RegularSeries series = new RegularSeries(calendar, TiqType.BOOLEAN, TiqObserved.UNDEFINED, null);
        if (first <= last)
        {
            ObservationList leftValues = (leftSeries ? left.getObservations(first, last) : null);
            ObservationList rightValues = (rightSeries ? right.getObservations(first, last) : null);
            int size = (leftSeries ? leftValues : rightValues).size();
            try
            {
                for (int i = 0; i < size; i++)
                {
                    TiqValue a = (leftSeries ? leftValues.get(i).getTiqValue() : left.getTiqValue());
                    TiqValue b = (rightSeries ? rightValues.get(i).getTiqValue() : right.getTiqValue());
                    long index = (leftSeries ? leftValues : rightValues).get(i).getIndex();
                    series.setObservation(index, Boolean.valueOf(apply(a, b)), TiqValue.OK);
                }
            }
            catch (TiqCheckedException e)
            {
                throw new FunctorConsistencyChkException(e.getMessage());
            }
        }
        result = series;
        return result;
    }

    public TiqClass getTiqClass() throws FunctorConsistencyChkException
    {
        return evaluate().getTiqClass();
    }

    public TiqType getTiqType() throws FunctorConsistencyChkException
    {
        return evaluate().getTiqType();
    }

    public boolean isSeries() throws FunctorConsistencyChkException
    {
        return evaluate().isSeries();
    }

    public boolean isRegular() throws FunctorConsistencyChkException
    {
        return evaluate().isRegular();
    }

    public TiqValue getTiqValue() throws FunctorConsistencyChkException
    {
        return evaluate().getTiqValue();
    }

    public RegularCalendar getCalendar() throws FunctorConsistencyChkException
    {
        return evaluate().getCalendar();
    }

    public RegularCalendar getBasis() throws FunctorConsistencyChkException
    {
        return evaluate().getBasis();
    }

    public TiqObserved getObserved() throws FunctorConsistencyChkException
    {
        return evaluate().getObserved();
    }

    public long getMinIndex() throws FunctorConsistencyChkException
    {
        return evaluate().getMinIndex();
    }

    public long getMaxIndex() throws FunctorConsistencyChkException
    {
        return evaluate().getMaxIndex();
    }

    /**
     * 0: a functor result is never stored.
     */
    public int getVersionNumber()
    {
        return 0;
    }

    public ObservationList getObservations() throws FunctorConsistencyChkException
    {
        return evaluate().getObservations();
    }

    public ObservationList getObservations(long first, long last) throws FunctorConsistencyChkException
    {
        return evaluate().getObservations(first, last);
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): the functor WHICH, which lists the dates
 * at which a condition holds.
 */
package com.fame.timeiq.functors.util;

import com.fame.timeiq.FunctorConsistencyChkException;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.TiqDate;
import com.fame.timeiq.dates.TiqFrequency;

import java.util.ArrayList;

/**
 * Lists, in ascending order, the dates at which a BOOLEAN series is true (status OK and value
 * true). The condition is evaluated when the result is first read.
 */
public class Which
{
    private final TiqView condition;
    private ObservationList result;

    public Which(TiqView condition)
    {
        this.condition = condition;
    }

    /**
     * The number of dates at which the condition holds.
     */
    public int getPassed() throws FunctorConsistencyChkException
    {
        return getObservations().size();
    }

    /**
     * The dates at which the condition holds: observation i has index i and the i-th date as its
     * DATE value.
     */
    public ObservationList getObservations() throws FunctorConsistencyChkException
    {
        if (result != null)
            return result;
        if (!condition.isSeries())
            throw new FunctorConsistencyChkException("WHICH needs a series condition");
        ObservationList values = condition.getObservations();
        if (values.getTiqType() != TiqType.BOOLEAN)
            throw new FunctorConsistencyChkException("WHICH needs a BOOLEAN condition, not " + values.getTiqType());
        TiqFrequency frequency = condition.getCalendar().getFrequency();
        ArrayList dates = new ArrayList();
        for (int i = 0; i < values.size(); i++)
        {
            TiqValue value = values.get(i).getTiqValue();
            if (value.getStatus() == TiqValue.OK && Boolean.TRUE.equals(value.getValue()))
                dates.add(new TiqDate(values.get(i).getIndex(), frequency));
        }
        long[] indexes = new long[dates.size()];
        TiqValue[] dateValues = new TiqValue[dates.size()];
        for (int i = 0; i < indexes.length; i++)
        {
            indexes[i] = i;
            dateValues[i] = new TiqValue(TiqType.DATE, dates.get(i), TiqValue.OK);
        }
        result = new ObservationList(TiqType.DATE, null, indexes, dateValues);
        return result;
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): the functor that reads a series at the
 * dates a Which returned.
 */
package com.fame.timeiq.functors.operators;

import com.fame.timeiq.FunctorConsistencyChkException;
import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.Observation;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.RegularCalendar;
import com.fame.timeiq.dates.TiqDate;
import com.fame.timeiq.functors.util.Which;

/**
 * The observations of a series at the dates of a Which, in the Which's order; a date without an
 * observation gives an ND value.
 */
public class IndexBy
{
    private final TiqView series;
    private final Which dates;

    public IndexBy(TiqView series, Which dates)
    {
        this.series = series;
        this.dates = dates;
    }

    public ObservationList getObservations() throws FunctorConsistencyChkException
    {
        if (series == null || !series.isSeries())
            throw new FunctorConsistencyChkException("IndexBy needs a series");
        RegularCalendar calendar = series.getCalendar();
        TiqDate[] dateArray = dates.getObservations().getValues().getDateArray();
        ObservationList stored = series.getObservations();
        long[] indexes = new long[dateArray.length];
        TiqValue[] values = new TiqValue[dateArray.length];
        for (int i = 0; i < dateArray.length; i++)
        {
            indexes[i] = calendar.normalize(dateArray[i].getIndex());
            Observation observation = stored.getObservation(indexes[i]);
            values[i] = (observation == null ? new TiqValue(series.getTiqType(), null, TiqValue.ND) : observation.getTiqValue());
        }
        return new ObservationList(series.getTiqType(), calendar, indexes, values);
    }
}

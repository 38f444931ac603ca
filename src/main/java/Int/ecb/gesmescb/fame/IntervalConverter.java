package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import com.fame.timeiq.dates.DateHelper;
import com.fame.timeiq.dates.DateOverflowChkException;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RangeTooLargeChkException;
import com.fame.timeiq.dates.SimpleCalendar;
import com.fame.timeiq.dates.TiqFrequency;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Converts time intervals from the representation in the gesmescb-interface to the representation in a Fame database.
 */
final class IntervalConverter {

    /**
     * Added when converting a Fame index to a date and subtracted in the other direction, so the
     * two conversions are inverse for weekly data. E.g. a week beginning on a Monday is looked up
     * as the Friday three days earlier.
     */
    public static final int FIRST_DAY_OF_WEEK_CORRECTION = 3; // days by which weekly dates are shifted

    /**
     * Converts a time range {@link TiqFrequency} to an { @link RegularInterval}
     * frequency constant.
     *
     * @param freq The range to convert to a frequency constant.
     * @return the { @link RegularInterval} frequency constant to which
     * the time range corresponds.
     */
    public static int tiqFrequencyToRegularIntervalFrequency(TiqFrequency freq) {
        // This switch and regularIntervalFrequencyToTiqFrequency must stay exact inverses. A
        // frequency added to one needs adding to the other. Any other code throws
        // IllegalArgumentException.
        switch (freq.getCode()) {
            case 15 : // annual
                return 602;
            case 14 : // semiannual
                return 604;
            case 13 : // quarterly
                return 608;
            case 11 : // monthly
                return 610;
            case 7 : // weekly
                return 616;
            case 6 : // daily
                return 102;
            case 4 : // minutely
                return 203;
            default :
                throw new IllegalArgumentException(
                    "Invalid TiqFrequency for conversion to RegularInterval frequency: " + freq);
        }
    }

    /**
     * Converts an { @link RegularInterval} frequency constant to a FAME { @link TiqFrequency}.
     *
     * @param freq The frequency constant to convert.
     * @return the { @link TiqFrequency} to which the frequency
     * { @link RegularInterval} constant corresponds.
     */
    public static TiqFrequency regularIntervalFrequencyToTiqFrequency(int freq) {
        switch (freq) {
            case 602 :
                return TiqFrequency.ANNUAL;
            case 604 :
                return TiqFrequency.SEMIANNUAL;
            case 608 :
                return TiqFrequency.QUARTERLY;
            case 610 :
                return TiqFrequency.MONTHLY;
            case 616 :
                return TiqFrequency.WEEKLY;
            case 102 :
                return TiqFrequency.DAILY;
            case 203 :
                return TiqFrequency.MINUTELY;
            default :
                throw new IllegalArgumentException(
                    "Invalid RegularInterval frequency for conversion to TiqFrequency: " + freq);
        }
    }

    /**
     * Converts an {@link RegularInterval} to a TIQ { @link IndexValueRange}.
     *
     * @param interval The time period to convert.
     * @return the { @link IndexValueRange}
     *         corresponding to the { @link RegularInterval}
     * @throws RangeTooLargeChkException if the range is too large
     * @throws DateOverflowChkException if the date overflows
     */
    public static IndexValueRange regularIntervalToIndexValueRange(final RegularInterval interval)
            throws RangeTooLargeChkException, DateOverflowChkException {
        TiqFrequency freq = regularIntervalFrequencyToTiqFrequency(interval.getFrequency());
        SimpleCalendar simpleCalendar = new SimpleCalendar(freq);

        // weekly
        if (freq.getCode() == 7) {
            // Weekly periods use a Friday-referenced calendar, which matches the three-day shift
            // in javaDateToBeginTiqIndex.
            simpleCalendar = new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_FRIDAY, 1);
        }

        // The range starts as a single index at the shifted begin date and is then sized to the
        // interval's number of periods.
        long begin = javaDateToBeginTiqIndex(interval.getBegin(), interval.getFrequency());
        IndexValueRange timeRange = new IndexValueRange(simpleCalendar, begin, begin);
        timeRange.setPeriodsFromStart(interval.getSize());

        return timeRange;
    }

    public static RegularInterval indexValueRangeToRegularInterval(IndexValueRange indexValueRange) {
        // Inverse of regularIntervalToIndexValueRange. The weekly shift is undone in
        // beginTiqIndexToJavaDate.
        return new GregorianRegularInterval(
                tiqFrequencyToRegularIntervalFrequency(indexValueRange.getCalendar().getFrequency()),
                beginTiqIndexToJavaDate(indexValueRange.getFirstIndex(), indexValueRange.getCalendar().getFrequency()),
                indexValueRange.size());
    }

    public static Date beginTiqIndexToJavaDate(long tiqIndex, TiqFrequency frequency) {
        Date javaDate = DateHelper.indexToJavaDate(tiqIndex, null);
        // weekly
        if (frequency.getCode() == 7) {
            // The three days are added in the default time zone of the JVM.
            Calendar cal = new GregorianCalendar();
            cal.setTime(javaDate);
            cal.add(Calendar.DAY_OF_YEAR, FIRST_DAY_OF_WEEK_CORRECTION);
            return cal.getTime();
        }

        return javaDate;
    }

    public static long javaDateToBeginTiqIndex(Date javaDate, int freq) {
        // weekly
        if (freq == 616) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(javaDate);
            cal.add(Calendar.DAY_OF_YEAR, -FIRST_DAY_OF_WEEK_CORRECTION);
            return DateHelper.javaDateToIndex(cal.getTime(), null);
        }

        return DateHelper.javaDateToIndex(javaDate, null);
    }
}

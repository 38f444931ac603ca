package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.time.RegularInterval;

import java.text.ParsePosition;

/**
 * A format for one EDIFACT period format code: it writes and reads the period
 * of a regular interval of one frequency, either as one period or, for a range,
 * as one of the two periods that bound it.
 * {@link RegularIntervalFormat} selects the format by frequency or by period
 * format code and adds the colon and the code itself.
 */
abstract class FixedFormat {
    /** The frequency code of the intervals handled. */
    private final int frequency;
    /** Whether the period format code stands for a range of periods. */
    private final boolean isRange;
    /** The EDIFACT period format code, e.g. "602" or "702". */
    private final String periodFormat;

    /** Creates a new format.
      * @param frequency the time units used for the interval
      * @param isRange whether the interval uses all units or only starts at them
      * @param periodFormat the EDIFACT period format code
      */
    public FixedFormat(int frequency, boolean isRange, String periodFormat) {
        this.frequency = frequency;
        this.isRange = isRange;
        this.periodFormat = periodFormat;
    }

    /** @return the frequency code of the intervals handled */
    public int getFrequency() {
        return frequency;
    }

    /** @return whether the period format code stands for a range of periods */
    public boolean isRange() {
        return isRange;
    }

    /** @return the EDIFACT period format code */
    public String getPeriodFormat() {
        return periodFormat;
    }

    /** Appends the first period of the interval, without the period format code.
      * @param interval the interval to format
      * @param toAppendTo the buffer written to
      */
    public abstract void format(RegularInterval interval, StringBuffer toAppendTo);

    /** Parses one period from the text at the given position.
      * @param text the text holding the period
      * @param pos the position to start at; on success it is moved behind the period,
      *            on failure its error index is set
      * @return an interval of one base period, or <code>null</code> on failure
      */
    public abstract RegularInterval parse(String text, ParsePosition pos);
}

package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Formatting and parsing of dates to and from EDIFACT format. */
class PatternFormat extends FixedFormat {
    /** The pattern used
      * to translate between text and dates. */
    private final String pattern;

    /** Creates a new date format
      * using the given frequency and pattern.
      * @param frequency the time units used for the interval
      * @param isRange whether the interval uses all units or only starts at them
      * @param periodFormat the EDIFACT period format code
      * @param pattern the <code>SimpleDateFormat</code> pattern to use for the date
      */
    public PatternFormat(int frequency, boolean isRange, String periodFormat, String pattern) {
        super(frequency, isRange, periodFormat);
        this.pattern = pattern;
    }

    /** Formats a one-date period. */
    public void format(RegularInterval ri, StringBuffer buf) {
        // Only the begin date is written. The interval's length does not appear in the output.
        createFormat().format(ri.getBegin(), buf, new FieldPosition(0));
    }

    /** Parses the string passed as a period.
      * @param text the string being parsed
      * @param pos contains the position in the string from which to start parsing,
      *            or a position to start an error report if there's a failure
      * @return a properly-initialized regular interval for one instance of time,
      *         or <code>null</code> if the date was not properly formatted,
      *         the date itself was not valid (e.g., <code>31-09-2001</code>),
      *         or there wasn't enough room in the string to check.
      */
    public RegularInterval parse(String text, ParsePosition pos) {
        int len = pattern.length();
        // Assumes the pattern's length equals the width of its text, as with "yyyyMMdd". That
        // pattern at index 4 needs at least 12 characters.
        if (pos.getIndex()+len > text.length()) {
            pos.setErrorIndex(text.length());
            return null;
        }
        // Cutting the text at the pattern's width stops the parser from reading digits that belong
        // to the next field.
        text = text.substring(0, pos.getIndex()+len);
        Date date = createFormat().parse(text, pos);
        if (date == null) return null;
        else return new GregorianRegularInterval(getFrequency(), date, 1);
    }

    /** Sets the format object to be as strict as possible
      * using the contained pattern.
      */
    private DateFormat createFormat() {
        // A new instance per call, because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        DateFormat form = new SimpleDateFormat(pattern);
        // Non-lenient parsing returns null for dates such as 31 September instead of rolling them
        // into the next month.
        form.setLenient(false);
        return form;
    }

}

package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Format of regular intervals by means of the period specification in the ECB Stats format.
 */
public class RegularIntervalFormat extends Format {
	private static final long serialVersionUID = 8458479653761413860L;

	/**
	 * The fields are bit flags so that they can be combined: QUARTER_OR_MONTH_FIELD is 2 | 4 = 6.
	 */
	public static final int YEAR_FIELD = 1;
	public static final int QUARTER_FIELD = 2;
	public static final int MONTH_FIELD = 4;
	public static final int QUARTER_OR_MONTH_FIELD = QUARTER_FIELD | MONTH_FIELD;

	/**
	 * Transient and created lazily. After deserialization the getters rebuild them because they
	 * are null.
	 */
	private transient DateFormat yearlyFormat = null;
	private transient DateFormat quarterlyFormat = null;
	private transient DateFormat monthlyFormat = null;

	public RegularIntervalFormat() {
		this.quarterlyFormat = null;
		this.monthlyFormat = null;
	}

	public final StringBuffer format(Object object, StringBuffer toAppendTo, FieldPosition position) {
		if (object instanceof RegularInterval) {
			return format((RegularInterval) object, toAppendTo, position);
		} else {
			throw new IllegalArgumentException("The object is not a RegularInterval:" + object);
		}
	}

	/**
	 * Format a regular interval object to produce a string.
	 *
	 * @param interval
	 *            the object to format. It has to be for one base time period only.
	 * @param toAppendTo
	 *            where the text is to be appended
	 * @param position
	 *            the field position passed to the date format.
	 * @return the formatted String.
	 * @exception IllegalArgumentException
	 *                when the <code>interval</code> has a size other than 1 or when it has an unsupported frequency unit.
	 */
	public StringBuffer format(RegularInterval interval, StringBuffer toAppendTo, FieldPosition position) throws IllegalArgumentException {
		// An interval of several base periods has no single period code.
		if (interval.getSize() != 1) {
			throw new IllegalArgumentException(getClass().getName()+" cannot translate "+interval+" because it is not a single base period.");
		}
		Date begin = interval.getBegin();
		switch (interval.getFrequency()) {
		case 602: // yearly
			return getYearlyFormat().format(begin, toAppendTo, position);
		case 608: // quarterly
			return getQuarterlyFormat().format(begin, toAppendTo, position);
		case 610: // monthly
			return getMonthlyFormat().format(begin, toAppendTo, position);
		default:
			throw new IllegalArgumentException(getClass().getName()+" cannot translate "+interval+" due to unsupported frequency.");
		}
	}

	public final Object parseObject(String text, ParsePosition position) {
		return parse(text, position);
	}

	/**
	 * Parse a string to produce a regular interval object. A hyphen marks a monthly period,
	 * a Q a quarterly period, otherwise a year is parsed.
	 *
	 * @param position
	 *            the position where the parsing has to start, passed along the scanning.
	 * @return the regular interval object, or null when the text cannot be parsed.
	 */
	public RegularInterval parse(String text, ParsePosition position) {
		Date begin;
		int frequency;

		// Both searches run from the position to the end of the whole text. A hyphen anywhere
		// picks the monthly format ("Jan-2001"), otherwise a Q picks quarterly ("2001Q1"),
		// otherwise the text is parsed as a year ("2001").
		int monthly = text.indexOf('-', position.getIndex());
		int quarterly = text.indexOf('Q', position.getIndex());
		if (monthly >= 0) {
			// "MMM-yyyy" with the English locale expects English month abbreviations.
			begin = getMonthlyFormat().parse(text, position);
			// These frequency codes must match the cases in format, so that a parsed interval
			// formats back to the same text.
			frequency = 610;
		} else if (quarterly >= 0) {
			begin = getQuarterlyFormat().parse(text, position);
			frequency = 608;
		} else {
			begin = getYearlyFormat().parse(text, position);
			frequency = 602;
		}
		// Success is judged by the error index alone, so the position must enter with no error
		// index set.
		if (position.getErrorIndex() < 0) {
			return new GregorianRegularInterval(frequency, begin, 1);
		} else {
			return null;
		}
	}

	/**
	 * Parse the whole string to a regular interval.
	 */
	public final RegularInterval parse(String text) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		RegularInterval interval = parse(text, pos);
		if (pos.getErrorIndex() >= 0) throw new ParseException("Cannot parse \""+text+"\" to a time interval.", pos.getErrorIndex());
		// The whole text must be consumed. For example, "2001Q1x" fails at index 6.
		if (pos.getIndex() < text.length()) throw new ParseException("Unparsed text after time period string\""+text+"\".", pos.getIndex());
		return interval;
	}

	private DateFormat getMonthlyFormat() {
		if (monthlyFormat == null) {
			monthlyFormat = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
		}
		return monthlyFormat;
	}

	private DateFormat getQuarterlyFormat() {
		if (quarterlyFormat == null) {
			quarterlyFormat = new QuarterlyFormat();
		}
		return quarterlyFormat;
	}

	private DateFormat getYearlyFormat() {
		if (yearlyFormat == null) {
			yearlyFormat = new SimpleDateFormat("yyyy");
		}
		return yearlyFormat;
	}
}

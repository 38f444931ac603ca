/*
 * Converts between a Date at the start of a quarter and text of the form year, 'Q', quarter
 * number. For example, 1 July 2000 formats as "2000Q3", and "2001Q2" parses to the start of April
 * 2001. Both format and parse share the inherited calendar, which initCalendar creates lazily. The
 * year is read and written through the "####" number format set in the constructor.
 */
package Int.ecb.gesmescb.csv;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Handle the time period set in ECB-Stats quarterly time series.
 */
class QuarterlyFormat extends DateFormat {
	private static final long serialVersionUID = -3641045677303752417L;

	public QuarterlyFormat() {
		// Without this the inherited numberFormat would be null, and parse reads the year through
		// it.
		setNumberFormat(new DecimalFormat("####"));
	}

	/**
	 * year and quarter -> [year]Q[quarter]
	 */
	public StringBuffer format(Date date, StringBuffer appendTo, FieldPosition position) {
		initCalendar();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		// Months are zero-based, so only 0, 3, 6 and 9 pass: May (4) is rejected. The day is not
		// checked, so 15 April formats as Q2.
		if (month % 3 != 0) {
			throw new IllegalArgumentException(date+" is not at the start of a quarter.");
		}
		int year = calendar.get(Calendar.YEAR);
		// Example: July is month 6, and 6 / 3 + 1 gives 3, which formats as "Q3".
		int quarter = month / 3 + 1;
		appendTo.append(year);
		appendTo.append('Q');
		appendTo.append(quarter);
		return appendTo;
	}

	/**
	 * A year followed by one of Q1 to Q4.
	 */
	public Date parse(String text, ParsePosition position) {
		initCalendar();

		// A separate ParsePosition leaves the caller's position untouched until the result is
		// known. Only the index on success, or the error index on failure, is written back.
		ParsePosition pp = new ParsePosition(position.getIndex());
		Number yearNumber = numberFormat.parse(text, pp);
		if (yearNumber != null) {
			// clear() resets the day and time fields, so the result is the first instant of the
			// quarter's first month.
			calendar.clear();
			calendar.set(Calendar.YEAR, yearNumber.intValue());
			// Takes the two characters after the year, or everything that remains if fewer are
			// left. For "2001Q3" the year ends at index 4, the code is "Q3" and the position
			// becomes 6.
			String quarterCode = (pp.getIndex() + 2) < text.length() ? text.substring(pp.getIndex(), pp.getIndex() + 2) : text.substring(pp.getIndex());
			if ("Q1".equals(quarterCode)) {
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				position.setIndex(pp.getIndex() + 2);
				return calendar.getTime();
			} else if ("Q2".equals(quarterCode)) {
				calendar.set(Calendar.MONTH, Calendar.APRIL);
				position.setIndex(pp.getIndex() + 2);
				return calendar.getTime();
			} else if ("Q3".equals(quarterCode)) {
				calendar.set(Calendar.MONTH, Calendar.JULY);
				position.setIndex(pp.getIndex() + 2);
				return calendar.getTime();
			} else if ("Q4".equals(quarterCode)) {
				calendar.set(Calendar.MONTH, Calendar.OCTOBER);
				position.setIndex(pp.getIndex() + 2);
				return calendar.getTime();
			} else {
				// An unknown quarter code marks the error at the end of the year digits.
				position.setErrorIndex(pp.getIndex());
				return null;
			}
		} else {
			position.setErrorIndex(pp.getErrorIndex());
			return null;
		}
	}

	/**
	 * Create a Calendar for use in the formatting and parsing methods if needed.
	 */
	private void initCalendar() {
		// DateFormat leaves its calendar unset here, so the calendar is created on first use.
		if (getCalendar() == null) {
			setCalendar(Calendar.getInstance());
		}
	}
}

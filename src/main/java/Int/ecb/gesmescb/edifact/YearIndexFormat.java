package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A period is written as a four-digit year followed by a fixed-width, 1-based index. With 0 index
 * digits, only the year is written.
 */
class YearIndexFormat extends FixedFormat {

	/**
	 * Number of digits of the index field. A <code>0</code> index field format
	 * indicates the Period equals the basePeriod.
	 */
	private final int indexDigits;


	/**
	 * Create a Format with the fixed Properties.
	 *
	 * @param frequency			code
	 * @param range				of periods
	 * @param periodFormat		code
	 * @param indexDigits		number of digits in the index field
	 */
	public YearIndexFormat(
		int frequency, boolean range, String periodFormat, int indexDigits
	) {
		super(frequency, range, periodFormat);
		this.indexDigits = indexDigits;
	}


	/**
	 * Formats the first period year and index. we expect the call to append
	 * the period format code afterwards.
	 */
	public void format(RegularInterval interval, StringBuffer toAppendTo) {
		// The index is held 0-based and written 1-based. Year 1998, index 4 and 2 digits give
		// 1998*100+5 = 199805.
		createFormat().format(
			interval.getFirstPeriodYear()*pow10(indexDigits) +
				(((indexDigits > 0)? interval.getFirstPeriodIndex()+1 : 0)),
			toAppendTo, new FieldPosition(0)
		);
	}


	/**
	 * Parses the time period format undependent of {@link #isRange}.
	 *
	 * @param text		text containing the period, e.g. 199801
	 * @param index		startpoint
	 * @return			period
	 * @see				Format#parse
	 */
	public RegularInterval parse(String text, ParsePosition index) {
		int errIdx = index.getIndex();	// Alternative for early return.
		int textStart = errIdx;
		// The width is fixed at 4 year digits plus the index digits, counted from the current
		// position.
		int textEnd = textStart + 4 + indexDigits;
		if (textEnd > text.length()) {
			index.setErrorIndex(text.length());
			return null;
		}
		
		// Cutting at textEnd keeps the number parse from running into the next period or the
		// colon.
		String period = text.substring(0, textEnd);
		Number yearIndexInt = createFormat().parse(period, index);
		
		if (yearIndexInt == null) {
			// parse failed; reset the index
			index.setIndex(textStart);
		} else {
			// A non-digit inside the width stops the parse early and becomes the error position,
			// e.g. "19995A" at 5.
			if (index.getIndex() != textEnd) {
				errIdx = index.getIndex();
				index.setIndex(textStart);
				index.setErrorIndex(errIdx);
				return null;
			} else {
				// the period String was actually consumed.
				int yearIndex = yearIndexInt.intValue();
				int pow = pow10(indexDigits);
				// 199805 splits into year 1998 and index 5-1 = 4.
				int basePeriodYear = yearIndex / pow;
				int basePeriodIndex =
						((indexDigits > 0)?
							yearIndex % pow - 1 :
							0
						);
				// A year or index rejected by the constructor is reported at textEnd.
				try {
					RegularInterval ret = new GregorianRegularInterval(
						getFrequency(), basePeriodYear, basePeriodIndex, 1
					);
					index.setIndex(textEnd);
					return ret;
				} catch (IllegalArgumentException iae) {
					index.setErrorIndex(textEnd);
				}
			}
		}
		index.setIndex(textStart);
		return null;
	}


	/**
	 *
	 * @return Format for the period
	 */
	private NumberFormat createFormat() {
		// Setting both minimum and maximum to 4+indexDigits digits gives a fixed-width,
		// zero-padded number. Integer-only parsing stops at a '.'.
		NumberFormat format = new DecimalFormat("####");
		format.setParseIntegerOnly(true);
		format.setMinimumIntegerDigits(4+indexDigits);
		format.setMaximumIntegerDigits(4+indexDigits);
		return format;
	}


	/**
	 * Computes 10 to pow.
	 *
	 * @param pow exponent
	 * @return 10^pow
	 */
	private static int pow10(int pow) {
		int ret = 1;
		while (pow-- > 0) { ret *= 10; }
		return ret;
	}
}

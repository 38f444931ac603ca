package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Formatter for RegularIntervals according to the EDIFACT syntax.
 */
public class RegularIntervalFormat extends Format {
	private static final long serialVersionUID = 3178097581345189715L;
	/** Flag for start period field. */
	public static final int START_PERIOD_FIELD = 1 << 0;
	/** Flag for end period field. */
	public static final int END_PERIOD_FIELD = 1 << 1;
	/** Flag for colon separator field. */
	public static final int COLON_FIELD = 1 << 2;
	/** Flag for period format field. */
	public static final int PERIOD_FORMAT_FIELD = 1 << 3;
	/** Flag for start and end period fields. */
	public static final int PERIOD_RANGE_FIELD = START_PERIOD_FIELD | END_PERIOD_FIELD;
	/** The Complete time interval field. */
	public static final int TIME_PERIOD_FIELD = PERIOD_RANGE_FIELD | COLON_FIELD | PERIOD_FORMAT_FIELD;
	
	/**
	 * transient maps of formats by frequency constant for single time periods and
	 * period ranges. The other map connects to the period format code (e. g.,
	 * "102" and "719").
	 */
	private transient Map SIMPLE_FORMATS_BY_FREQUENCY;
	private transient Map RANGE_FORMATS_BY_FREQUENCY;
	/** Formats by period format code as String */
	private transient Map FORMATS_BY_PERIOD_FORMAT;
	
	/** @see #format(RegularInterval, StringBuffer, FieldPosition) */
	public final StringBuffer format(Object object, StringBuffer toAppendTo, FieldPosition position) {
		// A null object also fails the instanceof test and is rejected here.
		if (object instanceof RegularInterval) {
			return format((RegularInterval) object, toAppendTo, position);
		} else {
			throw new IllegalArgumentException("The object is not a RegularInterval:"+object);
		}
	}
	
	/** formats interval. */
	public StringBuffer format(RegularInterval interval, StringBuffer sb, FieldPosition fp) {
		// Any size other than 1 selects the range format, which writes both the first and the last
		// base period.
		boolean isRange = (interval.getSize() != 1);
		int size = interval.getSize();
		FixedFormat format =
			(isRange?
					getRangeFormatByFrequency(interval.getFrequency()) :
					getSimpleFormatByFrequency(interval.getFrequency())
			);
		if (format == null) {
			throw new IllegalArgumentException(
				"There is no "+(isRange?"range":"single period")+" format for frequency "+
				interval.getFrequency()+". "+
				"Size is: "+size+". From "+interval.getBegin()+" to "+interval.getEnd()+"."
			);
		}
		
		// Boundaries 0 to 4 fall before the first period, before the second period, before the
		// colon, before the code and after the code. Field bit n spans boundary n to boundary n+1.
		updateFieldPosition(fp, 0, sb.length());
		format.format(interval, sb);
		updateFieldPosition(fp, 1, sb.length());
		// A single-period format writes no second period, so the end-period field is empty. For
		// one week, "199801:616" gives it 6 to 6.
		if (format.isRange()) {
			// computeBasePeriod(size-1) is the last base period. For two months from index 4 of
			// 1998, it formats as 199806.
			format.format(interval.computeBasePeriod(interval.getSize()-1), sb);
		}
		updateFieldPosition(fp, 2, sb.length());
		sb.append(':');
		updateFieldPosition(fp, 3, sb.length());
		sb.append(format.getPeriodFormat());
		updateFieldPosition(fp, 4, sb.length());
		
		return sb;
	}
	

	/** @return {@link #parse(String, ParsePosition)} */
	public final Object parseObject(String text, ParsePosition position) {
		return parse(text, position);
	}
	
	/**
	 * Tries to parse the String as a single or range time period of the supported
	 * formats. The text is split at the colon; the three characters after it
	 * select the format used to parse the period before it.
	 */
	public RegularInterval parse(String text, ParsePosition index) {
		int textStart = index.getIndex();
		// Only the first colon at or after the start position is used, and the 3 characters after
		// it are the code. So "19981999::702" looks up ":70".
		int periodFormatStart = text.indexOf(':', textStart);
		int periodFormatEnd = periodFormatStart + 4;
		int length = text.length();
		// This is tested before the missing-colon case. With no colon the start is -1 and the end
		// is 3, so text shorter than 3 characters sets the error index here without condition.
		if ((periodFormatEnd) > length) {
			// A colon must be followed by the 3 characters of the period format.
			index.setErrorIndex(length);
			return null;
		} else if (periodFormatStart < 0) {
			int errorPosition = length;
			// An error index already set by an earlier parse is kept.
			if (index.getErrorIndex() < 0) {
				index.setErrorIndex(errorPosition);
			}
			return null;
		}
		// Now we split the full time period string into period and period format:
		// the period format is in the 3 characters after the colon.
		// The period keeps the leading text so that parse positions stay absolute.
		String period = text.substring(0, periodFormatStart);
		String periodFormat = text.substring(periodFormatStart+1, periodFormatEnd);
		FixedFormat format = getFormatByPeriodFormat(periodFormat);
		
		if (format == null) {
			// the period format code failed to identify an appropriate format
			index.setErrorIndex(periodFormatStart+1);
		} else {
			// we now use the format found for parsing the first period
			RegularInterval rt = format.parse(period, index);
			// A range format reads two periods of the same width, back to back.
			if (rt != null && format.isRange()) {
				// it's a range, so we try to parse the last period in the range
				// starting where the first period ended
				RegularInterval endRt = format.parse(period, index);
				// The range must end after its first period begins; otherwise the whole parse
				// fails.
				if (endRt != null && endRt.getEnd().after(rt.getBegin())) {
					rt = new GregorianRegularInterval(
						format.getFrequency(), rt.getBegin(), endRt.getEnd()
					);
				} else {
					rt = null;
				}
			}
			if (rt != null) {
				// check if the parse methods reached the colon
				if (index.getIndex() == periodFormatStart) {
					// Only the period and the 3-character code are consumed. Text after the code
					// is left for the caller, so "19981999:7023" stops at 12.
					index.setIndex(periodFormatEnd);
					return rt;
				} else if (index.getErrorIndex() < 0) {
					index.setErrorIndex(index.getIndex());
				}
			}
		}
		// reset the position to the start of this parsing run
		index.setIndex(textStart);
		return null;
	}
	
	public final RegularInterval parse(String text) throws ParseException {
		ParsePosition index = new ParsePosition(0);
		RegularInterval parseResult = parse(text, index);
		// The error index is tested first, so a failed parse reports its own position rather than
		// the end of the parsed text.
		if (index.getErrorIndex() >= 0) {
			throw new ParseException(
				"Cannot parse \""+text+"\" to a time interval.",
				index.getErrorIndex()
			);
		} else if (index.getIndex() < text.length()) {
			// Text after the code fails here, e.g. "19981999:7023" at index 12.
			throw new ParseException(
				"Unparsed text after EDIFACT time period string\""+text+"\".",
				index.getIndex()
			);
		}
		return parseResult;
	}
	
	/** Parses a (range) date from a EDIFACT period and period format code. */
	public RegularInterval parse(String periodString, String periodFormat)
			throws ParseException {
		// A colon inside periodFormat shifts the code. ":702" is read as ":70" and rejected.
		return parse(periodString+":"+periodFormat);
	}
	
	
	/**
	 * Updates the FieldPosition by comparing its field bits with the
	 * number of the field boundary reached.
	 * <p>
	 * @param fp Field Position to update
	 * @param currentFieldNumber	number of the field boundary reached
	 * @param index			the current length of the output
	 */
	private void updateFieldPosition(FieldPosition fp,
		int currentFieldNumber, int index) {
		// A null FieldPosition records nothing.
		if (fp != null) {
			// The begin index is set at the boundary of the lowest requested bit, and the end
			// index at the boundary after the highest. For PERIOD_RANGE_FIELD (bits 0 and 1) these
			// are boundaries 0 and 2. Boundary 0 is tested on its own because Java shifts -1 >>>
			// 32 by 0, which would mask every bit.
			int fieldValue = fp.getField();
			// get the field that is being requested
			int currentField = fieldValue & (-1 >>> (31-currentFieldNumber));
			// see if the position should be set
			if ((currentField != 0) &&
				((currentFieldNumber == 0) ||
					((fieldValue & (-1 >>> (32-currentFieldNumber))) == 0)
				)
			) {
				fp.setBeginIndex(index);
			}
			
			// Set the end index once no requested field bit remains
			// and the previous field was requested.
			currentField = fieldValue & (-1 << currentFieldNumber);
			// The currentFieldNumber != 0 test must come before the shift. At 0, the shift -1 <<
			// -1 would shift by 31.
			if ((currentField == 0) &&
				(currentFieldNumber != 0) &&
				((fieldValue & (-1 << currentFieldNumber-1)) != 0)
			) {
				fp.setEndIndex(index);
			}
		}
	}
	

	/** Initializes all maps from the defaults. */
	private void initMaps() {
		// Each frequency has exactly one single and one range format, and every period format code
		// is distinct, so no map entry is overwritten.
		FixedFormat[] formats = {
			new PatternFormat(203, false, "203", "yyyyMMddHHmm"),
			new PatternFormat(203, true, "719", "yyyyMMddHHmm"),
			new PatternFormat(102, false, "102", "yyyyMMdd"),
			new PatternFormat(102, true, "711", "yyyyMMdd"),
			new YearIndexFormat(616, false, "616", 2),
			new YearIndexFormat(616, true, "716", 2),
			new YearIndexFormat(610, false, "610", 2),
			new YearIndexFormat(610, true, "710", 2),
			new YearIndexFormat(608, false, "608", 1),
			new YearIndexFormat(608, true, "708", 1),
			new YearIndexFormat(604, false, "604", 1),
			new YearIndexFormat(604, true, "704", 1),
			new YearIndexFormat(602, false, "602", 0),
			new YearIndexFormat(602, true, "702", 0)
		};
		Map singleFormatsByFrequency = new HashMap(formats.length*2);
		Map rangeFormatsByFrequency = new HashMap(formats.length*2);
		Map formatsByPeriodFormat = new HashMap(formats.length*2);
		for (int idx=0; idx<formats.length; idx++) {
			FixedFormat format = formats[idx];
			if (format.isRange()) {
				rangeFormatsByFrequency.put(new Integer(format.getFrequency()), format);
			} else {
				singleFormatsByFrequency.put(new Integer(format.getFrequency()), format);
			}
			formatsByPeriodFormat.put(format.getPeriodFormat(), format);
		}
		// The maps are wrapped read-only because the same formats serve every call.
		FORMATS_BY_PERIOD_FORMAT = Collections.unmodifiableMap(formatsByPeriodFormat);
		SIMPLE_FORMATS_BY_FREQUENCY = Collections.unmodifiableMap(singleFormatsByFrequency);
		RANGE_FORMATS_BY_FREQUENCY = Collections.unmodifiableMap(rangeFormatsByFrequency);
	}
	

	/**
	 * The maps are transient, so they are built on first use, also after deserialization.
	 * Synchronized keeps two threads from building them at once. initMaps sets all three maps, so
	 * each getter's own null test is enough.
	 */
	private synchronized FixedFormat getSimpleFormatByFrequency(int frequency) {
		if (SIMPLE_FORMATS_BY_FREQUENCY == null) {
			initMaps();
		}
		return (FixedFormat) SIMPLE_FORMATS_BY_FREQUENCY.get(new Integer(frequency));
	}
	

	private synchronized FixedFormat getRangeFormatByFrequency(int frequency) {
		if (RANGE_FORMATS_BY_FREQUENCY == null) {
			initMaps();
		}
		return (FixedFormat) RANGE_FORMATS_BY_FREQUENCY.get(new Integer(frequency));
	}
	

	private synchronized FixedFormat getFormatByPeriodFormat(String periodFormat) {
		if (FORMATS_BY_PERIOD_FORMAT == null) {
			initMaps();
		}
		return (FixedFormat) FORMATS_BY_PERIOD_FORMAT.get(periodFormat);
	}
}

/*
 * JUnit tests for RegularIntervalFormat that pair an interval with its expected EDIFACT string,
 * check both directions, and run every period format code (203/719, 102/711, 616/716, 610/710,
 * 608/708, 604/704, 602/702) through valid and invalid strings. validFormatTest requires a full
 * parse with no error index and an identical reformatted string. invalidFormatTest requires a null
 * result, an error index and a parse index left at 0. The static testClass is filled on first use
 * by suite() or main() through classForName.
 */
package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * RegularIntervalFormat.<p>
 * Test case that tests each type of possible RegularInterval.
 */
public class RegularIntervalFormatTest extends TestCase {
	public RegularIntervalFormatTest(String name) {
		super(name);
	}

	public static Test suite() {
		// The class is looked up by name once, then taken from the testClass cache.
		return new TestSuite(testClass == null ? (testClass = classForName("Int.ecb.gesmescb.edifact.RegularIntervalFormatTest")) : testClass);
	}

	public static void main(String[] args) {
		String[] testCaseName = { (testClass == null ? (testClass = classForName("Int.ecb.gesmescb.edifact.RegularIntervalFormatTest")) : testClass).getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * Test Date yyyy-MM-dd'T'HH:mm:ss.
	 */
	public void testDirectDate() throws ParseException {
		// Interval starts come from plain calendar dates so the rows can show which week a date
		// falls in.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		RegularIntervalFormat format = new RegularIntervalFormat();
		// The first row shows 2001-01-01 formatting as week 200101. The second shows 2001-12-31
		// formatting as week 200201, so the week year can differ from the date's calendar year.
		// The last row's 55 weeks run from 200852 into 201001.
		Object[][] testCases = {
			{new GregorianRegularInterval(616, dateFormat.parse("2001-01-01T00:00:00"), 52), "200101200152:716"},
			{new GregorianRegularInterval(616, dateFormat.parse("2001-12-31T00:00:00"), 52), "200201200252:716"},
			{new GregorianRegularInterval(616, dateFormat.parse("2003-12-29T00:00:00"), 53), "200401200453:716"},
			{new GregorianRegularInterval(616, dateFormat.parse("2005-01-03T00:00:00"), 52), "200501200552:716"},
			{new GregorianRegularInterval(616, dateFormat.parse("2008-12-29T00:00:00"), 53), "200901200953:716"},
			{new GregorianRegularInterval(616, dateFormat.parse("2008-12-22T00:00:00"), 55), "200852201001:716"}
		};
		for (int idx = 0; idx < testCases.length; idx++) {
			RegularInterval testInterval = (RegularInterval) testCases[idx][0];
			String testFormat = (String) testCases[idx][1];
			assertEquals("format["+idx+"]", testFormat, format.format(testInterval));
			// Parsing must rebuild an interval equal to the one formatted, so both directions are
			// checked on each row.
			assertEquals("parse["+idx+"]", testInterval, format.parse(testFormat));
		}
	}

	/**
	 * Test a simple format case.
	 */
	public void testDirect() throws ParseException {
		RegularIntervalFormat format = new RegularIntervalFormat();
		String testFormat = "2000020120000313:711";
		// Daily interval of year 2000 with zero-based day index 31 (February 1) and 42 days;
		// leap-year February adds 29 days and March 1 to 13 the remaining 13, giving end 20000313.
		RegularInterval testInterval = new GregorianRegularInterval(102, 2000, 31, 42);
		assertEquals("2000020120000313:711", format.format(testInterval));
		assertEquals(testInterval, format.parse("2000020120000313:711"));
	}

	/**
	 * Test cases for {@link RegularIntervalFormat#parse(String, String)}.
	 */
	public void testParseSeparated() throws ParseException {
		RegularIntervalFormat format = new RegularIntervalFormat();
		// The two arguments are joined with a colon; code 702 is the annual range, so 1998 to 1999
		// equals two years from index 0.
		assertEquals(new GregorianRegularInterval(602, 1998, 0, 2), format.parse("19981999","702"));
		
		try {
			// The second year stops at 'x', so the parse does not reach the colon.
			format.parse("1998199x", "702");
			fail("No throw on x");
		} catch (ParseException e) {}
		try {
			// The joined text has a double colon, so the three characters after the first colon,
			// ":70", match no code.
			format.parse("19981999", ":702");
			fail("No throw on :702");
		} catch (ParseException e) {}
		try {
			format.parse("19981999", "703");
			fail("No throw on 703");
		} catch (ParseException e) {}
		try {
			// Code "702" is found and the period parses, but one character is left after it, so
			// parse(String) throws for unparsed text.
			format.parse("19981999", "7023");
			fail("No throw on 7023");
		} catch (ParseException e) {}
		try {
			// Both four-digit years parse, but the parse position stops one character before the
			// colon, which sets the error index.
			format.parse("199819990", "702");
			fail("No throw on 19990");
		} catch (ParseException e) {}
	}


	public void testFieldPosition() {
		RegularIntervalFormat format = new RegularIntervalFormat();

		RegularInterval month = new GregorianRegularInterval(610, 1998, 4, 2);
		RegularInterval week = new GregorianRegularInterval(616, 1998, 0, 1);
		// Each FieldPosition requests one field bit or a union of bits; a union spans from the
		// first requested field's start to the last one's end.
		FieldPosition start = new FieldPosition(RegularIntervalFormat.START_PERIOD_FIELD);
		FieldPosition end = new FieldPosition(RegularIntervalFormat.END_PERIOD_FIELD);
		FieldPosition range = new FieldPosition(RegularIntervalFormat.PERIOD_RANGE_FIELD);
		FieldPosition colon = new FieldPosition(RegularIntervalFormat.COLON_FIELD);
		FieldPosition format_ = new FieldPosition(RegularIntervalFormat.PERIOD_FORMAT_FIELD);
		FieldPosition date = new FieldPosition(RegularIntervalFormat.TIME_PERIOD_FIELD);
		StringBuffer sb = new StringBuffer();

		// The month interval has size 2, so it uses range code 710: six digits for each period, a
		// colon and three code digits, 16 characters in all.
		format.format(month, sb, start);
		sb.setLength(0);
		format.format(month, sb, end);
		sb.setLength(0);
		format.format(month, sb, range);
		sb.setLength(0);
		format.format(month, sb, colon);
		sb.setLength(0);
		format.format(month, sb, format_);
		sb.setLength(0);
		format.format(month, sb, date);
		sb.setLength(0);
		assertEquals("start1start", 0, start.getBeginIndex());
		assertEquals("start1end", 6, start.getEndIndex());
		assertEquals("end1start", 6, end.getBeginIndex());
		assertEquals("end1end", 12, end.getEndIndex());
		assertEquals("range1start", 0, range.getBeginIndex());
		assertEquals("range1end", 12, range.getEndIndex());
		assertEquals("colon1start", 12, colon.getBeginIndex());
		assertEquals("colon1end", 13, colon.getEndIndex());
		assertEquals("format1start", 13, format_.getBeginIndex());
		assertEquals("format1end", 16, format_.getEndIndex());
		assertEquals("all1start", 0, date.getBeginIndex());
		assertEquals("all1end", 16, date.getEndIndex());

		// The week interval has size 1 and uses the single code 616, so the end period is empty.
		// Its begin and end both sit at 6, and the whole string is 10 characters.
		format.format(week, sb, start);
		sb.setLength(0);
		format.format(week, sb, end);
		sb.setLength(0);
		format.format(week, sb, range);
		sb.setLength(0);
		format.format(week, sb, colon);
		sb.setLength(0);
		format.format(week, sb, format_);
		sb.setLength(0);
		format.format(week, sb, date);
		sb.setLength(0);
		assertEquals("start2start", 0, start.getBeginIndex());
		assertEquals("start2end", 6, start.getEndIndex());
		assertEquals("end2start", 6, end.getBeginIndex());
		assertEquals("end2end", 6, end.getEndIndex());
		assertEquals("range2start", 0, range.getBeginIndex());
		assertEquals("range2end", 6, range.getEndIndex());
		assertEquals("colon2start", 6, colon.getBeginIndex());
		assertEquals("colon2end", 7, colon.getEndIndex());
		assertEquals("format2start", 7, format_.getBeginIndex());
		assertEquals("format2end", 10, format_.getEndIndex());
		assertEquals("all2start", 0, date.getBeginIndex());
		assertEquals("all2end", 10, date.getEndIndex());
	}


	/**
	 * Test parsing of all types of minutely time intervals.
	 * Single minutely data.
	 */
	public void testMinutelySingle() {
		validFormatTest("199801010101:203");
		validFormatTest("199801012359:203");
		// A range code needs two periods, so a single minute period under 719 fails.
		invalidFormatTest("199801010101:719");
		// Minute 61, month 13, day 33 and hour 26 must each be rejected.
		invalidFormatTest("199801010161:203");
		invalidFormatTest("199813010101:203");
		invalidFormatTest("199801330101:203");
		invalidFormatTest("199801012601:203");
		invalidFormatTest("1998010123:203");
		invalidFormatTest("19July310123:102");
		invalidFormatTest("1May19310123:102");
	}

	/**
	 * Test parsing of all types of minutely time intervals.
	 * Ranged minutely data.
	 */
	public void testMinutelyRange() {
		validFormatTest("199801010101200812312359:719");
		// Start and end may fall on different years; the range only needs its end after its begin.
		validFormatTest("199801012359200801010000:719");
		invalidFormatTest("199801010161200801010000:719");
		invalidFormatTest("199813010101200801010000:719");
		invalidFormatTest("199801330101200801010000:719");
		invalidFormatTest("199801012601200801010000:719");
		// The start is valid here, so the rejection must come from the end period's hour 26.
		invalidFormatTest("199801010000199801012601:719");
	}

	/**
	 * Test parsing of all types of daily time intervals.
	 * Single daily data.
	 */
	public void testDailySingle() {
		validFormatTest("19980101:102");
		validFormatTest("19960329:102");
		validFormatTest("19950329:102");
		validFormatTest("19730329:102");
		validFormatTest("19920629:102");
		validFormatTest("19910121:102");
		validFormatTest("19910129:102");
		validFormatTest("19990113:102");
		validFormatTest("19821231:102");
		invalidFormatTest("19981301:102");
		invalidFormatTest("19981301:102");
		invalidFormatTest("19981232:102");
		invalidFormatTest("1998123:102");
		invalidFormatTest("19July31:102");
		invalidFormatTest("1May1931:102");
	}

	/**
	 * Test parsing of all types of daily time intervals.
	 * Range daily data.
	 */
	public void testDailyRange() {
		validFormatTest("1998010119980102:711");
		validFormatTest("1991012919990113:711");
		validFormatTest("1982123119890420:711");
		validFormatTest("1959100119870213:711");
		validFormatTest("1987021620010502:711");
		validFormatTest("1959100120010502:711");
		invalidFormatTest("1998130119980102:711");
		invalidFormatTest("1998123419980102:711");
		invalidFormatTest("199812349980102:711");
		invalidFormatTest("1998120119982302:711");
		invalidFormatTest("1998120119981245:711");
		// The second period is cut to a year only, so a range with a short end is rejected.
		invalidFormatTest("199812011998:711");
		invalidFormatTest("1998Ja0119980102:711");
		invalidFormatTest("-998010119980102:711");
		// Extra letters between the last period and the colon keep the parse from reaching the
		// colon.
		invalidFormatTest("1998010119980102DD:711");
	}


	/**
	 * Test parsing of all types of weekly time intervals.
	 * Single weekly data.
	 */
	public void testWeeklySingle() {
		validFormatTest("199801:616");
		// The tests expect 1998 to have a week 53 and 1999 not to.
		validFormatTest("199853:616");
		invalidFormatTest("199953:616");
		invalidFormatTest("19995:616");
		invalidFormatTest("199957:616");
		invalidFormatTest("999576:616");
		invalidFormatTest("19995A:616");
		// Week index 00 is rejected because the two-digit field is one-based.
		invalidFormatTest("199900:616");
	}

	/**
	 * Test parsing of all types of weekly time intervals.
	 * Range weekly data.
	 */
	public void testWeeklyRange() {
		validFormatTest("199801199802:716");
		validFormatTest("199853199901:716");
		validFormatTest("197501200511:716");
		validFormatTest("200201200601:716");
		invalidFormatTest("200101200199:716");
		invalidFormatTest("200101200100:716");
		invalidFormatTest("2001012001DD:716");
		invalidFormatTest("-00101200102:716");
		// A valid start cannot save a range whose end has week 00.
		invalidFormatTest("199853199900:716");
	}


	/**
	 * Test parsing of all types of monthly time intervals.
	 * Single monthly data.
	 */
	public void testMonthlySingle() {
		validFormatTest("199801:610");
		invalidFormatTest("200100:610");
		invalidFormatTest("200113:610");
		invalidFormatTest("200154:610");
		invalidFormatTest("2001DD:610");
	}

	/**
	 * Test parsing of all types of monthly time intervals.
	 * Range monthly data.
	 */
	public void testMonthlyRange() {
		validFormatTest("199801199802:710");
		invalidFormatTest("200101200199:710");
		invalidFormatTest("200101200100:710");
		invalidFormatTest("2001012001DD:710");
		invalidFormatTest("-00101200102:710");
	}


	/**
	 * Test parsing of all types of quaterly time intervals.
	 * Single quaterly data.
	 */
	public void testQuarterlySingle() {
		validFormatTest("19981:608");
		validFormatTest("20001:608");
		validFormatTest("19992:608");
		// A four-digit year far ahead, 3000, is still accepted.
		validFormatTest("30004:608");
		invalidFormatTest("20010:608");
		invalidFormatTest("20015:608");
		invalidFormatTest("2001D:608");
		// The period " 11" is shorter than the five characters a quarterly period needs, so the
		// length check fails before any number is parsed.
		invalidFormatTest(" 11:608");
		invalidFormatTest("11:608");
	}

	/**
	 * Test parsing of all types of quaterly time intervals.
	 * Range quaterly data.
	 */
	public void testQuarterlyRange() {
		validFormatTest("1998119982:708");
		invalidFormatTest("2001120019:708");
		invalidFormatTest("2001120010:708");
		invalidFormatTest("200112001D:708");
		invalidFormatTest("-001120012:708");
	}


	/**
	 * Test parsing of all types of half-yearly time intervals.
	 * Single half-yearly data.
	 */
	public void testSemiannualSingle() {
		validFormatTest("19981:604");
		invalidFormatTest("19980:604");
		invalidFormatTest("19985:604");
		invalidFormatTest("19981A:604");
	}

	/**
	 * Test parsing of all types of half-yearly time intervals.
	 * Range half-yearly data.
	 */
	public void testSemiannualRange() {
		// Semiannual range from the first half of 1998 to the second half of 2001.
		validFormatTest("1998120012:704");
		invalidFormatTest("2001120019:704");
		invalidFormatTest("2001120010:704");
		invalidFormatTest("200112001D:704");
		invalidFormatTest("-001120012:704");
	}


	/**
	 * Test parsing of all types of annual time intervals.
	 * Single annual data.
	 */
	public void testAnnualSingle() {
		validFormatTest("1998:602");
		invalidFormatTest("199:602");
		invalidFormatTest("-199:602");
		// Only four digits are read as the year, so the fifth digit leaves the parse position
		// short of the colon.
		invalidFormatTest("99999:602");
		invalidFormatTest("AAAA:602");
		// The colon is followed by one character instead of three, so the error index is set to
		// the text length.
		invalidFormatTest("AAAA: ");
		// An empty period is shorter than the four year digits.
		invalidFormatTest(":602");
		invalidFormatTest("19.99:602");
		invalidFormatTest("1999:6.2");
	}

	/**
	 * Test parsing of all types of annual time intervals.
	 * Range annual data.
	 */
	public void testAnnualRange() {
		validFormatTest("19982001:702");
		// After "1982" only three digits remain, too few for a second year.
		invalidFormatTest("1982001:702");
		invalidFormatTest("19992000A:702");
		invalidFormatTest("12001:702");
		invalidFormatTest("-1982001:702");
	}


	/**
	 * Checks that the string parses completely and formats back to itself.
	 * @param testString String
	 */
	private void validFormatTest(String testString) {
		// A fresh formatter per string keeps each case from depending on maps built in an earlier
		// case.
		RegularIntervalFormat format = new RegularIntervalFormat();
		ParsePosition index = new ParsePosition(0);
		RegularInterval parsedInterval = format.parse(testString, index);
		
		// A full parse leaves the position just past the three-digit code, that is at the text
		// length.
		assertEquals("index on end", testString.length(), index.getIndex());
		assertEquals("no errorIndex", -1, index.getErrorIndex());
		String reformatedTestString = format.format(parsedInterval);
		// Reformatting must give back the exact input, which also checks that parsing picked the
		// same single or range code.
		assertEquals(testString, reformatedTestString);
	}


	/**
	 * Checks that the string fails to parse without consuming input.
	 * @param testString String
	 */
	private void invalidFormatTest(String testString) {
		RegularIntervalFormat format = new RegularIntervalFormat();
		ParsePosition index = new ParsePosition(0);
		// Each rejection path of parse resets the position to where the run started, which is
		// checked below.
		RegularInterval parsedInterval = format.parse(testString, index);
		assertSame(
			"Invalid format \""+testString+"\" must yield null.",
			(RegularInterval) null, parsedInterval
		);
		assertTrue(
			"Failed to set errorIndex for invalid format \""+testString+"\".",
			index.getErrorIndex() >= 0
		);
		assertEquals(
			"Consumed positions in invalid format \""+testString+"\".",
			0, index.getIndex()
		);
	}
	
	/**
	 * A missing class is turned into NoClassDefFoundError so that suite() and main() need no
	 * checked-exception handling.
	 */
	static Class classForName(String className) {
		try {
		    return Class.forName(className);
		} catch (ClassNotFoundException exep) {
		    throw new NoClassDefFoundError(exep.getMessage());
		}
	}	
	// Cached test class, loaded on first use.
	static Class testClass;
}

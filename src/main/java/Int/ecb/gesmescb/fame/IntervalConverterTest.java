/*
 * Checks that interval strings parsed by RegularIntervalFormat survive a round trip through
 * IntervalConverter into FAME IndexValueRange objects and back. setUp builds a fresh calendar and
 * formatter before every test, so no test sees another's changes. validFormatTest drives the chain
 * parse, convert to range, convert back, format, and compares both the string and the begin dates.
 * invalidFormatTest only requires parse to throw. Each per-frequency test feeds it valid strings
 * and malformed strings that break one field at a time.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.edifact.RegularIntervalFormat;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import com.fame.timeiq.dates.DateHelper;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RangeTooLargeChkException;
import com.fame.timeiq.dates.SimpleCalendar;
import com.fame.timeiq.dates.TiqDate;
import com.fame.timeiq.dates.TiqFrequency;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * This class is a test case for Interval Formatter and Converter.
 *
 */
public class IntervalConverterTest extends TestCase {

  /**
   * Shared scratch calendar; tests move it with set/add and read dates from it, so its state
   * depends on call order within a test.
   */
  Calendar calendar;

  RegularIntervalFormat format;

  public IntervalConverterTest(String arg) {
    super(arg);
  }

  protected void setUp() {
    // Reset to 1970-01-01 midnight in the default time zone before each test, so every set(...)
    // call starts from known fields.
    calendar = new GregorianCalendar(1970, 0, 1, 0, 0, 0);
    format = new RegularIntervalFormat();
  }

  protected void tearDown() {
    calendar = null;
    format = null;
  }

  /**
   * JUnit builds the suite by reflection from the public methods whose names start with "test".
   */
  public static Test suite() {
    TestSuite suite = new TestSuite(IntervalConverterTest.class);
    return suite;
  }

  public static void main(String[] arg) {
    String[] testCaseName = {IntervalConverterTest.class.getName()};
    TestRunner.main(testCaseName);
  }

  /**
   * The interval keeps the midnight end (2000-01-02 00:00:00), while the range is built from an
   * end one second earlier (2000-01-01 23:59:59). The test requires both to report the same size
   * and the same first day.
   */
  public void testRangeToInterval1() throws RangeTooLargeChkException {
    calendar.set(2000, 0, 1, 0, 0, 0);
    Date begin = calendar.getTime();
    calendar.set(2000, 0, 2, 0, 0, 0);
    Date end = calendar.getTime();
    RegularInterval interval = new GregorianRegularInterval(102, begin, end);
    // Runs after the interval was constructed, so only the range sees the shifted end.
    calendar.add(Calendar.SECOND, -1);
    end = calendar.getTime();

    IndexValueRange range =
        new IndexValueRange(

            new SimpleCalendar(TiqFrequency.DAILY),
            new TiqDate(begin, TiqFrequency.DAILY),
            new TiqDate(end, TiqFrequency.DAILY));

    assertEquals(interval.getSize(), range.size());
    assertEquals(interval.getBegin(),
                 DateHelper.indexToJavaDate(range.getFirstIndex(), null));
  }

  /**
   * A full conversion both ways must give an interval equal to the original, by
   * RegularInterval.equals.
   */
  public void testRangeToInterval2() throws Exception {
    calendar.set(2000, 0, 1, 0, 0, 0);
    Date begin = calendar.getTime();
    calendar.set(2000, 0, 2, 0, 0, 0);
    Date end = calendar.getTime();
    RegularInterval interval1 = new GregorianRegularInterval(102, begin, end);
    IndexValueRange range1 =
        IntervalConverter.regularIntervalToIndexValueRange(interval1);
    RegularInterval interval2 =
        IntervalConverter.indexValueRangeToRegularInterval(range1);
    assertEquals(interval1, interval2);
  }

  /**
   * Parse "in", convert it to a FAME range and back, format it and check
   * that the result equals "in".
   */
  private void validFormatTest(String in, String notused) {
    // fail() throws, so a null i never reaches the later steps; each stage runs only if the
    // previous one succeeded.
    RegularInterval i = null;
    String out = null;

    try {
      i = format.parse(in);
    }
    catch (Exception e) {
      fail("Failed to parse " + in + ":" + e);
    }

    // Captured before i is reassigned, so it holds the begin straight from the parser.
    Date begin1 = i.getBegin();

    Date begin2 = null;
    try {
      IndexValueRange r
          = IntervalConverter.regularIntervalToIndexValueRange(i);
      // For weekly periods this must yield the Monday begin, even though
      // DateHelper.indexToJavaDate gives the preceding Friday (see testWeeklyConversion).
      // Otherwise the begin1/begin2 assertion fails.
      begin2 = IntervalConverter .beginTiqIndexToJavaDate(r.getFirstIndex(), r.getCalendar().getFrequency());
      // i is replaced by the round-tripped interval, so the formatted output reflects the
      // conversion, not the parse.
      i = IntervalConverter.indexValueRangeToRegularInterval(r);
    }
    catch (Exception e) {
      fail("Failed to convert :" + e);
    }

    Date begin3 = i.getBegin();

    try {
      out = format.format(i);
    }
    catch (Exception e) {
      fail("Failed to format " + in + ":" + e);
    }

    // The string must reproduce exactly, and the begin must match both when read from the FAME
    // index and when read from the rebuilt interval.
    assertEquals(in, out);
    assertEquals(begin1, begin2);
    assertEquals(begin1, begin3);
  }

  /**
   * Check that parsing "in" fails
   */
  private void invalidFormatTest(String in) {
    // fail() throws AssertionFailedError, an Error rather than an Exception, so it escapes the
    // empty catch; any Exception thrown by parse counts as success.
    try {
      format.parse(in);
      fail("Failed to catch invalid format " + in);
    }
    catch (Exception e) {}
  }

  /**
   * Values are yyyyMMddHHmm; each invalid case breaks one thing: unknown code, minute 61, month
   * 13, day 33, hour 26, too few digits, or hour 24.
   */
  public void testMinutelySingle() {
    String s;
    s = "199801010101:203";
    validFormatTest(s, s);
    s = "199801012359:203";
    validFormatTest(s, s);
    s = "199801012359:203";
    validFormatTest(s, s);
    s = "199812310101:203";
    validFormatTest(s, s);
    s = "199812312359:203";
    validFormatTest(s, s);
    invalidFormatTest("199801010101:777");
    invalidFormatTest("199801010161:203");
    invalidFormatTest("199813010101:203");
    invalidFormatTest("199801330101:203");
    invalidFormatTest("199801012601:203");
    invalidFormatTest("1998010126:203");
    invalidFormatTest("199812312400:203");
  }

  /**
   * Two 12-digit timestamps concatenated. The invalid cases also cover extra digits, a stray colon
   * inside the value, and a begin (2001) later than the end (1998).
   */
  public void testMinutelyRange() {
    String s;
    s = "199801010101199812312359:719";
    validFormatTest(s, s);
    s = "199801012359200101010101:719";
    validFormatTest(s, s);
    s = "199801012359200801010000:719";
    validFormatTest(s, s);
    s = "199812310101200801010000:719";
    validFormatTest(s, s);
    s = "199812312359200812312359:719";
    validFormatTest(s, s);
    invalidFormatTest("199801010101200101010101:777");
    invalidFormatTest("199801010161200101010101:719");
    invalidFormatTest("199813010101200101010101:719");
    invalidFormatTest("199801330101200101010101:719");
    invalidFormatTest("199801012601200101010101:719");
    invalidFormatTest("1998010126:2001010101:719");
    invalidFormatTest("199812312400200101010101:719");
    invalidFormatTest("1998123123000020010101010100:719");
    invalidFormatTest("200101010101199812312300:719");
  }

  /**
   * Values are yyyyMMdd; a 7-digit value and month 13 or day 32 are rejected.
   */
  public void testDailySingle() {
    String s = null;
    s = "19980101:102";
    validFormatTest(s, s);
    validFormatTest("19960329:102", "19960329:102");
    validFormatTest("19950329:102", "19950329:102");
    validFormatTest("19730329:102", "19730329:102");
    validFormatTest("19920629:102", "19920629:102");
    validFormatTest("19910121:102", "19910121:102");
    validFormatTest("19910129:102", "19910129:102");
    validFormatTest("19990113:102", "19990113:102");
    validFormatTest("19821231:102", "19821231:102");
    invalidFormatTest("19981301:102");
    invalidFormatTest("19981301:102");
    invalidFormatTest("19981232:102");
    invalidFormatTest("1998123:102");
  }

  /**
   * Begin and end dates concatenated; rejected cases break the month or day of either date,
   * shorten a year, add letters or a sign, or append trailing characters.
   */
  public void testDailyRange() {
    String s = "1998010119980102:711";
    validFormatTest(s, s);
    validFormatTest("1991012919990113:711", "1991012919990113:711");
    validFormatTest("1982123119890420:711", "1982123119890420:711");
    validFormatTest("1959100119870213:711", "1959100119870213:711");
    validFormatTest("1987021620010502:711", "1987021620010502:711");
    validFormatTest("1959100120010502:711", "1959100120010502:711");
    invalidFormatTest("1998130119980102:711");
    invalidFormatTest("1998123419980102:711");
    invalidFormatTest("199812349980102:711");
    invalidFormatTest("1998120119982302:711");
    invalidFormatTest("1998120119981245:711");
    invalidFormatTest("199812011998:711");
    invalidFormatTest("1998Ja0119980102:711");
    invalidFormatTest("-998010119980102:711");
    invalidFormatTest("1998010119980102DD:711");
  }

  /**
   * Year plus two-digit week. Week 53 is accepted for 1998 but rejected for 1999, which fits
   * ISO-8601 numbering: 1998 has 53 weeks and 1999 has 52.
   */
  public void testWeeklySingle() {
    String s = null;
    s = "199801:616";
    validFormatTest(s, s);
    s = "199853:616";
    validFormatTest(s, s);
    invalidFormatTest("199953:616");
    invalidFormatTest("19995:616");
    invalidFormatTest("199957:616");
    invalidFormatTest("999576:616");
    invalidFormatTest("19995A:616");
  }

  /**
   * Checks that a weekly period begins on Monday while its FAME index
   * begins on the preceding Friday.
   */
  public void testWeeklyConversion() throws Exception {
    // Week 23 of 2003 must start on Monday 2003-06-02; the expected dates are parsed with
    // SimpleDateFormat in the default time zone.
    RegularInterval i = format.parse("200323:616");
    Date begin = i.getBegin();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    Date date = dateFormat.parse("2003-06-02 00:00:00");
    assertEquals(date, begin);
    // The FAME first index of the same week converts to Friday 2003-05-30, three days before the
    // period's Monday.
    IndexValueRange r = IntervalConverter .regularIntervalToIndexValueRange(i);
    Date firstIndex = DateHelper.indexToJavaDate(r.getFirstIndex(), null);
    date = dateFormat.parse("2003-05-30 00:00:00");
    assertEquals(date, firstIndex);
  }

  /**
   * Checks that the FAME index of a weekly period falls on a Friday.
   */
  public void testWeeklyReferenceDayIsFriday() throws Exception {
    RegularInterval i = format.parse("199801:616");
    IndexValueRange r = IntervalConverter .regularIntervalToIndexValueRange(i);
    // The same zone is used here and for the calendar below, so the weekday is read in the zone
    // the index was converted in.
    Date startDate = DateHelper.indexToJavaDate(r.getFirstIndex(), TimeZone .getTimeZone("Europe/Berlin"));
    Calendar calendar = new GregorianCalendar(TimeZone .getTimeZone("Europe/Berlin"));
    calendar.setTime(startDate);
    assertEquals(Calendar.FRIDAY, calendar.get(Calendar.DAY_OF_WEEK));
  }

  /**
   * Valid spans include ranges starting in week 53 of 1998 and 1987, both 53-week years;
   * "198853..." is rejected because 1988 has only 52 weeks. Week 99 or 00 and trailing letters are
   * rejected too.
   */
  public void testWeeklyRange() {
    String s = "199801199802:716";
    validFormatTest(s, s);
    s = "199853199901:716";
    validFormatTest(s, s);
    s = "196501200301:716";
    validFormatTest(s, s);
    s = "197002198405:716";
    validFormatTest(s, s);
    s = "198801198810:716";
    validFormatTest(s, s);
    s = "198753198801:716";
    validFormatTest(s, s);
    invalidFormatTest("200101200199:716");
    invalidFormatTest("200101200100:716");
    invalidFormatTest("2001012001DD:716");
    invalidFormatTest("-00101200102:716");
    invalidFormatTest("198853200001:716");
  }

  /**
   * yyyyMM; month 00, month 54 and letters are rejected.
   */
  public void testMonthlySingle() {
    String s = null;
    s = "199801:610";
    validFormatTest(s, s);
    invalidFormatTest("200100:610");
    invalidFormatTest("200154:610");
    invalidFormatTest("2001DD:610");
  }

  public void testMonthlyRange() {
    String s = null;
    s = "199801199802:710";
    validFormatTest(s, s);
    invalidFormatTest("200101200199:710");
    invalidFormatTest("200101200100:710");
    invalidFormatTest("2001012001DD:710");
    invalidFormatTest("-00101200102:710");
  }

  /**
   * Year plus one quarter digit 1–4; quarter 0 or 5, a letter, and values with too few year digits
   * are rejected, while year 3000 is accepted.
   */
  public void testQuarterlySingle() {
    String s = null;
    s = "19981:608";
    validFormatTest(s, s);
    validFormatTest("20001:608", "20001:608");
    validFormatTest("19992:608", "19992:608");
    validFormatTest("30004:608", "30004:608");
    invalidFormatTest("20010:608");
    invalidFormatTest("20015:608");
    invalidFormatTest("2001D:608");
    invalidFormatTest(" 11:608");
    invalidFormatTest("11:608");
  }

  /**
   * Two year+quarter values concatenated, e.g. "19981"+"19984" for Q1 to Q4 of 1998.
   */
  public void testQuarterlyRange() {
    String s = null;
    s = "1998119982:708";
    validFormatTest(s, s);
    s = "1998119984:708";
    validFormatTest(s, s);
    invalidFormatTest("2001120019:708");
    invalidFormatTest("2001120010:708");
    invalidFormatTest("200112001D:708");
    invalidFormatTest("-001120012:708");
  }

  /**
   * Year plus half-year digit; half 0, digit 5 and a trailing letter are rejected.
   */
  public void testSemiannualSingle() {
    String s = null;
    s = "19981:604";
    validFormatTest(s, s);
    invalidFormatTest("19980:604");
    invalidFormatTest("19985:604");
    invalidFormatTest("19981A:604");
  }

  /**
   * "19981"+"20012" spans from the first half of 1998 to the second half of 2001.
   */
  public void testSemiannualRange() {
    String s = null;
    s = "1998120012:704";
    validFormatTest(s, s);
    invalidFormatTest("2001120019:704");
    invalidFormatTest("2001120010:704");
    invalidFormatTest("200112001D:704");
    invalidFormatTest("-001120012:704");
  }

  /**
   * Exactly four year digits; rejected inputs cover three or five digits, a sign, letters, a
   * missing year or code, and decimals in either the year or the code.
   */
  public void testAnnualSingle() {
    String s = null;
    s = "1998:602";
    validFormatTest(s, s);
    invalidFormatTest("199:602");
    invalidFormatTest("-199:602");
    invalidFormatTest("99999:602");
    invalidFormatTest("AAAA:602");
    invalidFormatTest("AAAA: ");
    invalidFormatTest(":602");
    invalidFormatTest("19.99:602");
    invalidFormatTest("1999:602.4");
    invalidFormatTest("1999:6.2");
  }

  public void testAnnualRange() {
    String s = null;
    s = "19982001:702";
    validFormatTest(s, s);
    invalidFormatTest("1982001:702");
    invalidFormatTest("19992000A:702");
    invalidFormatTest("12001:702");
    invalidFormatTest("-1982001:702");
  }

  /**
   * Prints the begin of each period of a 30-period monthly interval from 1995-01-01, then the
   * dates of a FAME monthly range extended from the same start, for side-by-side comparison; it
   * asserts nothing.
   */
  public void ftestRangeIndex() throws Exception {
    Calendar calendar = new GregorianCalendar(1995, 0, 1, 0, 0, 0);
    Date begin = calendar.getTime();
    RegularInterval interval = new GregorianRegularInterval(610, begin, 30);
    IndexValueRange range = new IndexValueRange(

        new SimpleCalendar(TiqFrequency.MONTHLY),
        DateHelper.javaDateToIndex(begin, null),
        DateHelper.javaDateToIndex(begin, null));
    // The range is built with first index equal to last, then stretched to 30 periods from the
    // start.
    range.setPeriodsFromStart(30);
    for (
        Iterator bit = interval.iterator();
        bit.hasNext(); ) {
      RegularInterval baseInterval = (RegularInterval) bit.next();
      System.out.println(baseInterval.getBegin());
    }
    for(int i =0;i<range.size();i++){
      System.out.println(DateHelper.indexToJavaDate(range.getLong(i),null));
    }
  }
}

package Int.ecb.gesmescb.xml;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Tests the functionality of the XMLDateFormat class.
 */

public class XMLDateFormatTest extends TestCase {
    /** Constructor needed by the JUnit framework to dynamically generate
     * instances from its command line interface.
     */
    public XMLDateFormatTest(String name) { super(name); }

    /** JUnit boilerplate code. Returns all test methods in this class.
     */
    public static Test suite() {
      TestSuite suite= new TestSuite(XMLDateFormatTest.class);
      return suite;
    }

    /** JUnit boilerplate code. Runs tests in this class.
     */
    public static void main(String[] arg) {
      TestRunner.main(
          new String[] { XMLDateFormatTest.class.getName() }
      );
    }

     /** Tests the date formater: maps from the internal representation of dates
     * ("dureer") to external XML standard, focussing on XML-Schema dates.
     */
    public void testFormat() throws ParseException {
      XMLDateFormat format= new XMLDateFormat();
      // The expected strings in this test go with a version value other than "sdmx". testParse
      // uses "sdmx".
      format.setVersion("not the old sdmx, the new one....");
      // Midnight of 1 January 2002 in the default time zone. Parsing with plain SimpleDateFormat
      // gives the reference instant the formatter output is checked against.
      Date annualDate= new SimpleDateFormat("yyyyMMdd").parse("20020101");

      // Frequencies are given as the numeric codes also mapped in testFormatDuration. For example,
      // 602 maps to "P1Y".
      format.setFrequency(602); // annual
      assertEquals("annual", "2002", format.format(annualDate));

      format.setFrequency(616); // weekly
      // Weekly output is a full calendar date, not a week number.
      assertEquals("weekly", "2002-01-01", format.format(annualDate));

      Date otherDate= new SimpleDateFormat("yyyyMMdd").parse("20020701");

      format.setFrequency(604); // semiannual
      // 1 July falls in the second half-year, hence "B2".
      assertEquals("semiannual", "2002-B2", format.format(otherDate));

      format.setFrequency(608); // quarterly
      // July is month 7, and (7 - 1) / 3 + 1 = 3, hence "Q3".
      assertEquals("quarterly", "2002-Q3", format.format(otherDate));

      format.setFrequency(610); // monthly
      assertEquals("monthly", "2002-07", format.format(otherDate));

      format.setFrequency(102); // daily
      assertEquals("daily", "2002-07-01", format.format(otherDate));

      format.setFrequency(203); // minutely
      // Minutely output keeps hours and minutes but drops seconds.
      assertEquals("minutely", "2002-07-01T00:00", format.format(otherDate));

      // An explicit pattern takes over from the frequency. Seconds are only reached this way,
      // since no frequency code for them is used here.
      format.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
      assertEquals("secondly", "2002-07-01T00:00:00", format.format(otherDate));
    }

    /** Tests parsing of a date in the 19th century.
     */
    public void testFormatWOldDates() throws ParseException {

      XMLDateFormat xmlformat = new XMLDateFormat();
      
      String preparedString = "1833-01-13T19:34:00";
      Date oldDate = xmlformat.parse("1833-01-13T19:34:00");
      
      DateFormat format= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      // The expected value comes from SimpleDateFormat, so both sides use the default zone's rules
      // for an 1833 date.
      assertEquals("Kedel!", format.parse("1833-01-13T19:34:00"),  oldDate);
    }
    
    /** Tests the date parser: maps from external XML-Schema dates to the
     * internal representation of dates ("dureer").
     */
    public void testParse() throws ParseException {
      XMLDateFormat format= new XMLDateFormat();
      format.setVersion("sdmx");
      Date date= new SimpleDateFormat("yyyyMMdd").parse("20020101");
      // Every shorter form resolves to the start of its period. All of them must equal 2002-01-01
      // 00:00:00.
      assertEquals("annual", date, format.parse("2002"));
      assertEquals("monthly", date, format.parse("2002-01"));
      assertEquals("daily", date, format.parse("2002-01-01"));
      assertEquals("minutely", date, format.parse("2002-01-01T00:00"));
      assertEquals("secondly", date, format.parse("2002-01-01T00:00:00"));
    }

    /** Tests the map from the internal representation of durations ("dureer")
     * to the XML duration standard.
     */
    public void testFormatDuration() throws ParseException {
      assertEquals("annual", "P1Y", XMLDateFormat.formatDuration(602));
      assertEquals("semiannual", "P6M", XMLDateFormat.formatDuration(604));
      assertEquals("quarterly", "P3M", XMLDateFormat.formatDuration(608));
      assertEquals("monthly", "P1M", XMLDateFormat.formatDuration(610));
      assertEquals("weekly", "P7D", XMLDateFormat.formatDuration(616));
      assertEquals("daily", "P1D", XMLDateFormat.formatDuration(102));
      assertEquals("minutely", "PT1M", XMLDateFormat.formatDuration(203));
    }

    /** Tests the map from the XML duration standard to the internal
     * representation of durations ("dureer").
     */
    public void testParseDuration() throws ParseException {
      assertEquals("annual", 602, XMLDateFormat.parseDuration("P1Y"));
      assertEquals("semiannual", 604, XMLDateFormat.parseDuration("P6M"));
      assertEquals("quarterly", 608, XMLDateFormat.parseDuration("P3M"));
      assertEquals("monthly", 610, XMLDateFormat.parseDuration("P1M"));
      assertEquals("weekly", 616, XMLDateFormat.parseDuration("P7D"));
      assertEquals("daily", 102, XMLDateFormat.parseDuration("P1D"));
      assertEquals("minutely", 203, XMLDateFormat.parseDuration("PT1M"));
    }

    /** Tests the support of non standard date formats (weeks, quarters,
     * semesters).
     */
    public void testExoticFormats() throws ParseException {
      XMLDateFormat format= new XMLDateFormat();
      SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
      // Weeks begin on Sunday. Week 1 starts on the Sunday on or before 1 January: 1 January 2013
      // is a Tuesday, so W1 starts on 30 December 2012.
      assertEquals("weekly", sdf.parse("20121230"), format.parse("2013-W1"));
      assertEquals("weekly", sdf.parse("20130106"), format.parse("2013-W2"));
      // A leading zero in the week number gives the same date as "W2".
      assertEquals("weekly", sdf.parse("20130106"), format.parse("2013-W02"));
      assertEquals("weekly", sdf.parse("20131222"), format.parse("2013-W52"));
      assertEquals("weekly", sdf.parse("20131229"), format.parse("2013-W53"));
      // 1 January 2009 is a Thursday, so W1 starts on 28 December 2008. W53 is 52 weeks later, on
      // 27 December 2009.
      assertEquals("weekly", sdf.parse("20091227"), format.parse("2009-W53"));
      assertEquals("q1", sdf.parse("20130101"), format.parse("2013-Q1"));
      assertEquals("q2", sdf.parse("20130401"), format.parse("2013-Q2"));
      assertEquals("q3", sdf.parse("20130701"), format.parse("2013-Q3"));
      assertEquals("q4", sdf.parse("20131001"), format.parse("2013-Q4"));

      // "S" and "B" both denote half-years and map to the same start dates.
      assertEquals("s1", sdf.parse("20130101"), format.parse("2013-S1"));
      assertEquals("s2", sdf.parse("20130701"), format.parse("2013-S2"));
      assertEquals("b1", sdf.parse("20130101"), format.parse("2013-B1"));
      assertEquals("b2", sdf.parse("20130701"), format.parse("2013-B2"));
      // An unknown period letter must raise ParseException. Any other exception type fails the
      // test.
      try {
        format.parse("2013-K2");
        // Reached only if no exception was thrown. 0 never equals 1, so the test fails.
        assertEquals("2013-K2 should throw an exception", 0, 1);
      }
      catch (ParseException p) {
        assertEquals("ok", 1, 1);
      }
      catch (Exception e) {
        assertEquals("wrong Exception ...", 0, 1);
      }
      try {
        // Half-year numbers outside 1 and 2 must be rejected.
        format.parse("2013-B9");
        assertEquals("2013-B9 should throw an exception", 0, 1);
      }
      catch (ParseException p) {
        assertEquals("ok", 1, 1);
      }
      catch (Exception e) {
        assertEquals("wrong Exception ...", 0, 1);
      }

      // Only ParseException is caught here. Any other exception ends the test as an error.
      try {
        format.parse("2013-S3");
        assertEquals("2013-S3 should throw an exception", 0, 1);
      }
      catch (ParseException p) {
        assertEquals("ok", 1, 1);
      }
    }
}

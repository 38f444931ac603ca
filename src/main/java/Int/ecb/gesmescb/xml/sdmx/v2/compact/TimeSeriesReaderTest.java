/*
 * Exercises TimeSeriesReader by replaying Series and Obs element events through the openElement
 * and closeElement helpers inherited from SAX2ReaderTest, then checking the objects the listener
 * collected. factory builds each reader bound to TestConstants.KF with empty-series dumping
 * switched off, and setUp registers that same key family with the Metabase first. Each expected
 * series is built from a key, a GregorianRegularInterval and an Observation array in time order.
 * The interval ends one period after the last kept observation. The date-format fields turn period
 * labels into the Dates those intervals need, and the two nested formatters handle quarter and
 * semester labels.
 */
package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.SAX2ReaderTest;
import Int.ecb.gesmescb.xml.TestConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TimeSeriesReaderTest extends SAX2ReaderTest {
	/**
	 * Parsers for the period labels used in the expected intervals. The weekly parser shares the
	 * daily pattern because weekly periods here are written as plain dates seven days apart, for
	 * example 2013-01-06 and 2013-01-13.
	 */
	private final DateFormat dailyDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$		
	private final DateFormat monthlyDateFormat = new SimpleDateFormat("yyyy-MM");   //$NON-NLS-1$
	private final DateFormat weeklyDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
	private final DateFormat annualDateFormat = new SimpleDateFormat("yyyy"); 	    //$NON-NLS-1$
	/**
	 * The trailing Z lets the minutely labels carry their offset, so 2013-01-29T14:21:00+0100
	 * parses to a fixed instant rather than one in the local zone.
	 */
	private final DateFormat minutelyDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); //$NON-NLS-1$
	/**
	 * The pattern strings only matter after the nested formatters have rewritten a quarter or
	 * semester label into year-and-month digits.
	 */
	private final DateFormat quarterlyDateFormat = new QuarterlyFormatter("yyyyMM"); //$NON-NLS-1$
	private final DateFormat semiannualDateFormat = new SemiannualFormatter("yyyyM"); //$NON-NLS-1$
	/**
	 * Cache shared by suite and main, so the class is looked up by name only on first use.
	 */
	static Class testClass;
	
	public TimeSeriesReaderTest(String name) {
		super(name);
	}
	
	/**
	 * Registers the key family with the Metabase singleton before every test; tearDown is empty,
	 * so nothing here removes that registration again.
	 */
	protected void setUp() {
		super.setUp();
		Metabase metabase = Metabase.getMetabase();
		metabase.handle(TestConstants.KF);
	}
	protected void tearDown() {}
	/**
	 * Called to build the reader under test. The key family matches the one registered in setUp,
	 * and empty-series dumping starts as false, so only testDumpEmptyObs runs with it enabled.
	 */
	protected SAX2Reader factory(XMLReader parser, SAX2Reader parent)  {
		TimeSeriesReader reader = new TimeSeriesReader(parser, parent);
		reader.setKeyFamily(TestConstants.KF);
		reader.setEmptySeriesOfEmptyObs(false);
		return reader;					
	}
	public static Test suite() {
		return new TestSuite(testClass == null?(testClass = class$("Int.ecb.gesmescb.xml.sdmx.v2.compact.TimeSeriesReaderTest")):testClass); //$NON-NLS-1$
	}

	/**	Runs the test case.
	 */
	public static void main(String[] arg) {
		Class clz = testClass == null?(testClass = class$("Int.ecb.gesmescb.xml.sdmx.v2.compact.TimeSeriesReaderTest")):testClass; //$NON-NLS-1$
		String[] testCaseName = { clz.getName() };
		TestRunner.main(testCaseName);
	}
	/**
	 * A Series with only key and format attributes and no Obs children must produce nothing at all
	 * for the listener.
	 */
	public void testGetEmptyTimeSeries() throws SAXException {
		this.openElement("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P3M"); //$NON-NLS-1$ //$NON-NLS-2$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", !iterator.hasNext()); //$NON-NLS-1$
	}
	/**
	 * Adding the series-level attribute TS_ATT=BB makes the reader emit that attribute even though
	 * there are no observations. The expected Attribute carries the key D.AUD built from FREQ and
	 * ITEM, and a null interval.
	 */
	public void testGetEmptyTimeSeriesWithAttributes() throws SAXException {
		this.openElement("Series", "FREQ=D ITEM=AUD TS_ATT=BB TIME_FORMAT=P3M"); //$NON-NLS-1$ //$NON-NLS-2$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext()); //$NON-NLS-1$
		Attribute attribute = (Attribute)iterator.next();
		Attribute expectedAttribute = new Attribute("D.AUD",(GregorianRegularInterval)null,"TS_ATT","BB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TimeSeries expectedSeries = new TimeSeries("D.AUD",(GregorianRegularInterval)null,new Observation[0]); //$NON-NLS-1$
		assertEquals("The attributes should be equal", expectedAttribute,attribute); //$NON-NLS-1$
	}
	
	/**
	 * Two consecutive daily observations must come back as one series keyed D.AUD, covering
	 * 2008-01-04 up to 2008-01-06. That is one day past the last observation. An Obs without
	 * OBS_PRE_BREAK gets the empty string in that slot, while 2.45 is kept for the second one.
	 */
	public void testGetTimeSeriesWithDailyObservations() throws SAXException, NullPointerException, ParseException {
		this.openElement("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P1D"); //$NON-NLS-1$ //$NON-NLS-2$
			this.openElement("Obs","TIME_PERIOD=2008-01-04 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
			this.openElement("Obs","TIME_PERIOD=2008-01-05 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext()); //$NON-NLS-1$
		TimeSeries series = (TimeSeries)iterator.next();
		Observation[] observations = {
			new Observation("1.36","N","C",""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			new Observation("1.45","N","C","2.45") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		};
		
		TimeSeries expectedSeries = new TimeSeries("D.AUD", //$NON-NLS-1$
			new GregorianRegularInterval(102,dailyDateFormat.parse("2008-01-04"), dailyDateFormat.parse("2008-01-06")),		 //$NON-NLS-1$ //$NON-NLS-2$
			observations);
			assertEquals("The series should be equal", expectedSeries,series); //$NON-NLS-1$
			assertTrue("Should be only one", !iterator.hasNext()); //$NON-NLS-1$
	}

	/**
	 * Same check at monthly frequency: observations for 2008-01 and 2008-02 give an interval from
	 * 2008-01 to 2008-03, paired with the code 610.
	 */
	public void testGetTimeSeriesWithMonthlyObservations() throws SAXException, NullPointerException, ParseException {
		this.openElement("Series", "FREQ=M ITEM=AUD TIME_FORMAT=P1M"); //$NON-NLS-1$ //$NON-NLS-2$
			this.openElement("Obs","TIME_PERIOD=2008-01 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
			this.openElement("Obs","TIME_PERIOD=2008-02 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext()); //$NON-NLS-1$
		TimeSeries series = (TimeSeries)iterator.next();
		Observation[] observations = {
			new Observation("1.36","N","C",""),  			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new Observation("1.45","N","C","2.45")   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		};
		TimeSeries expectedSeries = new TimeSeries("M.AUD",		 //$NON-NLS-1$
			new GregorianRegularInterval(610,monthlyDateFormat.parse("2008-01"),monthlyDateFormat.parse("2008-03")), //$NON-NLS-1$ //$NON-NLS-2$
			observations); 
			assertEquals("The series should be equal", expectedSeries,series); //$NON-NLS-1$
			assertTrue("Should be only one", !iterator.hasNext()); //$NON-NLS-1$
	}

	/**
	 * A gap in the dates is filled rather than closed up. The observations on 2008-01-04 and
	 * 2008-01-06 yield three slots, with Observation.EMPTY_OBSERVATION for 2008-01-05, and the
	 * interval runs to 2008-01-07.
	 */
	public void testGetTimeSeriesWithObservationsAndHoles() throws SAXException, NullPointerException, ParseException {
		this.openElement("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P1D"); //$NON-NLS-1$ //$NON-NLS-2$
			this.openElement("Obs","TIME_PERIOD=2008-01-04 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
			this.openElement("Obs","TIME_PERIOD=2008-01-06 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext()); //$NON-NLS-1$
		TimeSeries series = (TimeSeries)iterator.next();
		Observation[] observations = {
			new Observation("1.36","N","C",""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Observation.EMPTY_OBSERVATION,
			new Observation("1.45","N","C","2.45")   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		};
		TimeSeries expectedSeries = new TimeSeries("D.AUD", //$NON-NLS-1$
			new GregorianRegularInterval(102,dailyDateFormat.parse("2008-01-04"),dailyDateFormat.parse("2008-01-07")), //$NON-NLS-1$ //$NON-NLS-2$
			observations);
			assertEquals("The series should be equal", expectedSeries,series); //$NON-NLS-1$
			assertTrue("Should be only one", !iterator.hasNext()); //$NON-NLS-1$
	}
	/**
	 * OBS_VALUE=NaN is expected back as the value "-" with its status and confidentiality kept.
	 * The trailing Obs with only TIME_PERIOD is dropped instead of being filled. The series
	 * therefore holds one observation, and its interval ends on 2008-01-05, one day after
	 * 2008-01-04.
	 */
	public void testEmptyAndMissingObservations() throws SAXException, NullPointerException, ParseException {
		this.openElement("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P1D"); //$NON-NLS-1$ //$NON-NLS-2$
			this.openElement("Obs","TIME_PERIOD=2008-01-04 OBS_VALUE=NaN OBS_STATUS=N OBS_CONF=C"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
			this.openElement("Obs","TIME_PERIOD=2008-01-05"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext());
		TimeSeries series = (TimeSeries)iterator.next();
		Observation[] observations = {
			new Observation("-","N","C","") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		};
		TimeSeries expectedSeries = new TimeSeries("D.AUD", //$NON-NLS-1$
			new GregorianRegularInterval(102,dailyDateFormat.parse("2008-01-04"),dailyDateFormat.parse("2008-01-05")), //$NON-NLS-1$ //$NON-NLS-2$
			observations);
			assertEquals("The series should be equal", expectedSeries,series); //$NON-NLS-1$
			
			assertTrue("Should be only one", !iterator.hasNext()); //$NON-NLS-1$
	}
	/**
	 * Turns empty-series dumping on for this reader only. With that flag set, a series whose two
	 * Obs carry nothing but TIME_PERIOD must still put at least one object on the listener, unlike
	 * the default set in factory.
	 */
	public void testDumpEmptyObs() throws SAXException, NullPointerException, ParseException {		
		TimeSeriesReader reader = (TimeSeriesReader)this.getReader();
		reader.setEmptySeriesOfEmptyObs(true);
		this.openElement("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P1D"); //$NON-NLS-1$ //$NON-NLS-2$
			this.openElement("Obs","TIME_PERIOD=2008-01-04"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
			this.openElement("Obs","TIME_PERIOD=2008-01-05"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext()); //$NON-NLS-1$
	}
	
	/**
	 * The following tests omit TIME_FORMAT, so the period length has to come from FREQ alone. Each
	 * one passes the interval code that the expected series pairs with that frequency.
	 */
	public void testGetTimeSeriesWithoutTimeFormatMonthly() throws SAXException, NullPointerException,ParseException {
		this.privateTestWFrequency("M", "2013-11", "2013-12", "2014-01", monthlyDateFormat, 610); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	
	public void testGetTimeSeriesWithoutTimeFormatAnnual() throws SAXException, NullPointerException,ParseException {
		this.privateTestWFrequency("A", "2013", "2014", "2015", annualDateFormat, 602); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	
	public void testGetTimeSeriesWithoutTimeFormatMinutely() throws SAXException, NullPointerException,ParseException {
		this.privateTestWFrequency("N", "2013-01-29T14:21:00+0100", "2013-01-29T14:22:00+0100", "2013-01-29T14:23:00+0100", minutelyDateFormat, 203); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
	}
	
	public void testGetTimeSeriesWithoutTimeFormatDaily() throws SAXException, NullPointerException,ParseException {
		this.privateTestWFrequency("D", "2013-01-29", "2013-01-30", "2013-01-31", dailyDateFormat, 102); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	public void testGetTimeSeriesWithoutTimeFormatWeekly() throws SAXException, NullPointerException,ParseException {
		this.privateTestWFrequency("W", "2013-01-06", "2013-01-13", "2013-01-20", weeklyDateFormat, 616);		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	public void testGetTimeSeriesWithoutTimeFormatSemiannual() throws SAXException, NullPointerException,ParseException {
		// Semester and quarter labels such as 2012-S2 cannot be read by SimpleDateFormat directly.
		// The matching formatter rewrites them before parsing.
		this.privateTestWFrequency("S", "2012-S2", "2013-S1", "2013-S2", semiannualDateFormat, 604); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	public void testGetTimeSeriesWithoutTimeFormatQuarterly() throws SAXException, NullPointerException,ParseException {
		this.privateTestWFrequency("Q", "2012-Q4", "2013-Q1", "2013-Q2", quarterlyDateFormat, 608); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	

	/**
	 * FREQ=M would mean monthly periods, but TIME_FORMAT=P1Y must win. The yearly labels 2012 and
	 * 2013 then give an annual interval from 2012 to 2014 with the code 602. The series key still
	 * takes its first part from FREQ, giving M.AUD.
	 */
	public void testTimeFormatHasPrecedenceOverFreq()
	throws SAXException, NullPointerException,ParseException {
		this.openElement("Series",
		"FREQ=M ITEM=AUD TIME_FORMAT=P1Y"); //$NON-NLS-1$ //$NON-NLS-2$
		this.openElement("Obs","TIME_PERIOD=2012 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C"); //$NON-NLS-1$ //$NON-NLS-2$
		this.closeElement("Obs"); //$NON-NLS-1$
		this.openElement("Obs","TIME_PERIOD=2013 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45"); //$NON-NLS-1$ //$NON-NLS-2$
		this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext()); //$NON-NLS-1$
		TimeSeries series = (TimeSeries)iterator.next();
		Observation[] observations = {
				new Observation("1.36","N","C",""),			        //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				new Observation("1.45","N","C","2.45") 			//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		};
		TimeSeries expectedSeries = new TimeSeries("M.AUD",			 //$NON-NLS-1$
				new GregorianRegularInterval(602,annualDateFormat.parse("2012"),annualDateFormat.parse("2014")), //$NON-NLS-1$ //$NON-NLS-2$
				observations);
		assertEquals("The series should be equal", expectedSeries,series); //$NON-NLS-1$
	}
	
	/**
	 * Shared body of the frequency tests. The key is the frequency followed by .AUD, as the reader
	 * derives it from FREQ and ITEM. finishTime is the period after secondTime, because the
	 * expected interval ends one step past the last observation. For example, with D, 2013-01-29
	 * and 2013-01-30 give an end of 2013-01-31.
	 */
	private void privateTestWFrequency(String freqVal, String startTime, String secondTime,
			String finishTime, DateFormat dateFormat, int interval)
			throws SAXException, NullPointerException, ParseException {
		// No TIME_FORMAT attribute is sent here, so the reader must fall back to FREQ.
		this.openElement("Series","FREQ="+freqVal+" ITEM=AUD"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			this.openElement("Obs","TIME_PERIOD="+startTime+" OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
			this.openElement("Obs","TIME_PERIOD="+secondTime+" OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		Iterator iterator = this.listener.iterator();
		assertTrue("At least one object", iterator.hasNext()); //$NON-NLS-1$
		TimeSeries series = (TimeSeries)iterator.next();
		Observation[] observations = {
			new Observation("1.36","N","C",""),  			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new Observation("1.45","N","C","2.45")   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		};
		TimeSeries expectedSeries = new TimeSeries(freqVal+".AUD", //$NON-NLS-1$
			new GregorianRegularInterval(interval,dateFormat.parse(startTime),dateFormat.parse(finishTime)), //$NON-NLS-1$ //$NON-NLS-2$
			observations); 
			assertEquals("The series should be equal", expectedSeries,series); //$NON-NLS-1$
			assertTrue("Should be only one", !iterator.hasNext()); //$NON-NLS-1$
	}

	/**
	 * Loads a class by name for suite and main. A missing class is rethrown as
	 * NoClassDefFoundError with the original message.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Maps the three semester labels used in the tests to the first month of each half-year: S1 to
	 * January, S2 to July. It then parses the result with the yyyyM pattern, where the four-digit
	 * year leaves the remaining digits for the month.
	 */
	static class SemiannualFormatter extends SimpleDateFormat {
		SemiannualFormatter(String format) {
			super(format);
		}
		public Date parse(String semester) throws NullPointerException, ParseException {
			// Any label other than these three becomes a non-numeric string, so super.parse throws
			// ParseException instead of returning a wrong date.
			String parseableSemester = "2012-S2".equals(semester)?"201207": //$NON-NLS-1$ //$NON-NLS-2$
				"2013-S1".equals(semester)?"201301": //$NON-NLS-1$ //$NON-NLS-2$
					"2013-S2".equals(semester)?"201307":"UtterlyWrongSemester"; //$NON-NLS-1$ //$NON-NLS-2$			
			return super.parse(parseableSemester);
		}
	}

	/**
	 * Maps the three quarter labels used in the tests to the first month of each quarter: Q4 to
	 * October, Q1 to January, Q2 to April. It then parses the result with the yyyyMM pattern.
	 */
	static class QuarterlyFormatter extends SimpleDateFormat {
		QuarterlyFormatter(String format) {
			super(format);
		}
		public Date parse(String quarter) throws NullPointerException, ParseException {
			// An unknown quarter label becomes a non-numeric string, so super.parse fails with
			// ParseException.
			String parseableQuarter = "2012-Q4".equals(quarter)?"201210": //$NON-NLS-1$ //$NON-NLS-2$
				"2013-Q1".equals(quarter)?"201301": //$NON-NLS-1$ //$NON-NLS-2$
					"2013-Q2".equals(quarter)?"201304":"UtterlyWrongQuarter"; //$NON-NLS-1$ //$NON-NLS-2$			
			return super.parse(parseableQuarter);
		}
	}	

	/**
	 * With dumping off, as factory sets it, a series made up of one bare Obs and one Obs holding
	 * only OBS_ATT must not be sent as a TimeSeries. Other object types may still reach the
	 * listener, so the loop rejects only TimeSeries instances.
	 */
	public void testMixedEmptyObservationsNotDispatched() throws SAXException {
		this.openElement("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P1D"); //$NON-NLS-1$ //$NON-NLS-2$
			this.openElement("Obs","TIME_PERIOD=2008-01-04"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
			this.openElement("Obs","TIME_PERIOD=2008-01-05 OBS_ATT=x"); //$NON-NLS-1$ //$NON-NLS-2$
			this.closeElement("Obs"); //$NON-NLS-1$
		this.closeElement("Series"); //$NON-NLS-1$
		for (Iterator it = this.listener.iterator(); it.hasNext();)
			assertFalse("No series of only empty observations", it.next() instanceof TimeSeries); //$NON-NLS-1$
	}
}

/*
 * Exercises ObservationMap through its public methods only, using shared fixed intervals and
 * observations built once in static fields. testPutEffects walks one map through empty, rejected,
 * single-entry and two-entry states, checking size, spanned interval and the series iterator after
 * each step. testSplitSeries fills five periods with two gaps and checks how the gap limit passed
 * to iterateTimeSeries decides where series split. testPutSeriesAndGet loads a whole TimeSeries
 * and then reads and removes single periods. Each test starts from its own new map, so no state
 * passes between them.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ObservationMapTest extends TestCase {
	/**
	 * parse(String, ParsePosition) signals failure by returning null rather than throwing a
	 * checked exception, which lets the static initializers below call it without a try block.
	 */
	private static final DateFormat FORMAT = new SimpleDateFormat("yyy-MM-dd");
	
	/**
	 * Each single-period interval has size 1, since put, get and remove all reject any interval
	 * that does not hold exactly one base period.
	 */
	private static final RegularInterval A_2001 = new GregorianRegularInterval(
		602, FORMAT.parse("2001-01-01", new ParsePosition(0)), 1);
	
	private static final RegularInterval A_2005 = new GregorianRegularInterval(
		602, FORMAT.parse("2005-01-01", new ParsePosition(0)), 1);
	private static final RegularInterval A_2006 = new GregorianRegularInterval(
		602, FORMAT.parse("2006-01-01", new ParsePosition(0)), 1);
	private static final RegularInterval A_2007 = new GregorianRegularInterval(
		602, FORMAT.parse("2007-01-01", new ParsePosition(0)), 1);
	private static final RegularInterval A_2008 = new GregorianRegularInterval(
		602, FORMAT.parse("2008-01-01", new ParsePosition(0)), 1);
	private static final RegularInterval A_2009 = new GregorianRegularInterval(
		602, FORMAT.parse("2009-01-01", new ParsePosition(0)), 1);
	
	/**
	 * Nine periods starting at 2001: used once as a multi-period key that put must reject, and
	 * once as the full span expected when every gap is bridged.
	 */
	private static final RegularInterval A_2001_2009 = new GregorianRegularInterval(
		602, FORMAT.parse("2001-01-01", new ParsePosition(0)), 9);
	
	/**
	 * Expected spans of the series that testSplitSeries gets back when it splits the map.
	 */
	private static final RegularInterval A_2005_2006 = new GregorianRegularInterval(
		602, FORMAT.parse("2005-01-01", new ParsePosition(0)), 2);
	private static final RegularInterval A_2005_2009 = new GregorianRegularInterval(
		602, FORMAT.parse("2005-01-01", new ParsePosition(0)), 5);
	private static final RegularInterval A_2008_2009 = new GregorianRegularInterval(
		602, FORMAT.parse("2008-01-01", new ParsePosition(0)), 2);
	
	/**
	 * Frequency 608 differs from 602, so these intervals cannot share a map with the ones above.
	 */
	private static final RegularInterval Q1_2001 = new GregorianRegularInterval(
		608, FORMAT.parse("2001-01-01", new ParsePosition(0)), 1);
	private static final RegularInterval Q4_2001 = new GregorianRegularInterval(
		608, FORMAT.parse("2001-10-01", new ParsePosition(0)), 1);
	/**
	 * Four periods from 2001-01-01: the span expected for a map holding only Q1_2001 and Q4_2001,
	 * with the two unset periods between them included.
	 */
	private static final RegularInterval Q1_Q4_2001 = new GregorianRegularInterval(
		608, FORMAT.parse("2001-01-01", new ParsePosition(0)), 4);
	
	/**
	 * None of these is Observation.EMPTY_OBSERVATION, so each put with them is actually stored.
	 */
	private static final Observation OBS_1 = new Observation("1.6","A","N","");
	private static final Observation OBS_2 = new Observation("2.6","A","N","5.3");
	private static final Observation OBS_3 = new Observation("3.6","F","C","-");
	private static final Observation OBS_4 = new Observation("-","E","","");
	private static final Observation OBS_5 = new Observation("5.6","A","","-5");
	
	public ObservationMapTest(String name) {
		super(name);
	}
	
	public static Test suite() {
		// The Class object is looked up by name once and kept in a static field for later calls.
		return new TestSuite(observationMapTestClass == null ? (observationMapTestClass = classForName("Int.ecb.gesmescb.util.ObservationMapTest")) : observationMapTestClass);
	}
	
	public static void main(String args[]) {
		String[] testCaseName = {(observationMapTestClass == null ? (observationMapTestClass = classForName("Int.ecb.gesmescb.util.ObservationMapTest")) : observationMapTestClass).getName()};
		TestRunner.main(testCaseName);
	}
	
	public void testPutEffects() {
		ObservationMap map = new ObservationMap();
		
		assertTrue("Initially empty", map.isEmpty());
		assertEquals("Initial size 0", 0, map.size());
		assertNull("Null interval spanned", map.getInterval());
		Iterator iterator = map.iterateTimeSeries("W.UR.GS",0);
		assertTrue("Initially no series", !iterator.hasNext());
		// On an empty map iterateTimeSeries returns the iterator of Collections.EMPTY_SET, whose
		// next throws NoSuchElementException.
		try {
			iterator.next();
			fail("Really no series");
		} catch (NoSuchElementException x) {
			// expected
		}
		
		map.clear();
		assertTrue("Clear has worked on empty, too.", map.isEmpty());
		
		// put stores nothing for an empty observation, but because the map was empty it still sets
		// the map's frequency to 602 first.
		map.put(A_2008, Observation.EMPTY_OBSERVATION);
		assertTrue("Empty is empty", map.isEmpty());
		assertEquals("Empty is size 0", 0, map.size());
		assertNull("Empty is null interval spanned", map.getInterval());
		iterator = map.iterateTimeSeries("W.UR.GS",0);
		assertTrue("Empty is no series", !iterator.hasNext());
		try {
			iterator.next();
			fail("Empty is really no series");
		} catch (NoSuchElementException x) {
			// expected
		}
		
		// This interval has the same frequency, so it passes the frequency check, but its size of
		// 9 fails the single-period check and put throws before storing anything.
		try {
			map.put(A_2001_2009, OBS_5);
			fail("Multiple observations.");
		} catch (IllegalArgumentException x) {
			// expected
		}
		assertTrue("Multi-observations must not be added.", map.isEmpty());
		
		map.put(A_2006, OBS_1);
		assertTrue("No longer empty", !map.isEmpty());
		assertEquals("New size 1", 1, map.size());
		// getInterval rebuilds the span from the first and last stored dates; with one entry both
		// are 2006, so the span is that single period.
		assertEquals("2006 spanned", A_2006, map.getInterval());
		iterator = map.iterateTimeSeries("W.UR.GS",0);
		assertTrue("One series", iterator.hasNext());
		assertEquals("One series is", new TimeSeries("W.UR.GS",A_2006, new Observation[]{OBS_1}), iterator.next());
		assertTrue("No second series", !iterator.hasNext());
		try {
			iterator.next();
			fail("Really no second series");
		} catch (NoSuchElementException x) {
			// expected
		}
		
		map.clear();
		assertTrue("Again empty", map.isEmpty());
		assertEquals("Again size 0", 0, map.size());
		assertNull("Again null interval spanned", map.getInterval());
		assertTrue("Again no series", ! map.iterateTimeSeries("W.UR.GS", 0).hasNext());
		
		// clear emptied the map, so this put takes 608 as the new frequency.
		map.put(Q1_2001, OBS_2);
		try {
			// 602 differs from the stored 608, so put throws and the size stays at 1.
			map.put(A_2008, OBS_3);
			fail("Mixing frequencies.");
		} catch (IllegalArgumentException x) {
			// expected
		}
		assertEquals("Still size 1", 1, map.size());
		
		map.put(Q4_2001, OBS_4);
		assertTrue("No longer empty", !map.isEmpty());
		assertEquals("New size 2", 2, map.size());
		// The span runs from the first to the last stored period, so it covers all four periods
		// although only two are set.
		assertEquals("2001 spanned", Q1_Q4_2001, map.getInterval());
		// A gap limit of 0 cannot bridge the two missing middle periods, so the observations come
		// back as two one-period series in date order.
		iterator = map.iterateTimeSeries("F.U2.PS",0);
		assertTrue("Two series", iterator.hasNext());
		assertEquals("First series is",  new TimeSeries("F.U2.PS",Q1_2001, new Observation[]{OBS_2}), iterator.next());
		assertEquals("Second series is",  new TimeSeries("F.U2.PS",Q4_2001, new Observation[]{OBS_4}), iterator.next());
		assertTrue("No third series", !iterator.hasNext());
		try {
			iterator.next();
			fail("Really no third series");
		} catch (NoSuchElementException x) {
			// expected
		}
		
		map.clear();
		assertTrue("Yet again empty", map.isEmpty());
		assertEquals("Yet again size 0", 0, map.size());
		assertNull("Yet again null interval spanned", map.getInterval());
		assertTrue("Yet again no series", ! map.iterateTimeSeries("W.UR.GS", 0).hasNext());
	}
	
	/**
	 * The map holds 2001, 2005, 2006, 2008 and 2009, leaving one run of three missing periods
	 * (2002 to 2004) and one single missing period (2007).
	 */
	public void testSplitSeries() {
		ObservationMap map = new ObservationMap();
		
		map.put(A_2001, OBS_1);
		map.put(A_2005, OBS_2);
		map.put(A_2006, OBS_3);
		map.put(A_2008, OBS_4);
		map.put(A_2009, OBS_5);
		
		// Runs only for i = 0: each gap splits, giving three series.
		for(int i = 0; i<1; i++) {
			Iterator iterator = map.iterateTimeSeries("B.RM.PF", i);
			assertTrue("Gap limit " + i + ": 3 series", iterator.hasNext());
			assertEquals("Gap limit " + i + ": 1 of 3", new TimeSeries("B.RM.PF", A_2001, new Observation[]{OBS_1}), iterator.next());
			assertEquals("Gap limit " + i + ": 2 of 3", new TimeSeries("B.RM.PF", A_2005_2006, new Observation[]{OBS_2, OBS_3}), iterator.next());
			assertEquals("Gap limit " + i + ": 3 of 3", new TimeSeries("B.RM.PF", A_2008_2009, new Observation[]{OBS_4, OBS_5}), iterator.next());
			assertTrue("Gap limit " + i + ": No more than 3",  ! iterator.hasNext());
		}
		
		// Limits 1 and 2 fill the single 2007 gap with Observation.EMPTY_OBSERVATION but not the
		// three-period gap, so 2001 stays apart.
		for(int i = 1; i<3; i++) {
			Iterator iterator = map.iterateTimeSeries("B.RM.PF", i);
			assertTrue("Gap limit " + i + ": 2 series", iterator.hasNext());
			assertEquals("Gap limit " + i + ": 1 of 2", new TimeSeries("B.RM.PF", A_2001, new Observation[]{OBS_1}), iterator.next());
			assertEquals("Gap limit " + i + ": 2 of 2", new TimeSeries("B.RM.PF", A_2005_2009, new Observation[]{OBS_2, OBS_3, Observation.EMPTY_OBSERVATION, OBS_4, OBS_5}), iterator.next());
			assertTrue("Gap limit " + i + ": No more than 2",  ! iterator.hasNext());
		}
		
		// From limit 3 on both gaps are bridged: one series over nine periods with four empty
		// placeholders.
		for(int i = 3; i<10; i++) {
			Iterator iterator = map.iterateTimeSeries("B.RM.PF", i);
			assertTrue("Gap limit " + i + ": 1 series", iterator.hasNext());
			assertEquals("Gap limit " + i + ": 1 of 1", new TimeSeries("B.RM.PF", A_2001_2009, new Observation[]{OBS_1, Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION, OBS_2, OBS_3, Observation.EMPTY_OBSERVATION, OBS_4, OBS_5}), iterator.next());
			assertTrue("Gap limit " + i + ": No more than 1",  ! iterator.hasNext());
		}
		
		map.clear();
		assertTrue("Yet again empty", map.isEmpty());
		assertEquals("Yet again size 0", 0, map.size());
		assertNull("Yet again null interval spanned", map.getInterval());
		assertTrue("Yet again no series", ! map.iterateTimeSeries("W.UR.GS", 0).hasNext());
	}
	
	/**
	 * put(TimeSeries) walks periods and observations in step and drops empty ones; iterating with
	 * limit 10 bridges the one- and two-period gaps again, so the single series returned must
	 * equal the original.
	 */
	public void testPutSeriesAndGet() {
		TimeSeries series = new TimeSeries("FR.K.SL","20072014","702",
			new Observation[] {
				new Observation("-","S","",""),
			    Observation.EMPTY_OBSERVATION,
			    new Observation("81.9","A","F","-"),
			    new Observation("1.7","A","",""),
			    new Observation("1.7","A","","4.4"),
			    Observation.EMPTY_OBSERVATION,
			    Observation.EMPTY_OBSERVATION,
			    new Observation("-","S","","")
			}
		);
		
		ObservationMap map = new ObservationMap();
		map.put(series);
		Iterator iterator = map.iterateTimeSeries("FR.K.SL", 10);
		assertEquals("Exact copy", series, iterator.next());
		assertTrue("No more", ! iterator.hasNext());
		
		// get throws on a frequency mismatch, so these calls pass only because the series shares
		// frequency 602; 2006 lies before the first period and yields null.
		assertNull("Nothing before", map.get(A_2006));
		assertEquals("First", new Observation("-","S","",""), map.get(A_2007));
		assertEquals("First", new Observation("-","S","",""), map.get(A_2007));
		// The 2008 period held Observation.EMPTY_OBSERVATION, which put never stores, so get finds
		// nothing.
		assertNull("Gap", map.get(A_2008));
		// remove returns the observation it took out; a second remove of the same period finds
		// nothing and returns null.
		assertEquals("Middle", new Observation("81.9","A","F","-"), map.remove(A_2009));
		assertNull("Middle removed", map.get(A_2009));
		assertNull("Middle removed", map.remove(A_2009));
	}
	
	static Class observationMapTestClass;
	
	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError so suite and main need no
	 * try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

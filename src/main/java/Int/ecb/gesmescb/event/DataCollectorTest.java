/*
 * Exercises the shared DataCollector through JUnit tests that feed it series via handle and read
 * them back. Each test first clears the singleton, because its state carries over between tests.
 * The tests then check key iteration, series reconstruction and single-observation lookups. The
 * constructor builds the fixture series from six fixed Observations: a three-point series starting
 * from a parsed date, a three-point series given by period and frequency strings, and one with no
 * observations. newInterval turns a yyyyMMddHHmmss string into the intervals used for lookups.
 */
package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DataCollectorTest extends TestCase {


	private final TimeSeries arcsineTimeSeries; // a daily time series
	private final TimeSeries cosineTimeSeries; // a monthly time series
	private final TimeSeries emptyTimeSeries; // a time series that has no Observation:  should not crash the system !!!
	private final Observation o0 = new Observation("1","3","5","9");
	private final Observation o1 = new Observation("11","13","15","17");
	private final Observation o2 = new Observation("19","21","23","25");
	private final Observation o3 = new Observation("1","2","3","4");
	private final Observation o4 = new Observation("5","6","7","8");
	private final Observation o5 = new Observation("9","10","11","12");
	/**
	 * Parses the fixed-width timestamps given to newInterval; for example, 20010903000000 is 3
	 * September 2001 at midnight.
	 */
	protected final static DateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * <p>Default constructor.</p>
	 */
	public DataCollectorTest() {
		this("");
	}

	/**
	 * <p>Construtor.</p>
	 */
	public DataCollectorTest(String name) {
		super(name);
		// Starts on 1 September 2001 with size 3, so o0, o1 and o2 fill three consecutive periods;
		// the later lookup at 3 September expects o2, the third.
		arcsineTimeSeries = new TimeSeries("ARC.SI.NUS", newInterval("20010901000000", 102, 3), new Observation[] {o0,o1,o2});
		// Uses the constructor that takes period and frequency as strings; the later lookup for
		// November 2001 expects o5, the last of its three observations.
		cosineTimeSeries = new TimeSeries("CO.SI.NUS", "200109200111", "710", new Observation[] {o3,o4,o5});
		// An empty array registers the key while giving the ObservationMap nothing to rebuild.
		emptyTimeSeries = new TimeSeries("EMPTY.TIME.SERIES", "200109200110", "710", new Observation[] {});
	}
		
	public static Test suite() {
		// Caches the Class in testCaseClass on first use; TestSuite then collects the test methods
		// by reflection.
		TestSuite suite= new TestSuite(testCaseClass == null? testCaseClass = classForName("Int.ecb.gesmescb.event.DataCollectorTest") : testCaseClass);
		return suite;
	}
		
	public static void main(String[] args) {
		String[] arguments =
			{testCaseClass == null? (testCaseClass = classForName("Int.ecb.gesmescb.event.DataCollectorTest")).getName() : testCaseClass.getName()};
		TestRunner.main(arguments);
	}

	// test DataCollector with no series:
	public void testEmptyDataCollector() {
		DataCollector collector = DataCollector.getDataCollector();
		// Clearing is needed because the singleton keeps series from whichever test ran earlier.
		collector.clear();
		Iterator timeSeries = collector.timeSeriesIterator();
		assertTrue("timeSeriesIterator should not have next", ! timeSeries.hasNext());
		timeSeries = collector.iterateTimeSeries(cosineTimeSeries.getKey());
		// An unknown key gives null rather than an empty iterator.
		assertTrue("iterateTimeSeries(cosine) should return null", timeSeries == null);
		timeSeries = collector.attributeIterator();
		assertTrue("attributeIterator should not have next", ! timeSeries.hasNext());
	}

	// test the response to a data collector with an empty series:
	// a DataCollector must not crash on time series that have no observation.
	public void testDataCollectorWEmptySeries() {
		DataCollector collector = DataCollector.getDataCollector();
		collector.clear();
		collector.handle(emptyTimeSeries);
		Iterator timeSeries = collector.timeSeriesIterator();
		assertTrue("there should be at least one series key", timeSeries.hasNext());
		String key = (String)timeSeries.next();
		// assertSame compares references, so this passes only while getKey returns the same String
		// object that the collector stored as the map key.
		assertSame("emptySeries should be there", key, emptyTimeSeries.getKey());
		Iterator series = collector.iterateTimeSeries(key);
		// The key is registered, yet no series is rebuilt from it.
		assertTrue("ObservationMap.iterateTimeSeries should not generate any" +
				"Time series for keys corresponding to empty series.", ! series.hasNext());
		assertTrue("should be no other series key in the collector", ! timeSeries.hasNext());
	}

	// test the response to a data collector with one series:
	public void testDataCollectorWArcsineSeries() {
		DataCollector collector = DataCollector.getDataCollector();
		collector.clear();
		collector.handle(arcsineTimeSeries);
		Iterator timeSeries = collector.timeSeriesIterator();
		assertTrue("there should be at least one series key", timeSeries.hasNext());
		String key = (String)timeSeries.next();
		assertSame("key for arcsineSeries should be there", key, arcsineTimeSeries.getKey());
		Iterator series = collector.iterateTimeSeries(key);
		assertTrue("we should find one series corresponding to arcsine...", series.hasNext());
		TimeSeries result = (TimeSeries)series.next();
		assertTrue("... and only one series corresponding to arcsine.", ! series.hasNext());
		// Equality depends on TimeSeries.equals between the rebuilt series and the original.
		assertEquals("the retrieved time series should be similar to arcsine", result, arcsineTimeSeries);
		assertTrue("should be no other series key in the collector", ! timeSeries.hasNext());
	}

	// test the response to a data collector with two series:
	public void testDataCollectorWArcAndCosineSeries() {
		DataCollector collector = DataCollector.getDataCollector();
		collector.clear();
		collector.handle(arcsineTimeSeries);
		collector.handle(cosineTimeSeries);
		Iterator timeSeries = collector.timeSeriesIterator();
		// Only the count is checked here; the keys come back in ascending order, ARC.SI.NUS before
		// CO.SI.NUS.
		assertTrue("there should be 2 series key.", timeSeries.hasNext());
		timeSeries.next();
		assertTrue("there should be 2 series key.", timeSeries.hasNext());
		timeSeries.next();
		assertTrue("but only 2.", ! timeSeries.hasNext());
		timeSeries = collector.iterateTimeSeries(arcsineTimeSeries.getKey());
		assertTrue("we should find one series corresponding to arcsine...", timeSeries.hasNext());
		TimeSeries result = (TimeSeries)timeSeries.next();
		assertTrue("... and only one series corresponding to arcsine.", ! timeSeries.hasNext());
		assertEquals("the retrieved time series should be similar to arcsine", result, arcsineTimeSeries);
		timeSeries = collector.iterateTimeSeries(cosineTimeSeries.getKey());
		assertTrue("we should find one series corresponding to cosine...", timeSeries.hasNext());
		result = (TimeSeries)timeSeries.next();
		assertTrue("... and only one series corresponding to cosine.", ! timeSeries.hasNext());
		assertEquals("the retrieved time series should be similar to cosine", result, cosineTimeSeries);
		Observation dummy = collector.getObservation(
				"ARC.SI.NUS", newInterval("20010903000000", 102, 1));
		assertEquals("we should have retrieved o2", o2, dummy);
		dummy = collector.getObservation(
				"CO.SI.NUS", newInterval("20011101000000", 610, 1));
		assertEquals("we should have retrieved o5", o5, dummy);
		assertTrue("we should have o2",
				collector.hasObservation("ARC.SI.NUS", newInterval("20010903000000", 102, 1)));
		// The date matches but the frequency code differs from the stored series, so no
		// observation is expected.
		assertTrue("we should not have o5 as a daily observation",
				! collector.hasObservation("CO.SI.NUS", newInterval("20011101000000", 102, 1)));
		assertTrue("but not this one",
				! collector.hasObservation("CO.SI.NUS", newInterval("20011101000000", 102, 1)));
		assertTrue("nor that one",
				! collector.hasObservation("CO.SI.NUS", newInterval("20081101000000", 610, 1)));
		// An unknown series key returns false before any interval lookup is attempted.
		assertTrue("nor anything for a series we don't have",
				! collector.hasObservation("SI.NU.SITE", newInterval("20081101000000", 610, 1)));
		assertTrue("nor anything for a series we don't have at all",
				! collector.hasObservation("SI.NU.SITE", newInterval("20081101000000", 102, 1)));
	}

    /**
     * Any parse or construction exception becomes null, so a bad string shows up later as a failed
     * lookup.
     */
    private GregorianRegularInterval newInterval(String stringTime, int frequency, int size) {
        try {
            Date date= FORMAT.parse(stringTime);
            return new GregorianRegularInterval(frequency, date, size);
        } catch(Exception e) {
            return null;
        }
    }

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error so that the static callers need no checked exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Holds the test class once suite or main has loaded it.
	 */
	static Class testCaseClass;

}

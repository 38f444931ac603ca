/*
 * Unit tests for the conversion helpers of SimpleFAMEReader, each building its expected
 * TimeSeries, Observation or string by hand and comparing it with what the reader's
 * package-private methods return. The reader is made with its no-argument constructor and run() is
 * never called, so no preferences are read and no database is opened; only the conversions are
 * exercised. The tests run through JUnit's suite() or main().
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.TiqObject;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.TiqFrequency;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SimpleFAMEReaderTest extends TestCase {
	public SimpleFAMEReaderTest(String name) {
		super(name);
	}

	protected void setUp() {}

	protected void tearDown() {}

	public static Test suite() {
		return new TestSuite(SimpleFAMEReaderTest.class);
	}

	public static void main(String[] args) {
		String[] testCaseName = { SimpleFAMEReaderTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * All three values carry status 0, which the reader treats as normal data, so each becomes an
	 * Observation with status "A". The reader rebuilds the interval from the list's calendar and
	 * first and last index, so this also checks that the IntervalConverter round trip gives back
	 * the interval built here.
	 */
	public void testConvertObservationListToTimeSeries() throws Exception {
		SimpleFAMEReader reader = new SimpleFAMEReader();
		RegularInterval interval = new GregorianRegularInterval(610, 2003, 1, 3);
		TiqObject tiqSeries = new RegularSeries(IntervalConverter.regularIntervalToIndexValueRange(interval),
			new double[]{123.4,234.5,-345.6}, new byte[] {0, 0, 0});
		TimeSeries series =
			new TimeSeries("ABC", interval, 
				new Observation[] { 
					new Observation("123.4", "A", "", ""),
					new Observation("234.5", "A", "", ""),
					new Observation("-345.6", "A", "", "")
				});
		assertEquals("Series 1", series, reader.convertObservationListToTimeSeries("ABC", tiqSeries.getObservations()));
	}
	
	/**
	 * An empty list takes the early branch of convertObservationListToTimeSeries, which builds a
	 * GregorianRegularInterval at Date(0L) with length 0. The expected value matches only if
	 * IntervalConverter maps MONTHLY to the frequency value used here.
	 */
	public void testConvertEmptyObservationListToTimeSeries() throws Exception {
		SimpleFAMEReader reader = new SimpleFAMEReader();
		TimeSeries series =
			new TimeSeries("ABC", new GregorianRegularInterval(610, new Date(0L), 0), 
					new Observation[] {});
		assertEquals("Series 1", series, reader.convertObservationListToTimeSeries("ABC", new ObservationList(TiqType.DOUBLE, TiqFrequency.MONTHLY)));
	}
	
	/**
	 * Status bytes -32, -96, -64 and -8 return before the type is checked, so the value 123.4 is
	 * ignored: -32 gives "-" and the rest give "". Double.toString switches to scientific notation
	 * from 10^7 upward, so 123456789.123456789 becomes "1.2345678912345679E8", while a long keeps
	 * all 18 digits.
	 */
	public void testConvertTiqValueToString() throws Exception {
		SimpleFAMEReader reader = new SimpleFAMEReader();
		assertEquals("long 123",  "123",  reader.convertTiqValueToString(new TiqValue(new Long(123), (byte) 0)));
		assertEquals("int 123",   "123",  reader.convertTiqValueToString(new TiqValue(new Integer(123), (byte) 0)));
		assertEquals("double 123.4", "123.4", reader.convertTiqValueToString(new TiqValue(new Double(123.4), (byte) 0)));
		assertEquals("float 123.4",  "123.4", reader.convertTiqValueToString(new TiqValue(new Float(123.4), (byte) 0)));
		assertEquals("double -123.4", "-123.4", reader.convertTiqValueToString(new TiqValue(new Double(-123.4), (byte) 0)));
		assertEquals("double NC",      "-",     reader.convertTiqValueToString(new TiqValue(new Double(123.4), (byte) -32)));
		assertEquals("double ND",      "",  reader.convertTiqValueToString(new TiqValue(new Double(123.4), (byte) -96)));
		assertEquals("double NA",      "",     reader.convertTiqValueToString(new TiqValue(new Double(123.4), (byte) -64)));
		assertEquals("double NIC",      "",  reader.convertTiqValueToString(new TiqValue(new Double(123.4), (byte) -8)));
		assertEquals("double 123456789.123456789", "1.2345678912345679E8", reader.convertTiqValueToString(new TiqValue(new Double(123456789.123456789), (byte) 0)));
		assertEquals("double 123456789123456789.1234", "1.23456789123456784E17", reader.convertTiqValueToString(new TiqValue(new Double(123456789123456789.1234), (byte) 0)));
		assertEquals("double 1.23456789123456789", "1.234567891234568", reader.convertTiqValueToString(new TiqValue(new Double(1.23456789123456789), (byte) 0)));
		assertEquals("long 123456789123456789",  "123456789123456789",  reader.convertTiqValueToString(new TiqValue(new Long(123456789123456789L), (byte) 0)));
	}
	
	/**
	 * Only the exact strings "" and "-" get special statuses; any other text, numeric or not, maps
	 * to "A".
	 */
	public void testConvertObsValueToObsStatus() throws Exception {
		SimpleFAMEReader reader = new SimpleFAMEReader();
		assertEquals("Normal value", "A", reader.convertObsValueToObsStatus("123.4"));
		assertEquals("Missing value", "M", reader.convertObsValueToObsStatus("-"));
		assertEquals("Empty value", "", reader.convertObsValueToObsStatus(""));
	}

	
}

/*
 * Checks that IntervalObservationFilter accepts an interval only when it lies inside a begin and
 * end bound given as system properties. setUp builds a fresh MessageBegin before each test. The
 * test sets the bounds under keys prefixed with the filter's class name, then constructs the
 * filter and probes it with intervals inside, on, across and outside the bounds.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.time.GregorianRegularInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class IntervalObservationFilterTest extends TestCase {
	private final String CLASS_NAME = "Int.ecb.gesmescb.sieve.IntervalObservationFilter";
	private MessageBegin messageBegin;
	/**
	 * Parses the interval strings, which use the same form as the property values;
	 * "20030319T000000" reads as midnight at the start of that day in the default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

	public IntervalObservationFilterTest(String fName) {
		super(fName);
	}

	protected void setUp() {
		messageBegin = new MessageBegin(
			"MREF0001",
			"SE2",
			"4F0",
			"ECB",
			"74",
			"Test message",
			Collections.EMPTY_SET,
			"ECB_EXR1",
			"7",
			"20010329:1423",
			"",
			"",
			"ECB_EXR1");
	
		// Logging is configured only through system properties: every level, the named console
		// handler, and the named formatter for that handler.
		System.setProperty(".level", "ALL");
		System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
		System.setProperty(
			"Int.ecb.logging.ConsoleHandler.formatter",
			"Int.ecb.gesmescb.util.NormalLogFormatter");
	}

	protected void tearDown() {
		messageBegin = null;
	}

	public static Test suite() {
		// JUnit 3 builds the suite from the test methods of the class. The Class object is looked
		// up once and cached in the static field.
		return new TestSuite(intervalObservationFilterTestClass == null ? (intervalObservationFilterTestClass = classForName("Int.ecb.gesmescb.sieve.IntervalObservationFilterTest")) : intervalObservationFilterTestClass);
	}

	public static void main(String[] args) {
		String[] testCaseName = { (intervalObservationFilterTestClass == null ? (intervalObservationFilterTestClass = classForName("Int.ecb.gesmescb.sieve.IntervalObservationFilterTest")) : intervalObservationFilterTestClass).getName() };
		TestRunner.main(testCaseName);
	}

	public void testAcceptObservation() throws ParseException {

		// The bounds are set before the filter is constructed. The expected results below all fit
		// an inclusive range from 20030315T000000 to 20030320T000000.
		System.setProperty(CLASS_NAME + ".beginDate", "20030315T000000");
		System.setProperty(CLASS_NAME + ".endDate", "20030320T000000");
	
		IntervalObservationFilter filter = new IntervalObservationFilter();

		// OK cases
		assertTrue(
			"Interval OK",
			filter.accept(
				messageBegin,
				"SERIES.KEY",
				Observation.EMPTY_OBSERVATION,
				new GregorianRegularInterval(
					102,
					format.parse("20030319T000000"),
					format.parse("20030320T000000"))));
		// Begin equal to the begin bound and end equal to the end bound is still expected to pass,
		// so both bounds count as inside.
		assertTrue(
			"Interval NOK",
			filter.accept(
				messageBegin,
				"SERIES.KEY",
				Observation.EMPTY_OBSERVATION,
				new GregorianRegularInterval(
					102,
					format.parse("20030315T000000"),
					format.parse("20030320T000000"))));

		// NOK cases
		assertTrue(
			"Interval NOK",
			!filter.accept(
				messageBegin,
				"SERIES.KEY",
				Observation.EMPTY_OBSERVATION,
				new GregorianRegularInterval(
					102,
					format.parse("20030301T000000"),
					format.parse("20030302T000000"))));

		// Starting before the range and ending after it is rejected, so covering the range is not
		// enough.
		assertTrue(
			"Interval NOK",
			!filter.accept(
				messageBegin,
				"SERIES.KEY",
				Observation.EMPTY_OBSERVATION,
				new GregorianRegularInterval(
					102,
					format.parse("20030301T000000"),
					format.parse("20030325T000000"))));

		assertTrue(
			"Interval NOK",
			!filter.accept(
				messageBegin,
				"SERIES.KEY",
				Observation.EMPTY_OBSERVATION,
				new GregorianRegularInterval(
					102,
					format.parse("20030324T000000"),
					format.parse("20030325T000000"))));

		// Begin one day early (rejected even though the end is inside) and, next, end one day late
		// (rejected even though the begin is inside) show that each end of the interval is checked
		// on its own.
		assertTrue(
			"Interval NOK",
			!filter.accept(
				messageBegin,
				"SERIES.KEY",
				Observation.EMPTY_OBSERVATION,
				new GregorianRegularInterval(
					102,
					format.parse("20030314T000000"),
					format.parse("20030318T000000"))));

		assertTrue(
			"Interval NOK",
			!filter.accept(
				messageBegin,
				"SERIES.KEY",
				Observation.EMPTY_OBSERVATION,
				new GregorianRegularInterval(
					102,
					format.parse("20030318T000000"),
					format.parse("20030321T000000"))));
	}

	static Class intervalObservationFilterTestClass; // cached Class object of this test

	/**
	 * Method classForName.
	 * Loads the class with the given name, turning a
	 * ClassNotFoundException into a NoClassDefFoundError.
	 * 
	 * @param pString is a string value.
	 * @return Class is a class object instance.
	 */
	static Class classForName(String pString) {

		try {
			return Class.forName(pString);
		} catch (ClassNotFoundException ex) {
			// Only the message survives. Turning the checked exception into an Error spares suite
			// and main a throws clause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
} // End IntervalObservationFilterTest

/*
 * Exercises RegularisableInterval, built from a begin and an end Date, in three JUnit tests. The
 * first checks its accessors and value semantics. The second checks how it maps frequency codes
 * and period counts to GregorianRegularInterval values when both bounds fall on midnight, and the
 * third does the same with both bounds one second off. Every date comes from one shared parser,
 * and suite and main find the class through the lazily cached testClass field.
 */
package Int.ecb.gesmescb.time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class RegularisableIntervalTest extends TestCase {
	/**
	 * The pattern has no zone designator, so each string is read in the JVM's default time zone;
	 * begin and end shift together, keeping the six-year span intact.
	 */
	private static final DateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	
	public RegularisableIntervalTest(String name) {
		super(name);
	}

	public static Test suite() {
		// testClass is filled on first use and then reused; a missing class surfaces as
		// NoClassDefFoundError from loadClass.
		return new TestSuite(testClass == null ? (testClass = loadClass("Int.ecb.gesmescb.time.RegularisableIntervalTest")) : testClass);
	}

	public static void main(String[] arg) {
		String[] testCaseName = { (testClass == null ? (testClass = loadClass("Int.ecb.gesmescb.time.RegularisableIntervalTest")) : testClass).getName() };
		TestRunner.main(testCaseName);
	}
	
	public void testProperties() throws ParseException {
		Date begin = ISO_FORMAT.parse("2001-01-01T00:00:00");
		Date end = ISO_FORMAT.parse("2007-01-01T00:00:00");
		
		RegularisableInterval interval = new RegularisableInterval(begin, end);
		
		
		assertEquals("begin", begin, interval.getBegin());
		assertEquals("end", end, interval.getEnd());
		
		// Two intervals built from the same dates must be equal, share a hash code and print
		// alike, so the class is expected to compare by value rather than by identity.
		assertEquals("equals", new RegularisableInterval(begin, end), interval);
		assertEquals("hashCode", new RegularisableInterval(begin, end).hashCode(), interval.hashCode());
		assertEquals("toString", new RegularisableInterval(begin, end).toString(), interval.toString());
	}
	
	public void testAlignedIntervalMaps() throws ParseException {
		Date begin = ISO_FORMAT.parse("2001-01-01T00:00:00");
		Date end = ISO_FORMAT.parse("2007-01-01T00:00:00");
		
		RegularisableInterval interval = new RegularisableInterval(begin, end);
		
		
		// From 2001-01-01 to 2007-01-01 there are 6 years, 12 half-years, 24 quarters and 72
		// months. With 2004 the only leap year, the span holds 6*365+1 = 2191 days, exactly 313
		// weeks, and each expected interval starts at begin with that count.
		assertEquals("Annual frequency", new GregorianRegularInterval(602, begin, 6), interval.getIntervalByFrequency(602));
		assertEquals("Semiannual frequency", new GregorianRegularInterval(604, begin, 12), interval.getIntervalByFrequency(604));
		assertEquals("Quarterly frequency", new GregorianRegularInterval(608, begin, 24), interval.getIntervalByFrequency(608));
		assertEquals("Monthly frequency", new GregorianRegularInterval(610, begin, 72), interval.getIntervalByFrequency(610));
		assertEquals("Weekly frequency", new GregorianRegularInterval(616, begin, 313), interval.getIntervalByFrequency(616));
		assertEquals("Daily frequency", new GregorianRegularInterval(102, begin, 2191), interval.getIntervalByFrequency(102));
		
		// A size equal to none of the counts above matches no frequency, so 1 yields null.
		assertNull("Wrong size", interval.getIntervalBySize(1));
		assertEquals("Annual size", new GregorianRegularInterval(602, begin, 6), interval.getIntervalBySize(6));
		assertEquals("Semiannual size", new GregorianRegularInterval(604, begin, 12), interval.getIntervalBySize(12));
		assertEquals("Quarterly size", new GregorianRegularInterval(608, begin, 24), interval.getIntervalBySize(24));
		assertEquals("Monthly size", new GregorianRegularInterval(610, begin, 72), interval.getIntervalBySize(72));
		assertEquals("Weekly size", new GregorianRegularInterval(616, begin, 313), interval.getIntervalBySize(313));
		assertEquals("Daily size", new GregorianRegularInterval(102, begin, 2191), interval.getIntervalBySize(2191));
	}
	
	public void testMisAlignedIntervalMaps() throws ParseException {
		// One second past midnight puts both bounds off every period boundary, so the test expects
		// no frequency or size to give an interval.
		Date begin = ISO_FORMAT.parse("2001-01-01T00:00:01");
		Date end = ISO_FORMAT.parse("2007-01-01T00:00:01");
		
		RegularisableInterval interval = new RegularisableInterval(begin, end);
		
		
		assertNull("Annual frequency", interval.getIntervalByFrequency(602));
		assertNull("Semiannual frequency", interval.getIntervalByFrequency(604));
		assertNull("Quarterly frequency", interval.getIntervalByFrequency(608));
		assertNull("Monthly frequency", interval.getIntervalByFrequency(610));
		assertNull("Weekly frequency", interval.getIntervalByFrequency(616));
		assertNull("Daily frequency", interval.getIntervalByFrequency(102));
		
		assertNull("Wrong size", interval.getIntervalBySize(1));
		assertNull("Annual size", interval.getIntervalBySize(6));
		assertNull("Semiannual size", interval.getIntervalBySize(12));
		assertNull("Quarterly size", interval.getIntervalBySize(24));
		assertNull("Monthly size", interval.getIntervalBySize(72));
		assertNull("Weekly size", interval.getIntervalBySize(313));
		assertNull("Daily size", interval.getIntervalBySize(2191));
	}
	
	
	
	
	static Class testClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Wraps the checked exception in an Error so the static callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

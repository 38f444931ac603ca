/*
 * Checks TimeZoneUtil.normalize on inputs that already carry a numeric offset, on military zone
 * letters, on a missing zone, on named zones and on malformed text. Each result is compared with
 * an expected string or with null.
 */
package Int.ecb.gesmescb.time;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TimeZoneUtilTest extends TestCase {


	private TimeZoneUtil util;

	public TimeZoneUtilTest(String name) {
		super(name);
	}

	public static Test suite() {
		TestSuite suite = new TestSuite(
				testClass == null ? testClass = loadClass("Int.ecb.gesmescb.time.TimeZoneUtilTest")
						: testClass);
		return suite;
	}

	public static void main(String[] args) {
		String[] testCaseName = { (testClass == null ? (testClass = loadClass("Int.ecb.gesmescb.time.TimeZoneUtilTest"))
				: testClass).getName() };
		TestRunner.main(testCaseName);
	}

	public void setUp() {
		// getInstance must run before normalize, since that is where the static patterns and
		// logger are created.
		this.util = TimeZoneUtil.getInstance();
	}

	public void testNothingToDo() {
		String input = "2009-04-08T15:43:59+0100";
		String output = this.util.normalize(input);
		String expected = "2009-04-08T15:43:59+0100";
		this.assertEquals("tried to change a string already conforming rfc822!", expected, output);
		// The offset is not range checked: +43:21 passes the pattern and only loses its colon.
		input = "2009-04-08T15:43:59+43:21";
		expected = "2009-04-08T15:43:59+4321";
		output = this.util.normalize(input);
		this.assertEquals(
				"tried to change a string conforming rfc822 format but invalid (+4321)", expected,
				output);
		input = "2009-04-08T15:43:59+01:00";
		// ISO8601 keeps the colon between the offset hours and minutes.
		output = this.util.normalize(input, TimeZoneUtil.ISO8601);
		expected = "2009-04-08T15:43:59+01:00";
		this.assertEquals(
				"failed to change a string already conforming rfc822 with colon in the zone!",
				expected, output);
	}

	public void testMilitaryZone() {
		// A is +0100 and M is +1200, since J is skipped. N is -0100 and Y is -1200. Z is UTC.
		String input = "2009-04-08T15:43:59A";
		String expected = "2009-04-08T15:43:59+0100";
		String output = this.util.normalize(input);
		this.assertEquals("wrong A zone", expected, output);
		input = "2009-04-08T15:43:59M";
		expected = "2009-04-08T15:43:59+1200";
		output = this.util.normalize(input);
		this.assertEquals("wrong M zone", expected, output);
		input = "2009-04-08T15:43:59N";
		expected = "2009-04-08T15:43:59-0100";
		output = this.util.normalize(input);
		this.assertEquals("wrong N zone", expected, output);
		input = "2009-04-08T15:43:59Y";
		expected = "2009-04-08T15:43:59-1200";
		output = this.util.normalize(input);
		this.assertEquals("wrong Y zone", expected, output);
		input = "2009-04-08T15:43:59Z";
		expected = "2009-04-08T15:43:59+0000";
		output = this.util.normalize(input);
		this.assertEquals("wrong Z zone", expected, output);
	}

	public void testNoZone() {
		// With no suffix the time is read as UTC.
		String input = "2009-04-08T15:43:59";
		String expected = "2009-04-08T15:43:59+0000";
		String output = this.util.normalize(input);
		this.assertEquals("wrong no zone", expected, output);
	}

	public void testOtherZones() {
		String input = "2009-04-08T15:43:59MSK";
		String expected = "2009-04-08T15:43:59+0300";
		String output = this.util.normalize(input);
		this.assertEquals("failed from moscow timezone", expected, output);
		// WWWW is neither an offset, a single letter nor a known name, so normalize logs it and
		// returns null.
		input = "2009-04-08T15:43:59WWWW";
		expected = null;
		output = this.util.normalize(input);
		this.assertEquals("failed to return null with WWWW", expected, output);
	}

	public void testTimeStampCrappy() {
		// A space in place of T fails the full pattern, so the zone is never examined.
		String input = "2009-04-08 15:43:59Z";
		String expected = null;
		String output = this.util.normalize(input);
		this.assertEquals("failed to return null with badly formatted timestamp", expected, output);
	}

	static Class testClass;

	/**
	 * Shared by suite and main to cache this class; a lookup failure becomes NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}

/*
 * Checks that Strings.stackTrace renders an exception as text holding both its message and the
 * frame of the test method that created it. The suite and main methods let JUnit's text runner run
 * the check alone.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Module tests for Strings
 *
 */
public class StringsTest extends TestCase {

	public StringsTest(String name) {
		super(name);
	}

	public void testStackTrace() {
		String msg = "This is the exception message.";
		Exception e = new Exception(msg);
		String s = Strings.stackTrace(e);
		assertTrue("Trace contains message", 0 <= s.indexOf(msg));
		// The exception is created inside testStackTrace, so its trace must name this class and
		// method.
		assertTrue("Trace contains test method name", 0 <= s.indexOf(getClass().getName() + ".testStackTrace"));
	}

	public static Test suite() {
		return new TestSuite(StringsTest.class);
	}
	
	public static void main(String[] args) {
		TestRunner.main(new String[] {StringsTest.class.getName()});
	}
}

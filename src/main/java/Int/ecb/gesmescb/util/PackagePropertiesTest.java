/*
 * Checks that PackageProperties.getName, given a fully qualified class name, returns the package
 * part of it; suite and main let the test run alone or inside PackageTest.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PackagePropertiesTest extends TestCase {
	public PackagePropertiesTest(String name) {
		super(name);
	}
	
	public static Test suite() {
		// The Class object is looked up by name once and kept in a static field.
		TestSuite suite = new TestSuite(packagePropertiesTestClass == null ? (packagePropertiesTestClass = classForName("Int.ecb.gesmescb.util.PackagePropertiesTest")) : packagePropertiesTestClass);
		return suite;
	}
	
	public static void main(String args[]) {
		String[] testCaseName = {(packagePropertiesTestClass == null ? (packagePropertiesTestClass = classForName("Int.ecb.gesmescb.util.PackagePropertiesTest")) : packagePropertiesTestClass).getName()};
		TestRunner.main(testCaseName);
	}
	
	public void testPackageName() {
		// Passes "Int.ecb.gesmescb.util.PackageProperties" and expects everything before the last
		// dot.
		assertEquals(
			"Int.ecb.gesmescb.util",
			PackageProperties.getName((packagePropertiesClass == null ? (packagePropertiesClass = classForName("Int.ecb.gesmescb.util.PackageProperties")) : packagePropertiesClass).getName())
		);
	}
	
	static Class packagePropertiesTestClass;
	static Class packagePropertiesClass;
	
	/**
	 * Turns a missing class into NoClassDefFoundError so callers need no checked-exception
	 * handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

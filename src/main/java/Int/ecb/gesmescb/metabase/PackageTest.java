package Int.ecb.gesmescb.metabase;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test suite for package ...metabase.
 * Contains all test cases for classes in this package.
 */
public final class PackageTest extends TestCase {

	// ---------------Constructor------------
	public PackageTest(String name) {
			super(name);
	}

	// ---------------Test Suite-------------
	/**
	 * Standard JUnit framework method: lists all test cases.
	 *
	 * @return  TestSuite for this package
	 */
	public static Test suite() {
		// The package suite is named after this class and only runs the suites added below.
		TestSuite suite = new TestSuite(PackageTest.class.getName());
		// A new test class in this package runs here only if its suite is added in this list.
		suite.addTest(MaintenanceAgencyTest.suite());
		suite.addTest(MetabaseTest.suite());
		return suite;
	}

	/**
	 * Standard JUnit framework method: launches the test cases from the command line.
	 *
	 * @param  arg  String array of the command line arguments
	 */
	public static void main(String[] arg) {
		String[] testCaseName = new String[1];
		testCaseName[0] = PackageTest.class.getName();
		TestRunner.main(testCaseName);
	}

}

package Int.ecb.gesmescb.error;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test all the test cases in the package
 * <tt>Int.ecb.gesmescb.error</tt>.
 * 
 * @see ErrorHandlerTest
 * @see AcknowledgementManagerTest
 * 
 */
public class PackageTest extends TestCase {

	/**
	 * Create test case.
	 * 
	 * @param name
	 *            test case name
	 */
	public PackageTest(String name) {
		super(name);
	}

	/**
	 * Return all test cases of the package.
	 * 
	 * @return test suite
	 */
	public static Test suite() {
		// The combined suite is named after this class.
		TestSuite suite = new TestSuite(PackageTest.class.getName());

		// Suites run in the order they are added: ErrorHandlerTest first, then
		// AcknowledgementManagerTest.
		suite.addTest(ErrorHandlerTest.suite());
		suite.addTest(AcknowledgementManagerTest.suite());

		return suite;
	}

	/**
	 * Run all tests in <code>PackageTest</code>.
	 * 
	 * @param arg
	 *            command line arguments
	 */
	public static void main(String[] arg) {
		// The text runner loads this class by name and runs its static suite(), so every package
		// test runs.
		String[] testCaseName = { PackageTest.class.getName() };
		TestRunner.main(testCaseName);
	}

}

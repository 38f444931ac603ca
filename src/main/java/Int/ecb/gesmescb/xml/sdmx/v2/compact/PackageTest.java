package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Contain all test cases for this package.
 */
public class PackageTest extends TestCase {

	/** Default constructor.
	 * @param testName name of the test.
	 */
	public PackageTest(final String testName) {
		super(testName);
	}

	/** Return all tests for this package.
	 * @return return the suite.
	 */
	public static Test suite() {
		// The suite is named after this class and collects each reader test suite of the package.
		final TestSuite suite = new TestSuite(PackageTest.class.getName());
		suite.addTest(CompactReaderTest.suite());
		suite.addTest(GroupReaderTest.suite());
		suite.addTest(HeaderReaderTest.suite());
		suite.addTest(TimeSeriesReaderTest.suite());
		suite.addTest(HeaderReader21Test.suite());
		suite.addTest(StructureSpecificReaderTest.suite());
		
		return suite;
	}
	
	/** Main.
	 * @param arg arguments if any.
	 */
	public static void main(final String[] arg) {
		// Runs the whole package suite from the command line with the JUnit text runner.
		String[] testCaseName = { PackageTest.class.getName() };
		TestRunner.main(testCaseName);
	}
}

package Int.ecb.gesmescb.database.memory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Active stub for the test cases for the database.memory subpackage.
 */
public final class PackageTest
extends TestCase 
{

	/**
	 * Creates the composite test suite for this package.
	 * 
	 * @return	the composite test case
	 */
	public static Test suite()
	{
		// The composite suite is named after this class and gathers every test suite of the
		// package.
		TestSuite suite = new TestSuite(PackageTest.class.getName());

		// A new test class in this package runs with the package suite only if it is added here.
		suite.addTest(MemoryCubeImplementationTest.suite());

		return suite;
	}




	/**
	 * Constructor.
	 * 
	 * @param name	name of this test case
	 */
	public PackageTest(String name)
	{
		super(name);
	}




	/**
	 * Main test execution method.
	 * 
	 * @param arg	JUnit command-line options
	 */
	public static void main(String[] arg) 
	{
		String[] testCaseName = {PackageTest.class.getName()};
		// Runs the composite suite in the JUnit text runner.
		TestRunner.main(testCaseName);
	}

}

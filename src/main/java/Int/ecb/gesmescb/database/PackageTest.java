/*
 * Gathers this package's own test suites into one JUnit suite, which can also be run from the
 * command line through main.
 */
package Int.ecb.gesmescb.database;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the database package.
 *
 */
public final class PackageTest extends TestCase
{

    /**
     * Minimum Constructor for test cases.
     * @param name the name of the test case.
     */
    public PackageTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        // The class is loaded by name only once and cached in testClass. Its name labels the
        // suite.
        TestSuite suite = new TestSuite((testClass == null ? (testClass = classForName("Int.ecb.gesmescb.database.PackageTest")) : testClass).getName());
        suite.addTest(AbstractDataSetTest.suite());
        suite.addTest(HierarchicalCubifierTest.suite());
        return suite;
    }

    public static void main(String[] arg)
    {
        String[] testCaseName = { (testClass == null ? (testClass = classForName("Int.ecb.gesmescb.database.PackageTest")) : testClass).getName() };
        // The text runner is given the class name and runs that class's suite.
        TestRunner.main(testCaseName);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class is rethrown as an unchecked error, so suite and main need no throws
            // clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // caches this type, loaded by classForName
    static Class testClass;
}

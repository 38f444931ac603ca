package Int.ecb.gesmescb.database;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests of database package and subpackages.
 *
 */
public final class PackageAllTest extends TestCase
{

    /**
     * Minimum Constructor for test cases.
     * @param name the name of the test case.
     */
    public PackageAllTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        // The suite is named after this class, whose Class object is looked up once and cached.
        TestSuite suite = new TestSuite((testClass == null ? (testClass = classForName("Int.ecb.gesmescb.database.PackageAllTest")) : testClass).getName());
        // This combines the database package suite with the suite of the memory subpackage.
        suite.addTest(PackageTest.suite());
        suite.addTest(Int.ecb.gesmescb.database.memory.PackageTest.suite());
        return suite;
    }

    public static void main(String[] arg)
    {
        String[] testCaseName = { (testClass == null ? (testClass = classForName("Int.ecb.gesmescb.database.PackageAllTest")) : testClass).getName() };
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
            // The error is unchecked, so suite and main declare no checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // caches this type, loaded by classForName
    static Class testClass;
}

package Int.ecb.gesmescb.sql;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Run all component tests. */
public final class PackageTest extends TestCase {

    /** Create a test case with the given name.
     *@param name
     */
    public PackageTest(String name) { super(name); }

    /** A unit test suite for JUnit. */
    public static Test suite() {
        // The suite name comes from loading the class, so a class name that no longer resolves
        // fails here with NoClassDefFoundError.
        TestSuite suite = new TestSuite(loadClass("Int.ecb.gesmescb.sql.PackageTest").getName());
        suite.addTest(SQLConnectorTest.suite());
        suite.addTest(CISReaderTest.suite());
        suite.addTest(SDWLayoutTest.suite());
        suite.addTest(SDWLockerTest.suite());
        suite.addTest(SDWWriterTest.suite());
        return suite;
    }

    /** Main method for invoking the test on the command line.
     *@param arg
     */
    public static void main(String arg[]) {
        String className = loadClass("Int.ecb.gesmescb.sql.PackageTest").getName();
        TestRunner.main(new String[] { className });
    }

    /** Loads the named class, turning a missing class into a {@link NoClassDefFoundError}.
     * @param name
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            // Wrapped as an Error, so callers need no checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

/*
 * Builds one JUnit suite that nests the suites of four test classes of this package, and lets main
 * run it through the text runner by class name.
 */
package Int.ecb.gesmescb.event;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 Test suite for all tests belonging to package
 {@link Int.ecb.gesmescb.event}.
 **/

public final class PackageTest extends TestCase {

    public PackageTest(String x) {
        super(x);
    }

    /**
     * The suite is named after this class, whose Class object is loaded once and then cached in
     * packageTestClass.
     */
    public static Test suite() {
        TestSuite suite =
                new TestSuite(
                        (packageTestClass == null
                                ? (packageTestClass = loadClass("Int.ecb.gesmescb.event.PackageTest"))
                                : packageTestClass)
                                .getName());

        // Each nested suite is added whole, in this order.
        suite.addTest(GESMESCBEventSourceHelperTest.suite());
        suite.addTest(ThreadPumpTest.suite());
        suite.addTest(SerialRWTest.suite());
        suite.addTest(ConfiguredSourceAdapterTest.suite());

        return suite;
    }

    public static void main(String[] arg) {
        TestRunner.main(new String[]{
                (packageTestClass == null
                        ? (packageTestClass = loadClass("Int.ecb.gesmescb.event.PackageTest"))
                        : packageTestClass).getName()});
    }

    /** {@link Class} wrapper */
    static Class packageTestClass;

    /** {@link Class} wrapper */
    static Class loadClass(String name) {
        // A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no
        // throws clause.
        try { return Class.forName(name); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}

/*
 * Gathers the suites of the package's test classes, the time zone helper tests included, into one
 * named suite so that the whole package runs from a single entry point. A new test class runs here
 * only once its suite is added below.
 */
package Int.ecb.gesmescb.time;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit test for the DSRF time package.
 */

public class PackageTest extends TestCase {
    public PackageTest (final String name) {
        super (name);
    }

    public static Test suite () {
        // Naming the suite after this class lets runners show which aggregate a failure came from;
        // each nested suite comes from that class's own suite method.
        final TestSuite   suite = new TestSuite (PackageTest.class.getName ());

        suite.addTest (AbstractIntervalTest       .suite ());
        suite.addTest (AbstractRegularIntervalTest.suite ());
        suite.addTest (GregorianRegularIntervalTest   .suite ());
        suite.addTest (RegularisableIntervalTest  .suite ());
        suite.addTest (TimeZoneUtilTest           .suite ());

        return suite;
    }

    public static void main (final String [] arg) {
        final String [] testCaseName = {
            PackageTest.class.getName()
        };
        TestRunner.main (testCaseName);
    }
}

package Int.ecb.gesmescb.sieve;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A test suite for all test units under this GESMES/CB filters package.
 * <p/>Span: Extend this as new test cases appear and to cover the
 * greatest amount of functionality.
 */
public class PackageTest extends TestCase {

  /**
   * Instantiate the <code>PackageTest</code>.
   *
   * @param name Name for the underlying test case.
   */
  public PackageTest(final String name) {
    super(name);
  }

  /**
   * Gather all tests under this package.
   * <p/>Adds to the underlying test suite the tests from the classes:
   * <p/>PreferenceConfiguredFilterTest
   * <p/>EmptyObjectFilterTest
   * <p/>GESMESCBEventSieveTest
   * <p/>ConfidentialityFilterTest
   * <p/>ObsLevelAttributeFilterTest
   * <p/>ObservationSieveTest
   * <p/>ObservationSieveWithRejectTest
   * <p/>EmptyMessageBlockerTest
   *
   * @return the test suite.
   */
  public static Test suite() {
    // The suite is named after this class, and each member class is added through its own static
    // suite(). A new test class in the package needs a line here to run with the rest.
    TestSuite suite = new TestSuite(PackageTest.class.getName());

    suite.addTest(PreferenceConfiguredFilterTest.suite());
    suite.addTest(EmptyObjectFilterTest.suite());
    suite.addTest(GESMESCBEventSieveTest.suite());
    suite.addTest(ConfidentialityFilterTest.suite());
    suite.addTest(ObsLevelAttributeFilterTest.suite());
    suite.addTest(ObservationSieveTest.suite());
    suite.addTest(ObservationSieveWithRejectTest.suite());
    suite.addTest(EmptyMessageBlockerTest.suite());
    
    return suite;
  }

  /**
   * Main method for non-interactive runs
   * of this <code>PackageTest</code> test suite.
   *
   * Makes the JVM exit with a non-zero
   * status if any test fails.
   *
   * @param arg java command line arguments
   */
  public static void main(String arg[]) {
    // TestRunner.main takes the class name and builds the test from this class's static suite(),
    // so this main runs every suite added above.
    String[] testCaseName = {PackageTest.class.getName()};
    TestRunner.main(testCaseName);
  }
}

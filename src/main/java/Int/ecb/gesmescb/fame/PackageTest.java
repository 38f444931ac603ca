/*
 * Gathers the FAME package's unit-test suites, this package's interval, deleter, updater, writer,
 * database and reader tests, into one JUnit suite. main runs that suite through the text runner.
 */
package Int.ecb.gesmescb.fame;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test suite collecting the unit tests of the FAME package.
 *
 */
public final class PackageTest extends TestCase {

  private static final String fameDbVersion_3 = "3";

  private static final String fameDbVersion_4 = "4";

  public PackageTest(String arg) {
    super(arg);
  }

  public static Test suite() {
    // The suite is named after this class; sub-suites are added in this order, which is the order
    // they run.
    TestSuite suite = new TestSuite(PackageTest.class.getName());
    suite.addTest(IntervalConverterTest.suite());
    suite.addTest(ESDBDeleterTest.suite());
    suite.addTest(ESDBDeleterFAME10Test.suite());
    suite.addTest(ESDBUpdaterTest.suite());
    suite.addTest(ESDBUpdatertFAME10Test.suite());
    suite.addTest(SDPEDeleterTest.suite());
    suite.addTest(SDPEDeleterFAME10Test.suite());
    suite.addTest(SimpleESDBWriterTest.suite());
    suite.addTest(SDPEWriterTest.suite());
    suite.addTest(ESDBWriterTest.suite());
    suite.addTest(FAMEDbTest.suite());
    suite.addTest(FAMEDbFAME10Test.suite());
    suite.addTest(SimpleFAMEWriterTest.suite());
    suite.addTest(SimpleFAMEReaderTest.suite());
    suite.addTest(FAMEIDBReaderTest.suite());
    return suite;
  }

  /**
   * Runs this suite with the JUnit text runner.
   *
   * @param args ignored
   */
  public static void main(String args[]) {
    // TestRunner loads the named class and uses its static suite() method rather than scanning for
    // test methods.
    String[] testCaseName = {PackageTest.class.getName()};
    TestRunner.main(testCaseName);
  }

}

/*
 * Combines the test suites of this package's test classes into a single suite. main passes this
 * class's name to the text TestRunner, so the whole package can be run from the command line.
 */
package Int.ecb.gesmescb.csv;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PackageTest extends TestCase {
  public PackageTest(String name) {
    super(name);
  }

  public static Test suite() {
    // The suite is named after this class, and the suites are added in the order listed.
    TestSuite suite= new TestSuite(PackageTest.class.getName());
    suite.addTest(EurostatWriterTest.suite());
    suite.addTest(CSVTokenizerTest.suite());
    suite.addTest(RegularIntervalFormatTest.suite());
    suite.addTest(SPFReaderTest.suite());
    suite.addTest(EaacsLabConfigTest.suite());
    suite.addTest(EaacsLabWriterTest.suite());
    suite.addTest(EaacsLabReaderTest.suite());
    suite.addTest(EaacsDumpWriterTest.suite());
    suite.addTest(EssbaseLoadWriterTest.suite());
    return suite;
  }

  public static void main(String[] arg) {
    String[] testCaseName = {PackageTest.class.getName()};
    TestRunner.main(testCaseName);
  }

}

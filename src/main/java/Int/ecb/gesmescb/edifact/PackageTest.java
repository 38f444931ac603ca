package Int.ecb.gesmescb.edifact;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Class hierarchy contains the test classes for the edifact
  * package.
  */
public class PackageTest extends TestCase {
    /** Creates a new test case with the given name. */
    public PackageTest(String tnm) {
        super(tnm);
    }

    /** Creates a test suite containing the test suites of this package. */
    public static Test suite() {
        // Tests run in the order they are added.
        TestSuite result = new TestSuite(PackageTest.class.getName());
        result.addTest(RegularIntervalFormatTest.suite());
        result.addTest(EDIFACTReadBufferTest.suite());
        result.addTest(EDIFACTReaderTest.suite());
        result.addTest(EDIFACTWriteBufferTest.suite());
        result.addTest(EDIFACTUnlimitedWriterTest.suite());
        // This suite also reruns the inherited EDIFACTUnlimitedWriterTest methods, so those tests
        // run once for each writer.
        result.addTest(EDIFACTWriterTest.suite());
        return result;
    }

    /** Runs the tests of this package. */
    public static void main(String[] arg) {
        String[] testCaseName = { PackageTest.class.getName() };
        TestRunner.main(testCaseName);
    }
}

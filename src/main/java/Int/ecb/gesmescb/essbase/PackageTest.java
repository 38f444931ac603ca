/*
 * Groups the essbase package's test suites into one suite, currently only
 * FunctionInvokedSourceTest, runnable from main with the JUnit text runner.
 */
package Int.ecb.gesmescb.essbase;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PackageTest extends TestCase {
  
  public PackageTest(String name) {
    super(name);
  }
  
  /**
   * The suite is named after this class, and each package test class adds its own suite here.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite(PackageTest.class.getName());
    suite.addTest(FunctionInvokedSourceTest.suite());
    return suite;
  }
  
  public static void main(String[] arg) {
    String[] testCaseName = {PackageTest.class.getName()};
    TestRunner.main(testCaseName);
  }
}

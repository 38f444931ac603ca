/*
 * Builds one JUnit 3 suite for this package from SDMXHelperTest and the compact subpackage's
 * suite; main passes the class name to the text runner, which runs suite().
 */
package Int.ecb.gesmescb.xml.sdmx.v2;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

  /**
   * Suite of unit tests for the Package Int.ecb.gesmescb.xml.sdmx.v2.
   */
  public class PackageTest extends TestCase {

  public PackageTest (String name) {
  super(name);
  }

  public static Test suite() {
  TestSuite suite = new TestSuite(PackageTest.class.getName());
  suite.addTest ( SDMXHelperTest.suite () );
  // The subpackage class shares this simple name, so the fully qualified name is needed to reach
  // its suite instead of this one.
  suite.addTest ( Int.ecb.gesmescb.xml.sdmx.v2.compact.PackageTest.suite () );
  return suite;
  }
  public static void main (String[] arg) {
  String[] testCaseName = { PackageTest.class.getName() };

  TestRunner.main (testCaseName);
  }


  }

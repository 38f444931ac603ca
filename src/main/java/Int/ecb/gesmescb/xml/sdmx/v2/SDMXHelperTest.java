/*
 * Checks SDMXHelper in JUnit 3 style: each test builds a helper from P1D and asserts one getter,
 * expecting 102 and yyyy-MM-dd; suite() collects the test methods by reflection.
 */
package Int.ecb.gesmescb.xml.sdmx.v2;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

  public class SDMXHelperTest extends TestCase {

  public SDMXHelperTest (String name) {
              super(name);
  }

    public static Test suite() {
    return new TestSuite(SDMXHelperTest.class);
  }
  public static void main (String[] arg) {
    String[] testCaseName = { SDMXHelperTest.class.getName() };

    TestRunner.main (testCaseName);
  }


  /**
   * Only the P1D branch is exercised by these tests.
   */
  public void testGetFrequency() {
          SDMXHelper helper = new SDMXHelper("P1D");
          assertEquals("Daily frequency expected",
          102,
          helper.getFrequency());
  }

  public void testGetDateFormat() {
          SDMXHelper helper = new SDMXHelper("P1D");
          assertEquals("GYearMonthDay expected",
          "yyyy-MM-dd",
                              helper.getDateFormat());
  }
  }

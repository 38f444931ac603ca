/*
 * Checks which cube items a CubeClassCondition accepts for each class mask, using a key family
 * borrowed from AttachmentLevelEqualsConditionTest. One time series and four attributes are fed to
 * conditions built with masks 0, 1, 2, 4, 8 and 13, and each accept result is asserted. The
 * attributes' first three fields are filled to different depths. The masks behave as bit flags: a
 * single bit selects one level, and 13 combines three of them.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CubeClassConditionTest extends TestCase {
    /**
     * Shared with the attachment-level test so that both conditions are judged against the same
     * key family.
     */
    private final static KeyFamily
      KEY_FAMILY = AttachmentLevelEqualsConditionTest.KEY_FAMILY;

    /**
     * A series with key Q.PT and no observations; only the time-series mask (bit 4) is expected to
     * accept it.
     */
    private final static TimeSeries TS1 =
      new TimeSeries("Q.PT", "", "", new Observation[0]);
    /**
     * Empty key: expected to match the data-set level only.
     */
    private final static Attribute AT1 = new Attribute("", "", "", "ATT1", "VAL");
    /**
     * One key part, PT: expected to match the series-group level only.
     */
    private final static Attribute AT2 = new Attribute("PT", "", "", "ATT2", "VAL");
    /**
     * Same key as TS1 with empty second and third fields, so it sits at the time-series level
     * beside the series itself.
     */
    private final static Attribute AT3 = new Attribute("Q.PT", "", "", "ATT3", "VAL");
    /**
     * Same key as AT3 but with two non-empty further fields: expected to match the observation
     * level only.
     */
    private final static Attribute AT4 = new Attribute("Q.PT", "20041", "608", "ATT4", "VAL");

  /**
   * Constructor for CubeClassConditionTest.
   * @param arg0
   */
  public CubeClassConditionTest(String arg0) {
    super(arg0);
  }

  /**
   * Compiles the list of tests to be executed by a junit suite.
   * @return instance of TestSuite
   */
  public static Test suite() {
    return new TestSuite(CubeClassConditionTest.class);
  }

  /**
   * This method allows to run this class from the command line
   * @param arg[] not used
   */
  public static void main(String arg[]) {
    String[] testCaseName = {CubeClassConditionTest.class.getName()};
    TestRunner.main(testCaseName);
  }

  /**
   * Test method for 'Int.ecb.gesmescb.util.CubeClassCondition.accept()'
   */
  public void test() {

    // throw away
    FilterIterator.Condition ta = new CubeClassCondition(KEY_FAMILY, 0);
    // Mask 0 sets no bit, so every item is rejected.
    assertTrue("ta rejects ts1", !ta.accept(TS1));
    assertTrue("ta rejects at1", !ta.accept(AT1));
    assertTrue("ta rejects at2", !ta.accept(AT2));
    assertTrue("ta rejects at3", !ta.accept(AT3));
    assertTrue("ta rejects at4", !ta.accept(AT4));

    // data set
    FilterIterator.Condition ds = new CubeClassCondition(KEY_FAMILY, 1);
    assertTrue("ds rejects ts1", !ds.accept(TS1));
    assertTrue("ds accepts at1", ds.accept(AT1));
    assertTrue("ds rejects at2", !ds.accept(AT2));
    assertTrue("ds rejects at3", !ds.accept(AT3));
    assertTrue("ds rejects at4", !ds.accept(AT4));

    // series group
    FilterIterator.Condition sg = new CubeClassCondition(KEY_FAMILY, 2);
    assertTrue("sg rejects ts1", !sg.accept(TS1));
    assertTrue("sg rejects at1", !sg.accept(AT1));
    assertTrue("sg accepts at2", sg.accept(AT2));
    assertTrue("sg rejects at3", !sg.accept(AT3));
    assertTrue("sg rejects at4", !sg.accept(AT4));


    // time series
    FilterIterator.Condition ts = new CubeClassCondition(KEY_FAMILY, 4);
    assertTrue("ts accepts ts1", ts.accept(TS1));
    assertTrue("ts rejects at1", !ts.accept(AT1));
    assertTrue("ts rejects at2", !ts.accept(AT2));
    assertTrue("ts accepts at3", ts.accept(AT3));
    assertTrue("ts rejects at4", !ts.accept(AT4));

    // observation
    FilterIterator.Condition obs = new CubeClassCondition(KEY_FAMILY, 8);
    assertTrue("obs rejects ts1", !obs.accept(TS1));
    assertTrue("obs rejects at1", !obs.accept(AT1));
    assertTrue("obs rejects at2", !obs.accept(AT2));
    assertTrue("obs rejects at3", !obs.accept(AT3));
    assertTrue("obs accepts at4", obs.accept(AT4));

    // data set, time series and observation, but not series group
    FilterIterator.Condition mix = new CubeClassCondition(
        KEY_FAMILY,
        13
        );

      // 13 is 1 + 4 + 8, so data set, time series and observation items pass. Bit 2, the series
      // group, stays off, so AT2 is rejected.
      assertTrue("mix accepts ts1", mix.accept(TS1));
      assertTrue("mix accepts at1", mix.accept(AT1));
      assertTrue("mix rejects at2", !mix.accept(AT2));
      assertTrue("mix accepts at3", mix.accept(AT3));
      assertTrue("mix accepts at4", mix.accept(AT4));
    }
}

/*
 * Checks that KeyEqualsCondition accepts a time series and an attribute carrying exactly its key,
 * and rejects both when the key differs.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class KeyEqualsConditionTest extends TestCase {

    public KeyEqualsConditionTest(final String name) {
        super(name);
    }


    public static Test suite() {
        final TestSuite suite = new TestSuite(KeyEqualsConditionTest.class);
        return suite;
    }


    public static void main(final String[] arg) {
        TestRunner.main(new String[] {KeyEqualsConditionTest.class.getName()});
    }


    public void test() {
        final FilterIterator.Condition condition =
            new Int.ecb.gesmescb.util.KeyEqualsCondition("M.DE.Q800I.PTY015")
        ;

        // Only the key counts: period and format are empty here, and the attribute's name and
        // value play no part in the comparison.
        this.assertTrue(
            "ts key equals",
            condition.accept(
                new Int.ecb.gesmescb.TimeSeries("M.DE.Q800I.PTY015", "", "", new Int.ecb.gesmescb.Observation[]{})
            )
        );

        this.assertTrue(
            "att key equals",
            condition.accept(new Int.ecb.gesmescb.Attribute("M.DE.Q800I.PTY015", "", "", "NAM", "VAL"))
        );

        // A single changed character, DE to DA, is enough for rejection, because the match is
        // exact.
        this.assertTrue(
            "ts key differs",
            !condition.accept(
                new Int.ecb.gesmescb.TimeSeries("M.DA.Q800I.PTY015", "", "", new Int.ecb.gesmescb.Observation[]{})
            )
        );

        this.assertTrue(
            "att key differs",
            !condition.accept(new Int.ecb.gesmescb.Attribute("M.DE.Q700I.ATY015", "", "", "NAM", "VAL"))
        );
    }

}

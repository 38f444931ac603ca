/*
 * Checks IntervalEqualsCondition against time series and attributes built from a period and a
 * format string. It expects acceptance only where these give the same interval as the condition's,
 * and rejection for an empty period and format and for objects that are not cubes.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class IntervalEqualsConditionTest extends TestCase {

    public IntervalEqualsConditionTest(final String name) {
        super(name);
    }


    public static Test suite() {
        final TestSuite suite = new TestSuite(IntervalEqualsConditionTest.class);
        return suite;
    }


    public static void main(final String[] arg) {
        TestRunner.main(new String[] {IntervalEqualsConditionTest.class.getName()});
    }


    public void test() {
        // The condition's interval is built directly, while the cubes below supply the same or
        // other periods as strings in format 610.
        final FilterIterator.Condition condition =
            new Int.ecb.gesmescb.util.IntervalEqualsCondition(
                new Int.ecb.gesmescb.time.GregorianRegularInterval(610, 2000, 4, 1)
            )
        ;

        // Period 200005 in format 610 is expected to match the condition's interval, for a time
        // series and for an attribute alike.
        this.assertTrue(
            "ts interval equals",
            condition.accept(
                new Int.ecb.gesmescb.TimeSeries(
                    "M.PT.5",
                    "200005",
                    "610",
                    new Int.ecb.gesmescb.Observation[]{}
                )
            )
        );

        this.assertTrue(
            "att interval equals",
            condition.accept(
                new Int.ecb.gesmescb.Attribute("M.DE.5", "200005", "610", "NAM", "VAL")
            )
        );

        // Changing only the period, to 200001 or 200105, must make the intervals unequal.
        this.assertTrue(
            "ts interval differs",
            !condition.accept(
                new Int.ecb.gesmescb.TimeSeries(
                    "M.PT.5",
                    "200001",
                    "610",
                    new Int.ecb.gesmescb.Observation[]{}
                )
            )
        );

        this.assertTrue(
            "att interval differs",
            !condition.accept(
                new Int.ecb.gesmescb.Attribute("M.DE.5", "200105", "610", "NAM", "VAL")
            )
        );

        // With an empty period and format the cube must be rejected, whether it yields no interval
        // or a different one.
        this.assertTrue(
            "ts without interval",
            !condition.accept(
                new Int.ecb.gesmescb.TimeSeries("M.PT.5", "", "", new Int.ecb.gesmescb.Observation[]{})
            )
        );

        this.assertTrue(
            "att without interval",
            !condition.accept(
                new Int.ecb.gesmescb.Attribute("M.DE.5", "", "", "NAM", "VAL")
            )
        );

        // Objects that are no cubes are never accepted.
        this.assertTrue(
            "strange object",
            !condition.accept("M.DE.5")
        );
    }

}

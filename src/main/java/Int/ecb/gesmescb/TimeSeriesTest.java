/*
 * Unit tests for TimeSeries. They check that its list constructor copies the observations, that
 * the iterator yields the same instances in order and cannot remove, and that null observations
 * are refused. They also check that equality depends on the key and on observation order and
 * survives serialization. The fixture holds three observations with the shared empty observation
 * in the middle.
 */
package Int.ecb.gesmescb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Testcase of {@link TimeSeries}.
 */
public class TimeSeriesTest extends TestCase {

    private static final Observation[] OBSERVATIONS = new Observation[] {
        new Observation("1.5", "A", "F", ""), Observation.EMPTY_OBSERVATION, new Observation("2", "E", "F", "")
    };

    public TimeSeriesTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(TimeSeriesTest.class);
    }

    public static void main(String[] args) {
        TestRunner.main(new String[] { TimeSeriesTest.class.getName() });
    }

    public void testObservations() {
        List list = new ArrayList();
        for (int i = 0; i < OBSERVATIONS.length; i++) {
            list.add(OBSERVATIONS[i]);
        }
        TimeSeries s0 = new TimeSeries("M.AT.CPI", "200201200203", "710", list);
        // later changes to the caller's list do not reach the series
        list.clear();
        assertEquals(3, s0.length());
        Iterator i = s0.observationIterator();
        for (int j = 0; j < OBSERVATIONS.length; j++) {
            // assertSame shows that the series holds the very instances passed in, not copies of
            // them.
            assertSame(OBSERVATIONS[j], i.next());
        }
        assertTrue("no more", !i.hasNext());
        try {
            // remove on a fresh iterator must throw UnsupportedOperationException, since the
            // iterator comes from an unmodifiable view.
            s0.observationIterator().remove();
            fail("remove");
        } catch (UnsupportedOperationException e) {
        }
        try {
            // The cast picks the List constructor; a bare null would match the array, List and
            // Iterator overloads alike.
            new TimeSeries("M.AT.CPI", "200201", "610", (List)null);
            fail("null observations");
        } catch (NullPointerException e) {
        }
    }

    public void testEquals() {
        TimeSeries s0 = new TimeSeries("M.AT.CPI", "200201200203", "710", OBSERVATIONS);
        TimeSeries s1 = new TimeSeries(new String("M.AT.CPI"), "200201200203", "710", (Observation[])OBSERVATIONS.clone());
        TimeSeries s2 = new TimeSeries("M.AT.CPI", "200201200203", "710", new Observation[] { OBSERVATIONS[0], OBSERVATIONS[2], OBSERVATIONS[1] });
        assertEquals(s0, s1);
        assertEquals(s0.hashCode(), s1.hashCode());
        assertTrue("other order", !s0.equals(s2));
        assertTrue("other key", !s0.equals(new TimeSeries("M.AT.HICP", "200201200203", "710", OBSERVATIONS)));
        // An Attribute with the same key and period is still unequal, as equals accepts only a
        // TimeSeries.
        assertTrue("attribute", !s0.equals(new Attribute("M.AT.CPI", "200201200203", "710", "TITLE", "x")));
        assertEquals(s0, AttributeTest.transserialize(s0));
    }
}

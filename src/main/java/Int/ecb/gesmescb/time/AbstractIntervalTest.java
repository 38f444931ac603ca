/*
 * Checks the default compareTo and contains of AbstractInterval through TestInterval instances
 * whose bounds are Dates only a few milliseconds apart, and can run itself with the JUnit 3 text
 * runner. Both suite and main resolve the test class lazily through loadClass and cache it in a
 * static field.
 */
package Int.ecb.gesmescb.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AbstractIntervalTest extends TestCase {

    protected static final DateFormat FORMAT;

    static {
        FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    }

    public AbstractIntervalTest(String name) {
        super(name);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite((abstractIntervalTestClass == null ? (abstractIntervalTestClass = loadClass("Int.ecb.gesmescb.time.AbstractIntervalTest")) : abstractIntervalTestClass));
        return suite;
    }

    public static void main(String[] args) {
        String[] testCaseName = { (abstractIntervalTestClass == null ? (abstractIntervalTestClass = loadClass("Int.ecb.gesmescb.time.AbstractIntervalTest")) : abstractIntervalTestClass).getName() };
        TestRunner.main(testCaseName);
    }

    public void testCompare() {
        // Cell [i][j] begins at Date(i) and ends at Date(j), so every pairing of begin and end
        // from 0 to 3 is available, including intervals whose end precedes their begin.
        TestInterval[][] interval = new TestInterval[4][4];

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                interval[i][j] = new TestInterval(new Date(i), new Date(j));
            }
        }

        assertEquals("diagonal 1", 0, interval[0][0].compareTo(interval[0][0]));
        assertEquals("diagonal 2", 0, interval[2][3].compareTo(interval[2][3]));
        assertEquals("weak sub 1", -1, interval[0][0].compareTo(interval[0][1]));
        assertEquals("weak sub 2", -1, interval[1][2].compareTo(interval[1][3]));
        // compareTo looks at begins first, so [1][0] against [2][3] compares 1 with 2 and yields
        // -1 before the ends are ever read.
        assertEquals("strong sub 1", -1, interval[1][0].compareTo(interval[2][3]));
        assertEquals("strong sub 2", -1, interval[1][3].compareTo(interval[2][0]));
        assertEquals("strong sub 3", -1, interval[0][3].compareTo(interval[1][3]));
        assertEquals("weak super 1", 1, interval[0][3].compareTo(interval[0][1]));
        assertEquals("weak super 2", 1, interval[1][2].compareTo(interval[1][1]));
        assertEquals("strong super 1", 1, interval[1][0].compareTo(interval[0][1]));
        assertEquals("strong super 2", 1, interval[1][2].compareTo(interval[0][1]));
        assertEquals("strong super 3", 1, interval[1][2].compareTo(interval[0][3]));
    }

    public void testContains() {
        Date d1 = new Date(1L);
        Date d2 = new Date(2L);
        Date d3 = new Date(3L);
        Date d4 = new Date(4L);
        Date d5 = new Date(5L);

        TestInterval ti1 = new TestInterval(new Date(2L), new Date(4L));
        TestInterval ti2 = new TestInterval(new Date(2L), new Date(2L));
        TestInterval ti3 = new TestInterval(new Date(4L), new Date(2L));

        // contains holds for begin <= date < end, so ti1 covers 2 and 3 but not 4, ti2 with equal
        // bounds holds nothing, and ti3 with begin after end also holds nothing.
        assertTrue("ti1 nc d1", !ti1.contains(d1));
        assertTrue("ti1 c d2", ti1.contains(d2));
        assertTrue("ti1 c d3", ti1.contains(d3));
        assertTrue("ti1 nc d4", !ti1.contains(d4));
        assertTrue("ti2 nc d1", !ti2.contains(d1));
        assertTrue("ti2 nc d2", !ti2.contains(d2));
        assertTrue("ti2 nc d3", !ti2.contains(d3));
        assertTrue("ti3 nc d1", !ti3.contains(d1));
        assertTrue("ti3 nc d2", !ti3.contains(d2));
        assertTrue("ti3 nc d3", !ti3.contains(d3));
        assertTrue("ti3 nc d4", !ti3.contains(d4));
        assertTrue("ti3 nc d5", !ti3.contains(d5));
    }

    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // Turning the checked exception into an unchecked error lets suite and main call this
            // without a throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * Stays null until the first call to suite or main fills it.
     */
    static Class abstractIntervalTestClass;
}

/*
 * Checks that KeyExtractor turns an iterator of cubes into an iterator of their keys, keeping
 * order and element count. An empty source must give no elements and a NoSuchElementException on
 * next.
 */
package Int.ecb.gesmescb.util;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class KeyExtractorTest extends TestCase {

    public KeyExtractorTest(final String name) {
        super(name);
    }


    public static Test suite() {
        final TestSuite suite = new TestSuite(KeyExtractorTest.class);
        return suite;
    }


    public static void main(final String[] arg) {
        TestRunner.main(new String[] {KeyExtractorTest.class.getName()});
    }


    /**
     * An empty source must make hasNext false and next throw NoSuchElementException rather than
     * return anything.
     */
    public void testEmpty() {
        final Collection objects = new java.util.ArrayList<Object>();

        final Iterator keys = new Int.ecb.gesmescb.util.KeyExtractor(objects.iterator());
        this.assertTrue("Nothing", !keys.hasNext());

        try {
            keys.next();
            this.fail("Really had them");
        } catch ( final java.util.NoSuchElementException nse ) {
            // Nothing.
        }
    }


    /**
     * Mixes a time series with attributes whose keys range from empty to three dot-separated
     * parts; each cube's key must come out in insertion order, whatever the cube's type.
     */
    public void testMix() {
        final Collection objects = new java.util.ArrayList<Object>();
        objects.add(new Int.ecb.gesmescb.TimeSeries("M.BO.LO", "200601", "610", new Int.ecb.gesmescb.Observation[]{}));
        objects.add(new Int.ecb.gesmescb.Attribute("", "", "", "DS_ATT", "nobody"));
        objects.add(new Int.ecb.gesmescb.Attribute("BO.K", "", "", "SG_ATT", "anybody"));
        objects.add(new Int.ecb.gesmescb.Attribute("Q.UA.K", "", "", "TS_ATT", "somebody"));
        objects.add(new Int.ecb.gesmescb.Attribute("Q.UI.E", "2006", "602", "O_ATT", "all"));

        final Iterator keys = new Int.ecb.gesmescb.util.KeyExtractor(objects.iterator());
        this.assertTrue("Has all", keys.hasNext());
        this.assertEquals("TS", "M.BO.LO", keys.next());
        this.assertTrue("Has DS", keys.hasNext());
        // An empty key is returned as the empty string, not skipped, so each cube yields exactly
        // one element.
        this.assertEquals("DS_ATT", "", keys.next());
        this.assertTrue("Has SG", keys.hasNext());
        this.assertEquals("SG_ATT", "BO.K", keys.next());
        this.assertTrue("Has TS", keys.hasNext());
        this.assertEquals("TS_ATT", "Q.UA.K", keys.next());
        this.assertTrue("Has OBS", keys.hasNext());
        this.assertEquals("O_ATT", "Q.UI.E", keys.next());
        this.assertTrue("Had all", !keys.hasNext());

        // After the five keys the iterator must be exhausted, and next must throw.
        try {
            keys.next();
            this.fail("Really had them");
        } catch ( final java.util.NoSuchElementException nse ) {
            // Nothing.
        }
    }

}

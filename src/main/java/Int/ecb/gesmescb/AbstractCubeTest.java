/*
 * Tests AbstractCube through a concrete subclass, TestAbstractCube. The tests check that a cube
 * built from key, period and period format strings equals one built from a RegularInterval. They
 * also check that equals, hashCode and toString each react to a change in any one of the three
 * fields. Other tests cover the lazily cached key length and interval, including after
 * serialization, and the empty period that a null interval produces.
 */
package Int.ecb.gesmescb;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AbstractCubeTest extends TestCase {

    public AbstractCubeTest(String name) {
        super(name);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(AbstractCubeTest.class);
        return suite;
    }

    public static void main(String[] args) {
        String[] testCaseName = { AbstractCubeTest.class.getName() };
        TestRunner.main(testCaseName);
    }
    
    public void testDefaultKeySeparator() {
        // This holds only while neither the system nor the user preferences set keySeparator to
        // some other single character.
        assertEquals('.', AbstractCube.KEY_SEPARATOR);
    }
    
    public void testConstruct() {
        String key = "key";
        String period = "200001200012";
        String periodFormat = "710";
        RegularInterval interval = new GregorianRegularInterval(610, 2000, 0, 12);
        AbstractCube c1 = new TestAbstractCube("key", "200001200012", "710");
        // c2 derives its period and format strings by formatting this interval, so equality with
        // c1 needs RegularIntervalFormat to render it as exactly "200001200012" and "710".
        AbstractCube c2 = new TestAbstractCube("key", interval);
        assertEquals("equal objects", c1, c2);
        assertEquals("equal hashcodes", c1.hashCode(), c2.hashCode());
        assertEquals("equal intervals", c1.getInterval(), c2.getInterval());
    }
    
    public void testEquals() {
        String[] original = new String[] { "M.AT.CPI.CH.Z", "199504200106", "708" };
        String[] modified = new String[] { "M.AT.CPI.CH", "199503200101", "716" };
        AbstractCube c0 = new TestAbstractCube(original[0], original[1], original[2]);
        AbstractCube c1 = new TestAbstractCube(new String(original[0]), new String(original[1]), new String(original[2]));
        assertEquals("equal objects", c0, c1);
        assertEquals("equal hashcodes", c0.hashCode(), c1.hashCode());
        assertEquals("equal strings", c0.toString(), c1.toString());
        
        for (int i = 0; i < original.length; i++) {
            // Each pass swaps in the modified value for field i only, so each of key, period and
            // period format is shown to affect all three results on its own.
            AbstractCube ci = new TestAbstractCube((i == 0) ? modified[0] : original[0], (i == 1) ? modified[1] : original[1], (i == 2) ? modified[2] : original[2]);
            assertTrue("unequal objects[" + i + "]", !ci.equals(c0));
            assertTrue("unequal hashcodes[" + i + "]", ci.hashCode() != c0.hashCode());
            assertTrue("unequal strings[" + i + "]", !ci.toString().equals(c0.toString()));
        }
    }

    public void testProperties() {
        AbstractCube c0 = new TestAbstractCube("BO.GU.S", "200109200110", "716");
        assertEquals("BO.GU.S", c0.getKey());
        assertEquals("200109200110", c0.getPeriod());
        assertEquals("716", c0.getPeriodFormat());
        // computeKeyLength counts two '.' separators and adds one, giving 3.
        assertEquals("key length", 3, c0.getKeyLength());
        assertEquals(new GregorianRegularInterval(616, 2001, 8, 2), c0.getInterval());
    }
    
    public void testNullChecks() {
        AbstractCube c0 = new TestAbstractCube("B\u00d6.DI.D\u00d6", null);
        // A null interval makes the constructor store empty strings for period and format.
        assertEquals("period", "", c0.getPeriod());
        assertEquals("periodFormat", "", c0.getPeriodFormat());
        // getInterval skips parsing when the period is empty, so it keeps returning null.
        assertEquals("interval", null, c0.getInterval());
        try {
            // The key null check throws NullPointerException before the period is used, and the
            // catch absorbs it.
            new TestAbstractCube(null, "200208", "616");
        } catch (NullPointerException e) {
        }
        try {
            new TestAbstractCube(null, new GregorianRegularInterval(616, 2001, 8, 2));
        } catch (NullPointerException e) {
        }
    }

    public void testSerialization() {
        AbstractCube c0 = new TestAbstractCube("B\u00d6.DI.D\u00d6", "200208", "616");
        RegularInterval interval = new GregorianRegularInterval(616, 2002, 7, 1);
        
        AbstractCube c1 = (AbstractCube)AttributeTest.transserialize(c0);
        assertEquals(c0, c1);
        // keyLength is transient, so the copy starts at 0 and recounts the separators on first
        // call.
        assertEquals("key length", 3, c1.getKeyLength());
        // The transient interval is also lost, so the copy must rebuild it by parsing "200208"
        // with format "616".
        assertEquals("interval", interval, c1.getInterval());
    }
}

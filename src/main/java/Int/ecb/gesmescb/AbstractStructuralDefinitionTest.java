/*
 * Tests AbstractStructuralDefinition through a concrete subclass,
 * TestAbstractStructuralDefinition. The tests cover the stored properties of both constructors and
 * equality and hash codes with and without a version date. They also check that changing any one
 * of the four properties breaks equality, and that an instance survives a serialization round
 * trip.
 */
package Int.ecb.gesmescb;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AbstractStructuralDefinitionTest extends TestCase {

    public AbstractStructuralDefinitionTest(String name) {
        super(name);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(AbstractStructuralDefinitionTest.class);
        return suite;
    }

    public static void main(String[] args) {
        String[] testCaseName = { AbstractStructuralDefinitionTest.class.getName() };
        TestRunner.main(testCaseName);
    }
    
    public void testConstruct() {
        String identifier = "DEF1";
        String name = "Definition 1";
        String description = "This is just the first one";
        Date versionDate = new Date();
        AbstractStructuralDefinition s1 = new TestAbstractStructuralDefinition("DEF1", "Definition 1", "This is just the first one", versionDate);
        AbstractStructuralDefinition s2 = new TestAbstractStructuralDefinition("DEF1", "Definition 1", "This is just the first one");
        // assertSame passes because the constructor stores the argument references directly,
        // without copying them.
        assertSame("DEF1", s1.getId());
        assertSame("Definition 1", s1.getName());
        assertSame("This is just the first one", s1.getDescription());
        assertSame(versionDate, s1.getVersionDate());
        assertSame("DEF1", s2.getId());
        assertSame("Definition 1", s2.getName());
        assertSame("This is just the first one", s2.getDescription());
        assertTrue("s2 shoud have a version date", s2.getVersionDate() != null);
        // equals returns false whenever either version date is null, and s2 was built without one,
        // so both directions are unequal.
        assertTrue("not1equals2", !s1.equals(s2));
        assertTrue("not2equals1", !s2.equals(s1));
        // s1 XORs in the hash of its date, while s2 XORs in 0 in place of a date hash.
        assertTrue("hashcodes", s1.hashCode() != s2.hashCode());
    }
    
    public void testEquals() {
        Calendar calendar = Calendar.getInstance();
        // Clearing the calendar makes the dates independent of the current time, so the test gives
        // the same result on every run; adding one day yields a second, distinct date.
        calendar.clear();
        Date versionDate1 = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date versionDate2 = calendar.getTime();
        Object[] original = new Object[] { "DEF1", "Definition 1", "Some definition", versionDate1 };
        Object[] modified = new Object[] { "DEF2", "Definition 2", "Some other definition", versionDate2 };
        AbstractStructuralDefinition s0 = new TestAbstractStructuralDefinition((String)original[0], (String)original[1], (String)original[2], (Date)original[3]);
        // The fresh String objects and the cloned Date make equality depend on values rather than
        // on shared references.
        AbstractStructuralDefinition s1 = new TestAbstractStructuralDefinition(new String((String)original[0]), new String((String)original[1]), new String((String)original[2]), (Date)((Date)original[3]).clone());
        assertEquals("equal objects", s0, s1);
        assertEquals("equal hashcodes", s0.hashCode(), s1.hashCode());
        assertEquals("equal strings", s0.toString(), s1.toString());
        
        for (int i = 0; i < original.length; i++) {
            // Index i selects which single property takes its modified value, covering identifier,
            // name, description and version date in turn.
            AbstractStructuralDefinition si = new TestAbstractStructuralDefinition((i == 0) ? (String)modified[0] : (String)original[0], (i == 1) ? (String)modified[1] : (String)original[1], (i == 2) ? (String)modified[2] : (String)original[2], (i == 3) ? (Date)modified[3] : (Date)original[3]);
            assertTrue("unequal objects[" + i + "]", !si.equals(s0));
            assertTrue("unequal hashcodes[" + i + "]", si.hashCode() != s0.hashCode());
            assertTrue("unequal strings[" + i + "]", !si.toString().equals(s0.toString()));
        }
    }
    
    public void testSerialization() {
        Date versionDate = new Date();
        // An empty description is accepted, since only null is rejected. The version date must be
        // non-null here, because equals would otherwise report the copy as unequal.
        AbstractStructuralDefinition s0 = new TestAbstractStructuralDefinition("DEF1", "Definition 1", "", versionDate);
        
        AbstractStructuralDefinition s1 = (AbstractStructuralDefinition)AttributeTest.transserialize(s0);
        assertEquals(s0, s1);
    }
}

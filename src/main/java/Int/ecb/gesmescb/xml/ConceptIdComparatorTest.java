package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the {@link ConceptIdComparator} class.
 *
 */
public class ConceptIdComparatorTest extends TestCase {

    /**
     * The fixed version date of any test Key Families.
     */
    private static final Date VERSION_DATE;

    /**
     * Sets up the {@link #VERSION_DATE} constant.
     */
    static {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds. The date therefore
        // depends only on the values set below and the default time zone.
        calendar.clear();
        calendar.set(2002, Calendar.AUGUST, 16, 14, 10);
        VERSION_DATE = calendar.getTime();
    }

    /**
     * Standard-issue test case constructor.
     *
     * @param testName  the name of the test case to run
     */
    public ConceptIdComparatorTest(String testName) {
        super(testName);
    }

    /**
     * Returns test suite.
     *
     * @return test suite
     */
    public static Test suite() {
        TestSuite suite = new TestSuite((testClass != null ? testClass :
          (testClass = loadClass("Int.ecb.gesmescb.xml.ConceptIdComparatorTest"))));
        return suite;
    }

    /**
     * Runs the test case directly from the command line.
     *
     * @param argv command line arguments
     */
    public static void main(String[] argv) {
        String[] param = { (testClass != null ? testClass :
          (testClass = loadClass("Int.ecb.gesmescb.xml.ConceptIdComparatorTest"))).getName() };
        TestRunner.main(param);
    }

    /**
    * Creates a {@link KeyFamily} and tests the concept IDs within for
    * meaningful ordering.
    */
    public void test() {
        // The array order differs from the order asserted below, e.g. FREQ is [2] but sorts before
        // TIME at [1]. This shows the comparison does not follow array position.
        KeyFamily keyFamily = new KeyFamily(
         "ECB_TEST",
         "test KF",
         "",
         VERSION_DATE,
         new KeyFamilyComponent[] {
            // [0] SG_COM
            new KeyFamilyComponent("SG_COM", "Z09", "", "", "1", "9", ""),
            // [1] TIME
            new KeyFamilyComponent("TIME", "1", "2", "", "", "", ""),
            // [2] FREQ
            new KeyFamilyComponent("FREQ", "4", "1", "", "", "", "CL_FREQ"),
            // [3] OBS_COM
            new KeyFamilyComponent("OBS_COM", "Z09", "", "", "1", "5", ""),
            // [4] OBS_VALUE
            new KeyFamilyComponent("OBS_VALUE", "3", "3", "AN..16", "", "", ""),
            // [5] DS_COM
            new KeyFamilyComponent("DS_COM", "Z09", "", "", "1", "1", ""),
            // [6] TS_COM
            new KeyFamilyComponent("TS_COM", "Z09", "", "AN..4", "2", "4", "")
         });
        
        Comparator comparator = new ConceptIdComparator(keyFamily);
        // Equal IDs must compare as 0.
        assertEquals("FREQ==FREQ", 0, comparator.compare("FREQ", "FREQ"));
        assertTrue("FREQ<TIME", comparator.compare("FREQ", "TIME") < 0);
        // The reverse comparison is checked to give the opposite sign.
        assertTrue("TIME>FREQ", comparator.compare("TIME", "FREQ") > 0);
        assertTrue("FREQ<TS_COM", comparator.compare("FREQ", "TS_COM") < 0);
        assertTrue("TIME<TS_COM", comparator.compare("TIME", "TS_COM") < 0);
        assertEquals("TS_COM==TS_COM", 0, comparator.compare("TS_COM", "TS_COM"));
        assertTrue("TS_COM>OBS_VALUE", comparator.compare("TS_COM", "OBS_VALUE") > 0);
        assertTrue("TS_COM>OBS_COM", comparator.compare("TS_COM", "OBS_COM") > 0);
        // Together with the other assertions, this gives OBS_COM < TS_COM < SG_COM < DS_COM among
        // the four components that share the second argument.
        assertTrue("DS_COM>OBS_COM", comparator.compare("DS_COM", "OBS_COM") > 0);
        assertTrue("DS_COM>SG_COM", comparator.compare("DS_COM", "SG_COM") > 0);
        assertTrue("TS_COM<SG_COM", comparator.compare("TS_COM", "SG_COM") < 0);
    }
    
    /**
     * Cache for the class of this test case, filled by {@link #loadClass(String)}
     */
    static Class testClass = null;

    /**
     * Loads the class definition with the given name.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}

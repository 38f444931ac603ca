package Int.ecb.gesmescb.metabase;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.StatisticalConcept;

import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test class for MaintenanceAgency.
 *
 */
public final class MaintenanceAgencyTest extends TestCase {

    // ---------------Members----------------
    private KeyFamily keyFamilies[];
    private CodeList codeLists[];
    private StatisticalConcept concepts[];

    // ---------------Constructor------------
    public MaintenanceAgencyTest(String name) {
        super(name);
    }

    // ---------------Life Cycle Methods-----

    /**
     * Set up: called before EVERY test case method
     */
    protected void setUp() {
        // create objects of each category to insert into a MaintenanceAgency
        codeLists = new CodeList[3];
        concepts = new StatisticalConcept[3];
        keyFamilies = new KeyFamily[3];
        // One components array is shared by all three key families; they differ only in id and
        // name.
        KeyFamilyComponent[] components = new KeyFamilyComponent[3];

        // A single timestamp for every element, so the version date plays no part in telling
        // elements apart.
        Date versionDate = new Date();
        String[] ids = { "A", "B" };
        String[] descs = { "AD", "BD" };

        // Entries 0 and 2 share the id "CL0" but differ in name; entry 1 has a distinct id. The
        // concepts and key families below follow the same pattern.
        codeLists[0] = new CodeList("CL0", "name", "desc", versionDate,
                ids, descs);
        codeLists[1] = new CodeList("CL1", "name", "desc", versionDate,
                ids, descs);
        codeLists[2] = new CodeList("CL0", "name1", "desc", versionDate,
                ids, descs);

        concepts[0] = new StatisticalConcept("CONCEPT0", "Concept", "1abc", versionDate);
        concepts[1] = new StatisticalConcept("CONCEPT1", "Concept", "1abc", versionDate);
        concepts[2] = new StatisticalConcept("CONCEPT0", "Concept1", "1abc", versionDate);

        // create KeyFamily components for a KeyFamily
        components[0] =
            new KeyFamilyComponent("CONCEPT1", "4", "1", "AN5", "2", "", "CL_TEST");
        components[1] =
            new KeyFamilyComponent("FREQ", "4", "2", "AN5", "2", "", "CL_TEST");
        components[2] =
            new KeyFamilyComponent("CONCEPT3", "Z09", "3", "AN5", "1", "5", "CL_TEST");

        keyFamilies[0] =
            new KeyFamily("KF0", "name", "desc", versionDate, components);
        keyFamilies[1] =
            new KeyFamily("KF1", "name", "desc", versionDate, components);
        keyFamilies[2] =
            new KeyFamily("KF0", "name1", "desc", versionDate, components);
    }

   /**
     * Tear Down: called after EVERY test case method
     */
    protected void tearDown() {
        // deallocate resources
        keyFamilies = null;
        codeLists = null;
        concepts = null;
    }

    // ---------------Test Suite-------------
    /**
     * Standard JUnit framework method.
     *
     * @return  TestSuite for this class
     */
    public static Test suite() {
        // JUnit 3 builds the suite by reflection from the public methods whose names start with
        // "test".
        return new TestSuite(MaintenanceAgencyTest.class);
    }

    /**
     * Standard JUnit framework method: launches the test cases from the command line.
     *
     * @param  args  String array of the command line arguments
     */
    public static void main(String[] args) {
        String[] testCaseName = new String[1];
        testCaseName[0] = MaintenanceAgencyTest.class.getName();
        // Runs this class's suite through the text runner when started from the command line.
        TestRunner.main(testCaseName);
    }

    // ---------------Test Cases-------------

    /**
     * Tests construction with all valid parameters and checks field values.
     */
    public void testFields() {
        // The id passed to the constructor must come back unchanged.
        MaintenanceAgency a1 = new MaintenanceAgency("ECB");
        assertEquals("ECB", a1.getId());
    }

    /**
     * Tests code list operations.
     */
    public void testCodeList() {
        MaintenanceAgency a1 = new MaintenanceAgency("ECB");
        a1.putCodeList(codeLists[0]);
        a1.putCodeList(codeLists[1]);
        assertEquals("0", codeLists[0], a1.getCodeList(codeLists[0].getId()));
        assertEquals("1", codeLists[1], a1.getCodeList(codeLists[1].getId()));

        // insert one with the same id
        a1.putCodeList(codeLists[2]);
        // After a put with an id already present, a lookup under "CL0" must return the newer
        // element, not the first one.
        assertEquals("2", codeLists[2], a1.getCodeList(codeLists[0].getId()));

        // check the iterator
        Iterator it;
        int i = 0;
        // Walks all elements, checking on each step that remove is refused and counting the
        // elements.
        for (it = a1.codeListIterator(); it.hasNext();) {
            it.next();
            try {
                // Calling remove right after next is legal for a plain HashMap iterator, so only
                // the read-only wrapper can cause the exception.
                it.remove();
                fail("No UnsupportedOperationException.");
            } catch (UnsupportedOperationException e) {
                // o.k.
            }
            i++;
        }
        // Three puts but only two distinct ids, so the replacement must leave exactly 2 elements.
        assertEquals("i", 2, i);

        // Both ids must still be present after the replacement.
        assertTrue("8", a1.containsCodeList(codeLists[0].getId()));
        assertTrue("9", a1.containsCodeList(codeLists[1].getId()));
    }

    /**
     * Tests concept operations.
     */
    public void testConcept() {
        MaintenanceAgency a1 = new MaintenanceAgency("ECB");
        a1.putStatisticalConcept(concepts[0]);
        a1.putStatisticalConcept(concepts[1]);
        assertEquals("0", concepts[0], a1.getStatisticalConcept(concepts[0].getId()));
        assertEquals("1", concepts[1], a1.getStatisticalConcept(concepts[1].getId()));

        // insert one with the same id
        a1.putStatisticalConcept(concepts[2]);
        // As with code lists, the lookup under "CONCEPT0" must return the replacing concept.
        assertEquals("2", concepts[2], a1.getStatisticalConcept(concepts[0].getId()));

        // check the iterator
        Iterator it;
        int i = 0;
        for (it = a1.statisticalConceptIterator(); it.hasNext();) {
            it.next();
            try {
                it.remove();
                fail("No UnsupportedOperationException.");
            } catch (UnsupportedOperationException e) {
                // o.k.
            }
            i++;
        }
        assertEquals("i", 2, i);

        assertTrue("8", a1.containsStatisticalConcept(concepts[0].getId()));
        assertTrue("9", a1.containsStatisticalConcept(concepts[1].getId()));
    }

    /**
     * Tests key family operations.
     */
    public void testKeyFamilies() {
        MaintenanceAgency a1 = new MaintenanceAgency("ECB");
        a1.putKeyFamily(keyFamilies[0]);
        a1.putKeyFamily(keyFamilies[1]);
        assertEquals("0", keyFamilies[0], a1.getKeyFamily(keyFamilies[0].getId()));
        assertEquals("1", keyFamilies[1], a1.getKeyFamily(keyFamilies[1].getId()));

        // insert one with the same id
        a1.putKeyFamily(keyFamilies[2]);
        // As with code lists, the lookup under "KF0" must return the replacing key family.
        assertEquals("2", keyFamilies[2], a1.getKeyFamily(keyFamilies[0].getId()));

        // check the iterator
        Iterator it;
        int i = 0;
        for (it = a1.keyFamilyIterator(); it.hasNext();) {
            it.next();
            try {
                it.remove();
                fail("No UnsupportedOperationException.");
            } catch (UnsupportedOperationException e) {
                // o.k.
            }
            i++;
        }
        assertEquals("i", 2, i);

        assertTrue("8", a1.containsKeyFamily(keyFamilies[0].getId()));
        assertTrue("9", a1.containsKeyFamily(keyFamilies[1].getId()));
    }

}

package Int.ecb.gesmescb.metabase;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test class for Metabase.
 *
 */
public final class MetabaseTest extends TestCase {

    // --------------Members-----------------
    private Metabase metabase;

    private InterchangeBegin interchangeBegin;
    private InterchangeEnd interchangeEnd;
    private MessageBegin messageBeginECB, messageBeginBIS;
    private MessageEnd messageEndECB, messageEndBIS;
    private CodeList codeList;
    private KeyFamily keyFamily;
    private StatisticalConcept statisticalConcept;

    // --------------Constructor-----------------
    public MetabaseTest(String name) {
        super(name);
    }

    // ---------------Life Cycle Methods-------------------

    /**
     * Set up: called before EVERY test case method
     */
    protected void setUp() {
        // The Metabase is a shared singleton, so agencies left by an earlier test survive until
        // tearDown calls clear.
        metabase = Metabase.getMetabase();

        // create structural elements to insert into the metabase
        interchangeBegin =
            new InterchangeBegin("IREF0001", "DE2", "4F0", "000315124533", false);

        interchangeEnd = new InterchangeEnd("IREF0001");

        // Two messages with different agency ids, so the same elements end up in two separate
        // agencies.
        messageBeginECB =
            new MessageBegin("MREF0001", "4F0", "4F0", "ECB", "73", "subject: definitions",
                new Contact[0]);
        messageEndECB = new MessageEnd("MREF0001");

        messageBeginBIS =
            new MessageBegin("MREF0002", "4F0", "4F0", "BIS", "73", "subject: definitions",
                new Contact[0]);
        messageEndBIS = new MessageEnd("MREF0002");

        // The same element instances go to both agencies; each agency holds its own map entry
        // pointing to them.
        codeList =
            new CodeList("CL_TEST", "name", "desc", new Date(), new String[] { "A" },
                new String[] { "A" });
        statisticalConcept =
            new StatisticalConcept("SC_TEST", "Concept 1", "1abc", new Date());
        keyFamily =
            new KeyFamily("KF_TEST", "name", "desc", new Date(), new KeyFamilyComponent[0]);
    }

    /**
     * Tear Down: called after EVERY test case method
     */
    protected void tearDown() {
        // deallocate resources
        metabase.clear();

        // Calling clear on the singleton is what isolates the tests; nulling these fields only
        // drops references.
        interchangeBegin = null;
        interchangeEnd = null;
        messageBeginECB = null;
        messageEndECB = null;
        messageBeginBIS = null;
        messageEndBIS = null;
        codeList = null;
        statisticalConcept = null;
        keyFamily = null;
    }

    // ---------------Test Suite-------------
    /**
     * Standard JUnit framework method.
     *
     * @return  TestSuite for this class
     */
    public static Test suite() {
        return new TestSuite(MetabaseTest.class);
    }

    /**
     * Standard JUnit framework method: launches the test cases from the command line.
     *
     * @param  args  String array of the command line arguments
     */
    public static void main(String[] args) {
        String[] testCaseName = new String[1];
        testCaseName[0] = MetabaseTest.class.getName();
        TestRunner.main(testCaseName);
    }

    // ---------------Test Cases-------------

    /**
     * Tests a normal interchange, inserting the prepared structure elements
     * into the metabase, and test whether all elements have been found in the
     * metabase.
     */
    public void testNormalInterchange() {
        // clear the metabase
        metabase.clear();

        // test whether the metabase is empty:
        assertNull(metabase.getMaintenanceAgency("ECB"));

        // insert messages, codeList, etc. into the metabase:
        metabase.handle(interchangeBegin);

        // Order matters: elements count only between a MessageBegin and its MessageEnd; outside
        // that span they are logged and dropped.
        metabase.handle(messageBeginECB);
        metabase.handle(codeList);
        metabase.handle(statisticalConcept);
        metabase.handle(keyFamily);
        metabase.handle(messageEndECB);

        metabase.handle(messageBeginBIS);
        metabase.handle(codeList);
        metabase.handle(statisticalConcept);
        metabase.handle(keyFamily);
        metabase.handle(messageEndBIS);

        // The interchange end must not affect the agencies already stored.
        metabase.handle(interchangeEnd);

        // now ask for inserted elements:
        assertEquals(2, metabase.getMaintenanceAgencyCount());

        // check that all elements have been correctly found in the two MaintenanceAgencies:
        MaintenanceAgency agency;
        // Two agencies are expected, one for each distinct agency id, "ECB" and "BIS".
        agency = metabase.getMaintenanceAgency("ECB");
        assertNotNull(agency);
        assertEquals("Name o.k.", "ECB", agency.getId());

        assertNotNull(agency.getCodeList("CL_TEST"));
        // Unknown ids must yield null rather than throw.
        assertNull(agency.getCodeList("CL_XXX"));
        assertNotNull(agency.getStatisticalConcept("SC_TEST"));
        assertNull(agency.getStatisticalConcept("SC_XXX"));
        assertNotNull(agency.getKeyFamily("KF_TEST"));
        assertNull(agency.getKeyFamily("KF_XXX"));

        agency = metabase.getMaintenanceAgency("BIS");
        assertNotNull(agency);
        assertNotNull(agency.getCodeList("CL_TEST"));
        assertNull(agency.getCodeList("CL_XXX"));
        assertNotNull(agency.getStatisticalConcept("SC_TEST"));
        assertNull(agency.getStatisticalConcept("SC_XXX"));
        assertNotNull(agency.getKeyFamily("KF_TEST"));
        assertNull(agency.getKeyFamily("KF_XXX"));
    }

}

package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;

import java.util.Collections;
import java.util.Date;

import junit.framework.TestCase;

/**
 * Base class for the tests of {@link GESMESCBObjectFilter} implementations. It holds the
 * MessageBegin objects the tests send and helper methods asserting that the other kinds of
 * objects are accepted.
 */
public abstract class GESMESCBObjectFilterAdapterTest extends TestCase {

    /**
     * Update data message from AT2 to 4F0 for the ECB key family and dataset ECB_OB1.
     */
    protected static final MessageBegin DATA_MESSAGE_BEGIN =
        new MessageBegin("MREF0001", "AT2", "4F0", "ECB", "74", "Test message",
            Collections.EMPTY_SET, "ECB_OB1", "7", "20010329:1423", "", "", "ECB_OB1");

    /**
     * Delete data message for the same flow as {@link #DATA_MESSAGE_BEGIN}.
     */
    protected static final MessageBegin DELETE_MESSAGE_BEGIN =
        new MessageBegin("MREF0001", "AT2", "4F0", "ECB", "74", "Test message",
            Collections.EMPTY_SET, "ECB_OB1", "6", "20010329:1423", "", "", "ECB_OB1");

    /**
     * Structural definitions message from 4F0 to ZZZ for the ECB.
     */
    protected static final MessageBegin STRUCTURE_MESSAGE_BEGIN =
        new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "Test message",
            Collections.EMPTY_SET);

    private static final Date VERSION_DATE = new Date(0);

    private static final CodeList CODE_LIST =
        new CodeList("CL_TEST", "Test code list", "For testing filters", VERSION_DATE,
            new String[] {"A", "B"}, new String[] {"Alpha", "Beta"});

    private static final StatisticalConcept STATISTICAL_CONCEPT =
        new StatisticalConcept("SC_TEST", "Test concept", "For testing filters", VERSION_DATE);

    private static final KeyFamily KEY_FAMILY =
        new KeyFamily("KF_TEST", "Test key family", "For testing filters", VERSION_DATE,
            new KeyFamilyComponent[0]);

    private static final TimeSeries TIME_SERIES =
        new TimeSeries("ABC", "", "", Collections.EMPTY_LIST);

    private static final Attribute ATTRIBUTE =
        new Attribute("ABC", "", "", "TITLE", "Test title");

    public GESMESCBObjectFilterAdapterTest(String name) {
        super(name);
    }

    protected void acceptCodeList(GESMESCBObjectFilter filter) {
        assertTrue("CodeList OK", filter.accept(CODE_LIST));
    }

    protected void acceptStatisticalConcept(GESMESCBObjectFilter filter) {
        assertTrue("StatisticalConcept OK", filter.accept(STATISTICAL_CONCEPT));
    }

    protected void acceptKeyFamily(GESMESCBObjectFilter filter) {
        assertTrue("KeyFamily OK", filter.accept(KEY_FAMILY));
    }

    protected void acceptTimeSeries(GESMESCBObjectFilter filter) {
        assertTrue("TimeSeries OK", filter.accept(TIME_SERIES));
    }

    protected void acceptAttribute(GESMESCBObjectFilter filter) {
        assertTrue("Attribute OK", filter.accept(ATTRIBUTE));
    }
}

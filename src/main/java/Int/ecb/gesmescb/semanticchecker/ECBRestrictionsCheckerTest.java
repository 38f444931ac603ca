/*
 * Drives ECBRestrictionsChecker through the doTest helper inherited from CheckerBaseTest, with one
 * test method per restriction. Each case builds an ordered array of interchange, message, code
 * list, concept and time series items, mostly reusing the shared CheckerBaseTest fixtures and
 * changing one field at a time. In each array an ERROR or WARNING marker follows the item expected
 * to be flagged, items with no marker are the passing controls, and null closes the array. The
 * checker under test comes from checkerFactory, while suite and main locate this class by name
 * through classForName and cache it in a static field.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit class with test cases for {@link ECBRestrictionsChecker}.
 */
public class ECBRestrictionsCheckerTest extends CheckerBaseTest {

	/**
	 * Constructor.
	 * @param name name of this test case
	 */
    public ECBRestrictionsCheckerTest(String name) {
        // Passes the name straight to CheckerBaseTest; JUnit 3 uses this name to choose which test
        // method a given instance runs.
        super(name);
    }

    /**
     * Returns the checker to test by this class.
     * @return the checker to test
     */
    protected CheckerBase checkerFactory() {
        // Hook through which the base class obtains the checker; a new instance is built on every
        // call, so no checker state is shared through this method.
        return new ECBRestrictionsChecker();
    }

    /**
     * Adds the tests of this class to a test suite.
     * @return the test suite made of the tests added
     */
    public static Test suite() {
        // On the first call the class is loaded by name and stored in
        // ecbRestrictionsCheckerTestClass, and later calls reuse that cached Class. TestSuite then
        // gathers every public no-argument test method of the class by reflection.
        return new TestSuite(ecbRestrictionsCheckerTestClass == null ? (ecbRestrictionsCheckerTestClass = classForName("Int.ecb.gesmescb.semanticchecker.ECBRestrictionsCheckerTest")) : ecbRestrictionsCheckerTestClass);
    }

    /**
     * Runs the tests of this class and spits out the result.
     * @param args ignored
     */
    public static void main(String args[]) {
        // Resolves the class the same way suite does, so both share one cached Class object; only
        // its fully qualified name is handed on.
        String testCaseName[] = { (ecbRestrictionsCheckerTestClass == null ? (ecbRestrictionsCheckerTestClass = classForName("Int.ecb.gesmescb.semanticchecker.ECBRestrictionsCheckerTest")) : ecbRestrictionsCheckerTestClass).getName() };
        // The text runner takes the class name as its argument, builds that class's suite, runs it
        // and prints the results.
        junit.textui.TestRunner.main(testCaseName);
    }

    /**
     * Tests unknown senders or receivers in interchange begins.
     */
    public void testUnknownInterchangeSenderReceiver() {
        // Interchange whose sender is swapped for an unrecognised code while iref, receiver and
        // preparation time keep the shared fixture's values; the ERROR right after it marks the
        // expected rejection.
        doTest(false, new Object[] {
                new InterchangeBegin(CheckerBaseTest.INTERCHANGE_BEGIN.getIref(), "7G7", CheckerBaseTest.INTERCHANGE_BEGIN.getReceiver(), CheckerBaseTest.INTERCHANGE_BEGIN.getPreparationDateTime(), false), ERROR, CheckerBaseTest.INTERCHANGE_END,
                null
            });
        // Same interchange with the receiver swapped instead, so that sender and receiver are each
        // checked on their own.
        doTest(false, new Object[] {
                new InterchangeBegin(CheckerBaseTest.INTERCHANGE_BEGIN.getIref(), CheckerBaseTest.INTERCHANGE_BEGIN.getSender(), "7G7", CheckerBaseTest.INTERCHANGE_BEGIN.getPreparationDateTime(), false), ERROR, CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests unknown senders or receivers in message begins.
     */
    public void testUnknownMessageSenderReceiver() {
        // Message begin with an unknown sender, otherwise copied from the metadata fixture; a
        // MessageEnd built directly with reference MREF000001 closes it, followed by the fixture's
        // interchange end.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                new MessageBegin(CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMref(), "Aardvark", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getReceiver(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(), "73", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getIdentity(), contacts), ERROR, new MessageEnd("MREF000001"),
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
        // Unknown receiver in the message begin. Unlike every other case in this class, this one
        // passes true as the first argument of doTest.
        doTest(true, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                new MessageBegin(CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMref(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getSender(), "Aardvark", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(), "73", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getIdentity(), contacts), ERROR, new MessageEnd("MREF000001"),
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests use of agencies without a CL_ORGANISATION definition.
     */
    public void testAgencyWithoutCL_ORG() {
        // Two metadata messages with the same agency id and no CL_ORGANISATION item between them.
        // The first carries no marker and only the second, MREF000002, is followed by ERROR, so
        // the expected result depends on the order of the messages within one interchange.
        // getWithRef pairs the fixture's end segment with the second message's reference.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                new MessageBegin(CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMref(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getReceiver(), "BIS", "73", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getIdentity(), contacts),
                CheckerBaseTest.METADATA_MESSAGE_END,
                new MessageBegin("MREF000002", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getReceiver(), "BIS", "73", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getIdentity(), contacts), ERROR, getWithRef(CheckerBaseTest.METADATA_MESSAGE_END, "MREF000002"),
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests use of agencies outside CL_AGENCY.
     */
    public void testAgencyOutsideCL_AGENCY() {
        // A metadata message using agency id AGOPLEX carries the shared CL_ORGANISATION and
        // CL_AGENCY fixtures and passes with no marker. A later data message from the same agency
        // id, built from the data fixture's fields, is the one expected to raise ERROR.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                new MessageBegin(CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMref(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getReceiver(), "AGOPLEX", "73", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getIdentity(), contacts),
                CheckerBaseTest.CL_ORGANISATION,
                CheckerBaseTest.CL_AGENCY,
                CheckerBaseTest.METADATA_MESSAGE_END,
                new MessageBegin("MREF000002", CheckerBaseTest.DATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReceiver(), "AGOPLEX", CheckerBaseTest.DATA_MESSAGE_BEGIN.getFunction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getIdentity(), contacts, CheckerBaseTest.DATA_MESSAGE_BEGIN.getDataSetId(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getAction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getExtractionDateTime(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriod(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriodFormat(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getKeyFamilyId()), ERROR, getWithRef(CheckerBaseTest.DATA_MESSAGE_END, "MREF000002"),
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests use of only registered Dataset Ids in Data Message Begins.
     */
    public void testGoodDataSetIds() {
        // Three data messages that differ only in data set id and key family id: ECB_BOP1 with
        // ECB_BOP1, ECB_SSS with ECB_BOP1, and ECB_BODI with ECB_BBODI. No marker follows any of
        // them, so all three are expected to pass. The first reuses the metadata fixture's
        // reference with the data fixture's other fields.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                new MessageBegin(CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMref(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReceiver(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getFunction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getIdentity(), contacts, "ECB_BOP1", CheckerBaseTest.DATA_MESSAGE_BEGIN.getAction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getExtractionDateTime(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriod(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriodFormat(), "ECB_BOP1"),
                CheckerBaseTest.DATA_MESSAGE_END,
                new MessageBegin("MREF000002", CheckerBaseTest.DATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReceiver(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getFunction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getIdentity(), contacts, "ECB_SSS", CheckerBaseTest.DATA_MESSAGE_BEGIN.getAction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getExtractionDateTime(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriod(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriodFormat(), "ECB_BOP1"), getWithRef(CheckerBaseTest.DATA_MESSAGE_END, "MREF000002"),
                new MessageBegin("MREF000003", CheckerBaseTest.DATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReceiver(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getFunction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getIdentity(), contacts, "ECB_BODI", CheckerBaseTest.DATA_MESSAGE_BEGIN.getAction(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getExtractionDateTime(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriod(), CheckerBaseTest.DATA_MESSAGE_BEGIN.getReportingPeriodFormat(), "ECB_BBODI"), getWithRef(CheckerBaseTest.DATA_MESSAGE_END, "MREF000003"),
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests leading or trailing whitespace or sequentially occurring whitespace in code descriptions.
     */
    public void testWhitespaceInCodeDescription() {
        // Five code lists, each holding one code and one description. Only the trimmed description
        // passes; a trailing space, a description made of a single space, a leading space and a
        // doubled inner space each expect a WARNING. CL_BEG_SPC appears twice with different
        // descriptions and each occurrence gets its own warning.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.METADATA_MESSAGE_BEGIN,
                new CodeList("CL_TRIMMED", "Nice descriptions", "", new String[] {
                        "SAU"
                    }, new String[] {
                        "Female pig"
                    }),
                new CodeList("CL_END_SPC", "Whitespace at end descriptions", "", new String[] {
                        "SAU"
                    }, new String[] {
                        "Female pig "
                    }), WARNING,
                new CodeList("CL_BEG_SPC", "Whitepsace at beginning descriptions", "", new String[] {
                        "SAU"
                    }, new String[] {
                        " "
                    }), WARNING,
                new CodeList("CL_BEG_SPC", "Whitepsace at beginning descriptions", "", new String[] {
                        "SAU"
                    }, new String[] {
                        " female pig"
                    }), WARNING,
                new CodeList("CL_MULTI_SPC", "Multiple whitespace descriptions", "", new String[] {
                        "SAU"
                    }, new String[] {
                        "Female  pig"
                    }), WARNING,
                CheckerBaseTest.METADATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests empty code descriptions.
     */
    public void testEmptyCodeDescription() {
        // An empty description string is expected to give a WARNING, the same level as the
        // whitespace cases, not an ERROR.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.METADATA_MESSAGE_BEGIN,
                new CodeList("CL_END_SPC", "Empty code descriptions", "", new String[] {
                        "SAU"
                    }, new String[] {
                        ""
                    }), WARNING,
                CheckerBaseTest.METADATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests concepts inside and outside CL_CONCEPT in Meta Data Messages.
     */
    public void testConceptInsideOutsideCL_CONCEPT() {
        // The message overrides the fixture's agency id. CL_CONCEPT here lists only SAU, so the
        // concept SAU passes and EBER, which is absent from that list, expects an ERROR.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                new MessageBegin(CheckerBaseTest.METADATA_MESSAGE_BEGIN.getMref(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getSender(), CheckerBaseTest.METADATA_MESSAGE_BEGIN.getReceiver(), "EUROSTAT", "73", CheckerBaseTest.METADATA_MESSAGE_BEGIN.getIdentity(), contacts),
                new CodeList("CL_CONCEPT", "Concepts list", "", new String[] {
                        "SAU"
                    }, new String[] {
                        "Female pig"
                    }),
                new StatisticalConcept("SAU", "Name of female pig", "", ""),
                new StatisticalConcept("EBER", "Name of male pig", "", ""), ERROR,
                CheckerBaseTest.METADATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests whether dimensions have exclusively CL_DIMn codes and attributes exclusively CL_ATTn codes.
     */
    public void testAssignDimensionWithInvalidCodeListCodes() {
        // KF1 follows each code list: after CL_ATT1 it passes, and after CL_DIM1 it expects ERROR.
        // The two lists hold identical codes and descriptions and differ only in their id, so the
        // id alone decides the outcome.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.METADATA_MESSAGE_BEGIN,
                new CodeList("CL_ATT1", "test undim", "", new String[] {
                        "A", "B-C"
                    }, new String[] {
                        "Alpha", "Beta-Gamma"
                    }), 
                CheckerBaseTest.KF1,
                new CodeList("CL_DIM1", "test undim", "", new String[] {
                        "A", "B-C"
                    }, new String[] {
                        "Alpha", "Beta-Gamma"
                    }), 
                CheckerBaseTest.KF1,
                ERROR,
                CheckerBaseTest.METADATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests code lists with an empty code assigned to dimensions and attributes.
     */
    public void testAssignDimensionWithEmptyCodeListCode() {
        // Same layout as the case above, with an empty code in place of B-C: the key family after
        // CL_ATT1 passes and the one after CL_DIM1 expects ERROR.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.METADATA_MESSAGE_BEGIN,
                new CodeList("CL_ATT1", "test undim", "", new String[] {
                        "A", ""
                    }, new String[] {
                        "Alpha", "Zeta"
                    }), 
                CheckerBaseTest.KF1,
                new CodeList("CL_DIM1", "test undim", "", new String[] {
                        "A", ""
                    }, new String[] {
                        "Alpha", "Zeta"
                    }), 
                CheckerBaseTest.KF1,
                ERROR,
                CheckerBaseTest.METADATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests whether freq. codes match time formats.
     */
    public void testFreqTimeFormatMismatch() {
        // Both series carry the same period 20021, attribute 608 and observation; only the first
        // key part differs, Q passing and H flagged, so the period's format is judged against that
        // first key part.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.DATA_MESSAGE_BEGIN,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        CheckerBaseTest.OBS_ARR[1]
                    }),
                new TimeSeries("H.A.DO", "20021", "608", new Observation[] {
                        CheckerBaseTest.OBS_ARR[1]
                    }), ERROR,
                CheckerBaseTest.DATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests whether an observation has a value or is missing.
     */
    public void testMissingValue() {
        // A numeric value such as 13.6E6 with status A passes, while the missing-value marker -
        // with status A expects an ERROR.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.DATA_MESSAGE_BEGIN,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("13.6E6", "A", "", "")
                    }),
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("-", "A", "", "")
                    }), ERROR,
                CheckerBaseTest.DATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests combinations of missing or present values with observation statuses.
     */
    public void testMissingStatus() {
        // The series come in pairs per status. With H, L, M and Q, the value - passes and the
        // value 13.6 expects ERROR. S appears only with -, which passes.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.DATA_MESSAGE_BEGIN,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("-", "H", "", "") // valid time status
                    }),
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("13.6", "H", "", "") // invalid time status
                    }), ERROR,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("-", "L", "", "") // valid time status
                    }),
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("13.6", "L", "", "") // invalid time status
                    }), ERROR,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("-", "M", "", "") // valid time status
                    }),
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("13.6", "M", "", "") // invalid time status
                    }), ERROR,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("-", "S", "", "") // valid time status
                    }),
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("-", "Q", "", "") // valid time status
                    }),
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("13.6", "Q", "", "") // invalid time status
                    }), ERROR,
                CheckerBaseTest.DATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests observations with break status "C".
     */
    public void testBreakStatus() {
        // Each observation has C in its third field. Status A with 14 in the fourth field expects
        // ERROR, status B with an empty fourth field expects WARNING, and status B with - in the
        // fourth field passes.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.DATA_MESSAGE_BEGIN,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("12", "A", "C", "14")
                    }), ERROR,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("12", "B", "C", "")
                    }), WARNING,
                new TimeSeries("Q.A.DO", "20021", "608", new Observation[] {
                        new Observation("12", "B", "C", "-") // missing value allowed here
                    }),
                CheckerBaseTest.DATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests whether empty observation have an empty observation status.
     */
    public void testEmptyObservation() {
        // One series of four observations: two filled ones with status and flag values, and
        // between them one built from four empty strings and Observation.EMPTY_OBSERVATION. No
        // marker follows, so empty observations placed between filled ones are expected to pass.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.DATA_MESSAGE_BEGIN,
                new TimeSeries(
                    "W.A.DI", "200507200511", "716", new Observation[] {
                        new Observation("14", "B", "F", "0.14"),
                        new Observation("", "", "", ""),
                        Observation.EMPTY_OBSERVATION,
                        new Observation("13.7", "E", "N", "")
                    }),
                CheckerBaseTest.DATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Tests missing values with observation status "B".
     */
    public void testEmptyObsWithBreak() {
        // Each series has value - with status B and varies only the fourth field: - and 45 pass,
        // while an empty fourth field expects WARNING. Each series uses a different key, DO1, DO2
        // and DO3.
        doTest(false, new Object[] {
                CheckerBaseTest.INTERCHANGE_BEGIN,
                CheckerBaseTest.DATA_MESSAGE_BEGIN,
                new TimeSeries("Q.A.DO1", "20021", "608", new Observation[] {
                        new Observation("-", "B", "", "-")
                    }),
                new TimeSeries("Q.A.DO2", "20021", "608", new Observation[] {
                        new Observation("-", "B", "", "45")
                    }),
                new TimeSeries("Q.A.DO3", "20021", "608", new Observation[] {
                        new Observation("-", "B", "", "")
                    }), WARNING,
                CheckerBaseTest.DATA_MESSAGE_END,
                CheckerBaseTest.INTERCHANGE_END,
                null
            });
    }

    /**
     * Lazily filled cache of this test's Class, shared by suite and main; it stays null until one
     * of them first runs.
     */
    static Class ecbRestrictionsCheckerTestClass;

    /**
     * Looks up a class by its fully qualified name for the static entry points above.
     */
    static Class classForName(String className) {
        try {
            // The single-argument Class.forName loads and initialises the class through the
            // caller's class loader.
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            // Rethrows as the unchecked NoClassDefFoundError, keeping only the message, so suite
            // and main need no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}

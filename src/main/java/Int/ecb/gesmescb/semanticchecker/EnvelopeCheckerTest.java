/*
 * Exercises EnvelopeChecker through the sequence-driven harness inherited from
 * SequenceCheckerTest. checkerFactory supplies the checker, and each test passes doTest an ordered
 * array of interchange and message events, with an ERROR or WARNING marker placed after the event
 * expected to provoke a finding and null closing most lists. Interchange tests change one header
 * field at a time (reference format, sender and receiver length, preparation date and time) and
 * pair matching or mismatching end references. Message tests change one header field, usually
 * copying every other field from the shared METADATA_MESSAGE_BEGIN or DATA_MESSAGE_BEGIN events
 * through their getters, and also cover reference numbering across consecutive messages.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit class to test the EnvelopeChecker.
 */

public class EnvelopeCheckerTest extends SequenceCheckerTest {

    /**
     * Constructor for EnvelopeCheckerTest.
     * @param name the name of the test case
     */
    public EnvelopeCheckerTest(String name) {
        // JUnit 3 runs each public test method on a separate instance, and this name selects which
        // method the instance runs.
        super(name);
    }

    /**
     * Overrides the harness hook so that every inherited doTest run drives an EnvelopeChecker
     * rather than another checker.
     */
    protected CheckerBase checkerFactory() {
        // A new checker is returned on each call, so no state carries over from one doTest call to
        // the next.
        return new EnvelopeChecker();
    }

    /**
     * Builds a string of exactly length copies of filler. It is used to push text fields past the
     * lengths the checker accepts.
     */
    protected static String longString(int length, char filler) {
        // The buffer's initial capacity equals the final length, so appending never has to grow
        // it. A negative length makes the StringBuffer constructor throw
        // NegativeArraySizeException.
        StringBuffer aBuffer = new StringBuffer(length);
        // With length 0 the loop body never runs and the result is the empty string.
        for (int i = 0; i < length; i++) {
            aBuffer.append(filler);
        }
        // For example, longString(3, 'B') appends three times and returns "BBB".
        return aBuffer.toString();
    }

    /**
     * Shorthand for longString(length, 'B'). The tests use it for every oversized field except
     * none, so 'B' is the only filler they use.
     */
    protected static String longString(int length) {
        // longString(36) therefore yields 36 'B' characters, the length used for the oversized
        // sender, receiver, subject, contact name and data set tests.
        return longString(length, 'B');
    }

    /**
     * Lets JUnit 3 collect every public method whose name starts with "test" via reflection.
     */
    public static Test suite() {
        // Methods such as unknownContactChannelType, which lack the "test" prefix, are not
        // collected here and run only through their wrappers.
        return new TestSuite(EnvelopeCheckerTest.class);
    }

    /**
     * Allows the class to be run directly from the command line without a separate suite.
     */
    public static void main(String[] args) {
        // TestRunner.main expects class names as arguments, so the fully qualified name of this
        // class is passed as the only element.
        String[] testCaseName = { EnvelopeCheckerTest.class.getName() };
        // The JUnit 3 text runner loads the named class, builds its suite and prints the results
        // to the console.
        TestRunner.main(testCaseName);
    }

    // Interchange tests

    public void testIrev() {
        // The reference starts with "IREV" instead of the "IREF" prefix used by the valid
        // interchanges, so the opening event alone is expected to raise an error. The list stops
        // at the ERROR marker, with no interchange end and no closing null.
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREV000001",
                                        "4F0",
                                        "ZZZ",
                                        "970525:0950",
                                        false),
                   ERROR
               }
               );
    }

    /**
     * Reads the same as the interchange-prefix test but targets reference length.
     */
    public void testTooShortIref() {
        // "IREF00001" has five digits after the prefix, one fewer than the six in the valid
        // reference "IREF000001".
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF00001",
                                        "4F0",
                                        "ZZZ",
                                        "970525:0950",
                                        false),
                   ERROR
               }
               );
    }

    /**
     * Covers a reference whose numeric part carries a sign.
     */
    public void testNegativeIref() {
        // "IREF-00001" keeps the ten-character length of a valid reference but puts a minus sign
        // in the number, so only the sign can be responsible for the expected error.
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF-00001",
                                        "4F0",
                                        "ZZZ",
                                        "970525:0950",
                                        false),
                                        ERROR
               }
               );
    }

    /**
     * Covers a reference whose numeric part is not plain decimal digits.
     */
    public void testUnparsableIref() {
        // "IREF0x0001" is also ten characters long, but the hexadecimal-style "0x" cannot be read
        // as a decimal count.
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF0x0001",
                                        "4F0",
                                        "ZZZ",
                                        "970525:0950",
                                        false),
                   ERROR
               }
               );
    }

    /**
     * Unlike the reference tests, this one continues past the error with INTERCHANGE_END and null,
     * showing that a bad sender does not stop the envelope from closing normally.
     */
    public void testTooLongSender() {
        // The sender is 36 'B' characters, while the reference, receiver and date are copied from
        // the valid interchange, so the sender length alone accounts for the error.
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF000001",
                                        longString(36),
                                        "ZZZ",
                                        "970525:0950",
                                        false),
                   ERROR,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Mirrors the sender test, with the length violation moved to the receiver.
     */
    public void testTooLongReceiver() {
        // Only the receiver differs from the valid interchange header: 36 'B' characters in place
        // of "ZZZ".
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF000001",
                                        "4F0",
                                        longString(36),
                                        "970525:0950",
                                        false),
                   ERROR,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Targets a date that cannot be parsed at all, as opposed to a parsable but impossible one.
     */
    public void testUnparsableDate() {
        // "97Jul29:0950" uses letters where the valid "970525:0950" has two month digits, so the
        // date part cannot be read as six digits.
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF000001",
                                        "4F0",
                                        "ZZZ",
                                        "97Jul29:0950",
                                        false),
                   ERROR,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Targets a calendar date that is well formed but does not exist.
     */
    public void testInvalidPrepDate() {
        // "970229" reads as year 97, month 02, day 29. Because 1997 is not a leap year, February
        // has only 28 days, so the date is rejected even though every part is numeric.
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF000001",
                                        "4F0",
                                        "ZZZ",
                                        "970229:0950",
                                        false),
                   ERROR,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Targets the time half of the preparation stamp.
     */
    public void testInvalidPrepTime() {
        // "0960" reads as 09 hours and 60 minutes. Minutes run from 00 to 59, so the time is
        // invalid while the date "970227" is valid.
        doTest(true,
               new Object[] {

                   new InterchangeBegin("IREF000001",
                                        "4F0",
                                        "ZZZ",
                                        "970227:0960",
                                        false),
                   ERROR,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The baseline interchange that passes: a valid header followed by an end event with the same
     * reference, with no ERROR marker expected.
     */
    public void testNiceShortInterchange() {
        // new String creates a distinct object with the same characters, so a match here depends
        // on the references being compared by content rather than by identity.
        doTest(true,
               new Object[] {
                   new InterchangeBegin("IREF000001",
                                        "4F0",
                                        "ZZZ",
                                        "970525:0950",
                                        false),
                   new InterchangeEnd(new String("IREF000001")),
                   null
               }
        );
    }

    /**
     * Opens the interchange as "IREF000001" and closes it as "IREF000002", so the ERROR marker
     * follows the end event.
     */
    public void testBadShortInterchange() {
        // Unlike the header tests, the marker sits after the end event and not after the begin,
        // because the mismatch can only be detected once the closing reference arrives.
        doTest(true,
               new Object[] {
                   new InterchangeBegin("IREF000001",
                                        "4F0",
                                        "ZZZ",
                                        "970525:0950",
                                        false),
                   new InterchangeEnd("IREF000002"),
                   ERROR,
                   null
               }
        );
    }

    // Message tests

    public void testMruf() {
        // "MRUF" replaces the "MREF" prefix. Because the message still closes with a matching
        // MessageEnd and the interchange ends, only the header reference is being tested.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin("MRUF000001",
                                    "4F0",
                                    "ZZZ",
                                    "ECB",
                                    "73",
                                    "subject",
                                    contacts),
                   ERROR,
                   new MessageEnd("MRUF000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The message counterpart of the short interchange reference test.
     */
    public void testTooShortMref() {
        // "MREF00001" has five digits where the valid first message reference "MREF000001" has
        // six.
        doTest(true,
               new Object[] {

                   INTERCHANGE_BEGIN,
                   new MessageBegin("MREF00001",
                                    "4F0",
                                    "ZZZ",
                                    "ECB",
                                    "73",
                                    "subject",
                                    contacts),
                   ERROR,
                   new MessageEnd("MREF00001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Unlike the interchange tests, message references are also checked for being too long.
     */
    public void testTooLongMref() {
        // "MREF0000001" has seven digits, one more than the six in "MREF000001".
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin("MREF0000001",
                                    "4F0",
                                    "ZZZ",
                                    "ECB",
                                    "73",
                                    "subject",
                                    contacts),
                   ERROR,
                   new MessageEnd("MREF0000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Covers a signed message reference number.
     */
    public void testNegativeMref() {
        // "MREF-00001" keeps the ten-character length, so the sign is the only fault in the
        // reference.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin("MREF-00001",
                                    "4F0",
                                    "ZZZ",
                                    "ECB",
                                    "73",
                                    "subject",
                                    contacts),
                   ERROR,
                   new MessageEnd("MREF-00001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Covers a message reference number that is not plain decimal.
     */
    public void testUnparseableMref() {
        // "MREF0x0001" keeps the ten-character length but contains "0x", so it cannot be parsed as
        // a decimal count.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin("MREF0x0001",
                                    "4F0",
                                    "ZZZ",
                                    "ECB",
                                    "73",
                                    "subject",
                                    contacts),
                   ERROR,
                   new MessageEnd("MREF0x0001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * A well-formed reference is still rejected if it does not fit the message's position in the
     * interchange.
     */
    public void testBadFirstMref() {
        // As the first message after INTERCHANGE_BEGIN, "MREF000002" is expected to fail, which
        // implies that numbering starts at 000001.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin("MREF000002",
                                    "4F0",
                                    "ZZZ",
                                    "ECB",
                                    "73",
                                    "subject",
                                    contacts),
                   ERROR,
                   new MessageEnd("MREF000002"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * After one complete metadata message, the next reference jumps to 000003, skipping 000002,
     * and an error is expected on that begin event.
     */
    public void testBadSecondMref() {
        // The first message pair is the shared valid one, so any error can only come from the
        // second reference.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   METADATA_MESSAGE_BEGIN,
                   METADATA_MESSAGE_END,
                   new MessageBegin("MREF000003",
                                    "4F0",
                                    "ZZZ",
                                    "ECB",
                                    "73",
                                    "subject",
                                    contacts),
                   ERROR,
                   new MessageEnd("MREF000003"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * This test and the following ones copy every header field from METADATA_MESSAGE_BEGIN except
     * the one under test, so a single field is responsible for the expected error.
     */
    public void testTooLongSubject() {
        // The subject, which is the identity position in the constructor, is 36 'B' characters.
        // The closing MessageEnd uses "MREF000001", which is assumed to match
        // METADATA_MESSAGE_BEGIN.getMref() for the end to pair correctly.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(METADATA_MESSAGE_BEGIN.getMref(),
                                    METADATA_MESSAGE_BEGIN.getSender(),
                                    METADATA_MESSAGE_BEGIN.getReceiver(),
                                    METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    "73",
                                    longString(36),
                                    contacts),
                   ERROR,
                   new MessageEnd("MREF000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The contact's first field is "AV" where the other contact tests use "CC", and that change is
     * expected to raise an error.
     */
    public void testUnknownContactFunction() {
        // Only the contacts array differs from the shared metadata header. The channels list used
        // elsewhere is reused, so the channels themselves are not what is being tested.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(METADATA_MESSAGE_BEGIN.getMref(),
                                    METADATA_MESSAGE_BEGIN.getSender(),
                                    METADATA_MESSAGE_BEGIN.getReceiver(),
                                    METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    "73",
                                    METADATA_MESSAGE_BEGIN.getIdentity(),
                                    new Contact[] {new Contact("AV", "Bop", "Sami", channels)}
                   ),
                   ERROR,
                   new MessageEnd("MREF000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Checks the length limit on the contact's second field.
     */
    public void testTooLongContactIdentity() {
        // The second field of the Contact is 18 'B' characters, while the function stays "CC" and
        // the name "Sami".
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(METADATA_MESSAGE_BEGIN.getMref(),
                                    METADATA_MESSAGE_BEGIN.getSender(),
                                    METADATA_MESSAGE_BEGIN.getReceiver(),
                                    METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    "73",
                                    METADATA_MESSAGE_BEGIN.getIdentity(),
                                    new Contact[] {new Contact("CC", longString(18), "Sami", channels)}
                   ),
                   ERROR,
                   new MessageEnd("MREF000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Checks the length limit on the contact name.
     */
    public void testTooLongContactName() {
        // The third field of the Contact is 36 'B' characters, while the function "CC" and the
        // identity "BoP" are kept.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(METADATA_MESSAGE_BEGIN.getMref(),
                                    METADATA_MESSAGE_BEGIN.getSender(),
                                    METADATA_MESSAGE_BEGIN.getReceiver(),
                                    METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    "73",
                                    METADATA_MESSAGE_BEGIN.getIdentity(),
                                    new Contact[] {new Contact("CC", "BoP", longString(36), channels)}
                   ),
                   ERROR,
                   new MessageEnd("MREF000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * JUnit 3 only collects methods prefixed with "test", so this wrapper is the route by which
     * the scenario below runs.
     */
    public void testUnknownContactChannelType() {
        // Delegates the whole scenario. The expected sequence lives in the callee.
        unknownContactChannelType();
    }

    /**
     * Public and unprefixed, so TestSuite does not run it on its own. It runs only when called, as
     * the wrapper above does.
     */
    public void unknownContactChannelType() {
        // The single channel has type "AV", while the channel length test uses "TE" with the same
        // contact, so the channel type alone is expected to trigger the error.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(METADATA_MESSAGE_BEGIN.getMref(),
                                    METADATA_MESSAGE_BEGIN.getSender(),
                                    METADATA_MESSAGE_BEGIN.getReceiver(),
                                    METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    "73",
                                    METADATA_MESSAGE_BEGIN.getIdentity(),
                                    new Contact[] {new Contact("CC", "BoP", "Sumo",
                                                               new ContactChannel[] {new ContactChannel("AV", "0815")})}
                   ),
                   ERROR,
                   new MessageEnd("MREF000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Another wrapper. TestSuite runs it, and it runs the unprefixed method below.
     */
    public void testTooLongContactChannelNumber() {
        // Delegates the whole scenario. The expected sequence lives in the callee.
        tooLongContactChannelNumber();
    }

    /**
     * Public and unprefixed, so it is not collected by TestSuite and runs only through the
     * wrapper.
     */
    public void tooLongContactChannelNumber() {
        // The channel type is "TE" and the channel number is 513 'B' characters, so only the
        // number's length differs from a channel the checker accepts.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(METADATA_MESSAGE_BEGIN.getMref(),
                                    METADATA_MESSAGE_BEGIN.getSender(),
                                    METADATA_MESSAGE_BEGIN.getReceiver(),
                                    METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    "73",
                                    METADATA_MESSAGE_BEGIN.getIdentity(),
                                    new Contact[] {new Contact("CC", "BoP", "Sumo",
                                                               new ContactChannel[] {new ContactChannel("TE", longString(513))})}
                   ),
                   ERROR,
                   new MessageEnd("MREF000001"),
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The data-message tests copy every field from DATA_MESSAGE_BEGIN through the long constructor
     * and override one of them. Here the maintenance agency is "Aardvark" instead of the value
     * used in valid headers.
     */
    public void testUnknownMaintenanceAgency() {
        // Every field other than the agency is copied from DATA_MESSAGE_BEGIN, and the closing
        // DATA_MESSAGE_END is expected to pair with it.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    "Aardvark",
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriod(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriodFormat(),
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Each loop pass runs a complete interchange with a function-"73" header in which exactly one
     * of the six trailing data fields is non-empty. Every pass is expected to produce an error.
     */
    public void testStatDefsWithNonzeroFields() {
        // The positions match the long constructor's trailing parameters: data set id, action,
        // extraction date-time, reporting period, period format and key family id.
        String foo[] = new String[] {
            "ECB_BOP1", "7", "200012052219", "20002010", "702", "ECB_BOP1"
        };
        // Six passes, one for each element. For example, with i == 2 only the extraction date-time
        // "200012052219" is passed and the other five are "".
        for (int i = 0; i < foo.length; ++i) {
            // Each pass calls doTest with a new sequence and so a new checker from checkerFactory,
            // so a finding in one pass cannot leak into the next.
            doTest(true,
                   new Object[] {
                       INTERCHANGE_BEGIN,
                       new MessageBegin("MREF000001",
                                        "4F0",
                                        "ZZZ",
                                        "ECB",
                                        "73",
                                        "Junk data to shred",
                                        contacts,
                                        i == 0 ? foo[i] : "",
                                        i == 1 ? foo[i] : "",
                                        i == 2 ? foo[i] : "",
                                        i == 3 ? foo[i] : "",
                                        i == 4 ? foo[i] : "",
                                        i == 5 ? foo[i] : ""),
                       ERROR,
                       new MessageEnd("MREF000001"),
                       INTERCHANGE_END,
                       null
                   }
            );
        }
    }

    /**
     * The data set id is 36 'B' characters, while the other data fields come from
     * DATA_MESSAGE_BEGIN.
     */
    public void testTooLongDSI() {
        // The overlong value sits in the eighth constructor position, which the other tests fill
        // with getDataSetId().
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    longString(36),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriod(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriodFormat(),
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * An action code that is not recognised is expected to be an error.
     */
    public void testInvalidAction() {
        // "invalide" replaces getAction() in the ninth position. Compare the test below, where "0"
        // produces only a warning.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    "invalide",
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriod(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriodFormat(),
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The action "0" is expected to raise a WARNING instead of an ERROR, so the message is
     * accepted with a notice.
     */
    public void testTestingAction() {
        // Apart from the action, the header is identical to DATA_MESSAGE_BEGIN.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    "0",
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriod(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriodFormat(),
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   WARNING,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * A well-formed extraction timestamp is expected to produce a WARNING, not an ERROR. The test
     * name ties this to how late the timestamp is.
     */
    public void testTooLateExtractionDateTime() {
        // "200212051430" reads as a valid calendar date and time, so the finding depends on its
        // position in time, not on its format.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    "200212051430",
                                    DATA_MESSAGE_BEGIN.getReportingPeriod(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriodFormat(),
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   WARNING,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * A malformed calendar date in the extraction stamp is expected to be an ERROR.
     */
    public void testInvalidExtractionDateTime() {
        // "200202291340" puts 29 February in 2002, which is not a leap year, so the date does not
        // exist.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    "200202291340",
                                    DATA_MESSAGE_BEGIN.getReportingPeriod(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriodFormat(),
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The period "2001022920010320" combines two eight-digit dates. The first, 2001-02-29, does
     * not exist because 2001 is not a leap year, and the format code "711" is supplied alongside
     * it.
     */
    public void testInvalidReportingPeriod() {
        // Only the reporting period and its format differ from DATA_MESSAGE_BEGIN.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    "2001022920010320",
                                    "711",
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );

    }

    /**
     * The period "20022000" splits into 2002 followed by 2000, so its end comes before its start,
     * and the format code is "702".
     */
    public void testNegativeReportingPeriod() {
        // Only the reporting period and its format differ from DATA_MESSAGE_BEGIN.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    "20022000",
                                    "702",
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * No marker appears in the sequence: an empty reporting period together with an empty format
     * is expected to pass, unlike the non-empty invalid cases around it.
     */
    public void testNoReportingPeriod() {
        // Both the period and the format are "", so the checker must accept that the pair is
        // absent.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    "",
                                    "",
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The format "711x" has a non-digit character, while the period "200103200105" is the same one
     * used in the unknown-format test below.
     */
    public void testInvalidReportingPeriodFormat() {
        // Only the period and its format differ from DATA_MESSAGE_BEGIN.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    "200103200105",
                                    "711x",
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The format "910" is all digits but is expected to be rejected as unknown. The period matches
     * the one in the test above, so only the format changes between the two.
     */
    public void testUnknownReportingPeriodFormat() {
        // Only the period and its format differ from DATA_MESSAGE_BEGIN.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    "200103200105",
                                    "910",
                                    DATA_MESSAGE_BEGIN.getKeyFamilyId()),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The key family id "SUCCULENTS" replaces getKeyFamilyId() in the last position and is
     * expected to be rejected.
     */
    public void testUnknownKF() {
        // All other fields are copied from DATA_MESSAGE_BEGIN.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(DATA_MESSAGE_BEGIN.getMref(),
                                    DATA_MESSAGE_BEGIN.getSender(),
                                    DATA_MESSAGE_BEGIN.getReceiver(),
                                    DATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    DATA_MESSAGE_BEGIN.getFunction(),
                                    DATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts,
                                    DATA_MESSAGE_BEGIN.getDataSetId(),
                                    DATA_MESSAGE_BEGIN.getAction(),
                                    DATA_MESSAGE_BEGIN.getExtractionDateTime(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriod(),
                                    DATA_MESSAGE_BEGIN.getReportingPeriodFormat(),
                                    "SUCCULENTS"),
                   ERROR,
                   DATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The function "75" replaces the "73" used by the other metadata headers, and that change
     * alone is expected to raise an error.
     */
    public void testRequestFunction() {
        // Every other field comes from METADATA_MESSAGE_BEGIN, and the message closes with
        // METADATA_MESSAGE_END.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   new MessageBegin(METADATA_MESSAGE_BEGIN.getMref(),
                                    METADATA_MESSAGE_BEGIN.getSender(),
                                    METADATA_MESSAGE_BEGIN.getReceiver(),
                                    METADATA_MESSAGE_BEGIN.getMaintenanceAgencyId(),
                                    "75",
                                    METADATA_MESSAGE_BEGIN.getIdentity(),
                                    contacts),
                   ERROR,
                   METADATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * A valid metadata begin is closed by an end carrying "MREF000002", so the ERROR marker
     * follows the mismatching end, as in the interchange mismatch test.
     */
    public void testBadShortMessage() {
        // getWithRef builds an end event from METADATA_MESSAGE_END with the reference
        // "MREF000002".
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   METADATA_MESSAGE_BEGIN,
                   getWithRef(METADATA_MESSAGE_END, "MREF000002"),
                   ERROR,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * Sending METADATA_MESSAGE_BEGIN twice repeats the same reference in the second message, where
     * the next number is expected, so the second begin is flagged.
     */
    public void testMessageNumbering() {
        // The first begin/end pair is valid. The error appears only on the repeated begin, and the
        // following end still pairs with it.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   METADATA_MESSAGE_BEGIN,
                   METADATA_MESSAGE_END,
                   METADATA_MESSAGE_BEGIN,
                   ERROR,
                   METADATA_MESSAGE_END,
                   INTERCHANGE_END,
                   null
               }
        );
    }

    /**
     * The second message skips from the first reference to "MREF000003". Its end carries the same
     * reference, so only the numbering gap is expected to raise the error.
     */
    public void testMessageIncNumbering() {
        // Both events of the second message go through getWithRef with the same "MREF000003", so
        // begin and end agree and no mismatch error is expected.
        doTest(true,
               new Object[] {
                   INTERCHANGE_BEGIN,
                   METADATA_MESSAGE_BEGIN,
                   METADATA_MESSAGE_END,
                   getWithRef(METADATA_MESSAGE_BEGIN, "MREF000003"),
                   ERROR,
                   getWithRef(METADATA_MESSAGE_END, "MREF000003"),
                   INTERCHANGE_END,
                   null
               }
        );
    }
}

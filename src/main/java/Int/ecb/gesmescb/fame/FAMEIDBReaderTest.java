/*
 * Checks that FAMEIDBReader reads envelope values from a FAME database and falls back to system
 * properties for the rest. setUp loads a frequency code list into the metabase, sets reader
 * properties, and writes an interchange and message into a new database under /tmp with
 * SDPEWriter. The test opens that database with a reader named "reader" and compares each
 * preference with the values passed in setUp. tearDown deletes the database file so that each run
 * creates it afresh.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for FAMEIDBReader
 */
public class FAMEIDBReaderTest extends TestCase {
    
    String dbName = "/tmp/2002041614131";
    /**
     * Path of the database the test expects to be written; its parts repeat the receiver, sender,
     * interchange, message and key family identifiers used in setUp.
     */
    String fullDBName = dbName + "_4F0_ZZZ_IREF987654_MREF00001_BOP.db";

    public FAMEIDBReaderTest(String name) {
        super(name);
    }

    protected void setUp() {
        // set up a test event source which adds the metabase ...
        TestEventSource testEventSource = new TestEventSource();
        testEventSource.addListener(Metabase.getMetabase(), true);

        // ... and feeds it with code lists:
        testEventSource.dispatch(new Object[] {
                new InterchangeBegin("IREF987654", "4F0", "ZZZ", "", false),
                    new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "", new Contact[] {}),
                         new CodeList("CL_FREQ", "", "", new String[]{"M", "Q"}, new String[]{"", ""}),
                    new MessageEnd("MREF0001"),
               new InterchangeEnd("IREF987654")
        });
        
        // set the internal key family name and ignore decimals during the test
        System.setProperty(
                "Int.ecb.gesmescb.fame.FAMEIDBReader.reader.internalKeyFamilyName",
                "ESAT");
        // These property keys join the reader class name with "reader", the name given to the
        // reader in the test, so only that reader sees them.
        System.setProperty(
                "Int.ecb.gesmescb.fame.FAMEIDBReader.reader.ignoreDecimalsAttributes",
                "true");
        
        // Use sdpe writer to fill the database
        System.setProperty("Int.ecb.gesmescb.fame.SDPEWriter.destination", this.dbName);
        SDPEWriter sdpeWriter = new SDPEWriter();
        sdpeWriter.getFAMEDb();
        
        // Create an interchange
         InterchangeBegin interchangeBegin = 
            new InterchangeBegin("IREF987654", "4F0", "ZZZ", "", false);

         // Send the interchange to the SDPE writer
         sdpeWriter.handle(interchangeBegin);

        // Create a new message
        MessageBegin messageBegin = new MessageBegin(
                "MREF00001",
                "DE2",
                "4F0",
                "ECB",
                "74",
                "test",
                new Contact[] { },
                "BOP",
                "6",
                "",
                "",
                "",
                "ECB_BOP1",
                "BLURP");

        // Send the message to the SDPE writer
        sdpeWriter.handle(messageBegin);

        // close SDPE writer
        sdpeWriter.handle(new MessageEnd("MREF0001"));
        sdpeWriter.handle(new InterchangeEnd("IREF987654"));
   }
    
    /**
     * File.delete returns false when the file is missing, so fail is reached only if deletion
     * throws.
     */
    protected void tearDown() {
        try {
            File file = new File(this.fullDBName);
            file.delete();
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    public static Test suite() {
        return new TestSuite(FAMEIDBReaderTest.class);
    }

    public static void main(String[] args) {
        String[] testCaseName = { FAMEIDBReaderTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    public void testFAMEIDBReader() {
        FAMEIDBReader reader = null;
        try {
            // An IOException is only printed, so a failed construction shows up as the null
            // assertion below.
            reader = new FAMEIDBReader("reader", this.fullDBName);
        } catch (IOException e) {
            System.out.println("constructor break!");
        }

        assertTrue("No reader!", null != reader);
        
        // IREF, sender and receiver come from the envelope; sender "DE2" matches the MessageBegin,
        // not the InterchangeBegin, whose sender is "4F0".
        String iref = reader.getMandatoryPreference("IREF");
        assertEquals("iref", "IREF987654", iref);

        String sender = reader.getMandatoryPreference("sender");
        assertEquals("sender", "DE2", sender);
 
        String receiver = reader.getMandatoryPreference("receiver");
        assertEquals("receiver", "4F0", receiver);
 
        // internalKeyFamilyName has no envelope entry, so getPreference falls back to the system
        // property set in setUp, giving "ESAT".
        String internalKeyFamilyName = reader.getMandatoryPreference(
                "internalKeyFamilyName");
        assertEquals(
                "internalKeyFamilyName", 
                "ESAT", internalKeyFamilyName);
        
        // "BLURP" is the last argument of the MessageBegin sent to the writer.
        String originalDataset = reader.getMandatoryPreference(
                "originalDataset");
        assertEquals(
                "originalDataset", 
                "BLURP", originalDataset);

        // Although 3 decimals are requested, all seven digits are expected, because
        // ignoreDecimalsAttributes is true.
        double[] in = new double[]{3.1415926D};
        String[] out = reader.arrayToStringArray(in, 3);
        assertEquals(
                "ignoreDecimals not set to true?",
                "3.1415926",
                out[0]);
    }
}

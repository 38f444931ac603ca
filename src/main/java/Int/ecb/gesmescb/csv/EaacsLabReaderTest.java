package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Test case for the EaacsLabReader class.
 */
public class EaacsLabReaderTest extends TestCase {

    /**
     *  Name of the tested reader module instance.
     */
    private static final String objectName = EaacsLabReader.class.getName() + ".Clara";

    /**
     *  Name of the tested config module instance.
     */
    private static final String sharedName = EaacsLabConfig.class.getName() + ".Clara";

    /**
     *  Exemplary configuration properties of the reader instance.
     */
    private static final String objectProperties[][] = {
        { "iref", "IREF000035" },
        { "prepared", "2000-12-01T14:10:00" },
        { "test", "true" },
        { "subject", "eaacs-test" },
        { "extracted", "2002-03-14T00:15:00" }
    };

    /**
     *  Exemplary configuration properties of a configuration instance.
     */
    private static final String sharedProperties[][] = {
        { "begin", "2006-01-01T00:00:00" },
        { "end", "2010-01-01T00:00:00" },
        { "1.dataSet", "ECB_IEAQ" },
        { "1.maintenanceAgency", "ECB" },
        { "1.keyFamily", "ECB_IEA1" },
        { "1.dimension.FREQ.accept", "A" },
        { "1.dimension.REF_AREA.translate", "EE,U2" },
        { "1.dimension.ITEM.accept", "*" },
        { "2.dataSet", "ECB_MUFI" },
        { "2.maintenanceAgency", "ECB" },
        { "2.keyFamily", "ECB_MUFA" },
        { "2.dimension.FREQ.translate", "A,Q" }, // Code "A" => index 1; code "Q" => index 2.
        { "2.dimension.ITEM.translate", "800,900" }
    };

    /**
     *  Example of data as may be read by an EAACS/Matlab reader instance.
     */
    private static final String testInput =
        "ECB_IEAQ.A.U2.C,2,3.6,13.6,23.6,33.6\n" +
        "ECB_IEAQ.A.EE.C,1,4.6,14.6,,-3.6\n" +
        "ECB_MUFI.A.900,1,2,2.2,,,2.6\n" +
        "ECB_MUFI.Q.800,2,1,6.2,,NC,6.6,NA,ND,,8,1,,,,,,7,8\n";

    /**
     *  Exemplary sequence of events, expected as output of the reader instance.
     */
    private static final Object testOutput[] = {
        // Interchange:
        new InterchangeBegin("IREF000035", "ZZZ", "ZZZ", "001201:1410", true),

        // Data set "ECB_IEAQ" with key family "ECB_IEA1":
        new MessageBegin("MREF000001", "ZZZ", "ZZZ", "ECB", "74", "eaacs-test", new Contact[0],
            "ECB_IEAQ", "7", "200203140015", "20062009", "702", "ECB_IEA1"),
        new TimeSeries("A.U2.C", "20062009", "702", new Observation[] {
            new Observation("3.6", "A", "N", ""),
            new Observation("13.6", "A", "N", ""),
            new Observation("23.6", "A", "N", ""),
            new Observation("33.6", "A", "N", "")
        }),
        new TimeSeries("A.EE.C", "20062009", "702", new Observation[] {
            new Observation("4.6", "A", "N", ""),
            new Observation("14.6", "A", "N", ""),
            Observation.EMPTY_OBSERVATION,
            new Observation("-3.6", "A", "N", "")
        }),
        new MessageEnd("MREF000001"),

        // Data set "ECB_MUFI" with key family "ECB_MUFA":

        new MessageBegin("MREF000002", "ZZZ", "ZZZ", "ECB", "74", "eaacs-test", new Contact[0],
            "ECB_MUFI", "7", "200203140015", "20062009", "702", "ECB_MUFA"),
        new TimeSeries("A.900", "20062009", "702", new Observation[] {
            new Observation("2.2", "A", "N", ""),
            Observation.EMPTY_OBSERVATION,
            Observation.EMPTY_OBSERVATION,
            new Observation("2.6", "A", "N", "")
        }),
        new TimeSeries("Q.800", "2006120094", "708", new Observation[] {
            new Observation("6.2", "A", "N", ""),
            Observation.EMPTY_OBSERVATION,
            new Observation("-", "L", "N", ""),
            new Observation("6.6", "A", "N", ""),
            new Observation("-", "M", "N", ""),
            Observation.EMPTY_OBSERVATION,
            Observation.EMPTY_OBSERVATION,
            new Observation("8", "A", "N", ""),
            new Observation("1", "A", "N", ""),
            Observation.EMPTY_OBSERVATION,
            Observation.EMPTY_OBSERVATION,
            Observation.EMPTY_OBSERVATION,
            Observation.EMPTY_OBSERVATION,
            Observation.EMPTY_OBSERVATION,
            new Observation("7", "A", "N", ""),
            new Observation("8", "A", "N", "")
        }),
        new MessageEnd("MREF000002"),

        // Interchange end:
        new InterchangeEnd("IREF000035")
    };

    /**
     *  Automatically created temporary file, used in the test setup.
     *  @see #setUp()
     */
    private File testFile;

    /**
     *  Construct an <code>EaacsLabReaderTest</code> object with a given name.
     *  @param name Name of the test case.
     */
    public EaacsLabReaderTest(String name) {
        super(name);
    }

    /**
     *  Setup instance variables before testing.
     *  @see #tearDown()
     */
    protected void setUp() throws IOException {
        int i;

        // Create the test input file:
        testFile = File.createTempFile("eaacs_testinput.", null);
        // The file is also deleted in tearDown(); this covers runs that stop before it.
        testFile.deleteOnExit();
        // Open a writing interface to the test input file:
        Writer writer = new FileWriter(testFile);
        // Fill the test input file:
        writer.write(testInput);
        // The file must be complete and closed before the reader opens it in the test.
        writer.close();

        // Set config for the data source file:
        System.setProperty(objectName + ".source", testFile.getAbsolutePath());
        // Set the shared configuration properties:
        for (i = 0; i < sharedProperties.length; ++i) {
            // The configuration created with the name "Clara" reads these under EaacsLabConfig's
            // class name plus ".Clara".
            System.setProperty(sharedName + "." + sharedProperties[i][0], sharedProperties[i][1]);
        }
        // Set the reader properties:
        for (i = 0; i < objectProperties.length; ++i) {
            // These are read under EaacsLabReader's class name plus ".Clara", matching the name
            // passed in testRunFromFile().
            System.setProperty(objectName + "." + objectProperties[i][0], objectProperties[i][1]);
        }

        // Initialize metabase with test Keyfamilies:
        TestEventSource source = new TestEventSource();
        // The key families ECB_IEA1 and ECB_MUFA named in the shared properties are registered
        // here, before any reader is configured.
        Metabase metabase = Metabase.getMetabase();
        source.addListener(metabase, true);
        // The key families are sent inside a structure message, framed by its begin and end
        // events.
        source.dispatch(EaacsLabConfigTest.STRUCTURE_MESSAGE);
        source.dispatch(EaacsLabConfigTest.KF_IEA1);
        source.dispatch(EaacsLabConfigTest.KF_MUFA);
        source.dispatch(EaacsLabConfigTest.MESSAGE_END);
    }

    /**
     *  Tear down the test scenario.
     *  @see #setUp()
     */
    protected void tearDown() {

        // Every property set in setUp() is removed so later tests do not inherit this source or
        // configuration.
        System.getProperties().remove(objectName + ".source");
        testFile.delete();

        // This removes exactly the keys set from sharedProperties.
        for (int i = 0; i < sharedProperties.length; ++i) {
            System.getProperties().remove(sharedName + "." + sharedProperties[i][0]);
        }
        // This removes exactly the keys set from objectProperties.
        for (int i = 0; i < objectProperties.length; ++i) {
            System.getProperties().remove(objectName + "." + objectProperties[i][0]);
        }
    }

    /**
     *  Create a suite of the tests contained in this class.
     *  @return a TestSuite for this test case.
     */
    public static Test suite() {
        return new TestSuite(EaacsLabReaderTest.class);
    }

    /**
     *  Main program to run tests in this test case class.
     *  @param  arg The arguments to this main method.
     */
    public static void main(String[] arg) {
        String[] testCaseName = { EaacsLabReaderTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    /**
     *  Reads the test input file and checks the dispatched events against the expected output.
     *  @exception IOException If the reader can't be created.
     */
    public void testRunFromFile() throws IOException {

        // Create the reader being tested:
        EaacsLabReader reader = new EaacsLabReader("Clara");

        // Hook the reader to a test event listener for output inspection:
        TestEventListener listener = new TestEventListener(testOutput);
        // The listener is given the expected event sequence in testOutput.
        reader.addListener(listener, true);
        // Perform the test:
        try {
            reader.run();
        } finally {
            // run() leaves the file open; this releases it before tearDown() deletes the file.
            reader.close();
        }

        // Close the test listener:
        listener.close();
    }

}

/*
 * Feeds fixed message events through a TestEventSource into an EaacsDumpWriter named "Xavier" and
 * compares the dump file it writes with expected text, line by line. setUp creates a temporary
 * file and publishes its path under the system property objectName + ".destination", and tearDown
 * removes both, so no test inherits another's destination. Each test closes the writer before
 * reading the file, and the delete case expects the file to hold no line at all.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.TestEventSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test the EAACS dump writer. */
public class EaacsDumpWriterTest extends TestCase {

  /** The label of this test case as it is configured. */
  private static final String objectName = EaacsDumpWriter.class.getName() + ".Xavier";

  /**
   * Header for the update test; it differs from DELETE_MESSAGE only in its text and its ninth
   * argument, "7" here against "6" there.
   */
  private static final MessageBegin UPDATE_MESSAGE =
      new MessageBegin(
        "MREF000002",
        "4F0",
        "ZZZ",
        "ECB",
        "74",
        "Test data",
        new Contact[]{},
        "ECB_IEAQ",
        "7",
        "199901011432",
        "",
        "",
        "ECB_IEA1");

  private static final MessageBegin DELETE_MESSAGE =
      new MessageBegin(
        "MREF000002",
        "4F0",
        "ZZZ",
        "ECB",
        "74",
        "Test delete",
        new Contact[]{},
        "ECB_IEAQ",
        "6",
        "199901011432",
        "",
        "",
        "ECB_IEA1");

  private static final MessageEnd MESSAGE_END = new MessageEnd("MREF000001");

  /**
   * Observation.EMPTY_OBSERVATION entries mark periods without a value; they decide where
   * testOutput shows #Mi markers and where it has no year line at all.
   */
  private static final TimeSeries TS1 =
      new TimeSeries(
        "A.U2.C", "19951998", "702",
        new Observation[]{
          new Observation("3.6", "A", "F", ""),
          Observation.EMPTY_OBSERVATION,
          new Observation("23.6", "A", "F", ""),
          new Observation("33.6", "A", "F", "")});

  private static final TimeSeries TS2 =
      new TimeSeries(
        "Q.EE.C",
        "1995119954",
        "708",
        new Observation[]{
          new Observation("4.6", "A", "C", "-"),
          new Observation("14.6", "A", "C", "-"),
          Observation.EMPTY_OBSERVATION,
          new Observation("-3.6", "B", "F", "")});

  private static final TimeSeries TS3 =
      new TimeSeries(
        "Q.U2.C",
        "1995319981",
        "708",
        new Observation[]{
          new Observation("7.6", "A", "C", "-"),
          Observation.EMPTY_OBSERVATION,
          Observation.EMPTY_OBSERVATION,
          Observation.EMPTY_OBSERVATION,
          Observation.EMPTY_OBSERVATION,
          Observation.EMPTY_OBSERVATION,
          Observation.EMPTY_OBSERVATION,
          new Observation("74.6", "A", "C", "-"),
          new Observation("17.6", "A", "C", "-"),
          Observation.EMPTY_OBSERVATION,
          new Observation("14.7", "A", "C", "-")});

  /**
   * Expected dump for TS1 to TS3: one header line, then for each series a line of its quoted key
   * parts followed by one line per year. TS1 traces it: its four observations give lines for 1995,
   * 1997 and 1998, because the empty second one leaves no 1996 line. Empty observations that sit
   * between values print as #Mi instead.
   */
  private static final String testOutput =
      "\"A\" \"Q1\" \"Q2\" \"Q3\" \"Q4\"\n"
        + "\"A\" \"U2\" \"C\"\n"
        + "\"1995\" 3.6\n"
        + "\"1997\" 23.6\n"
        + "\"1998\" 33.6\n"
        + "\"Q\" \"EE\" \"C\"\n"
        + "\"1995\" #Mi 4.6 14.6 #Mi -3.6\n"
        + "\"Q\" \"U2\" \"C\"\n"
        + "\"1995\" #Mi #Mi #Mi 7.6\n"
        + "\"1997\" #Mi #Mi 74.6 17.6\n"
        + "\"1998\" #Mi 14.7\n";

  /** The destination file for writer tests. */
  private File file;

  /** Create this test case with the given name. */
  public EaacsDumpWriterTest(String name) {
    super(name);
  }

  /** Initialize the test system property. */
  protected void setUp() throws IOException {
    // Each test gets a fresh temp file; deleteOnExit covers the case where tearDown never reaches
    // its explicit delete.
    this.file = File.createTempFile("EaacsDumpWriterTest", ".dump");
    this.file.deleteOnExit();
    // The key joins the writer's class name with the name the tests pass to its constructor, and
    // the tests rely on the writer built with "Xavier" reading this path.
    System.setProperty(objectName + ".destination", this.file.getAbsolutePath());
  }

  /** Reset the test system property. */
  protected void tearDown() {
    // Removing the property keeps a later test from writing to this test's deleted file.
    System.getProperties().remove(objectName + ".destination");
    this.file.delete();
    this.file = null;
  }

  /** Return the suite of tests declared in this class. */
  public static Test suite() {
    return new TestSuite(EaacsDumpWriterTest.class);
  }

  /** Run the test suite in batch mode. */
  public static void main(String arg[]) {
    String testCaseName[] = {EaacsDumpWriterTest.class.getName()};
    TestRunner.main(testCaseName);
  }

  /** Test update. */
  public void testAnnual() throws IOException {
    TestEventSource source = new TestEventSource();
    GESMESCBWriter writer = new EaacsDumpWriter("Xavier");
    source.addListener(writer, true);
    Object updateEvents[] = {UPDATE_MESSAGE, TS1, TS2, TS3, MESSAGE_END};
    source.dispatch(updateEvents);
    // The file is read only after close, so the comparison sees everything the writer produced.
    writer.close();
    assertFileContent("Test update", testOutput, this.file);
  }

  /** Test ignoring delete. */
  public void testIgnoreDelete() throws IOException {
    TestEventSource source = new TestEventSource();
    GESMESCBWriter writer = new EaacsDumpWriter("Xavier");
    source.addListener(writer, true);
    Object updateEvents[] = {DELETE_MESSAGE, TS1, TS2, TS3, MESSAGE_END};
    source.dispatch(updateEvents);
    writer.close();
    // An empty expectation passes only for a file with no lines: the first comparison is null
    // against the file's first line.
    assertFileContent("Test delete", "", this.file);
  }

  /**
   * Reads both texts in lockstep and asserts each pair equal, numbering lines from 1 in the
   * message. The loop ends after the pair in which the expected text ran out. An extra actual line
   * therefore fails as null against text, and a file that is too short fails as text against null.
   */
  private void assertFileContent(String what, String expectedContent, File file)
      throws IOException {
    BufferedReader expectedReader = new BufferedReader(new StringReader(expectedContent));
    BufferedReader actualReader = new BufferedReader(new FileReader(file));
    // Starting from an empty string rather than null makes the loop run at least once, which is
    // what checks an empty expectation.
    String expectedLine = "";
    String actualLine = "";
    int lineNumber = 1;
    try {
      while (null != expectedLine) {
        expectedLine = expectedReader.readLine();
        actualLine = actualReader.readLine();
        assertEquals(what + " line " + lineNumber, expectedLine, actualLine);
        lineNumber++;
      }
    } finally {
      // Only the file reader needs the finally block; the string reader holds no file handle.
      actualReader.close();
    }
    expectedReader.close();
  }
}

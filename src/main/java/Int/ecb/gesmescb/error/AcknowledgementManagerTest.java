package Int.ecb.gesmescb.error;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.logging.Handler;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for the GESMES/CB acknowledgement generator.
 */
public class AcknowledgementManagerTest
extends TestCase {

  private File headerFile, ackFile;


  /**
   * Constructs a new test case using the specified name.
   * @param name the name to be passed to the <CODE>TestCase</CODE> constructor
   */
  public AcknowledgementManagerTest(String name) {
    super(name);
  }


  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() {
    String lineSep = System.getProperty("line.separator", "\n");
    // These system properties stay set for the rest of the JVM run, across all tests.
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.formatter",
        "Int.ecb.gesmescb.util.NormalLogFormatter");
    try {
      FileWriter writer;
      headerFile = File.createTempFile("header.", null);
      writer = new FileWriter(headerFile);
      // EDX and From are not among the fixed labels, so they never appear in the output. From 5B
      // becomes "To: 5B" after the swap.
      writer.write("EDX: 1.0" + lineSep +
          "From: 5B" + lineSep +
          "To: EU" + lineSep +
          "Orig.ExchangeID: E12033" + lineSep +
          "IREF: 587" + lineSep +
          "MREF: 1" + lineSep +
          "Subject: BIS_MACRO" + lineSep
      );
      writer.close();
      // A second cleanup for when tearDown does not run.
      headerFile.deleteOnExit();
    } catch (Exception e) {
      fail(e.getMessage());
    }
    try {
      // The file starts empty and the manager overwrites it. If nothing is written, readFile
      // returns no lines and the line-count checks fail.
      ackFile = File.createTempFile("ack.", null);
    } catch (Exception e) {
      fail(e.getMessage());
    }
    final String componentName =
        "Int.ecb.gesmescb.error.AcknowledgementManager";
    // Preferences are passed as system properties named after the manager's class plus the
    // preference name.
    System.setProperty(componentName + ".headerFile",
        headerFile.getAbsolutePath());
    System.setProperty(componentName + ".acknowledgementFile",
        ackFile.getAbsolutePath());
  }


  /* (non-Javadoc)
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown()
  {
    headerFile.delete();
    headerFile = null;
    ackFile.delete();
    ackFile = null;
  }


  /**
   * Returns the {@link TestSuite tests} found in this class.
   */
  public static Test suite()
  {
    return new TestSuite(AcknowledgementManagerTest.class);
  }


  /**
   * Runs the tests of this class on the console.
   * @param args ignored
   */
  public static void main(String[] args)
  {
    String[] testCaseName = { AcknowledgementManagerTest.class.getName() };
    TestRunner.main(testCaseName);
  }


  /**
   * Test the result generated when no error is reported.
   * <BR>If the handler receives a warning
   * (but nothing severe),
   * the acknowledgement is &quot;OK&quot; and the exit code is <CODE>0</CODE>.
   * <BR>The expected output file starts with five fields:
   *  <UL>
   *   <LI>To: 5B</LI>
   *   <LI>Orig.ExchangeID: E12033</LI>
   *   <LI>Subject: BIS_MACRO</LI>
   *   <LI>IREF: 587</LI>
   *   <LI>MREF: 1</LI>
   *  </UL>
   * The following three fields are set by the acknowledgement mechanism:
   *  <UL>
   *   <LI>Proc.Id:F1</LI>
   *   <LI>Rtrn.Code:F1</LI>
   *   <LI>Text: Gesmes message successfully checked and loaded</LI>
   *  </UL>
   */
  public void testNormalInterchange() {
    AcknowledgementManager ack = new AcknowledgementManager();
    TestEventSource errorDispatcher = new TestEventSource();
    Handler handler = ack.getErrorHandler();
    ArrayList result;
    errorDispatcher.addListener(ack.getErrorListener(), true);
    /* a warning alone must not change the result */
    handler.publish(new LogRecord(Level.WARNING, ""));
    errorDispatcher.dispatch(new ErrorEvent("", 1));
    ack.close();
    result = readFile(ackFile);
    // Eight fixed lines and no "Unexpected objects" line.
    assertEquals("number of lines in ack", 8, result.size());
    checkBaseContents(result);
    assertEquals("procId", "Proc.Id:F1", result.get(5));
    assertEquals("returnCode", "Rtrn.Code:F1", result.get(6));
    assertEquals("text", "Text: Gesmes message successfully checked and loaded",
        result.get(7));
    assertEquals("exit code", 0, ack.computeExitCode());
  }


  /**
   * Test the result generated when a &quot;normal&quot; error was reported
   * and no unexpected objects were found.
   * In this case, an error message other than the {@link #testNormalInterchange()
   * normal situation} is generated (<CODE>Rtrn.Code:E21</CODE>, not
   * <CODE>Rtrn.Code:F1</CODE>), but the &quot;Unexpected objects&quot; line is missing.
   */
  public void testErrorInChecking() {
    AcknowledgementManager ack = new AcknowledgementManager();
    TestEventSource errorDispatcher = new TestEventSource();
    Handler handler = ack.getErrorHandler();
    ArrayList result;
    errorDispatcher.addListener(ack.getErrorListener(), true);
    // The SEVERE record alone would give 98, but the severity 2 event takes precedence, giving 2.
    handler.publish(new LogRecord(Level.SEVERE, ""));
    errorDispatcher.dispatch(new ErrorEvent("", 2));
    ack.close();
    result = readFile(ackFile);
    assertEquals("number of lines in ack", 8, result.size());
    checkBaseContents(result);
    assertEquals("procId", "Proc.Id:E2", result.get(5));
    assertEquals("returnCode", "Rtrn.Code:E21", result.get(6));
    assertEquals("text", "Text: Checker found errors",
        result.get(7));
    assertEquals("exit code", 2, ack.computeExitCode());
  }


  /**
   * Test the result generated for an &quot;ordinary&quot;
   * critical error event.
   */
  public void testSeriousErrorEvent() {
    AcknowledgementManager ack = new AcknowledgementManager();
    TestEventSource errorDispatcher = new TestEventSource();
    ArrayList result;
    errorDispatcher.addListener(ack.getErrorListener(), true);
    // Severity 3 gives exit code 99, which falls to the E81 default.
    errorDispatcher.dispatch(new ErrorEvent("", 3));
    ack.close();
    result = readFile(ackFile);
    assertEquals("number of lines in ack", 8, result.size());
    checkBaseContents(result);
    assertEquals("procId", "Proc.Id:E2", result.get(5));
    assertEquals("returnCode", "Rtrn.Code:E81", result.get(6));
    assertEquals("text", "Text: Serious problem with the checker",
        result.get(7));
    assertEquals("exit code", 99, ack.computeExitCode());
  }


  /**
   * Test the result generated for a serious (unexpected) error
   * reported to the {@link Handler}.
   */
  public void testSeriousError() {
    AcknowledgementManager ack = new AcknowledgementManager();
    TestEventSource errorDispatcher = new TestEventSource();
    Handler handler = ack.getErrorHandler();
    ArrayList result;
    errorDispatcher.addListener(ack.getErrorListener(), true);
    errorDispatcher.dispatch(new ErrorEvent("", 1));
    // Only the handler sees SEVERE, giving 98. The file text matches the 99 case.
    handler.publish(new LogRecord(Level.SEVERE, ""));
    ack.close();
    result = readFile(ackFile);
    assertEquals("number of lines in ack", 8, result.size());
    checkBaseContents(result);
    assertEquals("procId", "Proc.Id:E2", result.get(5));
    assertEquals("returnCode", "Rtrn.Code:E81", result.get(6));
    assertEquals("text", "Text: Serious problem with the checker",
        result.get(7));
    assertEquals("exit code", 98, ack.computeExitCode());
  }


  /**
   * Test that unexpected objects are reported as requested.<BR>
   * The expected output file has exactly the following fields:
   *  <OL>
   *   <LI>To: 5B</LI>
   *   <LI>Orig.ExchangeID: E12033</LI>
   *   <LI>Subject: BIS_MACRO</LI>
   *   <LI>IREF: 587</LI>
   *   <LI>MREF: 1</LI>
   *   <LI>Proc.Id:F1</LI>
   *   <LI>Rtrn.Code:F2</LI>
   *   <LI>
   *    Text:<BR>
   *    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
   *    Gesmes message successfully checked and loaded<BR>
   *    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
   *    but some unexpected objects found
   *   </LI>
   *   <LI>Unexpected objects: Attribute &quot;NAME@KEY&quot;</LI>
   *  </OL>
   */
  public void testUnexpectedFound() {
    // This stays set for later tests; testErrorsAndUnexpectedFound resets it, since test order is
    // not fixed.
    System.setProperty("Int.ecb.gesmescb.error.AcknowledgementManager.reportUnexpected", "100");
    AcknowledgementManager ack = new AcknowledgementManager();
    TestEventSource errorDispatcher = new TestEventSource();
    TestEventSource unknownObjectDispatcher = new TestEventSource();
    Handler handler = ack.getErrorHandler();
    ArrayList result;
    errorDispatcher.addListener(ack.getErrorListener(), true);
    unknownObjectDispatcher.addListener(ack.getUnexpectedListener(), true);
    errorDispatcher.dispatch(new ErrorEvent("", 1));
    handler.publish(new LogRecord(Level.WARNING, ""));
    // The expected id has no period suffix.
    unknownObjectDispatcher.dispatch(new Attribute("KEY", "", "", "NAME", ""));
    ack.close();
    result = readFile(ackFile);
    // The ninth line is the unexpected objects report.
    assertEquals("number of lines in ack", 9, result.size());
    checkBaseContents(result);
    assertEquals("procId", "Proc.Id:F1", result.get(5));
    assertEquals("returnCode", "Rtrn.Code:F2", result.get(6));
    assertEquals("text", "Text: Gesmes message successfully checked and loaded but some unexpected objects found",
        result.get(7));
    assertEquals("unexpected", "Unexpected objects: Attribute \"NAME@KEY\"",
        result.get(8));
    assertEquals("exit code", 1, ack.computeExitCode());
  }


  /**
   * Test an input data set generating both the {@link #testErrorInChecking() generic error}
   * pattern and an {@link #testUnexpectedFound() unexpected object}.<BR>
   * Make sure that the error text is not overridden by the unexpected objects report.
   */
  public void testErrorsAndUnexpectedFound() {
    // Capacity 0 means no report line, but the object still marks the run as having unexpected
    // objects; the error event outranks that.
    System.setProperty("Int.ecb.gesmescb.error.AcknowledgementManager.reportUnexpected", "0");
    AcknowledgementManager ack = new AcknowledgementManager();
    TestEventSource errorDispatcher = new TestEventSource();
    TestEventSource unknownObjectDispatcher = new TestEventSource();
    ArrayList result;
    errorDispatcher.addListener(ack.getErrorListener(), true);
    unknownObjectDispatcher.addListener(ack.getUnexpectedListener(), true);
    errorDispatcher.dispatch(new ErrorEvent("", 2));
    unknownObjectDispatcher.dispatch(new Attribute("", "", "", "", ""));
    ack.close();
    result = readFile(ackFile);
    assertEquals("number of lines in ack", 8, result.size());
    checkBaseContents(result);
    assertEquals("procId", "Proc.Id:E2", result.get(5));
    assertEquals("returnCode", "Rtrn.Code:E21", result.get(6));
    assertEquals("text", "Text: Checker found errors", result.get(7));
    assertEquals("exit code", 2, ack.computeExitCode());
  }


  /**
   * Ascertain that the subject goes to the ACK.
   */
  public void testSubject() {
    AcknowledgementManager ack = new AcknowledgementManager();
    TestEventSource dispatcher = new TestEventSource();
    ArrayList result;
    // Only the envelope listener is registered, so no error is seen and the exit code is 0.
    dispatcher.addListener(ack.getEnvelopeListener(), true);
    dispatcher.dispatch(new InterchangeBegin(
        "IREF000815", "EE2", "5B0", "040214:1845", true));
    dispatcher.dispatch(new MessageBegin(
      "MREF000005", "EE2", "5B0", "ECB", "74", "Hokus", new Contact[0],
      "ECB_HOKUS", "7", "200402151845",
      "", "", "ECB_FICUS"));
    ack.close();
    result = readFile(ackFile);
    // Index 2 is the Subject slot of the fixed format. The value comes from the MessageBegin, not
    // the header's BIS_MACRO.
    assertEquals("subject", "Subject: ECB_HOKUS", result.get(2));
    assertEquals("exit code", 0, ack.computeExitCode());
  }


  /**
   * Check that the result file begins with the required fields.
   */
  private void checkBaseContents(ArrayList result) {
    // "To: 5B" comes from the header's From after the swap.
    assertEquals("to","To: 5B",result.get(0));
    assertEquals("origId","Orig.ExchangeID: E12033",result.get(1));
    assertEquals("subject","Subject: BIS_MACRO",result.get(2));
    assertEquals("iref","IREF: 587",result.get(3));
    assertEquals("mref","MREF: 1",result.get(4));
  }


  /**
   * Return a collection of the lines (as <EM>Strings</EM>) in a file.
   * @param theFile the file to be read
   * @return the collection of the lines in the input file if it is readable, an empty list
   *  if there is any problem
   */
  private ArrayList readFile(File theFile) {
    BufferedReader fileReader;
    ArrayList result = new ArrayList();
    String curLine;
    try {
      fileReader = new BufferedReader(new FileReader(theFile));
      while ((curLine = fileReader.readLine()) != null) {
        result.add(curLine);
      }
      fileReader.close();
    } catch (Exception e) {
      // Any read failure yields an empty list, never a partial one.
      result.clear();
    }
    return result;
  }

}

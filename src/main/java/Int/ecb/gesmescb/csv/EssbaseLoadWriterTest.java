/*
 * Drives EssbaseLoadWriter through a TestEventSource and checks the text file it produces line by
 * line. setUp creates a temporary file and sets a system property so the writer named "Xavier"
 * finds that file as its destination, and tearDown removes both. Each test dispatches a message
 * begin, three time series and a message end, then closes the writer before reading the file back.
 * One test checks the expected load lines for an update; the other checks that a delete message
 * leaves the file empty.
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

/** Unit test for the class.
*/
public class EssbaseLoadWriterTest
  extends TestCase
{
  /** The preference name prefix of the writer under test.
  */
  private static final String objectName = EssbaseLoadWriter.class.getName()
  		                         + ".Xavier";
  /** An update message.
  */
  private static final MessageBegin UPDATE_MESSAGE = 
    new MessageBegin("MREF000002", "4F0", "ZZZ", "ECB",
    				 "74", "Test data", new Contact[0],
                     "ECB_IEAQ", "7",
                     "199901011432", "", "", "ECB_IEA1");

  /**
   * Same as UPDATE_MESSAGE apart from the description and the ninth argument; testIgnoreDelete
   * expects this message to make the writer skip every series that follows it.
   */
  private static final MessageBegin DELETE_MESSAGE = 
    new MessageBegin("MREF000002", "4F0", "ZZZ", "ECB",
    				 "74", "Test delete", new Contact[0],
                     "ECB_IEAQ", "6",
                     "199901011432", "", "", "ECB_IEA1");
                 
  /** A null MessageEnd for a message.
  */
  private static final MessageEnd MESSAGE_END = new MessageEnd("MREF000001");
                                                            
  /** Annual data with some missing.
  */
  private static final TimeSeries TS1 =
    new TimeSeries("A.U2.C", "19951998", "702",
                    new Observation[] {
                      new Observation("3.6", "A", "F", ""),
                      Observation.EMPTY_OBSERVATION,
                      new Observation("23.6", "A", "F", ""),
                      new Observation("33.6", "A", "F", "")
                     });
                     
  /** Quarterly data from 1995 Q1 with some missing.
  */
  private static final TimeSeries TS2 =
    new TimeSeries("Q.EE.C", "1995119954", "708",
                    new Observation[] {
                      new Observation("4.6", "A", "C", "-"),
                      new Observation("14.6", "A", "C", "-"),
                      Observation.EMPTY_OBSERVATION,                        
                      new Observation("-3.6", "B", "F", "")
                     });
                     
  /** Quarterly data from 1995 Q3 with some missing.
  */
  private static final TimeSeries TS3 =
    new TimeSeries("Q.U2.C", "1995319981", "708",
                    new Observation[] {
                      new Observation("7.6", "A", "C", "-"),
                      Observation.EMPTY_OBSERVATION,
                      Observation.EMPTY_OBSERVATION,
                      Observation.EMPTY_OBSERVATION,
                      Observation.EMPTY_OBSERVATION,
                      Observation.EMPTY_OBSERVATION,
                      new Observation("-", "S", "F", ""),
                      new Observation("74.6", "A", "C", "-"),
                      new Observation("17.6", "A", "C", "-"),
                      Observation.EMPTY_OBSERVATION,
                      new Observation("14.7", "A", "C", "-")
                     });
                     
  /**
   * One line per non-empty observation, as key with commas, year, period, value. Empty
   * observations produce no line, so 1996 is missing from TS1. In TS3, counting from 1995 Q3, the
   * seventh observation falls in 1997 Q1, and its "-" value is written as "#Mi".
   */
  private static final String testOutput =
    "A,U2,C,1995,A,3.6\n"
    + "A,U2,C,1997,A,23.6\n"
    + "A,U2,C,1998,A,33.6\n"
    + "Q,EE,C,1995,Q1,4.6\n"
    + "Q,EE,C,1995,Q2,14.6\n"
    + "Q,EE,C,1995,Q4,-3.6\n"
    + "Q,U2,C,1995,Q3,7.6\n"
    + "Q,U2,C,1997,Q1,#Mi\n"
    + "Q,U2,C,1997,Q2,74.6\n"
    + "Q,U2,C,1997,Q3,17.6\n"
    + "Q,U2,C,1998,Q1,14.7\n";
  
  /**
   * Created fresh in setUp for each test and deleted in tearDown.
   */
  private File file;
  
  public EssbaseLoadWriterTest (String name) { super(name); }
  
/** Create the output file and point the writer's destination preference at it.
*/
  protected void setUp() throws IOException
  {
    // A new temporary file per test keeps one test's output from leaking into the next.
    file = File.createTempFile("EssbaseLoadWriterTest", ".dump");
	/* Automatically remove it if left behind after ending the VM rather than 
	   the JUnit tests.
	*/
	file.deleteOnExit();
    // The key is the writer class name plus ".Xavier.destination", matching the name passed to the
    // writer in each test, so the writer opens this file when no filename is given.
    System.setProperty(objectName+".destination", file.getAbsolutePath());
  }
/** clean up
*/
  protected void tearDown()
  {
    // Removing the property stops a later writer with the same name from picking up a deleted
    // file.
    System.getProperties().remove(objectName+".destination");
    file.delete();
    file = null;
  }

  public static Test suite ()
  { return new TestSuite(EssbaseLoadWriterTest.class); }
  
  public static void main (String[] arg)
  {
    String[] testCaseName = { EssbaseLoadWriterTest.class.getName() };
    TestRunner.main(testCaseName);
  }
  
/** Test an update message with annual and quarterly period data.
*/  
  public void testAnnual() throws IOException
  {
    TestEventSource source = new TestEventSource();
    // The writer opens and truncates the destination file here, so setUp must already have set the
    // property.
    GESMESCBWriter writer = new EssbaseLoadWriter("Xavier");
    source.addListener(writer, true);

    source.dispatch(new Object[] {
						UPDATE_MESSAGE,
				    	TS1,
                        TS2,
                        TS3,
				    	MESSAGE_END
    });
    // The writer buffers its output; closing flushes it, and without this the file read below
    // could be empty or cut short.
    writer.close();

    assertFileContent("Test update", testOutput, file);
  }

/** Test an delete message is discarded
*/  
  public void testIgnoreDelete() throws IOException
  {
    TestEventSource source = new TestEventSource();
    GESMESCBWriter writer = new EssbaseLoadWriter("Xavier");
    source.addListener(writer, true);

    source.dispatch(new Object[] {
						DELETE_MESSAGE,
				    	TS1,
                        TS2,
                        TS3,
				    	MESSAGE_END
    });
    writer.close();

    // An empty expected string means the file must hold no lines at all.
    assertFileContent("Test delete", "", file);
  }

/** Check the content of the file exactly matches a given string
*/
  private static void assertFileContent(String message, String expected, File file)
              throws IOException
  {  
    BufferedReader expectedReader = new BufferedReader(new StringReader(expected));
    BufferedReader actualReader = new BufferedReader(new FileReader(file));
    try {
    // Starting from an empty string rather than null makes the loop run at least once.
    String expectedLine = "";
    String actualLine;
    int i = 1;
    // The loop ends only after the expected text runs out. On that last pass the actual line must
    // also be null, so any extra line in the file fails the test.
    while (null != expectedLine) {
      expectedLine = expectedReader.readLine();
      actualLine = actualReader.readLine();
      // The counter i gives the 1-based line number in the failure message.
      assertEquals(message +" line "+i, expectedLine, actualLine);
      i++;
    }
    } finally {
      // The file reader is closed even when an assertion fails partway through.
      actualReader.close();
    }
    expectedReader.close();
  }
}

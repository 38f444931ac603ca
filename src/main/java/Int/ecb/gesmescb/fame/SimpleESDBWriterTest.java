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

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Integration test with SimpleESDBWriter and Metabase components.
 * <P>
 * Events are generated with the {@link Int.ecb.gesmescb.event.TestEventSource}
 * and dispatched to the {@link Int.ecb.gesmescb.metabase.Metabase}, which is
 * preloaded before the {@link SimpleESDBWriter} is tested.
 */
public class SimpleESDBWriterTest extends TestCase {
  /** Database. */
  String dbName = "/tmp/SimpleESDBWriterTest.db";
  
  /**
   * JUnit 3 test case constructor; the name selects the test method to run.
   */
  public SimpleESDBWriterTest(String name) {
    super(name);
  }
  
  /**
   * Set preferences and preload the Metabase.
   */
  protected void setUp() {
    // Setup logging
	System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
    // Logging is configured through system properties, so they must be set before any component
    // logs.
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");

    // Setup destination
    System.setProperty("Int.ecb.gesmescb.fame.SimpleESDBWriter.destination", dbName);

    // Preload Metabase
    TestEventSource eventSource = new TestEventSource();
    // The Metabase is loaded with a complete interchange holding the CL_FREQ code list before the
    // writer is created.
    eventSource.addListener(Metabase.getMetabase(), true);
    eventSource.dispatch(new Object[] {
      new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false),
      new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "", new Contact[0]),
      new CodeList("CL_FREQ", "", "", new String[] {"M", "Q"}, new String[] {"", ""}),
      new MessageEnd("MREF0001"),
      new InterchangeEnd("IREF0001") });
  }
  
  /**
   * Delete test database.
   */ 
  protected void tearDown() {
    try {
      // The database file is exactly the destination path, so deleting dbName removes it.
      // File.delete returns false instead of throwing when it fails.
      File file = new File(dbName);
      file.delete();
    } catch (Exception e) {
      fail(e.getMessage());
    }
  }
  
  public static Test suite() {
    return new TestSuite(SimpleESDBWriterTest.class);
  }

  public static void main(String[] args) {
    String[] testCaseName = {SimpleESDBWriterTest.class.getName()};
    TestRunner.main(testCaseName);
  }
  
  /**
   * 1. Open ESDB
   * 2. Send message.
   * 3. Close message and close ESDB.
   */
  public void testHandleInterchange() {
    // A new writer must start with a closed database.
    SimpleESDBWriter writer = new SimpleESDBWriter();    
    FAMEDb fameDB = writer.getFAMEDb();
    assertTrue(!fameDB.isOpen());
    
    // Write InterchangeBegin event
    InterchangeBegin interchangeBegin =
      new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false);
    // This writer opens the database on InterchangeBegin, not on MessageBegin.
    writer.handle(interchangeBegin);
    assertTrue(fameDB.isOpen());
    // The destination is used as the file name unchanged.
    assertEquals(dbName, fameDB.toString());

    // Write MessageBegin event
    MessageBegin messageBegin = new MessageBegin(
      "MREF00001", "DE2", "4F0", "ECB", "74", "test", new Contact[0], "BOP",  "6", "", "", "", "ECB_BOP1");
    writer.handle(messageBegin);
    
    // Write MessageEnd event
    MessageEnd messageEnd = new MessageEnd("MREF0001");
    writer.handle(messageEnd);
    // MessageEnd leaves the database open; only InterchangeEnd closes it.
    assertTrue(fameDB.isOpen());
    
    // Write InterchangeEnd event
    InterchangeEnd interchangeEnd = new InterchangeEnd("IREF0001");
    writer.handle(interchangeEnd);    
    // The writer passes InterchangeEnd on first and then closes the database, so it is closed once
    // handle returns.
    assertTrue(!fameDB.isOpen());
  }
  
}

/*
 * An integration test that drives an SDPEWriter through one interchange and checks what it writes
 * to a FAME database. setUp sets system properties for logging and for the writer's destination
 * prefix. It then preloads the shared Metabase by dispatching a full interchange that carries the
 * CL_FREQ code list. The test sends the four events in order: InterchangeBegin, MessageBegin,
 * MessageEnd, InterchangeEnd. Along the way it asserts the database's open state and the envelope
 * scalars stored in it. tearDown removes the database file by its expected derived name.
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

import com.fame.timeiq.Scalar;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Integration test with SDPEWriter and Metabase components.
 * <P>
 * Events are generated with the {@link Int.ecb.gesmescb.event.TestEventSource}
 * and dispatched to the {@link Int.ecb.gesmescb.metabase.Metabase}, which is
 * preloaded before the {@link SDPEWriter} is tested.
 */
public class SDPEWriterTest extends TestCase {
  /** Database. */
  String dbName = "/tmp/2002041614131";
  
  /** Full database name. */
  String fullDBName = dbName + "_4F0_ZZZ_IREF0001_MREF00001_BOP.db";
  
  public SDPEWriterTest(String name) {
    super(name);
  }
  
  /**
   * Runs before each test method, so the properties and the Metabase preload are set again every
   * time.
   */
  protected void setUp() {
    // Setup logging
	System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");
   
    // Setup destination
    System.setProperty("Int.ecb.gesmescb.fame.SDPEWriter.destination", dbName);
    
    // Preload Metabase
    TestEventSource eventSource = new TestEventSource();
    // The preload goes into the instance returned by Metabase.getMetabase(), not into a local
    // object.
    eventSource.addListener(Metabase.getMetabase(), true);
    // The events form one complete interchange. It holds a single message whose only content is a
    // code list with the codes M and Q.
    eventSource.dispatch(new Object[] {
      new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false),
      new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "", new Contact[0]),
      new CodeList("CL_FREQ", "", "", new String[] {"M", "Q"}, new String[] {"", ""}),
      new MessageEnd("MREF0001"),
      new InterchangeEnd("IREF0001") });
  }

  /**
   * File.delete returns false instead of throwing when the file is absent. So fail is reached only
   * on a runtime exception such as a SecurityException, not on a missing database.
   */
  protected void tearDown() {
    try {
      File file = new File(fullDBName);
      file.delete();
    } catch (Exception e) {
      fail(e.getMessage());
    }
  }

  /**
   * JUnit 3 builds the suite by reflection from every public method whose name starts with "test".
   */
  public static Test suite() {
    return new TestSuite(SDPEWriterTest.class);
  }

  /**
   * Allows the test to run standalone with the text runner, passing the class name as its only
   * argument.
   */
  public static void main(String[] args) {
    String[] testCaseName = {SDPEWriterTest.class.getName()};
    TestRunner.main(testCaseName);
  }

  /**
   * 1. Open FAME
   * 2. Store dataset in FAME.
   */
  public void testHandleInterchange() {
    SDPEWriter sdpeWriter = new SDPEWriter();
    FAMEDb fameDB = sdpeWriter.getFAMEDb();
    // A new writer has not opened any database yet.
    assertTrue(!fameDB.isOpen());

    // Write InterchangeBegin event
    InterchangeBegin interchangeBegin =
      new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false);
    sdpeWriter.handle(interchangeBegin);
    MessageBegin messageBegin = new MessageBegin(
      "MREF00001", "DE2", "4F0", "ECB", "74", "test", new Contact[0], "BOP",  "6", "", "", "", "ECB_BOP1");
    sdpeWriter.handle(messageBegin);
   
    // The test makes no assertion between the two begin events, so it only proves the database is
    // open once MessageBegin has been handled.
    assertTrue(fameDB.isOpen());
    // The expected name is the destination prefix from setUp plus segments that match the values
    // given to the begin events: 4F0, ZZZ, IREF0001, MREF00001 and BOP. Only that path is deleted
    // in tearDown.
    assertEquals(fullDBName, fameDB.toString());
    
    // Check values for keywords
    assertNotNull("IREF exists", fameDB.getObject(messageBegin.getDataSetId() + ".IREF"));
    // Each keyword check looks up a named object and casts it to Scalar. A missing object fails at
    // assertNotNull, and an object of another type fails with a ClassCastException. The stored
    // string must equal the getter's value on the event.
    assertEquals("IREF value", interchangeBegin.getIref(),
      ((Scalar)fameDB.getObject(messageBegin.getDataSetId() + ".IREF")).getTiqValue().getStringValue());
      
    assertNotNull("IREF exists 2", fameDB.getObject("ENVELOPE.IREF"));
    assertEquals("IREF value 2", interchangeBegin.getIref(),
      ((Scalar)fameDB.getObject("ENVELOPE.IREF")).getTiqValue().getStringValue());
      
    assertNotNull("MREF exists", fameDB.getObject("ENVELOPE.MREF"));
    assertEquals("MREF value", messageBegin.getMref(),
      ((Scalar)fameDB.getObject("ENVELOPE.MREF")).getTiqValue().getStringValue());
    assertNotNull("SENDER exists", fameDB.getObject("ENVELOPE.SENDER"));
    assertEquals("SENDER value", messageBegin.getSender(),
      ((Scalar)fameDB.getObject("ENVELOPE.SENDER")).getTiqValue().getStringValue());
     assertNotNull("RECEIVER exists", fameDB.getObject("ENVELOPE.RECEIVER"));
    assertEquals("RECEIVER value", messageBegin.getReceiver(),
      ((Scalar)fameDB.getObject("ENVELOPE.RECEIVER")).getTiqValue().getStringValue());
    assertNotNull("AGENCY exists", fameDB.getObject("ENVELOPE.AGENCY"));
    assertEquals("AGENCY value", messageBegin.getMaintenanceAgencyId(),
      ((Scalar)fameDB.getObject("ENVELOPE.AGENCY")).getTiqValue().getStringValue());
      
    assertNotNull("KEY_FAMILY exists", fameDB.getObject("ENVELOPE.KEY_FAMILY"));
    assertEquals("KEY_FAMILY value", messageBegin.getKeyFamilyId(),
      ((Scalar)fameDB.getObject("ENVELOPE.KEY_FAMILY")).getTiqValue().getStringValue());
    assertNotNull("DATASET exists", fameDB.getObject("ENVELOPE.DATASET"));
    assertEquals("DATASET value", messageBegin.getDataSetId(),
      ((Scalar)fameDB.getObject("ENVELOPE.DATASET")).getTiqValue().getStringValue());

    assertNotNull("Action exists", fameDB.getObject("ENVELOPE.ACTION"));
    assertEquals("Action value", messageBegin.getAction(),
      ((Scalar)fameDB.getObject("ENVELOPE.ACTION")).getTiqValue().getStringValue());
    assertNotNull("EXTRACTION_TIME exists", fameDB.getObject("ENVELOPE.EXTRACTION_TIME"));
    assertEquals("EXTRACTION_TIME value", messageBegin.getExtractionDateTime(),
      ((Scalar)fameDB.getObject("ENVELOPE.EXTRACTION_TIME")).getTiqValue().getStringValue());
    assertNotNull("REPORTING_PERIOD exists", fameDB.getObject("ENVELOPE.REPORTING_PERIOD"));
    assertEquals("REPORTING_PERIOD value", messageBegin.getReportingPeriod(),
      ((Scalar)fameDB.getObject("ENVELOPE.REPORTING_PERIOD")).getTiqValue().getStringValue());
    assertNotNull("IDENTITY exists", fameDB.getObject("ENVELOPE.IDENTITY"));
    assertEquals("IDENTITY value", messageBegin.getIdentity(),
      ((Scalar)fameDB.getObject("ENVELOPE.IDENTITY")).getTiqValue().getStringValue());

    // Write MessageEnd event
    MessageEnd messageEnd = new MessageEnd("MREF0001");
    sdpeWriter.handle(messageEnd);
    // Handling MessageEnd is expected to close the database again.
    assertTrue(!fameDB.isOpen());

    // Write InterchangeEnd event
    InterchangeEnd interchangeEnd = new InterchangeEnd("IREF0001");
    // No assertion follows; InterchangeEnd is handled with the database already closed.
    sdpeWriter.handle(interchangeEnd);    
  }
}

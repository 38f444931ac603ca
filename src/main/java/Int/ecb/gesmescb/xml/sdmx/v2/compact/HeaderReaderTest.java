/*
 * Exercises the compact SDMX 2.0 HeaderReader by feeding it synthetic SAX events and checking the
 * objects its listener collects. Before each test, setUp writes structureInput to a temporary file
 * and stores a MessageBegin and TestConstants.ECB_EXR1 in the Metabase. structureInput is a
 * structure message that defines key family ECB_EXR1. factory builds the reader already bound to
 * that key family. Each test opens CompactData, sends a Header and one or more DataSet elements,
 * and checks the InterchangeBegin, MessageBegin and MessageEnd objects in order. It then closes
 * CompactData and checks that exactly one InterchangeEnd follows; tearDown deletes the temporary
 * file.
 */
package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.SAX2ReaderTest;
import Int.ecb.gesmescb.xml.TestConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <p>Title: HeaderReaderTest JUnit test suite.</p>
 * <p>Description: Compact 2.0 message test suite. The test suite is made of
 * the following tests:
 * <ul>
 * <li>testGetMinimalHeader: test the minimal header.</li>
 * <li>testGetDataSetVSHeader: test the DataSet versus Header tags.</li>
 * <li>testGetDataWithKeyFamilyURI: test a DataSet with a key family URI.</li>
 * </ul>
 * </p>
 */
public class HeaderReaderTest
    extends SAX2ReaderTest
{

  /**
   * A structure file read by the test.
   */
  private File structureFile;

  /**
   * JUnit 3 uses the name given here to choose which test method an instance runs. It is passed
   * unchanged to SAX2ReaderTest, and TestSuite in suite() calls this constructor once per public
   * test method.
   */
  public HeaderReaderTest(String s)
  {
    super(s);
  }

  /**
   * Create a reader to be tested.
   * @param parser The default parser.
   * @param parent The parent reader.
   * @return The reader to be tested.
   */
  protected SAX2Reader factory(XMLReader parser, SAX2Reader parent)
  {

    // The parser and parent come from the caller of factory; this method only creates and
    // configures the reader, returning it typed as SAX2Reader.
    HeaderReader reader = new HeaderReader(parser, parent);
    // Binds the reader to the ECB_EXR1 key family before any event arrives. All three tests expect
    // ECB_EXR1 in their MessageBegin, including testGetDataWithKeyFamilyURI, whose header has no
    // KeyFamilyRef element.
    reader.setKeyFamily(TestConstants.ECB_EXR1);
    return reader;
  }

  /**
   * <p>Initialize the test.</p>
   * <p>Write the structure file and store a message begin and the
   * TestConstants.ECB_EXR1 key family in the Metabase.</p>
   */
  protected void setUp()
  {
    // Runs SAX2ReaderTest's setup first; the listener that every test reads from is inherited from
    // that class.
    super.setUp();
    // The Metabase comes from a static accessor, not a field of this test, so the entries handed
    // to it below are stored in whatever instance getMetabase returns.
    Metabase metabase = Metabase.getMetabase();
    try
    {
      // With a null suffix createTempFile uses ".tmp", so the name starts with "structureFile."
      // and ends in ".tmp". The middle part is generated, which is why testGetDataWithKeyFamilyURI
      // reads the path back through structureFile.getPath() instead of using a fixed name.
      structureFile = File.createTempFile("structureFile.", null);
      // Marks the file for removal when the JVM exits, in addition to the delete in tearDown after
      // each test.
      structureFile.deleteOnExit();
      Reader input = new StringReader(structureInput);
      // The writer is buffered and encodes with ISO8859-1; opening a FileOutputStream on the file
      // just created overwrites it from the start.
      Writer data = new BufferedWriter(new OutputStreamWriter(new
          FileOutputStream(this.structureFile), "ISO8859-1"));
      // c holds each char as an int, and read returns -1 only once structureInput is exhausted,
      // which ends the loop. Every character in structureInput is ASCII, so ISO8859-1 yields the
      // same bytes as the UTF-8 named in its XML declaration.
      int c = 0;
      while ( (c = input.read()) != -1)
      {
        // write(int) writes the single char held in the low 16 bits of c.
        data.write(c);
      }
      // close flushes the BufferedWriter. Without it, the tail of the XML could stay in memory,
      // and the structure file read through keyFamilyURI would end early.
      data.close();
      input.close();
    }
    catch (IOException ioe)
    {
      // Any IOException from creating or writing the file fails the setup at once, with the
      // exception text in the message. No test then runs against a missing or partial structure
      // file.
      fail("Write structureFile failed: " + ioe);
    }
    // The MessageBegin built here has the same values as the one testGetMinimalHeader expects. The
    // date uses the Z pattern, which reads the RFC 822 offset +0100. If parse throws, the
    // constructor and both handle calls below are skipped.
    try
    {
      // Create a message begin.
      MessageBegin expectedMB = new MessageBegin("MREF000001", "4F0", "DE2",
          "ECB", "74", "Some test", new Contact[0], "EXR", "7",
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
          parse("2009-01-27T12:34:56+0100"),
          "2008010120081231", "711", "ECB_EXR1",
          "EXR");
      // handle receives this MessageBegin here and a key family on the next line. Both are stored
      // before any test method sends SAX events.
      metabase.handle(expectedMB);

      // The same TestConstants.ECB_EXR1 value is given to setKeyFamily in factory, so the Metabase
      // and the reader are given one key family.
      metabase.handle(TestConstants.ECB_EXR1);
    }
    catch (NullPointerException e)
    {
      // A NullPointerException from construction or either handle call is printed and setup
      // carries on. The test then runs with whatever the Metabase holds at that point.
      e.printStackTrace();
    }
    catch (ParseException e)
    {
      // A ParseException from the date literal is printed the same way; in that case nothing in
      // this block reaches the Metabase.
      e.printStackTrace();
    }
  }

  /**
   * <p>Clean up for the test.</p>
   */
  protected void tearDown()
  {
    // Removes the temporary structure file after each test method; the next setUp creates a fresh
    // one.
    this.structureFile.delete();
  }

  /**
   * <p>Returns the test case.</p>
   * @return The test suite used for the test.
   */
  public static Test suite()
  {
    // TestSuite(Class) builds one test for each public method whose name starts with "test", three
    // here. The Class is looked up by name once and cached in headerReaderTestClass, and later
    // calls reuse it.
    return new TestSuite(headerReaderTestClass == null ?
        (headerReaderTestClass = classForName(
        "Int.ecb.gesmescb.xml.sdmx.v2.compact.HeaderReaderTest")) :
        headerReaderTestClass);
  }

  /**
   * <p>Runs this test text mode.</p>
   * @param arg Parameters of the main java class.
   */
  public static void main(String[] arg)
  {
    // Resolves the class as suite() does, reusing the cached value if it is already set, and
    // passes only the class name to the text runner.
    String[] testCaseName = { (headerReaderTestClass == null ?
                               (headerReaderTestClass = classForName(
        "Int.ecb.gesmescb.xml.sdmx.v2.compact.HeaderReaderTest")) :
                               headerReaderTestClass).getName()};
    // junit.textui.TestRunner.main runs the named class's tests, prints the results to standard
    // output and exits the JVM with a status that reflects the outcome.
    TestRunner.main(testCaseName);
  }

  /**
   * <p>Parses the minimal header.</p>
   * <p>It receives an InterchangeBegin, a MessageBegin, a
   * MessageEnd and an InterchangeEnd.</p>
   * @throws SAXException if a problem happens when parsing the header.
   * @throws ParseException if a problem happens when creating the date.
   */
  public void testGetMinimalHeader() throws SAXException, ParseException
  {
    // The events follow the compact 2.0 header layout: CompactData, then Header with ID, Test,
    // Name, Prepared, Sender and Receiver, then the key family and data set fields, then DataSet.
    // openElement takes attributes as name=value text, and an empty string means none.
    openElement("CompactData", "");
    openElement("Header", "");
    openElement("ID", "");
    // The header ID is the interchange reference. It reappears in the expected InterchangeBegin
    // and InterchangeEnd, while the MessageBegin carries its own reference, MREF000001.
    characters("IREF000638");
    closeElement("ID");
    openElement("Test", "");
    // The text "false" is expected to become the boolean false passed last to the InterchangeBegin
    // below.
    characters("false");
    closeElement("Test");
    openElement("Name", "");
    characters("Some test");
    closeElement("Name");
    openElement("Prepared", "");
    // This offset has a colon (+01:00), but the expected date is parsed from +0100 because
    // SimpleDateFormat's Z pattern reads RFC 822 offsets. Both strings denote the same instant.
    characters("2008-12-03T09:38:52+01:00");
    closeElement("Prepared");
    // The sender code arrives only as an id attribute. 4F0 is expected as the second argument of
    // both InterchangeBegin and MessageBegin.
    openElement("Sender", "id=4F0");
    closeElement("Sender");
    // The Receiver id DE2 is expected as the third argument of both InterchangeBegin and
    // MessageBegin.
    openElement("Receiver", "id=DE2");
    // A Receiver's Name must not replace the message Name.
    openElement("Name", "");
    characters("Receiving bank");
    closeElement("Name");
    closeElement("Receiver");
    // KeyFamilyRef and KeyFamilyAgency give ECB_EXR1 and ECB; both values appear among the
    // expected MessageBegin arguments.
    openElement("KeyFamilyRef", "");
    characters("ECB_EXR1");
    closeElement("KeyFamilyRef");
    openElement("KeyFamilyAgency", "");
    characters("ECB");
    closeElement("KeyFamilyAgency");
    // DataSetAgency is ECB here, yet the expected MessageBegin keeps 4F0, the Sender id, as its
    // second argument.
    openElement("DataSetAgency", "");
    characters("ECB");
    closeElement("DataSetAgency");
    // EXR from DataSetID is expected twice in the MessageBegin, as its eighth and its last
    // argument.
    openElement("DataSetID", "");
    characters("EXR");
    closeElement("DataSetID");
    openElement("DataSetAction", "");
    characters("Append");
    closeElement("DataSetAction");
    openElement("Extracted", "");
    // Extracted supplies the MessageBegin date (eDate) and Prepared supplies the InterchangeBegin
    // date. Swapping the two would break both equality checks.
    characters("2009-01-27T12:34:56+01:00");
    closeElement("Extracted");
    openElement("ReportingBegin", "");
    // These are daily dates. The expected eleventh MessageBegin argument, 2008010120081231, is
    // ReportingBegin and ReportingEnd with hyphens removed, written one after the other.
    characters("2008-01-01");
    closeElement("ReportingBegin");
    openElement("ReportingEnd", "");
    characters("2008-12-31");
    closeElement("ReportingEnd");
    openElement("Source", "");
    characters("Eurostat");
    closeElement("Source");
    // The listener is first read only after DataSet has opened and closed. The test therefore does
    // not pin down which of these events makes the reader emit each object.
    closeElement("Header");
    // This DataSet has no attributes, so every expected MessageBegin value below matches a header
    // element or a fixed code.
    openElement("DataSet", "");
    closeElement("DataSet");

    // listener is inherited from SAX2ReaderTest. The assertions below depend on its iterator
    // returning the handled objects in the order they arrived.
    Iterator iteratorBegin = listener.iterator();
    assertTrue("There should be an InterchangeBegin", iteratorBegin.hasNext());
    Date pDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
        parse("2008-12-03T09:38:52+0100");
    // The InterchangeBegin is expected to carry the header ID, the Sender and Receiver ids, the
    // Prepared date and the Test flag.
    InterchangeBegin expectedIB = new InterchangeBegin("IREF000638", "4F0",
        "DE2", pDate, false);
    // The comparison goes through the equals method of the expected object's class.
    assertEquals("Did not receive the expected InterchangeBegin",
                 expectedIB, iteratorBegin.next());
    assertTrue("There should be a MessageBegin", iteratorBegin.hasNext());
    Date eDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
        parse("2009-01-27T12:34:56+0100");
    // An empty Contact array is expected. The codes 74, 7 and 711 are fixed values this test
    // expects, and the message name is the header's own Name.
    MessageBegin expectedMB = new MessageBegin("MREF000001", "4F0", "DE2", "ECB", "74", "Some test", new Contact[0],
                                               "EXR", "7", eDate,
                                               "2008010120081231", "711", "ECB_EXR1", "EXR");
    assertEquals("Did not receive the expected MessageBegin",
                 expectedMB, iteratorBegin.next());
    // The MessageEnd repeats the MessageBegin reference MREF000001, pairing the two.
    assertTrue("Expecting MessageEnd", iteratorBegin.hasNext());
    MessageEnd expectedME = new MessageEnd("MREF000001");
    assertEquals("Did not receive the expected MessageEnd",
                 expectedME, iteratorBegin.next());
    // Nothing may follow MessageEnd yet; the InterchangeEnd must not appear until CompactData
    // closes.
    assertTrue( "No object expected", !iteratorBegin.hasNext());
    // Closing the root element is the event the test expects to produce the InterchangeEnd.
    closeElement("CompactData");
    // A new iterator is needed because the first one was created before the InterchangeEnd
    // arrived. The three next calls step over the objects already checked.
    Iterator iteratorIE = listener.iterator();
    iteratorIE.next();
    iteratorIE.next();
    iteratorIE.next();
    // Exactly one more object must follow; the final hasNext check confirms nothing comes after
    // it.
    assertTrue("There should be another object", iteratorIE.hasNext());
    // The InterchangeEnd carries the same ID as the InterchangeBegin, IREF000638.
    InterchangeEnd expectedIE = new InterchangeEnd("IREF000638");
    assertEquals("It should be a InterchangeEnd", expectedIE,
                 iteratorIE.next());
    assertTrue("No object expected", !iteratorIE.hasNext());
  }

  /**
   * <p>Parses header that has data set tags and data set elements.</p>
   * <p>It receives an InterchangeBegin, two
   * MessageBegin, two MessageEnd and an InterchangeEnd.</p>
   * @throws SAXException if a problem happens when parsing the header.
   * @throws ParseException if a problem happens when creating the date.
   */
  public void testGetDataSetVSHeader() throws SAXException, ParseException
  {
    // The header matches testGetMinimalHeader except that Sender has a Name child, Receiver has
    // none, periods are quarterly and DataSetAgency is 4F0. Two DataSet elements follow: the first
    // has overriding attributes and the second has none.
    openElement("CompactData", "");
    openElement("Header", "");
    openElement("ID", "");
    characters("IREF000638");
    closeElement("ID");
    openElement("Test", "");
    characters("false");
    closeElement("Test");
    openElement("Name", "");
    characters("Some test");
    closeElement("Name");
    openElement("Prepared", "");
    characters("2008-12-03T09:38:52+01:00");
    closeElement("Prepared");
    openElement("Sender", "id=4F0");
    // This Name sits inside Sender. The expected MessageBegin values still use "Some test" from
    // the header's own Name.
    openElement("Name", "");
    characters("Name of the sender");
    closeElement("Name");
    closeElement("Sender");
    openElement("Receiver", "id=DE2");
    closeElement("Receiver");

    openElement("KeyFamilyRef", "");
    characters("ECB_EXR1");
    closeElement("KeyFamilyRef");
    openElement("KeyFamilyAgency", "");
    characters("ECB");
    closeElement("KeyFamilyAgency");

    // Data set tag
    openElement("DataSetAgency", "");
    // DataSetAgency is 4F0 here, the same code as the Sender id.
    characters("4F0");
    closeElement("DataSetAgency");
    openElement("DataSetID", "");
    characters("EXR");
    closeElement("DataSetID");
    openElement("DataSetAction", "");
    characters("Append");
    closeElement("DataSetAction");
    openElement("Extracted", "");
    characters("2009-01-27T12:34:56+01:00");
    closeElement("Extracted");
    openElement("ReportingBegin", "");
    // These are quarterly periods instead of dates. The second message, whose DataSet has no
    // period attributes, expects 2008120084 for them rather than a pair of daily dates.
    characters("2008-Q1");
    closeElement("ReportingBegin");
    openElement("ReportingEnd", "");
    characters("2008-Q4");
    closeElement("ReportingEnd");
    openElement("Source", "");
    characters("Eurostat");
    closeElement("Source");
    closeElement("Header");

    // Data set tag.
    openElement("DataSet",
                "reportingBeginDate=2007-Q1 reportingEndDate=2007-Q2 dataProviderID=5D0 datasetID=ICP action=Delete");
    // The DataSet just closed sets reportingBeginDate, reportingEndDate, dataProviderID, datasetID
    // and action. The first expected MessageBegin takes 5D0 as sender and ICP as data set ID from
    // these attributes, instead of the header's 4F0 and EXR.
    closeElement("DataSet");
    // The second DataSet has no attributes and opens a new message. It is expected as MREF000002,
    // with its own MessageBegin and MessageEnd.
    openElement("DataSet", "");
    closeElement("DataSet");

    // Four objects must follow the InterchangeBegin before CompactData closes: one MessageBegin
    // and one MessageEnd per DataSet, in document order.
    Iterator iteratorBegin = listener.iterator();
    assertTrue("There should be an InterchangeBegin", iteratorBegin.hasNext());
    Date pDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
        parse("2008-12-03T09:38:52+0100");
    InterchangeBegin expectedIB = new InterchangeBegin("IREF000638", "4F0",
        "DE2", pDate, false);
    assertEquals("Did not receive the expected InterchangeBegin",
                 expectedIB, iteratorBegin.next());
    assertTrue("There should be a MessageBegin", iteratorBegin.hasNext());
    Date eDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
        parse("2009-01-27T12:34:56+0100");
    // Besides the sender and data set ID, the period value 2007120072 and the codes 6 and 708
    // differ from testGetMinimalHeader's. The Extracted date is still the header's.
    MessageBegin expectedMB = new MessageBegin("MREF000001", "5D0", "DE2", "ECB", "74", "Some test", new Contact[0],
                                               "ICP", "6", eDate,
                                               "2007120072", "708", "ECB_EXR1", "ICP");
    assertEquals("Did not receive the expected MessageBegin",
                 expectedMB, iteratorBegin.next());
    assertTrue("Expecting MessageEnd", iteratorBegin.hasNext());
    MessageEnd expectedME = new MessageEnd("MREF000001");
    assertEquals("Did not receive the expected MessageEnd",
                 expectedME, iteratorBegin.next());
    // The second message returns to the header sender 4F0 and code 7, but still expects ICP rather
    // than the header's EXR. The test therefore requires datasetID from the first DataSet to
    // persist, while dataProviderID reverts to the Sender id.
    MessageBegin expectedSecondMB = new MessageBegin("MREF000002", "4F0", "DE2",
        "ECB", "74", "Some test", new Contact[0], "ICP", "7", eDate,
        "2008120084", "708", "ECB_EXR1", "ICP");
    assertEquals("Did not receive the second MessageBegin",
                 expectedSecondMB, iteratorBegin.next());
    // The variable is reused for the second message's end, which must carry MREF000002 to match
    // its MessageBegin.
    expectedME = new MessageEnd("MREF000002");
    assertEquals("Did not receive the expected MessageEnd",
                 expectedME, iteratorBegin.next());
    // No third message may appear, and the InterchangeEnd must still wait for CompactData to
    // close.
    assertTrue( "No object expected", !iteratorBegin.hasNext());
    closeElement("CompactData");
    // After the root closes, the five next calls skip the InterchangeBegin, both MessageBegin
    // objects and both MessageEnd objects checked above.
    Iterator iteratorIE = listener.iterator();
    iteratorIE.next();
    iteratorIE.next();
    iteratorIE.next();
    iteratorIE.next();
    iteratorIE.next();
    // A sixth object must exist, and it must be the last.
    assertTrue("There should be another object", iteratorIE.hasNext());
    InterchangeEnd expectedIE = new InterchangeEnd("IREF000638");
    assertEquals("It should be a InterchangeEnd", expectedIE,
                 iteratorIE.next());
    assertTrue("No object expected", !iteratorIE.hasNext());
  }

  /**
   * <p>Parses header that has data key family URI.</p>
   * <p>It receives an InterchangeBegin, a
   * MessageBegin, a MessageEnd and an InterchangeEnd.</p>
   * @throws SAXException if a problem happens when parsing the header.
   * @throws ParseException if a problem happens when creating the date.
   */
  public void testGetDataWithKeyFamilyURI() throws SAXException, ParseException
  {
    // This header has no KeyFamilyRef or KeyFamilyAgency. The key family is instead named by the
    // DataSet's keyFamilyURI, which points at the structure file written by setUp.
    openElement("CompactData", "");
    openElement("Header", "");
    openElement("ID", "");
    characters("IREF000638");
    closeElement("ID");
    openElement("Test", "");
    characters("false");
    closeElement("Test");
    openElement("Name", "");
    characters("Some test");
    closeElement("Name");
    openElement("Prepared", "");
    characters("2008-12-03T09:38:52+01:00");
    closeElement("Prepared");
    openElement("Sender", "id=4F0");
    openElement("Name", "");
    characters("Name of the sender");
    closeElement("Name");
    closeElement("Sender");
    // The Receiver carries only its id here, with no Name child.
    openElement("Receiver", "id=DE2");
    closeElement("Receiver");

    // Data set tag
    openElement("DataSetAgency", "");
    // The data set fields match testGetDataSetVSHeader, so the expected period value 2008120084
    // and code 708 match that test's second message.
    characters("4F0");
    closeElement("DataSetAgency");
    openElement("DataSetID", "");
    characters("EXR");
    closeElement("DataSetID");
    openElement("DataSetAction", "");
    characters("Append");
    closeElement("DataSetAction");
    openElement("Extracted", "");
    characters("2009-01-27T12:34:56+01:00");
    closeElement("Extracted");
    openElement("ReportingBegin", "");
    characters("2008-Q1");
    closeElement("ReportingBegin");
    openElement("ReportingEnd", "");
    characters("2008-Q4");
    closeElement("ReportingEnd");
    openElement("Source", "");
    characters("Eurostat");
    closeElement("Source");
    closeElement("Header");

    // Data set tag.
    String path = structureFile.getPath();
    // keyFamilyURI is given the plain file system path of the temporary file. The structure there
    // defines KeyFamily ECB_EXR1 with agency ECB, the key family the expected MessageBegin names;
    // factory also sets ECB_EXR1 on the reader.
    openElement("DataSet", "keyFamilyURI=" + path);
    closeElement("DataSet");

    // Three objects are expected before CompactData closes: InterchangeBegin, MessageBegin and
    // MessageEnd.
    Iterator iteratorBegin = listener.iterator();
    assertTrue("There should be an InterchangeBegin", iteratorBegin.hasNext());
    Date pDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
        parse("2008-12-03T09:38:52+0100");
    InterchangeBegin expectedIB = new InterchangeBegin("IREF000638", "4F0",
        "DE2", pDate, false);
    assertEquals("Did not receive the expected InterchangeBegin",
                 expectedIB, iteratorBegin.next());
    assertTrue("There should be a MessageBegin", iteratorBegin.hasNext());
    Date eDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
        parse("2009-01-27T12:34:56+0100");
    // The expected values equal the second message of testGetDataSetVSHeader except for reference
    // MREF000001 and data set ID EXR in both positions. No DataSet attribute overrides DataSetID
    // here, and the fourth argument is ECB although the header has no KeyFamilyAgency.
    MessageBegin expectedMB = new MessageBegin("MREF000001", "4F0", "DE2", "ECB", "74", "Some test", new Contact[0],
                                               "EXR", "7", eDate,
                                               "2008120084", "708", "ECB_EXR1", "EXR");
    assertEquals("Did not receive the expected MessageBegin",
                 expectedMB, iteratorBegin.next());
    // The MessageEnd is read without a preceding hasNext check. If it is missing, next throws
    // NoSuchElementException instead of an assertion failure.
    MessageEnd expectedME = new MessageEnd("MREF000001");
    assertEquals("Did not receive the expected MessageEnd",
                 expectedME, iteratorBegin.next());
    // Only these three objects may be present before the root element closes.
    assertTrue( "No object expected", !iteratorBegin.hasNext());
    closeElement("CompactData");
    // After CompactData closes, three next calls skip the objects already checked, so the fourth
    // must be the InterchangeEnd.
    Iterator iteratorIE = listener.iterator();
    iteratorIE.next();
    iteratorIE.next();
    iteratorIE.next();
    // Exactly one object must follow, and the last assertion checks that nothing comes after it.
    assertTrue("There should be another object", iteratorIE.hasNext());
    InterchangeEnd expectedIE = new InterchangeEnd("IREF000638");
    assertEquals("It should be a InterchangeEnd", expectedIE,
                 iteratorIE.next());
    assertTrue("No object expected", !iteratorIE.hasNext());
  }

  /**
   * <p>A file with a version 2.0 structure</p>
   */
  private static final String structureInput =
      "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
      "<message:Structure xsi:schemaLocation=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message http://schemas.example:8080/scorpio-external/vocabulary/sdmx/2.0/SDMXMessage.xsd http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure http://schemas.example:8080/scorpio-external/vocabulary/sdmx/2.0/SDMXStructure.xsd\" xmlns:generic=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/generic\" xmlns:message=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message\" xmlns:structure=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure\" xmlns:compact=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/compact\" xmlns:metadatareport=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/metadatareport\" xmlns:utility=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/utility\" xmlns:common=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/common\" xmlns:query=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/query\" xmlns:genericmetadata=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/genericmetadata\" xmlns:registry=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/registry\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:cross=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/cross\">\n" +
      "    <message:Header>\n" +
      "        <message:ID>45759fe8-56b1-48a0-a42b-3e2e53389315</message:ID>\n" +
      "        <message:Test>false</message:Test>\n" +
      "        <message:Prepared>2009-05-27T10:19:25+02:00</message:Prepared>\n" +
      "        <message:Sender id=\"ECB\">\n" +
      "            <message:Name>European Central Bank</message:Name>\n" +
      "            <message:Contact>\n" +
      "                <message:Email>statistics@agency.example</message:Email>\n" +
      "            </message:Contact>\n" +
      "        </message:Sender>\n" +
      "    </message:Header>\n" +
      "    <message:CodeLists>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_COLLECTION\">\n" +
      "            <structure:Name>Collection indicator</structure:Name>\n" +
      "            <structure:Code value=\"A\">\n" +
      "                <structure:Description>Average of observations through period</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_CURRENCY\">\n" +
      "            <structure:Name>Currency sale</structure:Name>\n" +
      "            <structure:Code value=\"EUR\">\n" +
      "                <structure:Description>Euro</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"USD\">\n" +
      "                <structure:Description>US dollar</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"ZWN\">\n" +
      "                <structure:Description>Zimbabwe, Zimbabwe Dollars</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_DECIMALS\">\n" +
      "            <structure:Name>Decimals</structure:Name>\n" +
      "            <structure:Code value=\"0\">\n" +
      "                <structure:Description>Zero</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"1\">\n" +
      "                <structure:Description>One</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_EXR_SUFFIX\">\n" +
      "            <structure:Name>Series variation - EXR context</structure:Name>\n" +
      "            <structure:Code value=\"A\">\n" +
      "                <structure:Description>Average or standardised measure for given frequency</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"E\">\n" +
      "                <structure:Description>End-of-period</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_EXR_TYPE\">\n" +
      "            <structure:Name>Exchange rate type</structure:Name>\n" +
      "            <structure:Code value=\"BRC0\">\n" +
      "                <structure:Description>Real bilateral exchange rate, CPI deflated</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_FREQ\">\n" +
      "            <structure:Name>Frequency of the survey</structure:Name>\n" +
      "            <structure:Code value=\"A\">\n" +
      "                <structure:Description>Annual</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"B\">\n" +
      "                <structure:Description>Business</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"D\">\n" +
      "                <structure:Description>Daily</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_OBS_CONF\">\n" +
      "            <structure:Name>Observation confidentiality</structure:Name>\n" +
      "            <structure:Code value=\"C\">\n" +
      "                <structure:Description>Confidential statistical information</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"D\">\n" +
      "                <structure:Description>Secondary confidentiality set by the sender, not for publication</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"F\">\n" +
      "                <structure:Description>Free</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"N\">\n" +
      "                <structure:Description>Not for publication, restricted for internal use only</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"S\">\n" +
      "                <structure:Description>Secondary confidentiality set and managed by the receiver, not for publication</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_OBS_STATUS\">\n" +
      "            <structure:Name>Observation status</structure:Name>\n" +
      "            <structure:Code value=\"A\">\n" +
      "                <structure:Description>Normal value</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"B\">\n" +
      "                <structure:Description>Break</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"E\">\n" +
      "                <structure:Description>Estimated value</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"F\">\n" +
      "                <structure:Description>Forecast value</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_ORGANISATION\">\n" +
      "            <structure:Name>Source agency</structure:Name>\n" +
      "            <structure:Code value=\"4D0\">\n" +
      "                <structure:Description>Statistical Office of the European Commission (Eurostat)</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"4F0\">\n" +
      "                <structure:Description>European Central Bank (ECB)</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"5B0\">\n" +
      "                <structure:Description>Bank for International Settlements</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_UNIT\">\n" +
      "            <structure:Name>Unit</structure:Name>\n" +
      "            <structure:Code value=\"EUR\">\n" +
      "                <structure:Description>Euro</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"UNITS\">\n" +
      "                <structure:Description>Unit described in title</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"USD\">\n" +
      "                <structure:Description>US dollar</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"ZWD\">\n" +
      "                <structure:Description>Zimbabwe dollar</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"ZWN\">\n" +
      "                <structure:Description>Zimbabwe, Zimbabwe Dollars</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_UNIT_MULT\">\n" +
      "            <structure:Name>Unit multiplier</structure:Name>\n" +
      "            <structure:Code value=\"-2\">\n" +
      "                <structure:Description>Hundredth</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"0\">\n" +
      "                <structure:Description>Units</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"1\">\n" +
      "                <structure:Description>Tens</structure:Description>\n" +
      "            </structure:Code>\n" +
      "            <structure:Code value=\"2\">\n" +
      "                <structure:Description>Hundreds</structure:Description>\n" +
      "            </structure:Code>\n" +
      "        </structure:CodeList>\n" +
      "    </message:CodeLists>\n" +
      "    <message:Concepts>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"BREAKS\">\n" +
      "            <structure:Name>Breaks</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"COLLECTION\">\n" +
      "            <structure:Name>Collection indicator</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"COMPILATION\">\n" +
      "            <structure:Name>Compilation</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"COVERAGE\">\n" +
      "            <structure:Name>Coverage</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"CURRENCY\">\n" +
      "            <structure:Name>Currency</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"CURRENCY_DENOM\">\n" +
      "            <structure:Name>Currency denominator</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"DECIMALS\">\n" +
      "            <structure:Name>Decimals</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"DOM_SER_IDS\">\n" +
      "            <structure:Name>Domestic series ids</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"EXR_SUFFIX\">\n" +
      "            <structure:Name>Series variation - EXR context</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"EXR_TYPE\">\n" +
      "            <structure:Name>Exchange rate type</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"FREQ\">\n" +
      "            <structure:Name>Frequency</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"NAT_TITLE\">\n" +
      "            <structure:Name>National language title</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_COM\">\n" +
      "            <structure:Name>Observation comment</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_CONF\">\n" +
      "            <structure:Name>Observation confidentiality</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_PRE_BREAK\">\n" +
      "            <structure:Name>Pre-break observation value</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_STATUS\">\n" +
      "            <structure:Name>Observation status</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_VALUE\">\n" +
      "            <structure:Name>Observation value</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"PUBL_ECB\">\n" +
      "            <structure:Name>Source publication (ECB only)</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"PUBL_MU\">\n" +
      "            <structure:Name>Source publication (Euro area only)</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"PUBL_PUBLIC\">\n" +
      "            <structure:Name>Source publication (public)</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"SOURCE_AGENCY\">\n" +
      "            <structure:Name>Source agency</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"SOURCE_PUB\">\n" +
      "            <structure:Name>Source publication</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TIME_FORMAT\">\n" +
      "            <structure:Name>Time format code</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TIME_PERIOD\">\n" +
      "            <structure:Name>Time period or range</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TITLE\">\n" +
      "            <structure:Name>Title</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TITLE_COMPL\">\n" +
      "            <structure:Name>Title complement</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"UNIT\">\n" +
      "            <structure:Name>Unit</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"UNIT_INDEX_BASE\">\n" +
      "            <structure:Name>Unit index base</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"UNIT_MULT\">\n" +
      "            <structure:Name>Unit multiplier</structure:Name>\n" +
      "        </structure:Concept>\n" +
      "    </message:Concepts>\n" +
      "    <message:KeyFamilies>\n" +
      "        <structure:KeyFamily isFinal=\"true\" urn=\"urn:sdmx:org.sdmx.infomodel.keyfamily.KeyFamily=ECB:ECB_EXR1\" version=\"1.0\" agencyID=\"ECB\" id=\"ECB_EXR1\">\n" +
      "            <structure:Name>Exchange Rates</structure:Name>\n" +
      "            <structure:Components>\n" +
      "                <structure:Dimension isFrequencyDimension=\"true\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_FREQ\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"FREQ\"/>\n" +
      "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_CURRENCY\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"CURRENCY\"/>\n" +
      "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_CURRENCY\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"CURRENCY_DENOM\"/>\n" +
      "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_EXR_TYPE\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"EXR_TYPE\"/>\n" +
      "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_EXR_SUFFIX\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"EXR_SUFFIX\"/>\n" +
      "                <structure:TimeDimension conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TIME_PERIOD\"/>\n" +
      "                <structure:Group id=\"Group\">\n" +
      "                    <structure:DimensionRef>CURRENCY</structure:DimensionRef>\n" +
      "                    <structure:DimensionRef>CURRENCY_DENOM</structure:DimensionRef>\n" +
      "                    <structure:DimensionRef>EXR_TYPE</structure:DimensionRef>\n" +
      "                    <structure:DimensionRef>EXR_SUFFIX</structure:DimensionRef>\n" +
      "                </structure:Group>\n" +
      "                <structure:PrimaryMeasure conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_VALUE\"/>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"COMPILATION\">\n" +
      "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"COVERAGE\">\n" +
      "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_DECIMALS\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"DECIMALS\">\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"NAT_TITLE\">\n" +
      "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_ORGANISATION\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"SOURCE_AGENCY\">\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"SOURCE_PUB\">\n" +
      "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TITLE\">\n" +
      "                    <structure:TextFormat maxLength=\"70\" minLength=\"0\" textType=\"String\"/>\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TITLE_COMPL\">\n" +
      "                    <structure:TextFormat maxLength=\"1050\" minLength=\"1\" textType=\"String\"/>\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_UNIT\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"UNIT\">\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_UNIT_MULT\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"UNIT_MULT\">\n" +
      "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"BREAKS\">\n" +
      "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Series\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_COLLECTION\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"COLLECTION\"/>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"DOM_SER_IDS\">\n" +
      "                    <structure:TextFormat maxLength=\"70\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"PUBL_ECB\">\n" +
      "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"PUBL_MU\">\n" +
      "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"PUBL_PUBLIC\">\n" +
      "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute isTimeFormat=\"true\" assignmentStatus=\"Mandatory\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TIME_FORMAT\">\n" +
      "                    <structure:TextFormat maxLength=\"3\" minLength=\"1\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"UNIT_INDEX_BASE\">\n" +
      "                    <structure:TextFormat maxLength=\"35\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Observation\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_COM\">\n" +
      "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Observation\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_OBS_CONF\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_CONF\"/>\n" +
      "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Observation\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_PRE_BREAK\">\n" +
      "                    <structure:TextFormat maxLength=\"15\" minLength=\"0\" textType=\"String\"/>\n" +
      "                </structure:Attribute>\n" +
      "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Observation\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_OBS_STATUS\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_STATUS\"/>\n" +
      "            </structure:Components>\n" +
      "        </structure:KeyFamily>\n" +
      "    </message:KeyFamilies>\n" +
      "</message:Structure>\n";

  /**
   * Caches the Class used by suite() and main. It starts null and is filled on first use by either
   * method.
   */
  static Class headerReaderTestClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so suite()
   * and main can call the lookup inside an expression without a throws clause.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Only the message of the original exception is kept; it is not attached as the error's
      // cause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

/*
 * Feeds a CompactReader scripted SAX2 events for SDMX-ML compact messages and checks the exact
 * sequence of objects that reach the inherited listener. setUp registers an ECB message and the KF
 * key family with the shared Metabase, sets a system property naming the KF namespace, and parses
 * the expected preparation instant into pDate. factory hands the inherited harness a CompactReader
 * already bound to TestConstants.KF, and tearDown removes the property again. Each test then walks
 * listener.iterator() and asserts the order InterchangeBegin, then for each DataSet a
 * MessageBegin, its attributes or series and a MessageEnd, and finally InterchangeEnd.
 */
package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.TimeZoneUtil;
import Int.ecb.gesmescb.xml.KeyFamilyURIMapping;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.SAX2ReaderTest;
import Int.ecb.gesmescb.xml.TestConstants;

import java.text.DateFormat;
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
 * Tests the CompactReader with SAX2 events of SDMX-ML compact messages.
 * 
 */
public class CompactReaderTest extends SAX2ReaderTest
{
    /** The daily date format work with. */
    private final DateFormat dailyDateFormat =
        new SimpleDateFormat("yyyy-MM-dd");
    
    /** The monthly date format work with. */
    private final DateFormat monthlyDateFormat = new SimpleDateFormat("yyyy-MM");
    
    /**
     * Expected preparation time, rebuilt in setUp before every test; every InterchangeBegin
     * assertion compares against it, while the events themselves carry the Prepared text
     * "2008-12-03T09:38:52+01:00".
     */
    Date pDate;

	/**
	 * Constructor for CompactReaderTest.
	 * @param name
	 */
	public CompactReaderTest(String name)
	{
		// Passes the JUnit test name on, so a TestSuite can build one instance per test method.
		super(name);
	}
	
	/**
	 * Set up the test.
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp()
	{
	    // The inherited setup runs first, so the harness is ready before the Metabase and the
	    // system property are prepared.
	    super.setUp();
		// getMetabase is static and returns the instance that the reader also works with, so the
		// message and key family handled below are visible to it.
		Metabase metabase = Metabase.getMetabase();
		MessageBegin message =
			new MessageBegin(
				"DUMMY",
				"",
				"",
				"ECB",
				"73",
				"",
				new Contact[0]);
		// The MessageBegin is handled before TestConstants.KF, so the key family is registered
		// while an ECB message is open; tearDown undoes neither call.
		metabase.handle(message);
		metabase.handle(TestConstants.KF);
		// The key is the KeyFamilyURIMapping class name plus ".uri.ECB.KF", which pairs agency ECB
		// with key family KF; tearDown removes the same key so the mapping does not outlive one
		// test.
		System.setProperty
			(KeyFamilyURIMapping.class.getName() + 
				".uri.ECB.KF",
				 "http://www.ecb.int/vocabulary/2003-11-10/kf");
		
		// The pattern ends in Z, which takes an offset written without a colon, such as +0100.
		SimpleDateFormat p = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		pDate = null;
		try
		{
		    // The literal is passed through TimeZoneUtil.normalize before parsing, and the result
		    // is the instant the InterchangeBegin assertions expect.
		    pDate = p.parse(TimeZoneUtil.getInstance().normalize("2008-12-03T09:38:52+0100"));
		} catch (ParseException pe) {
			// setUp declares no checked exceptions, so a parse failure is turned into a test
			// failure here instead of being thrown.
			fail("Exception when parsing date");
		}
		
	}

	/**
	 * tear down after the test.
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown()
	{
		// Only the property is cleared; the Metabase keeps what setUp handled, and super.tearDown
		// is not called.
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".uri.ECB.KF");
	}

	/**
	 * Get a new SAX2Reader
	 */
	protected SAX2Reader factory(
		XMLReader parser, SAX2Reader parent)
	{
		// The inherited harness calls this to get the reader under test; parser and parent go
		// straight to the CompactReader constructor.
		CompactReader reader = new CompactReader(parser, parent);
		// The key family is set directly, so series and group keys can be built even when the
		// header has no KeyFamilyRef, as in testMinmalHeader.
		reader.setKeyFamily(TestConstants.KF);
		return reader;
	}

	/**
	 * Transform the class for junit
	 * 
	 * @return TestSuite
	 */
	public static Test suite()
	{
		// Builds a suite from every public test method of this class.
		return new TestSuite(CompactReaderTest.class);
	}

	/**
	 * main
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// TestRunner.main expects class names, so the single name goes in an array.
		String[] testCaseName =
		{ CompactReaderTest.class.getName()};
		TestRunner.main(testCaseName);
	}
	
	/**
	 * A header with no key family and no DataSet must produce exactly two events: InterchangeBegin
	 * with the ID, the Sender and Receiver id attributes, pDate and the boolean read from Test,
	 * then the matching InterchangeEnd.
	 */
	public void testMinmalHeader() throws SAXException
	{
		openElement("CompactData","");
		openElement("Header","");
		openElement("ID","");
		characters("IREF000638");
		closeElement("ID");
	    
	    openElement("Test","");
	    characters("false");
	    closeElement("Test");
		
		openElement("Name","");
		characters("Some test");
		closeElement("Name");
		
		openElement("Prepared","");
		characters("2008-12-03T09:38:52+01:00");
		closeElement("Prepared");

		// The attribute string "id=4F0" gives the element one attribute id with value 4F0, which
		// becomes the interchange sender.
		openElement("Sender","id=4F0");
		closeElement("Sender");
		
		openElement("Receiver","id=DE2");
		closeElement("Receiver");
		
		closeElement("Header");

		closeElement("CompactData");

		Iterator iterator = listener.iterator();

		assertTrue("first", iterator.hasNext());
		assertEquals(
			"interchange begin",
			new InterchangeBegin("IREF000638","4F0","DE2", pDate, false),
			iterator.next());

		assertTrue("second", iterator.hasNext());
		assertEquals(
			"interchange end", new InterchangeEnd("IREF000638"), iterator.next());

		// Checks that nothing else, such as a message pair, was dispatched for a header alone.
		assertTrue("no more", !iterator.hasNext());
	}
	
	// there should be a message
	public void testMessageWithHeaderAndDataSet() throws SAXException
	{
        // Even an empty DataSet must open and close a message, nested inside the interchange
        // events.
        openElement("CompactData","");
        openElement("Header","");
        openElement("ID","");
        characters("IREF000638");
        closeElement("ID");
        
        openElement("Test","");
        characters("false");
        closeElement("Test");
        
        openElement("Name","");
        characters("Some test");
        closeElement("Name");
        
        openElement("Prepared","");
        characters("2008-12-03T09:38:52+01:00");
        closeElement("Prepared");

        openElement("Sender","id=4F0");
        closeElement("Sender");
        
        openElement("Receiver","id=DE2");
        closeElement("Receiver");
        
        openElement("KeyFamilyRef","");
        characters("KF");
        closeElement("KeyFamilyRef");
        
        openElement("KeyFamilyAgency","");
        characters("ECB");
        closeElement("KeyFamilyAgency");
        
        openElement("ReportingBegin","");
        characters("2007-01-01T00:00:00");
        closeElement("ReportingBegin");
        
        openElement("ReportingEnd","");
        characters("2007-12-01T00:00:00");
        closeElement("ReportingEnd");
        
        closeElement("Header");
        // The DataSet attributes give the message its sender, 5D0, and its dataset, ICP; action is
        // given but is not among the compared fields.
        openElement("DataSet","dataProviderID=5D0 datasetID=ICP action=Delete");
        closeElement("DataSet");
        closeElement("CompactData");

        Iterator iterator = listener.iterator();

        assertTrue("first", iterator.hasNext());
        assertEquals(
            "interchange begin",
            new InterchangeBegin("IREF000638","4F0","DE2", pDate, false),
            iterator.next());

        assertTrue("There should be a MessageBegin", iterator.hasNext());
        // Reference MREF000001 marks the first DataSet. The sender is the dataProviderID 5D0, not
        // the header Sender 4F0, while receiver DE2 and name "Some test" come from the header. The
        // period 2007010120071201 joins ReportingBegin 2007-01-01 and ReportingEnd 2007-12-01 as
        // yyyyMMdd with no separator.
        MessageBegin expectedMB = new MessageBegin("MREF000001", "5D0", "DE2", "ECB", "74", "Some test", new Contact[0],
            "ICP", "6", "", "2007010120071201", "711", "KF");
        assertEquals ("Did not receive the expected MessageBegin", expectedMB, iterator.next());
        
        assertTrue("Expecting MessageEnd", iterator.hasNext());
        MessageEnd expectedME = new MessageEnd ("MREF000001");
        assertEquals ("Did not receive the expected MessageEnd", expectedME, iterator.next());
        
        // The MessageEnd must come before InterchangeEnd, so the message is closed when the
        // DataSet closes and not at the end of the document.
        assertEquals(
            "interchange end", new InterchangeEnd("IREF000638"), iterator.next());

        assertTrue("no more", !iterator.hasNext());
	}
	
	/**
	 * A Group inside a DataSet yields one Attribute event between MessageBegin and MessageEnd,
	 * with no series.
	 */
	public void testMessageWithHeaderAndDataSetAndGroup() throws SAXException
	{
        openElement("CompactData","");
        openElement("Header","");
        openElement("ID","");
        characters("IREF000638");
        closeElement("ID");
        
        openElement("Test","");
        characters("false");
        closeElement("Test");
        
        openElement("Name","");
        characters("Some test");
        closeElement("Name");
        
        openElement("Prepared","");
        characters("2008-12-03T09:38:52+01:00");
        closeElement("Prepared");

        openElement("Sender","id=4F0");
        closeElement("Sender");
        
        openElement("Receiver","id=DE2");
        closeElement("Receiver");
        
        openElement("KeyFamilyRef","");
        characters("KF");
        closeElement("KeyFamilyRef");
        
        openElement("KeyFamilyAgency","");
        characters("ECB");
        closeElement("KeyFamilyAgency");
        
        openElement("ReportingBegin","");
        characters("2007-01-01T00:00:00");
        closeElement("ReportingBegin");
        
        openElement("ReportingEnd","");
        characters("2007-12-01T00:00:00");
        closeElement("ReportingEnd");
        
        closeElement("Header");
        openElement("DataSet","dataProviderID=5D0 datasetID=ICP action=Delete");
        // ITEM is a dimension and SG_ATT a group-level attribute; GroupReader builds the key from
        // the dimensions and emits one Attribute for each group attribute present.
        openElement("Group","ITEM=AUD SG_ATT=TEST");
        closeElement("Group");
        closeElement("DataSet");
        closeElement("CompactData");

        Iterator iterator = listener.iterator();

        assertTrue("first", iterator.hasNext());
        assertEquals(
            "interchange begin",
            new InterchangeBegin("IREF000638","4F0","DE2", pDate, false),
            iterator.next());

        assertTrue("There should be a MessageBegin", iterator.hasNext());
        MessageBegin expectedMB = new MessageBegin("MREF000001", "5D0", "DE2", "ECB", "74", "Some test", new Contact[0],
            "ICP", "6", "", "2007010120071201", "711", "KF");
        assertEquals ("Did not receive the expected MessageBegin", expectedMB, iterator.next());
        
        assertTrue("There's room for one attribute", iterator.hasNext());
        // The key ".AUD" starts with the separator that GroupReader puts before the distilled key,
        // and the interval is null because a group carries no time range.
        Attribute expectedAttribute = new Attribute(".AUD", (GregorianRegularInterval)null, "SG_ATT", "TEST");
        assertEquals ("The attributes should be equal", expectedAttribute,iterator.next());
        
        assertTrue("Expecting MessageEnd", iterator.hasNext());
        MessageEnd expectedME = new MessageEnd ("MREF000001");
        assertEquals ("Did not receive the expected MessageEnd", expectedME, iterator.next());
        
        assertEquals(
            "interchange end", new InterchangeEnd("IREF000638"), iterator.next());

        assertTrue("no more", !iterator.hasNext());
	}
	
	/**
	 * With no ReportingBegin or ReportingEnd in the header, the reporting period is taken from the
	 * DataSet attributes reportingBeginDate and reportingEndDate.
	 */
	public void testMessageWithSeries() throws SAXException, ParseException
	{
        openElement("CompactData","");
        openElement("Header","");
        openElement("ID","");
        characters("IREF000638");
        closeElement("ID");
        
        openElement("Test","");
        characters("false");
        closeElement("Test");
        
        openElement("Name","");
        characters("Some test");
        closeElement("Name");
        
        openElement("Prepared","");
        characters("2008-12-03T09:38:52+01:00");
        closeElement("Prepared");

        openElement("Sender","id=4F0");
        closeElement("Sender");
        
        openElement("Receiver","id=DE2");
        closeElement("Receiver");
        
        openElement("KeyFamilyRef","");
        characters("KF");
        closeElement("KeyFamilyRef");
        
        openElement("KeyFamilyAgency","");
        characters("ECB");
        closeElement("KeyFamilyAgency");
        
        closeElement("Header");
        // Dates 2008-01-04 and 2008-01-05 give the period 2008010420080105 in the expected
        // MessageBegin.
        openElement("DataSet","reportingBeginDate=2008-01-04 reportingEndDate=2008-01-05 dataProviderID=5D0 datasetID=ICP action=Delete");
        // FREQ=D and ITEM=AUD make the series key "D.AUD", joined by the same separator the group
        // key starts with.
        openElement("Series","FREQ=D ITEM=AUD TIME_FORMAT=P1D");
        openElement("Obs","TIME_PERIOD=2008-01-04 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C");
        closeElement("Obs");
        openElement("Obs","TIME_PERIOD=2008-01-05 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45");
        closeElement("Obs");
        closeElement("Series");
        closeElement("DataSet");
        closeElement("CompactData");

        Iterator iterator = listener.iterator();

        assertTrue("first", iterator.hasNext());
        assertEquals(
            "interchange begin",
            new InterchangeBegin("IREF000638","4F0","DE2", pDate, false),
            iterator.next());

        assertTrue("There should be a MessageBegin", iterator.hasNext());
        MessageBegin expectedMB = new MessageBegin("MREF000001", "5D0", "DE2", "ECB", "74", "Some test", new Contact[0],
            "ICP", "6", "", "2008010420080105", "711", "KF");
        assertEquals ("Did not receive the expected MessageBegin", expectedMB, iterator.next());
        
        assertTrue("There's room for one series", iterator.hasNext());
        // Each Observation holds value, status, confidentiality and pre-break value in that order;
        // the first Obs has no OBS_PRE_BREAK, so an empty string is expected rather than null.
        Observation[] observations = new Observation[] { new Observation("1.36", "N", "C", ""),
                new Observation("1.45", "N", "C", "2.45"),};
        // The interval starts at the first TIME_PERIOD, 2008-01-04, and ends at 2008-01-06, one
        // day past the last observation on 2008-01-05.
        TimeSeries expectedSeries = new TimeSeries("D.AUD", new GregorianRegularInterval(
        		102, this.dailyDateFormat.parse("2008-01-04"), this.dailyDateFormat
        				.parse("2008-01-06")), observations);
    	assertEquals ("Did not recieve the expected Series", expectedSeries,
              iterator.next());   
        
        assertTrue("Expecting MessageEnd", iterator.hasNext());
        MessageEnd expectedME = new MessageEnd ("MREF000001");
        assertEquals ("Did not receive the expected MessageEnd", expectedME, iterator.next());
        
        assertEquals(
            "interchange end", new InterchangeEnd("IREF000638"), iterator.next());

        assertTrue("no more", !iterator.hasNext());
	}

	/**
	 * Two DataSets in one CompactData must give two message pairs inside a single interchange,
	 * numbered in order of appearance.
	 */
	public void testInterchangeWith2Messages() throws SAXException, ParseException
	{
        openElement("CompactData","");
        openElement("Header","");
        openElement("ID","");
        characters("IREF000638");
        closeElement("ID");
        
        openElement("Test","");
        characters("false");
        closeElement("Test");
        
        openElement("Name","");
        characters("Some test");
        closeElement("Name");
        
        openElement("Prepared","");
        characters("2008-12-03T09:38:52+01:00");
        closeElement("Prepared");

        openElement("Sender","id=4F0");
        closeElement("Sender");
        
        openElement("Receiver","id=DE2");
        closeElement("Receiver");
        
        openElement("KeyFamilyRef","");
        characters("KF");
        closeElement("KeyFamilyRef");
        
        openElement("KeyFamilyAgency","");
        characters("ECB");
        closeElement("KeyFamilyAgency");
        
        // Header dates 2008-12-01 and 2009-01-01 become the period 2008120120090101 for both
        // messages, although the daily observations fall in January 2008; the period is not
        // checked against the observations.
        openElement("ReportingBegin","");
        characters("2008-12-01T00:00:00");
        closeElement("ReportingBegin");
        
        openElement("ReportingEnd","");
        characters("2009-01-01T00:00:00");
        closeElement("ReportingEnd");
        
        closeElement("Header");
        openElement("DataSet","dataProviderID=5D0 datasetID=ICP action=Delete");
        openElement("Series","FREQ=D ITEM=AUD TIME_FORMAT=P1D");
        openElement("Obs","TIME_PERIOD=2008-01-04 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C");
        closeElement("Obs");
        openElement("Obs","TIME_PERIOD=2008-01-05 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45");
        closeElement("Obs");
        closeElement("Series");
        closeElement("DataSet");
        
        openElement("DataSet","dataProviderID=5D0 datasetID=ICP action=Delete");
        // The second series is monthly, so its key is "M.AUD" and its TIME_PERIOD values use
        // yyyy-MM.
        openElement("Series","FREQ=M ITEM=AUD TIME_FORMAT=P1M");
        openElement("Obs","TIME_PERIOD=2008-12 OBS_VALUE=2.36 OBS_STATUS=N OBS_CONF=C");
        closeElement("Obs");
        openElement("Obs","TIME_PERIOD=2009-01 OBS_VALUE=2.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45");
        closeElement("Obs");
        closeElement("Series");
        closeElement("DataSet");
        closeElement("CompactData");

        Iterator iterator = listener.iterator();

        assertTrue("first", iterator.hasNext());
        assertEquals(
            "interchange begin",
            new InterchangeBegin("IREF000638","4F0","DE2", pDate, false),
            iterator.next());

        assertTrue("There should be a MessageBegin", iterator.hasNext());
        MessageBegin expectedMB = new MessageBegin("MREF000001", "5D0", "DE2", "ECB", "74", "Some test", new Contact[0],
            "ICP", "6", "", "2008120120090101", "711", "KF");
        assertEquals ("Did not receive the expected MessageBegin", expectedMB, iterator.next());
        
        assertTrue("There's room for one series", iterator.hasNext());
        Observation[] observations = new Observation[] { new Observation("1.36", "N", "C", ""),
                new Observation("1.45", "N", "C", "2.45"),};
        TimeSeries expectedSeries = new TimeSeries("D.AUD", new GregorianRegularInterval(
        		102, this.dailyDateFormat.parse("2008-01-04"), this.dailyDateFormat
        				.parse("2008-01-06")), observations);
    	assertEquals ("Did not recieve the expected Series", expectedSeries,
              iterator.next());   
        
        assertTrue("Expecting MessageEnd", iterator.hasNext());
        MessageEnd expectedME = new MessageEnd ("MREF000001");
        assertEquals ("Did not receive the expected MessageEnd", expectedME, iterator.next());

        assertTrue("There should be a MessageBegin", iterator.hasNext());
        // Only the reference changes, from MREF000001 to MREF000002; every other header-derived
        // field is the same as in the first message.
        MessageBegin expectedMB2 = new MessageBegin("MREF000002", "5D0", "DE2", "ECB", "74", "Some test", new Contact[0],
            "ICP", "6", "", "2008120120090101", "711", "KF");
        assertEquals ("Did not receive the expected MessageBegin", expectedMB2, iterator.next());
        
        assertTrue("There's room for one series", iterator.hasNext());
        Observation[] observations2 = new Observation[] { new Observation("2.36", "N", "C", ""),
                new Observation("2.45", "N", "C", "2.45"),};
        // The monthly interval runs from 2008-12 to 2009-02, one month past the last observation
        // on 2009-01, just as the daily case adds one day.
        TimeSeries expectedSeries2 = new TimeSeries("M.AUD", new GregorianRegularInterval(
        		610, this.monthlyDateFormat.parse("2008-12"), this.monthlyDateFormat
        				.parse("2009-02")), observations2);
    	assertEquals ("Did not recieve the expected Series", expectedSeries2,
              iterator.next());   
        
        assertTrue("Expecting MessageEnd", iterator.hasNext());
        MessageEnd expectedME2 = new MessageEnd ("MREF000002");
        assertEquals ("Did not receive the expected MessageEnd", expectedME2, iterator.next());
        
        assertEquals(
                "interchange end", new InterchangeEnd("IREF000638"), iterator.next());

        assertTrue("no more", !iterator.hasNext());
	}
	
	/**
	 * A MessageGroup root must be read like CompactData; the header has no Receiver and no Name,
	 * so those fields are expected as empty strings.
	 */
	public void testMessageGroup() throws SAXException, ParseException
	{
        openElement("MessageGroup", "");
		
		openElement("Header", "");
		openElement("ID", "");
		// The ID text is used unchanged as the interchange reference.
		characters("cdbad8b5-97ae-4cf2-96d0-2bf30ba60e7e");
		closeElement("ID");
		
		openElement("Test", "");
		characters("false");
		closeElement("Test");
		
		openElement("Prepared", "");
		characters("2008-12-03T09:38:52+01:00");
		closeElement("Prepared");

		openElement("Sender", "id=ECB");
		closeElement("Sender");	

	    openElement("KeyFamilyRef", "");
	    characters("KF");
	    closeElement("KeyFamilyRef");
	    
	    openElement("KeyFamilyAgency", "");
	    characters("ECB");
	    closeElement("KeyFamilyAgency");
	    
	    closeElement("Header");
	    
	    openElement("DataSet", "dataProviderID=5D0 datasetID=ICP action=Delete");
	    // A second DataSet without attributes is opened inside the first and closed once; the
	    // events it may cause are not asserted.
	    openElement("DataSet", "");
	    closeElement("DataSet");
	    closeElement("MessageGroup");
	    
        Iterator iterator = listener.iterator();
        
        assertTrue("first", iterator.hasNext());
        assertEquals("interchange begin", new InterchangeBegin("cdbad8b5-97ae-4cf2-96d0-2bf30ba60e7e", "ECB", "", pDate, false),
                iterator.next());
        
        assertTrue("There should be a MessageBegin", iterator.hasNext()); 
        
        // the first DataSet should get the id MREF000001
        MessageBegin expectedMB = new MessageBegin("MREF000001", "5D0", "", "ECB", "74", "", new Contact[0],
            "ICP", "6", "", "", "", "KF");
        // Only the first two events are checked, so the rest of the sequence after this
        // MessageBegin is not verified here.
        assertEquals ("Did not receive the expected MessageBegin", expectedMB, iterator.next());
	}
	
}

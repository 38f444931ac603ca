/*
 * Checks that a StructureSpecificReader turns SDMX structure-specific XML into the expected stream
 * of interchange, message, series and attribute events. Each test replays a document as SAX calls
 * through the element helpers inherited from SAX2ReaderTest. The reader built by factory handles
 * those calls, and the test then walks listener.iterator() in order, comparing each event with a
 * hand-built expected object. setUp prepares the shared metabase, a system property for the
 * key-family URI and the expected prepared date pDate, and tearDown removes that property again.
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
 * This class subclasses {@link SAX2ReaderTest}, using the SDMX v2.1 structure specific format.
 * For the structure specific format the key-family and agency is added to the {@link #setUp()}}, it is also 
 * specified as a property so that {@link KeyFamilyURIMapping} can resolve the actual key-family.
 * 
 * The factory method returns a {@link StructureSpecificReader} with it's parent being the 
 * SAX2Reader passed via factory.
 * 
 */
public class StructureSpecificReaderTest
    extends SAX2ReaderTest
{
    /**
     * Builds the daily bounds of the expected GregorianRegularInterval values, such as
     * "2008-01-04" and "2008-01-06" for the two-day series.
     */
    private final DateFormat dailyDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Expected prepared date for InterchangeBegin, filled by setUp from the same instant that
     * every test sends in its Prepared element.
     */
    Date pDate;
    /**
     * @param name
     *            the test name
     */
    public StructureSpecificReaderTest (final String name)
    {
        super (name);
    }
    /**
     * Sets up the fixture.
     *
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp ()
    {
        // The parent fixture is set up first, and only then does this method add its own metabase
        // and property state.
        super.setUp ();
        // The metabase comes from a static accessor, so what is handled here is visible to the
        // reader under test without being passed to it.
        final Metabase metabase = Metabase.getMetabase ();

        // A message begin for agency ECB is handled before the key family TestConstants.KF. This
        // gives the metabase the key family that the factory and every Structure/Ref element in
        // the tests name by id KF and agency ECB.
        metabase.handle (new MessageBegin ("DUMMY", "", "", "ECB", "73",
            "",
            new Contact [0]));

        metabase.handle (TestConstants.KF);
        /*
         * Map the key-family to its URI through the system properties.
         */
        System.setProperty (KeyFamilyURIMapping.class.getName () + ".uri.ECB.KF",
            "http://www.vocabulary.example/2003-11-10/kf");

        /*
         * The pre parsed date as expected to be returned by the test header.
         * The offset is one hour ahead of UTC.
         */
        final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        pDate = null;

        try
        {
            // The text goes through TimeZoneUtil.normalize before parsing with the "Z" offset
            // pattern. The resulting Date has to equal the one the reader derives from
            // "2008-12-03T09:38:52+01:00", or every InterchangeBegin comparison fails.
            pDate = parser.parse (TimeZoneUtil.getInstance()
                .normalize ("2008-12-03T09:38:52+0100"));
        }
        catch (final ParseException eParseException)
        {
            // A parse failure ends the test here, so no test runs with a null pDate.
            fail ("Exception when parsing date");
        }
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown ()
    {
        /*
         * Need to remove the mapping set in the properties
         */
        System.getProperties ()
            .remove (KeyFamilyURIMapping.class.getName () + ".uri.ECB.KF");
    }

    /**
     * The inherited test machinery calls this to get the reader under test, which wraps the given
     * XMLReader and the parent SAX2Reader.
     */
    protected SAX2Reader factory (final XMLReader parser,
        final SAX2Reader parent)
    {
        final StructureSpecificReader ssr = new StructureSpecificReader (parser,
            parent);

        /*
         * Make sure implementations will be able to guess the key-family
         */
        ssr.setKeyFamily (TestConstants.KF);
        // The reader is returned already holding the key family, so it is configured before any
        // SAX event reaches it.
        return ssr;
    }
    /**
     * @return Returns the test suite
     */
    public static Test suite ()
    {
        return new TestSuite (StructureSpecificReaderTest.class);
    }
    /**
     * Mainline
     * 
     * @param arg
     *            command line
     */
    public static void main (final String [] arg)
    {
        TestRunner.main (new String [] { StructureSpecificReaderTest.class.getName () });
    }
    /**
     * 
     * @throws SAXException
     *             cannot happen
     */
    public  void  testMinmalHeader ()
        throws SAXException
    {
        // The header carries ID, Test, Name, Prepared, Sender and Receiver, but no DataSet
        // follows, so only interchange-level events are expected.
        openElement ("StructureSpecificData", "");
        openElement ("Header", "");
        openElement ("ID", "");
        characters ("IREF000638");
        closeElement ("ID");
        openElement ("Test", "");
        characters ("false");
        closeElement ("Test");
        openElement ("Name", "");
        characters ("Some test");
        closeElement ("Name");
        openElement ("Prepared", "");
        characters ("2008-12-03T09:38:52+01:00");
        closeElement ("Prepared");
        openElement ("Sender", "id=4F0");
        closeElement ("Sender");
        openElement ("Receiver", "id=DE2");
        closeElement ("Receiver");
        // The outer Structure element is opened under the SDMX v2.1 message namespace with the
        // prefix "message".
        setNamespace (
            "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message"
            );
        // The attributes give the observation dimension TIME_PERIOD, structureID KF and a URN
        // namespace naming ECB:KF(1.0).
        openElement ("Structure",
            "dimensionAtObservation=TIME_PERIOD structureID=KF namespace=urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:KF(1.0):ObsLevelDim:TIME_PERIOD");
        /*
         * Enter a different namespace
         */
        setNamespace ("","somethingElse");
        // This nested Structure and its Ref are sent after setNamespace with an empty URI, and the
        // Ref carries agencyID ECB and id KF as attributes.
        openElement ("Structure", "");
        openElement ("Ref", "agencyID=ECB id=KF");
        closeElement ("Ref");
        closeElement ("Structure");
        closeElement ("Structure");
        closeElement ("Header");
        closeElement ("StructureSpecificData");

        // The listener records the events the reader emits in order, and the assertions below
        // consume them one by one.
        final Iterator iterator = listener.iterator ();

        assertTrue ("first", iterator.hasNext ());
        // Expected fields trace back to the header: ID "IREF000638", Sender id "4F0", Receiver id
        // "DE2", the Prepared instant as pDate, and Test "false" as false.
        assertEquals ("interchange begin", new InterchangeBegin ("IREF000638",
            "4F0", "DE2", pDate, false), iterator.next ());
        assertTrue ("second", iterator.hasNext ());
        assertEquals ("interchange end",
            new InterchangeEnd ("IREF000638"), iterator.next ());
        // With no DataSet in the document, the interchange begin and end are the only events.
        assertTrue ("no more", !iterator.hasNext ());
    }
    /**
     * 
     * @throws SAXException
     *             cannot happen
     */
    public  void  testMessageWithHeaderAndDataSet ()
        throws SAXException
    {
        // The same header is followed by a DataSetID element and an opened DataSet with action
        // Delete. The document is left open and the listener is never inspected, so the test
        // passes whenever none of these calls throws.
        openElement ("StructureSpecificData", "");
        openElement ("Header", "");
        openElement ("ID", "");
        characters ("IREF000638");
        closeElement ("ID");
        openElement ("Test", "");
        characters ("false");
        closeElement ("Test");
        openElement ("Name", "");
        characters ("Some test");
        closeElement ("Name");
        openElement ("Prepared", "");
        characters ("2008-12-03T09:38:52+01:00");
        closeElement ("Prepared");
        openElement ("Sender", "id=4F0");
        closeElement ("Sender");
        openElement ("Receiver", "id=DE2");
        closeElement ("Receiver");
        setNamespace (
            "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message"
            );
        openElement ("Structure",
            "dimensionAtObservation=TIME_PERIOD structureID=KF namespace=urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:KF(1.0):ObsLevelDim:TIME_PERIOD");
        /*
         * Enter a different namespace
         */
        setNamespace ("","somethingElse");
        openElement ("Structure", "");
        openElement ("Ref", "agencyID=ECB id=KF");
        closeElement ("Ref");
        closeElement ("Structure");
        closeElement ("Structure");
        // DataSetID is sent inside the header, before Header is closed.
        openElement ("DataSetID", "");
        characters ("ICP");
        closeElement ("DataSetID");
        closeElement ("Header");
        openElement ("DataSet",
            "reportingBeginDate=2007-Q1 reportingEndDate=2007-Q2 structureRef=KF action=Delete");
    }
    /**
     * 
     * @throws SAXException
     *             cannot happen
     */
    public  void  testMessageWithHeaderAndDataSetAndGroup ()
        throws SAXException
    {
        openElement ("StructureSpecificData", "");
        openElement ("Header", "");
        openElement ("ID", "");
        characters ("IREF000638");
        closeElement ("ID");
        openElement ("Test", "");
        characters ("false");
        closeElement ("Test");
        openElement ("Name", "");
        characters ("Some test");
        closeElement ("Name");
        openElement ("Prepared", "");
        characters ("2008-12-03T09:38:52+01:00");
        closeElement ("Prepared");
        openElement ("Sender", "id=4F0");
        closeElement ("Sender");
        openElement ("Receiver", "id=DE2");
        closeElement ("Receiver");
        setNamespace (
            "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message"
            );
        openElement ("Structure",
            "dimensionAtObservation=TIME_PERIOD structureID=KF namespace=urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:KF(1.0):ObsLevelDim:TIME_PERIOD");
        /*
         * Enter a different namespace
         */
        setNamespace ("","somethingElse");
        openElement ("Structure", "");
        openElement ("Ref", "agencyID=ECB id=KF");
        closeElement ("Ref");
        closeElement ("Structure");
        closeElement ("Structure");
        closeElement ("Header");
        // In this test the data set's provider and id come from the DataSet attributes
        // dataProviderID=5D0 and datasetID=ICP, not from header elements.
        openElement ("DataSet",
            "reportingBeginDate=2007-Q1 reportingEndDate=2007-Q2 structureRef=KF dataProviderID=5D0 datasetID=ICP action=Delete");
        // The Group carries the dimension ITEM=AUD and the attribute SG_ATT=TEST, and it has no
        // observations.
        openElement ("Group", "ITEM=AUD SG_ATT=TEST");
        closeElement ("Group");
        closeElement ("DataSet");
        closeElement ("StructureSpecificData");
        /*
         * Check the real result against expected
         */
        final Iterator iterator = listener.iterator ();

        assertTrue ("first", iterator.hasNext ());
        assertEquals ("interchange begin", new InterchangeBegin ("IREF000638",
            "4F0", "DE2", pDate, false), iterator.next ());

        assertTrue ("There should be a MessageBegin", iterator.hasNext ());
        // Sender "5D0" comes from dataProviderID, receiver "DE2" from the header, "Some test" from
        // Name, "ICP" from datasetID and "KF" from the key family. "2007120072" is "20071" for
        // reportingBeginDate 2007-Q1 joined to "20072" for 2007-Q2. The first message of the
        // interchange gets reference MREF000001.
        final MessageBegin expectedMB = new MessageBegin ("MREF000001",
            "5D0", "DE2", "ECB", "74",
            "Some test",
            new Contact [0],
            "ICP", "6", "", "2007120072", "708", "KF");

        assertEquals ("Did not receive the expected MessageBegin",
            expectedMB, iterator.next ());

        assertTrue ("There's room for one attribute", iterator.hasNext ());
        // The key ".AUD" leaves the first dimension empty because the group gives only ITEM. With
        // no time period the interval is null, and SG_ATT/TEST becomes the attribute name and
        // value.
        final Attribute expectedAttribute = new Attribute (".AUD",
            (GregorianRegularInterval) null,
            "SG_ATT",
            "TEST");

        assertEquals ("The attributes should be equal",
            expectedAttribute,
            iterator.next ());

        assertTrue ("Expecting MessageEnd", iterator.hasNext ());
        // The message end repeats the reference of the message begin it closes.
        final MessageEnd expectedME = new MessageEnd ("MREF000001");

        assertEquals ("Did not receive the expected MessageEnd",
            expectedME,
            iterator.next ());
        // No hasNext check precedes this call, so a missing interchange end fails through the
        // iterator's own exception rather than an assertion message.
        assertEquals ("interchange end",
            new InterchangeEnd ("IREF000638"), iterator.next ());
        assertTrue ("no more", !iterator.hasNext ());
    }
    /**
     * 
     * @throws SAXException
     *             cannot happen
     * @throws ParseException
     *             cannot happen
     */
    public  void  testMessageWithSeries ()
        throws SAXException,ParseException
        {
        // The root element here is StructureSpecificTimeSeries, and Prepared, Sender and Receiver
        // come after Structure. The expected events match the header-first tests, so neither the
        // root name nor this header order changes the result.
        openElement ("StructureSpecificTimeSeries", "");
        openElement ("Header", "");
        openElement ("ID", "");
        characters ("IREF000638");
        closeElement ("ID");
        openElement ("Test", "");
        characters ("false");
        closeElement ("Test");
        openElement ("Name", "");
        characters ("Some test");
        closeElement ("Name");
        setNamespace (
            "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message"
            );
        // The structure reference is the same as in the other tests, so the series below is read
        // against key family KF.
        openElement ("Structure",
            "dimensionAtObservation=TIME_PERIOD structureID=KF namespace=urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:KF(1.0):ObsLevelDim:TIME_PERIOD");
        /*
         * Enter a different namespace
         */
        setNamespace ("","somethingElse");
        openElement ("Structure", "");
        openElement ("Ref", "agencyID=ECB id=KF");
        closeElement ("Ref");
        closeElement ("Structure");
        closeElement ("Structure");
        openElement ("Prepared", "");
        characters ("2008-12-03T09:38:52+01:00");
        closeElement ("Prepared");
        openElement ("Sender", "id=4F0");
        closeElement ("Sender");
        openElement ("Receiver", "id=DE2");
        closeElement ("Receiver");
        closeElement ("Header");
        openElement ("DataSet",
            "reportingBeginDate=2008-01-04 reportingEndDate=2008-01-05 structureRef=KF dataProviderID=5D0 datasetID=ICP action=Delete");
        /*
         * We now resort to unqualified elements again
         */
        setNamespace ("","somethingElse");
        // FREQ=D and ITEM=AUD form the series key "D.AUD" expected below. TIME_FORMAT=P1D does not
        // appear in the expected objects.
        openElement ("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P1D");
        openElement ("Obs",
            "TIME_PERIOD=2008-01-04 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C");
        closeElement ("Obs");

        // Only this observation has OBS_PRE_BREAK, so the first expected Observation holds "" in
        // that position and this one holds "2.45".
        openElement ("Obs",
            "TIME_PERIOD=2008-01-05 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45");
        closeElement ("Obs");
        closeElement ("Series");
        closeElement ("DataSet");
        closeElement ("StructureSpecificTimeSeries");
        /*
         * Check the real result against expected
         */
        final Iterator iterator = listener.iterator ();

        assertTrue ("first", iterator.hasNext ());
        assertEquals ("interchange begin",
            new InterchangeBegin ("IREF000638","4F0", "DE2", pDate,
                false),
            iterator.next ());

        assertTrue ("There should be a MessageBegin", iterator.hasNext ());

        // "2008010420080105" is reportingBeginDate 2008-01-04 joined to reportingEndDate
        // 2008-01-05, each written without dashes.
        final MessageBegin expectedMB = new MessageBegin ("MREF000001",
            "5D0", "DE2", "ECB", "74",
            "Some test",
            new Contact [0],
            "ICP", "6", "", "2008010420080105", "711", "KF");

        assertEquals ("Did not receive the expected MessageBegin",
            expectedMB, iterator.next ());

        assertTrue ("There's room for one series", iterator.hasNext ());
        // Each Observation takes OBS_VALUE, OBS_STATUS, OBS_CONF and OBS_PRE_BREAK in that order,
        // in the order the Obs elements were sent.
        final Observation [] observations =
            {
                new Observation ("1.36", "N", "C", ""),
                new Observation ("1.45", "N", "C", "2.45")
            };
        // The expected interval starts at the first TIME_PERIOD, 2008-01-04, but ends at
        // 2008-01-06, one day after the last observation on 2008-01-05.
        final TimeSeries expectedSeries = new TimeSeries ("D.AUD",
            new GregorianRegularInterval (102,
                dailyDateFormat.parse ("2008-01-04"),
                dailyDateFormat.parse ("2008-01-06")),
            observations);

        assertEquals ("Did not recieve the expected Series",
            expectedSeries,
            iterator.next ());

        assertTrue ("Expecting MessageEnd", iterator.hasNext ());
        final MessageEnd expectedME = new MessageEnd ("MREF000001");

        assertEquals ("Did not receive the expected MessageEnd",
            expectedME,
            iterator.next ());
        assertEquals ("interchange end",
            new InterchangeEnd ("IREF000638"),
            iterator.next ());
        assertTrue ("no more", !iterator.hasNext ());
    }

    /**
     * 
     * @throws SAXException
     *             cannot happen
     * @throws ParseException
     *             cannot happen
     */
    public  void  testInterchangeWith2Messages ()
        throws SAXException,ParseException
        {
        /*
         * Two data sets, each yielding its own message.
         */
        openElement ("StructureSpecificData", "");
        openElement ("Header", "");
        openElement ("ID", "");
        characters ("IREF000638");
        closeElement ("ID");
        openElement ("Test", "");
        characters ("false");
        closeElement ("Test");
        openElement ("Name", "");
        characters ("Some test");
        closeElement ("Name");
        setNamespace (
            "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message"
            );
        openElement ("Structure",
            "dimensionAtObservation=TIME_PERIOD structureID=KF namespace=urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:KF(1.0):ObsLevelDim:TIME_PERIOD");
        /*
         * Enter a different namespace
         */
        setNamespace ("","somethingElse");
        openElement ("Structure", "");
        openElement ("Ref", "agencyID=ECB id=KF");
        closeElement ("Ref");
        closeElement ("Structure");
        closeElement ("Structure");
        openElement ("Prepared", "");
        characters ("2008-12-03T09:38:52+01:00");
        closeElement ("Prepared");
        openElement ("Sender", "id=4F0");
        closeElement ("Sender");
        openElement ("Receiver", "id=DE2");
        closeElement ("Receiver");
        // KeyFamilyRef and KeyFamilyAgency are extra header elements naming KF and ECB, the same
        // key family the Structure/Ref already gives.
        openElement ("KeyFamilyRef", "");
        characters ("KF");
        closeElement ("KeyFamilyRef");
        openElement ("KeyFamilyAgency", "");
        characters ("ECB");
        closeElement ("KeyFamilyAgency");
        closeElement ("Header");
        openElement ("DataSet",
            "reportingBeginDate=2008-01-04 reportingEndDate=2008-01-05 structureRef=KF dataProviderID=5D0 datasetID=ICP action=Delete");
        /*
         * We now resort to unqualified elements again
         */
        setNamespace ("","somethingElse");
        // This first data set repeats the daily AUD series of testMessageWithSeries, so it yields
        // the same expected series.
        openElement ("Series", "FREQ=D ITEM=AUD TIME_FORMAT=P1D");
        openElement ("Obs",
            "TIME_PERIOD=2008-01-04 OBS_VALUE=1.36 OBS_STATUS=N OBS_CONF=C");
        closeElement ("Obs");

        openElement ("Obs",
            "TIME_PERIOD=2008-01-05 OBS_VALUE=1.45 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45");
        closeElement ("Obs");
        closeElement ("Series");
        closeElement ("DataSet");
        /*
         * Here we start a new message
         */
        openElement ("DataSet",
            "reportingBeginDate=2013-12 reportingEndDate=2014-01 structureRef=KF dataProviderID=5D0 datasetID=ICP action=Replace");
        setNamespace ("","somethingElse");
        // A monthly series with no TIME_FORMAT attribute gives the key "M.USD".
        openElement ("Series", "FREQ=M ITEM=USD");
        openElement ("Obs",
            "TIME_PERIOD=2013-12 OBS_VALUE=1.99 OBS_STATUS=N OBS_CONF=C");
        closeElement ("Obs");

        openElement ("Obs",
            "TIME_PERIOD=2014-01 OBS_VALUE=2.99 OBS_STATUS=N OBS_CONF=C OBS_PRE_BREAK=2.45");
        closeElement ("Obs");
        closeElement ("Series");
        closeElement ("DataSet");

        closeElement ("StructureSpecificData");

        /*
         * Check the real result against expected, skipping the interchange
         * begin and the first message begin
         */
        final Iterator iterator = listener.iterator ();

        // These two calls skip the interchange begin and the first message begin without checking
        // them, because testMessageWithSeries already checks events of the same shape.
        iterator.next ();
        iterator.next ();
        final Observation [] observations1 =
            {
                new Observation ("1.36", "N", "C", ""),
                new Observation ("1.45", "N", "C", "2.45")
            };
        final TimeSeries expectedSeries1 = new TimeSeries ("D.AUD",
            new GregorianRegularInterval (102,
                dailyDateFormat.parse ("2008-01-04"),
                dailyDateFormat.parse ("2008-01-06")),
            observations1);

        assertEquals ("Did not recieve the first expected Series",
            expectedSeries1,
            iterator.next ());

        /*
         * Skip the first message end
         */
        iterator.next ();

        assertTrue ("There should be a second MessageBegin", iterator.hasNext ());
        // The reference counts up to MREF000002 for the second data set. "201312201401" joins
        // reportingBeginDate 2013-12 and reportingEndDate 2014-01 without dashes. The other fields
        // match the first message apart from "7" and "710".
        final MessageBegin expectedMB = new MessageBegin ("MREF000002",
            "5D0", "DE2", "ECB", "74",
            "Some test",
            new Contact [0],
            "ICP", "7", "", "201312201401", "710", "KF");

        assertEquals ("Did not receive the expected MessageBegin",
            expectedMB, iterator.next ());

        assertTrue ("There's room for one series", iterator.hasNext ());
        // The second Obs again carries OBS_PRE_BREAK=2.45, while the first has none and so expects
        // "".
        final Observation [] observations =
            {
                new Observation ("1.99", "N", "C", ""),
                new Observation ("2.99", "N", "C", "2.45")
            };
        // As with the daily series, the interval ends one period after the last observation:
        // observations in 2013-12 and 2014-01 give bounds 2013-12-01 to 2014-02-01.
        final TimeSeries expectedSeries = new TimeSeries ("M.USD",
            new GregorianRegularInterval (610, // 610 is MONTHLY
                dailyDateFormat.parse ("2013-12-01"),
                dailyDateFormat.parse ("2014-02-01")),
            observations);

        assertEquals ("Did not recieve the expected Series",
            expectedSeries,
            iterator.next ());

        assertTrue ("Expecting MessageEnd", iterator.hasNext ());
        final MessageEnd expectedME = new MessageEnd ("MREF000002");

        assertEquals ("Did not receive the expected MessageEnd",
            expectedME,
            iterator.next ());

        // Only one interchange end is expected after both messages, since both data sets sit under
        // one StructureSpecificData root.
        assertTrue ("still expecting an interchange end", iterator.hasNext ());

        assertEquals ("interchange end",
            new InterchangeEnd ("IREF000638"),
            iterator.next ());
        assertTrue ("no more", !iterator.hasNext ());
    }
}

/*
 * Drives the envelope reader with element events built by the inherited helpers and checks, in
 * order, the GESMES events gathered by the inherited listener. The fixture registers a message
 * header and a Key Family in the shared metabase, then maps a namespace to that Key Family through
 * a JVM-wide system property. Each test sets the current namespace before opening elements and
 * restores the envelope namespace before closing the outer Envelope. Every expected stream starts
 * with an interchange begin and ends with an interchange end; message, series and message end
 * events sit in between.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.Metabase;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;

/**
 * Unit test for the {@link EnvelopeReader} class.
 */
public class EnvelopeReaderTest extends SAX2ReaderTest {
	
	/**
	 * Creates a new instance of <code>EnvelopeReaderTest</code>.
	 * @param name Name of the test case.
	 */
	public EnvelopeReaderTest(final String name) {
		
		super(name);
	
	}

	/**
	 * Creates the fixture.
	 */
	protected void setUp() {
		
		super.setUp();
		// Element helpers use this namespace until the next setNamespace call, so every test
		// starts out inside the envelope vocabulary.
		setNamespace("http://www.gesmes.org/xml/2002-08-01", null);
		// The metabase is a shared singleton, so the header and the Key Family registered here
		// stay visible to the reader and to the namespace lookup.
		final Metabase metabase = Metabase.getMetabase();
		metabase.handle(new MessageBegin(
			"DUMMY", "", "", "ECB", "73", "", new Contact[0]));
		metabase.handle(TestConstants.KF);
		
		// The property value is the exact namespace used for the Cube in
		// testNoEdifactHintsDataMessage. The key ends in "uri.ECB.KF", the shape of the first
		// preference KeyFamilyURIMapping.xmlns() checks.
		System.
			setProperty(
				KeyFamilyURIMapping.class.getName() + ".uri.ECB.KF",
				"http://www.ecb.int/vocabulary/2003-11-10/kf");
		}

	
	/**
	 * Removes the fixture.
	 */
	protected void tearDown() {
		
		// System properties outlive the test, so the mapping is removed to keep it out of any
		// later test in the same JVM.
		System.getProperties().
			remove(KeyFamilyURIMapping.class.getName() + ".uri.ECB.KF");
		}

	/**
	 * Factory method to instantiate the tested SAX2 reader class.
	 * @param parser SAX2 parser
	 * @param parent SAX2 parent reader
	 * @return Tested SAX2 reader instance.
	 */
	protected SAX2Reader factory(
			final org.xml.sax.XMLReader parser, final SAX2Reader parent) {
		
		// The base class uses this hook, so these tests exercise EnvelopeReader while reusing the
		// shared SAX plumbing.
		final EnvelopeReader envelopeReader =
			new EnvelopeReader(parser, parent);
		return envelopeReader;
	
	}

	/**
	 * Builds the test suite.
	 * @return The test suite of this class.
	 */
	public static Test suite() {
		
		// JUnit 3 picks up every public test* method of the class by reflection.
		final TestSuite suite = new TestSuite(EnvelopeReaderTest.class);
		return suite;
	
	}

	/**
	 * Runs the test cases.
	 * @param arg No arguments.
	 */
	public static void main(final String[] arg) {
		
		final String[] testCaseName =
			{EnvelopeReaderTest.class.getName()};
		// Allows running this class alone from the command line through the text runner.
		TestRunner.main(testCaseName);
	
	}

	/**
	 * Empty interchange.
	 * @throws SAXException
	 */
	public void testEmptyInterchange() throws SAXException {
		// An Envelope with no attributes and no children still yields an interchange begin and
		// end, with empty identifiers.
		openElement("Envelope", "");
		closeElement("Envelope");
	
		Iterator iterator = listener.iterator();
		
		assertTrue("first", iterator.hasNext());
		assertEquals("interchange begin",
			new InterchangeBegin(
				"", "", "", "", false),
			iterator.next());
		assertTrue("second", iterator.hasNext());
		assertEquals("interchange end",
			new InterchangeEnd(""),
			iterator.next());
	
		// No message events are expected: without message content the reader reports only the
		// interchange.
		assertTrue("no more", !iterator.hasNext());
	
	}

	/**
	 * Interchange without message.
	 * @throws SAXException
	 */
	public void testOnlyInterchange() throws SAXException {
		// Differs from the empty case only by the unrecognised "test" child; the expected
		// interchange begin then has its last argument true instead of false.
		openElement("Envelope", "id=IREF000483");
		openElement("test", "");
		closeElement("test");
		closeElement("Envelope");
	
		Iterator iterator = listener.iterator();
		
		assertTrue("first", iterator.hasNext());
		assertEquals("interchange begin",
			new InterchangeBegin(
				"IREF000483", "", "", "", true),
			iterator.next());
		assertTrue("second", iterator.hasNext());
		assertEquals("interchange end",
			new InterchangeEnd("IREF000483"),
			iterator.next());
	
		assertTrue("no more", !iterator.hasNext());
	
	}
	
	/**
	 * Nested message (two-level envelope hierarchy).
	 * @throws SAXException
	 */
	public void testNestedMessage() throws SAXException {
		
		/* <Envelope id="IREF000007">
		 *   <prepared>2003-02-01T01:00:00</prepared>
		 *     <Envelope id="MREF000001">
		 *       <prepared>2003-02-01T00:00:00</prepared>
		 *       ...
		 *     </Envelope>
		 * </Envelope>
		 */
		
		openElement("Envelope", "id=IREF000007");
		
		/* Outer prepared */
		writeElement("prepared", "2003-02-01T01:00:00");
		/* Inner Envelope */
		openElement("Envelope", "id=MREF000001");
		/* Inner prepared */
		writeElement("prepared", "2003-02-01T00:00:00");
		
		// The inner Envelope closes first; its close produces the message end, and the outer close
		// produces the interchange end.
		closeElement("Envelope"); /* Inner Envelope */
		closeElement("Envelope"); /* Outer Envelope */
	
		Iterator iterator = listener.iterator();
		
		assertTrue("first", iterator.hasNext());
		// Only the outer prepared value reaches the interchange, shortened from
		// 2003-02-01T01:00:00 to "030201:0100" (two-digit year, month, day, then hour and minute).
		assertEquals("interchange begin",
			new InterchangeBegin(
				"IREF000007", "", "", "030201:0100", false),
			iterator.next());
		assertTrue("second", iterator.hasNext());
		// The inner Envelope's id becomes the message id, and its prepared value appears in full
		// form: 2003-02-01T00:00:00 gives "200302010000".
		assertEquals("message begin",
			new MessageBegin(
				"MREF000001", "", "", "",
				"74", "", new Contact[0],
				"", "7", "200302010000",
				"", "", ""),
			iterator.next());
		assertTrue("third", iterator.hasNext());
		assertEquals("message end",
			new MessageEnd("MREF000001"),
			iterator.next());
		assertTrue("fourth", iterator.hasNext());
		assertEquals("interchange end",
			new InterchangeEnd("IREF000007"),
			iterator.next());
	
		assertTrue("no more", !iterator.hasNext());
	
	}
	
	/**
	 * <code>Envelope.name</code> test.
	 * @throws SAXException
	 */
	public void testInterchangeMessage() throws SAXException {
		// There is no inner Envelope here, yet the name child alone is enough to start a message.
		openElement("Envelope", "id=EREF-3");
		openElement("name", "");
		characters("Sax sox");
		closeElement("name");
		closeElement("Envelope");
		
		Iterator iterator = listener.iterator();
		
		assertTrue("first", iterator.hasNext());
		assertEquals("interchange begin",
			new InterchangeBegin(
				"EREF-3", "", "", "", false),
			iterator.next());
		assertTrue("second", iterator.hasNext());
		
		// The message id "MREF000001" is never in the input, and the same id is expected in every
		// test that starts a message without an inner Envelope. The name text "Sax sox" lands in
		// the sixth argument.
		assertEquals("message begin",
			new MessageBegin(
				"MREF000001", "", "", "", "74", "Sax sox", new Contact[0],
				"", "7", "", "", "", ""),
			iterator.next());
		assertTrue("third", iterator.hasNext());
		assertEquals("message end",
			new MessageEnd("MREF000001"),
			iterator.next());
		assertTrue("fourth", iterator.hasNext());
		assertEquals("interchange end",
			new InterchangeEnd("EREF-3"),
			iterator.next());
		
		assertTrue("no more", !iterator.hasNext());
		
		}
	
	/**
	 * Test for properties of <code>Envelope</code> messages.
	 * @throws SAXException
	 */
	public void testMessageProperties() throws SAXException {
		openElement("Envelope", "id=IREF000001");
		writeElement("name", "Some test stuff");
		writeElement("prepared", "2003-06-13T23:56:00");
		// The Sender and Receiver ids are expected twice: in the interchange begin and again in
		// the message begin.
		openElement("Sender", "id=DE2");
		closeElement("Sender");
		openElement("Receiver", "id=EE2");
		closeElement("Receiver");
		writeElement("dataSetId", "MPD_DATA");
		// With action set to delete, the ninth MessageBegin argument is "6"; every other test that
		// omits action expects "7".
		writeElement("action", "delete");
		writeElement("reportingBegin", "2003-01-01T00:00:00");
		writeElement("reportingEnd", "2003-07-01T00:00:00");
		
		openElement("Extension", "");
		// Extension children belong to the EDIFACT namespace. The namespace is switched back
		// before the Extension closes so that the close is reported in the same namespace as the
		// open.
		setNamespace("http://www.gesmes.org/xml/edifact/2002-08-01", null);
		writeElement("maintenanceAgencyId", "ECB");
		writeElement("keyFamilyId", "KF");
		setNamespace("http://www.gesmes.org/xml/2002-08-01", null);
		closeElement("Extension");
		
		closeElement("Envelope");
		
		/*
		 * 20031 is first half of 2003
		 * 604 is semi-annual freq period
		 */
	
		Iterator iterator = listener.iterator();
	
		assertTrue("first", iterator.hasNext());
		assertEquals("interchange begin",
			new InterchangeBegin(
				"IREF000001", "DE2", "EE2", "030613:2356", false),
			iterator.next());
		assertTrue("second", iterator.hasNext());
		// maintenanceAgencyId and keyFamilyId from the Extension fill the fourth and last
		// arguments ("ECB", "KF"). They are the same pair registered in setUp, which lets the
		// reporting period be converted.
		assertEquals("message begin",
			new MessageBegin(
				"MREF000001", "DE2", "EE2", "ECB",
				"74", "Some test stuff", new Contact[0],
				"MPD_DATA", "6", "200306132356",
				"20031", "604", "KF"),
			iterator.next());
		assertTrue("third", iterator.hasNext());
		assertEquals("message end",
			new MessageEnd("MREF000001"),
			iterator.next());
		assertTrue("fourth", iterator.hasNext());
		assertEquals("interchange end",
			new InterchangeEnd("IREF000001"),
			iterator.next());
	
		assertTrue("no more", !iterator.hasNext());
	
	}
	
	/**
	 * Test for <code>Envelope</code> message containing data.
	 * @throws SAXException
	 */
	public void testDataMessage() throws SAXException {
		
		openElement("Envelope", "id=IREF000001");
		openElement("dataSetId", "");
		characters("MPD_DATA");
		closeElement("dataSetId");
		openElement("Extension", "");
		setNamespace("http://www.gesmes.org/xml/edifact/2002-08-01", null);
		openElement("maintenanceAgencyId", "");
		characters("ECB");
		closeElement("maintenanceAgencyId");
		openElement("keyFamilyId", "");
		characters("KF");
		closeElement("keyFamilyId");
		setNamespace("http://www.gesmes.org/xml/2002-08-01", null);
		closeElement("Extension");
		// The Cube namespace is deliberately unmapped, so the Key Family has to come from the
		// Extension hints given above.
		setNamespace(
			"http://www.ecb.int/vocabulary/2003-11-10/irrelevant", null);
		// One Cube carries both series and observation attributes. FREQ and ITEM form the series
		// key "Q.80", TIME_PERIOD with TIME_FORMAT P3M gives the period, and OBS_VALUE and
		// OBS_STATUS form the single observation.
		openElement("Cube", "FREQ=Q ITEM=80 TIME_PERIOD=2003-07"
			+ " TIME_FORMAT=P3M OBS_VALUE=4 OBS_STATUS=A");
		closeElement("Cube");
		setNamespace("http://www.gesmes.org/xml/2002-08-01", null);
		closeElement("Envelope");
		
		/*
		 * 20033 is 3rd quarter of 2003
		 * 608 is quarterly freq period
		 */
	
		Iterator iterator = listener.iterator();
	
		assertTrue("first", iterator.hasNext());
		assertEquals("interchange begin",
			new InterchangeBegin(
				"IREF000001", "", "", "", false),
			iterator.next());
		assertTrue("second", iterator.hasNext());
		assertEquals("message begin",
			new MessageBegin(
				"MREF000001", "", "", "ECB",
				"74", "", new Contact[0],
				"MPD_DATA", "7", "",
				"", "", "KF"),
			iterator.next());
		assertTrue("third", iterator.hasNext());
		// The time series is expected between message begin and message end, which shows it is
		// emitted while the message is still open.
		assertEquals("time series",
			new TimeSeries(
				"Q.80", "20033", "608",
				new Observation[] {
					new Observation(
						"4", "A", "", "")}),
			iterator.next());
		assertTrue("fourth", iterator.hasNext());
		assertEquals("message end",
			new MessageEnd("MREF000001"),
			iterator.next());
		assertTrue("fifth", iterator.hasNext());
		assertEquals("interchange end",
			new InterchangeEnd("IREF000001"),
			iterator.next());
	
		assertTrue("no more", !iterator.hasNext());
	
	}
	
	/**
	 * Test for data message without EDIFACT mapping hints.
	 * The receiver must find the Key Family by looking-up the XML namespace.
	 * @throws SAXException
	 */
	public void testNoEdifactHintsDataMessage() throws SAXException {
		
		/* Normally:
		 *	 <xsd:element ref="gesmes:KF"/>
		 * but this will also work:
		 */
		openElement("Envelope", "id=IREF000001");
		openElement("dataSetId", "");
		characters("MPD_DATA");
		closeElement("dataSetId");
		// No Extension is given, so the reader can find agency "ECB" and Key Family "KF" only by
		// looking up this namespace through the property set in setUp.
		setNamespace("http://www.ecb.int/vocabulary/2003-11-10/kf", null);
		openElement("Cube", "FREQ=Q ITEM=80 TIME_PERIOD=2003-07"
			+ " TIME_FORMAT=P3M OBS_VALUE=4 OBS_STATUS=A");
		closeElement("Cube");
		setNamespace("http://www.gesmes.org/xml/2002-08-01", null);
		closeElement("Envelope");
		
		/*
		 * 20033 is 3rd quarter of 2003
		 * 608 is quarterly freq period
		 */
	
		Iterator iterator = listener.iterator();
	
		assertTrue("first", iterator.hasNext());
		assertEquals("interchange begin",
			new InterchangeBegin(
				"IREF000001", "", "", "", false),
			iterator.next());
		assertTrue("second", iterator.hasNext());
		// The expected events match testDataMessage exactly, so the namespace lookup must yield
		// the same agency and Key Family as the explicit hints did.
		assertEquals("message begin",
			new MessageBegin(
				"MREF000001", "", "", "ECB",
				"74", "", new Contact[0],
				"MPD_DATA", "7", "",
				"", "", "KF"),
			iterator.next());
		assertTrue("third", iterator.hasNext());
		assertEquals("time series",
			new TimeSeries(
				"Q.80", "20033", "608",
				new Observation[] {
					new Observation(
						"4", "A", "", "")}),
			iterator.next());
		assertTrue("fourth", iterator.hasNext());
		assertEquals("message end",
			new MessageEnd("MREF000001"),
			iterator.next());
		assertTrue("fifth", iterator.hasNext());
		assertEquals("interchange end",
			new InterchangeEnd("IREF000001"),
			iterator.next());
	
		assertTrue("no more", !iterator.hasNext());
	
	}


	/** Child elements of data in an unknown namespace do not end the Envelope. */
	public void testUnknownNamespaceDataWithChildren() throws SAXException {
		openElement("Envelope", "id=IREF000001");
		setNamespace("http://www.example.org/unknown", null);
		openElement("DataSet", "");
		openElement("Series", "");
		closeElement("Series");
		openElement("Series", "");
		closeElement("Series");
		closeElement("DataSet");
		setNamespace("http://www.gesmes.org/xml/2002-08-01", null);
		closeElement("Envelope");
		// Counts the interchange ends and keeps the last event, because nested closes inside the
		// unknown namespace must not end the interchange early.
		int ends = 0;
		Object last = null;
		for (Iterator it = listener.iterator(); it.hasNext();) {
			last = it.next();
			if (last instanceof InterchangeEnd) ends++;
		}
		// A Series or DataSet close mistaken for the Envelope close would add a second end, or put
		// the end before other events.
		assertEquals("one interchange end", 1, ends);
		assertEquals("last", new InterchangeEnd("IREF000001"), last);
	}
}

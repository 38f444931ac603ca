package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.ContactChannelTest;
import Int.ecb.gesmescb.ContactTest;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests whether errors are returned properly.
 */
public abstract class CheckerBaseTest extends TestCase {

	/**
	 * A constant defining the FAILURE eventType.  Used to indicate such
	 * an event is expected.
	 */
	static final ErrorEvent FAILURE =
		new ErrorEvent("Test failure", 3);
	/**
	 * A constant defining the ERROR eventType.  Used to indicate such
	 * an event is expected.
	 */
	static final ErrorEvent ERROR =
		new ErrorEvent("Test error", 2);
	/**
	 * A constant defining the WARNING eventType.  Used to indicate such
	 * an event is expected.
	 */
	static final ErrorEvent WARNING =
		new ErrorEvent("Test warning", 1);

	/**
	 * A constant containing a valid InterchangeBegin object.
	 */
	protected static final InterchangeBegin INTERCHANGE_BEGIN =
		new InterchangeBegin("IREF000001", "4F0", "ZZZ", "010329:1430",
		false);

	/**
	 * A constant containing a valid InterchangeEnd object.
	 */
	protected static final InterchangeEnd INTERCHANGE_END =
		new InterchangeEnd("IREF000001");

	/**
	 * A constant containing a valid Contact arry.
	 */
	protected static final Contact[] contacts = {
		ContactTest.contact
	};

	/**
	 * A constant containing a valid ContactChannel arry.
	 */
	protected final ContactChannel[] channels = {
		ContactChannelTest.contactChannel
	};

	/**
	 * A constant containing a valid MessageBegin object for metadata.
	 */
	protected static final MessageBegin METADATA_MESSAGE_BEGIN =
		new MessageBegin("MREF000001", "4F0", "ZZZ", "ECB", "73",
		"structural definitions", contacts);

	/**
	 * A constant containing a valid MessageBegin object for data.
	 */
	protected static final MessageBegin DATA_MESSAGE_BEGIN =
		new MessageBegin("MREF000001", "ZZZ", "4F0", "ECB", "74",
		"operational data", contacts, "KF1", "7", "200103291423",
		"19001999", "702", "KF1");

	/**
	 * A constant containing a valid MessageEnd object.
	 */
	protected static final MessageEnd METADATA_MESSAGE_END =
		new MessageEnd("MREF000001");

	/**
	 * A constant containing a valid MessageEnd object.
	 */
	protected static final MessageEnd DATA_MESSAGE_END =
		new MessageEnd("MREF000001");

	/**
	 * A constant containing a version date.
	 */
	protected static final Date versionDate;

	static {
		// A cleared Calendar gives a fixed instant that does not depend on when the test runs, so
		// every code list and concept gets the same version date.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		versionDate = calendar.getTime();
	}

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_ORGANISATION =
		new CodeList("CL_ORGANISATION", "Organisations code list",
		"Lists all organisations", versionDate,
		new String[] { "4F0",        "ZZZ"          },
		new String[] { "European Central Bank (ECB)", "Unspecified" }
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_AGENCY =
		new CodeList("CL_AGENCY", "Maintenance agencies code list",
		"Lists all maintenance agencies", versionDate,
		new String[] { "ECB",      "EUROSTAT", "BIS"},
		new String[] {
			"European Central Bank (ECB)",
			"Eurostat", "Bank for International Settlements"}
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_FREQ =
		new CodeList("CL_FREQ", "frequency codes", "part of setup",
		versionDate,
		new String[] { "A",       "H",        "Q",         "M",     "W",    "D"    },
		new String[] { "Annual",  "Semiannual",       "Quarterly", "Monthly",       "Weekly", "Daily"  }
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_DIM1 =
		new CodeList("CL_DIM1", "test cl 1", "part of setup",
		versionDate,
		new String[] { "A",       "B",        "C"},
		new String[] { "Alpha",  "Beta",      "Gamma" }
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_DIM2 =
		new CodeList("CL_DIM2", "test cl 2", "part of setup",
		versionDate,
		new String[] { "WO",      "DO",       "LO"},
		new String[] { "Wodan",  "Donar",     "Loki" }
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_OBS_CONF =
		new CodeList("CL_OBS_CONF", "test cl obs_conf", "part of setup",
		versionDate,
		new String[] { "C",           "F",    "N",              "R"},
		new String[] { "Confidential", "Free", "Nonpublishable", "Personal" }
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_OBS_STATUS =
		new CodeList("CL_OBS_STATUS", "test cl obs_status", "part of setup",
		versionDate,
		new String[] { "A", "B"   , "E",        "F",       "H"      },
		new String[] { "Normal", "Break", "Estimate", "Forecast", "Holiday" }
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_ATT1 =
		new CodeList("CL_ATT1", "test cl 3", "part of setup",
		versionDate,
		new String[]  { "X",     "Y",      "Z" },
		new String[] { "Xi", "Ypsilon", "Zeta" }
	);

	/**
	 * A constant containing a valid CodeList object.
	 */
	protected static final CodeList CL_ATT2 =
		new CodeList("CL_ATT2", "test cl 4", "part of setup",
		versionDate,
		new String[]  { "JU",       "SA",     "UR",   "PL" },
		new String[] { "Jupiter", "Saturn", "Uranus", "Pluto" }
	);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_FREQ =
		new StatisticalConcept("FREQ", "Frequency", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_DIM1 =
		new StatisticalConcept("DIM1", "test dim 1", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_DIM2 =
		new StatisticalConcept("DIM2", "test dim 2", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_TIME_PERIOD =
		new StatisticalConcept("TIME_PERIOD", "test sc tp", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_TIME_FORMAT =
		new StatisticalConcept("TIME_FORMAT", "test sc tf", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_OBS_VALUE =
		new StatisticalConcept("OBS_VALUE", "test obs_value", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_OBS_STATUS =
		new StatisticalConcept("OBS_STATUS", "test obs_status", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_OBS_CONF =
		new StatisticalConcept("OBS_CONF", "test obs_conf", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_OBS_PRE_BREAK =
		new StatisticalConcept("OBS_PRE_BREAK", "test obs_pre_break", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_ATT1 =
		new StatisticalConcept("ATT1", "test att 1", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_ATT2 =
		new StatisticalConcept("ATT2", "test att 2", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_ATT3 =
		new StatisticalConcept("ATT3", "test att 3", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_ATT4 =
		new StatisticalConcept("ATT4", "test att 4", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid StatisticalConcept object.
	 */
	protected static final StatisticalConcept SC_EXTRA =
		new StatisticalConcept("EXTRA", "test sc extra", "part of setup",
		versionDate);

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent FREQ =
		new KeyFamilyComponent("FREQ", "4",
		"1", "AN..1", "", "",
		"CL_FREQ");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent DIM1 =
		new KeyFamilyComponent("DIM1", "4",
		"2", "AN1", "", "",
		"CL_DIM1");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent DIM2 =
		new KeyFamilyComponent("DIM2", "4",
		"3", "AN2", "", "",
		"CL_DIM2");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent TIME_PERIOD =
		new KeyFamilyComponent("TIME_PERIOD", "1",
		"4", "AN..35", "", "",
		"");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent TIME_FORMAT =
		new KeyFamilyComponent("TIME_FORMAT", "1",
		"5", "AN3", "", "",
		"");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent OBS_VALUE =
		new KeyFamilyComponent("OBS_VALUE", "3",
		"6", "AN..15", "", "",
		"");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent OBS_STATUS =
		new KeyFamilyComponent("OBS_STATUS", "3",
		"7", "AN1", "2", "5",
		"CL_OBS_STATUS");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent OBS_CONF =
		new KeyFamilyComponent("OBS_CONF", "3",
		"8", "AN1", "1", "5",
		"CL_OBS_CONF");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent OBS_PRE_BREAK =
		new KeyFamilyComponent("OBS_PRE_BREAK", "3",
		"9", "AN..15", "1", "5",
		"");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent ATT1 =
		new KeyFamilyComponent("ATT1", "Z09",
		"", "AN..20", "1", "5",
		"CL_ATT1");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent ATT2 =
		new KeyFamilyComponent("ATT2", "Z09",
		"", "A2", "2", "4",
		"CL_ATT2");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent ATT3 =
		new KeyFamilyComponent("ATT3", "Z09",
		"", "N..10", "1", "9",
		"");

	/**
	 * A constant containing a valid KeyFamilyComponent object.
	 */
	protected static final KeyFamilyComponent ATT4 =
		new KeyFamilyComponent("ATT4", "Z09",
		"", "A..10", "2", "1",
		"");

	/**
	 * A constant containing a valid KeyFamilyComponent array.
	 */
	protected static final KeyFamilyComponent[] KFC_ARR =
		{
			FREQ, DIM1, DIM2, TIME_PERIOD, TIME_FORMAT, OBS_VALUE,
			OBS_STATUS, OBS_CONF, OBS_PRE_BREAK,
			ATT1, ATT2, ATT3, ATT4
		};

	/**
	 * A constant containing a valid KeyFamily object.
	 */
	protected static final KeyFamily KF1 =
		new KeyFamily("KF1", "Name", "Description", versionDate, KFC_ARR);

	/**
	 * A constant containing a valid Observation array.
	 */
	protected static final Observation[] OBS_ARR = {
		new Observation("13.6", "A", "F", ""),
		new Observation("13.7", "A", "F", ""),
		new Observation("13.8", "A", "F", "")
	};


	/**
	 * A constant containing a valid TimeSeries object.
	 */
	protected static final TimeSeries TS1 =
		new TimeSeries("M.B.LO", "199010199012", "710", OBS_ARR);

	/**
	 * A constant containing a valid Attribute object.
	 */
	protected static final Attribute AT1 =
		new Attribute("M.B.LO", "199001", "610", "ATT1", "Z");

	/**
	 * A constant containing a valid Attribute object.
	 */
	protected static final Attribute AT2 =
		new Attribute("M.B.LO", "", "", "ATT2", "JU");

	/**
	 * A constant containing a valid Attribute object.
	 */
	protected static final Attribute AT3 =
		new Attribute(".B.LO", "", "", "ATT3", "123");

	/**
	 * A constant containing a valid Attribute object.
	 */
	protected static final Attribute AT4 =
		new Attribute("", "", "", "ATT4", "Irrdzdz");

	/**
	 * Activate or deactivate debug messages.
	 */
	protected boolean debug = false;

	public CheckerBaseTest(String name) {
		super(name);
	}

	/**
	 * Determines whether testAll was executed and caused
	 * the Metabase to be loaded.
	 */
	private boolean metabaseInitialized = false;

	/**
	 * The flag is an instance field, so it only spares a repeated run of testAll within one
	 * instance. testAll sends the metadata through the Metabase listener, which the other tests
	 * rely on.
	 */
	protected void setUp() {
		if (!metabaseInitialized) {
			testAll();
			metabaseInitialized = true;
		}
	}

	/**
	 * Returns a new InterchangeBegin with the given InterchangeRef and
	 * all other values from the given InterchangeBegin.
	 */
	protected static InterchangeBegin getWithRef(
		InterchangeBegin INTERCHANGE_BEGIN, String iref) {
		// This copies every field except the reference, so one template can yield interchanges
		// with distinct refs.
		return new InterchangeBegin(iref,
			INTERCHANGE_BEGIN.getSender(), INTERCHANGE_BEGIN.getReceiver(),
			INTERCHANGE_BEGIN.getPreparationDateTime(),
			INTERCHANGE_BEGIN.isTest()
			);
	}

	/**
	 * Returns a new InterchangeEnd with the given InterchangeRef
	 */
	protected static InterchangeEnd getWithRef(
		InterchangeEnd INTERCHANGE_END, String iref) {
		return new InterchangeEnd(iref);
	}

	/**
	 * Returns a new MessageBegin with the given MessageRef and
	 * all other values from the given MessageBegin.
	 */
	protected static MessageBegin getWithRef(
		MessageBegin messageBegin, String mref) {
		// gather the Contacts
		List contacts = new ArrayList();
		// Contacts are only reachable through the iterator, so they are collected into a list to
		// rebuild the array.
		for (Iterator i = messageBegin.contactIterator(); i.hasNext(); ) {
			contacts.add(i.next());
		}
		// The data-message constructor is always used here. When the template is a metadata
		// MessageBegin, its data fields are carried over as its getters return them.
		return new MessageBegin(mref,
			messageBegin.getSender(), messageBegin.getReceiver(),
			messageBegin.getMaintenanceAgencyId(),
			messageBegin.getFunction(),
			messageBegin.getIdentity(),
			(Contact[]) contacts.toArray(new Contact[0]),
			messageBegin.getDataSetId(),
			messageBegin.getAction(),
			messageBegin.getExtractionDateTime(),
			messageBegin.getReportingPeriod(),
			messageBegin.getReportingPeriodFormat(),
			messageBegin.getKeyFamilyId()
			);
	}

	/**
	 * Returns a new MessageEnd with the given MessageRef
	 */
	protected static MessageEnd getWithRef(
		MessageEnd messageEnd, String mref) {
		return new MessageEnd(mref);
	}

	/**
	 * This method returns a new CheckerBase object.
	 */
	protected abstract CheckerBase checkerFactory();

	/**
	 * Main test function.
	 * Checks whether the semantic checker produces the expected for
	 * a given sequence of events.
	 *
	 * @param checker the SemanticChecker to test
	 * @param checkEach specifies whether each output needs to be examined
	 *   strictly for a maximum severity.
	 *   If false, only the given elements are checked.  It is checked then
	 *   that no objects are yielded which have been blocked earlier
	 *   and that no error is received for a valid sequence.
	 * @param objects an array with objects to dispatch.
	 *    Null can be given in this parameter, too, and stands for an
	 *    EndOfStream, upon which the checker is closed.
	 */
	public void doTest(CheckerBase checker, boolean checkEach,
		Object[] objects) {
		if (debug) {
			System.out.println(BackTraceException.whereAmI());
		}

		// The listener to register at the CheckerBase;
		// it has an extra TestEventListener at the CheckerBase as
		// source.
		TestEventListener listener =
			new TestEventListener(1000);

		// The initial source is a TestEventSource.
		// Register the CheckerBase and the Metabase at it.
		TestEventSource source = new TestEventSource();
		// The Metabase listens to the same source as the checker, so metadata objects dispatched
		// in a test also load the Metabase that later checks look up.
		source.addListener(checker, true);
		source.addListener(
			Metabase.getMetabase(), true);

		// Register the TestEventListener at the CheckerBase.
		checker.addListener(listener, true);

		// This is the highest severity announced so far in the sequence. It is used only when
		// checkEach is false.
		int expectedSeverityTillHere = 0;

		for (int i = 0; i < objects.length; i++) {
			Object incoming = objects[i];
			int expectedSeverityHere = 0;

			// A marker is recognised by identity (==), so only the FAILURE, ERROR and WARNING
			// instances count. The marker applies to the object just before it and is skipped, not
			// dispatched. Example: {TS1, ERROR, AT1} expects severity 2 at TS1 and 0 at AT1. The
			// running maximum stays at 2 from there on.
			if (i + 1 < objects.length &&
				(objects[i + 1] == FAILURE ||
				objects[i + 1] == ERROR ||
				objects[i + 1] == WARNING)) {
				// An error is expected either here or along the chain.
				i++;
				expectedSeverityHere = ((ErrorEvent) objects[i]).getSeverity();
			}

			// The running maximum never drops, so in the loose mode one expected error permits
			// errors up to that severity in all later steps.
			if (expectedSeverityTillHere < expectedSeverityHere) {
				expectedSeverityTillHere = expectedSeverityHere;
			}

			if (debug) {
				System.out.println("SEND " + incoming);
			}
			// A null entry stands for end of stream: it closes the checker instead of dispatching.
			if (incoming != null) {
				source.dispatch(incoming);
			} else {
				checker.close();
			}

			// This is the highest severity the listener received for this step only.
			int receivedSeverity = 0;
			for (Iterator response = listener.iterator(); response.hasNext(); ) {
				Object utterance = response.next();
				if (debug) {
					System.out.println("REC: " + utterance);
				}
				if (utterance instanceof ErrorEvent) {
					// Received ErrorEvent.  Its severity must be at
					// most what is expected.
					int utteranceSeverity =
						((ErrorEvent) utterance).getSeverity();
					if (utteranceSeverity > receivedSeverity) {
						// Memorize the new maximum of the received events.
						receivedSeverity = utteranceSeverity;
					}
					// In strict mode each step may raise at most its own expected severity.
					// Otherwise it may raise at most the highest severity expected at any step so
					// far.
					if (checkEach) {
						assertTrue("Must not raise higher than expected severity: " +
							utterance,
							utteranceSeverity <= expectedSeverityHere);
					} else {
						assertTrue("Must not raise more than expected severity: " +
							utterance,
							utteranceSeverity <= expectedSeverityTillHere);
					}
					if (utteranceSeverity > receivedSeverity) {
						receivedSeverity = utteranceSeverity;
					}
					// Unless the step is a close, an ErrorEvent must be followed by more output,
					// which means errors come before the forwarded object.
					assertTrue("Need finally incoming",
						incoming == null || response.hasNext());
				} else {
					// No ErrorEvent.  It must be the same object
					// as the incoming.
					assertSame(incoming, utterance);
					// The forwarded object must be the very instance sent, not an equal copy, and
					// nothing may follow it.
					assertTrue("No object after incoming",
						!response.hasNext());
				}

			}
			// With no marker the expected severity is 0, so this check passes trivially.
			assertTrue("Must raise expected severity",
				receivedSeverity >= expectedSeverityHere);
			// Clearing the history means the next step sees only its own output.
			listener.clearHistory();
		}

	}

	/**
	 * Does the test with a new SemanticChecker and with the given Source
	 * and the given interested TestEventListener.
	 */
	public final void doTest(boolean checkEach, Object[] objects) {
		// A fresh checker per run keeps remembered message state from leaking between sequences.
		doTest(checkerFactory(), checkEach, objects);
	}

	/**
	 * Does the test with a new SemanticChecker and with the given Source
	 * and the given interested TestEventListener.
	 * Shortcut for checkEach is true.
	 */
	public final void doTest(Object[] objects) {
		doTest(true, objects);
	}

	public static Test suite() {
		// The Class is looked up by name once and cached in testClass.
		TestSuite suite
			 = new TestSuite(testClass == null ? (testClass = classForName("Int.ecb.gesmescb.semanticchecker.CheckerBaseTest")) : testClass);
		return suite;
	}

	public static void main(java.lang.String[] args) {
		String[] testCaseName = { (testClass == null ? (testClass = classForName("Int.ecb.gesmescb.semanticchecker.CheckerBaseTest")) : testClass).getName() };
		TestRunner.main(testCaseName);
	}


	/**
	 * Test the basic checks.
	 */
	public void testAll() {
		// Order matters. Code lists and concepts come before KF1, whose components refer to them
		// by id. The metadata message ends before the data message that names KF1. The data
		// message gets ref MREF000002, distinct from the metadata message's MREF000001, with its
		// end rebuilt to match. TS1's key M.B.LO takes one code per dimension in position order: M
		// from CL_FREQ, B from CL_DIM1, LO from CL_DIM2. AT3 leaves the FREQ position empty and
		// AT4 gives no key at all. The final null closes the checker.
		Object[] objects = new Object[] {
			INTERCHANGE_BEGIN,
			METADATA_MESSAGE_BEGIN,
			CL_ORGANISATION,
			CL_AGENCY,
			CL_FREQ,
			CL_DIM1,
			CL_DIM2,
			CL_OBS_CONF,
			CL_OBS_STATUS,
			CL_ATT1,
			CL_ATT2,
			SC_FREQ,
			SC_DIM1,
			SC_DIM2,
			SC_TIME_PERIOD,
			SC_TIME_FORMAT,
			SC_OBS_VALUE,
			SC_OBS_STATUS,
			SC_OBS_CONF,
			SC_OBS_PRE_BREAK,
			SC_ATT1,
			SC_ATT2,
			SC_ATT3,
			SC_ATT4,
			SC_EXTRA,
			KF1,
			METADATA_MESSAGE_END,
			getWithRef(DATA_MESSAGE_BEGIN, "MREF000002"),
			TS1,
			AT1,
			AT2,
			AT3,
			AT4,
			getWithRef(DATA_MESSAGE_END, "MREF000002"),
			INTERCHANGE_END,
			null
		};
		// There are no markers, so in strict mode any ErrorEvent at any step fails the test.
		doTest(true, objects);
	}

	// Loads a class by name, turning a missing class into an error.
	static Class classForName(String name) {
		// The checked exception becomes an Error so the lookup can be used inside expressions
		// without a throws clause.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Cached class of this test, loaded on first use.
	static Class testClass;

}

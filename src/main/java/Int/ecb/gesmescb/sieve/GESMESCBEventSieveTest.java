/*
 * Exercises GESMESCBEventSieve by wiring a TestEventSource into the sieve and a TestEventListener
 * onto each of the sieve's accepted and rejected outputs. Each test then dispatches interchange,
 * message and content objects while flipping a TestObjectFilter's default response between true
 * and false. The checks on each side's last object and count pin down the routing rules. A
 * rejected message begin sends the whole message body to the rejected side, whatever the filter
 * answers later. The envelope events reach every side that receives content, and the interchange
 * begin reaches each side only once.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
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

import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class GESMESCBEventSieveTest extends TestCase {
	/**
	 * Version date shared by the code list, statistical concept and key family fixtures, built
	 * once in the static block.
	 */
	private static final Date VERSION_DATE;
	static {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, including seconds and milliseconds, so the Date is identical
		// on each run; month index 11 means December because Calendar months start at zero.
		calendar.clear();
		calendar.set(2000,11,1,14,10);      // 1 December 2000, 14:10
		VERSION_DATE = calendar.getTime();
	}

	/**
	 * Fixture objects are only passed through the sieve and compared by identity with assertSame;
	 * JUnit 3 creates a fresh instance for each test method, so they are never shared between
	 * tests.
	 */
	private final InterchangeBegin interchangeBegin = new InterchangeBegin("IREF0001", "4F0", "4F0", "000315124533", false);
	private final MessageBegin messageBegin = new MessageBegin("MREF0001", "4F0", "4F0", "ECB", "74", "De subject", new Contact[0]);
	private final CodeList codeList = new CodeList("CL_TEST", "Test Codelist", "For testing sieve", VERSION_DATE, new String[0], new String[0]);
	private final StatisticalConcept statisticalConcept = new StatisticalConcept("SC_TEST", "Test StatisticalConcept", "For testing sieve", VERSION_DATE); 
	private final KeyFamily keyFamily = new KeyFamily("KF_TEST", "Test KeyFamily", "For testing sieve", VERSION_DATE, new KeyFamilyComponent[0]);
	private final TimeSeries timeSeries = new TimeSeries("A.B.C", "19991998", "702", new Observation[0]);
	private final Attribute attribute = new Attribute("A.B.C", "", "", "TEST_ATT", "0");
	private final MessageEnd messageEnd = new MessageEnd("MREF0001");
	private final InterchangeEnd interchangeEnd = new InterchangeEnd("IREF0001");
	/**
	 * Error events used only by testErrorWarning, interleaved with content to check they bypass
	 * the filter.
	 */
	private final ErrorEvent warning = new ErrorEvent("Test warning", 1);
	private final ErrorEvent info = new ErrorEvent("Test info", 0);

	
	public GESMESCBEventSieveTest(String name) {
		super(name);
	}

	/**
	 * TestSuite finds every public test* method of this class by reflection.
	 */
	public static Test suite() {
		return new TestSuite(GESMESCBEventSieveTest.class);
	}

	public static void main(String[] args) {
		String[] testCaseName = {GESMESCBEventSieveTest.class.getName()};
		TestRunner.main(testCaseName);
	}

	/**
	 * Test flow control when all Events are accepted 
	 */
	public void testAllAccepted() {
		TestObjectFilter filter = new TestObjectFilter();
		GESMESCBEventSieve sieve = new GESMESCBEventSieve(filter);
		TestEventSource src = new TestEventSource();
		TestEventListener accepted = new TestEventListener(10);
		TestEventListener rejected = new TestEventListener(1);
		// Every test repeats this wiring: the sieve listens to the source, and each listener hangs
		// on one of the sieve's two outputs.
		src.addListener(sieve, true);
		sieve.getAcceptedSource().addListener(accepted, true);;
		sieve.getRejectedSource().addListener(rejected, true);
		
		// Pass events one by one to the sieve
		filter.setDefaultResponse(true);     // Events are accepted
		// The assertion expects getLastObject to stay null after InterchangeBegin, yet the final
		// size of 9 counts it alongside the eight numbered objects.
		src.dispatch(interchangeBegin);
			assertNull(accepted.getLastObject());
		src.dispatch(messageBegin);                    // 1
			assertSame(messageBegin, accepted.getLastObject());
		src.dispatch(codeList);                        // 2
			assertSame(codeList, accepted.getLastObject());
		src.dispatch(statisticalConcept);              // 3 
			assertSame(statisticalConcept, accepted.getLastObject()); 
		src.dispatch(keyFamily);                       // 4
			assertSame(keyFamily, accepted.getLastObject());
		src.dispatch(timeSeries);                      // 5
			assertSame(timeSeries, accepted.getLastObject());
		src.dispatch(attribute);                       // 6
			assertSame(attribute, accepted.getLastObject());
		src.dispatch(messageEnd);                      // 7
			assertSame(messageEnd, accepted.getLastObject());
		src.dispatch(interchangeEnd);                  // 8
			assertSame(interchangeEnd, accepted.getLastObject());
		
		// Check sizes
		assertEquals(9, accepted.size());
		// With the filter answering true throughout, nothing reaches the rejected output.
		assertEquals(0, rejected.size());
	}

	/**
	 * Test flow control when all Events are rejected 
	 */
	public void testAllRejected() {
		TestObjectFilter filter = new TestObjectFilter();
		GESMESCBEventSieve sieve = new GESMESCBEventSieve(filter);
		TestEventSource src = new TestEventSource();
		TestEventListener accepted = new TestEventListener(1);
		TestEventListener rejected = new TestEventListener(10);
		src.addListener(sieve, true);
		sieve.getAcceptedSource().addListener(accepted, true);;
		sieve.getRejectedSource().addListener(rejected, true);
		
		// Pass events one by one to the sieve
		filter.setDefaultResponse(false);
		src.dispatch(interchangeBegin);
			assertNull(rejected.getLastObject());
		src.dispatch(messageBegin);                    // 1
			// A rejected MessageBegin also leaves getLastObject null, but it still counts toward
			// the final 9 on the rejected side.
			assertNull(rejected.getLastObject());
		src.dispatch(codeList);                        // 2
			assertSame(codeList, rejected.getLastObject());
		src.dispatch(statisticalConcept);              // 3
			assertSame(statisticalConcept, rejected.getLastObject());
		src.dispatch(keyFamily);                       // 4
			assertSame(keyFamily, rejected.getLastObject());
		src.dispatch(timeSeries);                      // 5
			assertSame(timeSeries, rejected.getLastObject());
		src.dispatch(attribute);                       // 6
			assertSame(attribute, rejected.getLastObject());
		src.dispatch(messageEnd);                      // 7
			assertSame(messageEnd, rejected.getLastObject());
		src.dispatch(interchangeEnd);                  // 8
			assertSame(interchangeEnd, rejected.getLastObject());	
			
		// Check sizes
		assertEquals(0, accepted.size());
		assertEquals(9, rejected.size());
	}
	
	/**
	 * Test flow control when Message is rejected 
	 */
	public void testMessageRejected() {
		TestObjectFilter filter = new TestObjectFilter();
		GESMESCBEventSieve sieve = new GESMESCBEventSieve(filter);
		TestEventSource src = new TestEventSource();
		TestEventListener accepted = new TestEventListener(10);
		TestEventListener rejected = new TestEventListener(10);
		src.addListener(sieve, true);
		sieve.getAcceptedSource().addListener(accepted, true);;
		sieve.getRejectedSource().addListener(rejected, true);
		
		// Pass events one by one to the sieve
		filter.setDefaultResponse(true);
		src.dispatch(interchangeBegin);
			assertNull(accepted.getLastObject());
			assertNull(rejected.getLastObject());
		// Rejecting the message begin fixes the route for the whole message: the filter is set
		// back to true, yet codeList and timeSeries still go to the rejected side.
		filter.setDefaultResponse(false);   // Reject Message
		src.dispatch(messageBegin);
			assertNull(accepted.getLastObject());
			assertNull(rejected.getLastObject());
		filter.setDefaultResponse(true);
		src.dispatch(codeList);            // 1
			assertSame(codeList, rejected.getLastObject());
		src.dispatch(timeSeries);          // 2
			assertSame(timeSeries, rejected.getLastObject());
			assertNull(accepted.getLastObject());
		src.dispatch(messageEnd);          // 3
			assertSame(messageEnd, rejected.getLastObject());
		src.dispatch(interchangeEnd);      // 4
			assertSame(interchangeEnd, rejected.getLastObject());
			
		// Check sizes
		assertEquals(0, accepted.size());
		// 6 = interchangeBegin, messageBegin, codeList, timeSeries, messageEnd, interchangeEnd;
		// accepted size 0 means the interchange begin never reached the accepted output, although
		// the filter accepted it.
		assertEquals(6, rejected.size());		
	}
	
	/**
	 * Test flow control when Message is accepted but content rejected 
	 */
	public void testContentRejected() {
		TestObjectFilter filter = new TestObjectFilter();
		GESMESCBEventSieve sieve = new GESMESCBEventSieve(filter);
		TestEventSource src = new TestEventSource();
		TestEventListener accepted = new TestEventListener(10);
		TestEventListener rejected = new TestEventListener(10);
		src.addListener(sieve, true);
		sieve.getAcceptedSource().addListener(accepted, true);;
		sieve.getRejectedSource().addListener(rejected, true);
		
		// Pass events one by one to the sieve
		filter.setDefaultResponse(true);
		src.dispatch(interchangeBegin);
			assertNull(accepted.getLastObject());
			assertNull(rejected.getLastObject());
		src.dispatch(messageBegin);   //  to accepted
			assertSame(messageBegin, accepted.getLastObject());
			assertNull(rejected.getLastObject());
		// From here the message is accepted but its content is rejected, so the content is split
		// away from its envelope.
		filter.setDefaultResponse(false);
		src.dispatch(codeList);                        // 1
			assertSame(codeList, rejected.getLastObject());
		src.dispatch(timeSeries);                      // 2
			assertSame(timeSeries, rejected.getLastObject());
			assertSame(messageBegin, accepted.getLastObject());
		filter.setDefaultResponse(true);
		src.dispatch(messageEnd);         // to accepted
			// The assertion checks the rejected side, while the accepted total of 4 below also
			// needs messageEnd there, so the end event reaches both outputs.
			assertSame(messageEnd, rejected.getLastObject());
		src.dispatch(interchangeEnd);
			assertSame(interchangeEnd, rejected.getLastObject());
		// 4 accepted = interchangeBegin, messageBegin, messageEnd, interchangeEnd; the 6 rejected
		// add codeList and timeSeries to those four, so both sides receive the full envelope.
		assertEquals (4, accepted.size());
		assertEquals (6, rejected.size());
	} 	
	
	/**
	 * Test flow control when some Events are accepted, some rejected 
	 */
	public void testMixed() {
		TestObjectFilter filter = new TestObjectFilter();
		GESMESCBEventSieve sieve = new GESMESCBEventSieve(filter);
		TestEventSource src = new TestEventSource();
		TestEventListener accepted = new TestEventListener(10);
		TestEventListener rejected = new TestEventListener(10);
		src.addListener(sieve, true);
		sieve.getAcceptedSource().addListener(accepted, true);;
		sieve.getRejectedSource().addListener(rejected, true);
		
		// Pass events one by one to the sieve
		filter.setDefaultResponse(true);   // 4 events accepted
		src.dispatch(interchangeBegin);
		src.dispatch(messageBegin);
		src.dispatch(codeList);
		src.dispatch(messageEnd);
			assertSame(messageEnd, accepted.getLastObject());
			assertNull(rejected.getLastObject());
		assertEquals(4, accepted.size());
		assertEquals(0, rejected.size());
		// Clearing only the listener history makes the next counts cover the second message; the
		// sieve keeps its state, and the interchange stays open.
		accepted.clearHistory();

		filter.setDefaultResponse(false);  // Message and content rejected
		src.dispatch(messageBegin);
		filter.setDefaultResponse(true);
		src.dispatch(timeSeries);
		src.dispatch(attribute);
		src.dispatch(messageEnd);                      // 5
			assertSame(messageEnd, rejected.getLastObject());
		assertEquals(0, accepted.size());
		// 5 = interchangeBegin, messageBegin, timeSeries, attribute, messageEnd; this is the first
		// time the rejected side sees the interchange begin, since the first message sent it
		// nothing.
		assertEquals(5, rejected.size());
		rejected.clearHistory();

		filter.setDefaultResponse(true);  // Message accepted, content rejected			
		// Third message: accepted as a whole, but one content object is rejected.
		src.dispatch(messageBegin);
		src.dispatch(timeSeries);
		filter.setDefaultResponse(false); // rejected
		src.dispatch(attribute);
		filter.setDefaultResponse(true);
			// Within an accepted message, timeSeries stays on the accepted side while attribute
			// goes to the rejected side.
			assertSame(timeSeries, accepted.getLastObject());
			assertSame(attribute, rejected.getLastObject());		
		filter.setDefaultResponse(true);    // 2 events accepted
		src.dispatch(messageEnd);
			assertSame(messageEnd, accepted.getLastObject());
			assertSame(messageEnd, rejected.getLastObject());
		src.dispatch(interchangeEnd);
			assertSame(interchangeEnd, accepted.getLastObject());
			assertSame(interchangeEnd, rejected.getLastObject());
		// 4 accepted = messageBegin, timeSeries, messageEnd, interchangeEnd, and 4 rejected =
		// messageBegin, attribute, messageEnd, interchangeEnd; neither side gets interchangeBegin
		// again, because each already received it earlier in this interchange.
		assertEquals(4, accepted.size());
		assertEquals(4, rejected.size());
	}
	
	/**
	 * Test flow control when ErrorEvents are passed (always accepted) 
	 */
	public void testErrorWarning() {
		TestObjectFilter filter = new TestObjectFilter();
		GESMESCBEventSieve sieve = new GESMESCBEventSieve(filter);
		TestEventSource src = new TestEventSource();
		TestEventListener accepted = new TestEventListener(20);
		TestEventListener rejected = new TestEventListener(20);
		src.addListener(sieve, true);
		sieve.getAcceptedSource().addListener(accepted, true);;
		sieve.getRejectedSource().addListener(rejected, true);
		
		// Pass events one by one to the sieve
		filter.setDefaultResponse(true);
		src.dispatch(interchangeBegin);
			assertNull(accepted.getLastObject());
		src.dispatch(messageBegin);                    // 1
			assertSame(messageBegin, accepted.getLastObject());
		// The info event is dispatched between messageBegin and the first content object.
		src.dispatch(info);                            // 2
			assertSame(info, accepted.getLastObject());
		src.dispatch(codeList);                        // 3
			assertSame(codeList, accepted.getLastObject());
		src.dispatch(warning);                         // 4
			assertSame(warning, accepted.getLastObject());
		src.dispatch(statisticalConcept);              // 5
			assertSame(statisticalConcept, accepted.getLastObject()); 
		src.dispatch(keyFamily);                       // 6
			assertSame(keyFamily, accepted.getLastObject());
		src.dispatch(timeSeries);                      // 7
			assertSame(timeSeries, accepted.getLastObject());
		src.dispatch(attribute);                       // 8
			assertSame(attribute, accepted.getLastObject());
		src.dispatch(messageEnd);                      // 9
			assertSame(messageEnd, accepted.getLastObject());
		src.dispatch(interchangeEnd);                  // 10
			assertSame(interchangeEnd, accepted.getLastObject());
		
		// Check sizes
		assertEquals(11, accepted.size());
		// The rejected count of 2 comes while the filter accepts everything, and the only objects
		// outside the filter are the two error events; the test therefore expects them on the
		// rejected output too, without any envelope.
		assertEquals(2, rejected.size());
	}
	
	/**
	 * Check GESMESCBEventSieves can disconnect themselves if they are no longer of interest 
	 */
	public void testAutoDisconnect() {
		TestObjectFilter filter = new TestObjectFilter();
		GESMESCBEventSieve sieve = new GESMESCBEventSieve(filter);
		TestEventSource src = new TestEventSource();
		TestEventListener accepted = new TestEventListener(10);
		TestEventListener rejected = new TestEventListener(10);
		src.addListener(sieve, true);
		sieve.getAcceptedSource().addListener(accepted, true);
		sieve.getRejectedSource().addListener(rejected, true);
		// A fresh sieve with listeners on both outputs must report itself active.
		assertTrue("Initially active", sieve.isActive());
		
		// One accepted and one rejected. Active
		filter.setDefaultResponse(true);
		src.dispatch(interchangeBegin); // root
		src.dispatch(messageBegin);
		src.dispatch(codeList);           
		assertTrue("Active after accept", sieve.isActive());
		filter.setDefaultResponse(false);
		src.dispatch(statisticalConcept);
		assertTrue("Active after reject", sieve.isActive());
		// With the accepted listeners removed, the sieve stays active as long as the rejected
		// output still has a listener.
		sieve.getAcceptedSource().removeAllListeners();
		filter.setDefaultResponse(true); // unheard accept
		src.dispatch(keyFamily);
		filter.setDefaultResponse(false);
		src.dispatch(timeSeries);
		assertTrue("Active after unheard accept", sieve.isActive());
		// Once both outputs have no listeners, the test expects the sieve to be inactive after
		// attribute and messageEnd have been dispatched; the state between those two dispatches is
		// not checked.
		sieve.getRejectedSource().removeAllListeners();
		filter.setDefaultResponse(true);
		src.dispatch(attribute);
		filter.setDefaultResponse(false);
		src.dispatch(messageEnd);
		assertTrue("Inactive after unheard", !sieve.isActive());
		src.dispatch(interchangeEnd);
		assertTrue("Finally inactive", !sieve.isActive());
				
		// Check content of listeners
		assertSame(codeList, accepted.getLastObject());
		assertSame(timeSeries, rejected.getLastObject());
	}
}

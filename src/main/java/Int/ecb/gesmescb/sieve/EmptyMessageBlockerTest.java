/*
 * Feeds EmptyMessageBlocker interchange and message events and checks what a TestEventListener
 * receives. A message with a time series is forwarded with its enclosing begins and end, while
 * messages and interchanges with no content yield no events at all. setUp builds two MessageBegins
 * from identical argument arrays, matching MessageEnds and a single time series.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EmptyMessageBlockerTest extends TestCase {
    private final InterchangeBegin ib =
            new InterchangeBegin("IREF000001", "DE2", "4F0",  "000315:1245", false);
	private final InterchangeEnd ie = new InterchangeEnd("IREF000001"); 

    private MessageBegin mb1;
    private MessageBegin mb2;

	/**
	 * Index 6 holds a Contact array, hence the casts in setUp; the blocker ignores the incoming
	 * reference at index 0 and numbers its own messages from MREF000001.
	 */
	private final static Object[] deleteMessage1 =
    	new Object[] {
	    	"MREF000001", "DE2", "4F0", "ECB", "74", "The subject",
	        new Contact[] {
    	        new Contact(
        	        "CP", "ECB-SIS", "Quasimodo",
        	        new ContactChannel[] {new ContactChannel("EM", "contact@mail.example" )}
				) 
			},
			 "DATASET1", "6", "200103201423", "1999", "602", "ECB_BOP1"
		};

	private final static Object[] deleteMessage2 =
    	new Object[] {
	    	"MREF000001", "DE2", "4F0", "ECB", "74", "The subject",
	        new Contact[] {
    	        new Contact(
        	        "CP", "ECB-SIS", "Quasimodo",
        	        new ContactChannel[] {new ContactChannel("EM", "contact@mail.example" )}
				) 
			},
			 "DATASET1", "6", "200103201423", "1999", "602", "ECB_BOP1"
		};
    
	private MessageEnd me1;
	private MessageEnd me2;

    private final String key = "key";
    private final String period = "20010202";
    private final String periodFormat = "102";

    /**
     * The blocker forwards a TimeSeries without inspecting it, so these observations only need to
     * form a valid series.
     */
    private final Observation[] observations = new Observation[] {
            new Observation("", "", "", ""),
            new Observation("1", "", "", ""),
            new Observation("1", "2", "", ""),
            new Observation("1", "2", "3", ""),
            new Observation("1", "2", "3", "4")
            };
	private TimeSeries ts1;


    public EmptyMessageBlockerTest(String sTestName)
    {
        super(sTestName);
    }
    

    public static Test suite() {
 		TestSuite suite= new TestSuite(EmptyMessageBlockerTest.class);
		return suite;
	
    }

    public static void main(String[] args) {
		String[] testCaseName = { EmptyMessageBlockerTest.class.getName() };
		TestRunner.main(testCaseName);
	}

    protected void setUp() {

	    mb1 = new MessageBegin(
				(String) deleteMessage1[0], (String) deleteMessage1[1], (String) deleteMessage1[2], (String) deleteMessage1[3], (String) deleteMessage1[4],
				(String) deleteMessage1[5], (Contact []) deleteMessage1[6], (String) deleteMessage1[7], (String) deleteMessage1[8], (String) deleteMessage1[9],
				(String) deleteMessage1[10], (String) deleteMessage1[11], (String) deleteMessage1[12]
			);

	    mb2 = new MessageBegin(
				(String) deleteMessage2[0], (String) deleteMessage2[1], (String) deleteMessage2[2], (String) deleteMessage2[3], (String) deleteMessage2[4],
				(String) deleteMessage2[5], (Contact []) deleteMessage2[6], (String) deleteMessage2[7], (String) deleteMessage2[8], (String) deleteMessage2[9],
				(String) deleteMessage2[10], (String) deleteMessage2[11], (String) deleteMessage2[12]
			);


	    // me2's reference is never compared, since empty messages forward no MessageEnd.
	    me1 =  new MessageEnd("MREF000001");
	    me2 =  new MessageEnd("MREF000002");

	    ts1 = new TimeSeries(key, period, periodFormat, observations); 
    }

    public void testNonEmptyMessage() {
	
		EmptyMessageBlocker blocker = new EmptyMessageBlocker();
    	TestEventListener listener = new TestEventListener();

		blocker.addListener(listener, true);

		// dispatches events
		blocker.handle(ib);
		blocker.handle(mb1);
		// The first content event makes the blocker dispatch the stored InterchangeBegin and then
		// a rebuilt MessageBegin before ts1 itself.
		blocker.handle(ts1);
		// Forwarded only because a MessageBegin went out; the blocker sends a new MessageEnd built
		// from getMREF(1), which is "MREF000001" like me1.
		blocker.handle(me1);
	
	    Iterator it = listener.iterator();
	
		// check messages are really forwarded
		assertEquals("Where's my InterchangeBegin?", ib, it.next());
		// The forwarded MessageBegin is a copy with reference getMREF(1) = "MREF000001", equal to
		// mb1's, so this check passes through MessageBegin.equals, not identity.
		assertEquals("Where's my MessageBegin?", mb1, (MessageBegin)it.next());
		assertEquals("Where's my ts1?", ts1, (TimeSeries)it.next());
		assertEquals("Where's my MessageEnd?", me1, (MessageEnd)it.next());

		// No InterchangeEnd is handled in this test, so four events are expected.
		assertTrue("Should be nothing more!", !it.hasNext());

    }

    public void testEmptyMessages() {
	
		EmptyMessageBlocker blocker = new EmptyMessageBlocker();
    	TestEventListener listener = new TestEventListener();

		blocker.addListener(listener, true);

		// dispatches events
		blocker.handle(ib);
		blocker.handle(mb1);
		blocker.handle(me1);
		// mb2 replaces the stored message; with no content event in between, neither begin was
		// dispatched, so both MessageEnds and the InterchangeEnd are dropped.
		blocker.handle(mb2);
		blocker.handle(me2);
		blocker.handle(ie);

		Iterator it = listener.iterator();
		assertTrue("Should be nothing more!", !it.hasNext());
    }

    public void testEmptyInterchange() {
	
		EmptyMessageBlocker blocker = new EmptyMessageBlocker();
    	TestEventListener listener = new TestEventListener();

		blocker.addListener(listener, true);

		// dispatches events
		blocker.handle(ib);
		// The InterchangeEnd is dropped because no content ever caused the InterchangeBegin to be
		// dispatched.
		blocker.handle(ie);

		Iterator it = listener.iterator();
		assertTrue("Should be nothing more!", !it.hasNext());
    }
}

/*
 * Builds a chain from a TestEventSource through a ThreadPump with a queue limit of two to a
 * bounded TestEventListener. It then dispatches six events, closes the pump, and checks that the
 * listener's history holds exactly those instances in their original order.
 */
package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Thread pump test case.
 */
public final class ThreadPumpTest extends TestCase {
    
    public ThreadPumpTest(final String name) {
        super(name);
    }
    
    public static Test suite() {
        return new TestSuite(ThreadPumpTest.class);
    }
    
    public static void main(final String[] args) {
        final String[] testCaseName = { ThreadPumpTest.class.getName() };
        TestRunner.main(testCaseName);
    }
    
    public void testPumping() {
        // MUST ATTACH THE LISTENERS TO THE PUMP BEFORE PUMPING BEGINS=====
        final InterchangeBegin ib = new InterchangeBegin("IREF","Sender","Reveiver","prep",true);
        final MessageBegin mb = new MessageBegin("mref","se",
                "re", "ma", "func", "subject", new Contact[0]);
        final Attribute at = new Attribute("1","2","3","4","5");
        final ErrorEvent er = new ErrorEvent("Test",0);
        final MessageEnd me = new MessageEnd("mref");
        final InterchangeEnd ie = new InterchangeEnd("IREF");
        
        final Object[] objects = new Object[] { ib, mb, at, er, me, ie };
        final TestEventSource source = new TestEventSource();
        // A capacity of seven exceeds the six dispatched events, so no event is dropped from the
        // history before the checks.
        final TestEventListener listener = new TestEventListener(objects.length+1);
        
        // With a limit of two, the producer blocks whenever two events are waiting. MessageEnd and
        // ErrorEvent also block until the queue is empty.
        final ThreadPump pump = new ThreadPump(2);
        source.addListener(pump,true);
        pump.addListener(listener,true);
        
        // ==== STARTED PUMPING NOW ====
        source.dispatch(objects);
        // Close deactivates the pump and joins its thread. The run loop keeps dispatching while
        // the queue is non-empty, so events already queued still reach the listener.
        pump.close();
        // ==== WAITING FOR THE PUMP TO JOIN NOW
        
        // CHECK THAT ALL EVENTS GOT TROUGH =========
        final Iterator iterator = listener.iterator();
        for( int i=0; i<objects.length; ++i) {
            final Object object = iterator.next();
            // assertSame checks identity, so each history entry must be the very object that was
            // dispatched.
            assertSame(objects[i],object);
        }
        assertTrue("No excessive objects",!iterator.hasNext());
    }


}

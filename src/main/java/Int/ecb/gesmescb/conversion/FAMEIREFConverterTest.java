/*
 * Unit test of FAMEIREFConverter, which replaces the IREF of non-test interchanges before passing
 * the events on to its listeners. Three begin and end pairs, all carrying IREF000002, are fed in.
 * The listener's events are then compared with the expected sequence: the first two pairs get
 * fresh consecutive IREFs, and the test interchange keeps its own.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.event.TestEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class FAMEIREFConverterTest extends TestCase {

    public FAMEIREFConverterTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(FAMEIREFConverterTest.class);
    }

    public static void main(String[] args) {
        TestRunner.main(new String[] { FAMEIREFConverterTest.class.getName() });
    }

    /**
     * Two interchanges take consecutive numbers of the server's $iref() counter (a server of the
     * test's own, whatever its counter stands at), each end the IREF of its begin; a test
     * interchange keeps its IREF.
     */
    public void testConvert() {
        // The property, keyed by the converter's class name, is set before the converter is built.
        System.setProperty(FAMEIREFConverter.class.getName() + ".serverName", "FAMEIREFConverterTest");
        FAMEIREFConverter converter = new FAMEIREFConverter();
        TestEventListener listener = new TestEventListener();
        converter.addListener(listener, true);
        for (int i = 0; i < 3; i++) {
            // Only the third pass, with i equal to 2, is a test interchange.
            converter.handle(new InterchangeBegin("IREF000002", "4F0", "ZZZ", "240102:0900", i == 2));
            converter.handle(new InterchangeEnd("IREF000002"));
        }
        List events = new ArrayList();
        for (Iterator i = listener.iterator(); i.hasNext(); )
            events.add(i.next());
        String first = ((InterchangeBegin)events.get(0)).getIref();
        assertTrue(first, first.matches("IREF\\d{6}"));
        // This is the next counter value, zero-padded to six digits: a first IREF of IREF000041
        // gives IREF000042.
        String second = "IREF" + String.format("%06d", Integer.parseInt(first.substring(4)) + 1);
        assertEquals(Arrays.asList(new Object[] {
            new InterchangeBegin(first, "4F0", "ZZZ", "240102:0900", false), new InterchangeEnd(first),
            new InterchangeBegin(second, "4F0", "ZZZ", "240102:0900", false), new InterchangeEnd(second),
            new InterchangeBegin("IREF000002", "4F0", "ZZZ", "240102:0900", true), new InterchangeEnd("IREF000002")
        }), events);
    }
}

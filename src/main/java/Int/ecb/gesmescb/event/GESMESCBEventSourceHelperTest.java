package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.InterchangeBegin;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 JUnit test suite for {@link GESMESCBEventSourceHelper}.

 @see GESMESCBEventSourceHelper
 */

public final class GESMESCBEventSourceHelperTest
        extends TestCase {

    /** Dummy objects to dispatch */
    private InterchangeBegin[] objects;

    /** Listeners on <var>objects</var> */
    TestEventListener[] listener;

    public GESMESCBEventSourceHelperTest(String n) { super(n); }

    // Set up test environment,
    protected void setUp() {
        objects = new InterchangeBegin[20];
        for (int loop = 0; loop < objects.length; loop++) {
            objects[loop] = new InterchangeBegin(
                    "IREF" + loop, "sender" + loop, "receiver" + loop, "000501:" + loop, true);
        }
        listener = new TestEventListener[objects.length];
        for (int loop = 0; loop < listener.length; loop++) {
            listener[loop] = new TestEventListener(1);
        }
    }

    // Clean up again.

    protected void tearDown() {
        objects = null;
        listener = null;
    }

    public static Test suite() {
        return new TestSuite(
                helperTestClass == null
                        ? (helperTestClass = loadClass("Int.ecb.gesmescb.event.GESMESCBEventSourceHelperTest"))
                        : helperTestClass);
    }

    public static void main(String[] arg) {
        TestRunner.main(new String[]{
                (helperTestClass == null
                        ? (helperTestClass = loadClass("Int.ecb.gesmescb.event.GESMESCBEventSourceHelperTest"))
                        : helperTestClass).getName()});
    }

    // Test adding with variations.

    public void testAddDispatch() {
        GESMESCBEventSourceHelper src = new GESMESCBEventSourceHelper();

        // Have some and add some more.

        for (int loop = 0; loop < listener.length; loop++) {
            src.addListener(listener[loop], true);
            src.dispatch(objects[loop]);
            for (int chk = 0; chk < listener.length; chk++)
                assertSame("Last " + chk + " got in adding" + loop,
                        chk <= loop ? objects[loop] : null,
                        listener[chk].getLastObject());
        }
    }

    // Test remove all.

    public void testRemoveAll() {
        GESMESCBEventSourceHelper src = new GESMESCBEventSourceHelper();

        for (int loop = 0; loop < listener.length; loop++) src.addListener(listener[loop], true);
        src.dispatch(objects[0]);
        for (int chk = 0; chk < listener.length; chk++)
            assertSame("Last " + chk + " got before removeAllListeners",
                    objects[0], listener[chk].getLastObject());
        src.removeAllListeners();
        src.dispatch(objects[1]);
        for (int chk = 0; chk < listener.length; chk++)
            assertSame("Last " + chk + " got after removeAllListeners",
                    objects[0], listener[chk].getLastObject());
    }

    // Test non-important listeners.

    public void testUnimportantListening() {
        GESMESCBEventSourceHelper source = new GESMESCBEventSourceHelper();

        // No listeners, false

        assertTrue("No listener", !source.dispatch(objects[0]));

        // Add a non-important listener and see
        // what happens.

        source.addListener(listener[0], false);
        assertTrue("No important listener", !source.dispatch(objects[1]));

        // Add another to listen, and see the dispatching still as non-important.

        source.addListener(listener[1], false);
        assertTrue("Still no important listener", !source.dispatch(objects[2]));

        // Add an important one and see the same as important.

        source.addListener(listener[2], true);
        assertTrue("An important listener", source.dispatch(objects[3]));

        // Add a non-important as well, see important still.

        source.addListener(listener[3], false);
        assertTrue("Still an important listener", source.dispatch(objects[4]));

        // Disconnect  the important object.

        listener[2].setActive(false);
        assertTrue("No important listener listening", !source.dispatch(objects[4]));

        // Reconnect it

        listener[2].setActive(true);
        assertTrue("Nonlistening was disconnected", !source.dispatch(objects[4]));
    }

    /** {@link Class} wrapper */
    static Class helperTestClass;

    /** {@link Class} wrapper */
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}

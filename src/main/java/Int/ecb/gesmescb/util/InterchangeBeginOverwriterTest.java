/*
 * Drives an InterchangeBeginOverwriter with interchange and message events and checks what it
 * forwards to a listener registered on it. With none of the five overwrite system properties set,
 * the writer is expected to pass the very same objects through. With all five set, it is expected
 * to forward three things: an interchange begin equal to ib2, an interchange end carrying the new
 * reference, and a message begin whose preparation value follows the new preparation property.
 * Each test that sets the properties does so before building the writer, and tearDown removes them
 * afterwards because system properties are shared by the whole JVM.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.event.TestEventListener;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the overwriting of the values in the interchange header.
 */
public class InterchangeBeginOverwriterTest extends TestCase {

    /**
     * Incoming interchange header; every one of its five values differs from the matching value in
     * ib2, so any value the writer leaves untouched makes the equality checks fail.
     */
    private final Int.ecb.gesmescb.InterchangeBegin ib1 =
        new Int.ecb.gesmescb.InterchangeBegin(
            "IREF0001",
            "DE2",
            "4F0",
            "000315:1245",
            false);

    /**
     * End of the incoming interchange, with the same reference as ib1.
     */
    private final Int.ecb.gesmescb.InterchangeEnd ie1 =
        new Int.ecb.gesmescb.InterchangeEnd("IREF0001");

    /**
     * Expected header after overwriting: each value equals the system property of the same role
     * set in the property tests, for example sender 4D0 and receiver U2.
     */
    private final Int.ecb.gesmescb.InterchangeBegin ib2 =
        new Int.ecb.gesmescb.InterchangeBegin(
            "IREF9999",
            "4D0",
            "U2",
            "271231:2359",
            true);

    /**
     * Expected interchange end: ie1 with its reference replaced by the overwritten reference
     * IREF9999.
     */
    private final Int.ecb.gesmescb.InterchangeEnd ie2 =
        new Int.ecb.gesmescb.InterchangeEnd("IREF9999");



    /**
     * Arguments of the incoming message begin in constructor parameter order; index 6 holds a
     * Contact array and all other slots hold Strings, which the casts in setUp rely on.
     */
    private final static Object[] mbStringsOrg = {
        "MREF0001",
        "DE2",
        "4F0",
        "ECB",
        "74",
        "The subject",
        new Int.ecb.gesmescb.Contact[] {
            new Int.ecb.gesmescb.Contact(
                "CP",
                "ECB-SIS", 
                "Quasimodo", 
                new Int.ecb.gesmescb.ContactChannel[] { 
                    new Int.ecb.gesmescb.ContactChannel("EM", "contact@mail.example") 
                }
            ) 
        },
        "DATASET1",
        "6",
        "200103201423",
        "1999",
        "602",
        "ECB_BOP1"
    };

    /**
     * Expected message begin arguments, identical to mbStringsOrg except index 9, where
     * 200103201423 becomes 202712312359. That new value is the preparation property 271231:2359
     * without its colon and preceded by 20.
     */
    private final static Object[] mbStringsExp = {
        "MREF0001",
        "DE2",
        "4F0",
        "ECB",
        "74",
        "The subject",
        new Int.ecb.gesmescb.Contact[] {
            new Int.ecb.gesmescb.Contact(
                "CP",
                "ECB-SIS", 
                "Quasimodo", 
                new Int.ecb.gesmescb.ContactChannel[] { 
                    new Int.ecb.gesmescb.ContactChannel("EM", "contact@mail.example") 
                }
            ) 
        },
        "DATASET1",
        "6",
        "202712312359",
        "1999",
        "602",
        "ECB_BOP1"
    };

    /**
     * Message end that the writer is expected to forward unchanged, as the same instance.
     */
    private final Int.ecb.gesmescb.MessageEnd me =
        new Int.ecb.gesmescb.MessageEnd("MREF0001");

    /**
     * Built fresh in setUp from mbStringsOrg, and mb2 from mbStringsExp.
     */
    private Int.ecb.gesmescb.MessageBegin mb1;

    private Int.ecb.gesmescb.MessageBegin mb2;



    /**
     * Passes each array slot as the MessageBegin constructor argument at the same position; moving
     * the Contact array away from index 6 would make a cast throw ClassCastException.
     */
    protected void setUp() {
        this.mb1 = new Int.ecb.gesmescb.MessageBegin(
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[0],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[1],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[2],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[3],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[4],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[5],
            (Int.ecb.gesmescb.Contact[])InterchangeBeginOverwriterTest.mbStringsOrg[6],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[7],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[8],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[9],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[10],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[11],
            (String)InterchangeBeginOverwriterTest.mbStringsOrg[12]
        );
        
        this.mb2 = new Int.ecb.gesmescb.MessageBegin(
            (String)InterchangeBeginOverwriterTest.mbStringsExp[0],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[1],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[2],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[3],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[4],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[5],
            (Int.ecb.gesmescb.Contact[])InterchangeBeginOverwriterTest.mbStringsExp[6],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[7],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[8],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[9],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[10],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[11],
            (String)InterchangeBeginOverwriterTest.mbStringsExp[12]
        );
        
    }

    /**
     * Removes all five overwrite properties after each test, so a writer built in a later test
     * sees none of them, which testOverwriteNothing expects.
     */
    protected void tearDown() {
        java.lang.System.getProperties().remove("Int.ecb.gesmescb.util.InterchangeBeginOverwriter.iref");
        java.lang.System.getProperties().remove("Int.ecb.gesmescb.util.InterchangeBeginOverwriter.sender");
        java.lang.System.getProperties().remove("Int.ecb.gesmescb.util.InterchangeBeginOverwriter.receiver");
        java.lang.System.getProperties().remove("Int.ecb.gesmescb.util.InterchangeBeginOverwriter.preparation");
        java.lang.System.getProperties().remove("Int.ecb.gesmescb.util.InterchangeBeginOverwriter.isTest");
    }



    /**
     * Constructor for InterchangeBeginOverwriterTest.
     */
    public InterchangeBeginOverwriterTest(final String name) {
        super(name);
    }


    public static Test suite() {
        final TestSuite suite =
            new TestSuite(InterchangeBeginOverwriterTest.class);
        return suite;
    }


    public static void main(final String[] arg) {
        TestRunner.main(
            new String[] {
                InterchangeBeginOverwriterTest.class.getName() });
    }


    /**
     * With no properties set, each event is expected to come out as the identical object; size 2
     * confirms one forwarded event per handled event.
     */
    public void testOverwriteNothing() {
        final Int.ecb.gesmescb.util.InterchangeBeginOverwriter writer =
            new Int.ecb.gesmescb.util.InterchangeBeginOverwriter();
        final TestEventListener listener = new TestEventListener(10);
        writer.addListener(listener, true);


        writer.handle(this.ib1);
        this.assertSame(
            "interchangeBegin1",
            this.ib1,
            listener.getLastObject());

        writer.handle(this.ie1);
        this.assertSame("interchangeEnd", this.ie1, listener.getLastObject());
        this.assertEquals("size", 2, listener.size());
    }


    /**
     * All five properties are set before the writer is constructed. The results are compared with
     * assertEquals because they are expected to equal ib2 and ie2 rather than be the incoming
     * instances.
     */
    public void testOverwriteAsInProperties() {
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.iref",
            "IREF9999");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.sender",
            "4D0");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.receiver",
            "U2");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.preparation",
            "271231:2359");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.isTest",
            "true");
        final Int.ecb.gesmescb.util.InterchangeBeginOverwriter writer =
            new Int.ecb.gesmescb.util.InterchangeBeginOverwriter();
        final TestEventListener listener = new TestEventListener(10);
        writer.addListener(listener, true);


        writer.handle(this.ib1);
        this.assertEquals(
            "interchangeBegin2",
            this.ib2,
            listener.getLastObject());

        writer.handle(this.ie1);
        // The end is handled still carrying IREF0001, yet must come out with the overwritten
        // reference IREF9999.
        this.assertEquals("interchangeEnd", this.ie2, listener.getLastObject());
        this.assertEquals("size", 2, listener.size());
    }


    /**
     * Same settings as testOverwriteAsInProperties, but with a message inside the interchange: the
     * message begin must pick up the new preparation value, while the message end passes through
     * as the same instance.
     */
    public void testOverwriteAsInPropertiesWMessageOverwrite() {
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.iref",
            "IREF9999");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.sender",
            "4D0");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.receiver",
            "U2");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.preparation",
            "271231:2359");
        java.lang.System.setProperty(
            "Int.ecb.gesmescb.util.InterchangeBeginOverwriter.isTest",
            "true");
        final Int.ecb.gesmescb.util.InterchangeBeginOverwriter writer =
            new Int.ecb.gesmescb.util.InterchangeBeginOverwriter();
        final TestEventListener listener = new TestEventListener(10);
        writer.addListener(listener, true);


        writer.handle(this.ib1);
        this.assertEquals(
            "interchangeBegin2",
            this.ib2,
            listener.getLastObject());

        writer.handle(this.mb1);

        // mb2 differs from mb1 only at index 9, so this checks that the preparation property
        // reaches the message begin as well.
        this.assertEquals("messageBegin2", this.mb2, listener.getLastObject());

        writer.handle(this.me);
        this.assertSame("messageEnd", this.me, listener.getLastObject());

        writer.handle(this.ie1);
        this.assertEquals("interchangeEnd", this.ie2, listener.getLastObject());
        // Four events handled, four forwarded.
        this.assertEquals("size", 4, listener.size());
    }
    
}

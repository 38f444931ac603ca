/*
 * Checks that MessageBeginOverwriter passes a MessageBegin through untouched when no preference is
 * set. It also checks that the last constructor argument is replaced when the class-qualified
 * system property is set before construction. A TestEventListener registered on the writer
 * captures what is dispatched.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.TestEventListener;

import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the MessageBeginOverwriter.
 */
public class MessageBeginOverwriterTest extends TestCase {

    /**
     * MBOriginal and MBOverwritten differ only in their last constructor argument: BSI_BOPT versus
     * the text of OVER_DSI.
     */
    private static final MessageBegin MBOriginal = new MessageBegin("MREF0001", "DE2", "4F0", "ECB", "74", "The identity", Arrays.asList(new Contact[] {
	new Contact("CP", "ECB-SIS", "Quasimodo", new ContactChannel[] {
	    new ContactChannel("EM", "contact@mail.example")
	})
    }), "DATASET1", "6", "200103201423", "1999", "602", "ECB_BOP1", "BSI_BOPT");
    private static final String OVER_DSI = "OVERWRITTEN WITH THIS";
    private static final MessageBegin MBOverwritten = new MessageBegin("MREF0001", "DE2", "4F0", "ECB", "74", "The identity", Arrays.asList(new Contact[] {
	new Contact("CP", "ECB-SIS", "Quasimodo", new ContactChannel[] {
	    new ContactChannel("EM", "contact@mail.example")
	})
    }), "DATASET1", "6", "200103201423", "1999", "602", "ECB_BOP1", "OVERWRITTEN WITH THIS");

    protected void setUp() {
    }

    protected void tearDown() {
	// Removing the property keeps a value set by one test from reaching overwriters built in the
	// next.
	System.getProperties().remove("Int.ecb.gesmescb.util.MessageBeginOverwriter.originalDataSetId");
    }

    /**
     * @param name Name of the test case.
     */
    public MessageBeginOverwriterTest(String name) {
	super(name);
    }

    public static Test suite() {
	return new TestSuite(MessageBeginOverwriterTest.class);
    }
    public static void main (String[] args) {
	TestRunner.main(new String[] {MessageBeginOverwriterTest.class.getName()});
    }

    public void testOverwriteNothing() {
	MessageBeginOverwriter writer = new MessageBeginOverwriter();
	TestEventListener listener = new TestEventListener(10);
	writer.addListener(listener, true);
	writer.handle(MBOriginal);
	assertEquals("size", 1, listener.size());
	// assertSame proves that the original object itself is dispatched, not a rebuilt one.
	assertSame("MessageBegin", MBOriginal, listener.getLastObject());
    }

    public void testOverwriteAsInProperties() {
	// Must come before construction, since the constructor reads the preference only once.
	System.setProperty("Int.ecb.gesmescb.util.MessageBeginOverwriter.originalDataSetId", OVER_DSI);
	MessageBeginOverwriter writer = new MessageBeginOverwriter();
	TestEventListener listener = new TestEventListener(10);
	writer.addListener(listener, true);
	writer.handle(MBOriginal);
	// Uses assertEquals rather than assertSame, because the overwriter dispatches a newly built
	// MessageBegin.
	assertEquals("MessageBegin", MBOverwritten, listener.getLastObject());
    }
}

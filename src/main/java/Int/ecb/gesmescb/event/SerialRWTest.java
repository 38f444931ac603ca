package Int.ecb.gesmescb.event;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 Test class to serialize and deserialize all
 objects.
 **/

public class SerialRWTest extends TestCase {

    // JavaDoc inherits.

    public SerialRWTest(String name) { super(name); }

    public static Test suite() {
        return new TestSuite(serialRWTestClass == null
                ? (serialRWTestClass = loadClass("Int.ecb.gesmescb.event.SerialRWTest"))
                : serialRWTestClass);
    }

    public static void main(String[] args) {
        TestRunner.main(new String[] {
                (serialRWTestClass == null
                        ? (serialRWTestClass = loadClass("Int.ecb.gesmescb.event.SerialRWTest"))
                        : serialRWTestClass).getName() });
    }

    /** One dummy InterchangeBegin object to serialize. */
    final InterchangeBegin interchangeBegin =
            new InterchangeBegin("IREF000002","4F0","ZZZ","020101:1444", true);

    /** One dummy MessageBegin object to serialize. */
    final MessageBegin messageBegin = new MessageBegin(
            "MREF000004", "4F0", "ZZZ", "ECB", "74",
            "Test serialized message", new Contact[0],
            "ECB_OB1", "7", "20020101", "", "", "ECB_OB1");

    /** One dummy CodeList object to serialize. */
    final CodeList codeList = new CodeList(
            "CL_DEMO", "Demo codes", "", new Date(),
            new String[0], new String[0]);

    /** One dummy StatisticalConcept object to serialize. */
    final StatisticalConcept concept = new StatisticalConcept(
            "SC_DEMO", "Demo concept", "", new Date());

    /** One dummy KeyFamily object to serialize. */
    final KeyFamily keyFamily = new KeyFamily(
            "KF_DEMO", "Demo family", "", new Date(),
            new KeyFamilyComponent[0]);

    /** One dummy TimeSeries object to serialize. */
    final TimeSeries timeSeries = new TimeSeries(
            "D.DEMO","20020101","102",
            new Observation[] {
                    new Observation("13.6", "P", "F", "")
            });

    /** One dummy Attribute object to serialize. */
    final Attribute attribute = new Attribute(
            "D.DEMO","20020101","102","MALUCITAS", "NNGUF");

    /** One dummy MessageEnd object to serialize. */
    final MessageEnd messageEnd = new MessageEnd(
            "MREF000004");

    /** One dummy InterchangeEnd object to serialize. */
    final InterchangeEnd interchangeEnd = new InterchangeEnd(
            "IREF000002");

    /** One final ErrorEvent object to read and write. */
    final ErrorEvent error = new ErrorEvent("Finished",
            0);

    /** Let one {@link SerialWriter} write the objects, and
     have a {@link SerialReader} with a {@link TestEventListener}
     attached, to read them immediately.
     */

    public void test() throws IOException {
        File temp = File.createTempFile("serialGesmes",".tmp");
        try {
            temp.deleteOnExit();
            SerialWriter writer = new SerialWriter("", temp.getPath());
            writer.handle(interchangeBegin);
            writer.handle(messageBegin);
            writer.handle(codeList);
            writer.handle(concept);
            writer.handle(keyFamily);
            writer.handle(timeSeries);
            writer.handle(attribute);
            writer.handle(messageEnd);
            writer.handle(interchangeEnd);
            writer.handle(error);
            writer.close();

            final TestEventListener listener = new TestEventListener(20);
            SerialReader reader = new SerialReader("", temp.getPath());
            reader.addListener(listener, true);
            reader.run();
            reader.close();

            Iterator iter = listener.iterator();
            assertEquals(interchangeBegin,iter.next());
            assertEquals(messageBegin,iter.next());
            assertEquals(codeList,iter.next());
            assertEquals(concept,iter.next());
            assertEquals(keyFamily,iter.next());
            assertEquals(timeSeries,iter.next());
            assertEquals(attribute,iter.next());
            assertEquals(messageEnd,iter.next());
            assertEquals(interchangeEnd,iter.next());
            assertEquals(error,iter.next());
            if (iter.hasNext()) fail("Got another thing: " + iter.next());
        }
        finally {
            // Forced cleanup
            temp.delete();
        }
    }

    /**
     Let one {@link SerialWriter} on a {@link java.io.OutputStream} write
     just two objects, and let {@link SerialReader} read them from an
     according {@link java.io.InputStream}.
     **/

    public void testStreamConstructor() throws IOException {
        // Write on a stream in memory.

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SerialWriter writer = new SerialWriter("", out);
        writer.handle(interchangeBegin);
        writer.handle(interchangeEnd);
        writer.close();
        out.close();

        // Read the stream in memory again and see whether we have the same objects.

        final TestEventListener listener = new TestEventListener(20);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        SerialReader reader = new SerialReader("",in);
        reader.addListener(listener, true);
        reader.run();
        reader.close();
        Iterator iter = listener.iterator();
        assertEquals(interchangeBegin,iter.next());
        assertEquals(interchangeEnd,iter.next());
        if (iter.hasNext()) fail("Got another thing: " + iter.next());
    }

    /** Let one {@link SerialWriter} write two objects, and
     read them back with {@link SerialReader#hasNext} and
     {@link SerialReader#next}.
     */

    public void testNext() throws IOException {
        // Write on a stream in memory.

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SerialWriter writer = new SerialWriter("", out);
        writer.handle(messageBegin);
        writer.handle(messageEnd);
        writer.close();
        out.close();

        // Read the stream in memory again and see whether we have the same objects.

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        SerialReader reader = new SerialReader("",in);
        assertTrue("Some objects 1",reader.hasNext());
        assertEquals(messageBegin,reader.next());
        assertTrue("Some objects 2",reader.hasNext());
        assertEquals(messageEnd,reader.next());
        if (reader.hasNext()) fail("Got another thing: " + reader.next());
        reader.close();
    }

    /** {@link Class} wrapper */
    static Class serialRWTestClass;

    /** {@link Class} wrapper */
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}

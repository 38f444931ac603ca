/*
 * Unit tests for Attribute that check that its two constructors give equal objects, that equality
 * follows the name and the value, that a null value is refused, and that an attribute survives
 * Java serialization unchanged. The static transserialize helper writes an object to an in-memory
 * byte array with ObjectOutputStream and reads it back. The other test classes of the package
 * reuse it for their own round trips.
 */
package Int.ecb.gesmescb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AttributeTest extends TestCase {

    public AttributeTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(AttributeTest.class);
    }

    public static void main(String[] args) {
        TestRunner.main(new String[] { AttributeTest.class.getName() });
    }

    /**
     * Serializes the object and reads it back, returning the copy.
     * A failure of either step fails the calling test.
     */
    public static Object transserialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing the stream flushes its buffered block data, so the byte array is complete
            // before it is read back.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Object copy = in.readObject();
            in.close();
            return copy;
        } catch (IOException e) {
            fail("Serialization of " + object + " failed: " + e);
        } catch (ClassNotFoundException e) {
            fail("Deserialization of " + object + " failed: " + e);
        }
        // Both fail calls throw, so this null never reaches a calling test.
        return null;
    }

    public void testConstruct() {
        // The test expects the short constructor below to default to series-or-sibling scope and
        // uncoded, since both objects must be equal and hash alike.
        Attribute a1 = new Attribute("TITLE", "M.AT", "200208", "610", Attribute.SERIES_OR_SIBLING_SCOPE, Attribute.UNCODED, "A title");
        Attribute a2 = new Attribute("M.AT", "200208", "610", "TITLE", "A title");
        assertEquals(a1, a2);
        assertEquals(a1.hashCode(), a2.hashCode());
        assertEquals("TITLE", a1.getName());
        assertEquals("A title", a1.getValue());
        assertTrue("other value", !a1.equals(new Attribute("M.AT", "200208", "610", "TITLE", "Another title")));
        assertTrue("other name", !a1.equals(new Attribute("M.AT", "200208", "610", "UNIT", "A title")));
        try {
            // A null value must be refused with a NullPointerException; the empty catch is the
            // passing path.
            new Attribute("M.AT", "200208", "610", "TITLE", null);
            fail("null value");
        } catch (NullPointerException e) {
        }
    }

    public void testSerialization() {
        Attribute a0 = new Attribute("M.AT", "200208", "610", "TITLE", "A title");
        Attribute a1 = (Attribute)transserialize(a0);
        assertEquals(a0, a1);
        assertEquals(a0.toString(), a1.toString());
    }
}

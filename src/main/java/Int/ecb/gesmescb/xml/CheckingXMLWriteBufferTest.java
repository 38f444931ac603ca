package Int.ecb.gesmescb.xml;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the basic functionale of a checking {@link
 * CheckingXMLWriteBuffer}, in particular duplicate attributes and
 * mismatched opening and closing tags, <em>and</em> the attribute sorting
 * functionality.
 */
public class CheckingXMLWriteBufferTest extends XMLWriteBufferTest {
    /**
     * Holds the new line character sequence for this platform
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * @param testName  name of the test to run
     */
    public CheckingXMLWriteBufferTest(String testName) {
        super(testName);
    }

    /**
     * Creates a checked write buffer for XML.
     *
     * @see XMLWriteBufferTest#factory(Writer,char,int,String)
     */
    protected XMLWriteBuffer factory(
     Writer writer,
     char indentChar,
     int indentStep,
     String newLine) {
            // Overriding the factory makes every inherited XMLWriteBufferTest case run against the
            // checking subclass as well.
            return new CheckingXMLWriteBuffer(writer, indentChar, indentStep, newLine);
    }

    /**
     * Returns the suite of testcases
     */
    public static Test suite() {
        // The class object is cached in testClass and looked up by name only on first use.
        TestSuite suite = new TestSuite((testClass != null ? testClass :
          (testClass = loadClass("Int.ecb.gesmescb.xml.CheckingXMLWriteBufferTest"))));
        return suite;
    }

    /**
     * Command line launcher for test cases
     */
    public static void main(String[] argv) {
        String[] param = { (testClass != null ? testClass :
          (testClass = loadClass("Int.ecb.gesmescb.xml.CheckingXMLWriteBufferTest"))).getName() };
        TestRunner.main(param);
    }

    /**
     * Checks if closing the wrong element results in an exception.
     */
    public void testElementMismatch()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        XMLWriteBuffer doc = factory(writer, '\t', 1, NEW_LINE);
        doc.openElement("test");
        try {
            // "fest" does not match the open "test", so the close must throw.
            doc.closeElement("fest");
            fail("No exception thrown.");
        } catch (RuntimeException ex) {
            // fine, expected
        }
    }

    /**
     * Checks if closing too many elements results in an exception.
     */
    public void testElementCloseTooMany()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        XMLWriteBuffer doc = factory(writer, '\t', 1, NEW_LINE);
        try {
            // Nothing has been opened, so the element stack is empty.
            doc.closeElement("fest");
            fail("No exception thrown.");
        } catch (RuntimeException ex) {
            // ok
        }
    }

    /**
     * Checks if an open element at the time the document is closed results in
     * an exception.
     */
    public void testCloseTooFew()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        XMLWriteBuffer doc = factory(writer, '\t', 1, NEW_LINE);
        doc.openElement("test");
        try {
            // "test" is still open, so closing the document must throw.
            doc.close();
            fail("No exception thrown.");
        } catch (RuntimeException ex) {
            // ok
        }
    }

    /**
     * Checks if opening an invalid element (that is, one that is not an
     * XML 1.0 name) results in an exception.
     */
    public void testBadElement()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        XMLWriteBuffer doc = factory(writer, '\t', 1, NEW_LINE);
        try {
            // A digit is not allowed as the first character.
            doc.openElement("9est");
            fail("No exception thrown for first.");
        } catch (RuntimeException ex) {
            // stroke one, fine enough
        }
        try {
            // '*' is not allowed anywhere in a name.
            doc.openElement("te*st");
            fail("No exception thrown for later.");
        } catch (RuntimeException ex) {
            // stroke two
        }
    }

    /**
     * Checks if setting an invalid attribute (that is, once that is not an
     * XML 1.0 name) results in an exception.
     */
    public void testBadAttribute()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        XMLWriteBuffer doc = factory(writer, '\t', 1, NEW_LINE);
        doc.openElement("test");
        try {
            // Attribute names go through the same name check as element names.
            doc.writeAttribute("4est", "3");
            fail("No exception thrown for first.");
        } catch (RuntimeException ex) {
            // stroke one, fine enough
        }
        try {
            doc.writeAttribute("te*st", "3");
            fail("No exception thrown for later.");
        } catch (RuntimeException ex) {
            // stroke two
        }
    }

    /**
     * Checks if writing an attribute at the wrong time results in an
     * exception.
     */
    public void testMisplacedAttribute()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        XMLWriteBuffer doc = factory(writer, '\t', 1, NEW_LINE);
        try {
            // No element is open yet.
            doc.writeAttribute("test", "3");
            fail("No exception thrown for prepositioned.");
        } catch (RuntimeException ex) {
            // ok
        }
        doc.openElement("test");
        // Character content ends the start tag, so the next attribute must be refused.
        doc.writeCharacters("jest");
        try {
            doc.writeAttribute("gest", "3");
            fail("No exception thrown for after characters.");
        } catch (RuntimeException ex) {
            // ok
        }
        doc.openElement("test");
        doc.writeAttribute("geht", "3");
        // After the close no start tag is open.
        doc.closeElement("test");
        try {
            doc.writeAttribute("tey", "3");
            fail("No exception thrown for after element close.");
        } catch (RuntimeException ex) {
            // ok
        }
    }

    /**
     * Checks if the checking linear XML serialiser works and prohibits
     * duplicate attribute entries for an element.
     */
    public void testDuplicateAttribute()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        XMLWriteBuffer doc = factory(writer, '\t', 1, NEW_LINE);
        doc.openElement("test");
        doc.writeAttribute("est", "3");
        try {
            // A repeated name is refused even with an identical value.
            doc.writeAttribute("est", "3");
            fail("No exception thrown.");
        } catch (RuntimeException ex) {
            // ok
        }
    }

    /**
     * Checks if opening an element with sorted attributes properly collects
     * the attribute key-value pairs and writes them out sorted.
     */
    public void testAttributeSort()
     throws IOException {
        CharArrayWriter writer = new CharArrayWriter();
        CheckingXMLWriteBuffer doc = (CheckingXMLWriteBuffer)factory(writer, '\t', 1, NEW_LINE);
        // A null comparator gives natural String order.
        doc.openSortedElement("test", null);
        doc.writeAttribute("est", "1");
        doc.writeAttribute("frit", "2");
        doc.writeAttribute("hust", "3");
        doc.writeAttribute("pust", "4");
        doc.writeAttribute("mut", "5");
        doc.writeAttribute("lunix", "6");
        doc.closeElement("test");
        doc.close();
        // The expected order is alphabetical, not call order: lunix (added sixth) comes before mut
        // and pust. The tag self-closes because it has no content.
        assertEqualsLinewise(
         "<test est=\"1\" frit=\"2\" hust=\"3\" lunix=\"6\" mut=\"5\" pust=\"4\"/>"
          + NEW_LINE, writer.toString());
    }

    /**
     * Cache for the class of this test case, filled by {@link #loadClass(String)}
     */
    static Class testClass = null;

    /**
     * Loads the class definition with the given name.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A missing class is turned into an Error, so suite() and main() need no throws
            // clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}

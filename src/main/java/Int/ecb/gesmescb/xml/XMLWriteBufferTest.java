package Int.ecb.gesmescb.xml;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Tests the functionality of the XMLWriteBuffer class.
 */

public class XMLWriteBufferTest extends TestCase {
    /** System line break character(s).
     */
    private static final String NEW_LINE= System.getProperty("line.separator");

    /** Constructor needed by the JUnit framework to dynamically generate
     * instances from its command line interface.
     */
    public XMLWriteBufferTest(String name) { super(name); }

    /** Avoids hard coding of the implementation which in turn simplifies any
     * inheritance from this test class for special implementations.
     */
    protected XMLWriteBuffer factory(final Writer writer,
          final char indentChar, final int indentStep, final String newLine) {
       // Subclasses override this to run the same tests against another XMLWriteBuffer
       // implementation.
       return new XMLWriteBuffer(writer, indentChar, indentStep, newLine);
    }

    /** JUnit boilerplate code. Returns all test methods in this class.
     */
    public static Test suite() {
      TestSuite suite= new TestSuite(XMLWriteBufferTest.class);
      return suite;
    }

    /** JUnit boilerplate code. Runs tests in this class.
     */
    public static void main(String[] arg) {
      TestRunner.main(
          new String[] { XMLWriteBufferTest.class.getName() }
      );
    }

    /** Tests correct management of the indenting property.
     */
    public void testIndent() throws IOException {
      CharArrayWriter writer= new CharArrayWriter();
      XMLWriteBuffer buffer= factory(writer, '\t', 1, NEW_LINE);

      assertEquals("Initial", 0, buffer.getIndent());
      // setIndent sets the level directly. openElement raises it by one and closeElement lowers it
      // by one.
      buffer.setIndent(3);
      assertEquals("Brute set 3", 3, buffer.getIndent());
      buffer.setIndent(1);
      assertEquals("Brute set back 1", 1, buffer.getIndent());
      buffer.openElement("DataSet");
      assertEquals("After DataSet", 2, buffer.getIndent());
      buffer.writeAttribute("id", "someID");
      // Writing an attribute leaves the indent level unchanged.
      assertEquals("In DataSet", 2, buffer.getIndent());
      buffer.openElement("Series");
      assertEquals("After Series", 3, buffer.getIndent());
      buffer.closeElement("Series");
      assertEquals("After Series close", 2, buffer.getIndent());
      buffer.closeElement("DataSet");
      assertEquals("After DataSet close", 1, buffer.getIndent());
      buffer.close();
      // DataSet is opened at level 1 (one tab) and Series at level 2. Series has no content, so it
      // is collapsed to "<Series/>".
      assertEqualsLinewise("\t<DataSet id=\"someID\">" + NEW_LINE +
         "\t\t<Series/>" + NEW_LINE + "\t</DataSet>" + NEW_LINE,
         writer.toString());
    }

    /** Tests correct escaping of all critical XML characters.
     */
    public void testEscaping() throws IOException {
      CharArrayWriter writer= new CharArrayWriter();
      XMLWriteBuffer buffer= factory(writer, '\t', 1, NEW_LINE);
      buffer.openElement("DataSet");
      buffer.writeAttribute("id", "<>&\"");
      buffer.writeCharacters("<>&\"");
      buffer.closeElement("DataSet");
      buffer.close();
      // Attribute values escape the double quote as "&quot;". Character content escapes only <, >
      // and &.
      assertEqualsLinewise("<DataSet id=\"&lt;&gt;&amp;&quot;\">&lt;&gt;&amp;" +
         "\"</DataSet>" + NEW_LINE, writer.toString());
    }

    /** Testing the particulars of the constructor.
     */
    public void testConfig() throws IOException {
      CharArrayWriter writer= new CharArrayWriter();
      // Visible indent and newline markers make the layout checkable. Series sits at level 1,
      // times step 3, giving "ttt".
      XMLWriteBuffer buffer= factory(writer, 't', 3, "nl");
      buffer.openElement("DataSet");
      buffer.writeAttribute("the", "");
      buffer.writeCharacters("2");
      buffer.openElement("Series");
      buffer.closeElement("Series");
      buffer.closeElement("DataSet");
      buffer.close();
      // An attribute with an empty value is still written. Character content "2" is followed
      // directly by the newline marker.
      assertEqualsLinewise("<DataSet the=\"\">2nlttt<Series/>nl</DataSet>nl",
         writer.toString());
    }

    /** Tests element preparation and writing features.
     */
    public void testWriteElement() throws IOException {
      CharArrayWriter writer= new CharArrayWriter();
      XMLWriteBuffer buffer= factory(writer, '\t', 1, NEW_LINE);
      buffer.writeElement("test", "");
      buffer.writeElement("prepared", "45");
      buffer.close();
      // Empty content yields a self-closing element. Non-empty content is written between start
      // and end tags.
      assertEqualsLinewise("<test/>" + NEW_LINE + "<prepared>45</prepared>" +
         NEW_LINE, writer.toString());
    }

    /** Compares both texts line by line. Assumes exact line breaks between
     * elements; <code>expected</code> is expected to contain a line break
     * after the last element, too.
     */
    void assertEqualsLinewise(String expected, String actual) throws
          IOException {
       final BufferedReader expectedReader= new BufferedReader(new StringReader(
          expected));
       final BufferedReader actualReader= new BufferedReader(new StringReader(
          actual));
       int lineNo= 0;

       String expectedLine;
       do {
          // readLine() strips the terminators, so only line content is compared.
          expectedLine= expectedReader.readLine();
          final String actualLine= actualReader.readLine();

          lineNo++;
          if (null!=expectedLine) {
             assertEquals("Line " + lineNo, expectedLine, actualLine);
          }
          else {
             // Once expected runs out, actual must end too. A leftover line fails at this line
             // number.
             assertNull("Line " + lineNo, actualLine);
          }
       } while (null!=expectedLine);

       expectedReader.close();
       actualReader.close();
    }
}

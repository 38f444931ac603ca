package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.event.TestEventListener;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p> Test cases for SAX2Reader class.
 *
 * <p>This TestCase only exercises elementary functionality of the
 * class. It is meant to be subclassed, and these subclasses can
 * override {@link #factory} to test other readers.
 *
 * <p>The reader under test is registered as ContentHandler and
 * ErrorHandler with the {@link #parser}, and the {@link #listener}
 * records the events the reader dispatches.
 */

public class SAX2ReaderTest extends TestCase implements TestConstants
{

/**
 * Create test fixture
 *
 * <p>Create the reader with {@link #factory}, register
 * {@link #listener} with it, and attach the reader to the
 * {@link #parser} as ContentHandler and ErrorHandler.
 */

protected void setUp()
  {
  // Creation goes through factory() so that subclass tests rerun these cases against other
  // readers. The fixture's parent is given as parent, which testDelegation expects to get back.
  SAX2Reader SAX2Reader = factory(parser, parent);
  SAX2Reader.addListener(listener, true);
  // getReader() finds the reader through the parser, so it must be registered here.
  parser.setContentHandler(SAX2Reader);
  parser.setErrorHandler  (SAX2Reader);
  }

/**
 * Destroy test fixture
 *
 * <p>Clear the history of the {@link #listener}.
 */

protected void tearDown()
  {
  // Clears the events recorded during the test.
  listener.clearHistory();
  }

/**
 * Fetch the test fixture's SAX2Reader factory.
 *
 * @param parser XMLReader for which the reader to be created shall be ContentHandler and ErrorHandler
 * @param parent SAX2Reader (delegator) from which the reader to be created shall accept delegation, or <b>null</b>
 */

protected SAX2Reader factory(org.xml.sax.XMLReader parser, SAX2Reader parent)
  { return new TestSAX2Reader(parser, parent); }

/**
 * Fetch the SAX2Reader via the parser.
 *
 * <p>The current ContentHandler of the parser is the reader
 * that currently handles the input.
 */

protected SAX2Reader getReader()
  { return (SAX2Reader)parser.getContentHandler(); }


/* Constructors **************************************************/

/**
 * Initialise a test.
 *
 * @param name String
 *	String name of the test that the constructor creates.
 */

public SAX2ReaderTest(String name)
  { super(name); }

/**
 * Create a test suite for TestRunner.
 */

public static Test suite()
  {
  TestSuite suite = new TestSuite(sax2ReaderTestClass == null ? (sax2ReaderTestClass = loadClass("Int.ecb.gesmescb.xml.SAX2ReaderTest")) : sax2ReaderTestClass);

  return suite;
  }

/**
 * Main program.  Just run as a test.
 *
 * @param arg command line arguments (unused)
 */

public static void main(String arg[])
  {
  String[] testCaseName = { (sax2ReaderTestClass == null ? (sax2ReaderTestClass = loadClass("Int.ecb.gesmescb.xml.SAX2ReaderTest")) : sax2ReaderTestClass).getName() };
  junit.textui.TestRunner.main(testCaseName);
  }

/* parser helpers ************************************************/

/**
 * Set a namespace mapping of the test parser.
 *
 * @param URI namespace URI to set.
 * @param prefix namespace prefix to set.
 */

public void setNamespace(String URI, String prefix)
  { parser.setNamespace(URI, prefix); }


/**
 * Pass an element start to the test parser.
 *
 * @param name XML element name to open.
 * @param attributes attributes of the element, in the test parser's notation.
 */

public void openElement(String name, String attributes)
               throws SAXException
  { parser.openElement(name, attributes); }


/**
 * Pass character data to the test parser.
 *
 * @param string character data.
 */

public void characters(String string)
            throws org.xml.sax.SAXException
  { parser.characters(string); }

/**
 * Pass an element end to the test parser.
 *
 * @param name XML element name to close.
 */

public void closeElement(String name)
            throws SAXException
  { parser.closeElement(name); }

/**
 * Pass a whole element with its content to the test parser.
 *
 * @param name XML element name.
 * @param value character content of the element.
 */

public void writeElement(String name, String value)
            throws org.xml.sax.SAXException
  { parser.writeElement(name, value); }

/* tests *********************************************************/

/**
 * Test convenience method for checking an element's local name.
 */

public void testCheckLocalName()
  {
  // A mismatch returns false and also dispatches an ErrorEvent to the listener.
  assertTrue("Cube=Cube",   getReader().checkLocalName("Cube", "Cube"  ));
  assertTrue("Cube!=Kebap",!getReader().checkLocalName("Cube", "Kebap"));
  }

/**
 * Test convenience method for checking an element's namespace.
 */

public void testCheckNamespace()
  {
  assertTrue("bop=bop",   getReader().checkNamespace("bop", "bop"  ));
  // A mismatch returns false and also dispatches an ErrorEvent to the listener.
  assertTrue("bop!=bsi",!getReader().checkNamespace("bop", "bsi"));
  }

/**
 * Test convenience method for checking an element's attributes.
 */

public void testCheckNoAttributes()
  {
  Attributes empty = new TestAttributes(new String[0], new String[0]);
  // One attribute is enough to make checkNoAttributes() fail.
  Attributes notEmpty = new TestAttributes(new String[]{ "OBS_COM" }, new String[]{ "No comment" });

  assertTrue("bop=bop",   getReader().checkNoAttributes(empty));
  assertTrue("bop!=bsi",!getReader().checkNoAttributes(notEmpty));
  }

/**
 * Test methods that react to element nesting.
 */

public void testNestingDepth()
  throws org.xml.sax.SAXException
  {
  // A freshly built reader starts with depth 0.
  assertEquals("0", 0, getReader().getNestingDepth());

      // The test parser passes the element start to its current ContentHandler, which is the
      // reader from setUp().
      openElement("element1", "id=43.4");
  assertEquals("1", 1, getReader().getNestingDepth());

        openElement("element2", "id=43.4");
  assertEquals("2", 2, getReader().getNestingDepth());

        closeElement("element2");
  // The message is only a step label. The expected depth after closing element2 is 1.
  assertEquals("3", 1, getReader().getNestingDepth());

      closeElement("element1");
  assertEquals("4", 0, getReader().getNestingDepth());
  }

  /**
 * Test methods that support delegation.
 */

public void testDelegation()
  {
  SAX2Reader reader = getReader();
  // The child is built with the current reader as parent, so child.finish() hands the parser back
  // to it.
  SAX2Reader child =  new TestSAX2Reader(parser, reader);

  reader.delegate(child);
  // After delegation the parser's ContentHandler is the child.
  assertSame("child", child, getReader());

  child.finish();
  assertSame("reader", reader, getReader());

  // The fixture reader was built with parent, so its finish() makes that reader the parser's
  // handler. This happens even though parent was never registered in setUp().
  reader.finish();
  assertSame("parent", parent, getReader());
  }

  /**************************************************************/

static Class loadClass(String classname)
  {
  try
    { return Class.forName(classname); }
  catch (ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage()); }
  }

/* data **********************************************************/

static Class sax2ReaderTestClass;
/**
 * These fields are set in the instance initializer. They exist before setUp() runs, and each test
 * instance gets its own.
 */
protected final TestParser parser;
protected final TestSAX2Reader parent;
protected final TestEventListener listener;

  /* fixture */
  {
  // parent is never registered with the parser. It only becomes the handler through finish() in
  // testDelegation.
  parser   = new TestParser();
  parent   = new TestSAX2Reader(parser, null);
  listener = new TestEventListener();
  }

}

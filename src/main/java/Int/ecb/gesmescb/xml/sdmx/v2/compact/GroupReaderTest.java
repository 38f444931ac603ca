package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.SAX2ReaderTest;
import Int.ecb.gesmescb.xml.TestConstants;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This test case uses spelling knowledge about the XML tags used by the
 * {@link GroupReader}.
 */

public class GroupReaderTest extends SAX2ReaderTest {

  public GroupReaderTest(String p_string) {

    super(p_string);

  }

  /**
   * Registers the test key family in the metabase.
   */
  protected void setUp() {

    super.setUp();
    // Differences from SAX2ReaderTest

    // We add to the parser, as global data, the KF Test...
    Metabase m = Metabase.getMetabase();

    // The key family goes into the global metabase before each test so that the reader can look it
    // up. tearDown does not remove it, so it stays registered for later tests.
    m.handle(TestConstants.KF);

  }

  // Nothing to do
  protected void tearDown() {
  }

  // MANDATORY HOOK: from one (or several) fake XML parser and one
  // ending listener, create an "real" object.
  protected SAX2Reader factory(XMLReader p_parser, SAX2Reader p_parent) {

    GroupReader sdmxMLGroup = new GroupReader(p_parser, p_parent);

    // MANDATORY because no KeyFamilyReader is listening the parser...
    sdmxMLGroup.setKeyFamily(TestConstants.KF);

    return sdmxMLGroup;

  } // factory

  public static Test suite() {

    // The class is loaded by name once and cached in testClass; main shares the same cache.
    return new TestSuite( (testClass == null ?
                           (testClass = loadClass(
                       "Int.ecb.gesmescb.xml.sdmx.v2.compact.GroupReaderTest")) :
                           testClass));

  }

  /**
   * Runs the JUnit test
   * @param arg Java command-line arguments: none is required nor accepted.
   */
  public static void main(String[] arg) {
    String[] testCaseName = {
        (testClass == null ?
                           (testClass = loadClass(
                       "Int.ecb.gesmescb.xml.sdmx.v2.compact.GroupReaderTest")) :
         testClass).getName()};
    TestRunner.main(testCaseName);
  }

  /**
   * Nothing expected...
   */
  public void testGetGroup() throws SAXException {

    // A group that carries only the ITEM key value produces no event.
    openElement("Group", "ITEM=AUD");

    // The element has no content
    closeElement("Group");

    Iterator i = listener.iterator();

    assertTrue("No object expected", !i.hasNext());

  } // testGetGroup

  public void testGetGroupWithAttributes() throws SAXException {

    // SG_ATT is not part of the key, so exactly one Attribute event is expected, with key ".AUD"
    // and a null period.
    openElement("Group", "ITEM=AUD SG_ATT=TEST");

    // The element has no content
    closeElement("Group");

    Iterator i = listener.iterator();

    assertTrue("At least one object", i.hasNext());

    Attribute actual = (Attribute) i.next();
    Attribute
        expected = new Attribute(".AUD", (GregorianRegularInterval) null, "SG_ATT", "TEST");
    assertEquals("The attributes should be equal", expected, actual);

    assertTrue("No more object expected at this stage", !i.hasNext());

  } // testGetGroupWithAttributes

  // Cached class of this test case, loaded by name
  static Class testClass;
  static Class loadClass(String p_className) {
    try {
      return Class.forName(p_className);
    }
    catch (ClassNotFoundException e) {
      // Rethrows as an Error so that suite and main need no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

} // GroupReaderTest

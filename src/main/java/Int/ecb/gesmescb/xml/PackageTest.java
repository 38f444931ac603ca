package Int.ecb.gesmescb.xml;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * <p> Package test cases.
 */
public class PackageTest extends TestCase
{

/**
 * Initialise a test.
 *
 * @param name String
 *	String name of the test that the constructor creates.
 */

public PackageTest(String name)
  { super(name); }

/**
 * Create a test suite for TestRunner.
 */

public static Test suite()
  {
  // The suite takes the class's own name, using the same cached lookup as main().
  TestSuite result = new TestSuite((packageTestClass == null ? (packageTestClass = loadClass("Int.ecb.gesmescb.xml.PackageTest")) : packageTestClass).getName());

  // Suites run in the order they are added here.
  result.addTest(XMLDateFormatTest.suite());
  result.addTest(KeyFamilyURIMappingTest.suite());
  result.addTest(MapStackTest.suite());
  result.addTest(ConceptIdComparatorTest.suite());
  result.addTest(XMLWriteBufferTest.suite());
  result.addTest(CheckingXMLWriteBufferTest.suite());
  result.addTest(GesmesTSXMLWriterTest.suite());
  result.addTest(CaseStudyXMLWriterTest.suite());
  result.addTest(SAX2ReaderTest.suite());
  result.addTest(CubeReaderTest.suite());
  result.addTest(EnvelopeReaderTest.suite());
  result.addTest(SDMXMLWriterTest.suite());
  // The fully qualified name is needed because this class is also called PackageTest. Running this
  // suite therefore runs the sdmx.v2 package tests as well.
  result.addTest(Int.ecb.gesmescb.xml.sdmx.v2.PackageTest.suite());

  return result;
  }

/**
 * Main program.  Run the package tests with the text TestRunner.
 *
 * @param arg command line arguments (unused)
 */

public static void main(String arg[])
  {
  String[] testCaseName = { (packageTestClass == null ? (packageTestClass = loadClass("Int.ecb.gesmescb.xml.PackageTest")) : packageTestClass).getName() };
  junit.textui.TestRunner.main(testCaseName);
  }

 /**************************************************************/

static Class loadClass(String classname)
  {
  // The checked exception becomes an Error, so suite() and main() need no throws clause.
  try
    { return Class.forName(classname); }
  catch (ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage()); }
  }

/* data **********************************************************/

static Class packageTestClass; // Cached test class.

}

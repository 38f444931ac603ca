/*
 * Abstract JUnit base class for testing XMLWriter subclasses. Before each test, setUp creates a
 * temporary output file and a stream over it. It sets system properties prefixed with
 * getClassName() for destination, indent ("tab") and encoding ("UTF-8"), plus a namespace mapping,
 * and feeds the Metabase an interchange begin, a structure message begin and the key family.
 * Subclasses supply the class name and two factories, one file-based and one stream-based.
 * writeTempFile and writeStream dispatch event arrays through a TestEventSource to the new writer
 * and close it. readTempFile or readStream then return the output, which assertEqualsLinewise
 * compares with expected text that may contain WILDCARD.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

public abstract class XMLWriterTest extends TestCase {

  /**
   * When true, assertEqualsLinewise prints the actual output before comparing.
   */
  private static final boolean DEBUG = false;

  /**
   * Inside an expected line, this marker stands for any run of characters in the actual line; only
   * its first occurrence counts.
   */
  protected static final String WILDCARD="!WILDCARD!";

  /**
   * Unlike XMLWriter's constant, this has no fallback when the property is missing.
   */
  protected static final String NEW_LINE =
  System.getProperty("line.separator");

  /**
   * Created by setUp over the temporary file; readStream returns its toString().
   */
  protected RandomFileOutputStream outputStream;

  protected static final Date VERSION_DATE;
  protected static final InterchangeBegin INTERCHANGE_BEGIN;
  protected static final InterchangeEnd INTERCHANGE_END;
  protected static final MessageBegin STRUCTURE_MESSAGE_BEGIN;
  protected static final MessageBegin MESSAGE_BEGIN;
  protected static final MessageBegin DELETE_MESSAGE_BEGIN;
  protected static final MessageEnd MESSAGE_END;
  protected static final CodeList CODE_LIST;
  protected static final StatisticalConcept CONCEPT;
  protected static final KeyFamily KEY_FAMILY;
  protected static final TimeSeries SERIES1;
  protected static final TimeSeries SERIES2;
  protected static final TimeSeries SERIES3;

  protected final Attribute DS_ATT = new Attribute("", "", "", "DS_COMMENT", "dscom");
  protected final Attribute SG_ATT = new Attribute(".P", "", "", "TITLE", "sgcom");
  protected final Attribute TS_ATT = new Attribute("M.P", "", "", "UNIT", "tscom");
  protected final Attribute OBS_ATT = new Attribute("M.P", "200303", "610", "OBS_COM", "obscom");

  static {
    // Clearing the calendar zeroes the seconds and milliseconds, so VERSION_DATE is the same on
    // every run within one time zone.
    Calendar calendar = Calendar.getInstance();
    calendar.clear();

    calendar.set(2002, Calendar.SEPTEMBER, 11, 14, 10);
    VERSION_DATE = calendar.getTime();

    INTERCHANGE_BEGIN = new InterchangeBegin(
        "IREF000012", "BBB", "ZZZ", "020817:1748", true
        );

    INTERCHANGE_END = new InterchangeEnd(
        "IREF000012"
        );

    STRUCTURE_MESSAGE_BEGIN = new MessageBegin(
        "MREF000001", "BBB", "ZZZ", "BODI", "73", "The subject",
        new Contact[] {}
        );

    // Carries four contacts with one channel each; DELETE_MESSAGE_BEGIN below has no contacts and
    // a subject containing double quotes.
    MESSAGE_BEGIN = new MessageBegin(
        "MREF000001", "BBB", "ZZZ", "BODI", "74", "The subject",
        new Contact[] {
          new Contact ("CC", "BOP", "BOP Hotline", new ContactChannel[] {

            new ContactChannel("TE", "++10000000001")
          }),
          new Contact ("CF", "BOP", "BOP Head", new ContactChannel[] {
            new ContactChannel("FX", "++10000000002")
          }),
          new Contact ("CP", "SIS", "External Systems Hotline", new ContactChannel[] {
            new ContactChannel("EM", "helpdesk@contact.example")
          }),
          new Contact ("CE", "SIS", "SIS Head", new ContactChannel[] {
            new ContactChannel("XF", "CO=DE; REST=unknown")
          })
        },
        "DS1", "7", "200011011310", "200001200012" , "710", "KFSUMPF"
        );

    DELETE_MESSAGE_BEGIN = new MessageBegin(
        "MREF000001", "BBB", "ZZZ", "BODI", "74", "Subject is \"Deletor\"",
        new Contact[] {},
        "DS1", "6", "200011011310", "2000120002" , "708", "KFSUMPF"
        );

    MESSAGE_END = new MessageEnd("MREF000001");
    CODE_LIST = new CodeList(
        "CL_SUMPF", "Sumpfige CodeList", "",
        VERSION_DATE,
        new String[] {"S", "U", "M", "P", "F"},
        new String[] {"Sumpf", "Und", "Manche", "Parteien", "Finanzierung"}
        );
    CONCEPT = new StatisticalConcept(
        "SUMPF", "Sumpfiges Concept", "", VERSION_DATE
        );


    KEY_FAMILY = new KeyFamily(
        "KFSUMPF", "Sample Key Family", "", VERSION_DATE,
        new KeyFamilyComponent[] {
          new KeyFamilyComponent("DS_COMMENT", "Z09", "", "AN..64", "1", "1", ""),
          new KeyFamilyComponent("TIME_PERIOD", "1", "3", "N..16", "", "", ""),
          new KeyFamilyComponent("TIME_FORMAT", "1", "4", "N3", "", "", "CL_TIME_FORMAT"),
          new KeyFamilyComponent("FREQ", "4", "1", "A1", "", "", "CL_FREQ"),
          new KeyFamilyComponent("TITLE", "Z09", "", "AN..64", "1", "9", ""),
          new KeyFamilyComponent("OBS_PRE_BREAK", "3", "8", "AN..15", "1", "", ""),
          new KeyFamilyComponent("OBS_CONF", "3", "7", "A1", "1", "", "CL_OBS_CONF"),
          new KeyFamilyComponent("SUMPF", "4", "2", "A1", "", "", "CL_SUMPF"),
          new KeyFamilyComponent("OBS_COM", "Z09", "", "AN..1050", "1", "5", ""),
          new KeyFamilyComponent("OBS_STATUS", "3", "6", "A1", "2", "", "CL_OBS_STATUS"),
          new KeyFamilyComponent("OBS_VALUE", "3", "5", "AN..16", "", "", ""),
          new KeyFamilyComponent("UNIT", "Z09", "", "AN..4", "2", "4", "CL_UNIT")}
        );
    // SERIES1 has two observations, while SERIES2 and SERIES3 have none, and SERIES2 also has
    // empty period fields.
    SERIES1 = new TimeSeries(
        "M.P", "200301200302", "710", new Observation[] {
          new Observation("18.5", "A", "",""),
          new Observation("-", "M", "C","")}
          );
    SERIES2 = new TimeSeries(
        "M.U", "", "",
        new Observation[] {}
        );
    SERIES3 = new TimeSeries(
        "Q.P", "2000120002", "708",
        new Observation[] {}
        );
  }

  public XMLWriterTest(String name) {
    super(name);
  }

  protected void setUp() {
    try {
      // deleteOnExit serves as a backstop in case tearDown's delete does not happen.
      testFile = File.createTempFile("xml_testoutput.", null);

      outputStream = new RandomFileOutputStream(testFile.getAbsoluteFile());
      testFile.deleteOnExit();

    }
    catch (IOException ioe) {
      fail("Write testFile failed: " + ioe);
    }

    // Properties are keyed by the subclass's getClassName(), so each concrete test configures its
    // own writer class.
    System.setProperty(
        getClassName()+".destination", testFile.getPath()
        );

    System.setProperty(
        getClassName()+".indent", "tab"
        );
    System.setProperty(
        getClassName()+".encoding", "UTF-8"
        );
    System.setProperty(
        "Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.namespace",
        "http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf"
        );
    // The Metabase is obtained through the static getMetabase() and is fed the same three events
    // before every test.
    Metabase metabase = Metabase.getMetabase();
    metabase.handle(INTERCHANGE_BEGIN);
    metabase.handle(STRUCTURE_MESSAGE_BEGIN);
    metabase.handle(KEY_FAMILY);
  }

  /**
   * Removes the properties in the reverse order of setUp, then deletes the temporary file.
   */
  protected void tearDown() {
    System.getProperties().remove("Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.namespace");
    System.getProperties().remove(getClassName()+".encoding");
    System.getProperties().remove(getClassName()+".indent");
    System.getProperties().remove(getClassName()+".destination");
    testFile.delete();
  }

  protected abstract String getClassName();

  protected abstract XMLWriter factory()
  throws IOException;

  protected abstract XMLWriter streamFactory()
  throws IOException;

  /**
   * Wraps a single event in a one-element array.
   */
  protected void writeTempFile(Object inner)
  throws IOException {
    writeTempFile(
        new Object[] {inner}
        );
  }

  /**
   * The finally block closes the writer even if dispatch throws, so the file is closed before a
   * test reads it.
   */
  protected void writeTempFile(Object[] outer)
  throws IOException {
    TestEventSource source = new TestEventSource();
    XMLWriter writer = factory();
    try {
      source.addListener(writer, true);
      source.dispatch(outer);
    }
    finally {
      writer.close();
    }
  }

  protected void writeStream(Object[] outer)
  throws IOException {
    TestEventSource source = new TestEventSource();
    XMLWriter writer = streamFactory();
    source.addListener(writer, true);
    source.dispatch(outer);
    writer.close();
  }


  /**
   * Reads the whole file in one read call into a buffer sized to its length and decodes it with
   * the platform default charset.
   */
  protected String readTempFile()
  throws IOException {
    byte[] read = new byte[(int)testFile.length()];
    InputStream in = new FileInputStream(testFile);
    in.read(read);
    in.close();
    return new String(read);
  }

  protected String readStream()
  throws IOException {
    return outputStream.toString();
  }


  protected void assertEqualsLinewise(
      String expected,
      String actual
      )
  throws Exception {
    BufferedReader expectedReader = new BufferedReader(
        new StringReader(expected)
        );
    BufferedReader actualReader   = new BufferedReader(
        new StringReader(actual)
        );
    String expectedLine;
    String actualLine;

    if (DEBUG) System.out.println(actual);

    int lineNo = 0;
    do {
      ++lineNo;
      expectedLine = expectedReader.readLine();
      actualLine   =   actualReader.readLine();
    }
    while ( ( expectedLine != null
              && actualLine   != null
              && equalsWithWildcardStars( expectedLine, actualLine) )
    );
    if (expectedLine == null)
      assertNull("Line " + lineNo, actualLine);
    else assertEquals( "Line " + lineNo, expectedLine, actualLine );

    expectedReader.close();
      actualReader.close();
  }

  /**
   * Without the marker, the lines must be equal. With it, the expected text before the marker must
   * start the actual line and the text after it must end it. E.g. expected "<a
   * id=\"!WILDCARD!\"/>" matches "<a id=\"42\"/>": the prefix "<a id=\"" and the last three
   * characters "\"/>" both agree.
   */
  private static boolean equalsWithWildcardStars(
      String expected,
      String actual
      ) {

    int wildcardBegin = expected.indexOf(WILDCARD);

    if (wildcardBegin < 0)
      return expected.equals(actual);

    String equalUntilCount = expected.substring(0, wildcardBegin);
    // If actual is shorter than the prefix and suffix together, it is compared as is, so a line
    // still containing the wildcard cannot match.
    if ((actual.length()) < expected.length() - WILDCARD.length())
      return expected.equals(actual);

    // The length check above makes both substrings valid, since actual is at least as long as the
    // prefix and suffix together.
    String equalUntilForReal = actual.substring(0, wildcardBegin);

    String equalFromForReal =
    actual.substring(actual.length() -
        (
        expected.substring(wildcardBegin+ WILDCARD.length())
        .length()
        ));
    String equalFromCount = expected.substring(wildcardBegin + WILDCARD.length());
    return equalUntilCount.equals(equalUntilForReal) && equalFromCount.equals(equalFromForReal);
  }

  /**
   * Prepends times tabs to every line and ends each line with NEW_LINE; e.g. "<a/>\n<b/>" with
   * times 2 gives "\t\t<a/>" and "\t\t<b/>", each followed by NEW_LINE.
   */
  protected static String moreIndent(String prettyString, int times)
  throws IOException {
    BufferedReader string = new BufferedReader(new StringReader(prettyString));
    StringBuffer indent = new StringBuffer();
    for (int i = 0; i < times; i++) indent.append('\t');
    String indentString = indent.toString();
    // The same StringBuffer is emptied after building the indent and then reused to collect the
    // result.
    indent.delete(0, indent.length());
    String line;
    while ( (line = string.readLine()) != null) {
      indent.append(indentString);
      indent.append(line);
      indent.append(NEW_LINE);
    }
    string.close();
    return indent.toString();
  }

  /**
   * Set by setUp, read by readTempFile and deleted by tearDown.
   */
  private File testFile;
}

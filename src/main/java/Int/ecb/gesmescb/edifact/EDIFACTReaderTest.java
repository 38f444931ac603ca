/*
 * Runs EDIFACTReader over hand-built EDIFACT interchanges and checks, event by event, that a
 * listener receives exactly the expected sequence of interchange, message, metadata, series,
 * attribute and error objects. Each test builds a reader from a string, a file path or a character
 * stream. doTestRun then attaches the metabase and a recording TestEventListener, runs the reader,
 * and compares the recorded events with an expected array using equals. setUp has to run first: it
 * feeds the SIS_FOOB key family into the metabase and writes the CB input, wrapped into lines, to
 * a temporary file that tearDown deletes. The error tests append to or alter the input and expect
 * ErrorEvent objects at fixed places in the stream, with exact character, line and column
 * positions in their messages.
 */
package Int.ecb.gesmescb.edifact;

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
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 test case: JUnit discovers every public method whose name starts with test, and runs
 * setUp before it and tearDown after it.
 */
public class EDIFACTReaderTest extends TestCase implements Constants
{
  private static final String testInputCB =
    "UNA:+.? '" +
    "UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/CB++++1'" +
    "UNH+MREF000001+GESMES:2:1:E6'" +
    "BGM+73'" +
    "NAD+Z02+ECB'" +
    "NAD+MR+ZZZ'" +
    "NAD+MS+4F0'" +
    "IDE+10+Test metadata'" +
    "VLI+CL_OBJ+++Test codes'" +
    "CDV+EPS'" +
    "FTX+ACM'" +
    "CDV+HOX'" +
    "FTX+ACM+++Hoax'" +
    "CDV+SOX'" +
    "FTX+ACM+++Smelly: ObjeX'" +
    "CDV+OBI'" +
    "FTX+ACM+++German: drink'" +
    "VLI+CL_CONF+++Further test codes'" +
    "CDV+N'" +
    "FTX+ACM+++Not classified'" +
    "CDV+C'" +
    "FTX+ACM+++Confidential'" +
    "CDV+S'" +
    "FTX+ACM+++Secret'" +
    "CDV+T'" +
    "FTX+ACM+++Top secret'" +
    "CDV+U'" +
    "FTX+ACM+++So: secret: that: unknown'" +
    "STC+SECRECY'" +
    "FTX+ACM'" +
    "STC+INSANITY'" +
    "FTX+ACM+++The degree of'" +
    "ASI+SIS_FOOB'" +
    "FTX+ACM+++Secret Intelligence Service?: Foobar stuff'" +
    "SCD+4+WHO++++:1'" +
    "ATT+3+5+:::AN3'" +
    "IDE+1+CL_OBJ'" +
    "SCD+4+SECURITY++++:2'" +
    "ATT+3+5+:::AN1'" +
    "IDE+1+CL_CONF'" +
    "SCD+1+TIME_PERIOD++++:3'" +
    "ATT+3+5+:::AN..35'" +
    "SCD+1+TIME_FORMAT++++:4'" +
    "ATT+3+5+:::AN3'" +
    "SCD+3+OBS_VALUE++++:5'" +
    "ATT+3+5+:::AN..15'" +
    "SCD+3+OBS_STATUS++++:6'" +
    "ATT+3+5+:::AN1'" +
    "ATT+3+35+2:USS'" +
    "ATT+3+32+5:ALV'" +
    "IDE+1+CL_OBS_STATUS'" +
    "SCD+3+OBS_CONF++++:7'" +
    "ATT+3+5+:::AN1'" +
    "ATT+3+35+1:USS'" +
    "ATT+3+32+5:ALV'" +
    "IDE+1+CL_OBS_CONF'" +
    "SCD+3+OBS_PRE_BREAK++++:8'" +
    "ATT+3+5+:::AN..15'" +
    "ATT+3+35+1:USS'" +
    "ATT+3+32+5:ALV'" +
    "SCD+Z09+TITLE'" +
    "ATT+3+5+:::AN..70'" +
    "ATT+3+35+1:USS'" +
    "ATT+3+32+1:ALV'" +
    "SCD+Z09+UNIT'" +
    "ATT+3+5+:::AN..12'" +
    "ATT+3+35+2:USS'" +
    "ATT+3+32+9:ALV'" +
    "IDE+1+CL_UNIT'" +
    "SCD+Z09+ORGAN'" +
    "ATT+3+5+:::AN..70'" +
    "ATT+3+35+2:USS'" +
    "ATT+3+32+4:ALV'" +
    "IDE+1+CL_UNIT'" +
    "SCD+Z09+COMMENT'" +
    "ATT+3+5+:::AN..1750'" +
    "ATT+3+35+1:USS'" +
    "ATT+3+32+5:ALV'" +
    "UNT+77+MREF000001'" +
    "UNH+MREF000002+GESMES:2:1:E6'" +
    "BGM+74'" +
    "NAD+Z02+ECB'" +
    "NAD+MR+BIS'" +
    "NAD+MS+4F0'" +
    "IDE+10+Test data'" +
    "CTA+CP+Secret Intelligence:Ms Ali\u00e7ia Mendez'" +
    "CTA+CF+Public Accusor:Ms Hedwig Radovan'" +
    "COM+first.user@mail.example:XF'" +
    "COM+second.user@mailer.example:XF'" +
    "CTA+CE+Criminal Action:Ms Victor Hugo'" +
    "DSI+FOO_BAROON'" +
    "STS+3+7'" +
    "DTM+242:200008091923:203'" +
    "IDE+5+SIS_FOOB'" +
    "GIS+AR3'" +
    "GIS+1:::-'" +
    "ARR++HOX:S:2001:602:13.6:S:C'" +
    "ARR++SOX:S:20102020:702:13.6:S:N+13.5:A+1:A:C:13+1.2:C'" +
    "ARR++SOX:N:20102020:702:13.6:S:N+++++++13.5:A+1:A:C:13+1.2:C'" +
    "FNS+Test Attributes:10'" +
    "REL+Z01+1'" +
    "ARR+0'" +
    "IDE+Z10+STUS'" +
    "CDV+RUHR'" +
    "IDE+Z11+SLUS'" +
    "FTX+ACM+++Kuli:muli:luli'" +
    "REL+Z01+4'" +
    "ARR+2+NOX:C'" +
    "IDE+Z10+XCUS'" +
    "CDV+XANA'" +
    "ARR+2+:C'" +
    "IDE+Z11+APPETITE'" +
    "FTX+ACM+++This: is: an: attribute text: which'" +
    "FTX+ACM+++ is: composed: of: multiple: FTX'" +
    "FTX+ACM+++ segments.'" +
    "ARR+2+NOX'" +
    "IDE+Z10+BANANA'" +
    "CDV+SWEET'" +
    "REL+Z01+5'" +
    "ARR+4+SOX:C:2020:602'" +
    "IDE+Z11+COMMENT'" +
    "FTX+ACM+++Text:0'" +
    "FTX+ACM+++1'" +
    "FTX+ACM+++2'" +
    "FTX+ACM+++3'" +
    "FTX+ACM+++4'" +
    "UNT+48+MREF000002'" +
    "UNH+MREF000003+GESMES:2:1:E6'" +
    "BGM+74'" +
    "NAD+Z02+ECB'" +
    "NAD+MR+BIS'" +
    "NAD+MS+4F0'" +
    "IDE+10+Test data delete'" +
    "CTA+CC+Secret Intelligence:Mr Orson Leigh'" +
    "COM+00123456780:TE'" +
    "COM+00123456786000:FX'" +
    "COM+third.user@mail.example:EM'" +
    "CTA+CF+Private Investigation:Ms Ellison Khan'" +
    "COM+fourth.user.cube.mail.example:EM'" +
    "CTA+CE+Criminal Action:Ms Victor Hugo'" +
    "COM+action@mail-hosts.example:EM'" +
    "DSI+FOO_BALLOON'" +
    "STS+3+6'" +
    "DTM+242:200008091923:203'" +
    "DTM+Z02:2000:602'" +
    "IDE+5+SIS_FOOB'" +
    "GIS+AR3'" +
    "GIS+1:::-'" +
    "ARR++HOX:S:2001:602'" +
    "ARR++SOX:S'" +
    "ARR++:S'" +
    "ARR++SOX'" +
    "FNS+Delete Attributes:10'" +
    "REL+Z01+1'" +
    "ARR+0'" +
    "IDE+Z10+SMUS'" +
    "IDE+Z11+SCUS'" +
    "REL+Z01+4'" +
    "ARR+2+NOX:S'" +
    "IDE+Z11+XCAS'" +
    "ARR+2+:N'" +
    "IDE+Z10+VANITAS'" +
    "ARR+2+NOX'" +
    "IDE+Z10+FLUX'" +
    "REL+Z01+5'" +
    "ARR+4+SOX:C:2020:602'" +
    "IDE+Z11+COMMENT'" +
    "UNT+41+MREF000003'" +
    "UNZ+3+IREF000215'";

  /**
   * Date that every expected CodeList, StatisticalConcept and KeyFamily carries; it matches the
   * 001201:1410 stamp in the UNB segments of the inputs.
   */
  private static final Date versionDate;
  static {
    Calendar calendar = Calendar.getInstance();
    // Clearing first zeroes seconds and milliseconds, which set() below leaves alone, so the date
    // is exact and equals() comparisons do not depend on when the test runs.
    calendar.clear();
    // Calendar months are zero-based, hence the DECEMBER constant rather than 12.
    calendar.set(2000, Calendar.DECEMBER, 1, 14, 10);
    versionDate = calendar.getTime();
  }

  /**
   * Expected result of the ASI/SCD/ATT/IDE block in testInputCB, also pushed into the metabase by
   * setUp. Example for OBS_STATUS: SCD+3+OBS_STATUS++++:6 gives "3" and "6", ATT+3+5+:::AN1 gives
   * "AN1", ATT+3+35+2:USS gives "2", ATT+3+32+5:ALV gives "5", and IDE+1+CL_OBS_STATUS gives the
   * code list. The Z09 components have no ":n" position in their SCD segment and so get "".
   */
  private static final KeyFamily SIS_FOOB = new KeyFamily(
    "SIS_FOOB",
    "Secret Intelligence Service: Foobar stuff",
    "",
    versionDate,
    new KeyFamilyComponent[] {
      new KeyFamilyComponent("WHO", "4", "1", "AN3"
                           , "", "", "CL_OBJ"),
      new KeyFamilyComponent("SECURITY", "4", "2", "AN1"
                           , "", "", "CL_CONF"),
      new KeyFamilyComponent("TIME_PERIOD", "1", "3", "AN..35", "", "", ""),
      new KeyFamilyComponent("TIME_FORMAT", "1", "4", "AN3",   "", "", ""),
      new KeyFamilyComponent("OBS_VALUE",   "3", "5", "AN..15","", "", ""),
      new KeyFamilyComponent("OBS_STATUS",  "3", "6", "AN1"
                           , "2", "5", "CL_OBS_STATUS"),
      new KeyFamilyComponent("OBS_CONF",    "3", "7", "AN1"
                           , "1", "5", "CL_OBS_CONF"),
      new KeyFamilyComponent("OBS_PRE_BREAK","3","8", "AN..15","1", "5", ""),
      new KeyFamilyComponent("TITLE",       "Z09", ""
                           , "AN..70",   "1", "1", ""),
      new KeyFamilyComponent("UNIT",        "Z09", ""
                           , "AN..12",   "2", "9", "CL_UNIT"),
      new KeyFamilyComponent("ORGAN",       "Z09", ""
                           , "AN..70",   "2", "4", "CL_UNIT"),
      new KeyFamilyComponent("COMMENT",     "Z09", ""
                           , "AN..1750", "1", "5", "")
    }
  );

  /**
   * Events the CB input must produce, in order. CDV/FTX pairs become parallel code and description
   * arrays, e.g. "FTX+ACM+++Smelly: ObjeX" gives "Smelly ObjeX" and a bare FTX+ACM gives "".
   * Series keys join the leading ARR components with '.', e.g. HOX:S gives "HOX.S".
   */
  private static final Object[] testOutputCB = {
    new InterchangeBegin("IREF000215", "4F0", "ZZZ", "001201:1410", true),
    new MessageBegin(
      "MREF000001", 
      "4F0", 
      "ZZZ", 
      "ECB",
      "73", 
      "Test metadata", 
      new Contact[] {}
    ),
    new CodeList(
      "CL_OBJ", 
      "Test codes", 
      "", 
      versionDate,
      new String[] {
        "EPS", "HOX", "SOX", "OBI"
      }, 
      new String[] {
        "", "Hoax", "Smelly ObjeX", "German drink"
      }
    ),
    new CodeList(
      "CL_CONF", 
      "Further test codes", 
      "", 
      versionDate,
      new String[] {
        "N", "C", "S", "T", "U"
      }, 
      new String[] {
        "Not classified", "Confidential", "Secret",
        "Top secret", "So secret that unknown"
      }
    ),
    new StatisticalConcept("SECRECY", "", "", versionDate),
    new StatisticalConcept("INSANITY", "The degree of", "", versionDate),
    SIS_FOOB,
    new MessageEnd("MREF000001"),
    new MessageBegin(
      "MREF000002", 
      "4F0", 
      "BIS", 
      "ECB",
      "74", 
      "Test data", 
      new Contact[] {
        new Contact(
          "CP", 
          "Secret Intelligence", 
          "Ms Ali" + (char) 0xE7 + "ia Mendez",
          new ContactChannel[] {
          }
        ),
        new Contact(
          "CF", 
          "Public Accusor", 
          "Ms Hedwig Radovan",
          new ContactChannel[] {
            new ContactChannel("XF", "first.user@mail.example"),
            new ContactChannel("XF", "second.user@mailer.example")
          }
        ),
        new Contact(
          "CE", 
          "Criminal Action", 
          "Ms Victor Hugo",
          new ContactChannel[] {}
        )
      },
      "FOO_BAROON",   "7", "200008091923", "",     "",
      "SIS_FOOB"
    ),
    new TimeSeries(
      "HOX.S", 
      "2001", "602",
      new Observation[] {
        new Observation("13.6",  "S", "C", "")
      }
    ),
    new TimeSeries(
      "SOX.S", 
      "20102020", "702",
      new Observation[] {
        new Observation("13.6",  "S", "N", ""),
        new Observation("13.5",  "A", "",  ""),
        new Observation("1",     "A", "C", "13"),
        new Observation("1.2",   "C", "",  "")
      }
    ),
    new TimeSeries(
      "SOX.N", 
      "20102020", "702",
      new Observation[] {
        new Observation("13.6",  "S", "N", ""),
        new Observation("",      "",  "",  ""),
        new Observation("",      "",  "",  ""),
        new Observation("",      "",  "",  ""),
        new Observation("",      "",  "",  ""),
        new Observation("",      "",  "",  ""),
        new Observation("",      "",  "",  ""),
        new Observation("13.5",  "A", "",  ""),
        new Observation("1",     "A", "C", "13"),
        new Observation("1.2",   "C", "",  "")
      }
    ),
    new Attribute("", "", "",
                  "STUS", "RUHR"),
    new Attribute("", "", "",
                  "SLUS", "Kulimuliluli"),
    new Attribute("NOX.C", "", "",
                  "XCUS", "XANA"),
    new Attribute(".C", "", "",
                  "APPETITE", "This is an attribute text which is composed of multiple FTX segments."),
    new Attribute("NOX.", "", "",
                  "BANANA", "SWEET"),
    new Attribute("SOX.C", "2020", "602",
                  "COMMENT", "Text01234"),
    new MessageEnd("MREF000002"),
    new MessageBegin(
      "MREF000003", 
      "4F0", 
      "BIS", 
      "ECB",
      "74", 
      "Test data delete", 
      new Contact[] {
        new Contact(
          "CC", 
          "Secret Intelligence", 
          "Mr Orson Leigh",
          new ContactChannel[] {
            new ContactChannel("TE", "00123456780"),
            new ContactChannel("FX", "00123456786000"),
            new ContactChannel("EM", "third.user@mail.example")
          }
        ),
        new Contact(
          "CF", 
          "Private Investigation", 
          "Ms Ellison Khan",
          new ContactChannel[] {
            new ContactChannel("EM", "fourth.user.cube.mail.example")
          }
        ),
        new Contact(
          "CE", 
          "Criminal Action", 
          "Ms Victor Hugo",
          new ContactChannel[] {
            new ContactChannel("EM", "action@mail-hosts.example")
          }
        )
      }, 
      "FOO_BALLOON", 
      "6", 
      "200008091923", 
      "2000", 
      "602",
      "SIS_FOOB"
    ),
    new TimeSeries(
      "HOX.S", 
      "2001", "602",
      new Observation[] {
      }
    ),
    new TimeSeries(
      "SOX.S", 
      "", "",
      new Observation[] {
      }
    ),
    new TimeSeries(
      ".S", 
      "", "",
      new Observation[] {
      }
    ),
    new TimeSeries(
      "SOX.", 
      "", "",
      new Observation[] {
      }
    ),
    new Attribute("", "", "",
                  "SMUS", ""),
    new Attribute("", "", "",
                  "SCUS", ""),
    new Attribute("NOX.S", "", "",
                  "XCAS", ""),
    new Attribute(".N", "", "",
                  "VANITAS", ""),
    new Attribute("NOX.", "", "",
                  "FLUX", ""),
    new Attribute("SOX.C", "2020", "602",
                  "COMMENT", ""),
    new MessageEnd("MREF000003"),
    new InterchangeEnd("IREF000215")
  };

  /**
   * GESMES/TS interchange holding only a metadata message with the SIS_FOTS key family. Unlike the
   * CB input, its UNB segment ends after the genre element, with no trailing ++++1.
   */
  private static final String testInputTS =
    "UNA:+.? '" +
    "UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000216++GESMES/TS'" +
    "UNH+MREF000001+GESMES:2:1:E6'" +
    "BGM+73'" +
    "NAD+Z02+ECB'" +
    "NAD+MR+ZZZ'" +
    "NAD+MS+4F0'" +
    "IDE+10+Test Gesmes/TS metadata'" +
    "ASI+SIS_FOTS'" +
    "FTX+ACM+++Planet Ignoramus Servus?: Boofar ftuss'" +
    "SCD+1+TIME_PERIOD++++:3'" +
    "ATT+3+5+:::AN..16'" +
    "SCD+4+ITEM++++:1'" +
    "ATT+3+5+:::AN3'" +
    "IDE+1+CL_ITEM'" +

    "SCD+1+TIME_FORMAT++++:4'" +
    "ATT+3+5+:::AN3'" +

    "SCD+3+OBS_VALUE++++:5'" +
    "ATT+3+5+:::AN..15'" +

    "SCD+13+FREQUA++++:2'" +
    "ATT+3+5+:::AN1'" +
    "IDE+1+CL_FREQ'" +

    "SCD+3+OBS_STATUS++++:6'" +
    "ATT+3+5+:::AN1'" +
    "ATT+3+35+2:USS'" +
    "ATT+3+32+5:ALV'" +
    "IDE+1+CL_OBS_STATUS'" +
    "UNT+26+MREF000001'" +
    "UNZ+1+IREF000216'";

  /**
   * Expected events for testInputTS. InterchangeBegin ends with false where the CB case expects
   * true, and each KeyFamilyComponent takes an extra true argument.
   */
  private static final Object[] testOutputTS = {
    new InterchangeBegin("IREF000216", "4F0", "ZZZ", "001201:1410", 
                         false),
    new MessageBegin(
      "MREF000001", 
      "4F0", 
      "ZZZ",
      "ECB",
      "73", 
      "Test Gesmes/TS metadata", 
      new Contact[] {
      }
    ),
    new KeyFamily(
        "SIS_FOTS",
        "Planet Ignoramus Servus: Boofar ftuss",
        "",
        versionDate,
        new KeyFamilyComponent[] {
          new KeyFamilyComponent("TIME_PERIOD",    "1",  "3", "AN..16",  "", "", ""
                               , true),
          new KeyFamilyComponent("ITEM",           "4",  "1", "AN3",     "", "", "CL_ITEM"
                               , true),
          new KeyFamilyComponent("TIME_FORMAT",    "1",  "4", "AN3",     "", "", ""
                               , true),
          new KeyFamilyComponent("OBS_VALUE",      "3",  "5", "AN..15",  "", "", ""
                               , true),
          new KeyFamilyComponent("FREQUA",        "13",  "2", "AN1",     "", "", "CL_FREQ"
                               , true),
          new KeyFamilyComponent("OBS_STATUS",     "3",  "6", "AN1",     "2", "5", "CL_OBS_STATUS"
                               , true)
        }
      ),
    new MessageEnd("MREF000001"),
    new InterchangeEnd("IREF000216")
  };

  /**
   * Temporary copy of testInputCB with line breaks, created by setUp and read by testRunFromFile
   * and testRunFromStream.
   */
  private File testFile;

  public EDIFACTReaderTest(String name) {
    super(name);
  }

  /**
   * Runs before every test, so each test starts with SIS_FOOB known to the metabase and a fresh
   * temporary file.
   */
  protected void setUp() {
    TestEventSource reader = new TestEventSource(); // No call to super
    Metabase metabase = Metabase.getMetabase();
    reader.addListener(metabase, true);
    // Puts SIS_FOOB into the metabase before any reader run. testScopeMismatch and
    // testCodedMismatch have no metadata message, yet they expect errors that depend on which
    // SIS_FOOB attributes are coded.
    reader.dispatch(SIS_FOOB);

    try {
      // A null suffix makes createTempFile use its default ".tmp" suffix.
      testFile = File.createTempFile("edifact_testinput.", null);
      // Backup cleanup in case tearDown is not reached; tearDown deletes the file after every
      // test.
      testFile.deleteOnExit();
      Reader input = new StringReader(
        testInputCB
      );
      Writer data = new BufferedWriter(
        new OutputStreamWriter(
          new FileOutputStream(testFile),
          "ISO8859-1"
        )
      );
      // Writes a newline after every 72nd character (after characters 72, 144, ...). Segments are
      // therefore broken mid-text, and the file tests still expect the same events as the
      // unwrapped string.
      int i = 0;
      int c;
      while ((c = input.read()) != -1) {
        data.write(c);
        if (++i % 72 == 0)
          data.write('\n');
      }
      data.close();
      input.close();
    }
    catch (IOException ioe) {
      // Any write failure fails the current test right away, so no test runs against a partly
      // written file.
      Assert.fail("Write testFile failed: " + ioe);
    }
  }

  /**
   * Deletes the file that setUp created for this test; setUp makes a new one before the next test.
   */
  protected void tearDown() {
    testFile.delete();
  }

  /**
   * Builds a suite from every public test* method of this class.
   */
  public static Test suite() {
    return new TestSuite(EDIFACTReaderTest.class);
  }

  /**
   * Lets the suite run from the command line through the JUnit text runner.
   */
  public static void main(String arg[]) {
    String testCaseName[] = { EDIFACTReaderTest.class.getName() };
    TestRunner.main(testCaseName);
  }

  /**
   * Checks that a reader built on a caller-supplied Reader consumes all of it but leaves it open.
   */
  public void testRunFromString() throws IOException {
    Reader input = new StringReader(testInputCB);
    EDIFACTReader reader = new EDIFACTReader("Zampano", input);
    doTestRun(reader, testOutputCB);

    // Input should have been fully used, but not closed:
    Assert.assertTrue("All input read", -1 == input.read());
    reader.close();
    try {
      // StringReader.read throws IOException once the stream is closed, so reaching the catch
      // would show that reader.close() closed the caller's stream.
      input.read();
    }
    catch (IOException ioe) {
      Assert.fail("The input stream was closed but should not be!");
    }
    input.close();
  }

  public void testRunFromFile() throws IOException {
    // Built from a path, so the reader opens the wrapped temporary file itself; the same events as
    // testRunFromString are expected despite the inserted newlines.
    EDIFACTReader reader = new EDIFACTReader("Sargnägele", testFile.getPath());
    doTestRun(reader, testOutputCB);
    reader.close();
  }

  /**
   * Same file as testRunFromFile, but the test owns and closes the decoding stream after closing
   * the reader.
   */
  public void testRunFromStream() throws IOException {
    InputStreamReader inputStreamReader = new InputStreamReader(
      new FileInputStream(testFile.getPath()),
      "ISO8859-1"
    );
    EDIFACTReader reader = new EDIFACTReader("Sargnägele", inputStreamReader);
    doTestRun(reader, testOutputCB);
    reader.close();
    inputStreamReader.close();
  }

  /**
   * Runs the TS metadata-only interchange; it also checks that the input is fully read and not
   * closed by the reader.
   */
  public void testGesmesTS() throws IOException {
    Reader input = new StringReader(testInputTS);
    EDIFACTReader reader = new EDIFACTReader("ZampaTS", input);
    doTestRun(reader, testOutputTS);

    // Input should have been fully used, but not closed:
    Assert.assertTrue("All input read", -1 == input.read());
    reader.close();
    try {
      input.read();
    }
    catch (IOException ioe) {
      Assert.fail("The input stream was closed but should not be!");
    }
    input.close();
  }

  /**
   * Replaces the genre element of the UNB segment with SDMX-EDI and expects exactly the events of
   * testGesmesTS, InterchangeBegin's false included.
   */
  public void testSdmxEdi() throws IOException {
    final String genre = "GESMES/TS";

    // indexOf is case-sensitive, so it finds the UNB genre element rather than the "Gesmes/TS"
    // text in the IDE+10 segment.
    int formatPosition = testInputTS.indexOf(genre);
    Reader input =
      new StringReader(
        testInputTS.substring(0, formatPosition)
      + "SDMX-EDI"
      + testInputTS.substring(formatPosition + genre.length())
      );
    EDIFACTReader reader = new EDIFACTReader("ZampaTS", input);
    doTestRun(reader, testOutputTS);

    // Input should have been fully used, but not closed:
    Assert.assertTrue("All input read", -1 == input.read());
    reader.close();
    try {
      input.read();
    }
    catch (IOException ioe) {
      Assert.fail("The input stream was closed but should not be!");
    }
    input.close();
  }

  /**
   * A trailing space after the final UNZ must give one ErrorEvent of level 1, placed before the
   * InterchangeEnd, while every other event stays unchanged.
   */
  public void testRemainingSpaces() throws IOException {
    String spacyInput = testInputCB 
                      + " ";
    Object[] spacyOutput = new Object[testOutputCB.length + 1];
    System.arraycopy(testOutputCB, 0, spacyOutput, 0, testOutputCB.length);
    // Shifts the final InterchangeEnd one slot later and puts the expected ErrorEvent where it
    // was, so the error is expected between MessageEnd and InterchangeEnd.
    spacyOutput[testOutputCB.length] = spacyOutput[testOutputCB.length - 1];
    spacyOutput[testOutputCB.length - 1] = 
      new ErrorEvent(
          "Superfluous space character(s) after segment."
        + " In 3rd message, Group 23, UNZ-segment."
        + " Character 3037, line 1, pseudocolumn 3037, next unparsed text \"\"."
        + " (This warning is issued only once.)"
        , 1 );

    Reader input = new StringReader(spacyInput);
    EDIFACTReader reader = new EDIFACTReader("ZampaSpace", input);
    doTestRun(reader, spacyOutput);

    // Input should have been fully used:
    Assert.assertTrue("All input read", 
                      -1 == input.read());
    reader.close();
    input.close();
  }

  /**
   * Trailing non-space text after UNZ must give a level 2 ErrorEvent after all regular events,
   * including InterchangeEnd.
   */
  public void testRemainingText() throws IOException {
    String textyInput = testInputCB 
                      + "TEX";
    Object[] textyOutput = new Object[testOutputCB.length + 1];
    System.arraycopy(testOutputCB, 0, textyOutput, 0, testOutputCB.length);
    // The message reports the unparsed "TEX" at character 3036, one less than the space case's
    // 3037, which reports an empty next text.
    textyOutput[testOutputCB.length] = 
      new ErrorEvent(
           "Parsing problem: Unparsed input remaining."
         + " In 3rd message, Group 23, UNB-segment."
         + " Character 3036, line 1, pseudocolumn 3036,"
         + " next unparsed text \"TEX\"."
        , 2 );

    Reader input = new StringReader(textyInput);
    EDIFACTReader reader = new EDIFACTReader("ZampaText", input);
    doTestRun(reader, textyOutput);

    // Input should have been fully used:
    Assert.assertTrue("All input read", 
                      -1 == input.read());
    reader.close();
    input.close();
  }

  /**
   * A second interchange follows the first; the second copy starts at index 9, just past the
   * nine-character UNA segment, so only the first interchange has one.
   */
  public void testMultipleInterchanges() throws IOException {
    Reader input = new StringReader(
                       testInputCB 
                     + testInputCB.substring(
                         testInputCB.indexOf("UNB")
                       ));
    EDIFACTReader reader = new EDIFACTReader("Zampano", input);
    // Both interchanges are expected in full, followed by one ErrorEvent, so the array holds 2 * n
    // + 1 events.
    Object[] twiceOutputCB = 
      new Object[testOutputCB.length + testOutputCB.length + 1];
    System.arraycopy(testOutputCB, 0, twiceOutputCB, 0, testOutputCB.length);
    System.arraycopy(testOutputCB, 0, twiceOutputCB, 
                     testOutputCB.length, testOutputCB.length);
    twiceOutputCB[2 * testOutputCB.length]
      = new ErrorEvent(
             "Parsing problem: More than one interchange in the file."
           + " In 3rd message, Group 23, UNB-segment."
           + " Character 6062, line 1, pseudocolumn 6062, next unparsed text \"\"."
        , 2 );
    doTestRun(reader, twiceOutputCB);

    // Input should have been fully used, but not closed:
    Assert.assertTrue("All input read", -1 == input.read());
    reader.close();
    try {
      input.read();
    }
    catch (IOException ioe) {
      Assert.fail("The input stream was closed but should not be!");
    }
    input.close();
  }

  public void testScopeMismatch() throws IOException {
    // Check handling of scope/segment nesting mismatches. 
    final String testScopeMismatchInput = "UNA:+.? '\n"+
    "UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000217++GESMES/TS'\n"+
    "UNH+MREF000002+GESMES:2:1:E6'\n"+
    "BGM+74'\n"+
    "NAD+Z02+ECB'\n"+
    "NAD+MR+BIS'\n"+
    "NAD+MS+4F0'\n"+
    "DSI+FOO_BAROON'\n"+
    "STS+3+7'DTM+242:200008091923:203'\n"+
    "IDE+5+SIS_FOOB'GIS+AR3'GIS+1:::-'\n"+
    "FNS+Test Attributes:10'\n"+
    "REL+Z01+1'\n"+
    "ARR+2+NOX:C'IDE+Z11+TITLE'FTX+ACM+++Text:X:Y:Z'\n"+
    "REL+Z01+4'\n"+
    "ARR+4+NOX:C:2020:602'IDE+Z10+ORGAN'CDV+XANA'\n"+
    "ARR+0'IDE+Z10+UNIT'CDV+SWEET'\n"+
    "REL+Z01+5'\n"+
    "ARR+0'IDE+Z11+COMMENT'FTX+ACM+++:TextAB::C'\n"+
    "UNT+28+MREF000002'\n"+
    "UNZ+1+IREF000217'\n";
    // No IDE+10 segment is present, so the MessageBegin name is "" and the contacts array is
    // empty.
    Object[] testScopeMismatchOutput = {
        new InterchangeBegin(
            "IREF000217",
            "4F0", // sender id
            "ZZZ", // recipient id
            "001201:1410",
            false
        ),
        new MessageBegin(
          "MREF000002", 
          "4F0", 
          "BIS", 
          "ECB",
          "74",
          "", new Contact[0],
          "FOO_BAROON",   "7", "200008091923", "",     "",
          "SIS_FOOB"
        ),
        new ErrorEvent(
            "Parsing problem: Data set scope attributes require an empty key."
          + " In 1st message, Group 22, ARR-segment."
          + " Character 264, line 13, pseudocolumn 6,"
          + " next unparsed text \"+NOX:C'IDE+Z11+TITLE'FTX+ACM+++Text:X:Y:Z'REL+Z01+4'ARR+4+NOX:C:...\"."
          , 2 ),
        new Attribute("NOX.C", "", "",
                  "TITLE", "TextXYZ"),
        new Attribute("NOX.C.2020.602", "", "",
                      "ORGAN", "XANA"),
        new ErrorEvent(
            "Parsing problem: Series or sibling group scope attributes require a nonempty key."
          + " In 1st message, Group 24, ARR-segment."
          + " Character 368, line 16, pseudocolumn 6,"
          + " next unparsed text \"'IDE+Z10+UNIT'CDV+SWEET'REL+Z01+5'ARR+0'IDE+Z11+COMMENT'FTX+ACM+...\"."
          , 2 ),
        new Attribute("", "", "",
                      "UNIT", "SWEET"), 
        new ErrorEvent(
            "Parsing problem: Observation scope attributes require a key and period specification."
          + " In 1st message, Group 22, ARR-segment."
          + " Character 409, line 18, pseudocolumn 6,"
          + " next unparsed text \"'IDE+Z11+COMMENT'FTX+ACM+++:TextAB::C'UNT+28+MREF000002'UNZ+1+IR...\"."
          , 2 ),
        new ErrorEvent(
            "Parsing problem: The number -2 of dimensions in the key is negative."
          + " In 1st message, Group 22, ARR-segment."
          + " Character 409, line 18, pseudocolumn 6,"
          + " next unparsed text \"'IDE+Z11+COMMENT'FTX+ACM+++:TextAB::C'UNT+28+MREF000002'UNZ+1+IR...\"."
          , 2 )
    };

    Reader input = new StringReader(testScopeMismatchInput);
    EDIFACTReader reader = new EDIFACTReader("ZampaTS", input);
    doTestRun(reader, testScopeMismatchOutput);
    Assert.assertTrue("All input read", -1 == input.read());
    reader.close();
    try {
      input.read();
    }
    catch (IOException ioe) {
      Assert.fail("The input stream was closed but should not be!");
    }
    input.close();
  }

  /**
   * Checks values given in the wrong form for the attribute's coding: TITLE has no code list in
   * SIS_FOOB but gets a CDV value, and ORGAN has CL_UNIT but gets FTX text.
   */
  public void testCodedMismatch() throws IOException {
    // Check handling of missing/wrong coded attribute specifications:
    final String testCodedMismatchInput = "UNA:+.? '" +
    "UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000217++GESMES/TS'" +
    "UNH+MREF000002+GESMES:2:1:E6'" +
    "BGM+74'" +
    "NAD+Z02+ECB'" +
    "NAD+MR+BIS'" +
    "NAD+MS+4F0'" +
    "DSI+FOO_BAROON'" +
    "STS+3+7'" +
    "DTM+242:200008091923:203'" +
    "IDE+5+SIS_FOOB'" +
    "GIS+AR3'" +
    "GIS+1:::-'" +
    "FNS+Test Attributes:10'" +
    "REL+Z01+1'" +
    "ARR+0'" +
    "IDE+Z10+TITLE'" +
    "CDV+TextXYZ'" +
    "REL+Z01+4'" +
    "ARR+2+NOX:C'" +
    "IDE+Z11+ORGAN'" +
    "FTX+ACM+++XANA'" +  // Should be coded! 
    "UNT+21+MREF000002'" +
    "UNZ+1+IREF000217'";

    // Each mismatch gives a level 2 error, then the attribute with the value as given, and the
    // message and interchange still close normally.
    Object[] testCodedMismatchOutput = {
        new InterchangeBegin(
            "IREF000217",
            "4F0", // sender id
            "ZZZ", // recipient id
            "001201:1410",
            false
        ),
        new MessageBegin(
          "MREF000002", 
          "4F0", 
          "BIS", 
          "ECB",
          "74",
          "", new Contact[0],
          "FOO_BAROON",   "7", "200008091923", "",     "",
          "SIS_FOOB"
        ),
        new ErrorEvent(
            "Parsing problem: Wrongly representing value for uncoded attribute \"TITLE\" as if it were for a coded attribute."
          + " In 1st message, Group 23, IDE1-segment."
          + " Character 267, line 1, pseudocolumn 267,"
          + " next unparsed text \"CDV+TextXYZ'REL+Z01+4'ARR+2+NOX:C'IDE+Z11+ORGAN'FTX+ACM+++XANA'U...\"."
          , 2 ),
        new Attribute("", "", "",
                  "TITLE", "TextXYZ"),
        new ErrorEvent(
            "Parsing problem: Wrongly representing value for coded attribute \"ORGAN\" as if it were for an uncoded attribute."
          + " In 1st message, Group 23, IDE1-segment."
          + " Character 315, line 1, pseudocolumn 315,"
          + " next unparsed text \"FTX+ACM+++XANA'UNT+21+MREF000002'UNZ+1+IREF000217'\"."
          , 2 ),
        new Attribute("NOX.C", "", "",
                      "ORGAN", "XANA"), 
        new MessageEnd("MREF000002"),
        new InterchangeEnd("IREF000217")
    };

    Reader input = new StringReader(testCodedMismatchInput);
    EDIFACTReader reader = new EDIFACTReader("ZampaTS", input);
    doTestRun(reader, testCodedMismatchOutput);
    Assert.assertTrue("All input read", -1 == input.read());
    reader.close();
    try {
      input.read();
    }
    catch (IOException ioe) {
      Assert.fail("The input stream was closed but should not be!");
    }
    input.close();
  }

  /**
   * The first ARR ends in a colon after the last observation field, which breaks the truncation
   * rule. Only that one error is expected after MessageBegin, so no series, no later messages and
   * no end events may follow.
   */
  public void testTruncationViolation() throws IOException {
    // Check illegal forming of truncated sequences, which end in
    // a component separator.
    final String testTruncationViolationInput = "UNA:+.? '" +
    "UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000218++GESMES/TS'" +
    "UNH+MREF000002+GESMES:2:1:E6'" +
    "BGM+74'" +
    "NAD+Z02+ECB'" +
    "NAD+MR+BIS'" +
    "NAD+MS+4F0'" +
    "IDE+10+Badly truncated EDIFACT'" +
    "DSI+FOO_BAROON'" +
    "STS+3+7'" +
    "DTM+242:200008091923:203'" +
    "DTM+Z02:199822200543:716'" +
    "IDE+5+SIS_FOOB'" +
    "GIS+AR3'" +
    "GIS+1:::-'" +
    "ARR++HOX:S:2001:602:13.6:S:C:'" +
    "ARR++SOX:S:20102020:702:13.6:S:N+13.5:A+1:A:C:13+'" +
    "ARR++SOX:N:20102020:702:13.6:S:N+++++++13.5:A+1:A:C:13+:'" +
    "UNT+17+MREF000002'" +
    "UNH+MREF000003+GESMES:2:1:E6'" +
    "BGM+74'" +
    "NAD+Z02+ECB'" +
    "NAD+MR+BIS'" +
    "NAD+MS+4F0'" +
    "IDE+10+Invalidly truncated delete'" +
    "CTA+CC+Corporate Confidentiality:Lady Spiff O?'Henderson'" +
    "CTA+CP+Corporate Privatisation:Ms Julija Chobgornika'" +
    "CTA+CE+Criminal Event Management:Sir Arthur Hammerclang'" +
    "DSI+FOO_BALLOON'" +
    "STS+3+6'" +
    "DTM+242:200008091923:203'" +
    "IDE+5+SIS_FOOB'" +
    "GIS+AR3'" +
    "GIS+1:::-'" +
    "ARR++HOX:S:2001:602::'" +
    "ARR++SOX:R::::'" +
    "ARR++SOX:S::::+'" +
    "ARR++SOX:T::::+:'" +
    "UNT+20+MREF000003'" +
    "UNZ+2+IREF000218'";

    // The DTM+Z02 segment supplies "199822200543" and "716" as the last two date fields of
    // MessageBegin.
    Object[] testTruncationViolationOutput = {
        new InterchangeBegin(
            "IREF000218",
            "4F0", // sender id
            "ZZZ", // recipient id
            "001201:1410",
            false
        ),
        new MessageBegin(
          "MREF000002", 
          "4F0", 
          "BIS", 
          "ECB",
          "74",
          "Badly truncated EDIFACT", new Contact[0],
          "FOO_BAROON",   "7", "200008091923", "199822200543",     
          "716",
          "SIS_FOOB"
        ),
        new ErrorEvent(
            "Parsing problem: Too many colons or violation of EDIFACT truncation rules where the observation pre-break value is expected."
            + " In 1st message, Group 17, ARR-segment."
            + " Character 299, line 1, pseudocolumn 299,"
            + " next unparsed text \"'ARR++SOX:S:20102020:702:13.6:S:N+13.5:A+1:A:C:13+'ARR++SOX:N:20...\"."
            , 2 )
    };

    Reader input = new StringReader(testTruncationViolationInput);
    EDIFACTReader reader = new EDIFACTReader("ZampaTS", input);
    doTestRun(reader, testTruncationViolationOutput);
    Assert.assertTrue("All input read", -1 == input.read());
    reader.close();
    try {
      input.read();
    }
    catch (IOException ioe) {
      Assert.fail("The input stream was closed but should not be!");
    }
    input.close();
  }

  protected static void printHex(String string) {
    for (int length = string.length(), i = 0; i < length;) {
      System.out.print(Integer.toHexString(string.charAt(i++)));
      System.out.print(i < length ? ' ' : '\n');
    }
  }

  /**
   * Shared driver: attaches the metabase and a recording listener, runs the reader to completion,
   * then compares the recorded events pairwise with testOutput.
   */
  private void doTestRun(
    EDIFACTReader reader, 
    Object[] testOutput
    ) throws IOException {
    TestEventListener listener = new TestEventListener();
    Metabase metabase = Metabase.getMetabase();

    reader.addListener(metabase, false);
    reader.addListener(listener, true);
    reader.run();
    Iterator iterator = listener.iterator();
    int i = 0;
    // The loop stops at whichever runs out first, the recorded events or the expected ones; the
    // two asserts below then tell which side had extras.
    for (; iterator.hasNext() && i< testOutput.length ;) {
      Object expected = testOutput[i++];
      Object received = iterator.next();
      // Prints both objects before the assert so the full text of a mismatching event shows on the
      // console, not only the assertion message.
      if (!expected.equals(received)) {
        System.out.println("expected: " + expected);
        System.out.println("received: " + received);
      }
      Assert.assertEquals("Output", expected, received);
    }
    // Any event left over means the reader produced more events than expected.
    Assert.assertTrue("Not too many events", !iterator.hasNext());
    // i counts the expected entries compared, so falling short of testOutput.length means too few
    // events were received.
    Assert.assertEquals("Not too few events", testOutput.length, i);
  }
}

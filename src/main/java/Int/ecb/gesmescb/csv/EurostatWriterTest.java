/*
 * Checks the CSV that EurostatWriter produces by sending events through a TestEventSource and
 * reading back the file the writer wrote. setUp creates a new temporary file and points the system
 * property "<writer class>.Sample.destination" at it. That property name matches the "Sample" name
 * each test passes to the writer. tearDown removes both the property and the file, so each test
 * starts from an empty file. Each test registers the writer, dispatches messages and series, and
 * closes the writer before reading the file. It then compares the file line by line and ends with
 * a null read to prove there are no extra rows.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test of <code>EurostatWriter</code>.
 */
public class EurostatWriterTest extends TestCase {
	private static final MessageBegin structureMessage = new MessageBegin("MREF000001", "4F0", "ZZZ", "ECB", "73", "Set up", new Contact[0]);
	private static final MessageBegin updateMessage = new MessageBegin("MREF000002", "4F0", "ZZZ", "ECB", "74", "Set up KF reference", new Contact[0], "DS0", "7", "199901011432", "", "", "CSV_TEST_KF");
	private static final Date VERSION_DATE;
	static {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so the date is the same on every run. The
		// literals 05 and 04 are octal, but they still equal 5 and 4.
		calendar.clear();
		calendar.set(2000, Calendar.OCTOBER, 05, 04, 22);
		VERSION_DATE = calendar.getTime();
	}
	/**
	 * The key family has only three components. testSpecial relies on this: its expected row has
	 * just value, status and confidentiality after the period.
	 */
	private static final KeyFamily CSV_TEST_KF = new KeyFamily("CSV_TEST_KF", "", "only three array cells", VERSION_DATE, new KeyFamilyComponent[] {
		new KeyFamilyComponent("OBS_VALUE", "3", "6", "AN..15", "", "", ""),
		new KeyFamilyComponent("OBS_STATUS", "3", "7", "A1", "", "", ""),
		new KeyFamilyComponent("OBS_CONF", "3", "8", "A1", "", "", "")
	});

	private File file;

  public EurostatWriterTest(String name) {
    super(name);
  }

	/**
	 * Create the temporary file and set the destination property accordingly.
	 */
	protected void setUp() throws IOException {
		file = File.createTempFile("EurostatWriterTest", ".csv");
		// deleteOnExit still removes the file on runs where tearDown is never reached.
		file.deleteOnExit();
		System.setProperty(EurostatWriter.class.getName() + ".Sample.destination", file.getAbsolutePath());
	}

	/**
	 * Remove the destination property and delete the temporary file.
	 */
	protected void tearDown() {
		// Removing the property stops the path from leaking into later tests in the same JVM, such
		// as the other suites that PackageTest combines.
		System.getProperties().remove(EurostatWriter.class.getName() + ".Sample.destination");
		file.delete();
		file = null;
	}

  public static Test suite() {
    TestSuite suite= new TestSuite(EurostatWriterTest.class);
    return suite;
  }

  public static void main(String[] arg) {
  	String[] testCaseName = {EurostatWriterTest.class.getName()};
  	TestRunner.main(testCaseName);
	}

	public void testDefault() throws IOException {
		TestEventSource source = new TestEventSource();
		GESMESCBWriter writer = new EurostatWriter("Sample");
		source.addListener(writer, true);
		source.dispatch(new TimeSeries("A.B.C", "199504", "610", new Observation[] {
			new Observation("13.6", "A", "F", "")
		}));
		// This period holds two eight-character days, one for each observation. Rows 2 and 3 below
		// expect it to be split into 19990513 and 19990514.
		source.dispatch(new TimeSeries("A.B.E", "1999051319990514", "711", new Observation[] {
			new Observation("14.6", "A", "C", "-"),
			new Observation("-13.6", "B", "F", "")
		}));
		writer.close();

		BufferedReader reader = new BufferedReader(new FileReader(file));
		// Key "A.B.C" splits at the dots into three columns. Then come the period, value, status,
		// confidentiality and the fourth observation argument. That last argument is empty, which
		// leaves the trailing comma.
		assertEquals("1", "A,B,C,199504,13.6,A,F,", reader.readLine());
		assertEquals("2", "A,B,E,19990513,14.6,A,C,-", reader.readLine());
		assertEquals("3", "A,B,E,19990514,-13.6,B,F,", reader.readLine());
		assertNull("4", reader.readLine());
		reader.close();
	}

	public void testSpecial() throws IOException {
		// comma as decimal separator and commas in the key and the observation confidentiality.
		System.setProperty(EurostatWriter.class.getName() + ".Sample.decimal.separator", ",");

		// setup the metabase etc.
		TestEventSource source = new TestEventSource();
		Metabase metabase = Metabase.getMetabase();
		GESMESCBWriter writer = new EurostatWriter("Sample");
		source.addListener(metabase, false);
		source.addListener(writer, true);
		// The structure message, the key family and its MessageEnd register CSV_TEST_KF in the
		// metabase. Only then does updateMessage, whose last argument names that key family, open
		// the data message.
		source.dispatch(structureMessage);
		source.dispatch(CSV_TEST_KF);
		source.dispatch(new MessageEnd("MREF000001"));
		source.dispatch(updateMessage);

		source.dispatch(new TimeSeries("A,C.B.C", "199504", "610", new Observation[] {
			new Observation("13.6", "A", "F,r", "")
		}));
		writer.close();

		BufferedReader reader = new BufferedReader(new FileReader(file));
		// Fields that contain commas are quoted: the key part "A,C", the value 13.6 written as
		// "13,6" with the comma separator, and the status "F,r". No fourth field follows, because
		// the key family has three components.
		assertEquals("1", "\"A,C\",B,C,199504,\"13,6\",A,\"F,r\"", reader.readLine());
		assertNull("2", reader.readLine());
		reader.close();

		System.getProperties().remove(EurostatWriter.class.getName() + ".Sample.decimal.separator");
	}

	/**
	 * The series of a delete message are not written.
	 */
	public void testIgnoreDelete() throws IOException {
		// setup the metabase etc.
		TestEventSource source = new TestEventSource();
		Metabase metabase = Metabase.getMetabase();
		GESMESCBWriter writer = new EurostatWriter("Sample");
		source.addListener(metabase, false);
		source.addListener(writer, true);
		source.dispatch(structureMessage);
		source.dispatch(CSV_TEST_KF);

		source.dispatch(new TimeSeries("A.B.C", "199504", "610", new Observation[] {
			new Observation("13.6", "A", "", "")
		}));
		// The method comment calls this message a delete message, so the series sent after it must
		// not appear in the file.
		source.dispatch(new MessageBegin("MREF000002", "EE2", "4F0", "ECB", "74", "Delete test message", new Contact[0], "CSV_TEST_KF", "6", "200008091923", "", "", "CSV_TEST_KF"));
		source.dispatch(new TimeSeries("A.B.E", "1999051319990514", "711", new Observation[] {
			new Observation("14.6", "A", "", "-"),
			new Observation("-13.6", "A", "", "")
		}));
		writer.close();

		BufferedReader reader = new BufferedReader(new FileReader(file));
		// Only the series sent before the delete message appears. Its empty confidentiality and
		// empty last argument give the two trailing commas.
		assertEquals("1", "A,B,C,199504,13.6,A,,", reader.readLine());
		assertNull("2", reader.readLine());
		reader.close();
	}
}

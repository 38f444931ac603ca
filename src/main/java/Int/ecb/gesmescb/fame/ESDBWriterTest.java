package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.File;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
* Tests <code>ESDBWriter</code>.
*/
public class ESDBWriterTest extends TestCase {
	/**
	 * Deleted after every test by tearDown. setUp points the BOP destination property here.
	 */
	String dbName = "/tmp/ESDBWriterTest.db";

	/**
	 * Used only by the tests that set the ECB_BOP1 destination property. tearDown also deletes it.
	 */
	String dbName_bop1 = "/tmp/ESDBWriterTestBop1.db";

	/**
	 * Filled lazily by suite() and main(), so the class is looked up by name at most once.
	 */
	static Class testClassRef;

	/**
	* Construct a new test case.
	* @param	name	the name of the case
	*/
	public ESDBWriterTest(String name) {
		super(name);
	}

	/**
	* Sets up the logging and destination properties and dispatches a
	* test interchange to the metabase. This is run before every test.
	*/
	protected void setUp() {
		// Prepare a test dispatch
		System.setProperty("Int.ecb.logging.config.class",
			"Int.ecb.gesmescb.util.LoggingPropertiesReader");
		System.setProperty(".level", "ALL");
		System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
		System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");
		// System properties are JVM-wide and outlive each test. Setting this in every setUp
		// restores the BOP destination after testHandleInterchangeBOP1WhenOnlyExternal removes it.
		System.setProperty("Int.ecb.gesmescb.fame.ESDBWriter.destination.BOP",
			dbName);
		TestEventSource source = new TestEventSource();
		Metabase metabase = Metabase.getMetabase();
		// Registering the metabase before dispatching is what lets it see the interchange and its
		// CL_FREQ code list before any writer test runs.
		source.addListener(metabase, true);
		Object[] es = new Object[5];
		es[0] = new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false);
		es[1] =
			new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "",
				new Contact[0]);
		es[2] =
			new CodeList("CL_FREQ", "", "", new Date(),
				new String[] { "M", "Q" }, new String[] { "", "" });
		es[3] = new MessageEnd("MREF0001");
		es[4] = new InterchangeEnd("IREF0001");
		source.dispatch(es);
	}

	/**
	* Deletes the test databases. This is run after every test.
	*/
	protected void tearDown() {
		System.getProperties().remove("Int.ecb.gesmescb.fame.ESDBWriter.destination.ECB_BOP1");
		try {
			// File.delete returns false rather than throwing when the file was never created, so a
			// test that never opened a database does not fail here.
			File file = new File(dbName);
			file.delete();
		} catch (Exception e) {
			fail(e.getMessage());
		}
		try {
			File file = new File(dbName_bop1);
			file.delete();
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}

	public static Test suite() {
		TestSuite suite =
			new TestSuite((ESDBWriterTest.testClassRef == null)
				? (ESDBWriterTest.testClassRef =
					ESDBWriterTest.classForName(
						"Int.ecb.gesmescb.fame.ESDBWriterTest"))
				: ESDBWriterTest.testClassRef);
		return suite;
	}

	public static void main(String[] args) {
		String[] testCaseName =
			{((ESDBWriterTest.testClassRef == null)
				? (ESDBWriterTest.testClassRef =
					ESDBWriterTest.classForName(
						"Int.ecb.gesmescb.fame.ESDBWriterTest"))
				: ESDBWriterTest.testClassRef)
				.getName() };
		TestRunner.main(testCaseName);
	}

	public void testHandleInterchange() {
		ESDBWriter writer = new ESDBWriter();
		FAMEDb fameDB = writer.getFAMEDb();
		assertTrue(!fameDB.isOpen());
		// Start an interchange: should not open anything
		writer.handle(new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false));
		assertTrue(!fameDB.isOpen());
		// Start a message: should open the file
		writer.handle(
			new MessageBegin(
				"MREF00001",
				"DE2",
				"4F0",
				"ECB",
				"74",
				"test",
				new Contact[0],
				"BOP",
				"6",
				"",
				"",
				"",
				"ECB_BOP1",
				"ECB_BOP1"));
		assertTrue(fameDB.isOpen());
		// With only the BOP destination set, the database name is expected to come from that
		// property.
		assertEquals(dbName, fameDB.toString());
		// End the message: should close the file
		writer.handle(new MessageEnd("MREF0001"));
		assertTrue(!fameDB.isOpen());
		// End the interchange
		writer.handle(new InterchangeEnd("IREF0001"));
	}

	public void testHandleInterchangeBOP1() {
		System.setProperty(
			"Int.ecb.gesmescb.fame.ESDBWriter.destination.ECB_BOP1",
			dbName_bop1);
		ESDBWriter writer = new ESDBWriter();
		FAMEDb fameDB = writer.getFAMEDb();
		assertTrue(!fameDB.isOpen());
		// Start an interchange: should not open anything
		writer.handle(new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false));
		assertTrue(!fameDB.isOpen());
		// Start a message: should open the file
		writer.handle(
			new MessageBegin(
				"MREF00001",
				"DE2",
				"4F0",
				"ECB",
				"74",
				"test",
				new Contact[0],
				"BOP",
				"6",
				"",
				"",
				"",
				"ECB_BOP1",
				"ECB_BOP1"));
		assertTrue(fameDB.isOpen());
		// With both BOP and ECB_BOP1 set, the test expects the ECB_BOP1 destination to win.
		assertEquals(dbName_bop1, fameDB.toString());
		// End the message: should close the file
		writer.handle(new MessageEnd("MREF0001"));
		assertTrue(!fameDB.isOpen());
		// End the interchange
		writer.handle(new InterchangeEnd("IREF0001"));
	}

	public void testHandleInterchangeBOP1WhenOnlyExternal() {
		// With BOP removed, ECB_BOP1 alone must still give the destination.
		System.getProperties().remove(
			"Int.ecb.gesmescb.fame.ESDBWriter.destination.BOP");
		System.setProperty(
			"Int.ecb.gesmescb.fame.ESDBWriter.destination.ECB_BOP1",
			dbName_bop1);
		ESDBWriter writer = new ESDBWriter();
		FAMEDb fameDB = writer.getFAMEDb();
		assertTrue(!fameDB.isOpen());
		// Start an interchange: should not open anything
		writer.handle(new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false));
		assertTrue(!fameDB.isOpen());
		// Start a message: should open the file
		writer.handle(
			new MessageBegin(
				"MREF00001",
				"DE2",
				"4F0",
				"ECB",
				"74",
				"test",
				new Contact[0],
				"BOP",
				"6",
				"",
				"",
				"",
				"ECB_BOP1",
				"ECB_BOP1"));
		assertTrue(fameDB.isOpen());
		assertEquals(dbName_bop1, fameDB.toString());
		// End the message: should close the file
		writer.handle(new MessageEnd("MREF0001"));
		assertTrue(!fameDB.isOpen());
		// End the interchange
		writer.handle(new InterchangeEnd("IREF0001"));
	}

	/**
	* Returns the <code>Class</code> object associated with the class or
	* interface with the given string name.<p>
	*
	* This is equivalent to <code>Class.forName</code>, but it does not force its caller
	* to catch <code>ClassNotFoundException</code>.
	*
	* @param    tClassName   the fully qualified name of the desired class
	* including its package.
	* @return  the <code>Class</code> object for the class with the specified
	* name.
	*/
	static Class classForName(String tClassName) {
		try {
			return Class.forName(tClassName);
		} catch (ClassNotFoundException x) {
			// Turns the checked exception into an Error, so suite() and main() need no try block.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}

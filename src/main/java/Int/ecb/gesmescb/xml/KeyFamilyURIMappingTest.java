/*
 * Checks that KeyFamilyURIMapping turns an agency and a key family into namespace, DTD, schema and
 * stylesheet URIs, and turns a namespace URI back into agency and key family pairs. setUp installs
 * system properties whose keys join the mapping class name, the agency, a key family id or * as a
 * wildcard, and the URI kind. It also registers key families with the Metabase inside
 * MessageBegin/MessageEnd pairs for BUHDY and BUDDY, and attaches an ErrorHandler to logging. Each
 * test gets the helper from getInstance and compares its output with expected strings; tearDown
 * removes the setUp properties.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.error.ErrorHandler;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.logging.LogManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test mapping from a KeyFamily to URIs.
 */
public class KeyFamilyURIMappingTest extends TestCase {

	/**
	 * dummy version date
	 */
	private final static Date VERSION_DATE;
	static {
		// Every key family shares this version date, so each date() placeholder in the tests
		// expands to 2003-11-12.
		Calendar cal = Calendar.getInstance();
		// clear() resets the seconds and milliseconds to zero; otherwise they would keep the
		// values of the current time.
		cal.clear();
		// Calendar months count from zero, so 10 selects November.
		cal.set(2003, 10, 12, 14, 34); // 2003-11-12 14:34
		VERSION_DATE = cal.getTime();
	}

	/**
	 * dummy namespace
	 */
	private final static KeyFamily KF =
		new KeyFamily("KF", "", "", VERSION_DATE, new KeyFamilyComponent[0]);

	/**
	 * dummy namespace with increment
	 */
	private final static KeyFamily KF1 =
		new KeyFamily("KF1", "", "", VERSION_DATE, new KeyFamilyComponent[0]);

	/**
	 * specific namespace
	 */
	private final static KeyFamily BUHDY_KF =
		new KeyFamily("BUHDY_KF", "", "", VERSION_DATE, new KeyFamilyComponent[0]);

	/**
	 * specific namespace with increment
	 */
	private final static KeyFamily BUHDY_KF2 =
		new KeyFamily(
			"BUHDY_KF2",
			"",
			"",
			VERSION_DATE,
			new KeyFamilyComponent[0]);

	/**
	 * shared namespace, present in BUHDY and BUDDY
	 */
	private final static KeyFamily SHARED =
		new KeyFamily("SHARED", "", "", VERSION_DATE, new KeyFamilyComponent[0]);

	/**
	 * specific namespace moved to a different place (location)
	 */
	private final static KeyFamily BUHDY_SECRET =
		new KeyFamily(
			"BUHDY_SECRET",
			"",
			"",
			VERSION_DATE,
			new KeyFamilyComponent[0]);

	/**
	 * Receives global log records; the tests read its severity, where 0 means nothing was logged
	 * since this test's setUp.
	 */
	private ErrorHandler errorHandler;

	/**
	 * standard constructor.
	 */
	public KeyFamilyURIMappingTest(String name) {
		super(name);
	}

	/**
	 * Install error handler and fill metabase.
	 */
	protected void setUp() {
		// A new handler is made for each test, so its severity counts only messages logged after
		// this point.
		errorHandler = new ErrorHandler();
		LogManager.getLogManager().addGlobalHandler(errorHandler);

		// install the URI mapping properties
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.namespace",
			"http://www.buhdy.org/star-namespace/kfidx()");
		// An exact key-family key that the expectations show overriding the BUHDY.* wildcard for
		// BUHDY_SECRET.
		System.setProperty(
			KeyFamilyURIMapping.class.getName()
				+ ".BUHDY.BUHDY_SECRET.namespace",
			"https://www.buhdy.org/secret-namespace/3.5/sec");
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.dtd",
			"http://www.buhdy.org/date()/star.dtd");
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.BUHDY_SECRET.dtd",
			"http://www.buhdy.org/kfid().dtd");
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.schema",
			"http://www.buhdy.org/kfidv()/star.xsd");
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.BUHDY_SECRET.schema",
			"http://www.buhdy.org/geheim.xsd");
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.stylesheet",
			"http://www.buhdy.org/kfidx()/date().xsl");
		System.setProperty(
			KeyFamilyURIMapping.class.getName()
				+ ".BUHDY.BUHDY_SECRET.stylesheet",
			"http://www.buhdy.org/date()/kfidx()/kfidx().xsd");
		// The same namespace is set for SHARED under BUHDY and under BUDDY, so a reverse lookup of
		// it finds two results.
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.SHARED.namespace",
			"http://www.bodi.org/shared-vocabulary/3.4/kf2");
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".BUDDY.SHARED.namespace",
			"http://www.bodi.org/shared-vocabulary/3.4/kf2");
		// Key families passed to handle between a MessageBegin and its MessageEnd are expected by
		// the lookup tests to be paired with that message's agency: KF, KF1, BUHDY_SECRET and
		// SHARED with BUHDY.
		Metabase metabase = Metabase.getMetabase();
		metabase.handle(
			new MessageBegin(
				"DUMMY",
				"",
				"",
				"BUHDY",
				"73",
				"",
				new Contact[0]));
		metabase.handle(KF);
		metabase.handle(KF1);
		metabase.handle(BUHDY_SECRET);
		metabase.handle(SHARED);
		metabase.handle(new MessageEnd("DUMMY"));
		// A second message registers SHARED again under BUDDY; BUHDY_KF and BUHDY_KF2 are never
		// registered.
		metabase.handle(
			new MessageBegin(
				"DUMMY",
				"",
				"",
				"BUDDY",
				"73",
				"",
				new Contact[0]));
		metabase.handle(SHARED);
		metabase.handle(new MessageEnd("DUMMY"));
	}

	/**
	 * Remove properties from environment.
	 */
	protected void tearDown() {
		// Removes the same keys setUp installed, so the next test starts from the same properties.
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.namespace");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName()
				+ ".BUHDY.BUHDY_SECRET.namespace");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.dtd");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.BUHDY_SECRET.dtd");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.schema");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.BUHDY_SECRET.schema");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.*.stylesheet");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName()
				+ ".BUHDY.BUHDY_SECRET.stylesheet");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUHDY.SHARED.namespace");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".BUDDY.SHARED.namespace");
	}

	/**
	 * Generate a <code>TestSuite</code> from the testXXX() methods.
	 * @return	<code>TestSuite</code> that includes all testXXX() methods.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite(KeyFamilyURIMappingTest.class);
		return suite;
	}

	/**
	 * Run <code>TestSuite</code>s.
	 */
	public static void main(String arg[]) {
		// Passes the class name to the JUnit text runner, which runs suite() and prints the
		// results.
		String[] testCaseName = { KeyFamilyURIMappingTest.class.getName()};
		TestRunner.main(testCaseName);
	}

	/*
	 * Now the test methods.
	 */

	public void testXmlNS() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		assertEquals(
			"setup: " + errorHandler.getMessage(),
			0,
			errorHandler.getSeverity());

		// The kfidx() placeholder yields the id in lower case, without a trailing number or a
		// leading "BUHDY_": KF, KF1, BUHDY_KF and BUHDY_KF2 all give "kf". The unregistered
		// BUHDY_KF and BUHDY_KF2 are mapped as well.
		assertEquals(
			"no strip",
			"http://www.buhdy.org/star-namespace/kf",
			helper.xmlns("BUHDY", KF));
		assertEquals(
			"number strip",
			"http://www.buhdy.org/star-namespace/kf",
			helper.xmlns("BUHDY", KF1));
		assertEquals(
			"agency strip",
			"http://www.buhdy.org/star-namespace/kf",
			helper.xmlns("BUHDY", BUHDY_KF));
		assertEquals(
			"agency and number strip",
			"http://www.buhdy.org/star-namespace/kf",
			helper.xmlns("BUHDY", BUHDY_KF2));
		assertEquals(
			"exact override",
			"https://www.buhdy.org/secret-namespace/3.5/sec",
			helper.xmlns("BUHDY", BUHDY_SECRET));

		assertEquals(
			"no problem yet: " + errorHandler.getMessage(),
			0,
			errorHandler.getSeverity());
		// No property exists for agency UNKNOWN, so the result is null.
		assertNull("unknown", helper.xmlns("UNKNOWN", KF));

		// A missing namespace setting is not logged, as SDMX 2.0 and 2.1 fall back to a URN.
		assertEquals(
			"missing namespace logs nothing: " + errorHandler.getMessage(),
			0,
			errorHandler.getSeverity());
	}

	public void testDTD() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		// date() gives only the day of VERSION_DATE; the 14:34 time is not part of the result.
		assertEquals(
			"insert date",
			"http://www.buhdy.org/2003-11-12/star.dtd",
			helper.dtd("BUHDY", KF));
		// kfid() inserts the id exactly as given, "BUHDY_SECRET", keeping its case and prefix.
		assertEquals(
			"insert kfid",
			"http://www.buhdy.org/BUHDY_SECRET.dtd",
			helper.dtd("BUHDY", BUHDY_SECRET));

		assertNull("unknown", helper.dtd("UNKNOWN", KF));

		assertEquals(
			"still fine: " + errorHandler.getMessage(),
			0,
			errorHandler.getSeverity());
	}

	public void testSchemaLocation() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		// kfidv() gives the stripped lower-case id and then the trailing number as its own path
		// segment: KF gives "kf", KF1 gives "kf/1", and BUHDY_KF2 gives "kf/2".
		assertEquals(
			"generic KF",
			"http://www.buhdy.org/kf/star.xsd",
			helper.schemaLocation("BUHDY", KF));
		assertEquals(
			"generic KF1",
			"http://www.buhdy.org/kf/1/star.xsd",
			helper.schemaLocation("BUHDY", KF1));
		assertEquals(
			"generic KF2",
			"http://www.buhdy.org/kf/2/star.xsd",
			helper.schemaLocation("BUHDY", BUHDY_KF2));
		assertEquals(
			"specified",
			"http://www.buhdy.org/geheim.xsd",
			helper.schemaLocation("BUHDY", BUHDY_SECRET));

		assertNull("unknown", helper.schemaLocation("UNKNOWN", KF));

		assertEquals(
			"still fine: " + errorHandler.getMessage(),
			0,
			errorHandler.getSeverity());
	}

	public void testStylesheet() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		// With the wildcard stylesheet template, KF1 gives "kf" for kfidx() and 2003-11-12 for
		// date().
		assertEquals(
			"kfidx date",
			"http://www.buhdy.org/kf/2003-11-12.xsl",
			helper.stylesheet("BUHDY", KF1));
		// Each occurrence of a placeholder is replaced: both kfidx() in the BUHDY_SECRET template
		// become "secret".
		assertEquals(
			"multi kfidx",
			"http://www.buhdy.org/2003-11-12/secret/secret.xsd",
			helper.stylesheet("BUHDY", BUHDY_SECRET));

		assertNull("unknown", helper.stylesheet("UNKNOWN", KF));

		assertEquals(
			"still fine: " + errorHandler.getMessage(),
			0,
			errorHandler.getSeverity());
	}

	/**
	 * The expected namespaces differ from testXmlNS even though the BUHDY.* namespace property is
	 * still set. So the ".uri." properties are expected to take precedence: the base URI is
	 * followed by the date and the stripped id.
	 */
	public void testDeprecatedUriProperty() {
		/*
		 * check that the old but deprecated property is still accepted.
		 */
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".uri.BUHDY",
			"http://www.bodi.org/public-vocabulary");
		System.setProperty(
			KeyFamilyURIMapping.class.getName() + ".uri.BUHDY.BUHDY_SECRET",
			"https://www.bodi.org/secret-vocabulary/3.5/sec");
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		assertEquals(
			"no strip",
			"http://www.bodi.org/public-vocabulary/2003-11-12/kf",
			helper.xmlns("BUHDY", KF));
		assertEquals(
			"number strip",
			"http://www.bodi.org/public-vocabulary/2003-11-12/kf",
			helper.xmlns("BUHDY", KF1));
		assertEquals(
			"agency strip",
			"http://www.bodi.org/public-vocabulary/2003-11-12/kf",
			helper.xmlns("BUHDY", BUHDY_KF));
		assertEquals(
			"agency and number strip",
			"http://www.bodi.org/public-vocabulary/2003-11-12/kf",
			helper.xmlns("BUHDY", BUHDY_KF2));
		assertEquals(
			"exact override",
			"https://www.bodi.org/secret-vocabulary/3.5/sec",
			helper.xmlns("BUHDY", BUHDY_SECRET));

		// A severity of 1 is expected here, unlike the 0 in the other tests, so using the ".uri."
		// properties must log something.
		assertEquals(
			"still fine: " + errorHandler.getMessage(),
			1,
			errorHandler.getSeverity());

		// These properties were added by this test and are not covered by tearDown, so they are
		// removed here.
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".uri.BUHDY");
		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName() + ".uri.BUHDY.BUHDY_SECRET");
	}

	public void testFailingLookup() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		// This URI matches no template result for any registered key family, so the iterator is
		// empty.
		Iterator itor =
			helper.lookup("http://www.bodi.org/vocabulary/2003-11-12/secret");

		assertTrue("no match", !itor.hasNext());
	}

	public void testUniqueLookup() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		// Only BUHDY_SECRET maps to this URI, through its exact override, so exactly one result is
		// expected.
		Iterator itor =
			helper.lookup("https://www.buhdy.org/secret-namespace/3.5/sec");

		assertTrue("exact one", itor.hasNext());
		assertEquals(
			"exact match",
			new ConcreteLookupResult("BUHDY", BUHDY_SECRET),
			itor.next());

		assertTrue("no more", !itor.hasNext());
	}

	public void testAmbiguousLookup() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		// KF and KF1 both map to this URI. BUHDY_KF and BUHDY_KF2 would too, but only two results
		// are expected because only registered key families are searched.
		Iterator itor =
			helper.lookup("http://www.buhdy.org/star-namespace/kf");

		KeyFamilyURIMapping.LookupResult el0 =
			new ConcreteLookupResult("BUHDY", KF);
		KeyFamilyURIMapping.LookupResult el1 =
			new ConcreteLookupResult("BUHDY", KF1);

		// Each result may be either of the two, since the test does not rely on the order of the
		// iterator.
		assertTrue("first", itor.hasNext());
		KeyFamilyURIMapping.LookupResult one =
			(KeyFamilyURIMapping.LookupResult) itor.next();
		assertTrue("first match", one.equals(el0) || one.equals(el1));

		assertTrue("second", itor.hasNext());
		KeyFamilyURIMapping.LookupResult two =
			(KeyFamilyURIMapping.LookupResult) itor.next();
		assertTrue("second match", two.equals(el0) || two.equals(el1));

		assertTrue("not same", !one.equals(two));
		assertTrue("no more", !itor.hasNext());
	}

	public void testAmbiguousAccrossMAsLookup() {
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		// SHARED has this namespace under both BUDDY and BUHDY, so the lookup gives one result for
		// each agency.
		Iterator itor =
			helper.lookup("http://www.bodi.org/shared-vocabulary/3.4/kf2");

		KeyFamilyURIMapping.LookupResult el0 =
			new ConcreteLookupResult("BUDDY", SHARED);
		KeyFamilyURIMapping.LookupResult el1 =
			new ConcreteLookupResult("BUHDY", SHARED);

		assertTrue("first", itor.hasNext());
		KeyFamilyURIMapping.LookupResult one =
			(KeyFamilyURIMapping.LookupResult) itor.next();
		assertTrue("first match", one.equals(el0) || one.equals(el1));

		assertTrue("second", itor.hasNext());
		KeyFamilyURIMapping.LookupResult two =
			(KeyFamilyURIMapping.LookupResult) itor.next();
		assertTrue("second match", two.equals(el0) || two.equals(el1));

		assertTrue("not same", !one.equals(two));
		assertTrue("no more", !itor.hasNext());
	}

	public void testSDMXRegistryConventions() {
		// With this flag set, xmlns is expected to return a URN built from the agency and the id,
		// "BUHDY:KF", instead of the BUHDY.* namespace template.
		System.setProperty(
			KeyFamilyURIMapping.class.getName()
				+ ".useSDMXNamingConventions", "true");
		KeyFamilyURIMapping helper = KeyFamilyURIMapping.getInstance();

		assertEquals("Should use SDMX Registry naming conventions", 
			"urn:sdmx:org.sdmx.infomodel.keyfamily.KeyFamily=BUHDY:KF",
			helper.xmlns("BUHDY", KF));

		System.getProperties().remove(
			KeyFamilyURIMapping.class.getName()
			+ ".useSDMXNamingConventions");
	}

}

/*
 * Checks ComponentHelper through TestComponent instances built with a real, an empty and a null
 * name. It covers the stored name, the log name, the logger and preference lookups, whose values
 * setUp plants as system properties before any component is built.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.logging.Logger;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the ComponentHelper class with TestComponent as helping artifact.
 * @see TestComponent
 */
public class ComponentHelperTest extends TestCase {
	/**
	 * The empty and null names must both leave the instance name out of the log name and
	 * preference key.
	 */
	private final String[] names = {"Sami", "", null,};
	private final TestComponent[] components = new TestComponent[names.length];
	public ComponentHelperTest(final String name) {
		super(name);
	} // <init>(name)
	protected void setUp() {
		// getPreference asks for TestComponent.Sami.someprop; the test expects the package
		// preference node to resolve this to the fully qualified system property set here.
		System.setProperty(TestComponent.class.getName() + ".Sami.someprop", "some");
		System.setProperty(TestComponent.class.getName() + ".anyprop", "any");
		for (int i = 0; i < names.length; i++) components[i] = new TestComponent(names[i]);
	} // setUp()
	public static Test suite() {
		return new TestSuite(ComponentHelperTest.class);
	} // suite()
	public static void main(String[] args) {
		TestRunner.main(new String[] {
			ComponentHelperTest.class.getName()
		});
	} // main(args[])
	public void testName() {
		// assertSame demands the very reference passed in, so null stays null rather than turning
		// into an empty string.
		for (int i = 0; i < names.length; i++) assertSame(names[i], components[i].getName());
	} // testName()
	public void testLogName() {
		assertEquals("Int.ecb.gesmescb.util.TestComponent.Sami", components[0].ch.logName);
		assertEquals("Int.ecb.gesmescb.util.TestComponent", components[1].ch.logName);
		assertEquals("Int.ecb.gesmescb.util.TestComponent", components[2].ch.logName);
	} // testLogName()
	public void testLogger() {
		assertSame(Logger.getLogger("Int.ecb.gesmescb.util.TestComponent.Sami"), components[0].ch.logger);
		assertSame(Logger.getLogger("Int.ecb.gesmescb.util.TestComponent"), components[1].ch.logger);
		assertSame(Logger.getLogger("Int.ecb.gesmescb.util.TestComponent"), components[2].ch.logger);
	} // testLogger()
	public void testPreference() {
		assertEquals("some", components[0].ch.getPreference("someprop", "nix"));
		// Empty and null names add no extension, so both look up TestComponent.anyprop; getting
		// the default "nix" back would mean the lookup missed.
		for (int i = 1; i < names.length; i++) assertEquals("components[" + i + "].anyprop", "any", components[i].ch.getPreference("anyprop", "nix"));
	} // testPreference()
} // ComponentHelperTest

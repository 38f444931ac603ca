/*
 * JUnit tests for Preferences lookups. setUp points the config file property at a test properties
 * file and gets user and system nodes for this class's package; each test then checks get and
 * getInt results, defaults and the fallback to parent nodes.
 */
package Int.ecb.prefs;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test class for Preferences class.
 * 
 * Supplies a test for TestRunner.
 */

//-------
// Class
//-------
public class PreferencesTest extends TestCase
{
	//-----------------------
	// Private Instance Data
	//-----------------------

	private Preferences	_user_pref;
	private Preferences	_system_pref;

	//---------------------------
	// Constructors & Destructors
	//---------------------------
	public PreferencesTest( String name )
	{
		super( name );
	}

	//------------
	// Public API
	//------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp()
	{
		// load test settings
		System.setProperty( "Int.ecb.prefs.config.file",
				"../gesmescb/test/default.test.properties" );
		// The config property is set before Preferences is first used, so its static initializer
		// loads that file; the initializer runs only once, and later setUp calls do not reload.
		// This node has the path "/Int/ecb/prefs".
		_user_pref = Preferences.userNodeForPackage( this );
		_system_pref = Preferences.systemNodeForPackage( this );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown()
	{
		_user_pref = null;
		_system_pref = null;
	}

	public static Test suite()
	{
		return new TestSuite( PreferencesTest.class );
	}

	public static void main( String args[] )
	{
		// Runs the text-mode JUnit runner on this class by name.
		TestRunner.main( new String[] { PreferencesTest.class.getName() } );
	}

	public void testGetDefinedString()
	{
		// The key is tried as "Int.ecb.prefs.TestString", then "Int.ecb.TestString" and
		// "Int.TestString", and finally ".TestString" at the root, whose package name is empty.
		String t = _user_pref.get( "TestString", "not found" );
		Assert.assertEquals( "TestString", t );
	}

	public void testGetDefinedStringSystem()
	{
		String test = "system test string";
		// add test property
		System.setProperty( "Int.ecb.prefs.SystemTestString", test );
		// The system node reads System.getProperty, so the property set just above matches
		// "Int.ecb.prefs" plus "." plus the key on the first try.
		String t = _system_pref.get( "SystemTestString", "not found" );
		Assert.assertEquals( test, t );
	}

	public void testGetUndefinedString()
	{
		String def = "not found";
		String t = _user_pref.get( "UndefinedString", def );
		Assert.assertEquals( def, t );
	}

	public void testGetDefinedInt()
	{
		int t = _user_pref.getInt( "TestInt", 9999 );
		Assert.assertEquals( 100, t );
	}

	public void testGetUndefinedInt()
	{
		int def = 9999;
		int t = _user_pref.getInt( "TestInt2", def );
		Assert.assertEquals( def, t );
	}

	public void testGetStringAsInt()
	{
		int def = 9999;
		// getInt catches the NumberFormatException and returns def, while get still returns the
		// raw string.
		int t = _user_pref.getInt( "TestNotInt", def );
		Assert.assertEquals( def, t );
		// test if String is still valid
		String s = _user_pref.get( "TestNotInt", "not found" );
		Assert.assertEquals( "TestNotInt", s );
	}

	public void testRootNode()
	{
		Preferences root = Preferences.userRoot();
		Assert.assertNotNull( root );
		Assert.assertEquals( 100, root.getInt( "TestInt", 9999 ) );
		Assert.assertEquals( 9999, root.getInt( "TestInt2", 9999 ) );
		Assert.assertEquals( "TestString", root.get( "TestString", "not found" ) );
		Assert.assertEquals( "not found", root.get( "TestString2", "not found" ) );
	}

	public void testAbsoluteNode()
	{
		String nodePath = "/test1/test2";
		// Creating "/test1/test2" also creates "/test1" and links it to the root, so a missing key
		// is tried under "test1.test2", then "test1", then the root.
		Preferences p2 = Preferences.userRoot().node( nodePath );
		Assert.assertNotNull( p2 );
		Assert.assertEquals( 100, p2.getInt( "TestInt", 9999 ) );
		Assert.assertEquals( 9999, p2.getInt( "TestInt2", 9999 ) );
		Assert.assertEquals( "TestString", p2.get( "TestString", "not found" ) );
		Assert.assertEquals( "not found", p2.get( "TestString2", "not found" ) );
	}

	public void testRelativeNode()
	{
		String nodePath = "test1/test2";
		// "test1/test2" joined to the root path "/" gives "/test1/test2". That is the same map key
		// as in testAbsoluteNode, so both tests get the same cached node.
		Preferences p2 = Preferences.userRoot().node( nodePath );
		Assert.assertNotNull( p2 );
		Assert.assertEquals( 100, p2.getInt( "TestInt", 9999 ) );
		Assert.assertEquals( 9999, p2.getInt( "TestInt2", 9999 ) );
		Assert.assertEquals( "TestString", p2.get( "TestString", "not found" ) );
		Assert.assertEquals( "not found", p2.get( "TestString2", "not found" ) );
	}

	public void testGetParentString()
	{
		String nodePath = "/test1/test2";
		Preferences p2 = Preferences.userRoot().node( nodePath );
		Assert.assertNotNull( p2 );
		// This passes if any node on the path from "/test1/test2" up to the root defines the key.
		Assert.assertEquals( "RootTestString", p2.get( "RootTestString",
				"not found" ) );
	}

	public void testGetParent()
	{
		String nodePath = "/test1/test2";
		Preferences p2 = Preferences.userRoot().node( nodePath );
		Assert.assertNotNull( p2 );
		Assert.assertEquals( "RootTestString", p2.get( "RootTestString",
				"not found" ) );
	}
}

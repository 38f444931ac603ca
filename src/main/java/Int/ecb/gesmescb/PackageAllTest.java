/*
 * Gathers this package's suite and the suites of its subpackages into one named suite, so that a
 * single run covers the whole package tree.
 */
package Int.ecb.gesmescb;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * 
 * Testcase of all test cases for {@link Int.ecb.gesmescb}.
 *
 */
public final class PackageAllTest extends TestCase{
	
	public PackageAllTest(String name) {
		super(name);
	}

	public static Test suite(){
		TestSuite suite = new TestSuite(PackageAllTest.class.getName());
		suite.addTest(Int.ecb.gesmescb.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.conversion.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.csv.PackageTest.suite());
		// The database subpackage adds its own PackageAllTest, so its sub-suites are nested one
		// level deeper.
		suite.addTest(Int.ecb.gesmescb.database.PackageAllTest.suite());
		suite.addTest(Int.ecb.gesmescb.edifact.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.error.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.essbase.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.event.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.fame.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.metabase.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.semanticchecker.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.sieve.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.sql.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.time.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.util.PackageTest.suite());
		suite.addTest(Int.ecb.gesmescb.xml.PackageTest.suite());
		return suite;
	}
	/**
	 * The runner finds the static suite() method by reflection, so this also runs everything added
	 * above.
	 */
	public static void main(String[] arg){
		TestRunner.main(new String[]{PackageAllTest.class.getName()});
	}

}

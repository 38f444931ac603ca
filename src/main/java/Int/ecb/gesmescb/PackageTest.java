/*
 * Collects the test classes of this package only into one named suite, in the order they are
 * added; PackageAllTest includes it next to the subpackage suites.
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
public final class PackageTest extends TestCase{
	
	public PackageTest(String name) {
		super(name);
	}

	public static Test suite(){
		TestSuite suite = new TestSuite(PackageTest.class.getName());

		// Tests run in the order they are added to the suite.
		suite.addTest(InterchangeBeginTest.suite());
		suite.addTest(InterchangeEndTest.suite());

		suite.addTest(ContactChannelTest.suite());
		suite.addTest(ContactTest.suite());
	
		suite.addTest(MessageBeginTest.suite());
		suite.addTest(MessageEndTest.suite());
		suite.addTest(AbstractStructuralDefinitionTest.suite());
		suite.addTest(CodeListTest.suite());
		suite.addTest(StatisticalConceptTest.suite());
		suite.addTest(KeyFamilyComponentTest.suite());
		suite.addTest(KeyFamilyTest.suite());
		suite.addTest(AbstractCubeTest.suite());
		
		// ObservationTest relies on the transserialize helper in AttributeTest, not on
		// AttributeTest's suite, which is added after it.
		suite.addTest(ObservationTest.suite());

		suite.addTest(TimeSeriesTest.suite());

		suite.addTest(AttributeTest.suite());
		
		suite.addTest(TextFormatTest.suite());
		
		return suite;
	}
	public static void main(String[] arg){
		TestRunner.main(new String[]{PackageTest.class.getName()});
	}

}

/*
 * Gathers the suites of this package's test classes into one suite so they can run in a single
 * pass, either from a JUnit runner calling suite or from the command line through main. Each child
 * class supplies its own static suite method, and the order of the addTest calls is the order in
 * which they run.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PackageTest extends TestCase {
	public PackageTest(String name) {
		super(name);
	}
	
	public static Test suite() {
		// The parent suite is named after this class; each addTest below appends one child suite.
		TestSuite suite = new TestSuite((packageTestClass == null ? (packageTestClass = classForName("Int.ecb.gesmescb.util.PackageTest")) : packageTestClass).getName());
		suite.addTest(ComponentHelperTest.suite());
		suite.addTest(KeyTokenizerTest.suite());
		suite.addTest(LoggingPropertiesReaderTest.suite());
		suite.addTest(JointIteratorTest.suite());
		suite.addTest(TimeSeriesJoinerTest.suite());
		suite.addTest(InstanceOfConditionTest.suite());
		suite.addTest(EqualsConditionTest.suite());
		suite.addTest(CombinedConditionTest.suite());
		suite.addTest(KeyEqualsConditionTest.suite());
		suite.addTest(IntervalEqualsConditionTest.suite());
		suite.addTest(SubcubeConditionTest.suite());
		suite.addTest(AttachmentLevelEqualsConditionTest.suite());
		suite.addTest(CubeClassConditionTest.suite());
		suite.addTest(FilterIteratorTest.suite());
		suite.addTest(UniqueIteratorTest.suite());
		suite.addTest(KeyExtractorTest.suite());
		suite.addTest(SiblingGroupKeyExtractorTest.suite());
		suite.addTest(ObsIntervalExtractorTest.suite());
		suite.addTest(StringsTest.suite());
		suite.addTest(ObservationMapTest.suite());
		suite.addTest(CoordinateCollectorTest.suite());
		suite.addTest(PackagePropertiesTest.suite());
		suite.addTest(DecimalsTrimmerTest.suite());
		suite.addTest(EXDIParameterFilterTest.suite());
		suite.addTest(InterchangeBeginOverwriterTest.suite());
		suite.addTest(MessageBeginOverwriterTest.suite());
		suite.addTest(RuleBasedMapperTest.suite());
		suite.addTest(SimpleRuleBasedMapperTest.suite());
		return suite;
	}
	
	public static void main(String args[]) {
		// Hands this class's name to the text runner, which calls suite and runs every added test.
		String[] testCaseName = {(packageTestClass == null ? (packageTestClass = classForName("Int.ecb.gesmescb.util.PackageTest")) : packageTestClass).getName()};
		TestRunner.main(testCaseName);
	}
	
	static Class packageTestClass;
	
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError so suite and main need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

/*
 * Checks with JUnit that InstanceOfCondition matches through Class.isInstance. A String condition
 * accepts a string and rejects the test case itself. A FilterIterator.Condition condition accepts
 * another condition but not the interface's own Class object, and null handling is compared
 * against the instanceof operator.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test for class <a href="InstanceOfCondition.html">InstanceOfCondition</a>.
 */

public class InstanceOfConditionTest
    extends TestCase
{
    public InstanceOfConditionTest (String name)
    {
        super(name);
    }

    public static Test suite ()
    {
	TestSuite suite = new TestSuite(testClass == null
		   ? (testClass = classForName("Int.ecb.gesmescb.util.InstanceOfConditionTest"))
					: testClass);

	return suite;
    }

    public static void main (String[] arg)
    {
	String[] testCaseName = {
        (testClass == null
	 ? (testClass = classForName("Int.ecb.gesmescb.util.InstanceOfConditionTest"))
		     : testClass).getName()
        };

	TestRunner.main(testCaseName);
    }

    public void test ()
    {
	FilterIterator.Condition condition1
	    = new InstanceOfCondition (stringClass == null
    ? (stringClass = classForName("java.lang.String"))
				       : stringClass);

	assertTrue("string",     condition1.accept("Hello, world!"));
	assertTrue("no string",  !condition1.accept(this));
	// null instanceof String is false, so the condition must reject null.
	assertEquals("null1", null instanceof String,
		     condition1.accept(null));

	FilterIterator.Condition condition2
	    = new InstanceOfCondition
        (conditionClass == null
	  ? (conditionClass = classForName("Int.ecb.gesmescb.util.FilterIterator$Condition"))
	  : conditionClass);

	assertTrue("condition", condition2.accept(condition1));
	// A Class object is not an instance of the type it represents, so the condition rejects it.
	assertTrue("no condition", !condition2.accept(conditionClass == null ? (conditionClass = classForName("Int.ecb.gesmescb.util.FilterIterator$Condition")) : conditionClass));
	assertEquals("null2", null instanceof FilterIterator.Condition,
		     condition2.accept(null));
    }

    static Class classForName (String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError (e.getMessage());
	}
    }

    /**
     * These Class objects are filled on the first lookup and reused by later calls.
     */
    static Class testClass;
    static Class stringClass;
    static Class conditionClass;
}

/*
 * Checks with JUnit that an EqualsCondition accepts a string equal to the one it was built with
 * and rejects a different one. The suite and main methods load this test class by name once and
 * cache it in a static field.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test for class <a href="EqualsCondition.html">EqualsCondition</a>.
 */

public class EqualsConditionTest
    extends TestCase
{
    public EqualsConditionTest (String name)
    {
	super (name);
    }

    public static Test suite ()
    {
	TestSuite suite = new TestSuite(testClass == null
					? (testClass = 
					   classForName("Int.ecb.gesmescb.util.EqualsConditionTest"))
					: testClass);

	return suite;
    }

    public static void main (String [] arg)
    {
	String [] testCaseName = {
	    (testClass == null
	     ? (testClass = classForName("Int.ecb.gesmescb.util.EqualsConditionTest"))
	     : testClass).getName()
	    };
	TestRunner.main(testCaseName);
    }

    public void test ()
    {
	FilterIterator.Condition condition
	    = new EqualsCondition("This is no insult");

	// Acceptance goes through String.equals, so an equal string passes even when it is a different
	// object.
	assertTrue("equals",  condition.accept("This is no insult"));
	assertTrue("differs", !condition.accept("This is an insult"));
    }

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so the static callers need no
     * throws clause.
     */
    static Class classForName (String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError (e.getMessage());
	}
    }

    static Class testClass;
}

/*
 * Drives a FilterIterator with InstanceOfCondition over a fixed list of six mixed objects,
 * including a null and a Class object. Each pass checks that the iterator yields exactly the
 * matching elements in list order and then throws NoSuchElementException. The three passes cover
 * two matches, one match and none.
 */
package Int.ecb.gesmescb.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test for class <a href="FilterIterator.html">FilterIterator</a>.
 */

public class FilterIteratorTest
    extends TestCase
{
    public FilterIteratorTest (String name)
    {
      super(name);
    }

    public static Test suite ()
    {
	TestSuite suite = new TestSuite(testClass == null
		? (testClass = classForName("Int.ecb.gesmescb.util.FilterIteratorTest"))
					: testClass);
	return suite;
    }

    public static void main (String[] arg)
    {
	String[] testCaseName = {
        (testClass == null
        ? (testClass = classForName("Int.ecb.gesmescb.util.FilterIteratorTest"))
		     : testClass).getName()
        };
	TestRunner.main(testCaseName);
    }

    public void test ()
    {
	Object hello = "Hi";
	Object t = Boolean.TRUE;
	// normality is the Class object for System, which is neither a String nor a Boolean, so every
	// filter here must skip it.
	Object normality = (systemClass == null
			    ? (systemClass = classForName("java.lang.System"))
			    : systemClass);
	// The null entry checks that a condition is handed null without failing, since
	// Class.isInstance returns false for it.
	Object d = null;
	Object me = this;
 	Object waql = "Waql";

 	Collection allObjects
	    = Arrays.asList(new Object[] { hello, t, normality, d, me, waql });

 	// Each pass takes a fresh iterator from the list because the FilterIterator constructor
 	// already consumes elements up to the first match.
 	Iterator stringIterator = new FilterIterator
 	    (new InstanceOfCondition(stringClass == null
        ? (stringClass = classForName("java.lang.String"))
				     : stringClass),
	     allObjects.iterator());
 	assertTrue("Has all", stringIterator.hasNext());
 	assertSame(hello, stringIterator.next());
 	assertTrue("Has more", stringIterator.hasNext());
 	assertSame(waql, stringIterator.next());
 	// Finding no further match ran the underlying iterator to its end, so hasNext is now false.
 	assertTrue("Had all", !stringIterator.hasNext());
 	try {
 	    stringIterator.next();
 	    fail("Really had them");
 	} catch (NoSuchElementException nse) {
 	    /* Ignore. */
 	}

 	Iterator booleanIterator = new FilterIterator
	    (new InstanceOfCondition
	     (booleanClass == null
	     ? (booleanClass = classForName("java.lang.Boolean"))
	      : booleanClass),
	     allObjects.iterator());
 	assertTrue("Has one", booleanIterator.hasNext());
 	assertSame(t, booleanIterator.next());
 	assertTrue("Had one", !booleanIterator.hasNext());
 	try {
 	    booleanIterator.next();
 	    fail("Really had it");
	} catch (NoSuchElementException nse) {
 	    /* Ignore. */
 	}

	Iterator compilerIterator = new FilterIterator
	    (new InstanceOfCondition
	     (compilerClass == null
	     ? (compilerClass = classForName("java.lang.Compiler"))
	      : compilerClass),
	     allObjects.iterator());
	// No list element is a Compiler, so hasNext is false straight after construction.
	assertTrue("Has none", !compilerIterator.hasNext());
	try {
	    compilerIterator.next();
	    fail("Really found nothing");
	} catch (NoSuchElementException nse) {
 	    /* Ignore. */
 	}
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
     * Class objects are cached here after their first lookup by name.
     */
    static Class testClass;
    static Class systemClass;
    static Class stringClass;
    static Class booleanClass;
    static Class compilerClass;
}

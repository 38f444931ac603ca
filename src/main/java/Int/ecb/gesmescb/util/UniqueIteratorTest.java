/*
 * Feeds UniqueIterator eight strings holding three distinct values, each repeated, and checks that
 * exactly three values come out, one of each, with nothing after them.
 */
package Int.ecb.gesmescb.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Module tests for UniqueIterator
 *
 */
public class UniqueIteratorTest extends TestCase {

	public UniqueIteratorTest(String name) {
		super(name);
	}

	public void test() {
		Collection collection = new ArrayList();
		collection.add("oops");
		collection.add("whoop");
		collection.add("yoobeedoo");
		collection.add("whoop");
		collection.add("yoobeedoo");
		collection.add("whoop");
		collection.add("oops");
		collection.add("yoobeedoo");
		Iterator unique = new UniqueIterator(collection.iterator());
		boolean oops = false;
		boolean whoop = false;
		boolean yoobeedoo = false;
		// Takes exactly three elements without calling hasNext, since three distinct strings are
		// expected. Order is not assumed, so each flag is set by OR-ing in an equality test.
		for (int i = 0; i < 3; i++) {
			String string = (String) unique.next();
			oops |= string.equals("oops");
			whoop |= string.equals("whoop");
			yoobeedoo |= string.equals("yoobeedoo");
		}
		assertTrue("Want to get \"oops\"", oops);
		assertTrue("Want to get \"whoop\"", whoop);
		assertTrue("Want to get \"yoobeedoo\"", yoobeedoo);
		// Duplicates still left in the source after the third distinct value must be skipped, so
		// hasNext has to report false.
		assertTrue("Expecting only three", ! unique.hasNext());
	}
	/**
	 *  Entry point for starting this testsuite as an application
	 *
	 * @param  arg  the command line arguments
	 */
	public static void main(String[] arg) {
		TestRunner.main(new String[] { UniqueIteratorTest.class.getName()});
	}

	/**
	 *  A test suite for the UniqueIteratorTest
	 *
	 * @return  The test suite
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite(UniqueIteratorTest.class);
		return suite;
	}
}

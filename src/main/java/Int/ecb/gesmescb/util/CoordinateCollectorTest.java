/*
 * Walks one CoordinateCollector through its life cycle. Lookups before any key fail, the first key
 * fixes the dimension count, codes are numbered in order of first appearance, and a key of another
 * length is rejected. After clear the collector is sized anew by the next key.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CoordinateCollectorTest extends TestCase {
	public CoordinateCollectorTest(final String name) {
		super(name);
	} // <init>(name)
	public static Test suite() {
		return new TestSuite(CoordinateCollectorTest.class);
	} // suite()
	public static void main(java.lang.String[] args) {
		TestRunner.main(new String[] {
			CoordinateCollectorTest.class.getName()
		});
	} // main(args[])
	public void testEmpty() throws Exception {
		final CoordinateCollector collector = new CoordinateCollector();
		try {
			collector.getIndex(0, "E");
			fail("Must recognise absence of keys.");
		} catch (IllegalStateException e) {
			/* ok. */
		}
		collector.addKey("H");
		try {
			collector.getIndex(0, "Q");
			fail("Q not registered.");
		} catch (UnknownCodeException e) {
			/* ok. */
		}
		assertEquals("H is in.", 0, collector.getIndex(0, "H"));
		collector.addKey("Q");
		assertEquals("Q is in.", 1, collector.getIndex(0, "Q"));
		collector.addKey("A");
		assertEquals("A is in.", 2, collector.getIndex(0, "A"));
		try {
			// "A.P" has two tokens while "H" sized the collector to one dimension, so addKey
			// throws before any map changes and A keeps index 2.
			collector.addKey("A.P");
			fail("Must recognise dimension count mismatch.");
		} catch (DimensionCountException e) {
			/* ok. */
		}
		try {
			// Only dimension 0 exists, so indexing dimensionMaps[1] fails with the array exception
			// rather than UnknownCodeException.
			collector.getIndex(1, "E");
			fail("Must recognise too high index.");
		} catch (ArrayIndexOutOfBoundsException e) {
			/* ok. */
		}
		collector.clear();
		try {
			collector.getIndex(0, "E");
			fail("Must respect clear.");
		} catch (IllegalStateException e) {
			/* ok. */
		}
		// The collector now takes two dimensions and numbers each separately, so A and P both get
		// 0 while Q and BE both get 1.
		collector.addKey("A.P");
		collector.addKey("Q.BE");
		assertEquals("First A", 0, collector.getIndex(0, "A"));
		assertEquals("Second Q", 1, collector.getIndex(0, "Q"));
		assertEquals("First P", 0, collector.getIndex(1, "P"));
		assertEquals("Second BE", 1, collector.getIndex(1, "BE"));
	} // testEmpty()
} // CoordinateCollectorTest

package Int.ecb.gesmescb.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * <p> Test cases for MapStack class.
 */

public class MapStackTest extends TestCase
{

/**
 * Initialise a test.
 *
 * @param name String
 *	String name of the test that the constructor creates.
 */

public MapStackTest(String name)
  { super(name); }

/**
 * Create a test suite for TestRunner.
 */

public static Test suite()
  { return new TestSuite(mapStackTestClass == null ? (mapStackTestClass = loadClass("Int.ecb.gesmescb.xml.MapStackTest")) : mapStackTestClass); }

/**
 * Main program.  Just run as a test.
 *
 * @param arg command line arguments (unused)
 */

public static void main(String arg[])
  {
  // The test class is looked up by name once and kept in mapStackTestClass. loadClass turns a
  // missing class into a NoClassDefFoundError.
  String[] testCaseName = { (mapStackTestClass == null ? (mapStackTestClass = loadClass("Int.ecb.gesmescb.xml.MapStackTest")) : mapStackTestClass).getName() };
  junit.textui.TestRunner.main(testCaseName);
  }

/**
 * Test push and pop.
 */

public void testPushPop()
  { 
  Map map1 = new TreeMap();
  Map map3 = new HashMap();

  MapStack stack = new MapStack();

  // Popping an empty stack returns null and does not throw. The final assertion depends on this
  // too.
  assertNull(stack.pop());

  // Push two given maps around an empty one
  stack.push(map1);
  // push() with no argument adds a fresh map. The second pop therefore yields a map that is
  // neither map1 nor map3.
  stack.push();
  stack.push(map3);

  assertSame(map3, stack.pop());

  assertNotNull(stack.pop());

  assertSame(map1, stack.pop());

  assertNull(stack.pop());
  }

/**
 * Test put/get and pop.
 */

public void testPushPutGetPop()
  { 
  MapStack stack = new MapStack();

  stack.push();
  stack.put("FREQ", "M");

  assertEquals("M", stack.get("FREQ"));

  stack.push();
  stack.put("TIME", "2002-08-20");

  // A key put into a lower map stays visible through get() after another push.
  assertEquals("M", stack.get("FREQ"));
  assertEquals("2002-08-20", stack.get("TIME"));
  // put() writes into the top map only, so this shadows the lower "M" instead of replacing it.
  stack.put("FREQ", "MM");
  assertEquals("MM", stack.get("FREQ"));

  Map map2 = stack.pop();

  // After the pop the lower value shows again. This proves the "MM" put never touched map1.
  assertEquals("M", stack.get("FREQ"));
  assertNull(stack.get("TIME"));


  Map map1 = stack.pop();

  // With every map popped, get() finds nothing and returns null.
  assertNull(stack.get("FREQ"));

  assertEquals("M", map1.get("FREQ"));
  assertNull(map1.get("TIME"));

  assertEquals("MM", map2.get("FREQ"));
  assertEquals("2002-08-20", map2.get("TIME"));

  }

/**
 * Test iteration over the entries of the top map.
 */

public void testTopEntryIterator()
  { 
  Iterator i;

  MapStack stack = new MapStack();
  stack.push(new TreeMap());
  stack.put("FREQ", "M");
  stack.put("REF_AREA", "FR");
  stack.put("TIME", "2002-08-20");

  i = stack.topEntryIterator();

  // The order FREQ, REF_AREA, TIME comes from the TreeMap's key sorting. With a HashMap on top
  // these three next() calls would have no fixed order.
  Map.Entry freq = (Map.Entry)i.next();
  Map.Entry ref_area = (Map.Entry)i.next();
  Map.Entry time = (Map.Entry)i.next();

  assertTrue("no more", !i.hasNext());
  assertEquals(   "FREQ", freq.getKey());
  assertEquals(       "M", freq.getValue());
  assertEquals("REF_AREA", ref_area.getKey());
  assertEquals(      "FR", ref_area.getValue());
  assertEquals(   "TIME", time.getKey());
  assertEquals("2002-08-20", time.getValue());
  }

 /**************************************************************/

static Class loadClass(String classname)
  {
  // The checked exception becomes an Error, so suite() and main() need no throws clause.
  try
    { return Class.forName(classname); }
  catch (ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage()); }
  }

/* data **********************************************************/

static Class mapStackTestClass; // Cached test class.

}

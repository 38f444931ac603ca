package Int.ecb.gesmescb.xml;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * <p> A stack of maps with inheritance of keys.
 *
 * <p> Each pushed map is one level, e.g. the attributes of one
 * XML element. {@link #get(String)} looks a key up from the top
 * map downwards, so a value in an upper map shadows the same key
 * in the maps below it, while {@link #put(String,String)} always
 * writes into the top map.
 *
 * @see CubeReader
 */

public class MapStack
{

/* Constructors **************************************************/

/**
 * Create an empty map stack.
 */

public MapStack()
  {
  stack = new Stack();
  }

/* Methods *******************************************************/

/**
 * Push a fresh, empty map.
 *
 * <p>The map is a <code>TreeMap</code>, so its entries iterate in
 * key order.
 */

public void push()
  { push(new TreeMap()); }

/**
 * Push a given map.
 *
 * @param map map that becomes the top level.
 */

public void push(Map map)
  { stack.push(map); }

/**
 * Pop the top map.
 *
 * @return the map removed from the top, or <b>null</b> if the stack is empty.
 */

public Map pop()
  {
  if (stack.isEmpty())
    return null;

  return (Map)stack.pop();
  }

/**
 * Put a key and value into the top map.
 *
 * @param key key to set.
 * @param value value to set.
 */

public void put(String key, String value)
  { ((Map)stack.peek()).put(key, value); }

/**
 * Look up a key, starting from the top map.
 *
 * @param key key to look up.
 * @return value of the uppermost map that holds the key, or <b>null</b> if none does.
 */

public String get(String key)
  {
  for (ListIterator maps = stack.listIterator(stack.size()); maps.hasPrevious();)
    {
    Map map = (Map)maps.previous();
    if (map.containsKey(key))
      return (String)map.get(key);
    }

  return null;
  }

/**
 * Iterate over the entries of the top map only.
 *
 * @return iterator of <code>Map.Entry</code> objects of the top map.
 */

public Iterator topEntryIterator()
  { return ((Map)stack.peek()).entrySet().iterator(); }

/**
 * Give the stack of maps itself, the bottom map first.
 *
 * @return the underlying stack of maps.
 */

public Stack getStack()
  { return stack; }

/* Fields ********************************************************/

/**
 * The maps, the bottom one first and the top one last.
 */

private final Stack stack;

}

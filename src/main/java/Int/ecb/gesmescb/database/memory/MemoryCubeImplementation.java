package Int.ecb.gesmescb.database.memory;

import Int.ecb.gesmescb.database.HierarchicalCubeImplementation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hierarchical store (memory implementation) for {@link Cube} instances.
 * This implementation maintains the contents in two embedded tables.
 */
public class MemoryCubeImplementation
implements HierarchicalCubeImplementation
{

	/** Attributes (concept - representation) */
	private final Map	attributes = 
		new HashMap();
	
	/** Children (key - hierarchy cube implementation) */
	private final Map	children = 
		new HashMap();




	/**
	 * Return an iterator to iterate through the attributes.
	 * The iteration order is non-specified as a hash map is used as
	 * implementation.
	 * 
	 * @return Iterator to iterate through the attributes;
	 * 		keys are the concept identifiers and values the corresponding
	 * 		attr reps;
	 * 		both are of type {@link java.lang.String String}
	 */
	public Iterator iterateAttributes()
	{
		// The iterator is a view on the live table, so changing attributes while iterating, other
		// than through the iterator itself, makes it fail.
		return attributes.entrySet().iterator();
	}




	/**
	 * Return the representation of an attribute.
	 * 
	 * @param conceptId	concept for which to return the corresponding attr rep
	 * @return representation or <code>null</code> if not found
	 */
	public String getAttribute(String conceptId)
	{
		// The cast cannot fail because setAttribute is the only place that stores into this table,
		// and it stores only strings.
		return (String)attributes.get(conceptId);
	}




	/**
	 * Store an attribute in the cube.
	 * 
	 * @param conceptId	identifier (= key) of the concept
	 * @param value	the attr rep
	 */
	public void setAttribute(String conceptId, String value)
	{
		attributes.put(conceptId, value);
	}




	/**
	 * Remove an attribute.
	 * Removing a non-existent attribute does not signal an error.
	 * 
	 * @param conceptId	key of the concept for which to remove the attr rep
	 */
	public void removeAttribute(String conceptId)
	{
		attributes.remove(conceptId);
	}




	/**
	 * Create a sub-cube to be placed in the hierarchy below this cube.
	 * 
	 * @param key	the identifier (= key) for the sub-cube within the
	 * 		current hierarchy node
	 * @return the created sub-cube
	 * @throws IllegalStateException	if a child with key <code>key</code> 
	 * 		already exists for this node
	 */
	public HierarchicalCubeImplementation createChild(String key)
	{
		// The child is built before the key check so that a single put both tests for and inserts
		// the key.
		HierarchicalCubeImplementation child = 
			new MemoryCubeImplementation();
		Object old = 
			children.put(key, child);
		if (null != old)
		{
			// On a duplicate key the existing child is put back, so a failed call leaves the
			// hierarchy unchanged and the new cube is discarded.
			children.put(key, old);
			throw new IllegalStateException("Child cube with key \""
				+ key + "\" already exists");
		}
		return child;
	}




	/**
	 * Checks if a sub-cube with the given key exists in the hierarchy below
	 * this cube.
	 * 
	 * @param key	the identifier (= key) for the sub-cube within the
	 * 		current hierarchy node
	 * @return <code>true</code> if the child cube exists, <code>false</code>
	 * 		otherwise
	 * 	
	 */
	public boolean existsChild(String key)
	{
		return children.containsKey(key);
	}




	/**
	 * Return an iterator to iterate through the identifiers (= keys)
	 * of the sub-cubes in the hierarchy below this instance.
	 * Order of the iteration is non-specified as an hash map is used as
	 * implementation.
	 * 
	 * @return iterator
	 */
	public Iterator iterateChildKeys() 
	{
		return children.keySet().iterator();
	}




	/**
	 * Return a specific sub-cube.
	 * 
	 * @param key	identifier (= key) of the sub-cube within the current
	 * 		hierarchy node
	 * @return the sub-cube or <code>null</code> if not found
	 */
	public HierarchicalCubeImplementation getChild(String key)
	{
		return (HierarchicalCubeImplementation)children.get(key);
	}




	/**
	 * Remove a sub-cube.
	 * 
	 * @param key	identifier (= key) of the sub-cube within the current
	 * 		hierarchy node
	 */
	public void removeChild(String key)
	{
		// Removing a child drops its whole subtree; a missing key is not an error.
		children.remove(key);
	}




	/**
	 * Check if the cube contains any data.
	 * 
	 * @return <code>true</code> if the cube is completely empty
	 */
	public boolean isEmpty()
	{
		// A cube that holds only empty children still counts as non-empty, since only the size of
		// the child table is checked.
		return attributes.isEmpty() 
			&& children.isEmpty();
	}

}

package Int.ecb.gesmescb.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintains an array index per dimension for the codes of keys in SDMX matrices.
 * You don't have to assign a zero index to any particular code first.
 * Just use addKey(String) with some true keys occurring in the data set.
 * The first time a code is found in one dimension, it gets zero
 * and any following one gets the next higher one. So the coordinates
 * are filled in the order in which the codes appear in the added keys.
 * Once all coordinates are collected,
 * getIndex(int, String) can be used to translate the key codes into coordinates.
 * Reusable object. After clear() it can be filled again with different keys.
 */
public class CoordinateCollector {
	/**
	 * One map per dimension from code to index.
	 */
	private Map[] dimensionMaps = null;
	/**
	 * Creates an empty collector.
	 */
	public CoordinateCollector() {
	} // <init>
	/**
	 * Adds unknown keys and registers these new known ones' coordinates.
	 * The first time it is called in a scope,
	 * the array size is set to the number of dimensions
	 * in the key passed as a parameter.
	 * All further keys must have the same number of dimensions.
	 * Nevertheless, the HashMap for each dimension
	 * may grow as needed with any incoming new code.
	 * @param key a dotted key like &quot;11.YA&quot;.
	 * 	Implicitly dimension 0 gets &quot;11&quot; and 1 gets &quot;YA&quot;.
	 * @throws DimensionCountException
	 * 	iff the same instance was used for a
	 * 	previous key of a different length.
	 */
	public void addKey(final String key) throws DimensionCountException {
		/*
		 * Get the components.
		 */
		final List coordinates = new ArrayList();
		final KeyTokenizer tokenizer = new KeyTokenizer(key);
		while (tokenizer.hasNext()) coordinates.add(tokenizer.nextToken());
		/*
		 * Make sure to have an array of Map objects ready sized appropriately.
		 */
		if (null == dimensionMaps) {
			// The first key after construction or clear() fixes the dimension count for every
			// later key.
			dimensionMaps = new Map[coordinates.size()];
			for (int i = 0; i < dimensionMaps.length; i++) dimensionMaps[i] = new HashMap();
		} else if (dimensionMaps.length != coordinates.size())
			throw new DimensionCountException("Series key \"" + key + "\" should have " + dimensionMaps.length + " dimensions, but has " + coordinates.size() + ".");
		/*
		 * Add yet unknown coordinates to the proper dimensions.
		 */
		final Iterator iterator = coordinates.iterator();
		// The count check above runs before any map is touched, so a rejected key registers
		// nothing; it also guarantees iterator.next() never runs out here.
		for (int i = 0; i < dimensionMaps.length; i++) {
			final String coordinate = (String)iterator.next();
			// A known code keeps its index. New codes get the map size before insertion, so
			// indices run 0, 1, 2 by first appearance: after "A.P" and "Q.BE", Q is 1 in dimension
			// 0 and BE is 1 in dimension 1.
			if (!dimensionMaps[i].containsKey(coordinate))
				dimensionMaps[i].put(coordinate, new Integer(dimensionMaps[i].size()));
		} // dimensions
	} // addKey(String)
	/**
	 * Looks up the array index of a given coordinate value
	 * in the specified dimension.
	 * @param dimIndex the index of the dimension of interest.
	 * <br>ArrayIndexOutOfBoundsException if dimIndex is too large.
	 * @param coordinate the coordinate value, e.g. &quot;Q&quot;.
	 * @return the found array index.
	 * @throws UnknownCodeException if there was not exactly this value in this dimension
	 * 	yet passed to addKey(String).
	 * @throws IllegalStateException if called before {@link #addKey} is.
	 */
	public int getIndex(final int dimIndex, final String coordinate) throws UnknownCodeException {
		/*
		 * Ensure that keys have been added;
		 * otherwise, this method is premature.
		 */
		if (null == dimensionMaps)
			throw new IllegalStateException("No keys registered yet.");
		/*
		 * Find the registered coordinate.
		 */
		final Integer index = (Integer)dimensionMaps[dimIndex].get(coordinate);
		/*
		 * Throw an informative exception, if the coordinate has not be registered.
		 */
		if (null == index)
			throw new UnknownCodeException("Dimension[" + dimIndex + "] does not know code \"" + coordinate + "\".");
		// A dimIndex outside 0 to count-1 never gets here, because the array access above throws
		// ArrayIndexOutOfBoundsException.
		return index.intValue();
	} // getIndex(int, String)
	/**
	 * Resets the collector to just after construction status.
	 */
	public void clear() {
		// Dropping the maps also drops the dimension count, so the next key may have any number of
		// dimensions.
		dimensionMaps = null;
	} // clear()
} // CoordinateCollector

package Int.ecb.gesmescb.database;

import java.util.Collections;
import java.util.Iterator;

/**
 * Adaper class for HierarchicalCubeImplementations to support
 * the HierarchicalCube interface.
 * This class is responsible for three tasks:
 * <ul>
 * <li>
 * It handles that queries to a cube implementation which was not yet
 * created assume that it is empty, while command operations actually
 * create the cube implementation and queue them up to the existing
 * cube implementation.
 * </li>
 * <li>
 * It maintains the contract that empty cube implementations disappear
 * as soon as operations are executed which possibly result in
 * empty implemenations.
 * </li>
 * <li>
 * It cubifies(!) of course the cube implementation, i.e. whenever a
 * cube implementation is returned as a result to some query,
 * this query result is actually not a cube implementation, but
 * rather a cubifier (us) built from the cube implementation.
 * </li>
 * </ul>
 *
 */
public abstract class HierarchicalCubifier extends AbstractHierarchicalCube
{
    /**
     * Ensure that this class is only instantiatable from inside
     * this package or its children and is not considered to be part
     * of the interface.
     */
    HierarchicalCubifier()
    {
    }

    /**
     * An implementation that was never created counts as empty.
     */
    public boolean isEmpty()
    {
        HierarchicalCubeImplementation implementation = getCubeImplementation();
        return implementation == null || implementation.isEmpty();
    }

    /**
     * Creates a new HierarchicalCubifier for a given
     * HierarchicalCubeImplementation. Actually builds a
     * HierarchicalRootCubifier.
     * @param cubeImplementation the cube implementation that is to
     * be wrapped.
     * @return a HierarchicalCube that wraps the given cube implementation.
     */
    public static HierarchicalCubifier newCubifier(HierarchicalCubeImplementation cubeImplementation)
    {
        // The root always wraps an implementation that already exists; only children are created
        // on demand.
        return new HierarchicalRootCubifier(cubeImplementation);
    }
    
    public Iterator iterateAttributes()
    {
        HierarchicalCubeImplementation implementation = getCubeImplementation();
        if (implementation == null)
        {
            // A query on a cube that was never created answers empty, without creating anything.
            return Collections.EMPTY_SET.iterator();
        }
        
        // The iterator is wrapped in a CubifyingIterator with this cubifier, so results are not
        // handed out as raw implementation objects.
        return new CubifyingIterator(this, implementation.iterateAttributes());
    }

    public String getAttribute(String key)
    {
        HierarchicalCubeImplementation implementation = getCubeImplementation();
        return implementation == null ? null : implementation.getAttribute(key);
    }

    public void setAttribute(String key, String value)
    {
        // This is a command, so it creates this cube and any missing ancestors before setting the
        // attribute.
        createOrGetCubeImplementation().setAttribute(key, value);
    }

    public void removeAttribute(String key)
    {
        HierarchicalCubeImplementation implementation = getCubeImplementation();
        // Removing from a cube that was never created does nothing and creates nothing.
        if (implementation == null)
        {
            return;
        }
        implementation.removeAttribute(key);
        // The removal may have left this cube empty, so it must be dissolved now to keep the rule
        // that empty children disappear.
        possiblyRemoveCubeImplementation();
    }

    public Iterator iterateChildKeys()
    {
        HierarchicalCubeImplementation implementation = getCubeImplementation();
        if (implementation == null)
        {
            return Collections.EMPTY_SET.iterator();
        }

        return new CubifyingIterator(this, implementation.iterateChildKeys());
    }

    public boolean knowsChild(String key)
    {
        HierarchicalCubeImplementation implementation = getCubeImplementation();
        return implementation != null && implementation.existsChild(key);
    }

    public HierarchicalCube getChild(String key)
    {
        // This never touches the implementation; each call returns a new virtual cubifier, and
        // nothing is created until a command is issued through it.
        return new HierarchicalChildCubifier(this, key);
    }

    /**
     * Retrieves the encapsulated cube implementation. Must not create
     * a new implemenation in case of non existence, but must answer
     * null in this case.
     * Called by queries, like isEmpty, getAttribute, etc...
     * @return the HierarchicalCubeImplementation or null if it
     * was not created yet.
     */
    protected abstract HierarchicalCubeImplementation getCubeImplementation();

    /**
     * Retrieves the encapsulated cube implementation. If no
     * implementation was created yet, this method must do so and
     * answer the newly created implementation, otherwise it
     * returns an already existing implementation.
     * Called by command methods, like setAttribute, etc...
     * @return the newly created or an already existing
     * HierarchicalCubeImplementation.
     */
    protected abstract HierarchicalCubeImplementation createOrGetCubeImplementation();

    /**
     * If the implementation has become empty, then it has to be
     * dissolved if possible, i.e. if it is a child implementation.
     * In case it's a root, concerned responsibility has to be handled
     * by the duty bearer.
     */
    protected abstract void possiblyRemoveCubeImplementation();
}

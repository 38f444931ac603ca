/*
 * Presents one keyed child of a parent cubifier as a cube, looking up its implementation through
 * the parent on every call instead of holding it. Queries walk upward and yield null when any
 * ancestor is missing. Commands create the missing chain from the topmost ancestor down. Removing
 * an emptied child then climbs upward so that emptied ancestors vanish too.
 */
package Int.ecb.gesmescb.database;

/**
 * Implementation of a HierarchicalCube that turns a single child of
 * the parent into a HierarchicalCubifier.
 */
class HierarchicalChildCubifier extends HierarchicalCubifier
{
    private HierarchicalCubifier parent;
    private String key;

    public HierarchicalChildCubifier
    (HierarchicalCubifier parent, String key)
    {
        this.parent = parent;
        this.key = key;
    }

    protected HierarchicalCubeImplementation getCubeImplementation()
    {
        // a parent that was not created yet has no children either
        HierarchicalCubeImplementation parentImplementation = parent.getCubeImplementation();
        return parentImplementation == null ? null : parentImplementation.getChild(key);
    }

    protected HierarchicalCubeImplementation createOrGetCubeImplementation()
    {
        HierarchicalCubeImplementation parentImplementation = parent.createOrGetCubeImplementation();
        // The existence check comes first because createChild on a key that already exists throws
        // IllegalStateException, so a second setAttribute on the same child would fail.
        return parentImplementation.existsChild(key)
            ? parentImplementation.getChild(key)
            : parentImplementation.createChild(key);
    }

    protected void possiblyRemoveCubeImplementation()
    {
        HierarchicalCubeImplementation childImplementation = getCubeImplementation();
        if (childImplementation != null && childImplementation.isEmpty())
        {
            // The parent implementation cannot be null here, since the child was found through it.
            // The parent is then checked in turn, which removes emptied ancestors bottom-up until
            // the root, whose removal hook does nothing.
            parent.getCubeImplementation()
                .removeChild(key);
            parent.possiblyRemoveCubeImplementation();
        }
    }
}

package Int.ecb.gesmescb.database;

/**
 * Adapter class for HierarchicalCubeImplementations to support
 * the HierarchicalCube interface. This class is actually special,
 * because it actually represents an existing, even so possibly empty
 * cube implementation.
 *
 * It cubifies(!) of course the cube implementation, i.e. whenever a
 * cube implementation is returned as a result to some query,
 * this query result is actually not a cube implementation, but
 * rather a cubifier (us) built from the cube implementation.
 */
class HierarchicalRootCubifier extends HierarchicalCubifier
{
    /**
     * The root is never dissolved, so child cubifiers always have an ancestor to create into.
     */
    private HierarchicalCubeImplementation cubeImplementation;

    public HierarchicalRootCubifier(HierarchicalCubeImplementation cubeImplementation)
    {
        this.cubeImplementation = cubeImplementation;
    }

    protected HierarchicalCubeImplementation getCubeImplementation()
    {
        return cubeImplementation;
    }

    /**
     * Create returns the same object as get, because the root implementation already exists and
     * there is nothing to create.
     */
    protected HierarchicalCubeImplementation createOrGetCubeImplementation()
    {
        return cubeImplementation;
    }

    /**
     * If the implementation has become empty, then it has to be
     * dissolved if possible, i.e. if it is a child implementation.
     * In case it's a root, concerned responsibility has to be handled
     * by the duty bearer.
     */
    protected void possiblyRemoveCubeImplementation()
    {
    }
}

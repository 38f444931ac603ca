package Int.ecb.gesmescb.database;

import java.util.Iterator;

/**
 * Test class for descendants of HierarchicalCubeImplementation.
 * Extends CuboidTest. Implementations should override method
 * createCubeImplementation to return a descendant of
 * HiearchicalCubeImplementation.
 * When a HierarchicalCubeTest can't be used due to constraints
 * imposed on the cubes used, such as accessing the cubes concurrently,
 * use this class.
 * Because descendants of HierarchicalCubeImplementation have to
 * be cuboids, they have to obey the statements made in abstract
 * test cases by CuboidTest. Additionally, it tests what is special
 * about a HierarchicalCubeImplementation in contrast to Cuboid,
 * such as the existence of children and their CRUD operations.
 */
public abstract class HierarchicalCubeImplementationTest extends CuboidTest
{
    /**
     * Minimum Constructor for test cases.
     * @param testName the name of the test case.
     */
    public HierarchicalCubeImplementationTest(String testName)
    {
        super(testName);
    }

    /**
     * Creates a HierarchicalCubeImplementation to be used for testing.
     * To be implemented by sub classes.
     * @return the HierarchicalCubeImplementation to be tested.
     */
    protected abstract HierarchicalCubeImplementation createCubeImplementation();

    /**
     * Implements requirement declared by CuboidTest by delegating to
     * createCubeImplementation.
     * @return a HierarchicalCubeImplementation as a Cuboid.
     */
    protected Cuboid createCuboid()
    {
        return createCubeImplementation();
    }

    /**
     * Tests that the basic functionality regarding children
     * is supported, i.e. create, read and delete opeartions as well
     * as the absence of children initially.
     */
    public void testChild()
    {
        HierarchicalCubeImplementation cube = createCubeImplementation();
        // A fresh implementation has no children, and getChild on a missing key answers null,
        // unlike HierarchicalCube.getChild, which returns a virtual child.
        assertTrue("No Child", !cube.iterateChildKeys().hasNext());
        assertNull("No child (null)", cube.getChild("child"));
        assertTrue("Child is nonexistent", !cube.existsChild("child"));

        // At this level a child exists as soon as createChild is called, even while it has no
        // attributes.
        HierarchicalCubeImplementation child1 = cube.createChild("child");
        assertTrue("Child exists", cube.existsChild("child"));
        assertEquals("One child 1", child1, cube.getChild("child"));

        Iterator childKeys = cube.iterateChildKeys();
        assertTrue("Some children", childKeys.hasNext());
        assertEquals("The child's key", "child", childKeys.next());
        assertTrue("No more children", !childKeys.hasNext());

        cube.removeChild("child");
        assertTrue
            ("Child has been deleted"
            , !cube.existsChild("child"));
        assertTrue("No Child, because removed", !cube.iterateChildKeys().hasNext());
    }

    /**
     * Tests that creating the same child twice is detected.
     */
    public void testTwoWayAccess()
    {
        HierarchicalCubeImplementation cube = createCubeImplementation();
        HierarchicalCubeImplementation child1 = cube.createChild("child");
        try
        {
            // A second createChild for a key that already exists must throw IllegalStateException,
            // not return or replace the first child.
            HierarchicalCubeImplementation child2 = cube.createChild("child");
            fail("Double creation not detected");
        }
        catch (IllegalStateException ise)
        {
        }
    }

    /**
     * Tests that a HierarchicalCubeImplementation only becomes empty
     * after all attributes and children have been removed.
     */
    public void testEmptyConcerningChildren()
    {
        HierarchicalCubeImplementation cube = createCubeImplementation();
        assertTrue("Initially empty", cube.isEmpty());
        // An empty child still makes its parent non-empty here; dropping empty children is left to
        // HierarchicalCubifier, not the implementation.
        HierarchicalCubeImplementation child = cube.createChild("child");
        assertTrue("Child initially empty", child.isEmpty());
        assertTrue("Root no longer empty", !cube.isEmpty());
        cube.removeChild("child");
        assertTrue("Again empty", cube.isEmpty());
        cube.setAttribute("COMMENT", "REMARK");
        assertTrue("Root is full", !cube.isEmpty());
        cube.removeAttribute("COMMENT");
        assertTrue("Once again empty", cube.isEmpty());
    }
}

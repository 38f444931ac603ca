package Int.ecb.gesmescb.database;

import Int.ecb.gesmescb.database.memory.MemoryCubeImplementation;

import java.util.Iterator;

/**
 * Test class for descendants of HierarchicalCube.
 * Extends CuboidTest. Implementations should override method
 * createCube to return a descendant of HiearchicalCube.
 * Because descendants of HierarchicalCube have to be cuboids,
 * they have to obey the statements made in abstract test cases by
 * CuboidTest. Additionally, it tests what is special about a
 * HierarchicalCube in contrast to Cuboid, such as the existence of children
 * and their CRUD operations.
 */
public abstract class HierarchicalCubeTest extends CuboidTest
{
    /**
     * Minimum Constructor for test cases.
     * @param testName the name of the test case.
     */
    public HierarchicalCubeTest(String testName)
    {
        super(testName);
    }

    /**
     * Creates a HierarchicalCube to be used for testing.
     * To be implemented by sub classes.
     * @return the HierarchicalCube to be tested.
     */
    protected abstract HierarchicalCube createCube();

    /**
     * Implements requirement declared by CuboidTest by delegating to
     * createCube.
     * @return a HierarchicalCube as a Cuboid.
     */
    protected Cuboid createCuboid()
    {
        return createCube();
    }

    /**
     * Tests that the basic functionality regarding children
     * is supported, i.e. create, read and delete opeartions as well
     * as the absence of children if they have neither attributes
     * nor childrens of their one.
     */
    public void testChild()
    {
        HierarchicalCube cube = createCube();
        assertTrue("Initially root empty", cube.isEmpty());
        assertTrue("No Child", !cube.iterateChildKeys().hasNext());
        // getChild only returns a virtual child, so nothing is created, the root stays empty and
        // the key stays unknown until the child holds a value.
        HierarchicalCube child1 = cube.getChild("child");
        assertTrue("Root still empty", cube.isEmpty());
        assertTrue("Child is unknown", !cube.knowsChild("child"));
        assertTrue("No Child, because no value yet", !cube.iterateChildKeys().hasNext());
        // The first attribute creates the child implementation, which is what makes the root
        // non-empty.
        child1.setAttribute("COMMENT", "Hi, there!");
        assertTrue("Root not empty anymore", !cube.isEmpty());
        // getChild returns a new object on each call, so this relies on equality by content, not
        // identity.
        assertEquals("One child 1", child1, cube.getChild("child"));
        assertTrue("Child is known", cube.knowsChild("child"));

        Iterator childKeys = cube.iterateChildKeys();
        assertTrue("Some children", childKeys.hasNext());
        assertEquals("The child's key", "child", childKeys.next());
        assertTrue("No more children", !childKeys.hasNext());

        // Removing the last attribute dissolves the now empty child, so the root forgets the key
        // again.
        child1.removeAttribute("COMMENT");
        assertTrue("Root again empty", cube.isEmpty());
        assertTrue("Child is unknown", !cube.knowsChild("child"));
        assertTrue
            ("No Child, because no values anymore"
            , !cube.iterateChildKeys().hasNext());

        // A grandchild reached through a virtual child creates neither of them.
        HierarchicalCube subChild = child1.getChild("grandchild");
        assertTrue("Root still empty in spite of grandchild", cube.isEmpty());
        assertTrue("Child still empty in spite of grandchild", child1.isEmpty());
        assertTrue("Child is unknown", !cube.knowsChild("child"));
        assertTrue("No Child 3", !cube.iterateChildKeys().hasNext());
        assertTrue("SubChild is unknown", !child1.knowsChild("grandchild"));
        assertTrue("No subChild", !child1.iterateChildKeys().hasNext());
        // Writing to the grandchild creates the missing child and grandchild together.
        subChild.setAttribute("REMARK", "Hello, hello");
        assertTrue("Root no longer empty due to grandchild", !cube.isEmpty());
        assertTrue("Child no longer empty due to grandchild", !child1.isEmpty());
        assertTrue("Child is known because of grandchild", cube.knowsChild("child"));
        // knowsChild looks only at direct children, never at deeper descendants.
        assertTrue
            ("Grandchild is not known by root"
            , !cube.knowsChild("grandchild"));
        
        Iterator childKeys2 = cube.iterateChildKeys();
        assertTrue("Some children 2", childKeys2.hasNext());
        assertEquals("The child's key 2", "child", childKeys2.next());
        assertTrue("No more children 2", !childKeys2.hasNext());
        Iterator subChildKeys = child1.iterateChildKeys();
        assertTrue("Some grandchildren", subChildKeys.hasNext());
        assertEquals("The grandchild's key", "grandchild", subChildKeys.next());
        assertTrue("No more grandchildren", !subChildKeys.hasNext());
        assertTrue("Grandchild is known", child1.knowsChild("grandchild"));

        // Removal cascades upward: the empty grandchild is dropped, which leaves the child empty,
        // so the child is dropped as well.
        subChild.removeAttribute("REMARK");
        assertTrue
            ("Grandchild is now unknown"
            , !child1.knowsChild("grandchild"));
        assertTrue("No subChild 2", !child1.iterateChildKeys().hasNext());
        assertTrue("Root finally empty", cube.isEmpty());
        assertTrue("Child finally empty", child1.isEmpty());
        assertTrue("Child is now unknown", !cube.knowsChild("child"));
        assertTrue
            ("No Child 2"
            , !cube.iterateChildKeys().hasNext());
    }

    /**
     * Tests that children of a cube can safely be accessed from
     * different routes.
     */
    public void testTwoWayAccess()
    {
        HierarchicalCube cube = createCube();
        // Both routes resolve the implementation anew on every call, so a change made through
        // either one is seen by the other.
        HierarchicalCube child1a = cube.getChild("child");
        HierarchicalCube child1b = cube.getChild("child");
        child1a.setAttribute("COMMENT", "432");
        assertEquals
            ("Second knows attribute"
            , "432", child1b.getAttribute("COMMENT"));
        HierarchicalCube subChild1a = child1a.getChild("grandchild");
        // A virtual grandchild made through one route stays invisible through the other until
        // something is written to it.
        assertTrue("Route 2 does not yet know Child", !child1b.knowsChild("grandchild"));
        assertTrue("Route 2 does not yet iterate Child", !child1b.iterateChildKeys().hasNext());
        subChild1a.setAttribute("REMARK", "321");
        assertTrue("Route 2 knows Child", child1b.knowsChild("grandchild"));
        assertTrue("Route 2 does iterate Child", child1b.iterateChildKeys().hasNext());
        child1b.setAttribute("COMMENT", "234");
        assertEquals
            ("Route 1 learns from route 2"
            , "234", child1a.getAttribute("COMMENT"));
    }

    /**
     * Tests that two HierarchicalCubes are equal and have the
     * same hash value if they are attributed equally and have
     * equal children (virtual children accessed via getChild do not
     * count), and that they differ otherwise.
     */
    public void testEqualsHashCode()
    {
        // Run in both directions to check that equals is symmetric.
        HierarchicalCube cube1 = createCube();
        HierarchicalCube cube2 = createCube();
        equalAndHashCodeTest(cube1, cube2);
        equalAndHashCodeTest(cube2, cube1);
    }

    /**
     * Tests the same as testEqualsHashCode, but instead of using
     * the class under test as cube1 and a brand new cube as cube2
     * uses a cube known to be correct, i.e. obeying the rules with
     * respect to empty cubes.
     */
    public void testEqualsHashCodeConsistentWithReferenceImplementation()
    {
        HierarchicalCube cube1 = createCube();
        // The reference cube is a memory implementation wrapped by a cubifier, which drops empty
        // children.
        HierarchicalCube cube2 = HierarchicalCubifier.newCubifier(new MemoryCubeImplementation());
        equalAndHashCodeTest(cube1, cube2);
        equalAndHashCodeTest(cube2, cube1);
    }

    /**
     * Helper method for testing equality of two cubes.
     * @param cube1 the first cube to compare.
     * @param cube2 the second cube to compare.
     */
    private void equalAndHashCodeTest(HierarchicalCube cube1, HierarchicalCube cube2)
    {
        assertEquals("All empty cubes are equal", cube1, cube2);
        assertEquals
            ("All empty cubes have equal hash value"
            , cube1.hashCode(), cube2.hashCode());
        cube1.setAttribute("COMMENT", "foo");
        assertTrue("Empty cube not equal nonempty", !cube1.equals(cube2));
        // Unequal hash values are not required by the hashCode contract; these checks rely on
        // these particular values not colliding.
        assertTrue
            ("Non empty cubes most likely have non equal hash value"
            , cube1.hashCode() != cube2.hashCode());
        cube2.setAttribute("COMMENT", "foo");
        assertEquals
            ("Equally attributed cubes are equal", cube1, cube2);
        assertEquals
            ("All equally attributed cubes have equal hash value"
            , cube1.hashCode(), cube2.hashCode());
        // A child obtained but never written must not count towards equality or the hash value.
        HierarchicalCube child1 = cube1.getChild("child");
        assertEquals
            ("Virtual child must not break equality", cube1, cube2);
        assertEquals
            ("Virtual child must not break equality of hash value"
            , cube1.hashCode(), cube2.hashCode());
        child1.setAttribute("COMMENT", "foo");
        assertTrue
            ("Non empty child makes not equal", !cube1.equals(cube2));
        assertTrue
            ("Non empty child most likely implies non equal hash value"
            , cube1.hashCode() != cube2.hashCode());
        HierarchicalCube child2 = cube2.getChild("child");
        assertTrue
            ("Virtual child will not re-establish equality", !cube1.equals(cube2));
        assertTrue
            ("Virtual child will most likely not re-establish equality of hash value"
            , cube1.hashCode() != cube2.hashCode());
        child2.setAttribute("COMMENT", "foo");
        assertEquals
            ("Equal children re-establish equality", cube1, cube2);
        assertEquals
            ("Equal children re-establish equality of hash value"
            , cube1.hashCode(), cube2.hashCode());
        // The cubes stay non-empty after this, because each still holds a child with an attribute.
        cube1.removeAttribute("COMMENT");
        cube2.removeAttribute("COMMENT");
        assertEquals
            ("Simultaneous attribute removal keeps equality"
            , cube1, cube2);
        assertEquals
            ("Simultaneous attribute removal keeps equality of hash value"
            , cube1.hashCode(), cube2.hashCode());
        // The empty children are dissolved here, so both cubes are back to the empty state they
        // started from.
        child1.removeAttribute("COMMENT");
        child2.removeAttribute("COMMENT");
        assertEquals
            ("Simultaneous child attribute removal keeps equality"
            , cube1, cube2);
        assertEquals
            ("Simultaneous child attribute removal keeps equality of hash value"
            , cube1.hashCode(), cube2.hashCode());
    }
}

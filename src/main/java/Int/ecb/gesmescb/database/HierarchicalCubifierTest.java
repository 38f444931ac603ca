package Int.ecb.gesmescb.database;

import Int.ecb.gesmescb.database.memory.MemoryCubeImplementation;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * HierarchicalCubeTest on an instance of HierarchicalCubifier.
 *
 */
public class HierarchicalCubifierTest extends HierarchicalCubeTest
{

    /**
     * Minimum Constructor for test cases.
     * @param testName the name of the test case.
     */
    public HierarchicalCubifierTest(String testName)
    {
        super(testName);
    }

    /**
     * {@inheritDoc}
     * @return a HierarchicalCube.
     */
    protected HierarchicalCube createCube()
    {
        return HierarchicalCubifier.newCubifier(new MemoryCubeImplementation());
    }

    /**
     * The JUnit setup for this test: a suite.
     * @return The Test to be run according to JUnit, currently this test.
     */
    public static Test suite()
    {
        // The Class is looked up by name once and cached in testClass for later calls.
        return new TestSuite(testClass == null ? (testClass = classForName("Int.ecb.gesmescb.database.HierarchicalCubifierTest")) : testClass);
    }

    /**
     * Main is supported, too.
     * @param args The command line argments
     */
    public static void main(String args[])
    {
        String[] testCaseName = { (testClass == null ? (testClass = classForName("Int.ecb.gesmescb.database.HierarchicalCubifierTest")) : testClass).getName() };
        TestRunner.main(testCaseName);
    }

    /**
     * Test the cubifier specific methods.
     */
    public void testProtectedMethods()
    {
        HierarchicalCubifier rootCube = (HierarchicalCubifier) createCube();
        // The root always has an implementation, because it wraps the one it was given.
        assertNotNull("get root not null", rootCube.getCubeImplementation());
        assertNotNull("create root not null", rootCube.createOrGetCubeImplementation());
        // The root is never removed, even though it is empty here.
        rootCube.possiblyRemoveCubeImplementation();
        assertNotNull("get root not removed", rootCube.getCubeImplementation());
        HierarchicalCubifier child = (HierarchicalCubifier) rootCube.getChild("child");
        // Obtaining a child creates nothing until createOrGetCubeImplementation is called.
        assertNull("get child null", child.getCubeImplementation());
        assertNotNull("create child not null", child.createOrGetCubeImplementation());
        assertNotNull("get child not null", child.getCubeImplementation());
        // The child is empty, so it is removed from the root and reads as null again.
        child.possiblyRemoveCubeImplementation();
        assertNull("removed child", child.getCubeImplementation());
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // This is turned into an unchecked error so that suite and main need not declare
            // ClassNotFoundException.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // caches this type, loaded by classForName
    static Class testClass;
}

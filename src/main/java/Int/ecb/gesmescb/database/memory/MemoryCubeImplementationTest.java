/*
 * Runs the test cases inherited from HierarchicalCubeImplementationTest against the in-memory
 * cube, which it supplies through the overridden factory method below.
 */
package Int.ecb.gesmescb.database.memory;

import Int.ecb.gesmescb.database.HierarchicalCubeImplementation;
import Int.ecb.gesmescb.database.HierarchicalCubeImplementationTest;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** 
 * Test code for {@link MemoryCubeImplementation}.
 */
public class MemoryCubeImplementationTest
extends HierarchicalCubeImplementationTest
{

	public MemoryCubeImplementationTest(String name)
	{
		super(name);
	}




	/**
	 * JUnit collects the public test methods of this class by reflection, including those
	 * inherited from the superclass.
	 */
	public static Test suite()
	{
		return new TestSuite(MemoryCubeImplementationTest.class);
	}




	public static void main(String args[])
	{
		String[] testCaseName = 
		{
			MemoryCubeImplementationTest.class.getName()
		};

		TestRunner.main(testCaseName);
	}




	/**
	 * Each call yields a new cube with no attributes and no children.
	 */
	protected HierarchicalCubeImplementation createCubeImplementation()
	{
		return new MemoryCubeImplementation();
	}

}

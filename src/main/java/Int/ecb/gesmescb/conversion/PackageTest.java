/*
 * Groups the conversion package's tests into one suite named after this class, made of the
 * SimpleDSIConverterTest, PreferenceConfiguredKeyConverterTest and CodeBasedConverterTest suites;
 * main runs it with the text runner.
 */
package Int.ecb.gesmescb.conversion;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class PackageTest extends TestCase
{
	public
	PackageTest(String testName)
		{
			super(testName);
		}

	static Class packageTestClass;
	public static
	Test
	suite()
		{
			TestSuite suite=
			new TestSuite(
			(packageTestClass == null ?
			(packageTestClass = loadClass("Int.ecb.gesmescb.conversion.PackageTest")) :
			packageTestClass).getName());

			suite.addTest(SimpleDSIConverterTest.suite());
			suite.addTest(PreferenceConfiguredKeyConverterTest.suite());
			suite.addTest(CodeBasedConverterTest.suite());

			return suite;
		}


	public
	static
	void
	main(String[] arg)
		{
			String[] testCaseName =
			{
				(packageTestClass == null ?
				(packageTestClass = loadClass("Int.ecb.gesmescb.conversion.PackageTest")) :
				packageTestClass).getName()
			};
			TestRunner.main(testCaseName);
		}

		/**
		 * Wraps ClassNotFoundException in an unchecked error so suite and main need not declare a
		 * checked exception.
		 */
		static
		Class
		loadClass(String className)
		{
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
			  throw new NoClassDefFoundError(e.getMessage());
			}
		}
}

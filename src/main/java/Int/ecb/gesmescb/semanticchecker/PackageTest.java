/*
 * Groups the suites of the five checker test classes into one named suite that the text runner can
 * start by class name.
 */
package Int.ecb.gesmescb.semanticchecker;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class PackageTest extends TestCase
{


  public PackageTest(String name)
  {
    super(name);
  }

  public static Test suite()
  {
    TestSuite suite = new TestSuite(PackageTest.class.getName());

    // Suites are added, and so run, in this order; MetadataCheckerTest.suite() also includes the
    // envelope tests it inherits.
    suite.addTest(SequenceCheckerTest.suite());
    suite.addTest(EnvelopeCheckerTest.suite());
    suite.addTest(MetadataCheckerTest.suite());
    suite.addTest(DataCheckerTest.suite());
    suite.addTest(ECBRestrictionsCheckerTest.suite());

    return suite;
  }

  public static void main(String[] arg)
  {
    TestRunner.main(new String[] {(PackageTest.class).getName()});
  }

}

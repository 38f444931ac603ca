/*
 * Checks that SiblingGroupKeyExtractor, used as an Iterator over TimeSeries and Attribute objects,
 * yields one key string per object in input order. A three-component key such as "M.BO.LO" comes
 * back without its first component, while shorter keys pass through unchanged. Both tests end by
 * checking exhaustion through hasNext and through NoSuchElementException. KF is a static fixture
 * shared by every test.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test the SiblingGroupKeyExtractor. */
public class SiblingGroupKeyExtractorTest extends TestCase
{
   //////////////////////////////////////////////////////////////////////

   private static KeyFamily KF = new KeyFamily(
         "KF_TUMB", "Testing KF", "", new Date(0L), new KeyFamilyComponent[]
         {
            new KeyFamilyComponent("FRE", "13", "1", "A1", "", "", "CL_FRE"),
            new KeyFamilyComponent("ARE", "4", "2", "A2", "", "", "CL_ARE"),
            new KeyFamilyComponent("SUF", "4", "3", "AN..2", "", "", "CL_SUF")
         }
   );

   //////////////////////////////////////////////////////////////////////

   /** Test empty collection. */
   public void testEmpty()
   {
      Collection objects = new ArrayList();
      Iterator keys = new SiblingGroupKeyExtractor(KF, objects.iterator());

      // With no input, hasNext must already be false before any next call.
      assertTrue("Nothing", !keys.hasNext());

      try
      {
         // Calling next on an exhausted iterator must throw NoSuchElementException; fail is
         // reached only if it returns.
         keys.next();
         fail("Really had them");
      }
      catch (NoSuchElementException expected) {}
   }

   //////////////////////////////////////////////////////////////////////

   /** Test a mix of objects. */
   public void testMix()
   {
      Collection objects = new ArrayList();
      // The key "M.BO.LO" has three components, so the expected key "BO.LO" drops "M".
      objects.add(new TimeSeries("M.BO.LO", "200601", "610", new Observation[0]));
      // The empty key still yields an entry, the empty string, instead of being skipped.
      objects.add(new Attribute("", "", "", "DS_ATT", "nobody"));
      // "BO.K" has only two components and is returned as it is.
      objects.add(new Attribute("BO.K", "", "", "SG_ATT", "anybody"));
      objects.add(new Attribute("Q.UA.K", "", "", "TS_ATT", "somebody"));
      // Period and format do not affect the result; only "Q" is stripped from the key.
      objects.add(new Attribute("Q.UI.E", "2006", "602", "O_ATT", "all"));

      Iterator keys = new SiblingGroupKeyExtractor(KF, objects.iterator());

      assertTrue("Has all", keys.hasNext());
      assertEquals("TS", "BO.LO", keys.next());

      assertTrue("Has DS", keys.hasNext());
      assertEquals("DS_ATT", "", keys.next());

      assertTrue("Has SG", keys.hasNext());
      assertEquals("SG_ATT", "BO.K", keys.next());

      assertTrue("Has TS", keys.hasNext());
      assertEquals("TS_ATT", "UA.K", keys.next());

      assertTrue("Has OBS", keys.hasNext());
      assertEquals("O_ATT", "UI.E", keys.next());

      assertTrue("Had all", !keys.hasNext());

      try
      {
         keys.next();
         fail("Really had them");
      }
      catch (NoSuchElementException expected) {}
   }

   //////////////////////////////////////////////////////////////////////

   /** Run this test case with the text based test runner. */
   public static void main(String[] arg)
   {
      String[] testCaseName = { SiblingGroupKeyExtractorTest.class.getName() };
      // TestRunner.main takes class names as its arguments, just like a command line.
      TestRunner.main(testCaseName);
   }
      
   //////////////////////////////////////////////////////////////////////

   public static Test suite()
   {
      // JUnit 3 finds the public test* methods of the class by reflection.
      TestSuite suite = new TestSuite(
         SiblingGroupKeyExtractorTest.class
      );
      return suite;
   }

   //////////////////////////////////////////////////////////////////////

   public SiblingGroupKeyExtractorTest(String name)
   {
      // JUnit 3 uses the name to pick which test method this instance runs.
      super(name);
   }

   //////////////////////////////////////////////////////////////////////

   static Class class$(String className)
   {
      try
      {
         // A ClassNotFoundException is turned into a NoClassDefFoundError, so callers need not
         // catch a checked exception.
         return Class.forName(className);
      }
      catch (ClassNotFoundException exception)
      {
         throw new NoClassDefFoundError(exception.getMessage());
      }
   }
}

/*
 * Runs the harness inherited from CheckerBaseTest against an ECBRestrictionsChecker built by
 * checkerFactory, feeding each test an array of interchange, message and TimeSeries events with
 * ERROR or WARNING markers placed between them. suite and main both resolve the test class through
 * loadClass, store it in a static field and reuse it after the first lookup.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PreBreakRestrictionsCheckerTest extends CheckerBaseTest
{

   public PreBreakRestrictionsCheckerTest(String name)
   {
      super(name);
   }

   /**
    * Each call returns a new ECBRestrictionsChecker, so no checker instance is shared between
    * calls.
    */
   protected CheckerBase checkerFactory()
   {
      return new ECBRestrictionsChecker();
   }

   public static Test suite()
   {
      // Lazy lookup: the first call loads the class by name and caches it, and later calls reuse
      // the cached Class.
      return new TestSuite(preBreakRestrictionsCheckerClass == null ? (preBreakRestrictionsCheckerClass = loadClass(loadClassName)) : preBreakRestrictionsCheckerClass);
   }

   public static void main(String[] args)
   {
      String[] testCaseName = {
         (preBreakRestrictionsCheckerClass == null ? (preBreakRestrictionsCheckerClass = loadClass(loadClassName)) : preBreakRestrictionsCheckerClass).getName()
      };
      TestRunner.main(testCaseName);
   }

   /**
    * The three series share key, period and third argument and differ only in their single
    * observation: the one with second argument "A" and fourth "14" is followed by ERROR, the one
    * with "B" and an empty fourth argument by WARNING, and the one with "B" and "-" by no marker.
    */
   public void testBreakStatus()
   {
      doTest(false, new Object[]{
                        INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, new TimeSeries("Q.A.DO", "20021", "608",
                        new Observation[] { new Observation("12", "A", "C", "14") }), ERROR,
                     new TimeSeries("Q.A.DO", "20021", "608", new Observation[] { new Observation("12", "B", "C", "") }), WARNING,
                     new TimeSeries("Q.A.DO", "20021", "608", new Observation[] { new Observation("12", "B", "C", "-") }), DATA_MESSAGE_END, INTERCHANGE_END, null
                  });
   }

   /**
    * One series mixes filled observations with an all-empty Observation and
    * Observation.EMPTY_OBSERVATION, and the array lists no ERROR or WARNING marker for it.
    */
   public void testEmptyObservation()
   {
      doTest(false, new Object[]{
                        INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, new TimeSeries("W.A.DI", "200507200511", "716",
                        new Observation[] { new Observation("14", "B", "F", "0.14"), new Observation("", "", "", ""), Observation.EMPTY_OBSERVATION, new Observation("13.7", "E", "N", "") }),
                        DATA_MESSAGE_END, INTERCHANGE_END, null
                     });
   }

   /**
    * The series with keys ending DO1, DO2 and DO3 each hold one observation with first argument
    * "-" and second "B", differing only in the fourth argument ("-", "45", empty); the single
    * WARNING marker follows the third.
    */
   public void testEmptyObsWithBreak()
   {
      doTest(false, new Object[]{
                        INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, new TimeSeries("Q.A.DO1", "20021", "608", new Observation[] { new Observation("-", "B", "", "-") }),
                        new TimeSeries("Q.A.DO2", "20021", "608", new Observation[] { new Observation("-", "B", "", "45") }), new TimeSeries("Q.A.DO3", "20021", "608",
                        new Observation[] { new Observation("-", "B", "", "") }), WARNING, DATA_MESSAGE_END, INTERCHANGE_END, null
                     });
   }

   // cached test class, loaded on first use
   static Class preBreakRestrictionsCheckerClass;

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
    * static callers need no throws clause.
    */
   static Class loadClass(String className)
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

   /**
    * Names this test class itself, so suite and main run the tests declared here.
    */
   private static final String loadClassName = "Int.ecb.gesmescb.semanticchecker.PreBreakRestrictionsCheckerTest";
}

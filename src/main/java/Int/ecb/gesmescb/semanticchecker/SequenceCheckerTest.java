/*
 * Drives SequenceChecker through the CheckerBaseTest harness with event arrays built from shared
 * fixtures such as INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, CL_FREQ, KF1, TS1 and AT2. Tests that
 * pass true to doTest list well-ordered streams covering repeated elements and moves between
 * content types, while tests that pass false put an ERROR marker after the element whose check
 * fails. A null entry follows the last event, and in testUnclosedInterchange the ERROR after it
 * matches the complaint SequenceChecker.close raises. The test class is looked up reflectively and
 * cached for suite and main.
 */
package Int.ecb.gesmescb.semanticchecker;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SequenceCheckerTest extends CheckerBaseTest
{
   public SequenceCheckerTest(String name)
   {
      super(name);
   }

   /**
    * Each call returns a new SequenceChecker, which starts with last event NONE and no open
    * message.
    */
   protected CheckerBase checkerFactory()
   {
      return new SequenceChecker();
   }

   public static Test suite()
   {
      TestSuite suite = new TestSuite(sequenceCheckerTestClass == null ? (sequenceCheckerTestClass = loadClass(loadClassName)) : sequenceCheckerTestClass);
      return suite;
   }

   public static void main(String[] args)
   {
      String[] testCaseName = new String[]
         {
         (sequenceCheckerTestClass == null ? (sequenceCheckerTestClass = loadClass(loadClassName)) : sequenceCheckerTestClass).getName()
         };
      TestRunner.main(testCaseName);
   }

   /**
    * Covers an empty interchange, empty data and metadata messages, and a later interchange whose
    * events are built by getWithRef with distinct reference strings.
    */
   public void testSuccessInterchange()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, INTERCHANGE_END,
         INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, DATA_MESSAGE_END, INTERCHANGE_END,
         getWithRef(INTERCHANGE_BEGIN, "IREF000002"), METADATA_MESSAGE_BEGIN, METADATA_MESSAGE_END, getWithRef(DATA_MESSAGE_BEGIN, "MREF000002"), getWithRef(DATA_MESSAGE_END, "MREF000002"), getWithRef(INTERCHANGE_END, "IREF000002"),
         null
         };
      doTest(true, objects);
   }

   /**
    * Each content type appears alone in its own message: SC_FREQ, CL_FREQ and KF1 in metadata
    * messages, TS1 and AT2 in data messages.
    */
   public void testSuccessMessage()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, SC_FREQ, METADATA_MESSAGE_END, getWithRef(METADATA_MESSAGE_BEGIN, "MREF000002"), CL_FREQ, getWithRef(METADATA_MESSAGE_END, "MREF000002"),
         getWithRef(METADATA_MESSAGE_BEGIN, "MREF000003"), KF1, getWithRef(METADATA_MESSAGE_END, "MREF000003"),
         getWithRef(DATA_MESSAGE_BEGIN, "MREF000004"), TS1, getWithRef(DATA_MESSAGE_END, "MREF000004"),
         getWithRef(DATA_MESSAGE_BEGIN, "MREF000005"), AT2, getWithRef(DATA_MESSAGE_END, "MREF000005"), INTERCHANGE_END, null
         };
      doTest(true, objects);
   }

   /**
    * Exercises repeated concepts plus the code-list-to-concept and concept-to-key-family steps of
    * the metadata ordering.
    */
   public void testSuccessStatisticalConcept()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, SC_FREQ, SC_FREQ, METADATA_MESSAGE_END, getWithRef(METADATA_MESSAGE_BEGIN, "MREF000002"), CL_FREQ, SC_FREQ,
         getWithRef(METADATA_MESSAGE_END, "MREF000002"), getWithRef(METADATA_MESSAGE_BEGIN, "MREF000003"), SC_FREQ, KF1, getWithRef(METADATA_MESSAGE_END, "MREF000003"), INTERCHANGE_END, null
         };
      doTest(true, objects);
   }

   /**
    * Repeated code lists, then a key family directly after a code list, which the KeyFamily check
    * accepts.
    */
   public void testSuccessCodeList()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, CL_FREQ, CL_FREQ, METADATA_MESSAGE_END, getWithRef(METADATA_MESSAGE_BEGIN, "MREF000002"), CL_FREQ, KF1,
         getWithRef(METADATA_MESSAGE_END, "MREF000002"), INTERCHANGE_END, null
         };
      doTest(true, objects);
   }

   public void testSuccessKeyFamily()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, KF1, KF1, METADATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(true, objects);
   }

   public void testSuccessDataSet()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, TS1, DATA_MESSAGE_END, getWithRef(DATA_MESSAGE_BEGIN, "MREF000002"), AT2, getWithRef(DATA_MESSAGE_END, "MREF000002"), INTERCHANGE_END, null
         };
      doTest(true, objects);
   }

   /**
    * TS1 followed by AT2 passes because time series and attributes share the
    * TIME_SERIES_OR_ATTRIBUTE state.
    */
   public void testSuccessTimeseries()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, TS1, TS1, DATA_MESSAGE_END, getWithRef(DATA_MESSAGE_BEGIN, "MREF000002"), TS1, AT2, getWithRef(DATA_MESSAGE_END, "MREF000002"), INTERCHANGE_END, null
         };
      doTest(true, objects);
   }

   public void testSuccessAttribute()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, AT2, AT2, DATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(true, objects);
   }

   /**
    * The message begins while the checker's last event is still NONE, so the MessageBegin sequence
    * check complains.
    */
   public void testEventBeforeInterchange()
   {
      Object[] objects = new Object[]
         {
         DATA_MESSAGE_BEGIN, ERROR, INTERCHANGE_BEGIN, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }

   /**
    * INTERCHANGE_END arrives with last event MESSAGE_BEGIN, which is not one of its allowed
    * predecessors INTERCHANGE_BEGIN and MESSAGE_END.
    */
   public void testUnclosedMessageInterchange()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, INTERCHANGE_END, ERROR, null
         };
      doTest(false, objects);
   }

   /**
    * The second message begins while the first is still open (last event MESSAGE_BEGIN), which
    * triggers the ERROR.
    */
   public void testSkewClosedMessageInterchange()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, getWithRef(DATA_MESSAGE_BEGIN, "MREF000002"), ERROR, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }

   /**
    * No event is out of order; the complaint comes from close, which finds last event MESSAGE_END
    * instead of INTERCHANGE_END.
    */
   public void testUnclosedInterchange()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, METADATA_MESSAGE_END, null, ERROR
         };
      doTest(false, objects);
   }

   /**
    * The second begin follows MESSAGE_BEGIN, which MessageBegin does not accept as a predecessor.
    */
   public void testDuplicateMessage()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, getWithRef(METADATA_MESSAGE_BEGIN, "MREF000002"), ERROR, METADATA_MESSAGE_END, METADATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }

   /**
    * CL_FREQ follows MESSAGE_END, so it fails the sequence check and, because MessageEnd reset
    * messageType, the metadata-message check; the next METADATA_MESSAGE_END is then accepted after
    * CODE_LIST.
    */
   public void testMisplacedCodeList()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, METADATA_MESSAGE_END, CL_FREQ, ERROR, METADATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }

   public void testMisplacedStatisticalConcept()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, METADATA_MESSAGE_END, SC_FREQ, ERROR, METADATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }

   /**
    * KF1 after a closed data message follows the same pattern, failing both the KeyFamily sequence
    * check and the metadata-message check.
    */
   public void testMisplacedKeyFamily()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, DATA_MESSAGE_END, KF1, ERROR, DATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }

   /**
    * TS1 after a closed metadata message fails both the TimeSeries sequence check and the
    * data-message check.
    */
   public void testMisplacedTimeSeries()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, METADATA_MESSAGE_BEGIN, METADATA_MESSAGE_END, TS1, ERROR, METADATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }

   public void testMisplacedAttribute()
   {
      Object[] objects = new Object[]
         {
         INTERCHANGE_BEGIN, DATA_MESSAGE_BEGIN, DATA_MESSAGE_END, AT2, ERROR, DATA_MESSAGE_END, INTERCHANGE_END, null
         };
      doTest(false, objects);
   }


   // cached test class, loaded on first use
   static Class sequenceCheckerTestClass;
   /**
    * Wraps the checked ClassNotFoundException in a NoClassDefFoundError so suite and main can call
    * this without a throws clause.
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
   private static final String loadClassName = "Int.ecb.gesmescb.semanticchecker.SequenceCheckerTest";
}

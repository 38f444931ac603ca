/*
 * Runs DataChecker through the shared test harness inherited from MetadataCheckerTest:
 * checkerFactory supplies a fresh DataChecker, and each test passes doTest an array of message
 * elements in stream order. An ERROR or WARNING entry follows each element expected to draw that
 * outcome, and the array ends with null. Class objects are looked up lazily through loadClass and
 * kept in two static fields. testBadKeysEnabled switches a DataChecker system property off for its
 * run and sets it back in a finally block.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
  * Tests DataChecker class
  * 
  */

public class DataCheckerTest extends MetadataCheckerTest {

   /**
    * Holds this test class once suite or main has loaded it, so later calls reuse it instead of
    * looking it up again.
    */
   static Class dataCheckerTestClass;

   /**
    * Holds the DataChecker class, whose name forms the prefix of the system property toggled in
    * testBadKeysEnabled.
    */
   static Class dataCheckerClass;

   /**
    * Constructs a <code>DataCheckerTest</code> object with a given
    * name for the test script.
    * @param name Name for the test script
    */
   public DataCheckerTest(String name) {
      super(name);
   }
   
   /**
    * Creates a new instance of the checker under test.
    * @return a proper DataChecker instance, indirectly inheriting from CheckerBase. 
    */
   protected CheckerBase checkerFactory() {
      // Overrides the factory so every test inherited from MetadataCheckerTest also runs against
      // DataChecker, with a new instance on each call.
      return new DataChecker();
   }
   
   /**
    * Generates a <code>TestSuite</code> object containing all
    * applicable test methods of a <code>DataCheckerTest</code>
    * @return A <code>TestSuite</code> object
    */
   public static Test suite() {
      // JUnit's TestSuite(Class) collects the public void test methods of the class, so a new test
      // method is picked up without editing this list.
      return new TestSuite(dataCheckerTestClass == null ? (dataCheckerTestClass = loadClass("Int.ecb.gesmescb.semanticchecker.DataCheckerTest")) : dataCheckerTestClass);
   }

   /**
    * Creates a <code>DataCheckerTest</code> object and runs it.
    * @param args Command line arguments (ignored).
    */
   public static void main(String args[]) {
      // TestRunner.main expects class names as arguments, so the class is resolved only to pass
      // its fully qualified name back as a string.
      String[] testCaseName = { (dataCheckerTestClass == null ? (dataCheckerTestClass = loadClass("Int.ecb.gesmescb.semanticchecker.DataCheckerTest")) : dataCheckerTestClass).getName() };
      TestRunner.main(testCaseName);
   }
   
   ///////////////////////////////////////
   //     Tests of Datamessages
   ///////////////////////////////////////

   /**
    * Checks time series.
    *
    */
   public void testGoodTimeSeries() {
      // A single monthly observation keyed "W.C.LO" with format 610 and period "199010", followed
      // by TS1, is expected to pass with no outcome entries.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new TimeSeries("W.C.LO",
                        "199010",
                        "610",
                        new Observation[] { new Observation("-13.8", "B", "F", "-") }),
         TS1,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /**
    * Checks time series.
    *
    */
   public void testBadTimeSeriesKeys() {
      // Each key breaks a different structural rule: an empty first part, an empty second part,
      // only two parts, and the code "Q" in the second position, which strict checking rejects.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new TimeSeries(".B.LO",
                        "199010199012",
                        "710",
                        OBS_ARR),
         ERROR,
         new TimeSeries("M..LO",
                        "199010199012",
                        "710",
                        OBS_ARR),
         ERROR,
         new TimeSeries("M.B",
                        "199010199012",
                        "710",
                        OBS_ARR),
         ERROR,
         new TimeSeries("M.Q.LO",
                        "199010199012",
                        "710",
                        OBS_ARR),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /**
    * Checks time series.
    * Sends arguments causing warnings, not errors; expects warnings.
    */
   public void testBadKeysEnabled() {
      // Builds the property name
      // "Int.ecb.gesmescb.semanticchecker.DataChecker.strictDimensionValueCodes" and sets it to
      // "false", so unknown dimension codes should draw warnings rather than errors.
      System.setProperty((dataCheckerClass == null
                          ? (dataCheckerClass = loadClass("Int.ecb.gesmescb.semanticchecker.DataChecker"))
                          : dataCheckerClass
                          ).getName()
                         + ".strictDimensionValueCodes",
                         "false");
      // The finally block sets the property to "true" even if doTest throws, so later tests do not
      // run in the relaxed mode.
      try {
      // "M.Q.LO" drew an ERROR in testBadTimeSeriesKeys; here keys containing unknown codes such
      // as "X", "F", "JU" and "Q" are each expected to draw only a WARNING.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new TimeSeries("X.Q.LO",
                        "199010199012",
                        "710",
                        OBS_ARR),
         WARNING,
         new TimeSeries("M.F.LO",
                        "199010199012",
                        "710",
                        OBS_ARR),
         WARNING,
         new TimeSeries("M.Q.JU",
                        "199010199012",
                        "710",
                        OBS_ARR),
         WARNING,
         new Attribute("M.Q.LI",
                       "",
                       "",
                       "ATT2",
                       "JU"),
         WARNING,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
      } finally {
      System.setProperty((dataCheckerClass == null
                          ? (dataCheckerClass = loadClass("Int.ecb.gesmescb.semanticchecker.DataChecker"))
                          : dataCheckerClass
                          ).getName()
                         + ".strictDimensionValueCodes",
                         "true");
      }
   }

   /**
    * Checks time series period.
    *
    */
   public void testBadTimeSeriesPeriods() {
      // The first case pairs format 610 with the two-month range that 710 accepts elsewhere, while
      // testGoodTimeSeries uses 610 with a single month; the other cases vary digit count, letters
      // and month 13.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new TimeSeries("M.B.LO",
                        "199010199012",
                        "610",
                        OBS_ARR),
         ERROR,
         new TimeSeries("M.B.LO",
                        "199010199012",
                        "702",
                        OBS_ARR),
         ERROR,
         // period not conforming to time format
         new TimeSeries("M.B.LO",
                        "199010",
                        "710",
                        OBS_ARR),
         ERROR,
         new TimeSeries("M.B.LO",
                        "199010199012",
                        "t10",
                        OBS_ARR),
         ERROR,
         new TimeSeries("M.B.LO",
                        "1990101119901211",
                        "710",
                        OBS_ARR),
         ERROR,
         // illegal month in period
         new TimeSeries("M.B.LO",
                        "199010199013",
                        "710",
                        OBS_ARR),
         ERROR,
         // period string not valid
         new TimeSeries("M.B.LO",
                        "19901019901x",
                        "710",
                        OBS_ARR),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /**
    * Checks time series period.
    *
    */
   public void testTimeSeriesOutsideReportingPeriod() {
      // The first series (quarterly, 1990-11 to 1999-03) lies inside the reporting period and
      // draws nothing; only the 1890 series and the one ending in 2000 draw errors.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new TimeSeries("M.B.LO",
                        "1990119903",
                        "708",
                        OBS_ARR),
         new TimeSeries("M.B.LO",
                        "189010189012",
                        "710", // too early for reporting period
                        OBS_ARR),
         ERROR,
         new TimeSeries("M.B.LO",
                        "1999320001",
                        "708", // too late for reporting period
                        OBS_ARR),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /**
    * Checks that empty observations are rejected.
    */
   public void testInvalidEmptyObservations() {
      // Observation.EMPTY_OBSERVATION is rejected at both the first and the last position, while
      // two ordinary observations pass.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new TimeSeries("M.B.LO",
                        "199010199011",
                        "710",
                        new Observation[] { OBS_ARR[0], OBS_ARR[1] }),
         new TimeSeries("M.B.LO",
                        "199010199011",
                        "710",
                        new Observation[] { OBS_ARR[0], Observation.EMPTY_OBSERVATION }),
         ERROR,
         new TimeSeries("M.B.LO",
                        "199010199011",
                        "710",
                        new Observation[] { Observation.EMPTY_OBSERVATION, OBS_ARR[0] }),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /** 
    * Checks attributes.
    */
   public void testGoodAttributes() {
      // ".B.LO" with ATT3 passes here, while the same key with ATT2 fails in
      // testBadAttributeRefKey, so whether a partial or empty key is accepted depends on the
      // concept.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new Attribute("M.B.LO",
                       "199010",
                       "610",
                       "ATT1",
                       "X"),
         AT2,
         new Attribute(".B.LO",
                       "",
                       "",
                       "ATT3",
                       "12"),
         new Attribute("",
                       "",
                       "",
                       "ATT4",
                       "Wien"),
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }
      
   /** 
    * Checks attributes.
    */
   public void testUnknownAttributeConcept() {
      // An attribute whose concept id "UNKNOWN" is not defined must draw an ERROR even though its
      // key is valid.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new Attribute("M.B.LO",
                       "",
                       "",
                       "UNKNOWN",
                       "WO"),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /** 
    * Checks attributes.
    */
   public void testNonAttributeConcept() {
      // Key, period and format are valid here, so the ERROR comes from using the concept
      // "OBS_CONF" as an attribute.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new Attribute("M.B.LO",
                       "199501",
                       "610",
                       "OBS_CONF",
                       "F"),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /** 
    * Checks attributes.
    */
   public void testBadAttributeRefKey() {
      // Uses the same four broken keys as testBadTimeSeriesKeys, applied to attribute ATT2, to
      // check that attribute keys get the same structural validation.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         // broken dimensional key structure
         new Attribute(".B.LO",
                       "",
                       "",
                       "ATT2",
                       "JU"),
         ERROR,
         new Attribute("M..LO",
                       "",
                       "",
                       "ATT2",
                       "JU"),
         ERROR,
         new Attribute("M.B",
                       "",
                       "",
                       "ATT2",
                       "JU"),
         ERROR,
         new Attribute("M.Q.LO",
                       "",
                       "",
                       "ATT2",
                       "JU"),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /** 
    * Checks attributes outside reporting period.
    */
   public void testAttributeOutsideReportingPeriod() {
      // "189010" is stated to be too early; "20001" with format 604 lies beyond the end of the
      // reporting period, so both must draw an ERROR.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new Attribute("M.B.LO",
                       "189010", // too early for reporting period
                       "616",
                       "ATT1",
                       "X"),
         ERROR,
         new Attribute("M.B.LO",
                       "20001",
                       "604",
                       "ATT1",
                       "X"),
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /** 
    * Checks attributes.
    */
   public void testBadAttributeValue() {
      // "1c2" fails for ATT3, which accepted "12" in testGoodAttributes, so integer checks apply
      // to attribute values.
      doTest(true, new Object[] {
         INTERCHANGE_BEGIN,
         DATA_MESSAGE_BEGIN,
         new Attribute("A.B.LO",
                       "1999",
                       "602",
                       "ATT1",
                       "T"),
         ERROR,
         new Attribute(".B.LO",
                       "",
                       "",
                       "ATT3",
                       "1c2"), // not an integer
         ERROR,
         DATA_MESSAGE_END,
         INTERCHANGE_END,
         null
      });
   }

   /**
    * Wraps Class.forName so the static suite and main methods and the inline lazy lookups need no
    * try block.
    */
   static Class loadClass(String s) {
      try {
         return Class.forName(s);
      }
      catch (ClassNotFoundException cnfe) {
         // Converts the checked ClassNotFoundException into an unchecked error carrying the same
         // message, so a missing class stops the run at once.
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }
}

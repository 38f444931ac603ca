/*
 * JUnit 3 tests that drive FAMEDb against a database file at a fixed temporary path: each test
 * opens it in CREATE mode with the format version in formatDbVersion, writes scalars or series,
 * reads them back, checks names, values or observation statuses, then closes it. Series fixtures
 * come from getRegularSeries, which fills random data over a range built by getIndexValueRange.
 * Several tests set system properties, keyed by the name given to FAMEDb, that register name
 * prefixes for business series. tearDown deletes the file after every test, so each test starts
 * without the previous test's file. testRemEval instead opens a remote server, and
 * testConvertBusiness never opens a database.
 */
package Int.ecb.gesmescb.fame;

import com.fame.timeiq.FunctorConsistencyChkException;
import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.Scalar;
import com.fame.timeiq.Series;
import com.fame.timeiq.TiqCheckedException;
import com.fame.timeiq.TiqObject;
import com.fame.timeiq.TiqObserved;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.DoubleList;
import com.fame.timeiq.dates.DateHelper;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RegularCalendar;
import com.fame.timeiq.dates.SimpleCalendar;
import com.fame.timeiq.dates.TiqDate;
import com.fame.timeiq.dates.TiqFrequency;
import com.fame.timeiq.functors.operators.NE;
import com.fame.timeiq.functors.util.Which;

import java.io.File;
import java.util.Properties;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class FAMEDbTest extends TestCase {

  /**
   * Path of the database file that every file-based test creates and tearDown removes.
   */
  final String filename = "/tmp/FAMEDbTest.db";
  /**
   * Passed as the dbVersion property whenever a test opens a database in CREATE mode.
   */
  private static String formatDbVersion = "3";

  /**
  * Creates the test.
  * @param name
  */
  public FAMEDbTest(String name) {
    super(name);
  }

  static public void main(String args[]) {
    // Resolves the test class once through classForName, caches it in fameDbTestClass, then runs
    // it by name with the text-mode runner.
    String[] testCaseName = {(fameDbTestClass == null ?
                          (fameDbTestClass = classForName("Int.ecb.gesmescb.fame.FAMEDbTest")) :
                          fameDbTestClass).getName()};
    TestRunner.main(testCaseName);
  }

  /**
   * Filled lazily by main or suite and stays null until one of them runs.
   */
  static Class fameDbTestClass;

  protected void setUp() {
    // Logging configuration is supplied through system properties, set again before every test.
    System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");
  }
  
  protected void tearDown() {
    try {
      // File.delete returns false rather than throwing when the file is absent, so a test that
      // never created the file still passes teardown; only an exception such as a security refusal
      // fails the test.
      File file = new File(filename);
      file.delete();
    } catch (Exception e) {
      fail(e.getMessage());
    }
  }
  
  /**
   * Describes a view as its class name followed by TiQ class, type, value or calendar details and
   * version number; series also get basis, observed mode and index bounds.
   */
  protected static String toString(TiqView object) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(object.getClass().getName());
    buffer.append('(');    
    try {
      buffer.append("class=");
      buffer.append(object.getTiqClass().toString());
      buffer.append(",type=");
      buffer.append(object.getTiqType().toString());
      if (!object.isSeries()) {
        buffer.append(",calendar=");
        buffer.append(object.getTiqValue().toString()); 
      }
      if (object.isSeries()) {
        buffer.append(",calendar=");
        buffer.append(object.getCalendar().toString());
        buffer.append(",calendar.hasGaps=");
        buffer.append(object.getCalendar().hasGaps());
        buffer.append(",basis=");
        buffer.append(object.getBasis().toString());
        buffer.append(",basis.hasGaps=");
        buffer.append(object.getBasis().hasGaps());
        buffer.append(",observed=");
        buffer.append(object.getObserved());
        buffer.append(",minIndex=");
        buffer.append(object.getMinIndex());
        buffer.append(",maxIndex=");
        buffer.append(object.getMaxIndex());
      }   
    } catch (FunctorConsistencyChkException e) {
      buffer.append(",exception=");
      buffer.append(e.toString());
    }
    buffer.append(",version=");
    buffer.append(object.getVersionNumber());
    buffer.append(')');    
    return buffer.toString();
  }
  
  public static Test suite() {
    // Builds the suite from every public test method of the cached class.
    TestSuite suite = new TestSuite(fameDbTestClass == null ? 
                          (fameDbTestClass = classForName("Int.ecb.gesmescb.fame.FAMEDbTest")) : 
                          fameDbTestClass);
    return suite;
  } 
  
  /**
   * Minimal round trip: create the file, then close with true.
   */
  public void testOpenClose() {
    Properties prop = new Properties();
    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    FAMEDb db = new FAMEDb("test1");
    
    db.open(filename, prop);
    db.close(true);
  }

  public void testCreateDeleteScalar() {
    Properties prop = new Properties();
    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    FAMEDb db = new FAMEDb("test2");
    
    db.open(filename, prop);
    
    Scalar a = new Scalar("test1");
    db.createObject("test1", a);
    
    Scalar b = (Scalar)db.getObject("test1");
    assertEquals("name", "TEST1", b.getName());  //names are converted to upper case!
    // Value and status are compared through the string form and the status rather than by object
    // equality.
    assertEquals("value", a.getTiqValue().getStringValue(), b.getTiqValue().getStringValue());    
    assertEquals("status", a.getTiqValue().getStatus(), b.getTiqValue().getStatus());
      
    db.deleteObject("test1");    
    
    b = (Scalar)db.getObject("test1");
    assertNull(b);
    
    db.close(true);
  }  
 
  public void testCreateDeleteSeries() {
    Properties prop = new Properties();
    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    FAMEDb db = new FAMEDb("test3");
    
    db.open(filename, prop);
    
    // Ten weekly observations from the week containing 1 January 1991, on the Friday-referenced
    // weekly calendar from getIndexValueRange.
    RegularSeries a = getRegularSeries(TiqFrequency.WEEKLY, 1991, 1, 1, 10);
    db.createObject("test1", a);
    
    RegularSeries b = (RegularSeries)db.getObject("test1");
    assertEquals("name", "TEST1", b.getName());  //names are converted to upper case!
    
    int passed = -1;
    try {
      // NE marks each position where a and b differ and Which reports how many positions passed,
      // so 0 means every stored observation matches the original.
      NE ne = new NE(a, b);
      Which which = new Which(ne.getTiqObjectCopy());
      passed = which.getPassed();
    } catch (TiqCheckedException e) {
      fail(e.getMessage());
    }
    assertEquals(0, passed);  //obs for a == obs for b ?
      
    // After deletion getObject is expected to return null rather than throw.
    db.deleteObject("test1");    
    b = (RegularSeries)db.getObject("test1");
    assertNull(b);
    
    db.close(true);
  }  
  
  public void testOverWriteScalar() {
    Properties prop = new Properties();
    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    FAMEDb db = new FAMEDb("test4");
    
    db.open(filename, prop);
    
    Scalar a = new Scalar("test1");
    db.createObject("test1", a);

    Scalar b = (Scalar)db.getObject("test1");
    assertNotNull(b);
    assertEquals("name", "TEST1", b.getName());  //names are converted to upper case!
    assertEquals("value", a.getTiqValue().getStringValue(), b.getTiqValue().getStringValue());    
    assertEquals("status", a.getTiqValue().getStatus(), b.getTiqValue().getStatus());
    
    // Replacement scalar holds the number 999, compared below through getIntValue.
    a = new Scalar(new Double(999));

    // overwriteObject replaces the existing TEST1; the name still reads back in upper case.
    db.overwriteObject("test1", a);
    
    b = (Scalar)db.getObject("test1");
    assertEquals("name", "TEST1", b.getName());  //names are converted to upper case!
    assertEquals("value", a.getTiqValue().getIntValue(), b.getTiqValue().getIntValue());    
    assertEquals("status", a.getTiqValue().getStatus(), b.getTiqValue().getStatus());
    
    db.close(true);      
  }
  
  public void testDeleteTimeSeriesObservations() {
    Properties prop = new Properties();
    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    FAMEDb db = new FAMEDb("test5");
    
    db.open(filename, prop);
    
    // Five monthly observations, January to May 1991, each with status 0.
    RegularSeries a = getRegularSeries(TiqFrequency.MONTHLY, 1991, 1, 1, 5);
    db.createUpdateTimeSeries("test1", a);
      
    RegularSeries b = (RegularSeries)db.getObject("test1");
    byte[] statuses = b.getObservations().getStatuses();
    assertEquals(statuses[0], (byte) 0);
    assertEquals(statuses[1], (byte) 0);
    assertEquals(statuses[2], (byte) 0);
    assertEquals(statuses[3], (byte) 0);
    assertEquals(statuses[4], (byte) 0);
  
    // Two monthly periods from February 1991, so indices 1 and 2 (February and March) are deleted
    // while January, April and May keep status 0.
    IndexValueRange r = getIndexValueRange(TiqFrequency.MONTHLY, 1991, 2, 1, 2);
    db.deleteTimeSeriesObservations("test1", r);
      
    b = (RegularSeries)db.getObject("test1");
    statuses = b.getObservations().getStatuses();
    assertEquals(statuses[0], (byte) 0);
    // Deleted observations come back with status -96 rather than being removed, so all five slots
    // remain.
    assertEquals(statuses[1], (byte) -96);
    assertEquals(statuses[2], (byte) -96);
    assertEquals(statuses[3], (byte) 0);
    assertEquals(statuses[4], (byte) 0);
    
    db.close(true);      
  }
  //same with business calendar
  public void testDeleteTimeSeriesObservations2() {
    Properties prop = new Properties();    
    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    // The property key embeds the name test5a, matching the FAMEDb built next, and registers FM.B.
    // as its first business-series prefix.
    System.setProperty("Int.ecb.gesmescb.fame.FAMEDb.test5a.businessSeriesPrefix.1", "FM.B.");
    FAMEDb db = new FAMEDb("test5a");
    
    db.open(filename, prop);
    
    // Four daily observations from Friday 3 December 2010 to Monday 6 December; the weekend days
    // fall at indices 1 and 2.
    RegularSeries a = getRegularSeries(TiqFrequency.DAILY, 2010, 12, 3, 4);
    db.createUpdateTimeSeries("FM.B.A", a);
      
    RegularSeries b = (RegularSeries)db.getObject("FM.B.A");
    byte[] statuses = b.getObservations().getStatuses();
    assertEquals(statuses[0], (byte) 0);
    // Right after the first write and read, the Saturday and Sunday slots already carry status -96
    // while Friday and Monday keep 0.
    assertEquals(statuses[1], (byte) -96);
    assertEquals(statuses[2], (byte) -96);
    assertEquals(statuses[3], (byte) 0);
  
    // Deleting exactly those two weekend days leaves all four statuses as they were.
    IndexValueRange r = getIndexValueRange(TiqFrequency.DAILY, 2010, 12, 4, 2);
    db.deleteTimeSeriesObservations("FM.B.A", r);
      
    b = (RegularSeries)db.getObject("FM.B.A");
    statuses = b.getObservations().getStatuses();
    assertEquals(statuses[0], (byte) 0);
    assertEquals(statuses[1], (byte) -96);
    assertEquals(statuses[2], (byte) -96);
    assertEquals(statuses[3], (byte) 0);
    
    db.close(true);      
  }
  
  public void testcreateUpdateTimeSeries() {
    Properties prop = new Properties();
    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    FAMEDb db = new FAMEDb("test6");
    
    db.open(filename, prop);
    
    // test1 and test3 hold January to April 1991; b covers March to June, so updating test3 with b
    // overlaps on March and April.
    RegularSeries a = getRegularSeries(TiqFrequency.MONTHLY, 1991, 1, 1, 4);
    db.createObject("test1", a);
    db.createObject("test3", a);
    
    RegularSeries b = getRegularSeries(TiqFrequency.MONTHLY, 1991, 3, 1, 4);
    db.createObject("test2", b);
    db.createUpdateTimeSeries("test3", b);    
        
    RegularSeries c = (RegularSeries)db.getObject("test3");
    
    db.close(true);      
  }  
  
  // test of remEval
  public void testRemEval() {
  TiqObject iref = null;
  
  FAMEDb db = new FAMEDb("test7");
  
   Properties prop = new Properties();
   prop.put("mode", "CREATE");
   prop.put("dbVersion", formatDbVersion);
   // Opens a remote server through the three-argument open instead of the local file, with an
   // empty second argument.
   db.open("#2961@fame-host.example", "", prop);
   
    // remEval evaluates the expression on the server and returns a TiqObject whose string value is
    // checked.
    iref = db.remEval("$iref_test_normal()");
    assertEquals("000001",iref.getTiqValue().getStringValue()) ;
		
		iref = db.remEval("$iref_test_error()");
    // in not so many terms , it returns NULL
		assertEquals(null,iref);
 		
    db.close(true);
 }
 
 public void testConvertBusiness() throws TiqCheckedException  {
  // Day indices for 1 to 8 January 2001, a Monday through the following Monday.
  long Mon_2001_01_01 = DateHelper.ymdToIndex(2001, 1, 1);
  long Tue_2001_01_02 = DateHelper.ymdToIndex(2001, 1, 2);
  long Wed_2001_01_03 = DateHelper.ymdToIndex(2001, 1, 3);
  long Thr_2001_01_04 = DateHelper.ymdToIndex(2001, 1, 4);
  long Fri_2001_01_05 = DateHelper.ymdToIndex(2001, 1, 5);
  long Sat_2001_01_06 = DateHelper.ymdToIndex(2001, 1, 6);
  long Sun_2001_01_07 = DateHelper.ymdToIndex(2001, 1, 7);
  long Mon_2001_01_08 = DateHelper.ymdToIndex(2001, 1, 8);
  // Status bytes used with setObservation: OK with a real value, NC with a null value.
  byte OK = 0x00;
  byte NC = (byte)0xE0;
  // The conversions run on a FAMEDb that is never opened.
  FAMEDb db = new FAMEDb("test8");
  Series dailyNumbers = new RegularSeries(RegularCalendar.DAILY, TiqType.FLOAT, TiqObserved.END, null);
  Series businessNumbers = new RegularSeries(RegularCalendar.BUSINESS, TiqType.FLOAT, TiqObserved.END, null);
  // Each pair of asserts follows the same change to both series and checks both directions, so
  // each conversion must map one series exactly onto the other, starting from empty ones.
  assertEquals("Empty to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
  assertEquals("Empty to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
  dailyNumbers.setObservation(Mon_2001_01_01, null, NC);
  businessNumbers.setObservation(Mon_2001_01_01, null, NC);
  assertEquals("NC to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
  assertEquals("NC to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
  dailyNumbers.setObservation(Mon_2001_01_01, 13.6, OK);
  businessNumbers.setObservation(Mon_2001_01_01, 13.6, OK);
  assertEquals("One to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
  assertEquals("One to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
  dailyNumbers.setObservation(Tue_2001_01_02, 14.8, OK);
  businessNumbers.setObservation(Tue_2001_01_02, 14.8, OK);
  dailyNumbers.setObservation(Wed_2001_01_03, 14.8, OK);
  businessNumbers.setObservation(Wed_2001_01_03, 14.8, OK);
  dailyNumbers.setObservation(Thr_2001_01_04, 14.8, OK);
  businessNumbers.setObservation(Thr_2001_01_04, 14.8, OK);
  dailyNumbers.setObservation(Fri_2001_01_05, 14.8, OK);
  businessNumbers.setObservation(Fri_2001_01_05, 14.8, OK);
  assertEquals("Week to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
  assertEquals("Week to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
  // The next observation jumps from Friday the 5th to Monday the 8th, so the daily series has no
  // weekend values and still equals the business one after conversion.
  dailyNumbers.setObservation(Mon_2001_01_08, 15.4, OK);
  businessNumbers.setObservation(Mon_2001_01_08, 15.4, OK);
  assertEquals("All to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
  assertEquals("All to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
 } 

 public void testMDPimplicitlyBusiness() {
    Properties prop = new Properties();
    prop.put("mode", "CREATE");
    // Two prefixes registered for database test9: FM.B. and FX.B.
    System.setProperty("Int.ecb.gesmescb.fame.FAMEDb.test9.businessSeriesPrefix.1", "FM.B.");
    System.setProperty("Int.ecb.gesmescb.fame.FAMEDb.test9.businessSeriesPrefix.2", "FX.B.");
    prop.put("dbVersion", formatDbVersion);
    FAMEDb db = new FAMEDb("test9");
    
    db.open(filename, prop);
    // Seven daily observations, Monday 1 to Sunday 7 January 2001.
    RegularSeries data1d = getRegularSeries(TiqFrequency.DAILY, 2001, 1, 1, 7);
    RegularSeries data1b = (RegularSeries)db.convertDailyToBusiness(data1d);
    assertEquals("data1b should be business after conversion", RegularCalendar.BUSINESS, data1b.getCalendar()); 
    db.createObject("FM.B.1", data1b);
    // With the four-argument getObject and false, a series under a registered prefix reads back on
    // the business calendar, while the one-argument form returns it daily.
    assertEquals("fm.b.1 should be business", RegularCalendar.BUSINESS, db.getObject("FM.B.1", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar()); 
    assertEquals("fm.b.1 should be daily", RegularCalendar.DAILY, db.getObject("FM.B.1").getCalendar()); 
    // Although stored from the unconverted daily data, a prefixed name reads back business or
    // daily just as FM.B.1 does.
    db.createObject("FM.B.2", data1d);
    assertEquals("fm.b.2 should be business", RegularCalendar.BUSINESS, db.getObject("FM.B.2", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar()); 
    assertEquals("fm.b.2 should be daily", RegularCalendar.DAILY, db.getObject("FM.B.2").getCalendar()); 
    db.createObject("FX.B.3", data1d);
    assertEquals("fx.b.3 should be business", RegularCalendar.BUSINESS, db.getObject("FX.B.3", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar()); 
    assertEquals("fx.b.3 should be daily", RegularCalendar.DAILY, db.getObject("FX.B.3").getCalendar()); 
    // XX.B. and FM.D. match no registered prefix, so both forms of getObject return the daily
    // calendar.
    db.createObject("XX.B.3", data1d);
    assertEquals("xx.b.3 should be daily", RegularCalendar.DAILY, db.getObject("XX.B.3", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar()); 
    assertEquals("xx.b.3 should be daily - 2", RegularCalendar.DAILY, db.getObject("XX.B.3").getCalendar()); 
    db.createObject("FM.D.3", data1d);
    assertEquals("fm.d.3 should be daily", RegularCalendar.DAILY, db.getObject("FM.D.3", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar()); 
    assertEquals("fm.d.3 should be daily - 2", RegularCalendar.DAILY, db.getObject("FM.D.3").getCalendar()); 
    db.close(true);      
 }
	
////////////////////////////////////Tool methods////////////////////////////////////

  private RegularSeries getRegularSeries(final TiqFrequency frequency, final int startYear, final int startMonth, final int startDay, final int obs) {
    // Values are random doubles in [0, 1) from a fresh Random, so tests compare stored data with
    // the original series rather than with fixed numbers; every status is 0.
    IndexValueRange range = getIndexValueRange(frequency, startYear, startMonth, startDay, obs);
    byte[] statusValues = new byte[obs];
    double[] doubleValues = new double[obs];
    Random r = new Random();
    for (int i=0; i<obs; i++) {
      doubleValues[i]=r.nextDouble();
      statusValues[i]=0;
    }
    
    return new RegularSeries(range, new DoubleList(doubleValues), statusValues);
  }

  /**
   * Builds a range of obs periods at the given frequency starting at the given date; weekly
   * periods use a Friday reference, every other frequency the default calendar.
   */
  private IndexValueRange getIndexValueRange(final TiqFrequency frequency, final int startYear, final int startMonth, final int startDay, final int obs) {

    SimpleCalendar cal = null;
    if (frequency == TiqFrequency.WEEKLY) {
      // weekly periods referenced to Friday
      cal = new SimpleCalendar(frequency, SimpleCalendar.REF_FRIDAY, 1);
    } else {
      cal = new SimpleCalendar(frequency);
    }
    TiqDate start = new TiqDate(startYear, startMonth, startDay, frequency);  

    IndexValueRange range = null;
    try {
      // The range starts as the single period from start to start and is then stretched by
      // setPeriodsFromStart, e.g. obs 5 monthly from January gives January to May.
      range = new IndexValueRange(cal, start, start);
    } catch (Throwable e) {
      fail(e.getMessage());
    } 
    
    try {
      range.setPeriodsFromStart(obs);
    } catch (Throwable e) {
      fail(e.getMessage());
    } 
    return range;
  }
  
  /**
   * Force a check for a class.
   * @param className
   * @return the loaded class
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so the static
      // callers need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

/*
 * JUnit tests that drive FAMEDb through its lifecycle: each test builds a FAMEDb under its own
 * name, opens the shared file path in CREATE mode with the format version, writes, reads back and
 * deletes objects, then closes it. setUp installs JVM-wide logging properties before each test and
 * tearDown deletes the database file afterwards, so every test starts from a missing file. The
 * getRegularSeries and getIndexValueRange helpers build series with random values and zero
 * statuses for the round-trip checks. testRemEval opens a remote target instead of the file, and
 * testConvertBusiness never opens the database at all.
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

public class FAMEDbFAME10Test extends TestCase
{
  /**
   * Every file-based test opens this path; tearDown deletes it after each test so the next CREATE
   * open does not meet a leftover database.
   */
  final String filename = "/tmp/FAMEDbTest.db";

  /**
   * Passed as the "dbVersion" property in every open call made by these tests.
   */
  private static String formatDbVersion = "4";

  public FAMEDbFAME10Test (String name)

  {
    super(name);
  }

  /**
   * Runs before each test and sets system properties, so the values stay set for the whole JVM:
   * the logging config reader class, level ALL globally and INFO for the console handler.
   */
  protected void setUp()
  {
    System.setProperty("Int.ecb.logging.config.class",
                       "Int.ecb.gesmescb.util.LoggingPropertiesReader");
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");
  }

  /**
   * File.delete reports a missing file by returning false rather than throwing, so the fail call
   * only fires when delete itself throws.
   */
  protected void tearDown()
  {
    try
    {
      File file = new File(filename);
      file.delete();
    }
    catch (Exception e)
    {
      fail(e.getMessage());
    }
  }

  /**
   * Utility for printing details of TiqView objects in testcases
   * @return String
   */
  static protected String toString(TiqView object)
  {
    // Builds "className(class=...,type=...,...)" from the view's getters: a non-series adds its
    // value string, a series adds calendar, basis, their gap flags, observed and the min/max
    // index. A FunctorConsistencyChkException from those getters is appended as text, so the
    // version and closing parenthesis are still written.
    StringBuffer buffer = new StringBuffer();

    buffer.append(object.getClass().getName());
    buffer.append('(');

    try
    {
      buffer.append("class=");
      buffer.append(object.getTiqClass().toString());
      buffer.append(",type=");
      buffer.append(object.getTiqType().toString());
      if (!object.isSeries())
      {
        buffer.append(",calendar=");
        buffer.append(object.getTiqValue().toString());
      }

      if (object.isSeries())
      {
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
        buffer.append( (object.getMinIndex()));
        buffer.append(",maxIndex=");
        buffer.append( (object.getMaxIndex()));

      }
    }
    catch (FunctorConsistencyChkException e)
    {
      buffer.append(",exception=");
      buffer.append(e.toString());
    }
    
    buffer.append( ",version=");
    buffer.append( object.getVersionNumber());
    buffer.append(')');

    return buffer.toString();
  }

  /**
   * Caches the loaded test class so suite() and main() resolve it through loadClass only once.
   */
  private static Class testClass;

  public static Test suite()
  {
    return new TestSuite(testClass == null
                         ? (testClass = loadClass(
                             "Int.ecb.gesmescb.fame.FAMEDbFAME10Test")) :
                         testClass);
  }

  public static void main(String[] args)
  {
    // Runs the JUnit text runner on this class by passing its name as the only argument.
    TestRunner.main(new String[]
                                 {
                                 (testClass == null
                                  ? (testClass = loadClass(
                                      "Int.ecb.gesmescb.fame.FAMEDbFAME10Test"))
                                  : testClass).getName()});
  }

  /**
   * Smallest lifecycle: an open in CREATE mode followed by close, which must complete without
   * throwing.
   */
  public void testOpenClose()
  {
    Properties prop = new Properties();

    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);

    FAMEDb db = new FAMEDb("test1");

    db.open( filename,
                                      prop);

    db.close(true);
  }

  public void testCreateDeleteScalar()
  {
    Properties prop = new Properties();

    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);

    FAMEDb db = new FAMEDb("test2");

    db.open(filename,
            prop);

    // The stored name is given in lower case, but the assertion below expects getObject to report
    // it as "TEST1".
    Scalar a = new Scalar("test1");
    db.createObject("test1", a);
    Scalar b = (Scalar) db.getObject("test1");

    assertEquals("name", "TEST1", b.getName());
    // Only the value string and status are compared, because the scalar carries no explicit value.
    assertEquals("value", a.getTiqValue().getStringValue(),
                 b.getTiqValue().getStringValue());
    assertEquals("status", a.getTiqValue().getStatus(),
                 b.getTiqValue().getStatus());

    db.deleteObject("test1");

    // The test relies on getObject returning null, rather than throwing, for a name that was
    // deleted.
    b = (Scalar) db.getObject("test1");
    assertNull(b);

    db.close(true);
  }

  public void testCreateDeleteSeries()
  {
    Properties prop = new Properties();

    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);

    FAMEDb db = new FAMEDb("test3");

    db.open(filename,
            prop);

    // Ten weekly observations starting from 1991-01-01, each with a random value and status 0.
    RegularSeries a = getRegularSeries(TiqFrequency.WEEKLY, 1991, 1, 1, 10);
    db.createObject("test1", a);
    RegularSeries b = (RegularSeries) db.getObject("test1");

    assertEquals("name", "TEST1", b.getName());
    int passed = -1;

    try
    {
      // The stored and original series are combined with NE and counted with Which. The test
      // passes only if getPassed returns 0, and any TiqCheckedException on the way fails it.
      NE ne = new NE(a, b);
      Which which = new Which(ne.getTiqObjectCopy());
      passed = which.getPassed();
    }
    catch (TiqCheckedException e)
    {
      fail(e.getMessage());
    }
    assertEquals(0, passed);

    db.deleteObject("test1");
    b = (RegularSeries) db.getObject("test1");
    assertNull(b);

    db.close(true);
  }

  public void testOverWriteScalar()
  {
    Properties prop = new Properties();

    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);

    FAMEDb db = new FAMEDb("test4");

    db.open(filename,
            prop);

    Scalar a = new Scalar("test1");
    db.createObject("test1", a);
    Scalar b = (Scalar) db.getObject("test1");
    assertNotNull(b);
    assertEquals("name", "TEST1", b.getName());
    assertEquals("value", a.getTiqValue().getStringValue(),
                 b.getTiqValue().getStringValue());
    assertEquals("status", a.getTiqValue().getStatus(),
                 b.getTiqValue().getStatus());

    // Replaces the empty scalar with 999. Comparing getIntValue then checks that the overwrite
    // reached the database: 999 on both sides.
    a = new Scalar(new Double(999));
    db.overwriteObject("test1", a);
    b = (Scalar) db.getObject("test1");
    assertEquals("name", "TEST1", b.getName());
    assertEquals("value", a.getTiqValue().getIntValue(),
                 b.getTiqValue().getIntValue());
    assertEquals("status", a.getTiqValue().getStatus(),
                 b.getTiqValue().getStatus());

    db.close(true);
  }


  public void testDeleteTimeSeriesObservations()
  {
    Properties prop = new Properties();

    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);

    FAMEDb db = new FAMEDb("test5");

    db.open(filename,
            prop);

    // Five monthly observations, January to May 1991, all written with status 0x00 as the first
    // five assertions confirm.
    RegularSeries a = getRegularSeries(TiqFrequency.MONTHLY, 1991, 1, 1, 5);
    db.createUpdateTimeSeries("test1", a);
    RegularSeries b = (RegularSeries) db.getObject("test1");
    byte[] statuses = b.getObservations().getStatuses();
    assertEquals(statuses[0], (byte) 0x00);
    assertEquals(statuses[1], (byte) 0x00);
    assertEquals(statuses[2], (byte) 0x00);
    assertEquals(statuses[3], (byte) 0x00);
    assertEquals(statuses[4], (byte) 0x00);

    // The range starts at February 1991 and spans 2 periods, so February and March (positions 1
    // and 2) must come back with status 0xA0 while positions 0, 3 and 4 keep 0x00.
    IndexValueRange r = getIndexValueRange(TiqFrequency.MONTHLY, 1991, 2, 1, 2);
    db.deleteTimeSeriesObservations("test1", r);
    b = (RegularSeries) db.getObject("test1");
    statuses = b.getObservations().getStatuses();
    assertEquals(statuses[0], (byte) 0x00);
    assertEquals(statuses[1], (byte) 0xA0);
    assertEquals(statuses[2], (byte) 0xA0);
    assertEquals(statuses[3], (byte) 0x00);
    assertEquals(statuses[4], (byte) 0x00);

    db.close(true);
  }


  public void testcreateUpdateTimeSeries()
  {
    Properties prop = new Properties();

    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);

    FAMEDb db = new FAMEDb("test6");

    db.open(filename,
            prop);

    //create monthly series starting period 1 for 4 periods
    RegularSeries a = getRegularSeries(TiqFrequency.MONTHLY, 1991, 1, 1, 4);
    // Series a covers January to April 1991 and is stored under two names, so test3 can be merged
    // below while test1 stays as a reference.
    db.createObject("test1", a);
    db.createObject("test3", a);

    //create monthly series starting period 3 for 4 periods, overlapping with
    //previous
    RegularSeries b = getRegularSeries(TiqFrequency.MONTHLY, 1991, 3, 1, 4);
    db.createObject("test2", b);
    db.createUpdateTimeSeries("test3", b);
    RegularSeries c = (RegularSeries) db.getObject("test3");

    db.close(true);
  }

  public void testRemEval()
  {
    TiqObject iref = null;
    FAMEDb db = new FAMEDb("test7");
    Properties prop = new Properties();

    prop.put("mode", "CREATE");
    prop.put("dbVersion", formatDbVersion);
    // Uses the three-argument open with a remote database specification and an empty second
    // argument instead of the local file.
    db.open("#2961@fame-server.example", "", prop);

    // OK
    iref = db.remEval("$iref_test_normal()");
    // A successful remote evaluation is expected to return an object whose string value is
    // "000001".
    assertEquals("000001", iref.getTiqValue().getStringValue());

    // Not OK
    iref = db.remEval("$iref_test_error()");
    assertEquals(null, iref); // expecting null, otherwise fail
    db.close(true);
  }

  public void testConvertBusiness() throws TiqCheckedException
  {
	 // Daily-calendar indexes for one week. 2001-01-01 was a Monday, so the names give each
	 // index's weekday.
	 long Mon_2001_01_01 = DateHelper.ymdToIndex( 2001, 1,  1);
	 long Tue_2001_01_02 = DateHelper.ymdToIndex( 2001, 1,  2);
	 long Wed_2001_01_03 = DateHelper.ymdToIndex( 2001, 1,  3);
	 long Thr_2001_01_04 = DateHelper.ymdToIndex( 2001, 1,  4);
	 long Fri_2001_01_05 = DateHelper.ymdToIndex( 2001, 1,  5);
	 long Sat_2001_01_06 = DateHelper.ymdToIndex( 2001, 1,  6);
	 long Sun_2001_01_07 = DateHelper.ymdToIndex( 2001, 1,  7);
	 long Mon_2001_01_08 = DateHelper.ymdToIndex( 2001, 1,  8);
	 
	 // Status bytes used with the observations below: OK is 0 and NC is 0xE0.
	 byte OK = 0x0;
	 byte NC = (byte)0xE0;
	 
	 // The database is never opened, so both conversions must work on series held only in memory.
	 FAMEDb db = new FAMEDb("test8");
	 // Empty daily and business series, which must convert into each other. Each following step
	 // then adds the same observation to both series and requires the conversion to match in both
	 // directions.
	 Series dailyNumbers = new RegularSeries(RegularCalendar.DAILY, TiqType.FLOAT, TiqObserved.END, null);
	 Series businessNumbers = new RegularSeries(RegularCalendar.BUSINESS, TiqType.FLOAT, TiqObserved.END, null);
	 assertEquals("Empty to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
	 assertEquals("Empty to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
	 
	 // A null value with status NC on Monday checks that the status survives conversion without a
	 // value.
	 dailyNumbers.setObservation(Mon_2001_01_01, null, NC);	 
	 businessNumbers.setObservation(Mon_2001_01_01, null, NC);
	 assertEquals("NC to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
	 assertEquals("NC to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
	 
	 // Overwrites Monday's NC entry with a real value and status OK.
	 dailyNumbers.setObservation(Mon_2001_01_01, 13.6, OK);	 
	 businessNumbers.setObservation(Mon_2001_01_01, 13.6, OK);
	 assertEquals("One to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
	 assertEquals("One to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
	 
	 // Tuesday to Friday complete one business week, so daily and business indexes still line up
	 // one for one.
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
	 
	 // Monday 8th follows a weekend. The daily series has no observations on the 6th and 7th, and
	 // converting from business to daily must leave those days unset.
	 dailyNumbers.setObservation(Mon_2001_01_08, 15.4, OK);	 
	 businessNumbers.setObservation(Mon_2001_01_08, 15.4 , OK);
	 assertEquals("All to daily", dailyNumbers, db.convertBusinessToDaily(businessNumbers));
	 assertEquals("All to business", businessNumbers, db.convertDailyToBusiness(dailyNumbers));
  }
  
  
  public void testMDPimplicitlyBusiness()
  {
  	// The property keys contain "test9", matching the FAMEDb name below, and list "FM.B." and
  	// "FX.B." as business series prefixes for that database.
  	Properties prop = new Properties();

    prop.put("mode", "CREATE");
    System.setProperty("Int.ecb.gesmescb.fame.FAMEDb.test9.businessSeriesPrefix.1", "FM.B.");
    System.setProperty("Int.ecb.gesmescb.fame.FAMEDb.test9.businessSeriesPrefix.2", "FX.B.");
    prop.put("dbVersion", formatDbVersion);

    FAMEDb db = new FAMEDb("test9");

    db.open( filename, prop);

    // Seven daily observations, Monday 2001-01-01 through Sunday 2001-01-07, converted to a
    // business calendar before storing.
    RegularSeries data1d = getRegularSeries(TiqFrequency.DAILY, 2001, 1, 1, 7);
    RegularSeries data1b = (RegularSeries)db.convertDailyToBusiness(data1d);
    
    assertEquals("data1b should be business after conversion", 
	  		         RegularCalendar.BUSINESS, 
	  		         data1b.getCalendar());
    
    // For names with a listed prefix, the test expects the four-argument getObject with false to
    // return a BUSINESS calendar and the one-argument getObject to return DAILY.
    db.createObject("FM.B.1", data1b);
    assertEquals("fm.b.1 should be business", 
    		         RegularCalendar.BUSINESS, 
    		         db.getObject("FM.B.1", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar());
    assertEquals("fm.b.1 should be daily", 
    		         RegularCalendar.DAILY, 
    		         db.getObject("FM.B.1").getCalendar());
    
    // Daily data stored under a listed prefix is expected to read back the same way as data
    // converted to business beforehand.
    db.createObject("FM.B.2", data1d);
    assertEquals("fm.b.2 should be business", 
   		         RegularCalendar.BUSINESS, 
   		         db.getObject("FM.B.2", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar());
    assertEquals("fm.b.2 should be daily", 
                 RegularCalendar.DAILY, 
                 db.getObject("FM.B.2").getCalendar());

    
    db.createObject("FX.B.3", data1d);  
    assertEquals("fx.b.3 should be business", 
  		         RegularCalendar.BUSINESS, 
  		        	db.getObject("FX.B.3", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar());
    assertEquals("fx.b.3 should be daily", 
    		         RegularCalendar.DAILY, 
    		         db.getObject("FX.B.3").getCalendar());

    
    // "XX.B." and "FM.D." match neither listed prefix, so both reads are expected to stay DAILY.
    db.createObject("XX.B.3", data1d);
    assertEquals("xx.b.3 should be daily", 
    		         RegularCalendar.DAILY, 
    		         db.getObject("XX.B.3", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar());
    assertEquals("xx.b.3 should be daily - 2", 
    		         RegularCalendar.DAILY,
    		         db.getObject("XX.B.3").getCalendar());

    
    db.createObject("FM.D.3", data1d);
    assertEquals("fm.d.3 should be daily", 
    		         RegularCalendar.DAILY, 
    		         db.getObject("FM.D.3", Long.MIN_VALUE, Long.MIN_VALUE, false).getCalendar());
    assertEquals("fm.d.3 should be daily - 2", 
    		         RegularCalendar.DAILY,
    		         db.getObject("FM.D.3").getCalendar());
    
    
    db.close(true);
  }

  /**
   * Builds obs observations from getIndexValueRange with random values in [0,1) and status 0. The
   * values are random, so callers compare stored series with the originals, not with fixed
   * numbers.
   */
  private RegularSeries getRegularSeries(TiqFrequency frequency, int startYear,
                                         int startMonth, int startDay, int obs)
  {
    IndexValueRange range = getIndexValueRange(frequency, startYear, startMonth,
                                               startDay, obs);
    byte[] statusValues = new byte[obs];
    double[] doubleValues = new double[obs];

    Random r = new Random();

    for (int i = 0; i < obs; i++)
    {
      doubleValues[i] = r.nextDouble();
      statusValues[i] = 0;
    }

    DoubleList digits = new DoubleList(doubleValues);

    return (new RegularSeries(range, digits, statusValues));
  }

  private IndexValueRange getIndexValueRange(TiqFrequency frequency,
                                             int startYear, int startMonth,
                                             int startDay, int obs)
  {
    SimpleCalendar cal = null;

    // A weekly calendar is built with the REF_FRIDAY reference and 1; every other frequency uses
    // the one-argument constructor.
    if (frequency == TiqFrequency.WEEKLY)
    {
      cal = new SimpleCalendar(frequency, SimpleCalendar.REF_FRIDAY, 1);
    }
    else
    {
      cal = new SimpleCalendar(frequency);
    }

    TiqDate start = new TiqDate(startYear, startMonth, startDay, frequency);

    IndexValueRange range = null;

    try
    {

      // The range starts as a single period, start to start, and setPeriodsFromStart then
      // stretches it. For example, monthly from February 1991 with obs 2 covers February and
      // March.
      range = new IndexValueRange( cal, start, start);
    }
    catch (Throwable e)
    {
      // fail throws, so a failed constructor never falls through to setPeriodsFromStart with a
      // null range.
      fail(e.getMessage());
    }
    try
    {
      range.setPeriodsFromStart(obs);
    }
    catch (Throwable e)
    {
      fail(e.getMessage());
    }
    return (range);
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, which is unchecked, so suite() and
   * main() need no throws clause.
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
}

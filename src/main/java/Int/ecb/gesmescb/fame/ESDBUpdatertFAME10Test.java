/*
 * Exercises the updater that writes time series, observation attributes and series attributes into
 * a FAME database, then reads the stored objects back through the TimeIQ API. Each test checks the
 * type, frequency, date range, values and statuses of what was stored. setUp first dispatches a
 * code list and key family into the metabase, then creates an empty database file and builds an
 * updater bound to it and to a message begin naming that key family. Each test passes records to
 * handle and reads objects named "BOP." plus the series key, with suffixes OBS_STATUS, OBS_CONF
 * and BREAK for the observation attributes. tearDown closes the database and deletes the file, so
 * no test sees another test's data.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.util.ComponentHelper;

import com.fame.timeiq.Scalar;
import com.fame.timeiq.Series;
import com.fame.timeiq.TiqObserved;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.dates.DateHelper;
import com.fame.timeiq.dates.TiqFrequency;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the ESDBUpdater class.
 */
public class ESDBUpdatertFAME10Test extends TestCase
{
  /**
   * Opened anew in each setUp and closed in tearDown; every test reads its results from it.
   */
  FAMEDb fameDb;
  File file;
  ESDBUpdater updater;
  /**
   * One fixed path serves every test: setUp creates the file in CREATE mode and tearDown deletes
   * it.
   */
  String fileName = "/tmp/ESDBUpdaterTest.db";
  /**
   * Passed as the dbVersion property when the database is created.
   */
  private static String formatDbVersion = "4";

/**
 * Takes the name of the single test method to run, as a JUnit 3 TestCase requires.
 */
public ESDBUpdatertFAME10Test(String name)
{
    super(name);
}

/**
 * Builds the fixture in this order: logging, metabase metadata, database, then updater. The
 * message begin given to the updater names the key family that the metabase receives here.
 */
protected void setUp() {
  // Logging is configured through system properties before any component that logs is created.
  System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
  System.setProperty(".level", "ALL");
  System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
  System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");

  // feed the metadata (code list and key family) into the metabase
  TestEventSource tes = new TestEventSource();
  // The metabase comes from a static getter, so the metadata dispatched below is held outside this
  // test instance and is dispatched again in every setUp.
  tes.addListener(Metabase.getMetabase(),true);

    // The events form one framed sequence from interchange begin to interchange end; key family
    // ECB_BOP1 declares TEST, TEST2 and COLLECTION, the components the attribute tests write.
    tes.dispatch ( new Object[]{ new InterchangeBegin("IREF0001","4F0","ZZZ","",false)
                                ,new MessageBegin("MREF0001","4F0","ZZZ","ECB","73","",new Contact[0])
                                ,new CodeList("CL_FREQ","","",new Date(),new String[]{"M","Q"},new String[]{"",""})
                                ,new KeyFamily("ECB_BOP1","","",new Date(),
                                               new KeyFamilyComponent[]{
                                                 new KeyFamilyComponent("TEST" ,"Z09","","","","5","")
                                                 ,new KeyFamilyComponent("TEST2","Z09","","","","4","")
                                                 ,new KeyFamilyComponent("COLLECTION","Z09","","","","9","")
                                               })
                                ,new MessageEnd("MREF0001")
                                ,new InterchangeEnd("IREF0001")
    });

  fameDb = new FAMEDb("");
  Properties p = new Properties();
  // CREATE mode with the dbVersion property makes open build a new database at fileName.
  p.put("mode","CREATE");
  p.put("dbVersion",formatDbVersion);

  // A false return fails the fixture here, so no test runs against a database that did not open.
  if (!fameDb.open(fileName, p)) {
    fail("cannot open Fame database");
  }

  // The "BOP" argument reappears as the prefix of every object name the tests read, and the last
  // argument names the key family dispatched above.
  MessageBegin msgBegin = new MessageBegin("MREF00001","DE2","4F0","ECB","74","test",new Contact[0],"BOP","7","","","","ECB_BOP1");

  // The updater writes straight into fameDb; the tests read fameDb after handle without closing or
  // reopening it.
  updater = new ESDBUpdater(new ComponentHelper("",this),fameDb,msgBegin);

};

/**
 * Closes the database, passing false, then deletes the file so the next setUp starts from an empty
 * database; any exception while deleting fails the test.
 */
protected void tearDown() {
 fameDb.close(false);
 try {

 File f = new File(fileName);
 f.delete();
 } catch (Exception e) {
     fail(e.getMessage());
 }
}

/**
 * Collects every public test method of this class into one suite.
 */
public static Test suite() {
    TestSuite suite = new TestSuite(ESDBUpdatertFAME10Test.class);
    return suite;
}
/**
 * Runs that suite with the JUnit text runner.
 */
public static void main(String[] s) {
    TestRunner.main(new String[] {ESDBUpdatertFAME10Test.class.getName() });
}

/**
 * Inserts a three-month series into an empty database and checks the value series and its three
 * observation-attribute series.
 */
public void testHandleTimeSeriesInsert() {
// The period "200012200102" yields December 2000 to February 2001, as the min and max asserts
// below confirm. Each Observation's four strings land, in order, in BOP.M.TEST1, OBS_STATUS,
// OBS_CONF and BREAK.
TimeSeries ts = new TimeSeries("M.TEST1","200012200102","710",
                                         new Observation[] { new Observation("-","S","N","")
                                                           ,new Observation("2","A","" ,"-")
                                                           ,new Observation("3","A","C","13")
                         });

  // The record must be accepted before any stored object is read back.
  assertTrue( updater.handle(ts));

  Series fameObject;
  ObservationList obsList;
  long indexes[];

  // The cast holds because time-series data is stored as a Series object.
  fameObject = (Series)fameDb.getObject("BOP.M.TEST1");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.DOUBLE,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  assertEquals(2000,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(12  ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(2 ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  // The "-" value of the first observation is expected as an entry with status -32, while the
  // numbers 2 and 3 come back with status 0.
  assertEquals((byte) -32, obsList.getObservation(indexes[0]).getStatus()  );
  assertEquals(2                , obsList.getObservation(indexes[1]).getIntValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[1]).getStatus()  );
  assertEquals(3                , obsList.getObservation(indexes[2]).getIntValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[2]).getStatus()  );

  fameObject = (Series)fameDb.getObject("BOP.M.TEST1.OBS_STATUS");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.STRING,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  assertEquals(2000,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(12  ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(2 ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  assertEquals("S"     , obsList.getObservation(indexes[0]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[0]).getStatus()  );
  assertEquals("A"     , obsList.getObservation(indexes[1]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[1]).getStatus()  );
  assertEquals("A"     , obsList.getObservation(indexes[2]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[2]).getStatus()  );

  fameObject = (Series)fameDb.getObject("BOP.M.TEST1.OBS_CONF");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.STRING,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  assertEquals(2000,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(12  ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(2 ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  assertEquals("N"     , obsList.getObservation(indexes[0]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[0]).getStatus()  );
  // The empty confidentiality of the second observation is expected as status -96, not the -32
  // that "-" gave in the value series.
  assertEquals((byte) -96 , obsList.getObservation(indexes[1]).getStatus()  );
  assertEquals("C"     , obsList.getObservation(indexes[2]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[2]).getStatus()  );

  fameObject = (Series)fameDb.getObject("BOP.M.TEST1.BREAK");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.DOUBLE,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  // BREAK starts in January 2001, not December 2000, because the first observation's empty break
  // leaves no entry at the start.
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(1   ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(2   ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  // January's "-" break is stored with status -32 and February's "13" as the value 13.
  assertEquals((byte) -32, obsList.getObservation(indexes[0]).getStatus()  );
  assertEquals(13                   , obsList.getObservation(indexes[1]).getIntValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[1]).getStatus()  );

}

/**
 * Handles two overlapping series for one key to check how the second call merges into existing
 * data.
 */
public void testHandleTimeSeriesUpdate() {
TimeSeries ts = new TimeSeries("M.TEST1","200012200102","710",
                                         new Observation[] { new Observation("1","S","N","")
                                                           ,new Observation("2","A","C","22")
                                                           ,new Observation("3","A","C","13")
                         });

  assertTrue( updater.handle(ts));

  // The second series spans January to March 2001, overlapping the first by two months and
  // extending it by one; its middle entry is the empty observation.
  ts = new TimeSeries("M.TEST1","200101200103","710",
                             new Observation[] { new Observation("11","G","" ,"")
                                               ,Observation.EMPTY_OBSERVATION
                                               ,new Observation("4","T","L","44")
                                               }
                      );

  assertTrue( updater.handle(ts));


  Series fameObject;
  ObservationList obsList;
  long indexes[];

  fameObject = (Series)fameDb.getObject("BOP.M.TEST1");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.DOUBLE,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  assertEquals(2000,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(12  ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  // The maximum moves to March while the minimum stays at December, so the update extends the
  // range without dropping earlier months.
  assertEquals(3 ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  // December keeps 1 from the first call, January is overwritten with 11, February keeps 3 because
  // the empty observation leaves it alone, and March adds 4.
  assertEquals(1  , obsList.getObservation(indexes[0]).getIntValue());
  assertEquals((byte) 0, obsList.getObservation(indexes[0]).getStatus()  );
  assertEquals(11 , obsList.getObservation(indexes[1]).getIntValue());
  assertEquals((byte) 0, obsList.getObservation(indexes[1]).getStatus()  );
  assertEquals(3  , obsList.getObservation(indexes[2]).getIntValue());
  assertEquals((byte) 0, obsList.getObservation(indexes[2]).getStatus()  );
  assertEquals(4  , obsList.getObservation(indexes[3]).getIntValue());
  assertEquals((byte) 0, obsList.getObservation(indexes[3]).getStatus()  );

  fameObject = (Series)fameDb.getObject("BOP.M.TEST1.OBS_STATUS");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.STRING,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  assertEquals(2000,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(12  ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(3 ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  assertEquals("S", obsList.getObservation(indexes[0]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[0]).getStatus()  );
  // The statuses merge the same way: S kept, G replacing A, A untouched, T added.
  assertEquals("G", obsList.getObservation(indexes[1]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[1]).getStatus()  );
  assertEquals("A", obsList.getObservation(indexes[2]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[2]).getStatus()  );
  assertEquals("T", obsList.getObservation(indexes[3]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[3]).getStatus()  );

  fameObject = (Series)fameDb.getObject("BOP.M.TEST1.OBS_CONF");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.STRING,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  assertEquals(2000,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(12  ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(3 ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  assertEquals("N", obsList.getObservation(indexes[0]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[0]).getStatus()  );
  // January's "C" from the first call is replaced by status -96, produced by the second call's
  // empty confidentiality, while February keeps "C".
  assertEquals((byte) -96 , obsList.getObservation(indexes[1]).getStatus()  );
  assertEquals(     "C", obsList.getObservation(indexes[2]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[2]).getStatus()  );
  assertEquals(     "L", obsList.getObservation(indexes[3]).getStringValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[3]).getStatus()  );

  fameObject = (Series)fameDb.getObject("BOP.M.TEST1.BREAK");
  obsList = fameObject.getObservations();
  indexes = obsList.getIndexes();

  assertNotNull(fameObject);
  assertEquals(TiqType.DOUBLE,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  // BREAK now starts in February. The first call stored 22 for January, but the second call's
  // empty January break leaves no January entry, so only 13 and the new 44 remain.
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(2   ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(3   ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  assertEquals(13, obsList.getObservation(indexes[0]).getIntValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[0]).getStatus()  );
  assertEquals(44, obsList.getObservation(indexes[1]).getIntValue());
  assertEquals((byte) 0   , obsList.getObservation(indexes[1]).getStatus()  );

}

/**
 * An attribute that has a period is stored as a one-point string series.
 */
public void testHandleAttributeObservation() {
// Component TEST at August 2001 with value "G"; it is stored as BOP.M.TEST1.TEST.
Attribute attr = new Attribute("M.TEST1","200108","610","TEST","G");

  assertTrue( updater.handle(attr));

  Series fameObject = (Series)fameDb.getObject("BOP.M.TEST1.TEST");

  assertNotNull(fameObject);
  assertEquals(TiqType.STRING,fameObject.getTiqType());
  assertEquals(TiqFrequency.MONTHLY,fameObject.getFrequency());
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMinIndex()));
  assertEquals(8  ,DateHelper.indexToMonth(fameObject.getMinIndex()));
  assertEquals(2001,DateHelper.indexToYear(fameObject.getMaxIndex()));
  assertEquals(8  ,DateHelper.indexToMonth(fameObject.getMaxIndex()));

  ObservationList obsList = fameObject.getObservations();
  long indexes[] = obsList.getIndexes();

  assertEquals((byte) 0, obsList.getObservation(indexes[0]).getStatus()  );
  assertEquals("G"           , obsList.getObservation(indexes[0]).getStringValue());
}

/**
 * An attribute with empty period fields is stored as a string scalar, not as a series.
 */
public void testdeleteHandleAttribute() {
Attribute attr = new Attribute("M.TEST1","","","TEST2","R");

  assertTrue( updater.handle(attr));

  // Casting to Scalar checks that an attribute without a period gets no time dimension.
  Scalar fameObject = (Scalar)fameDb.getObject("BOP.M.TEST1.TEST2");

  assertNotNull(fameObject);
  assertEquals(TiqType.STRING,fameObject.getTiqType());
  assertEquals((byte) 0, fameObject.getTiqValue().getStatus()  );
  assertEquals("R"      , fameObject.getTiqValue().getStringValue());
}

/**
 * Checks that a COLLECTION attribute changes how an existing series is observed while leaving its
 * data as it was.
 */
public void testHandleObservedAttribute() {
// A single monthly observation, January 2001, value 100.
TimeSeries ts = new TimeSeries("M.TEST1","200101","610",
                                         new Observation[] { new Observation("100","S","N","")});

  assertTrue( updater.handle(ts));

  Series fix;
  ObservationList obsList;
  long indexes[];

  fix = (Series)fameDb.getObject("BOP.M.TEST1");
  assertNotNull(fix);
  // Before any COLLECTION attribute arrives, the series is expected as AVERAGED.
  assertEquals(TiqObserved.AVERAGED         ,fix.getObserved())   ;
  assertEquals(TiqType.DOUBLE               ,fix.getTiqType())    ;
  assertEquals(TiqFrequency.MONTHLY         ,fix.getFrequency())  ;
  assertEquals(2001 , DateHelper.indexToYear(fix.getMinIndex()))  ;
  assertEquals(1    , DateHelper.indexToMonth(fix.getMinIndex())) ;
  assertEquals(2001 , DateHelper.indexToYear(fix.getMaxIndex()))  ;
  assertEquals(1    , DateHelper.indexToMonth(fix.getMaxIndex()))  ;

  obsList = fix.getObservations();
  indexes = obsList.getIndexes();
  assertEquals((byte) 0, fix.getObservations().getObservation(indexes[0]).getStatus()  )      ;
  assertEquals((byte) 0, fix.getObservations().getObservation(indexes[0]).getStatus()  )      ;
  assertEquals(100,  fix.getObservations().getObservation(indexes[0]).getIntValue());


  // the COLLECTION attribute switches the series from averaged to summed
Attribute attr = new Attribute(".TEST1","","","COLLECTION","S");

  // Although the key ".TEST1" has an empty first part, the attribute is expected to reach
  // BOP.M.TEST1 and turn it SUMMED.
  assertTrue( updater.handle(attr));

  // The object is fetched again so the assertions see the state after the attribute was handled.
  fix = (Series)fameDb.getObject("BOP.M.TEST1");
  assertNotNull(fix);
  assertEquals(TiqObserved.SUMMED         ,fix.getObserved())   ;
  assertEquals(TiqType.DOUBLE               ,fix.getTiqType())    ;
  assertEquals(TiqFrequency.MONTHLY         ,fix.getFrequency())  ;
  // The range and the value 100 stay as before, so only the observed setting was rewritten.
  assertEquals(2001 , DateHelper.indexToYear(fix.getMinIndex()))  ;
  assertEquals(1    , DateHelper.indexToMonth(fix.getMinIndex())) ;
  assertEquals(2001 , DateHelper.indexToYear(fix.getMaxIndex()))  ;
  assertEquals(1    , DateHelper.indexToMonth(fix.getMaxIndex()))  ;

  obsList = fix.getObservations();
  indexes = obsList.getIndexes();
  assertEquals((byte) 0, obsList.getObservation(indexes[0]).getStatus()  )      ;
  assertEquals(100,  obsList.getObservation(indexes[0]).getIntValue());
}

}

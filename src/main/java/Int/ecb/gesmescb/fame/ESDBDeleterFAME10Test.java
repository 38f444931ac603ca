/*
 * Runs ESDBDeleter against a newly created FAME database of format version 4. setUp registers a
 * key family in the metabase, creates the database file, and builds an updater and a deleter that
 * share one FAMEDb and one message header. Each test first writes series or attributes through the
 * updater and checks that they exist under names prefixed with BOP. It then passes a matching item
 * to the deleter and checks what is left. tearDown closes the database and removes the file, so
 * every test starts from an empty database.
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
import com.fame.timeiq.dates.DateHelper;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * <p>This class tests the functionality of the ESDBDeleter class
 * on a FAME database created with format version 4.
 */
public class ESDBDeleterFAME10Test extends TestCase {

    /**
     * Shared by the updater and the deleter, so the deleter works on exactly the objects the
     * updater wrote.
     */
    private FAMEDb fameDb;
    private ESDBUpdater updater;
    private ESDBDeleter deleter;
    /**
     * ESDBDeleterTest uses the same path; the file is created in setUp and deleted in tearDown.
     */
    private String fileName = "/tmp/ESDBUpdaterTest.db";
    /**
     * Passed as the dbVersion property when the database is created; this class covers format
     * version 4.
     */
    private static String formatDbVersion = "4"; 

    /**
     * Constructor for the ESDBDeleterFAME10Test class.
     */
    public ESDBDeleterFAME10Test(String name) {
        super(name);
    }

    
    protected void setUp() {
        // Logging is configured through system properties before the metabase and the component
        // helpers below are first used.
        System.setProperty("Int.ecb.logging.config.class","Int.ecb.gesmescb.util.LoggingPropertiesReader");
        System.setProperty(".level","ALL");
        System.setProperty("handlers","Int.ecb.logging.ConsoleHandler");
        System.setProperty("Int.ecb.logging.ConsoleHandler.level","INFO");

        TestEventSource source = new TestEventSource();
        // The metabase listens to this source, so the dispatched interchange defines the code list
        // and key family that later lookups by name rely on.
        source.addListener(Metabase.getMetabase(),true);        

        // Key family ECB_BOP1 is named again in the message header below. Its OBS_PRE_BREAK
        // component is required because deleteTimeSeries fetches it by name to delete the BREAK
        // object. The objects the tests create show TEST used as an observation-level attribute,
        // TEST2 as a series-level one and TEST3 as a sibling-group one.
        source.dispatch(new Object[] {
            new InterchangeBegin("IREF0001","4F0","ZZZ","",false),
            new MessageBegin("MREF0001","4F0","ZZZ","ECB", "73","",new Contact[0]),
            new CodeList("CL_FREQ","","",new Date(),new String[]{"M","Q"},new String[]{"",""}),
            new KeyFamily("ECB_BOP1","","",new Date(),
                                new KeyFamilyComponent[] {
                                    new KeyFamilyComponent("TEST","Z09","","","","5",""),
                                    new KeyFamilyComponent("TEST2","Z09","","","","4",""),
                                    new KeyFamilyComponent("TEST3","Z09","","","","9",""),
                                    new KeyFamilyComponent("OBS_PRE_BREAK","3","","","","","")
                                }
                    ),
            new MessageEnd("MREF0001"),
            new InterchangeEnd("IREF0001"),
        });

        fameDb = new FAMEDb("");
        Properties properties = new Properties();
        properties.put("mode","CREATE");
        properties.put("dbVersion",formatDbVersion);

        // A failed open ends the test here, since every later step needs the database.
        if (! fameDb.open(fileName, properties) ) {
        	fail("cannot open Fame database");
        }
        
        // The header supplies the BOP prefix seen in every object name the tests look up, and it
        // names key family ECB_BOP1 registered above.
        MessageBegin messageBegin = new MessageBegin("MREF00001","DE2","4F0","ECB","74","test",new Contact[0],
                                                "BOP", "7","","","","ECB_BOP1");
        // Both handlers get the same database and header, each with its own ComponentHelper.
        updater = new ESDBUpdater(new ComponentHelper("",this),fameDb,messageBegin);
        deleter = new ESDBDeleter(new ComponentHelper("",this),fameDb,messageBegin);
    }

    protected void tearDown() {
    	// Closed before the file is removed; an exception while deleting the file fails the test.
    	fameDb.close(false);
        try {
            File file = new File(fileName);
            file.delete();
        } catch (Exception e) {
            fail(e.getMessage());
        }

    }
    
    /**
     * Returns a test suite with all testXXX methods in this class.
     * @return test suite with all testXXX methods in this class.
     */
    public static Test suite() { return new TestSuite(ESDBDeleterFAME10Test.class); }
    
    /**
     * Run this test class using the text UI test runner.
     * @param args the arguments to the test
     */
    public static void main (String[] args) { TestRunner.main(new String[] { ESDBDeleterFAME10Test.class.getName() }); }


    /**
     * Writes three observations, then sends the same key with an empty interval and no
     * observations, which must remove BOP.M.TEST1 entirely.
     */
    public void testHandleTimeSeries() {
    	TimeSeries timeSeries = new TimeSeries("M.TEST1","200012200102","710", 
    											new Observation[] {
    												new Observation("-","S","N",""),
    												new Observation("2","A","","-"),
    												new Observation("3","A","C","13")
    											}
    										);
        assertTrue(updater.handle(timeSeries));
        Series series = (Series)fameDb.getObject("BOP.M.TEST1");
        assertNotNull(series);
        
        timeSeries = new TimeSeries("M.TEST1","","", new Observation[0]);
        assertTrue(deleter.handle(timeSeries));
        series = (Series)fameDb.getObject("BOP.M.TEST1");
        assertNull(series);
    }
   
    public void testHandleObservation() {
    	TimeSeries timeSeries = new TimeSeries("M.TEST1","200012200102","710", 
    											new Observation[] {
    												new Observation("-","S","N",""),
    												new Observation("2","A","","-"),
    												new Observation("3","A","C","13")
    											}
    										);
        assertTrue(updater.handle(timeSeries));
        Series series = (Series)fameDb.getObject("BOP.M.TEST1");
        assertNotNull(series);
        
        // Deleting only period 200012 must keep the series but trim its start: of the observations
        // written from 200012 on, those for January and February 2001 remain, as the min and max
        // index checks show.
        timeSeries = new TimeSeries("M.TEST1","200012","610", new Observation[0]);
        assertTrue(deleter.handle(timeSeries));
        series = (Series)fameDb.getObject("BOP.M.TEST1");
        assertNotNull(series);
        assertEquals(2001,DateHelper.indexToYear(series.getMinIndex()));
        assertEquals(1, DateHelper.indexToMonth(series.getMinIndex()));
        assertEquals(2001,DateHelper.indexToYear(series.getMaxIndex()));
        assertEquals(2, DateHelper.indexToMonth(series.getMaxIndex()));
    }
    /**
     * Writes a monthly and a quarterly series with key TEST1 plus the sibling-group attribute
     * TEST3, then sends key .TEST1 with an empty frequency part. The deleter must remove both
     * series and that attribute, through deleteSiblingSet's loop over the sibling set followed by
     * its sibling-group attribute pass.
     */
    public void testHandleSiblingSet() {
    	TimeSeries timeSeries = new TimeSeries("M.TEST1","200012200102","710", 
    											new Observation[] {
    												new Observation("-","S","N",""),
    												new Observation("2","A","","-"),
    												new Observation("3","A","C","13")
    											}
    										);
        assertTrue(updater.handle(timeSeries));
        Series series = (Series)fameDb.getObject("BOP.M.TEST1");
        assertNotNull(series);

        timeSeries = new TimeSeries("Q.TEST1","2001120012","708", 
    											new Observation[] {
    												new Observation("-","S","N",""),
    												new Observation("2","A","","-")
    											}
    										);
        assertTrue(updater.handle(timeSeries));
        series = (Series)fameDb.getObject("BOP.Q.TEST1");
        assertNotNull(series);

        // An attribute on key .TEST1 with no interval is stored as a scalar whose name has no
        // frequency part, BOP.TEST1.TEST3.
        Attribute attribute = new Attribute(".TEST1","","", "TEST3", "G");
        assertTrue(updater.handle(attribute));
        Scalar scalar = (Scalar)fameDb.getObject("BOP.TEST1.TEST3");
        assertNotNull(scalar);

        timeSeries = new TimeSeries(".TEST1","","", new Observation[0]);
        assertTrue(deleter.handle(timeSeries));
        series = (Series)fameDb.getObject("BOP.M.TEST1");
        assertNull(series);
        series = (Series)fameDb.getObject("BOP.Q.TEST1");
        assertNull(series);
        scalar = (Scalar)fameDb.getObject("BOP.TEST1.TEST3");
        assertNull(scalar);
    }
    /**
     * Two values of observation-level attribute TEST, for 200108 and 200109, build the series
     * BOP.M.TEST1.TEST spanning August to September 2001.
     */
    public void testHandleAttributeObservation() {
        Attribute attribute = new Attribute("M.TEST1","200108","610", "TEST", "G");
        assertTrue(updater.handle(attribute));
        attribute = new Attribute("M.TEST1","200109","610", "TEST", "H");
        assertTrue(updater.handle(attribute));

        // check that the attribute's appearance is correct
        Series series = (Series)fameDb.getObject("BOP.M.TEST1.TEST");
        assertNotNull(series);
        assertEquals(2001,DateHelper.indexToYear(series.getMinIndex()));
        assertEquals(8, DateHelper.indexToMonth(series.getMinIndex()));
        assertEquals(2001,DateHelper.indexToYear(series.getMaxIndex()));
        assertEquals(9, DateHelper.indexToMonth(series.getMaxIndex()));

        // An empty value with period 200109 deletes only that observation, so the series remains
        // with August 2001 as both its first and last index.
        attribute = new Attribute("M.TEST1","200109","610", "TEST", "");
        assertTrue(deleter.handle(attribute));

        // check that the attribute's appearance is correct
        series = (Series)fameDb.getObject("BOP.M.TEST1.TEST");
        assertNotNull(series);
        assertEquals(2001,DateHelper.indexToYear(series.getMinIndex()));
        assertEquals(8, DateHelper.indexToMonth(series.getMinIndex()));
        assertEquals(2001,DateHelper.indexToYear(series.getMaxIndex()));
        assertEquals(8, DateHelper.indexToMonth(series.getMaxIndex()));
    }
    /**
     * A series-level attribute without an interval is stored as a scalar; sending it to the
     * deleter with an empty value must remove the object.
     */
    public void testdeleteHandleAttribute() {
        Attribute attribute = new Attribute("M.TEST1","","", "TEST2", "R");
        assertTrue(updater.handle(attribute));
        Scalar scalar = (Scalar)fameDb.getObject("BOP.M.TEST1.TEST2");
        assertNotNull(scalar);

        attribute = new Attribute("M.TEST1","","", "TEST2", "");
        assertTrue(deleter.handle(attribute));

        scalar = (Scalar)fameDb.getObject("BOP.M.TEST1.TEST2");
        assertNull(scalar);
    }
            
}

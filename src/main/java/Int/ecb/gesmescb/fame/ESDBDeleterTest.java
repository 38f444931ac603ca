/*
 * Exercises ESDBDeleter on a new FAME database of format version 3, with the same checks that
 * ESDBDeleterFAME10Test makes for format version 4. setUp loads key family ECB_BOP1 into the
 * metabase, creates the database file, and wires an ESDBUpdater and an ESDBDeleter to the same
 * FAMEDb and message header. Each test writes data with the updater and confirms the BOP-prefixed
 * object exists. It then hands a matching item to the deleter and asserts on what remains.
 * tearDown closes the database and deletes the file, so tests do not see each other's data.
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

public class ESDBDeleterTest extends TestCase {

    /**
     * One connection serves both handlers, so deletions act on what the updater just stored.
     */
    private FAMEDb fameDb;
    private ESDBUpdater updater;
    private ESDBDeleter deleter;
    /**
     * Same path as in ESDBDeleterFAME10Test; setUp creates it and tearDown removes it.
     */
    private String fileName = "/tmp/ESDBUpdaterTest.db";
    /**
     * Sent as the dbVersion property at creation; format version 3 is what distinguishes this
     * class.
     */
    private static String formatDbVersion = "3"; 

    public ESDBDeleterTest(String name) {
        super(name);
    }

    
    protected void setUp() {
        // Logging settings go into system properties ahead of the metabase and helper construction
        // below.
        System.setProperty("Int.ecb.logging.config.class","Int.ecb.gesmescb.util.LoggingPropertiesReader");
        System.setProperty(".level","ALL");
        System.setProperty("handlers","Int.ecb.logging.ConsoleHandler");
        System.setProperty("Int.ecb.logging.ConsoleHandler.level","INFO");

        TestEventSource source = new TestEventSource();
        // Registering the metabase as listener lets the dispatched events define CL_FREQ and
        // ECB_BOP1 for the lookups made later by name.
        source.addListener(Metabase.getMetabase(),true);        

        // The header below refers to ECB_BOP1. OBS_PRE_BREAK must be present because
        // deleteTimeSeries asks the key family for that component when deleting the BREAK object.
        // The tests use TEST at observation level, TEST2 at series level and TEST3 at
        // sibling-group level, as the stored objects show.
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

        // Without an open database no test can run, so a failure stops setUp.
        if (! fameDb.open(fileName, properties) ) {
        	fail("cannot open Fame database");
        }
        
        // Supplies BOP, the prefix of every FAME name checked below, and key family ECB_BOP1.
        MessageBegin messageBegin = new MessageBegin("MREF00001","DE2","4F0","ECB","74","test",new Contact[0],
                                                "BOP", "7","","","","ECB_BOP1");
        // Updater and deleter share database and header but get separate ComponentHelper objects.
        updater = new ESDBUpdater(new ComponentHelper("",this),fameDb,messageBegin);
        deleter = new ESDBDeleter(new ComponentHelper("",this),fameDb,messageBegin);
    }

    protected void tearDown() {
    	// The database is closed first, then its file is deleted; an exception during deletion
    	// fails the test.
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
    public static Test suite() { return new TestSuite(ESDBDeleterTest.class); }
    
    /**
     * Run this test class using the text UI test runner.
     * @param args the arguments to the test
     */
    public static void main (String[] args) { TestRunner.main(new String[] { ESDBDeleterTest.class.getName() }); }


    /**
     * After the updater stores three observations, a series with the same key, no interval and no
     * observations must make the deleter drop BOP.M.TEST1 completely.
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
        
        // Only period 200012 is removed, so the series survives and now starts in January 2001 and
        // ends in February 2001, as the index assertions check.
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
     * A monthly and a quarterly series share TEST1, and TEST3 is stored on the sibling group as
     * BOP.TEST1.TEST3. Sending key .TEST1 to the deleter must delete every series of the set first
     * and then the sibling-group attribute, leaving none of the three objects.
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
     * Values for 200108 and 200109 make BOP.M.TEST1.TEST a series covering August and September
     * 2001.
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

        // With an empty value and period 200109, only September is removed, so August 2001 becomes
        // both the minimum and the maximum index.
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
     * TEST2 has no interval and is kept as a scalar under BOP.M.TEST1.TEST2; the deleter must
     * remove that scalar when given the same key with an empty value.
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

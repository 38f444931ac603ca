/*
 * Tests SDPEDeleter against a new FAME database created in format version "3"; each test performs
 * one kind of delete and inspects what was written. setUp loads a small interchange with frequency
 * codes M and Q into the shared Metabase. It then creates the database at a fixed path and wraps
 * it in a deleter built for a delete-message header. tearDown closes the database and deletes its
 * file, so no test sees another test's objects. The tests cover deleting a time series'
 * observations (including one with none), a single dated attribute value, and a whole attribute,
 * and read each result back by name.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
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
import com.fame.timeiq.TiqType;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.dates.DateHelper;
import com.fame.timeiq.dates.TiqFrequency;

import java.io.File;
import java.util.Properties;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SDPEDeleterTest extends TestCase {
    /**
     * Recreated by setUp before each test method and released by tearDown afterwards.
     */
    FAMEDb fameDb;
    File file;
    SDPEDeleter deleter;
    /**
     * The same fixed path that SDPEDeleterFAME10Test uses; the file exists only between setUp and
     * tearDown.
     */
    String fileName = "/tmp/SDPEDeleterTest.db";
    /**
     * Sent as the "dbVersion" open property when the database is created.
     */
    private static String formatDbVersion = "3";

    public SDPEDeleterTest(String name) {
        super(name);
    }

    protected void setUp() {
        System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
        System.setProperty(".level", "ALL");
        System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
        System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");
        TestEventSource testEventSource = new TestEventSource();

        // The Metabase must know code list CL_FREQ with codes M and Q, the frequency prefixes of
        // the keys "M.TEST1" and "Q.TEST1" used below.
        testEventSource.addListener(Metabase.getMetabase(), true);
        testEventSource.dispatch(
            new Object[]{
                new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false),
                new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "", new Contact[]{}),
                new CodeList("CL_FREQ", "", "", new String[]{"M", "Q"}, new String[]{"", ""}),
                new MessageEnd("MREF0001"),
                new InterchangeEnd("IREF0001")
            });
        fameDb = new FAMEDb("");
        Properties props = new Properties();

        // CREATE mode starts a new database file rather than reusing an existing one.
        props.put("mode", "CREATE");
        props.put("dbVersion", formatDbVersion);
        fameDb.open(fileName, props);
        // Objects written by the deleter are read back under names starting "BOP.", the value
        // given in this header.
        MessageBegin messageBegin = new MessageBegin("MREF00001", "DE2", "4F0", "ECB", "74", "test", new Contact[]{}, "BOP", "6", "", "", "", "ECB_BOP1");

        deleter = new SDPEDeleter(new ComponentHelper("", this), fameDb, messageBegin);
    }

    protected void tearDown() {
        // The database is closed before its file is removed.
        fameDb.close(false);
	try {
	    File file = new File(fileName);
	    // A false return from delete is not checked; only a thrown exception makes tearDown fail.
	    file.delete();
	}
	catch (Exception ex) {
	    Assert.fail(ex.getMessage());
	}
    }

    public static Test suite() {
        // Collects every public test method of this class into one suite.
        return new TestSuite(loadClass("Int.ecb.gesmescb.fame.SDPEDeleterTest"));
    }

    public static void main(String[] args) {
        String[] testCaseNames;

        testCaseNames = new String[1];
        // TestRunner.main expects class names, so the loaded class's name is handed over.
        testCaseNames[0] = loadClass("Int.ecb.gesmescb.fame.SDPEDeleterTest").getName();
        TestRunner.main(testCaseNames);
    }

    public void testDeleteObservations() {
        TimeSeries timeSeries;
        ObservationList obsList;
        Series series;
        long[] indexes;

        // set three observations in Monthly series, two of them belonging to two different years 
        timeSeries = new TimeSeries("M.TEST1", "200012200102", "710", new Observation[]{Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION});
        // Three observations over the period "200012200102" must produce a monthly double series
        // whose range runs from December 2000 to February 2001.
        Assert.assertTrue(deleter.deleteObservations(timeSeries));
        series = (Series)fameDb.getObject("BOP.M.TEST1");
        Assert.assertTrue(series != null);
        Assert.assertEquals(TiqType.DOUBLE, series.getTiqType());
        Assert.assertEquals(TiqFrequency.MONTHLY, series.getFrequency());
        // Year and month are recovered from the series' minimum and maximum indexes through
        // DateHelper.
        Assert.assertEquals(2000, DateHelper.indexToYear(series.getMinIndex()));
        Assert.assertEquals(12, DateHelper.indexToMonth(series.getMinIndex()));
        Assert.assertEquals(2001, DateHelper.indexToYear(series.getMaxIndex()));
        Assert.assertEquals(2, DateHelper.indexToMonth(series.getMaxIndex()));
        obsList = series.getObservations();
        indexes = obsList.getIndexes();
        // All three stored points must end with status -32.
        Assert.assertEquals((byte)-32, obsList.getObservation(indexes[0]).getStatus());
        Assert.assertEquals((byte)-32, obsList.getObservation(indexes[1]).getStatus());
        Assert.assertEquals((byte)-32, obsList.getObservation(indexes[2]).getStatus());

        // set no Observation in Q series
        timeSeries = new TimeSeries("Q.TEST1", "19801", "608", new Observation[]{});
        // Even with no observations the series must be created; the asserts below expect exactly
        // one quarterly point in 1980, matching the period "19801".
        Assert.assertTrue(deleter.deleteObservations(timeSeries));
        series = (Series)fameDb.getObject("BOP.Q.TEST1");
        Assert.assertTrue(series != null);
        Assert.assertEquals(TiqType.DOUBLE, series.getTiqType());
        Assert.assertEquals(TiqFrequency.QUARTERLY, series.getFrequency());
        Assert.assertEquals(1980, DateHelper.indexToYear(series.getMinIndex()));
        Assert.assertEquals(1, DateHelper.indexToMonth(series.getMinIndex()));
        Assert.assertEquals(1980, DateHelper.indexToYear(series.getMaxIndex()));
        Assert.assertEquals(1, DateHelper.indexToMonth(series.getMaxIndex()));
        obsList = series.getObservations();
        indexes = obsList.getIndexes();
        // The single point must also carry status -32.
        Assert.assertEquals((byte)-32, obsList.getObservation(indexes[0]).getStatus());
    }

    public void testDeleteAttributeObservation() {
        Attribute attribute;
        KeyFamilyComponent keyFamilyComponent;
        Series series;
        ObservationList obsList;
        long[] indexes;

        // set one observation in an attribute string
        attribute = new Attribute("M.TEST1", "200108", "610", "TEST", "");
        keyFamilyComponent = new KeyFamilyComponent("TEST", "Z09", "", "", "", "5", "");
        // Expected to create a monthly string series named after the series key plus the attribute
        // name, with one point in August 2001, matching the period "200108".
        Assert.assertTrue(deleter.deleteAttributeObservation(attribute, keyFamilyComponent));
        series = (Series)fameDb.getObject("BOP.M.TEST1.TEST");
        Assert.assertTrue(series != null);
        Assert.assertEquals(TiqType.STRING, series.getTiqType());
        Assert.assertEquals(TiqFrequency.MONTHLY, series.getFrequency());
        Assert.assertEquals(2001, DateHelper.indexToYear(series.getMinIndex()));
        Assert.assertEquals(8, DateHelper.indexToMonth(series.getMinIndex()));
        Assert.assertEquals(2001, DateHelper.indexToYear(series.getMaxIndex()));
        Assert.assertEquals(8, DateHelper.indexToMonth(series.getMaxIndex()));
        obsList = series.getObservations();
        indexes = obsList.getIndexes();
        // The one stored attribute value must have status -32.
        Assert.assertEquals((byte)-32, obsList.getObservation(indexes[0]).getStatus());
    }

    public void testdeleteAttribute() {
        Attribute attribute;
        KeyFamilyComponent keyFamilyComponent;
        Scalar scalar;

        // delete an attribute string
        attribute = new Attribute("M.TEST1", "", "", "TEST", "");
        // Same as the component in testDeleteAttributeObservation except for the sixth argument,
        // "4" instead of "5"; with no period on the attribute, the result read back is a string
        // scalar instead of a series.
        keyFamilyComponent = new KeyFamilyComponent("TEST", "Z09", "", "", "", "4", "");
        Assert.assertTrue(deleter.deleteAttribute(attribute, keyFamilyComponent));
        scalar = (Scalar)fameDb.getObject("BOP.M.TEST1.TEST");
        Assert.assertTrue(scalar != null);
        Assert.assertEquals(TiqType.STRING, scalar.getTiqType());
        // The scalar's value must carry the same status -32 as the deleted observations.
        Assert.assertEquals((byte)-32, scalar.getTiqValue().getStatus());
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Rethrown as the unchecked NoClassDefFoundError, so suite and main need no throws
            // clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

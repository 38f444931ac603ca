package Int.ecb.gesmescb.database;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 ***************************************************************************
 * TestCase subclass that allows testing of various data stores for consistent
 * behavior. This abstract class only contains the tests; the data store
 * itself is provided by the subclasses, thus allowing the same test code to
 * be used in several subclasses.
 */
public abstract class DataStoreTest extends TestCase {
    /**
     *************************************************************************
     * Date constant used as the version date of the key family in this
     * class.
     */
    protected static final Date versionDate;

    /**
     *************************************************************************
     * Key family components used in this test.
     */
    protected static final KeyFamilyComponent
        FREQ, DIM1, DIM2, TIME_PERIOD, TIME_FORMAT,
        OBS_VALUE, OBS_STATUS, OBS_CONF, OBS_PRE_BREAK,
        OBS_ATT, TS_ATT, SG_ATT, DS_ATT;

    /**
     *************************************************************************
     * KeyFamilyComponent array used in this test, derived from the
     * KeyFamilyComponent constants.
     */
    protected final static KeyFamilyComponent[] KFC_ARR;

    /**
     *************************************************************************
     * Initializes the version date, the KeyFamilyComponent constants and
     * the array derived from them.
     */
    static {
        // A cleared calendar yields the epoch
        Calendar calendar = Calendar.getInstance();
        // Calendar.clear() leaves midnight on 1 January 1970 in the default time zone. The version
        // date therefore does not depend on when the test runs, though its millisecond value
        // depends on the JVM's zone.
        calendar.clear();
        versionDate = calendar.getTime();
        FREQ         = new KeyFamilyComponent(
            "FREQ"       , "13", "1", "AN..1" , "" , "" , "CL_FREQ"      , true );
        DIM1         = new KeyFamilyComponent(
            "DIM1"       , "4" , "2", "AN1"   , "" , "" , "CL_DIM1"      , true );
        DIM2         = new KeyFamilyComponent(
            "DIM2"       , "4" , "3", "AN2"   , "" , "" , "CL_DIM2"      , true );
        TIME_PERIOD  = new KeyFamilyComponent(
            "TIME_PERIOD", "1" , "4", "AN..35", "" , "" , ""             , true );
        TIME_FORMAT  = new KeyFamilyComponent(
            "TIME_FORMAT", "1" , "5", "AN3"   , "" , "" , ""             , true );
        OBS_VALUE    = new KeyFamilyComponent(
            "OBS_VALUE"  , "3" , "6", "AN..15" , "" , "" , ""                    );
        OBS_STATUS   = new KeyFamilyComponent(
            "OBS_STATUS" , "3" , "7", "AN1"    , "2", "5", "CL_OBS_STATUS"       );
        OBS_CONF     = new KeyFamilyComponent(
            "OBS_CONF"   , "3" , "8", "AN1"    , "1", "5", "CL_OBS_CONF"         );
        OBS_PRE_BREAK= new KeyFamilyComponent(
            "OBS_PRE_BREAK" , "3" , "9", "AN..15", "1", "5", ""                  );
        OBS_ATT      = new KeyFamilyComponent(
            "OBS_ATT"    , "Z09","" , "AN..20" , "1", "5", "CL_OBS_ATT"        );
        TS_ATT       = new KeyFamilyComponent(
            "TS_ATT"     , "Z09","" , "A2"     , "2", "4", "CL_TS_ATT"         );
        SG_ATT       = new KeyFamilyComponent(
            "SG_ATT"     , "Z09","" , "N..10"  , "1","9", ""                   );
        DS_ATT       = new KeyFamilyComponent(
            "DS_ATT"     , "Z09","" , "A..10"  , "2","1", ""                   );
        KFC_ARR      = new KeyFamilyComponent[] {
            FREQ, DIM1, DIM2, TIME_PERIOD, TIME_FORMAT,
            OBS_VALUE, OBS_STATUS, OBS_CONF, OBS_PRE_BREAK,
            OBS_ATT, TS_ATT, SG_ATT, DS_ATT
        };
    }

    /**
     *************************************************************************
     * Key family used in this test, derived using versionDate and KFC_ARR.
     */
    protected final static KeyFamily KF =
        new KeyFamily("KF", "Name", "Description", versionDate, KFC_ARR);

    /**
     *************************************************************************
     * Array of three observations used in this test.  All three have the
     * same status "A" and confidentiality "F"; only the values differ.
     */
    protected final static Observation[] OBS_ARR = {
        new Observation("13.6", "A", "F", ""),
        new Observation("13.7", "A", "F", ""),
        new Observation("13.8", "A", "F", "")
    };

    /**
     *************************************************************************
     * The three test time series: TS1 and TS2 belong to sibling group B.LO,
     * and TS3 belong to sibling group J.LO.  They can be seen as a hierarchy
     *
     * dataset
     *      family
     *          sibling group (B.LO)
     *              series (TS1)
     *                  observation[i]
     *              series (TS2)
     *                  observation[i]
     *          sibling group (J.LO)
     *              series (TS3)
     *                  observation[i]
     * where i=0,1,2.
     */
    protected final static TimeSeries
        TS1 = new TimeSeries("M.B.LO", "199010199012", "710", OBS_ARR),
        TS2 = new TimeSeries("Q.B.LO", "1990119903",   "708", OBS_ARR),
        TS3 = new TimeSeries("M.J.LO", "199010199012", "710", OBS_ARR);
    /**
     * Order matters: the loops below treat index 0 as TS1, the only series whose key matches
     * ATT_OBS.
     */
    private final static TimeSeries[] TS = { TS1, TS2, TS3};

    /**
     *************************************************************************
     * The test attributes: ATT_OBS applies to observation
     * (M.B.LO,1990/01), ATT_TS applies to TS1,
     * ATT_SG applies to B.LO. ATT_DS is a data set attribute.
     * The ATT1 variants have a different non-empty value than their
     * counterparts and are used in the testOverwriteAttribute() test.
     * The ATT2 variants apply to a series or sibling group not otherwise
     * stored.
     */
    protected final static Attribute
        ATT_OBS = new Attribute("M.B.LO", "199001", "610", "OBS_ATT", "Z"),
        ATT1_OBS = new Attribute("M.B.LO", "199001", "610", "OBS_ATT", "Y"),
        ATT_TS  = new Attribute("M.B.LO",      "", "", "TS_ATT",  "JU"),
        ATT1_TS = new Attribute("M.B.LO",      "", "", "TS_ATT",  "LI"),
        ATT2_TS = new Attribute("M.W.HO",      "", "", "TS_ATT",  "JU"),
        ATT_SG = new Attribute("B.LO",         "", "", "SG_ATT",  "123"),
        ATT1_SG = new Attribute("B.LO",        "", "", "SG_ATT",  "456"),
        ATT2_SG = new Attribute("A.HI",        "", "", "SG_ATT",  "123"),
        ATT_DS  = new Attribute("",            "", "", "DS_ATT",  "Irrdzdz"),
        ATT1_DS = new Attribute("",            "", "", "DS_ATT",  "nasowas");

    /**
     *************************************************************************
     * Creates the test case with the given name.
     */
    public DataStoreTest(String name) {
        super(name);
    }

    /**
     *************************************************************************
     * Abstract data store factory method. Subclasses should generate a
     * new (empty) data store each time they are called.
     */
    protected abstract DataStore createDataStore(KeyFamily kf);

    /**
     *************************************************************************
     * Utility function that copies all elements from an Iterator to
     * the given Collection, and returns the collection so as to allow
     * constructs like <code>slurp(i, new HashSet())</code>.
     */
    protected static Collection slurp(Iterator i, Collection c) {
        // Drains the iterator; it is exhausted afterwards and cannot be reused.
        while(i.hasNext()) {
            c.add(i.next());
        }
        return c;
    }

    /**
     *************************************************************************
     * Initially EMPTY; then store ATT_DS only; then non-EMPTY.
     */
    public void testIsEmpty() {
        DataStore ds = createDataStore(KF);
        assertTrue("Empty", ds.isEmpty());
        ds.store(ATT_DS);
        // A data set attribute alone is enough to make the store non-empty, unlike an empty series
        // (see testEmptySeries).
        assertTrue("Nonempty", !ds.isEmpty());
        ds.close();
    }

    /**
     *************************************************************************
     * Store a bunch of data, then check if this all round trips
     */
    public void testIterators() {
        DataStore ds = createDataStore(KF);
        // Everything is gathered into sets below, so the order of these store calls is not
        // checked.
        ds.store(TS3);
        ds.store(TS2);
        ds.store(TS1);
        ds.store(ATT_OBS);
        ds.store(ATT_TS);
        ds.store(ATT_SG);
        ds.store(ATT_DS);
        // Check whole data set
        Iterator i = ds.iterateData();
        // slurp into a HashSet collapses duplicates by equals, so the size checks count distinct
        // objects. 7 is the three series plus the four attributes.
        Collection all = slurp(i, new HashSet());
        assertEquals("Seven objects", 7, all.size());
        assertTrue("TS1 in all", all.contains(TS1));
        assertTrue("TS2 in all", all.contains(TS2));
        assertTrue("TS3 in all", all.contains(TS3));
        assertTrue("ATT_OBS in all", all.contains(ATT_OBS));
        assertTrue("ATT_TS in all", all.contains(ATT_TS));
        assertTrue("ATT_SG in all", all.contains(ATT_SG));
        assertTrue("ATT_DS in all", all.contains(ATT_DS));
        // Check time series
        i = ds.iterateTimeSeries();
        Collection series = slurp(i, new HashSet());
        assertEquals("Three series", 3, series.size());
        assertTrue("TS1 in series", series.contains(TS1));
        assertTrue("TS2 in series", series.contains(TS2));
        assertTrue("TS3 in series", series.contains(TS3));
        // Check attributes
        i = ds.iterateAttributes();
        Collection atts = slurp(i, new HashSet());
        assertEquals("Four atts", 4, atts.size());
        assertTrue("ATT_OBS in atts", atts.contains(ATT_OBS));
        assertTrue("ATT_TS in atts", atts.contains(ATT_TS));
        assertTrue("ATT_SG in atts", atts.contains(ATT_SG));
        assertTrue("ATT_DS in atts", atts.contains(ATT_DS));
        // Check data set attributes
        i = ds.iterateDataSetAttributes();
        Collection dsas = slurp(i, new HashSet());
        assertEquals("One DS_ATT", 1, dsas.size());
        assertTrue("The DS_ATT", dsas.contains(ATT_DS));
        // Check sibling groups
        i = ds.iterateSiblingGroupKeys();
        Collection sgs = slurp(i, new HashSet());
        // The group key drops the frequency: M.B.LO and Q.B.LO both fall in B.LO, and M.J.LO in
        // J.LO.
        assertEquals("Two SGs", 2, sgs.size());
        assertTrue("Exists SG1", sgs.contains("B.LO"));
        assertTrue("Exists SG2", sgs.contains("J.LO"));
        // Check attributes of the first SG
        i = ds.iterateSiblingGroupAttributes("B.LO");
        Collection sg1as = slurp(i, new HashSet());
        assertEquals("One SG1_ATT", 1, sg1as.size());
        assertTrue("The SG_ATT", sg1as.contains(ATT_SG));
        // Check attributes of the second SG
        i = ds.iterateSiblingGroupAttributes("J.LO");
        Collection sg2as = slurp(i, new HashSet());
        assertEquals("No SG2_ATT", 0, sg2as.size());
        // Check time series of the first SG
        i = ds.iterateTimeSeriesKeys("B.LO");
        Collection sg1ts = slurp(i, new HashSet());
        assertEquals("Two SG1_TS", 2, sg1ts.size());
        assertTrue("The SG1_TS1", sg1ts.contains(TS1.getKey()));
        assertTrue("The SG1_TS2", sg1ts.contains(TS2.getKey()));
        // Check time series of the second SG
        i = ds.iterateTimeSeriesKeys("J.LO");
        Collection sg2ts = slurp(i, new HashSet());
        assertEquals("One SG2_TS", 1, sg2ts.size());
        assertTrue("The SG2_TS3", sg2ts.contains(TS3.getKey()));
        // Check attributes of the first TS
        i = ds.iterateTimeSeriesAttributes(TS1.getKey());
        Collection ts1as = slurp(i, new HashSet());
        assertEquals("One TS1_ATT", 1, ts1as.size());
        assertTrue("The TS1_ATT", ts1as.contains(ATT_TS));
        // Check non-attributes of the second TS
        i = ds.iterateTimeSeriesAttributes(TS2.getKey());
        Collection ts2as = slurp(i, new HashSet());
        assertEquals("No TS2_ATT", 0, ts2as.size());
        // Check yet more non-attributes of the third TS
        i = ds.iterateTimeSeriesAttributes(TS3.getKey());
        Collection ts3as = slurp(i, new HashSet());
        assertEquals("No TS3_ATT", 0, ts3as.size());
        // Check observations of each element of TS[]
        for(int t=0; t<TS.length; t++) {
            i = ds.iterateObservationIntervals(TS[t].getKey());
            Collection tsos = slurp(i, new HashSet());
            // TS1 reports four intervals, not three, because ATT_OBS attaches to M.B.LO at Jan
            // 1990. Storing an observation attribute makes that interval known (see testKnows).
            assertEquals("Number of observations [i=" + t + "]", (t==0) ? 4 : 3, tsos.size());
            RegularInterval range = TS[t].getInterval();
            // Every period in the series' own interval must appear among the stored intervals.
            for(i = range.iterator(); i.hasNext();) {
                Object o = i.next();
                assertTrue("TS" + (t+1) + "[" + o.toString() + "]", tsos.contains(o));
            }
        }
        // Check ATT_OBS (for the first time series)
        for(int t=0; t<TS.length; t++) {
            RegularInterval range = TS[t].getInterval();
            for(i = range.iterator(); i.hasNext();) {
                RegularInterval obsAt = (RegularInterval)i.next();
                Iterator obsAtti = ds.iterateObservationAttributes(TS[t].getKey(), obsAt);
                Collection obsAtts = slurp(obsAtti, new HashSet());
                if(t == 0 && obsAt.equals(ATT_OBS.getInterval())) {
                    assertEquals("One OBS_ATT", 1, obsAtts.size());
                    assertTrue("The OBS_ATT", obsAtts.contains(ATT_OBS));
                } else {
                    assertEquals("No OBS_ATT[" + t + "," + obsAt + "]", 0, obsAtts.size());
                }
            }
        }
        ds.close();
    }

    /**
     *************************************************************************
     * Query knowledge in steps
     */
    public void testKnows() {
        DataStore ds = createDataStore(KF);
        assertTrue("Initially B.LO unknown", !ds.knowsSiblingGroup("B.LO"));
        assertTrue("Initially Q.B.LO unknown", !ds.knowsTimeSeries("Q.B.LO"));
        // The month argument counts from 0, as the messages show: 0 is January and 11 is December.
        assertTrue("Initially M.B.LO[Jan1990] unknown", !ds.knowsObservation("M.B.LO", new GregorianRegularInterval(610, 1990,  0, 1)));
        ds.store(ATT_OBS);
        // An observation attribute on its own makes its interval, its series and the series'
        // sibling group known, but no neighbouring interval.
        assertTrue("Now B.LO is known", ds.knowsSiblingGroup("B.LO"));
        assertTrue("Also M.B.LO known", ds.knowsTimeSeries("M.B.LO"));
        assertTrue("And also M.B.LO[Jan1990]", ds.knowsObservation("M.B.LO", new GregorianRegularInterval(610, 1990,  0, 1)));
        assertTrue("Still M.B.LO[Feb1990] unknown", !ds.knowsObservation("M.B.LO", new GregorianRegularInterval(610, 1990,  1, 1)));
        assertTrue("Still M.B.LO[Dec1989] unknown", !ds.knowsObservation("M.B.LO", new GregorianRegularInterval(610, 1989, 11, 1)));
        assertTrue("Still Q.B.LO unknown", !ds.knowsTimeSeries("Q.B.LO"));
        assertTrue("Still M.J.LO unknown", !ds.knowsTimeSeries("M.J.LO"));
        assertTrue("Still J.LO unknown", !ds.knowsSiblingGroup("J.LO"));
        ds.store(TS3);
        assertTrue("Still B.LO is known", ds.knowsSiblingGroup("B.LO"));
        assertTrue("Also M.B.LO known", ds.knowsTimeSeries("M.B.LO"));
        assertTrue("And also M.J.LO[Oct1990]", ds.knowsObservation("M.J.LO", new GregorianRegularInterval(610, 1990,  9, 1)));
        assertTrue("And also M.J.LO[Nov1990]", ds.knowsObservation("M.J.LO", new GregorianRegularInterval(610, 1990, 10, 1)));
        assertTrue("And also M.J.LO[Dec1990]", ds.knowsObservation("M.J.LO", new GregorianRegularInterval(610, 1990, 11, 1)));
        assertTrue("Still M.J.LO[Jan1991] unknown", !ds.knowsObservation("M.J.LO", new GregorianRegularInterval(610, 1991,  0, 1)));
        assertTrue("Still M.J.LO[Sep1990] unknown", !ds.knowsObservation("M.J.LO", new GregorianRegularInterval(610, 1990,  8, 1)));
        assertTrue("Still Q.B.LO unknown", !ds.knowsTimeSeries("Q.B.LO"));
        assertTrue("Newly M.J.LO known", ds.knowsTimeSeries("M.J.LO"));
        assertTrue("Newly J.LO known", ds.knowsSiblingGroup("J.LO"));
        assertTrue("Still M.W.HO unknown", !ds.knowsTimeSeries("M.W.HO"));
        assertTrue("Still W.HO unknown", !ds.knowsSiblingGroup("W.HO"));
        ds.store(ATT2_TS);
        assertTrue("Now M.W.HO known", ds.knowsTimeSeries("M.W.HO"));
        assertTrue("Now W.HO known", ds.knowsSiblingGroup("W.HO"));
        assertTrue("Still A.HI unknown", !ds.knowsSiblingGroup("A.HI"));
        assertTrue("Still M.A.HI unknown", !ds.knowsTimeSeries("M.A.HI"));
        ds.store(ATT2_SG);
        // Knowledge propagates upward only: a sibling group attribute makes A.HI known without
        // creating any series in it.
        assertTrue("Now A.HI known", ds.knowsSiblingGroup("A.HI"));
        assertTrue("Still M.A.HI unknown", !ds.knowsTimeSeries("M.A.HI"));
        ds.store(TS1);
        ds.store(TS2);
        ds.store(ATT_TS);
        ds.store(ATT_SG);
        ds.store(ATT_DS);
        assertTrue("Finally B.LO known", ds.knowsSiblingGroup("B.LO"));
        assertTrue("Finally M.B.LO known", ds.knowsTimeSeries("M.B.LO"));
        assertTrue("Finally Q.B.LO known", ds.knowsTimeSeries("Q.B.LO"));
        ds.close();
    }

    /**
     *************************************************************************
     * Retrieving sibling groups of time series.
     */
    public void testGetSiblingGroupKey() {
        DataStore ds = createDataStore(KF);
        // Nothing is stored here, so the group key comes from the series key alone. Dropping the
        // leading frequency component turns both "M.B.LO" and "Q.B.LO" into "B.LO".
        assertEquals("B.LO", ds.getSiblingGroupKey("M.B.LO"));
        assertEquals("B.LO", ds.getSiblingGroupKey("Q.B.LO"));
        ds.close();
    }

    /**
     *************************************************************************
     * Retrieving frequency value.
     */
    public void testGetFrequencyValue() {
        DataStore ds = createDataStore(KF);
        // The frequency value is the first dot-separated component of the series key.
        assertEquals("M", ds.getFrequencyValue("M.B.LO"));
        assertEquals("Q", ds.getFrequencyValue("Q.B.LO"));
        ds.close();
    }

    /**
     *************************************************************************
     * Retrieving time series and observation.
     */
    public void testGetSeries() {
        DataStore ds = createDataStore(KF);
        ds.store(TS1);
        // A key never stored gives null rather than an empty series.
        assertNull("NoTS2", ds.getTimeSeries(TS2.getKey()));
        ds.store(TS2);
        // Retrieval returns a series equal to the one stored, even after a second series was added
        // to the same sibling group.
        assertEquals("TS1", TS1, ds.getTimeSeries(TS1.getKey()));
        assertEquals("TS2", TS2, ds.getTimeSeries(TS2.getKey()));
        assertNull("NoTS3", ds.getTimeSeries(TS3.getKey()));
        for(int i=0; i<OBS_ARR.length; i++) {
            // computeBasePeriod(i) gives the i-th period of TS1's interval, which holds
            // OBS_ARR[i]. With Oct to Dec 1990, i=1 is Nov 1990.
            assertEquals("OBS"+i, OBS_ARR[i], ds.getObservation(TS1.getKey(), TS1.getInterval().computeBasePeriod(i)));
        }
        ds.close();
    }

    /**
     *************************************************************************
     * Retrieving attribute values.
     */
    public void testGetAttribute() {
        DataStore ds = createDataStore(KF);
        assertNull("NoATT_DS", ds.getDataSetAttributeValue(ATT_DS.getName()));
        ds.store(ATT_DS);
        assertEquals("ATT_DS", ATT_DS.getValue(), ds.getDataSetAttributeValue(ATT_DS.getName()));
        assertNull("NoATT_SG", ds.getSiblingGroupAttributeValue(ATT_SG.getKey(), ATT_SG.getName()));
        ds.store(ATT_SG);
        assertEquals("ATT_SG", ATT_SG.getValue(), ds.getSiblingGroupAttributeValue(ATT_SG.getKey(), ATT_SG.getName()));
        assertNull("NoATT_TS", ds.getTimeSeriesAttributeValue(ATT_TS.getKey(), ATT_TS.getName()));
        ds.store(ATT_TS);
        assertEquals("ATT_TS", ATT_TS.getValue(), ds.getTimeSeriesAttributeValue(ATT_TS.getKey(), ATT_TS.getName()));
        assertNull("NoATT_OBS", ds.getObservationAttributeValue(ATT_OBS.getKey(), ATT_OBS.getInterval(), ATT_OBS.getName()));
        ds.store(ATT_OBS);
        assertEquals("ATT_OBS", ATT_OBS.getValue(), ds.getObservationAttributeValue(ATT_OBS.getKey(), ATT_OBS.getInterval(), ATT_OBS.getName()));
        ds.close();
    }

    /**
     *************************************************************************
     * Empty time series and observations should always be the same as
     * if they were not stored.
     */
    public void testEmptySeries() {
        DataStore ds = createDataStore(KF);
        // A series with no observations must leave no trace: no intervals, no series, no sibling
        // group, and isEmpty stays true.
        ds.store(new TimeSeries("A.K.LO", "20032002", "702", new Observation[0]));
        assertTrue("Don't have any observations", !ds.iterateObservationIntervals("A.K.LO").hasNext());
        assertTrue("Don't know empty series", !ds.knowsTimeSeries("A.K.LO"));
        assertTrue("Don't know empty sibling group", !ds.knowsSiblingGroup("K.LO"));
        assertTrue("Means it's all empty", ds.isEmpty());
        // The same holds when the only observation is EMPTY_OBSERVATION, so empty observations
        // count as absent rather than as stored values.
        ds.store(new TimeSeries("H.K.LO", "20031", "604", new Observation[] { Observation.EMPTY_OBSERVATION }));
        assertTrue("Don't have empty observations", !ds.iterateObservationIntervals("H.K.LO").hasNext());
        assertTrue("Don't know empty obs series", !ds.knowsTimeSeries("H.K.LO"));
        assertTrue("Don't know empty obs sibling group", !ds.knowsSiblingGroup("K.LO"));
        assertTrue("Means it's still all empty", ds.isEmpty());
        ds.close();
    }

    /**
     *************************************************************************
     * When an attribute has been stored successively, check if the
     * final value is the new one.
     */
    public void testOverwriteAttribute() {
        Attribute[][] attributes = {
            { ATT_OBS, ATT_TS, ATT_SG, ATT_DS },
            { ATT1_OBS, ATT1_TS, ATT1_SG, ATT1_DS }
        };
        DataStore ds = createDataStore(KF);
        for(int i=0; i<4; i++) {
            // k runs 0, 1, 0, 1, so every attribute is overwritten by its ATT1 variant and then
            // back again. This checks replacement in both directions rather than only the first
            // store.
            int k = i%2; // alternates between 0 and 1
            for(int j=0; j<4; j++) {
                ds.store(attributes[k][j]);
            }
            assertEquals("obs["+k+"]", attributes[k][0].getValue(), ds.getObservationAttributeValue(ATT_OBS.getKey(), ATT_OBS.getInterval(), ATT_OBS.getName()));
            assertEquals("ts["+k+"]" , attributes[k][1].getValue(), ds.getTimeSeriesAttributeValue(ATT_TS.getKey(), ATT_TS.getName()));
            assertEquals("sg["+k+"]" , attributes[k][2].getValue(), ds.getSiblingGroupAttributeValue(ATT_SG.getKey(), ATT_SG.getName()));
            assertEquals("ds["+k+"]" , attributes[k][3].getValue(), ds.getDataSetAttributeValue(ATT_DS.getName()));
        }
        ds.close();
    }

    /**
     *************************************************************************
     * Successive storing of time series with the same key should join them.
     * Observations need to be overwritten, and there should be no
     * ill effects when storing extreme ranges, or empty observations.
     */
    public void testJoinSeries() {
        Observation obs1 = new Observation("44.7", "E", "", "");
        DataStore ds = createDataStore(KF);
        ds.store(TS1);
        ds.store(new TimeSeries(TS1.getKey(), "199011", "610", new Observation[]{ obs1 }));
        // The single observation at 199011 replaces only the middle month of TS1's Oct to Dec 1990
        // range. Its neighbours and the overall interval stay as before.
        assertEquals("Overwritten obs", new TimeSeries(TS1.getKey(), TS1.getInterval(), new Observation[] { OBS_ARR[0], obs1, OBS_ARR[2] }), ds.getTimeSeries(TS1.getKey()));
        ds.store(TS1);
        assertEquals("Overwritten back", TS1, ds.getTimeSeries(TS1.getKey()));
        ds.store(new TimeSeries(TS1.getKey(), "199009199101", "710", new Observation[] {
            obs1, Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION, obs1
         }));
        // An EMPTY_OBSERVATION in an incoming series never replaces a stored value. The three
        // inner months keep OBS_ARR, while the non-empty ends extend the range by one month on
        // each side.
        assertEquals("Extended time series", new TimeSeries(TS1.getKey(), "199009199101", "710", new Observation[] {
            obs1, OBS_ARR[0], OBS_ARR[1], OBS_ARR[2], obs1
         }), ds.getTimeSeries(TS1.getKey()));
        ds.store(new TimeSeries(TS1.getKey(), "199007", "610", new Observation[]{ obs1 }));
        // A single month stored two months before the start widens the range to 199007199101. The
        // uncovered month 199008 reads back as EMPTY_OBSERVATION, giving seven entries.
        assertEquals("Hole in time series", new TimeSeries(TS1.getKey(), "199007199101", "710", new Observation[] {
            obs1, Observation.EMPTY_OBSERVATION, obs1, OBS_ARR[0], OBS_ARR[1], OBS_ARR[2], obs1
         }), ds.getTimeSeries(TS1.getKey()));
        ds.store(new TimeSeries(TS1.getKey(), "199011199103", "710", new Observation[] {
            obs1, Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION, Observation.EMPTY_OBSERVATION, obs1
         }));
        // Worked result, one entry per month from 199007 to 199103. obs1 at Nov 1990 replaces
        // OBS_ARR[1]. The three empties leave Dec 1990 and Jan 1991 as they were and add Feb 1991
        // as an empty gap. obs1 lands on Mar 1991, giving nine entries in all.
        assertEquals("Combined attack", new TimeSeries(TS1.getKey(), "199007199103", "710", new Observation[] {
            obs1, Observation.EMPTY_OBSERVATION, obs1, OBS_ARR[0], obs1, OBS_ARR[2], obs1, Observation.EMPTY_OBSERVATION, obs1
         }), ds.getTimeSeries(TS1.getKey()));
        ds.close();
    }
}

/*
 * Runs the inherited writer tests against the attribute-postponing, ARR-splitting writer, and adds
 * cases that push series and attribute counts past the 9999 limits. Each test builds an array of
 * interchange and message events plus data, and passes it with the expected EDIFACT text to the
 * inherited outputTest. The expected UNT count is 13 header segments (UNH up to the second GIS),
 * plus FNS and REL when attributes are present, plus every ARR, IDE, CDV, FTX and extra REL
 * segment, plus UNT itself.
 */
package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Class hierarchy conveniently embellishes the test class for UNLIMITED. */
public class EDIFACTWriterTest extends EDIFACTUnlimitedWriterTest {
    /** Creates a new test case with the given name. */
    public EDIFACTWriterTest(String tnm) {
        // Only passes the test name on; all fixtures come from the superclass.
        super(tnm);
    }

    /** Creates an EDIFACTWriter or subclass for a test;
      * allows test methods to be specified in the superclass.
      * @param filename the file to use for output
      * @param componentName the name for the component and its log events
      * @return the writer under test
      */
    protected EDIFACTUnlimitedWriter createEDIFACTWriter(String componentName, String filename)
            throws IOException {
        // Overriding this factory makes every test method inherited from the superclass exercise
        // the splitting writer instead of the unlimited one.
        return new EDIFACTWriter(componentName, filename);
    }

    /** Creates a test suite from the test methods in this class and its
      * superclasses.
      */
    public static Test suite() {
        // Built from the class, so the suite collects the test methods declared here and those
        // inherited.
        return new TestSuite(EDIFACTWriterTest.class);
    }

    /** Runs the tests in this class and its superclasses. */
    public static void main(String[] arg) {
        String[] testCaseName = { EDIFACTWriterTest.class.getName() };
        // Runs this class's suite through the text runner.
        TestRunner.main(testCaseName);
    }

    /** Tests the splitting of very long ARR segments
      * with confidence status.
      */
    public void testSplitSeries() throws Exception {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        final int MILLIS_PER_DAY = 24*60*60*1000;

        // 1900-01-01 through 1999-12-31 is 36524 days, and that count is asserted below so the
        // later arithmetic can rely on it.
        Date d1 = df.parse("19000101");
        Date d2 = df.parse("20000101");
        final int DAYS = (int) ((d2.getTime()-d1.getTime())/MILLIS_PER_DAY);
        assertEquals(36524, DAYS);
        Calendar cal = Calendar.getInstance();

        // Every observation is filled in, so none are trimmed and the writer must cut purely on
        // the 9999-observation limit.
        TimeSeries series = new TimeSeries(
            "HOG.SOB",
            "1900010119991231", "711",
            Collections.nCopies(DAYS, new Observation("13.6", "A", "", "")));
        Object[] input = {INTERCHANGE_BEGIN, MESSAGE_BEGIN_2, series, MESSAGE_END_2, INTERCHANGE_END};

        StringBuffer output = new StringBuffer();
        output.append("UNA:+.? '\n");
        output.append("UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/TS++++1'\n");
        output.append("UNH+MREF000002+GESMES:2:1:E6'\n");
        output.append("BGM+74'\n");
        output.append("NAD+Z02+ECB'\n");
        output.append("NAD+MR+BIS'\n");
        output.append("NAD+MS+4F0'\n");
        output.append("IDE+10+Test data'\n");
        output.append("CTA+CC+SIS:Troubadix'\n");
        output.append("DSI+FOO_BAROON'\n");
        output.append("STS+3+7'\n");
        output.append("DTM+242:200008091923:203'\n");
        output.append("IDE+5+SIS_FOOB'\n");
        output.append("GIS+AR3'\n");
        output.append("GIS+1:::-'\n");
        // The 13 segments UNH through the second GIS; each ARR adds one more.
        int linesOut = 13;
        cal.setTime(d1);
        for (;;) {
            Date p1 = cal.getTime();
            if (p1.compareTo(d2) >= 0) break;
            // Days left until the end date; the first three passes take 9999 each and the fourth
            // takes 36524 - 29997 = 6527.
            final int delta = (int) ((d2.getTime()-p1.getTime())/MILLIS_PER_DAY);
            // following will generate 3 full series and one 6527-day series
            final int INTERVALS = delta > 9999 ? 9999 : delta;
            output.append("ARR++HOG:SOB:");
            output.append(df.format(p1));
            // Moves to the last day of this chunk for the range end, then one more day so the next
            // chunk starts right after it.
            cal.add(Calendar.DAY_OF_YEAR, INTERVALS-1);
            output.append(df.format(cal.getTime()));
            output.append(":711");
            cal.add(Calendar.DAY_OF_YEAR, 1);
            output.append(":13.6:A");
            // The first observation follows ":711" with a colon, so only the remaining INTERVALS-1
            // are prefixed with "+".
            output.append(stringMult("+13.6:A", INTERVALS-1));
            output.append("'\n");
            ++linesOut;
        }
        // UNT counts itself, giving 13 + 4 ARR + 1 = 18.
        ++linesOut;
        output.append("UNT+"+linesOut+"+MREF000002'\n");
        output.append("UNZ+1+IREF000215'\n");
        outputTest(input, output.toString());
    }

    /** Tests the splitting of very long ARR segments
      * with sparse observations.
      */
    public void testSplitSparseSeries() throws Exception {
        final int DAYS = 36524; // about 100 years' worth
        List coll = new ArrayList(Collections.nCopies(DAYS, Observation.EMPTY_OBSERVATION));
        Observation o1 = new Observation("13.6", "A", "", "");
        Observation o2 = new Observation("13.7", "A", "", "");
        Observation o3 = new Observation("13.8", "A", "", "");
        Observation o4 = new Observation("13.9", "A", "", "");
        // Observations at indexes 0, 4, 9999 and 36523; all others are empty.
        coll.set(0, o1);
        coll.set(4, o2);
        coll.set(9999, o3);
        coll.set(DAYS-1, o4);
        TimeSeries series = new TimeSeries(
            "HOG.SOB",
            "1900010119991231", "711", coll);
        Object[] input = {INTERCHANGE_BEGIN, MESSAGE_BEGIN_2, series, MESSAGE_END_2, INTERCHANGE_END};

        // Traced through the writer: the first chunk reads indexes 0 to 9998, because size 5 plus
        // 9994 skipped empties reaches 9999, and it keeps only indexes 0 to 4, with the three
        // empties between them as empty fields. The second chunk starts at index 9999 and keeps
        // one observation. The third reads all remaining empties without hitting the limit, since
        // skips only count after a non-empty value, and ends with index 36523. Single observations
        // are expected as a plain date with code 102.
        outputTest(input,
            "UNA:+.? '\n"+
            "UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/TS++++1'\n"+
            "UNH+MREF000002+GESMES:2:1:E6'\n"+
            "BGM+74'\n"+
            "NAD+Z02+ECB'\n"+
            "NAD+MR+BIS'\n"+
            "NAD+MS+4F0'\n"+
            "IDE+10+Test data'\n"+
            "CTA+CC+SIS:Troubadix'\n"+
            "DSI+FOO_BAROON'\n"+
            "STS+3+7'\n"+
            "DTM+242:200008091923:203'\n"+
            "IDE+5+SIS_FOOB'\n"+
            "GIS+AR3'\n"+
            "GIS+1:::-'\n"+
            "ARR++HOG:SOB:1900010119000105:711:13.6:A++++13.7:A'\n"+
            "ARR++HOG:SOB:19270519:102:13.8:A'\n"+
            "ARR++HOG:SOB:19991231:102:13.9:A'\n"+
            "UNT+17+MREF000002'\n"+
            "UNZ+1+IREF000215'\n");
    }

    /** Tests the splitting of attributes into several ARR segments. */
    public void testSplitAttributesARR() throws Exception {
        // Two slots at each end carry interchange and message events, leaving 20000 identical
        // attributes.
        final int ITERATIONS = 20004;
        List sourceData = new ArrayList(
            Collections.nCopies(ITERATIONS,
                                new Attribute("HOG.FOB", "", "", "XCUS", "A")));
        sourceData.set(0, INTERCHANGE_BEGIN);
        sourceData.set(1, MESSAGE_BEGIN_2);
        sourceData.set(ITERATIONS-2, MESSAGE_END_2);
        sourceData.set(ITERATIONS-1, INTERCHANGE_END);
        StringBuffer output = new StringBuffer();
        output.append("UNA:+.? '\n");
        output.append("UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/TS++++1'\n");
        output.append("UNH+MREF000002+GESMES:2:1:E6'\n");
        output.append("BGM+74'\n");
        output.append("NAD+Z02+ECB'\n");
        output.append("NAD+MR+BIS'\n");
        output.append("NAD+MS+4F0'\n");
        output.append("IDE+10+Test data'\n");
        output.append("CTA+CC+SIS:Troubadix'\n");
        output.append("DSI+FOO_BAROON'\n");
        output.append("STS+3+7'\n");
        output.append("DTM+242:200008091923:203'\n");
        output.append("IDE+5+SIS_FOOB'\n");
        output.append("GIS+AR3'\n");
        output.append("GIS+1:::-'\n");
        // Attributes appear only after the series section, at message end, because the writer
        // holds them back until then.
        output.append("FNS+Attributes:10'\n");
        output.append("REL+Z01+4'\n");
        // The ideCounter reaches 9999 on the 9999th attribute, which forces a new ARR for the
        // 10000th; 9999 + 9999 + 2 = 20000.
        output.append("ARR+2+HOG:FOB'\n");
        output.append(stringMult("IDE+Z10+XCUS'\nCDV+A'\n", 9999));
        output.append("ARR+2+HOG:FOB'\n");
        output.append(stringMult("IDE+Z10+XCUS'\nCDV+A'\n", 9999));
        output.append("ARR+2+HOG:FOB'\n");
        output.append("IDE+Z10+XCUS'");
        output.append("CDV+A'\n");
        output.append("IDE+Z10+XCUS'");
        output.append("CDV+A'\n");
        // 15 header lines plus 3 ARR plus 20000 IDE/CDV pairs (40000 lines) plus UNT gives 40019.
        output.append("UNT+40019+MREF000002'\n");
        output.append("UNZ+1+IREF000215'\n");
        outputTest(sourceData.toArray(), output.toString());
    }

    /** Tests the splitting of attributes into several REL segments. */
    public void testSplitAttributesREL() throws Exception {
        final int ITERATIONS = 20004;
        final int[] oddEven = {0, 1};
        Attribute[] oddIn = {
            new Attribute("HOG.FOB", "", "", "XCUS", "A"),
            new Attribute("HOB.FOG", "", "", "XCUS", "B")
        };
        Object[] sourceData = new Object[ITERATIONS];
        sourceData[0] = INTERCHANGE_BEGIN;
        sourceData[1] = MESSAGE_BEGIN_2;
        for (int i=2; i<ITERATIONS-2; ++i) {
            // Alternates keys starting with HOG.FOB at index 2, so every attribute opens a new ARR
            // and only arrCounter grows.
            sourceData[i] = oddIn[oddEven[i % oddEven.length]];
        }
        sourceData[ITERATIONS-2] = MESSAGE_END_2;
        sourceData[ITERATIONS-1] = INTERCHANGE_END;
        StringBuffer output = new StringBuffer();
        output.append("UNA:+.? '\n");
        output.append("UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/TS++++1'\n");
        output.append("UNH+MREF000002+GESMES:2:1:E6'\n");
        output.append("BGM+74'\n");
        output.append("NAD+Z02+ECB'\n");
        output.append("NAD+MR+BIS'\n");
        output.append("NAD+MS+4F0'\n");
        output.append("IDE+10+Test data'\n");
        output.append("CTA+CC+SIS:Troubadix'\n");
        output.append("DSI+FOO_BAROON'\n");
        output.append("STS+3+7'\n");
        output.append("DTM+242:200008091923:203'\n");
        output.append("IDE+5+SIS_FOOB'\n");
        output.append("GIS+AR3'\n");
        output.append("GIS+1:::-'\n");
        output.append("FNS+Attributes:10'\n");
        output.append("REL+Z01+4'\n");
        // arrCounter reaches 9999 after 4999 pairs plus one more ARR; the scope is then marked
        // new, so the next attribute opens a fresh REL with arrCounter reset to 1.
        output.append(stringMult("ARR+2+HOG:FOB'\n"+
                                 "IDE+Z10+XCUS'\n"+
                                 "CDV+A'\n"+
                                 "ARR+2+HOB:FOG'\n"+
                                 "IDE+Z10+XCUS'\n"+
                                 "CDV+B'\n", 4999));
        output.append("ARR+2+HOG:FOB'\n");
        output.append("IDE+Z10+XCUS'\n");
        output.append("CDV+A'\n");
        // The second REL begins with HOB:FOG because the alternation carries on across the split.
        output.append("REL+Z01+4'\n");
        output.append(stringMult("ARR+2+HOB:FOG'\n"+
                                 "IDE+Z10+XCUS'\n"+
                                 "CDV+B'\n"+
                                 "ARR+2+HOG:FOB'\n"+
                                 "IDE+Z10+XCUS'\n"+
                                 "CDV+A'\n", 4999));
        output.append("ARR+2+HOB:FOG'\n");
        output.append("IDE+Z10+XCUS'\n");
        output.append("CDV+B'\n");
        // The last two attributes (9999 + 9999 + 2 = 20000) fill a third REL.
        output.append("REL+Z01+4'\n");
        output.append("ARR+2+HOG:FOB'\n");
        output.append("IDE+Z10+XCUS'");
        output.append("CDV+A'\n");
        output.append("ARR+2+HOB:FOG'\n");
        output.append("IDE+Z10+XCUS'");
        output.append("CDV+B'\n");
        // 15 header lines, 20000 ARRs of three lines each, two extra REL lines and UNT give 60018.
        output.append("UNT+60018+MREF000002'\n");
        output.append("UNZ+1+IREF000215'\n");
        outputTest(sourceData, output.toString());
    }

    /** Tests the splitting of attributes into several ARR and REL segments. */
    public void testSplitAttributesARRandREL() throws Exception {
        final int ITERATIONS = 20004;
        final Attribute[] oddEvenIn = {
            new Attribute("HOG.FOB", "1999", "602", "COMMENT", "A"),
            new Attribute("HOG.FOB", "2000", "602", "COMMENT", "A")
        };
        Object[] sourceData = new Object[ITERATIONS];
        sourceData[0] = INTERCHANGE_BEGIN;
        sourceData[1] = MESSAGE_BEGIN_2;
        // Indexes 2 to 10001 hold 10000 attributes for 1999; the alternating block that follows
        // also starts with 1999 at the even index 10002, so the first run is 10001 long.
        for (int i=2; i < ITERATIONS/2; ++i) {
            sourceData[i] = oddEvenIn[0];
        }
        for (int i=ITERATIONS/2; i<ITERATIONS-2; ++i) {
            sourceData[i] = oddEvenIn[i % 2];
        }
        sourceData[ITERATIONS-2] = MESSAGE_END_2;
        sourceData[ITERATIONS-1] = INTERCHANGE_END;
        StringBuffer output = new StringBuffer();
        output.append("UNA:+.? '\n");
        output.append("UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/TS++++1'\n");
        output.append("UNH+MREF000002+GESMES:2:1:E6'\n");
        output.append("BGM+74'\n");
        output.append("NAD+Z02+ECB'\n");
        output.append("NAD+MR+BIS'\n");
        output.append("NAD+MS+4F0'\n");
        output.append("IDE+10+Test data'\n");
        output.append("CTA+CC+SIS:Troubadix'\n");
        output.append("DSI+FOO_BAROON'\n");
        output.append("STS+3+7'\n");
        output.append("DTM+242:200008091923:203'\n");
        output.append("IDE+5+SIS_FOOB'\n");
        output.append("GIS+AR3'\n");
        output.append("GIS+1:::-'\n");
        output.append("FNS+Attributes:10'\n");
        output.append("REL+Z01+5'\n");
        // The first ARR fills to 9999 IDEs, the second holds the remaining two 1999 attributes,
        // and the 2000 period then opens the third ARR.
        output.append("ARR+4+HOG:FOB:1999:602'\n");
        output.append(stringMult("IDE+Z11+COMMENT'\n"+
                                 "FTX+ACM+++A'\n", 9999));
        output.append("ARR+4+HOG:FOB:1999:602'\n");
        output.append("IDE+Z11+COMMENT'\n");
        output.append("FTX+ACM+++A'\n");
        output.append("IDE+Z11+COMMENT'\n");
        output.append("FTX+ACM+++A'\n");
        output.append("ARR+4+HOG:FOB:2000:602'\n");
        output.append("IDE+Z11+COMMENT'\n");
        output.append("FTX+ACM+++A'\n");
        // 4998 more pairs add 9996 ARRs, bringing arrCounter to 9999 and forcing the last pair
        // into a new REL; 10001 + 1 + 9996 + 2 = 20000 attributes.
        output.append(stringMult("ARR+4+HOG:FOB:1999:602'\n"+
                                 "IDE+Z11+COMMENT'\n"+
                                 "FTX+ACM+++A'\n"+
                                 "ARR+4+HOG:FOB:2000:602'\n"+
                                 "IDE+Z11+COMMENT'\n"+
                                 "FTX+ACM+++A'\n", 4998));
        output.append("REL+Z01+5'\n");
        output.append("ARR+4+HOG:FOB:1999:602'\n");
        output.append("IDE+Z11+COMMENT'");
        output.append("FTX+ACM+++A'\n");
        output.append("ARR+4+HOG:FOB:2000:602'\n");
        output.append("IDE+Z11+COMMENT'");
        output.append("FTX+ACM+++A'\n");
        // 15 header lines, 10001 ARRs, 40000 IDE/FTX lines, one extra REL and UNT give 50018.
        output.append("UNT+50018+MREF000002'\n");
        output.append("UNZ+1+IREF000215'\n");
        outputTest(sourceData, output.toString());
    }

    /** Tests data with the attributes in a different order to that
      * used for {@link EDIFACTUnlimitedWriterTest}.
      */
    public void testDataOrder() throws IOException {
        // Attributes are interleaved with other objects in a different order, yet the expected
        // text is the superclass's testOutput, so postponing must yield that same output for this
        // input.
        Object[] input = {INTERCHANGE_BEGIN, MESSAGE_BEGIN_1, CL_OBJ, CL_CONF, SECRECY, INSANITY, SIS_FOOB, MESSAGE_END_1,
                          MESSAGE_BEGIN_2, HOX_S, STUS, SLUS, SOX_S, XCUS, APPETITE, MARIA, BANANA, SOX_N, COMMENT, MESSAGE_END_2,
                          MESSAGE_BEGIN_3, STUS_2, SLUS_2, HOX_S_2, SOX_S_2, XCUS_2, APPETITE_2, S_2, MARIA_2, COMMENT_2, SOX_2,
                          MESSAGE_END_3, INTERCHANGE_END};
        outputTest(input, testOutput);
    }

    /** Tests data with empty trailing and leading observations. */
    public void testTrimEmpty() throws IOException {
        Observation[] obsArray = {
            new Observation("", "", "", ""),
            new Observation("42.3", "S", "N", ""),
            new Observation("", "", "", ""),
            new Observation("-", "M", "C", ""),
            new Observation("", "", "", "")
        };
        // Five observations over the range coded 702, starting 2002 with length 5.
        TimeSeries series = new TimeSeries("PAU.SAD", "20022006", "702", obsArray);
        Object[] input = {INTERCHANGE_BEGIN, MESSAGE_BEGIN_2, series, MESSAGE_END_2, INTERCHANGE_END};

        StringBuffer output = new StringBuffer();
        output.append("UNA:+.? '\n");
        output.append("UNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/TS++++1'\n");
        output.append("UNH+MREF000002+GESMES:2:1:E6'\n");
        output.append("BGM+74'\n");
        output.append("NAD+Z02+ECB'\n");
        output.append("NAD+MR+BIS'\n");
        output.append("NAD+MS+4F0'\n");
        output.append("IDE+10+Test data'\n");
        output.append("CTA+CC+SIS:Troubadix'\n");
        output.append("DSI+FOO_BAROON'\n");
        output.append("STS+3+7'\n");
        output.append("DTM+242:200008091923:203'\n");
        output.append("IDE+5+SIS_FOOB'\n");
        output.append("GIS+AR3'\n");
        output.append("GIS+1:::-'\n");
        // Leading and trailing empties are dropped, moving the range to 2003 through 2005, while
        // the inner empty stays as an empty field between "+" signs.
        output.append("ARR++PAU:SAD:20032005:702:42.3:S:N++-:M:C'\n");
        // 13 header segments, one ARR and UNT give 15.
        output.append("UNT+15+MREF000002'\n");
        output.append("UNZ+1+IREF000215'\n");
        outputTest(input, output.toString());
    }

}

/*
 * Unit tests pin down the exact SQL and parameter layout that SDWLayout produces for three staging
 * tables (obs_tmp, series_tmp and del_tmp) for dataset "DS1" under schema "SCHEMA". Each test
 * builds a layout from the fixed key family KF1 and checks the table name, the INSERT text and the
 * column count. It then calls each fill method on a fresh all-null array of that width and checks
 * both the returned column indices and the whole array. Checking the whole array proves a fill
 * method writes only the slots it reports. Two private overloads compare int and Object arrays
 * element by element.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test program for {@link SDWLayout}.
  */
public class SDWLayoutTest extends TestCase {
	/**
	 * Used only in the constructor, to turn a fixed timestamp into the Date that the extracted and
	 * date columns are expected to hold; parsing uses the default time zone, but the tests only
	 * compare the same Date object.
	 */
	private static final DateFormat DATE_FORMAT =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	// Key family used for testing:
	private static final KeyFamilyComponent
		FREQ          =
			new KeyFamilyComponent("FREQ"         ,"13","1","AN5"      ,"2",""   ,"CL_TEST"    , true),
		DIM2          =
			new KeyFamilyComponent("DIM2"         ,"4" ,"2","AN5"      ,"2",""   ,"CL_TEST"    , true),
		DIM3          =
			new KeyFamilyComponent("DIM3"         ,"4" ,"3","AN5"      ,"2",""   ,"CL_TEST"    , true),
		TIME_PERIOD   =
			new KeyFamilyComponent("TIME_PERIOD"  ,"1" ,"4","AN5"      ,"2",""   ,"CL_TEST"),
		TIME_FORMAT   =
			new KeyFamilyComponent("TIME_FORMAT"  ,"1" ,"5","N3"       ,"2",""   ,"CL_TEST"),
		OBS_VALUE     =
			new KeyFamilyComponent("OBS_VALUE"    ,"3" ,"6","AN..15"   ,"2",""   ,""          ),
		OBS_STATUS    =
			new KeyFamilyComponent("OBS_STATUS"   ,"3" ,"7","AN..15"   ,"2",""   ,"CL_TEST"   ),
		OBS_CONF      =
			new KeyFamilyComponent("OBS_CONF"     ,"3" ,"8","AN..15"   ,"2",""   ,"CL_TEST"   ),
		OBS_PRE_BREAK =
			new KeyFamilyComponent("OBS_PRE_BREAK","3" ,"9","AN..15"   ,"2",""   ,""          ),
		OBS_COM       =
			new KeyFamilyComponent("OBS_COM"      ,"Z09","" ,"AN5"     ,"1","5"  ,""          ),
		OBS_ATT2      =
			new KeyFamilyComponent("OBS_ATT2"     ,"Z09","" ,"AN..5"   ,"1","5"  ,"CL_TEST"   ),
		SER_ATT1      =
			new KeyFamilyComponent("SER_ATT1"     ,"Z09","" ,"A5"      ,"2","4"  ,"CL_TEST"   ),
		SER_ATT2      =
			new KeyFamilyComponent("SER_ATT2"     ,"Z09","" ,"A..5"    ,"2","4"  ,""          ),
		SG_ATT1       =
			new KeyFamilyComponent("SG_ATT1"      ,"Z09","" ,"N25"     ,"1","9"  ,"CL_TEST"   ),
		SG_ATT2       =
			new KeyFamilyComponent("SG_ATT2"      ,"Z09","" ,"N..25"   ,"1","9"  ,""          ),
		DS_ATT1       =
			new KeyFamilyComponent("DS_ATT1"      ,"Z09","" ,"N20"     ,"1","1"  ,"CL_TEST"   ),
		DS_ATT2       =
			new KeyFamilyComponent("DS_ATT2"      ,"Z09","" ,"N..20"   ,"1","1"  ,""          );
	/**
	 * The 17 components in this array drive every expected column list below. Only FREQ, DIM2 and
	 * DIM3 are built with the trailing true argument, and they are the three parts the key tests
	 * split "M.DE.100" into. The array lists OBS_COM before OBS_ATT2, yet the obs_tmp statement is
	 * expected to put OBS_ATT2 first, so column order is not simply array order.
	 */
	private static final KeyFamily KF1 =
		new KeyFamily(
			"KF1",
			"name",
			"desc",
			new Date(0),
			new KeyFamilyComponent[] {
				FREQ,DIM2,DIM3,
				TIME_PERIOD,TIME_FORMAT,
				OBS_VALUE,OBS_STATUS,OBS_CONF,OBS_PRE_BREAK,
				OBS_COM,OBS_ATT2,
				SER_ATT1,SER_ATT2,SG_ATT1,SG_ATT2,DS_ATT1,DS_ATT2
			}
		);// new KeyFamily
	/**
	 * Negative on purpose-free grounds aside, any int works: the sequence tests only check that
	 * the boxed value lands in the SEQ_ID slot.
	 */
	private final Integer testInteger;
	private final Date testDate;
	
	/** Standard constructor for JUnit Test cases.
	  */
	public SDWLayoutTest(String name) throws ParseException {
		// JUnit uses the name to select which test method this instance runs.
		super(name);
		testInteger = new Integer(-139872);
		// Parsing can throw ParseException, which the constructor declares instead of catching.
		testDate = DATE_FORMAT.parse("2001-01-01T00:00:00");
	}// SDWLayoutTest
	
	/** Retrieve the test suite for this class.
	  * @return The test suite.
	  */
	public static Test suite() {
		// The suite is built by reflection from the public test methods: testObsTmp, testSeriesTmp
		// and testDelTmp.
		TestSuite suite = new TestSuite(SDWLayoutTest.class);
		return suite;
	}// suite
	
	/** Run the test suite.
	  * @param args The command line arguments.
	  */
	public static void main(String [] args) {
		// Passing the class name lets the text runner build and run the suite from the command
		// line.
		TestRunner.main(new String [] {SDWLayoutTest.class.getName()});
	}// main
	
	/** The tests for obs_tmp instructions.
	  */
	public void testObsTmp() throws ParseException {
		SDWLayout      helper      = new SDWLayout(KF1, "DS1", "SCHEMA");
		// The expected name is schema, then a dot, then the dataset, then the "_OBS_TMP" suffix.
		assertEquals("Table name", "SCHEMA.DS1_OBS_TMP", helper.obsTmpName());
		assertEquals("Prepare statement",
		             "INSERT INTO SCHEMA.DS1_OBS_TMP "+
		             "(FREQUENCY,OBS_DATE,DIM2,DIM3,SERIES_KEY,"+
		             "OBS_VALUE,OBS_STATUS,OBS_CONF,OBS_PRE_BREAK,"+
		             "OBS_ATT2,OBS_COM,SEQ_ID,DT) VALUES "+
		             "(?,?,?,?,?,?,?,?,?,?,?,?,?)",helper.obsTmpStatement());
		// With a null schema, the table name loses both the schema and its dot, and the rest of
		// the statement is unchanged.
		assertEquals("Prepare statement without schema",
		             "INSERT INTO DS1_OBS_TMP "+
		             "(FREQUENCY,OBS_DATE,DIM2,DIM3,SERIES_KEY,"+
		             "OBS_VALUE,OBS_STATUS,OBS_CONF,OBS_PRE_BREAK,"+
		             "OBS_ATT2,OBS_COM,SEQ_ID,DT) VALUES "+
		             "(?,?,?,?,?,?,?,?,?,?,?,?,?)",
		             new SDWLayout(KF1, "DS1", null).obsTmpStatement());
		// The width must equal the 13 placeholders above, because each fill method indexes into an
		// array of this size.
		int            width       = helper.obsTmpWidth();
		assertEquals("Column count", 13, width);
		Object []      parameters  = new Object [width];
		// This resolves to the private int-array overload, so a mismatch reports the failing
		// index.
		assertEquals("Extracted index", new int[] {12},
		             helper.obsTmpExtracted(parameters, testDate));
		assertEquals("Extracted parameters",
		             new Object [] {null,null,null,null,null,
		                            null,null,null,null,null,
		                            null,null,testDate}, parameters);
		// A fresh array before each call keeps earlier values from hiding a method that writes
		// outside its returned indices.
		parameters = new Object [width];
		assertEquals("Sequence number index", new int[] {11},
		             helper.obsTmpSequence(parameters, testInteger.intValue()));
		assertEquals("Sequence number parameters",
		             new Object [] {null,null,null,null,null,
		                            null,null,null,null,null,
		                            null,testInteger,null}, parameters);
		parameters = new Object [width];
		// Columns 5 to 10 get typed null markers: NULL_DOUBLE for the numeric OBS_VALUE and
		// OBS_PRE_BREAK, NULL_STRING for the rest. The key, date, sequence and extraction slots
		// stay untouched.
		assertEquals("Null index", new int[] {5,6,7,8,9,10},
		             helper.obsTmpNull(parameters));
		assertEquals("Null parameters",
		             new Object [] {null,null,null,null,null,
		                            SDWLayout.NULL_DOUBLE,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_DOUBLE,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_STRING,
		                            null,null}, parameters);
		parameters = new Object [width];
		// Trace: "M.DE.100" splits on dots into "M", "DE" and "100", which go to columns 0, 2 and
		// 3. Column 4 gets the dataset prefix plus the whole key, "DS1.M.DE.100". Column 1
		// (OBS_DATE) is skipped.
		assertEquals("Key index", new int[] {0,2,3,4},
		             helper.obsTmpKey(parameters, "M.DE.100"));
		assertEquals("Key parameters",
		             new Object [] {"M",null,"DE","100","DS1.M.DE.100",
		                            null,null,null,null,
		                            null,null,null,null}, parameters);
		parameters = new Object [width];
		// With "..", all three parts are empty strings rather than null markers, and the series
		// key becomes "DS1...".
		assertEquals("Strange key index", new int[] {0,2,3,4},
		             helper.obsTmpKey(parameters, ".."));
		assertEquals("Strange key parameters",
		             new Object [] {"",null,"","","DS1...",
		                            null,null,null,null,
		                            null,null,null,null}, parameters);
		parameters = new Object [width];
		assertEquals("Date index", new int[] {1},
		             helper.obsTmpDate(parameters, testDate));
		assertEquals("Date parameters",
		             new Object [] {null,testDate,null,null,null,
		                            null,null,null,null,
		                            null,null,null,null}, parameters);
		parameters = new Object [width];
		// "1.4" and "1.9" are expected as Double values in the value and pre-break columns; status
		// "A" and confidentiality "C" stay strings.
		assertEquals("Full observation index", new int[] {5,6,7,8},
		             helper.obsTmpCells(parameters,
		                                new Observation("1.4","A","C","1.9")));
		assertEquals("Full observation parameters",
		             new Object [] {null,null,null,null,null,
		                            new Double(1.4),"A","C",
		                            new Double(1.9),
		                            null,null,null,null}, parameters);
		parameters = new Object [width];
		// An empty observation yields the same typed null markers as obsTmpNull for columns 5 to
		// 8, but it leaves the attribute columns 9 and 10 null.
		assertEquals("Empty observation index", new int[] {5,6,7,8},
		             helper.obsTmpCells(parameters, Observation.EMPTY_OBSERVATION));
		assertEquals("Empty observation parameters",
		             new Object [] {null,null,null,null,null,
		                            SDWLayout.NULL_DOUBLE,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_DOUBLE,
		                            null,null,null,null}, parameters);
		parameters = new Object [width];
		// "-" is expected to become a Double NaN. The comparison still passes because
		// Double.equals treats two NaN values as equal.
		assertEquals("Missing observation index", new int[] {5,6,7,8},
		             helper.obsTmpCells(parameters, new Observation("-","M","F","-")));
		assertEquals("Missing observation parameters",
		             new Object [] {null,null,null,null,null,
		                            new Double(Double.NaN),
		                            "M","F",
		                            new Double(Double.NaN),
		                            null,null,null,null}, parameters);
		parameters = new Object [width];
		// The attribute name picks the column: OBS_ATT2 sits at index 9 in the statement, so
		// "Blah" lands only there.
		assertEquals("Attribute index", new int[] {9},
		             helper.obsTmpAttribute(parameters, "OBS_ATT2", "Blah"));
		assertEquals("Missing observation parameters",
		             new Object [] {null,null,null,null,null,
		                            null,null,null,null,
		                            "Blah",null,null,null}, parameters);
	}// testObsTmp
	
	/** Test for series_tmp statements.
	  */
	public void testSeriesTmp() throws ParseException {
		SDWLayout      helper     = new SDWLayout(KF1, "DS1", "SCHEMA");
		assertEquals("Table name", "SCHEMA.DS1_SERIES_TMP", helper.seriesTmpName());
		assertEquals("Prepare statement",
		             "INSERT INTO SCHEMA.DS1_SERIES_TMP "+
		             "(FREQUENCY,DIM2,DIM3,"+
		             "SER_ATT1,SER_ATT2,SG_ATT1,SG_ATT2,"+
		             "SEQ_ID,DT,SERIES_KEY,SIBLING_KEY) "+
		             "VALUES (?,?,?,?,?,?,?,?,?,?,?)",helper.seriesTmpStatement());
		// There are 11 columns: three dimensions, four series and sibling-group attributes,
		// SEQ_ID, DT, SERIES_KEY and SIBLING_KEY.
		int            width      = helper.seriesTmpWidth();
		assertEquals("Column count", 11, width);
		Object []      parameters = new Object [width];
		assertEquals("Extracted index",new int[] {8},helper.seriesTmpExtracted(parameters, testDate));
		assertEquals("Extracted parameters",
		             new Object [] {null,null,null,null,
		                            null,null,null,null,testDate,
		                            null,null}, parameters);
		parameters = new Object [width];
		assertEquals("Extracted index",new int[] {7},helper.seriesTmpSequence(parameters, testInteger.intValue()));
		assertEquals("Extracted parameters",
		             new Object [] {null,null,null,null,
		                            null,null,null,testInteger,null,
		                            null,null}, parameters);
		parameters = new Object [width];
		// Only the four attribute columns 3 to 6 get NULL_STRING; dimensions and bookkeeping
		// columns stay null.
		assertEquals("Null index", new int[] {3,4,5,6},
		             helper.seriesTmpNull(parameters));
		assertEquals("Null parameters",
		             new Object [] {null,null,null,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_STRING,
		                            SDWLayout.NULL_STRING,
		                            null,null,
		                            null,null}, parameters);
		parameters = new Object [width];
		// Besides the dimension parts at 0 to 2, column 10 gets a sibling key built by emptying
		// the frequency part: "M.DE.100" gives "DS1..DE.100".
		assertEquals("Key index", new int[] {0,1,2,9,10},
		             helper.seriesTmpKey(parameters, "M.DE.100"));
		assertEquals("Key parameters",
		             new Object [] {"M","DE","100",
		                            null,null,null,null,null,null,
		                            "DS1.M.DE.100","DS1..DE.100"}, parameters);
		parameters = new Object [width];
		// Unlike obs_tmp, an empty frequency part here is expected as NULL_STRING, while the empty
		// DIM2 and DIM3 parts remain "". The full and sibling keys are both "DS1...".
		assertEquals("Sibling key index", new int[] {0,1,2,9,10},
		             helper.seriesTmpKey(parameters, ".."));
		assertEquals("Sibling key parameters",
		             new Object [] {SDWLayout.NULL_STRING,"","",
		                            null,null,null,null,null,null,
		                            "DS1...","DS1..."}, parameters);
		parameters = new Object [width];
		// Two attribute calls share one array and both values survive, so a call must not clear
		// slots it does not return.
		assertEquals("Series attribute index", new int [] {3},
		             helper.seriesTmpAttribute(parameters, "SER_ATT1", "Foo"));
		assertEquals("Sibling attribute index", new int [] {5},
		             helper.seriesTmpAttribute(parameters, "SG_ATT1", "Bar"));
		assertEquals("Missing observation parameters",
		             new Object [] {null,null,null,
		                            "Foo",null,"Bar",null,null,
		                            null,null,null}, parameters);
	}// testSeriesTmp
	
	/** Test for del_tmp statements.
	  */
	public void testDelTmp() throws ParseException {
		SDWLayout      helper     = new SDWLayout(KF1, "DS1", "SCHEMA");
		assertEquals("Table name", "SCHEMA.DS1_DEL_TMP", helper.delTmpName());
		// KEY is written as a quoted identifier inside the statement, so the expected text
		// includes the escaped double quotes.
		assertEquals("Prepare statement",
		             "INSERT INTO SCHEMA.DS1_DEL_TMP "+
		             "(OBS_DATE,\"KEY\",ISSIBLING,SEQ_ID,DT) "+
		             "VALUES (?,?,?,?,?)",helper.delTmpStatement());
		int            width      = helper.delTmpWidth();
		assertEquals("Column count", 5, width);
		Object []      parameters = new Object [width];
		assertEquals("Extracted index",new int[] {4},helper.delTmpExtracted(parameters, testDate));
		assertEquals("Extracted parameters",
		             new Object [] {null,null,null,null,testDate}, parameters);
		parameters = new Object [width];
		assertEquals("Sequence number index",new int[] {3},helper.delTmpSequence(parameters, testInteger.intValue()));
		assertEquals("Sequence number parameters",
		             new Object [] {null,null,null,testInteger,null}, parameters);
		parameters = new Object [width];
		// Only OBS_DATE gets a null marker, and it is the date-typed NULL_DATE.
		assertEquals("Null index", new int[] {0},
		             helper.delTmpNull(parameters));
		assertEquals("Null parameters",
		             new Object [] {SDWLayout.NULL_DATE,null,null,null,null}, parameters);
		parameters = new Object [width];
		// The key column holds the prefixed key, and ISSIBLING is FALSE because "M.DE.100" has a
		// frequency part.
		assertEquals("Key index", new int[] {1,2},
		             helper.delTmpKey(parameters, "M.DE.100"));
		assertEquals("Key parameters",
		             new Object [] {null,"DS1.M.DE.100",Boolean.FALSE,null,null}, parameters);
		parameters = new Object [width];
		// For "..", whose full key equals its sibling form "DS1...", ISSIBLING is expected to be
		// TRUE.
		assertEquals("Sibling key index", new int[] {1,2},
		             helper.delTmpKey(parameters, ".."));
		assertEquals("Sibling key parameters",
		             new Object [] {null,"DS1...",Boolean.TRUE,null,null}, parameters);
		parameters = new Object [width];
		// The observation date fills column 0, the same slot that delTmpNull fills with NULL_DATE.
		assertEquals("Date index", new int [] {0},
		             helper.delTmpDate(parameters, testDate));
		assertEquals("Date parameters",
		             new Object [] {testDate,null,null,null,null}, parameters);
	}// testDelTmp
	
	/**
	 * Compares int arrays so that each failure message names the array and the index that differ.
	 */
	private void assertEquals(
		String  message,
		int []  expected,
		int []  actual
	) {
		// The lengths are checked first, so the loop below never reads past the end of the actual
		// array.
		assertEquals(message+" size",expected.length,actual.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(message+"["+i+"]",expected[i],actual[i]);
		}// for i
	}// assertEquals
	
	/**
	 * Compares Object arrays slot by slot using equals, which lets boxed numbers, null markers and
	 * nulls match by value.
	 */
	private void assertEquals(
		String    message,
		Object [] expected,
		Object [] actual
	) {
		assertEquals(message+" size",expected.length,actual.length);
		for (int i = 0; i < expected.length; i++) {
			// A null expected slot passes only if the actual slot is also null, so stray writes
			// are caught.
			assertEquals(message+"["+i+"]",expected[i],actual[i]);
		}// for i
	}// assertEquals
}// SDWLayoutTest

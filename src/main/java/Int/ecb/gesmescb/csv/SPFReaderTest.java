/*
 * Runs the CSV survey reader end to end and checks every event it emits. Each test writes a fixed
 * CSV text to a temporary file, runs an SPFReader named Roberta, and compares the events its
 * listener collects, position by position, against an expected array. setUp creates the file and
 * sets four system properties whose keys are the reader class name plus ".Roberta." plus a setting
 * name; tearDown removes them and deletes the file, so each test method starts from the same
 * state. The data must be written before run is called, and the reader must be closed afterwards.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.TestEventListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 test case: the framework builds one instance per test method found by suite and calls
 * setUp, that method, then tearDown on it.
 */
public class SPFReaderTest extends TestCase {
	/**
	 * Survey sheet for Oct-2002 made of two header rows, one ECB row (period 0) and forecaster
	 * rows that start with period and forecaster number. After those come an HICP, a GDP and an
	 * Unemployment block, each with a reference date, three range cells, Sum and Point, separated
	 * by blank cells, then the dated ir, oil and usd assumptions, a dated lab assumption, and a
	 * closing X. Cells vary on purpose, as in "1.%", ".02%", "00%", "070%" and "01.20". Forecaster
	 * 2 has an assumption date but blank values, periods 5 to 7 leave dates blank too, and the
	 * last row holds only X cells.
	 */
	private static final String testInput = 
		    "SPF,Oct-2002,HICP,,,,,,,,,GDP,,,,,,,,,Unemployment,,,,,,,,,Assumptions,,,,,Assumptions,,\n"
		  + "Period,Forecaster,,<0.0,0.0-0.4,>0.4,,Sum,,Point,,,<1.0,1.0-1.4,>1.4,,Sum,,Point,,,"
		     + "<5.0,5.0-10.0,>11.0,,Sum,,Point,,,ir,oil,usd,,,lab,\n"
		  + "0,ECB,Sep-2002,,,,,,,2.31%,,2002Q2,,,,,,,0.9%,,Aug-2002,,,,,,,8.4%,,,,,,,,,X\n"
		  + "1,1,2002,0.00%,4.00%,3.00%,,7.00%,,2.1%,,2002,13.60%,15.00%,60.00%,,97.00%,,0.8%,,"
		     + "2002,1.00%,0.00%,0.00%,,100.00%,,8.4%,,2002Q4,3.250%,28.000,0.980,,2002,1.1,X\n"
		  + "1,2,2002,0.00%,0.00%,0.00%,,0.00%,,2.2%,,2002,0.0%,0.0%,90.0%,,90.00%,,0.7%,,"
		     + "2002,100.00%,0.00%,0.00%,,100.00%,,8.3%,,2002Q4,,,,,2002,1.2,X\n"
		  + "2,1,2003,0.00%,4.40%,21.00%,,100.00%,,2.2%,,2003,0.00%,0.00%,7.00%,,0.0%,,4.2%,,"
		     + "2003,0.00%,0.1%,0.00%,,40.00%,,1.7%,,2003Q1,3.450%,27.000,0.999,,2003,2.1,X\n"
		  + "3,1,2004,25.00%,11.11%,1.00%,,111.00%,,2.3%,,2004,30.00%,27.00%,1.00%,,330.00%,,2.2%,,"
		     + "2004,2%,1.%,4.00%,,00.00%,,9.1%,,2003Q2,3.4%,25.0,1,,2004,3.1,X\n"
		  + "4,1,Sep-2003,12.00%,8.00%,1.00%,,13.40%,,4.6%,,2003Q2,0.0%,8.30%,7.90%,,42.00%,,2.4%,,"
		     + "Aug-2003,0%,1.01%,00%,,070%,,2.3%,,2003Q3,3.350%,24,01.20,,2005,4.1,X\n"
		  + "5,1,Sep-2004,0.00%,0.00%,6.00%,,100.00%,,2.6%,,2004Q2,3.00%,3.00%,0.00%,,10.00%,,2.1%,,"
		     + "Aug-2004,1.00%,5.00%,.02%,,100.00%,,6.8%,,2003Q4,30%,26,1.2,,,,X\n"
		  + "6,1,2007,10.00%,10.00%,10.00%,,30.00%,,1.3%,,2007,45.0%,23.0%,3.0%,,100.00%,,1.3%,,"
		     + "2007,5.7%,7%,3.3%,,100.00%,,1.1%,,,,,,,,,X\n"
		  + "7,1,Dec-2004,1.00%,2.00%,6.00%,,100.00%,,2.4%,,2004Q4,7.00%,13.00%,14.00%,,130.00%,,3.1%,,"
		     + "Nov-2004,19.00%,50.00%,30%,,100.00%,,8.8%,,,,,,,,,X\n"
		  + "9,100,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X\n";

	/**
	 * Events expected from testInput, in order. For example, cell "0.00%" of row "1,1,2002"
	 * becomes series A.U2.HICP.T0_0.P3M.Q.001 at period "2002" with value "0.00" and flags
	 * "F","C": forecaster 1 is padded to 001, the percent sign is dropped and the digits stay as
	 * typed, so "070%" gives "070". Keys start M with periods like 200309 for month dates, Q with
	 * 20024 for quarter dates, and A with 2002 for years. Each Attribute repeats the key without
	 * its frequency letter, with UNIT PCPA for HICP and GDP points, ir and lab, USD for oil and
	 * usd, and PC otherwise.
	 */
	private static final Object[] testOutput = {
		new InterchangeBegin("IREF000035", "4F0", "4F0", "001201:1410", true),
		new MessageBegin("MREF000001", "4F0", "4F0", "ECB", "74", "csv_test.csv", 
			new Contact[0], "ECB_SPF", "7", "200203140015", "", "", "ECB_FCT1"),

		// total
		new TimeSeries("M.U2.HICP.T0_0.M0M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.HICP.T0_0.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_0T0_4.M0M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_4.M0M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.HICP.F0_4.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.SUM.M0M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.HICP.SUM.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.POINT.M0M.Q.ECB", "200209", "610", new Observation[] { new Observation("2.31", "A", "F", "") }),
		new Attribute(".U2.HICP.POINT.M0M.Q.ECB", "", "", "UNIT", "PCPA"),	

		new TimeSeries("Q.U2.RGDP.T1_0.M3M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.T1_0.M3M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_0T1_4.M3M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.M3M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_4.M3M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.F1_4.M3M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.SUM.M3M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.SUM.M3M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.POINT.M3M.Q.ECB", "20022", "608", new Observation[] { new Observation("0.9", "A", "F", "") }),
		new Attribute(".U2.RGDP.POINT.M3M.Q.ECB", "", "", "UNIT", "PCPA"),

		new TimeSeries("M.U2.UNEM.T5_0.M0M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.UNEM.T5_0.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F5_0T10_0.M0M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F11_0.M0M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.UNEM.F11_0.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.SUM.M0M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.UNEM.SUM.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.POINT.M0M.Q.ECB", "200208", "610", new Observation[] { new Observation("8.4", "A", "F", "") }),
		new Attribute(".U2.UNEM.POINT.M0M.Q.ECB", "", "", "UNIT", "PC"),

		// 1
		new TimeSeries("A.U2.HICP.T0_0.P3M.Q.001", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_0T0_4.P3M.Q.001", "2002", "602", new Observation[] { new Observation("4.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_4.P3M.Q.001", "2002", "602", new Observation[] { new Observation("3.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.SUM.P3M.Q.001", "2002", "602", new Observation[] { new Observation("7.00", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.POINT.P3M.Q.001", "2002", "602", new Observation[] { new Observation("2.1", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P3M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.RGDP.T1_0.P3M.Q.001", "2002", "602", new Observation[] { new Observation("13.60", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_0T1_4.P3M.Q.001", "2002", "602", new Observation[] { new Observation("15.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_4.P3M.Q.001", "2002", "602", new Observation[] { new Observation("60.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.SUM.P3M.Q.001", "2002", "602", new Observation[] { new Observation("97.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.POINT.P3M.Q.001", "2002", "602", new Observation[] { new Observation("0.8", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P3M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.UNEM.T5_0.P3M.Q.001", "2002", "602", new Observation[] { new Observation("1.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F5_0T10_0.P3M.Q.001", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F11_0.P3M.Q.001", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.SUM.P3M.Q.001", "2002", "602", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P3M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.POINT.P3M.Q.001", "2002", "602", new Observation[] { new Observation("8.4", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P3M.Q.001", "", "", "UNIT", "PC"),

		new TimeSeries("Q.U2.ASSU.IR.P3M.Q.001", "20024", "608", new Observation[] { new Observation("3.250", "F", "C", "") }),
		new Attribute(".U2.ASSU.IR.P3M.Q.001", "", "", "UNIT", "PCPA"),
		new TimeSeries("Q.U2.ASSU.OIL.P3M.Q.001", "20024", "608", new Observation[] { new Observation("28.000", "F", "C", "") }),
		new Attribute(".U2.ASSU.OIL.P3M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("Q.U2.ASSU.USD.P3M.Q.001", "20024", "608", new Observation[] { new Observation("0.980", "F", "C", "") }),
		new Attribute(".U2.ASSU.USD.P3M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("A.U2.ASSU.LAB.P3M.Q.001", "2002", "602", new Observation[] { new Observation("1.1", "F", "C", "") }),
		new Attribute(".U2.ASSU.LAB.P3M.Q.001", "", "", "UNIT", "PCPA"),

		// 2
		new TimeSeries("A.U2.HICP.T0_0.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_0T0_4.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_4.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.SUM.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.POINT.P3M.Q.002", "2002", "602", new Observation[] { new Observation("2.2", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P3M.Q.002", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.RGDP.T1_0.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_0T1_4.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_4.P3M.Q.002", "2002", "602", new Observation[] { new Observation("90.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.SUM.P3M.Q.002", "2002", "602", new Observation[] { new Observation("90.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.POINT.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.7", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P3M.Q.002", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.UNEM.T5_0.P3M.Q.002", "2002", "602", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F5_0T10_0.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F11_0.P3M.Q.002", "2002", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.SUM.P3M.Q.002", "2002", "602", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P3M.Q.002", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.POINT.P3M.Q.002", "2002", "602", new Observation[] { new Observation("8.3", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P3M.Q.002", "", "", "UNIT", "PC"),

		new TimeSeries("Q.U2.ASSU.IR.P3M.Q.002", "20024", "608", new Observation[] { new Observation("-", "M", "C", "") }),
		new Attribute(".U2.ASSU.IR.P3M.Q.002", "", "", "UNIT", "PCPA"),
		new TimeSeries("Q.U2.ASSU.OIL.P3M.Q.002", "20024", "608", new Observation[] { new Observation("-", "M", "C", "") }),
		new Attribute(".U2.ASSU.OIL.P3M.Q.002", "", "", "UNIT", "USD"),
		new TimeSeries("Q.U2.ASSU.USD.P3M.Q.002", "20024", "608", new Observation[] { new Observation("-", "M", "C", "") }),
		new Attribute(".U2.ASSU.USD.P3M.Q.002", "", "", "UNIT", "USD"),
		new TimeSeries("A.U2.ASSU.LAB.P3M.Q.002", "2002", "602", new Observation[] { new Observation("1.2", "F", "C", "") }),
		new Attribute(".U2.ASSU.LAB.P3M.Q.002", "", "", "UNIT", "PCPA"),

		// 1
		new TimeSeries("A.U2.HICP.T0_0.P15M.Q.001", "2003", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_0T0_4.P15M.Q.001", "2003", "602", new Observation[] { new Observation("4.40", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_4.P15M.Q.001", "2003", "602", new Observation[] { new Observation("21.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.SUM.P15M.Q.001", "2003", "602", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.POINT.P15M.Q.001", "2003", "602", new Observation[] { new Observation("2.2", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P15M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.RGDP.T1_0.P15M.Q.001", "2003", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_0T1_4.P15M.Q.001", "2003", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_4.P15M.Q.001", "2003", "602", new Observation[] { new Observation("7.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.SUM.P15M.Q.001", "2003", "602", new Observation[] { new Observation("0.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.POINT.P15M.Q.001", "2003", "602", new Observation[] { new Observation("4.2", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P15M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.UNEM.T5_0.P15M.Q.001", "2003", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F5_0T10_0.P15M.Q.001", "2003", "602", new Observation[] { new Observation("0.1", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F11_0.P15M.Q.001", "2003", "602", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.SUM.P15M.Q.001", "2003", "602", new Observation[] { new Observation("40.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P15M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.POINT.P15M.Q.001", "2003", "602", new Observation[] { new Observation("1.7", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P15M.Q.001", "", "", "UNIT", "PC"),
				
		new TimeSeries("Q.U2.ASSU.IR.P6M.Q.001", "20031", "608", new Observation[] { new Observation("3.450", "F", "C", "") }),
		new Attribute(".U2.ASSU.IR.P6M.Q.001", "", "", "UNIT", "PCPA"),
		new TimeSeries("Q.U2.ASSU.OIL.P6M.Q.001", "20031", "608", new Observation[] { new Observation("27.000", "F", "C", "") }),
		new Attribute(".U2.ASSU.OIL.P6M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("Q.U2.ASSU.USD.P6M.Q.001", "20031", "608", new Observation[] { new Observation("0.999", "F", "C", "") }),
		new Attribute(".U2.ASSU.USD.P6M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("A.U2.ASSU.LAB.P15M.Q.001", "2003", "602", new Observation[] { new Observation("2.1", "F", "C", "") }),
		new Attribute(".U2.ASSU.LAB.P15M.Q.001", "", "", "UNIT", "PCPA"),
		
		// 1
		new TimeSeries("A.U2.HICP.T0_0.P27M.Q.001", "2004", "602", new Observation[] { new Observation("25.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_0T0_4.P27M.Q.001", "2004", "602", new Observation[] { new Observation("11.11", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_4.P27M.Q.001", "2004", "602", new Observation[] { new Observation("1.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.SUM.P27M.Q.001", "2004", "602", new Observation[] { new Observation("111.00", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.POINT.P27M.Q.001", "2004", "602", new Observation[] { new Observation("2.3", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P27M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.RGDP.T1_0.P27M.Q.001", "2004", "602", new Observation[] { new Observation("30.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_0T1_4.P27M.Q.001", "2004", "602", new Observation[] { new Observation("27.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_4.P27M.Q.001", "2004", "602", new Observation[] { new Observation("1.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.SUM.P27M.Q.001", "2004", "602", new Observation[] { new Observation("330.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.POINT.P27M.Q.001", "2004", "602", new Observation[] { new Observation("2.2", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P27M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.UNEM.T5_0.P27M.Q.001", "2004", "602", new Observation[] { new Observation("2", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F5_0T10_0.P27M.Q.001", "2004", "602", new Observation[] { new Observation("1.", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F11_0.P27M.Q.001", "2004", "602", new Observation[] { new Observation("4.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.SUM.P27M.Q.001", "2004", "602", new Observation[] { new Observation("00.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.POINT.P27M.Q.001", "2004", "602", new Observation[] { new Observation("9.1", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P27M.Q.001", "", "", "UNIT", "PC"),
				
		new TimeSeries("Q.U2.ASSU.IR.P9M.Q.001", "20032", "608", new Observation[] { new Observation("3.4", "F", "C", "") }),
		new Attribute(".U2.ASSU.IR.P9M.Q.001", "", "", "UNIT", "PCPA"),
		new TimeSeries("Q.U2.ASSU.OIL.P9M.Q.001", "20032", "608", new Observation[] { new Observation("25.0", "F", "C", "") }),
		new Attribute(".U2.ASSU.OIL.P9M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("Q.U2.ASSU.USD.P9M.Q.001", "20032", "608", new Observation[] { new Observation("1", "F", "C", "") }),
		new Attribute(".U2.ASSU.USD.P9M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("A.U2.ASSU.LAB.P27M.Q.001", "2004", "602", new Observation[] { new Observation("3.1", "F", "C", "") }),
		new Attribute(".U2.ASSU.LAB.P27M.Q.001", "", "", "UNIT", "PCPA"),

		// 1
		new TimeSeries("M.U2.HICP.T0_0.P12M.Q.001", "200309", "610", new Observation[] { new Observation("12.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_0T0_4.P12M.Q.001", "200309", "610", new Observation[] { new Observation("8.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_4.P12M.Q.001", "200309", "610", new Observation[] { new Observation("1.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.SUM.P12M.Q.001", "200309", "610", new Observation[] { new Observation("13.40", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.POINT.P12M.Q.001", "200309", "610", new Observation[] { new Observation("4.6", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P12M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("Q.U2.RGDP.T1_0.P9M.Q.001", "20032", "608", new Observation[] { new Observation("0.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P9M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_0T1_4.P9M.Q.001", "20032", "608", new Observation[] { new Observation("8.30", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P9M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_4.P9M.Q.001", "20032", "608", new Observation[] { new Observation("7.90", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P9M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.SUM.P9M.Q.001", "20032", "608", new Observation[] { new Observation("42.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P9M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.POINT.P9M.Q.001", "20032", "608", new Observation[] { new Observation("2.4", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P9M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("M.U2.UNEM.T5_0.P12M.Q.001", "200308", "610", new Observation[] { new Observation("0", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F5_0T10_0.P12M.Q.001", "200308", "610", new Observation[] { new Observation("1.01", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F11_0.P12M.Q.001", "200308", "610", new Observation[] { new Observation("00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.SUM.P12M.Q.001", "200308", "610", new Observation[] { new Observation("070", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P12M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.POINT.P12M.Q.001", "200308", "610", new Observation[] { new Observation("2.3", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P12M.Q.001", "", "", "UNIT", "PC"),
				
		new TimeSeries("Q.U2.ASSU.IR.P12M.Q.001", "20033", "608", new Observation[] { new Observation("3.350", "F", "C", "") }),
		new Attribute(".U2.ASSU.IR.P12M.Q.001", "", "", "UNIT", "PCPA"),
		new TimeSeries("Q.U2.ASSU.OIL.P12M.Q.001", "20033", "608", new Observation[] { new Observation("24", "F", "C", "") }),
		new Attribute(".U2.ASSU.OIL.P12M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("Q.U2.ASSU.USD.P12M.Q.001", "20033", "608", new Observation[] { new Observation("01.20", "F", "C", "") }),
		new Attribute(".U2.ASSU.USD.P12M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("A.U2.ASSU.LAB.P39M.Q.001", "2005", "602", new Observation[] { new Observation("4.1", "F", "C", "") }),
		new Attribute(".U2.ASSU.LAB.P39M.Q.001", "", "", "UNIT", "PCPA"),

		// 1
		new TimeSeries("M.U2.HICP.T0_0.P24M.Q.001", "200409", "610", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_0T0_4.P24M.Q.001", "200409", "610", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_4.P24M.Q.001", "200409", "610", new Observation[] { new Observation("6.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.SUM.P24M.Q.001", "200409", "610", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.POINT.P24M.Q.001", "200409", "610", new Observation[] { new Observation("2.6", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P24M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("Q.U2.RGDP.T1_0.P21M.Q.001", "20042", "608", new Observation[] { new Observation("3.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P21M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_0T1_4.P21M.Q.001", "20042", "608", new Observation[] { new Observation("3.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P21M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_4.P21M.Q.001", "20042", "608", new Observation[] { new Observation("0.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P21M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.SUM.P21M.Q.001", "20042", "608", new Observation[] { new Observation("10.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P21M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.POINT.P21M.Q.001", "20042", "608", new Observation[] { new Observation("2.1", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P21M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("M.U2.UNEM.T5_0.P24M.Q.001", "200408", "610", new Observation[] { new Observation("1.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F5_0T10_0.P24M.Q.001", "200408", "610", new Observation[] { new Observation("5.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F11_0.P24M.Q.001", "200408", "610", new Observation[] { new Observation(".02", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.SUM.P24M.Q.001", "200408", "610", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P24M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.POINT.P24M.Q.001", "200408", "610", new Observation[] { new Observation("6.8", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P24M.Q.001", "", "", "UNIT", "PC"),
				
		new TimeSeries("Q.U2.ASSU.IR.P15M.Q.001", "20034", "608", new Observation[] { new Observation("30", "F", "C", "") }),
		new Attribute(".U2.ASSU.IR.P15M.Q.001", "", "", "UNIT", "PCPA"),
		new TimeSeries("Q.U2.ASSU.OIL.P15M.Q.001", "20034", "608", new Observation[] { new Observation("26", "F", "C", "") }),
		new Attribute(".U2.ASSU.OIL.P15M.Q.001", "", "", "UNIT", "USD"),
		new TimeSeries("Q.U2.ASSU.USD.P15M.Q.001", "20034", "608", new Observation[] { new Observation("1.2", "F", "C", "") }),
		new Attribute(".U2.ASSU.USD.P15M.Q.001", "", "", "UNIT", "USD"),
				
		// 1
		new TimeSeries("A.U2.HICP.T0_0.P63M.Q.001", "2007", "602", new Observation[] { new Observation("10.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_0T0_4.P63M.Q.001", "2007", "602", new Observation[] { new Observation("10.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.F0_4.P63M.Q.001", "2007", "602", new Observation[] { new Observation("10.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.SUM.P63M.Q.001", "2007", "602", new Observation[] { new Observation("30.00", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.HICP.POINT.P63M.Q.001", "2007", "602", new Observation[] { new Observation("1.3", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P63M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.RGDP.T1_0.P63M.Q.001", "2007", "602", new Observation[] { new Observation("45.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_0T1_4.P63M.Q.001", "2007", "602", new Observation[] { new Observation("23.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.F1_4.P63M.Q.001", "2007", "602", new Observation[] { new Observation("3.0", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.SUM.P63M.Q.001", "2007", "602", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.RGDP.POINT.P63M.Q.001", "2007", "602", new Observation[] { new Observation("1.3", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P63M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("A.U2.UNEM.T5_0.P63M.Q.001", "2007", "602", new Observation[] { new Observation("5.7", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F5_0T10_0.P63M.Q.001", "2007", "602", new Observation[] { new Observation("7", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.F11_0.P63M.Q.001", "2007", "602", new Observation[] { new Observation("3.3", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.SUM.P63M.Q.001", "2007", "602", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P63M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("A.U2.UNEM.POINT.P63M.Q.001", "2007", "602", new Observation[] { new Observation("1.1", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P63M.Q.001", "", "", "UNIT", "PC"),
		
		// 1
		new TimeSeries("M.U2.HICP.T0_0.P27M.Q.001", "200412", "610", new Observation[] { new Observation("1.00", "F", "C", "") }),
		new Attribute(".U2.HICP.T0_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_0T0_4.P27M.Q.001", "200412", "610", new Observation[] { new Observation("2.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.F0_4.P27M.Q.001", "200412", "610", new Observation[] { new Observation("6.00", "F", "C", "") }),
		new Attribute(".U2.HICP.F0_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.SUM.P27M.Q.001", "200412", "610", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.HICP.SUM.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.HICP.POINT.P27M.Q.001", "200412", "610", new Observation[] { new Observation("2.4", "F", "C", "") }),
		new Attribute(".U2.HICP.POINT.P27M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("Q.U2.RGDP.T1_0.P27M.Q.001", "20044", "608", new Observation[] { new Observation("7.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.T1_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_0T1_4.P27M.Q.001", "20044", "608", new Observation[] { new Observation("13.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.F1_4.P27M.Q.001", "20044", "608", new Observation[] { new Observation("14.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.F1_4.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.SUM.P27M.Q.001", "20044", "608", new Observation[] { new Observation("130.00", "F", "C", "") }),
		new Attribute(".U2.RGDP.SUM.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("Q.U2.RGDP.POINT.P27M.Q.001", "20044", "608", new Observation[] { new Observation("3.1", "F", "C", "") }),
		new Attribute(".U2.RGDP.POINT.P27M.Q.001", "", "", "UNIT", "PCPA"),

		new TimeSeries("M.U2.UNEM.T5_0.P27M.Q.001", "200411", "610", new Observation[] { new Observation("19.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.T5_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F5_0T10_0.P27M.Q.001", "200411", "610", new Observation[] { new Observation("50.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.F11_0.P27M.Q.001", "200411", "610", new Observation[] { new Observation("30", "F", "C", "") }),
		new Attribute(".U2.UNEM.F11_0.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.SUM.P27M.Q.001", "200411", "610", new Observation[] { new Observation("100.00", "F", "C", "") }),
		new Attribute(".U2.UNEM.SUM.P27M.Q.001", "", "", "UNIT", "PC"),
		new TimeSeries("M.U2.UNEM.POINT.P27M.Q.001", "200411", "610", new Observation[] { new Observation("8.8", "F", "C", "") }),
		new Attribute(".U2.UNEM.POINT.P27M.Q.001", "", "", "UNIT", "PC"),
				
		new MessageEnd("MREF000001"),
		new InterchangeEnd("IREF000035"),		
	};
	
	/**
	 * Same header and ECB row as testInput, but the survey month is Sep-2002, equal to the ECB
	 * HICP reference month, and there are no forecaster rows. testOutput2 expects a severity 2
	 * ErrorEvent before each of the fifteen ECB series, naming the survey month and that
	 * variable's reference period. HICP and Unemployment keys get P3M and flags "F","F" instead of
	 * M0M with "A","F", while GDP keeps "A","F" and gets M0M instead of the M3M expected in
	 * testOutput.
	 */
	private static final String testInput2 =
		"SPF,Sep-2002,HICP,,,,,,,,,GDP,,,,,,,,,Unemployment,,,,,,,,,Assumptions,,,,,Assumptions,,\n"
	  + "Period,Forecaster,,<0.0,0.0-0.4,>0.4,,Sum,,Point,,,<1.0,1.0-1.4,>1.4,,Sum,,Point,,,<5.0,5.0-10.0,>11.0,,Sum,,Point,,,ir,oil,usd,,,lab,\n"
	  + "0,ECB,Sep-2002,,,,,,,2.31%,,2002Q2,,,,,,,0.9%,,Aug-2002,,,,,,,8.4%,,,,,,,,,X\n";

	/*
	 * population of freq is differnt for this test input2 because 
	 * this input2 cause errors in the time period (i.e. P3M) and observation (i.e. 0, F)
	 */
	private static final Object[] testOutput2 = {
		// total
		new InterchangeBegin("IREF000035", "4F0", "4F0", "001201:1410", true),
		new MessageBegin("MREF000001", "4F0", "4F0", "ECB", "74", "csv_test.csv", 
			new Contact[0], "ECB_SPF", "7", "200203140015", "", "", "ECB_FCT1"),
		new ErrorEvent("Survey month Sep-2002 does not fit HICP reference period Sep-2002.", 2),
		new TimeSeries("M.U2.HICP.T0_0.P3M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.HICP.T0_0.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit HICP reference period Sep-2002.", 2),
		new TimeSeries("M.U2.HICP.F0_0T0_4.P3M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.HICP.F0_0T0_4.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit HICP reference period Sep-2002.", 2),
		new TimeSeries("M.U2.HICP.F0_4.P3M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.HICP.F0_4.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit HICP reference period Sep-2002.", 2),
		new TimeSeries("M.U2.HICP.SUM.P3M.Q.ECB", "200209", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.HICP.SUM.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit HICP reference period Sep-2002.", 2),
		new TimeSeries("M.U2.HICP.POINT.P3M.Q.ECB", "200209", "610", new Observation[] { new Observation("2.31", "F", "F", "") }),
		new Attribute(".U2.HICP.POINT.P3M.Q.ECB", "", "", "UNIT", "PCPA"),

		new ErrorEvent("Survey month Sep-2002 does not fit RGDP reference period 2002Q2.", 2),
		new TimeSeries("Q.U2.RGDP.T1_0.M0M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.T1_0.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit RGDP reference period 2002Q2.", 2),
		new TimeSeries("Q.U2.RGDP.F1_0T1_4.M0M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.F1_0T1_4.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit RGDP reference period 2002Q2.", 2),
		new TimeSeries("Q.U2.RGDP.F1_4.M0M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.F1_4.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit RGDP reference period 2002Q2.", 2),
		new TimeSeries("Q.U2.RGDP.SUM.M0M.Q.ECB", "20022", "608", new Observation[] { new Observation("0", "A", "F", "") }),
		new Attribute(".U2.RGDP.SUM.M0M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit RGDP reference period 2002Q2.", 2),
		new TimeSeries("Q.U2.RGDP.POINT.M0M.Q.ECB", "20022", "608", new Observation[] { new Observation("0.9", "A", "F", "") }),
		new Attribute(".U2.RGDP.POINT.M0M.Q.ECB", "", "", "UNIT", "PCPA"),

		new ErrorEvent("Survey month Sep-2002 does not fit UNEM reference period Aug-2002.", 2),
		new TimeSeries("M.U2.UNEM.T5_0.P3M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.UNEM.T5_0.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit UNEM reference period Aug-2002.", 2),
		new TimeSeries("M.U2.UNEM.F5_0T10_0.P3M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.UNEM.F5_0T10_0.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit UNEM reference period Aug-2002.", 2),
		new TimeSeries("M.U2.UNEM.F11_0.P3M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.UNEM.F11_0.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit UNEM reference period Aug-2002.", 2),
		new TimeSeries("M.U2.UNEM.SUM.P3M.Q.ECB", "200208", "610", new Observation[] { new Observation("0", "F", "F", "") }),
		new Attribute(".U2.UNEM.SUM.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new ErrorEvent("Survey month Sep-2002 does not fit UNEM reference period Aug-2002.", 2),
		new TimeSeries("M.U2.UNEM.POINT.P3M.Q.ECB", "200208", "610", new Observation[] { new Observation("8.4", "F", "F", "") }),
		new Attribute(".U2.UNEM.POINT.P3M.Q.ECB", "", "", "UNIT", "PC"),
		new MessageEnd("MREF000001"),
		new InterchangeEnd("IREF000035"),		
	};
	
	/**
	 * Temporary file created anew for each test in setUp. Its absolute path goes into the source
	 * property, writeTestData fills it, and doTestRun takes its name and modification time to
	 * build the expected MessageBegin.
	 */
	private File testFile;
	
	/**
	 * Lazily resolved handle to the reader class, shared by all instances. The lookup blocks in
	 * setUp and tearDown fill it on first use and then reuse it, and its name forms the prefix of
	 * every property key.
	 */
	static Class spfReaderClass;
	/**
	 * The same lazy cache for this test class, filled by suite or main, whichever runs first.
	 */
	static Class spfReaderTestClass;
	
	/**
	 * JUnit 3 constructor; the name selects which test method this instance runs.
	 */
	public SPFReaderTest(String name) {
		super(name);
	}
	
	/**
	 * Runs before each test method, so the properties are already in place when the test
	 * constructs its reader.
	 */
	protected void setUp() {
		try {
			// A null suffix makes createTempFile use its default ".tmp" suffix. The file stays
			// empty until writeTestData runs.
			testFile = File.createTempFile("spf_testinput.", null);
			// Backs up the delete in tearDown, so the file still goes away at JVM exit if a step
			// before that delete throws.
			testFile.deleteOnExit();
			
			// Class.forName is called only while the cache is null. A missing class becomes
			// NoClassDefFoundError, an Error that the IOException handler at the end of setUp does
			// not catch, so the test errors out.
			Class readerClass = spfReaderClass;
			if (readerClass == null) {
				try {
					readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				spfReaderClass = readerClass;
			}			
			// Tells the reader named Roberta where its input is; the key is the reader class name
			// followed by ".Roberta.source".
			System.setProperty(readerClass.getName()+".Roberta.source", testFile.getAbsolutePath());
			
			// The cache is already filled above, so this block and the next two only reuse it.
			readerClass = spfReaderClass;
			if (readerClass == null) {
				try {
					readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				spfReaderClass = readerClass;
			}			
			// Matches the IREF000035 that both expected arrays carry in InterchangeBegin and
			// InterchangeEnd, which doTestRun compares.
			System.setProperty(readerClass.getName()+".Roberta.iref", "IREF000035");
			
			readerClass = spfReaderClass;
			if (readerClass == null) {
				try {
					readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				spfReaderClass = readerClass;
			}			
			// Both expected InterchangeBegin events have the test flag true, and doTestRun
			// compares that flag against the received one.
			System.setProperty(readerClass.getName()+".Roberta.test", "TRUE");
			
			readerClass = spfReaderClass;
			if (readerClass == null) {
				try {
					readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				spfReaderClass = readerClass;
			}			
			// Both expected arrays have a UNIT Attribute right after every TimeSeries, and the
			// positional comparison requires exactly that order.
			System.setProperty(readerClass.getName()+".Roberta.generateAttributes", "true");
			
		} catch (IOException ioe) { 
			// If the temporary file cannot be created, the test fails before any reader is built.
			Assert.fail("Write testFile failed: "+ioe);
		}
	}	
	/**
	 * Undoes setUp after every test, whether it passed or failed, so no setting leaks into other
	 * tests in the same JVM. The four removals run in the same order the settings were made in.
	 */
	protected void tearDown() {
		// System.getProperties returns a Properties object, which is a Hashtable, so removing a
		// key here removes the live system property.
		Hashtable properties = System.getProperties();
		Class readerClass = spfReaderClass;
		if (readerClass == null) {
			try {
				readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			spfReaderClass = readerClass;
		}				
		properties.remove(readerClass.getName()+".Roberta.source");
		
		// properties1 to properties3 all refer to the same object returned by
		// System.getProperties, so every removal acts on one table.
		Hashtable properties1 = System.getProperties();
		readerClass = spfReaderClass;
		if (readerClass == null) {
			try {
				readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			spfReaderClass = readerClass;
		}				
		properties1.remove(readerClass.getName()+".Roberta.iref");
		
		Hashtable properties2 = System.getProperties();
		readerClass = spfReaderClass;
		if (readerClass == null) {
			try {
				readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}	
			spfReaderClass = readerClass;
		}
		properties2.remove(readerClass.getName()+".Roberta.test");
		
		Hashtable properties3 = System.getProperties();
		readerClass = spfReaderClass;
		if (readerClass == null) {
			try {
				readerClass = Class.forName("Int.ecb.gesmescb.csv.SPFReader");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}	
			spfReaderClass = readerClass;
		}
		properties3.remove(readerClass.getName()+".Roberta.generateAttributes");
		// Deletes the file this test wrote; setUp creates a new one for the next test.
		testFile.delete();
	}

	/**
	 * Builds a suite from every public test method of this class by reflection, using the same
	 * cached lookup pattern as setUp.
	 */
	public static Test suite() {
		Class testCaseClass = spfReaderTestClass;
		if (testCaseClass == null) {
			try {
				testCaseClass = Class.forName("Int.ecb.gesmescb.csv.SPFReaderTest");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			spfReaderTestClass = testCaseClass;
		}							
		return new TestSuite(testCaseClass);
	}

	/**
	 * Runs the whole class in the JUnit text runner, which receives only the class name and builds
	 * the suite from it.
	 */
	public static void main(String[] arg) {
		Class testCaseClass = spfReaderTestClass;
		if (testCaseClass == null) {
			try {
				testCaseClass = Class.forName("Int.ecb.gesmescb.csv.SPFReaderTest");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			spfReaderTestClass = testCaseClass;
		}
		// A single-element argument array, so the runner treats it as the name of the test class
		// to load.
		String[] testCaseName = { testCaseClass.getName() };		
		TestRunner.main(testCaseName);
	}
	
	/**
	 * Full survey run against testInput. Period codes in testOutput depend on each cell's date, so
	 * within period 2 the 2003 cells expect P15M while the 2003Q1 assumption cells expect P6M. The
	 * ECB row expects keys ending in ECB, with blank cells reported as value "0" flagged "A","F".
	 * close runs in finally even when an assertion fails.
	 */
	public void testRunFromFile() throws IOException {
		SPFReader reader = new SPFReader("Roberta");
		try {
			writeTestData(testInput);
			doTestRun(reader, testOutput);
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Expects the mismatching survey month to add errors and change keys while the run still goes
	 * through to MessageEnd and InterchangeEnd.
	 */
	public void testSurveyPeriodMistake() throws IOException {
	
		SPFReader reader = new SPFReader("Roberta");
		try {
			writeTestData(testInput2);
			doTestRun(reader, testOutput2);
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Copies the text into the temporary file one character at a time. FileWriter opens without
	 * append, so earlier content is replaced, and it uses the platform default charset, which
	 * holds the plain ASCII sample unchanged.
	 */
	private void writeTestData(String input) throws IOException {
		Reader reader = new StringReader(input);
		Writer data = new BufferedWriter(new FileWriter(testFile));

		int ch = 0;
		// read returns -1 only at the end of the string, so every character is copied, including
		// each newline.
		while ((ch = reader.read()) != -1) {
			data.write(ch);
		}

		// Closing flushes the BufferedWriter; without it, the tail of the data could still be in
		// the buffer when the reader opens the file.
		data.close();
		reader.close();
	}

	/**
	 * Registers a collecting listener, runs the reader to completion, then walks the recorded
	 * events and the expected array side by side. Most pairs must be equal. InterchangeBegin,
	 * MessageBegin and ErrorEvent get their own branches because they carry a run time, the file
	 * name and modification time, or a message that only has to contain the expected text.
	 */
	private void doTestRun(SPFReader reader, Object[] output) throws IOException {
		// The constructor argument is derived from the expected count: for an array of 80 entries
		// it is 2 * 80 + 100 = 260.
		TestEventListener listener = new TestEventListener(2 * output.length + 100);
		reader.addListener(listener, true);

		// All processing happens in this call. Iteration starts only after it returns, so every
		// event to be checked must already be recorded by then.
		reader.run();

		Iterator iterator = listener.iterator();
		int i = 0;
		// Pairs events by position and stops at whichever sequence ends first; the two assertions
		// after the loop catch a length mismatch in either direction.
		while (iterator.hasNext() && i < output.length) {
			Object expected = output[i++];
			Object received = iterator.next();

			// A special branch is taken only when both sides are the same kind. A mismatch of
			// kinds falls through to the equality check at the end and fails there.
			if (received instanceof InterchangeBegin && expected instanceof InterchangeBegin) {
				InterchangeBegin expectedInt = (InterchangeBegin) expected;
				InterchangeBegin receivedInt = (InterchangeBegin) received;
				Assert.assertEquals("iref", expectedInt.getIref(), receivedInt.getIref());
				Assert.assertEquals("sender", expectedInt.getSender(), receivedInt.getSender());
				Assert.assertEquals("receiver", expectedInt.getReceiver(), receivedInt.getReceiver());
				// The preparation time comes from the run, so it only has to parse in the
				// yyMMdd:HHmm pattern of the expected 001201:1410. It is not compared for
				// equality.
				DateFormat format = new SimpleDateFormat("yyMMdd:HHmm");
				try {
					format.parse(receivedInt.getPreparationDateTime());
				} catch (ParseException pe) {
					Assert.fail("prep dateTime "+pe);
				}
				// Compares the test flag that setUp sets through the test property.
				Assert.assertEquals("test", expectedInt.isTest(), receivedInt.isTest());
				// Skips the equality check at the end, so the preparation time is never compared
				// against the expected value.
				continue;
			} else if (received instanceof MessageBegin && expected instanceof MessageBegin) {
				MessageBegin expectedMes = (MessageBegin) expected;

				// Rebuilds the expected message with the two values known only at run time. The
				// temporary file's name replaces csv_test.csv, and its last modification time,
				// formatted as yyyyMMddHHmm, replaces 200203140015. All other fields come from the
				// expected entry, and the rebuilt pair then goes through the equality check below.
				expected =
					new MessageBegin(
						expectedMes.getMref(),
						expectedMes.getSender(),
						expectedMes.getReceiver(),
						expectedMes.getMaintenanceAgencyId(),
						expectedMes.getFunction(),
						testFile.getName(),
						new Contact[0],
						expectedMes.getDataSetId(),
						expectedMes.getAction(),
						new SimpleDateFormat("yyyyMMddHHmm").format(new Date(testFile.lastModified())),
						expectedMes.getReportingPeriod(),
						expectedMes.getReportingPeriodFormat(),
						expectedMes.getKeyFamilyId());

			} else if (received instanceof ErrorEvent && expected instanceof ErrorEvent) {
				// Messages match by containment. The expected text, such as "Survey month Sep-2002
				// does not fit HICP reference period Sep-2002.", only has to occur somewhere in
				// the received message, while the severity, 2 in testOutput2, must be equal.
				ErrorEvent expectedEvent = (ErrorEvent) expected;
				ErrorEvent receivedEvent = (ErrorEvent) received;
				Assert.assertEquals("Error level", expectedEvent.getSeverity(), receivedEvent.getSeverity());
				Assert.assertTrue(
					"Error message contained: \"" + expectedEvent.getMessage() + "\" in \"" + receivedEvent.getMessage() + "\"",
					receivedEvent.getMessage().indexOf(expectedEvent.getMessage()) >= 0);
				// Skips the full equality check, so only the severity and the contained text
				// decide the match.
				continue;
			}

			// Prints both sides before asserting, so the mismatching pair shows on the console in
			// full as well as in the failure message.
			if (!expected.equals(received)) {
				System.out.println("expected: " + expected);
				System.out.println("received: " + received);
			}

			// TimeSeries, Attribute, end events and the rebuilt MessageBegin pairs must be equal
			// by their equals method.
			Assert.assertEquals("Output", expected, received);
		}
		// Fails if the reader produced more events than the expected array lists.
		Assert.assertTrue("Not too many events", !iterator.hasNext());
		// Fails if the received events ran out before the loop reached the end of the expected
		// array.
		Assert.assertTrue("Not too few events", i == output.length);
	}
}

/*
 * Exercises ConfidentialityFilter in its three configurations: an accepted-code list, a
 * rejected-code list, and neither. Each test sets the filter's preferences as system properties
 * before building a filter, then asserts accept() on observations carrying different
 * confidentiality codes. setUp builds a shared MessageBegin and sets the logging properties. Each
 * test removes the preference it set, so the default-mode test sees neither list.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.time.GregorianRegularInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ConfidentialityFilterTest extends TestCase
{
	/**
	 * Must equal the filter's fully qualified class name. The no-argument constructor uses the
	 * empty name, whose preference prefix is this class name, so keys such as CLASS_NAME +
	 * ".csiAcceptedCodes" are the ones it reads.
	 */
	private final String CLASS_NAME = "Int.ecb.gesmescb.sieve.ConfidentialityFilter";
    private MessageBegin messageBegin;
    /**
     * Parses the interval bounds, e.g. "20030319T000000" is 19 March 2003 at midnight; the filter
     * only uses the interval in its log messages.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

    public ConfidentialityFilterTest(String sTestName)
    {
        super(sTestName);
    }
    

    protected void setUp() {

          // The filter never reads its messageBegin argument, so one fixed instance serves every
          // assertion.
          messageBegin  = new MessageBegin
            				("MREF0001", "SE2", "4F0", "ECB", "74", "Test message", Collections.EMPTY_SET,
                             "ECB_EXR1", "7", "20010329:1423", "", "", "ECB_EXR1");

		// Logging settings are set as system properties before any filter, and so any
		// ComponentHelper, is created in a test.
		System.setProperty(".level", "ALL");
		System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
		System.setProperty("Int.ecb.logging.ConsoleHandler.formatter", "Int.ecb.gesmescb.util.NormalLogFormatter");
    	
    }

    protected void tearDown() {
    	messageBegin = null;
    }

    public static Test suite() {
		TestSuite suite= new TestSuite(ConfidentialityFilterTest.class);
		return suite;
	
    }

    public static void main(String[] args) {
		String[] testCaseName = { ConfidentialityFilterTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * Tests the case where csiAcceptedCodes is set.
	 */
	public void testFilterWithAcceptingList() throws ParseException {
		
		// set preferences
		System.setProperty(CLASS_NAME + ".csiAcceptedCodes", "FR");

		// create filter
		ConfidentialityFilter filter = new ConfidentialityFilter();
	
		// check actions
		assertTrue(	"Empty not confidential should be refused.",
					!(filter.accept(
						messageBegin, 
						"SERIES.KEY",
						Observation.EMPTY_OBSERVATION,
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))))
		);

		// With the accepted list "FR", indexOf("R") in "FR" is 1, so code R passes even though the
		// filter's default mode would reject it; the third Observation argument is the code these
		// assertions vary.
		assertTrue(	"ND Restricted should be accepted" ,
					filter.accept(	
						messageBegin,
						"SERIES.KEY",
						new Observation("ND", "A", "R", ""),
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)						
		);

		assertTrue(	"value, F should be accepted",
					filter.accept(	messageBegin,
						"SERIES.KEY",
						new Observation("10", "", "F", ""),
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);

		// indexOf("C") in "FR" is -1, so any code outside the accepted list is rejected.
		assertTrue(	"value, C should be rejected", 
					!filter.accept(	messageBegin,
						"SERIES.KEY",
						new Observation("10", "", "C", ""),
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);

		// restore context
		System.getProperties().remove(CLASS_NAME + ".csiAcceptedCodes");
	}

	/**
	 *  Tests the case where csiRejectedCodes is set
	 */
	public void testFilterWithRejectingList() throws ParseException {
		
		// set preferences
		System.setProperty(CLASS_NAME + ".csiRejectedCodes", "FR");

		// create filter
		ConfidentialityFilter filter = new ConfidentialityFilter();
	
		// check actions
		assertTrue(	"ND F should be rejected",
						!(filter.accept(	
							messageBegin,
							"SERIES.KEY",
							new Observation("ND", "A", "F", ""),
							new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
					)
		);


		// With only a rejected list, an observation with no code takes the filter's null branch,
		// which rejects only when an accepted list exists, so this passes.
		assertTrue(	"Empty not F not R should be accepted",
					filter.accept(	
						messageBegin,
						"SERIES.KEY",
						Observation.EMPTY_OBSERVATION,
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);

		// C is absent from "FR" (indexOf is -1), so the rejected list lets it through.
		assertTrue(	"value, C should be accepted",
					filter.accept(	
						messageBegin,
						"SERIES.KEY",
					new Observation("10", "", "C", ""),
					new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);


		assertTrue(	"value R should be rejected",
					!filter.accept(	
						messageBegin,
						"SERIES.KEY",
					new Observation("10", "", "R", ""),
					new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);

		// F is rejected here although the default mode accepts it: the list replaces the single R
		// check rather than adding to it.
		assertTrue(	"value F should be rejected",
					!filter.accept(	
						messageBegin,
						"SERIES.KEY",
					new Observation("10", "", "F", ""),
					new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);

		// restore context
		System.getProperties().remove(CLASS_NAME + ".csiRejectedCodes");
	}

	/**
	 *  Tests the case where csiRejectedCodes and csiAcceptedCodes are not set
	 * (default mode, only R is rejected)
	 */
	public void testFilterInDefaultMode() throws ParseException {
		
		// create filter
		ConfidentialityFilter filter = new ConfidentialityFilter();
	
		// check actions
		assertTrue(	"Empty not R should be accepted",
					filter.accept(	
						messageBegin,
						"SERIES.KEY",
						Observation.EMPTY_OBSERVATION,
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);

		// No list preferences are set, so the filter falls back to comparing the code with
		// CSI_CODE "R" alone.
		assertTrue(	"ND Restricted should be rejected",
					!filter.accept(	
						messageBegin,
						"SERIES.KEY",
						new Observation("ND", "A", "R", ""),
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);


		assertTrue(	"value F should be accepted",
					filter.accept(	
						messageBegin,
						"SERIES.KEY",
						new Observation("10", "", "F", ""),
						new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);


		// C matches no list and is not "R", so default mode accepts it, unlike in the
		// accepted-list test.
		assertTrue(	"value, C should be accepted",
					filter.accept(	
						messageBegin,
						"SERIES.KEY",
					new Observation("10", "", "C", ""),
					new GregorianRegularInterval(102, format.parse("20030319T000000") , format.parse("20030320T000000"))
					)
		);



	}
    
}

/*
 * Feeds ObsIntervalExtractor an empty collection and then a mix of a time series and attributes.
 * It checks the exact sequence of GregorianRegularInterval values returned, and that next throws
 * NoSuchElementException once they run out.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the ObsIntervalExtractor.
 */
public class ObsIntervalExtractorTest extends TestCase {

    /**
     * @param name Name of the test case.
     */
    public ObsIntervalExtractorTest(String name) {
	super(name);
    }

    public static Test suite() {
	return new TestSuite(ObsIntervalExtractorTest.class);
    }
    public static void main (String[] arg) {
	TestRunner.main(new String[] {ObsIntervalExtractorTest.class.getName()});
    }

    /**
     * With no cubes at all, hasNext is false at once and next must throw.
     */
    public void testEmpty() {
	Collection objects = new ArrayList();
	Iterator intervals = new ObsIntervalExtractor(objects.iterator());
	assertTrue("Nothing", ! intervals.hasNext());
	try {
	    Object oops = intervals.next();
	    fail("Really had them");
	} catch (NoSuchElementException nse){
	    // should happen
	}
    }

    public void testMix() {
	Collection objects = new ArrayList();
	Observation obs = new Observation("1.4", "A", "C", "");
	// Four observations yield four intervals, whose third constructor argument runs from 0 to 3 in
	// the expected values.
	objects.add(new TimeSeries("M.BO.LO", "200601200604", "710",
			     new Observation[] {
				 obs, obs, obs, obs 
			     }));
	// These three attributes have an empty second argument and contribute nothing to the expected
	// sequence.
	objects.add(new Attribute("", "", "", "DS_ATT", "nobody"));
	objects.add(new Attribute("BO.K", "", "", "SG_ATT", "anybody"));
	objects.add(new Attribute("Q.UA.K", "", "", "TS_ATT", "somebody"));
	// Only this attribute, with 2006 and 602, adds one more interval, expected after the four from
	// the series.
	objects.add(new Attribute("Q.UI.E", "2006", "602", "O_ATT", "all"));
	
	Iterator intervals = new ObsIntervalExtractor(objects.iterator());
	assertTrue("Has Obs1", intervals.hasNext());
	assertEquals("Obs1",
		     new GregorianRegularInterval(610, 2006, 0, 1),
		     intervals.next());
	assertTrue("Has Obs2", intervals.hasNext());
	assertEquals("Obs2",
		     new GregorianRegularInterval(610, 2006, 1, 1),
		     intervals.next());
	assertTrue("Has Obs3", intervals.hasNext());
	assertEquals("Obs3",
		     new GregorianRegularInterval(610, 2006, 2, 1),
		     intervals.next());
	assertTrue("Has Obs1", intervals.hasNext());
	assertEquals("Obs4",
		     new GregorianRegularInterval(610, 2006, 3, 1),
		     intervals.next());
	assertTrue("Has Att1", intervals.hasNext());
	assertEquals("Att1",
		     new GregorianRegularInterval(602, 2006, 0, 1),
		     intervals.next());
	// After five intervals the wrapped iterator is exhausted, so hasNext is false and next throws.
	assertTrue("Had all", ! intervals.hasNext());
	try {
	    Object oops = intervals.next();
	    fail("Really had them");
	} catch (NoSuchElementException nse){
	    // should happen
	}
    }
}

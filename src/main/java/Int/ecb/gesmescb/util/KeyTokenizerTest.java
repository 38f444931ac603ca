/*
 * Checks that KeyTokenizer keeps empty tokens and stops at the right point. Each case runs through
 * doTest, which compares the tokens from both nextToken and next against an expected array. The
 * class can run as a suite or from main.
 */
package Int.ecb.gesmescb.util;

import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the KeyTokenizer.
 */
public class KeyTokenizerTest extends TestCase {

    /**
     * @param name Name of the test case.
     */
    public KeyTokenizerTest(String name) {
	super(name);
    }

    public static Test suite() {
	return new TestSuite(KeyTokenizerTest.class);
    }
    public static void main (String[] args) {
	TestRunner.main(new String[] {KeyTokenizerTest.class.getName()});
    }


    // necessary happy tests.

    public void testNormal() {
	doTest("A", new String[] {"A"});
	doTest("A.BC.GEF", new String[] {"A", "BC", "GEF"});
	doTest("AGURKF", new String[] {"AGURKF"});
    }

    public void testEmpty() {
	// An empty key yields one empty token: hasNext tests position <= length, so 0 <= 0 lets one
	// substring(0) through before position becomes 1.
	doTest("", new String[] {""});
    }

    public void testIrr() {
	doTest(".B.DE", new String[] {"", "B", "DE"});
	// A lone separator gives two empty tokens. indexOf finds 0, so substring(0, 0) is returned and
	// position becomes 1. Then 1 <= 1 allows substring(1), after which position is 2 and hasNext
	// is false.
	doTest(".", new String[] {"", ""});
	doTest("..BOD..", new String[] {"", "", "BOD", "", ""});
    }

    public void testRemove() {
	KeyTokenizer tokenizer = new KeyTokenizer("A.B");
	tokenizer.next();
	try {
	    tokenizer.remove();
	    fail("No UnsupportedOperationException.");
	} catch (UnsupportedOperationException uso) {
	    // should happen.
	}
    }

    private void doTest(String key, String[] expect) {
	// Each key is tokenized twice with a fresh tokenizer, once for each method. After the last
	// expected token, hasNext must be false and next must throw.
	for (int methodChoice = 0; methodChoice < 2; methodChoice++) {
	    KeyTokenizer tokenizer = new KeyTokenizer(key);
	    for (int i = 0; i < expect.length; i++) {
		Object token = null;
		assertTrue("Token " + i, tokenizer.hasNext());
		switch (methodChoice) {
		case 0:
		    token = tokenizer.nextToken();
		    break;
		case 1:
		    token = tokenizer.next();
		    break;
		default:
		    fail("Internal test problem.");
		}
		assertEquals("Token " + i + " equals", expect[i], token);
	    }
	    assertTrue("no Token " + expect.length, ! tokenizer.hasNext());
	    try {
		tokenizer.next();
		fail("No NoSuchElementException.");
	    } catch (NoSuchElementException nse) {
		// should occur
	    }
	}
    }
}

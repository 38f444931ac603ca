package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.ParseException;
import java.text.ParsePosition;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for {@link RegularIntervalFormat}.
 *
 */
public class RegularIntervalFormatTest extends TestCase {
    public RegularIntervalFormatTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(RegularIntervalFormatTest.class);
    }

    public static void main(String[] args) {
        TestRunner.main(new String[] {RegularIntervalFormatTest.class.getName()});
    }

    /**
     * Verifies formatting and parsing of a monthly time period.
     */
    public void testMonthly() throws ParseException {
        RegularIntervalFormat format = new RegularIntervalFormat();
        // GregorianRegularInterval indices are zero-based here: month index 8 must format as
        // "Sep".
        String labelString = "Sep-2001";
        RegularInterval period = new GregorianRegularInterval(610, 2001, 8, 1);

        // format
        assertEquals(labelString, format.format(period));

        // parse
        assertEquals(period, format.parse(labelString));
    }

    /**
     * Verifies that month labels stay English under a German default locale.
     */
    public void testMonthlyGermanDefaultLocale() throws ParseException {
        java.util.Locale saved = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            RegularIntervalFormat format = new RegularIntervalFormat();
            RegularInterval period = new GregorianRegularInterval(610, 2001, 8, 1);
            assertEquals("Sep-2001", format.format(period));
            assertEquals(period, format.parse("Sep-2001"));
        } finally {
            java.util.Locale.setDefault(saved);
        }
    }

    /**
     * Verifies formatting and parsing of a quarterly time period.
     */
    public void testQuarterly() throws ParseException {
        RegularIntervalFormat format = new RegularIntervalFormat();
        String labelString = "2001Q2";
        // The quarter index is zero-based too: index 1 formats as "Q2".
        RegularInterval period = new GregorianRegularInterval(608, 2001, 1, 1);

        // format
        assertEquals(labelString, format.format(period));

        // parsing
        assertEquals(period, format.parse(labelString));
    }

    /**
     * Verifies formatting and parsing of an annual time period.
     */
    public void testYearly() throws ParseException {
        RegularIntervalFormat format = new RegularIntervalFormat();
        String labelString = "2001";
        // An annual interval always uses index 0.
        RegularInterval period = new GregorianRegularInterval(602, 2001, 0, 1);

        // format
        assertEquals(labelString, format.format(period));

        // parsing
        assertEquals(period, format.parse(labelString));
    }

    /**
     * This test verifies the validation of input strings.
     */
    public void testValidation() {
        // valid
        validFormatTest("Jan-1999");
        validFormatTest("Feb-1949");
        validFormatTest("Mar-1766");
        validFormatTest("1766Q3");
        validFormatTest("2000Q1");
        validFormatTest("1998Q4");
        validFormatTest("1998");
        validFormatTest("2000");
        // Five-digit years are accepted as annual labels and must format back unchanged.
        validFormatTest("37266");
        validFormatTest("19802");

        // invalid
        invalidFormatTest("2000X");
        invalidFormatTest("20Q0");
        // The quarter must be exactly one digit from 1 to 4, with nothing after it.
        invalidFormatTest("2002Q0");
        invalidFormatTest("2002Q01");
        invalidFormatTest("2002Q10");
        invalidFormatTest("2002Q1X");
        invalidFormatTest("2002Q");
        invalidFormatTest("Jan 2000");
        invalidFormatTest("Sept. 1999");
        invalidFormatTest("Sep. 1999");
        // The quarter marker is case sensitive, so a lowercase "q" is rejected.
        invalidFormatTest("2003q1");
        invalidFormatTest("Mar 02");
        invalidFormatTest("Mar. 02");
        invalidFormatTest("Mar2002");
        invalidFormatTest("1980-02");
    }

    /**
     * Tests that valid strings equal their parsed and reformatted result. Also,
     * tests that an error index of -1 is set and that the complete string was
     * consumed.
     */
    private void validFormatTest(String labelString) {
        RegularIntervalFormat format = new RegularIntervalFormat();
        ParsePosition position = new ParsePosition(0);
        RegularInterval period = format.parse(labelString, position);
        assertEquals("index on end", labelString.length(), position.getIndex());
        assertEquals("no errorIndex", -1, position.getErrorIndex());
        // The round trip requires format to reproduce the exact input text, not just an equal
        // interval.
        assertEquals(labelString, format.format(period));
    }

    /**
     * Tests that invalid strings produce incomplete parse results. Also,
     * verifies that no string is consumed, that the last error position is set,
     * and that an exception is thrown if the complete string is parsed.
     */
    private void invalidFormatTest(String labelString) {
        RegularIntervalFormat format = new RegularIntervalFormat();
        ParsePosition position = new ParsePosition(0);
        RegularInterval period = format.parse(labelString, position);
        // The null and error-index checks apply only when the position reached the end of the
        // text; a parse that stops early is not checked here.
        if (position.getIndex() >= labelString.length()) {
            assertNull(
                    "Invalid format \"" + labelString + "\" must yield null but gives " + period + ".",
                    period);
            assertTrue("Failed to set errorIndex for invalid format \"" + labelString + "\".",
                    position.getErrorIndex() >= 0);
            assertEquals("Consumed positions in invalid format \"" + labelString + "\".", 0,
                    position.getIndex());
        }

        try {
            // Whatever the position-based parse returned, parsing the whole string must throw
            // ParseException.
            format.parse(labelString);
            fail("Parse of complete text did not fail with \"" + labelString + "\".");
        } catch (ParseException pe) {
            // expected
        }
    }
}

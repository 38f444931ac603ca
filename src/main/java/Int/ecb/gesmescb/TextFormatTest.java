/*
 * Unit tests for TextFormat parsing and validation. testParse checks that each format string maps
 * to the expected character type and prints back unchanged. It also checks that the parsed format
 * equals one built by create from its type, reference length and variable-length flag. testIsValid
 * checks the character rule of each type and the length rule shared through TextFormat.
 */
package Int.ecb.gesmescb;

import java.text.ParseException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Testcase of {@link TextFormat} and its character types.
 */
public class TextFormatTest extends TestCase {

    public TextFormatTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(TextFormatTest.class);
    }

    public static void main(String[] args) {
        TestRunner.main(new String[] { TextFormatTest.class.getName() });
    }

    public void testParse() throws ParseException {
        String[] formats = new String[] { "AN..5", "A2", "N..4", "ID..18", "CO..18", "CV10" };
        int[] types = new int[] { TextFormat.ANY, TextFormat.ALPHABETIC, TextFormat.NUMERIC,
            TextFormat.IDENTIFIER, TextFormat.COORDINATE, TextFormat.CODE };
        for (int i = 0; i < formats.length; i++) {
            TextFormat format = TextFormat.parse(formats[i]);
            assertEquals(formats[i], types[i], format.getCharacterType());
            assertEquals(formats[i], format.toString());
            // The format string is also the assertion message, so a failure names the format at
            // fault.
            assertEquals(formats[i], TextFormat.create(types[i], format.getReferenceLength(), format.isVariableLength()), format);
        }
        // Formats with the same length and variability but different character types must not be
        // equal.
        assertTrue("different types", !TextFormat.create(TextFormat.ANY, 4, true).equals(TextFormat.create(TextFormat.NUMERIC, 4, true)));
        try {
            TextFormat.parse("X5");
            fail("X5");
        } catch (ParseException e) {
        }
    }

    public void testIsValid() throws ParseException {
        assertTrue(TextFormat.parse("AN..12").isValid("a@b.c, d-e_f"));
        // Two characters fail a fixed length of three, even though any character is allowed.
        assertTrue(!TextFormat.parse("AN3").isValid("ab"));
        assertTrue(TextFormat.parse("A..3").isValid("aBc"));
        assertTrue(!TextFormat.parse("A..3").isValid("a1"));
        assertTrue(TextFormat.parse("N4").isValid("2002"));
        assertTrue(!TextFormat.parse("N4").isValid("20.2"));
        assertTrue(TextFormat.parse("CO..18").isValid("-12.5,3"));
        assertTrue(!TextFormat.parse("CO..18").isValid("1e5"));
        assertTrue(TextFormat.parse("CV..5").isValid("A_1"));
        assertTrue(!TextFormat.parse("CV..5").isValid("a_1"));
        // Every character is allowed, but six characters exceed the maximum of five, so the length
        // check in the superclass rejects the value.
        assertTrue(!TextFormat.parse("CV..5").isValid("A_1234"));
    }
}

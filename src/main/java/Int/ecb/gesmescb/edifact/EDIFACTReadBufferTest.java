/*
 * Exercises EDIFACTReadBuffer in JUnit 3 style against one shared input string, testInput. Each
 * test builds a fresh buffer over its own reader and checks one read mode against a reference:
 * single characters, components with the release character kept or removed, and matching expected
 * characters or strings, where a failed match consumes nothing. Line feeds and carriage returns
 * are never returned or matched, because the buffer skips ISO control characters. Most tests end
 * by checking that dataAvailable is false and the underlying reader is drained.
 */
package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.util.ComponentHelper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EDIFACTReadBufferTest extends TestCase {
    /**
     * EDIFACT default separators, compared with readRawChar results through charValue: apostrophe
     * ends a segment, plus separates data elements, colon separates components within an element.
     */
    private static final Character APOSTROPH = new Character('\'');
    private static final Character PLUS = new Character('+');
    private static final Character COLON = new Character(':');
    private static final Boolean FALSE = Boolean.FALSE;
    private static final Boolean TRUE = Boolean.TRUE;
    /**
     * Mixes plain segments, empty elements, '?' release sequences (including "??" and a release
     * before a newline) and stray CR/LF. It ends with a bare '?' after "Exit", which covers a
     * dangling release character at end of input.
     */
    private static final String testInput = "sdf'sdgf'er'\n" +
                                            "AUX+23:33+29+au:de:fr+12.33+23:11+'" +
                                            "TUX+2+2:2+2:2:2+arabica+helvetica:bold:sans'" +
                                            "\nTERR+tulip:large+foramen+pilotus:excelsior:stupefactus:nagomonascar'" +
                                            "ATT'ATT+3'" +
                                            "\nPRX:2+33:23+'" +
                                            "\nATT+23?:44+?'He!?''---LOW---+Language:C?+?++Application:SUN?:JAVA:Version 1?':Release 0'" +
                                            "\n++DEG?'?:?+:Hi'" +
                                            "\n+++::+:++::+++:+:+:::::+:++:++:+:''" +
                                            "\nJull?\n'nag\r\no: Doc??Ho\r\nl\rli\nda?\ny'\nTest\rExit?";
    /**
     * Expected alternation of component strings and separator Characters for readRawComponent.
     * Release sequences stay as they are and control characters vanish, so "Jull?\n'nag" becomes
     * the single component "Jull?'nago": the skipped newline leaves "?'" adjacent and the
     * apostrophe is released.
     */
    private static final Object[] testRawOutput = {
        "sdf", APOSTROPH, "sdgf", APOSTROPH, "er", APOSTROPH, "AUX", PLUS, "23", COLON, "33", PLUS, "29", PLUS, "au", COLON, "de", COLON, "fr", PLUS, "12.33", PLUS, "23", COLON, "11", PLUS, "",
        APOSTROPH, "TUX", PLUS, "2", PLUS, "2", COLON, "2", PLUS, "2", COLON, "2", COLON, "2", PLUS, "arabica", PLUS, "helvetica", COLON, "bold", COLON, "sans", APOSTROPH,
        "TERR", PLUS, "tulip", COLON, "large", PLUS, "foramen", PLUS, "pilotus", COLON, "excelsior", COLON, "stupefactus", COLON, "nagomonascar", APOSTROPH,
        "ATT", APOSTROPH,
        "ATT", PLUS, "3", APOSTROPH,
        "PRX", COLON, "2", PLUS, "33", COLON, "23", PLUS, "", APOSTROPH,
        "ATT", PLUS, "23?:44", PLUS, "?'He!?'", APOSTROPH, "---LOW---", PLUS, "Language", COLON, "C?+?+", PLUS, "Application", COLON, "SUN?:JAVA", COLON, "Version 1?'", COLON, "Release 0", APOSTROPH,
        "", PLUS, "", PLUS, "DEG?'?:?+", COLON, "Hi", APOSTROPH,
        "", PLUS, "", PLUS, "", PLUS, "", COLON, "", COLON, "", PLUS, "", COLON, "", PLUS, "", PLUS, "", COLON, "", COLON, "", PLUS, "", PLUS, "", PLUS, "", COLON, "", PLUS, "", COLON, "",
        PLUS, "", COLON, "", COLON, "", COLON, "", COLON, "", COLON, "", PLUS, "", COLON, "", PLUS, "", PLUS, "", COLON, "", PLUS, "", PLUS, "", COLON, "", PLUS, "", COLON, "", APOSTROPH,
        "", APOSTROPH, "Jull?'nago", COLON, " Doc??Hollida?y", APOSTROPH, "TestExit?",
    };
    /**
     * Same sequence after escaping: each '?' is dropped and the character after it is kept
     * literally. So "23?:44" becomes "23:44", "Doc??Ho" becomes "Doc?Ho", and the trailing "Exit?"
     * at end of input yields "TestExit".
     */
    private static final Object[] testEscapedOutput = {
        "sdf", APOSTROPH, "sdgf", APOSTROPH, "er", APOSTROPH, "AUX", PLUS, "23", COLON, "33", PLUS, "29", PLUS, "au", COLON, "de", COLON, "fr", PLUS, "12.33", PLUS, "23", COLON, "11", PLUS, "",
        APOSTROPH, "TUX", PLUS, "2", PLUS, "2", COLON, "2", PLUS, "2", COLON, "2", COLON, "2", PLUS, "arabica", PLUS, "helvetica", COLON, "bold", COLON, "sans", APOSTROPH,
        "TERR", PLUS, "tulip", COLON, "large", PLUS, "foramen", PLUS, "pilotus", COLON, "excelsior", COLON, "stupefactus", COLON, "nagomonascar", APOSTROPH,
        "ATT", APOSTROPH,
        "ATT", PLUS, "3", APOSTROPH,
        "PRX", COLON, "2", PLUS, "33", COLON, "23", PLUS, "", APOSTROPH,
        "ATT", PLUS, "23:44", PLUS, "'He!'", APOSTROPH, "---LOW---", PLUS, "Language", COLON, "C++", PLUS, "Application", COLON, "SUN:JAVA", COLON, "Version 1'", COLON, "Release 0", APOSTROPH,
        "", PLUS, "", PLUS, "DEG':+", COLON, "Hi", APOSTROPH,
        "", PLUS, "", PLUS, "", PLUS, "", COLON, "", COLON, "", PLUS, "", COLON, "", PLUS, "", PLUS, "", COLON, "", COLON, "", PLUS, "", PLUS, "", PLUS, "", COLON, "", PLUS, "", COLON, "",
        PLUS, "", COLON, "", COLON, "", COLON, "", COLON, "", COLON, "", PLUS, "", COLON, "", PLUS, "", PLUS, "", COLON, "", PLUS, "", PLUS, "", COLON, "", PLUS, "", COLON, "", APOSTROPH,
        "", APOSTROPH, "Jull'nago", COLON, " Doc?Holliday", APOSTROPH, "TestExit",
    };
    /**
     * Pairs of string and expected verifyRawString result, applied in order to one buffer. A true
     * result consumes the string and a false one consumes nothing: after "s" matches, "g" and "de"
     * fail against 'd', then "df" succeeds. Strings containing a newline fail, and "X" fails
     * against 'x', so matching is exact and case-sensitive. The closing "", "??", "?", "" and "?"
     * probe the last character and end of input.
     */
    private static final Object[] testVerifyData = {
        "", TRUE, "s", TRUE, "g", FALSE, "de", FALSE, "df", TRUE, "'", TRUE, "", TRUE, "sdgf'er'AUX+23.", FALSE, "sdgf'er'AUX+23:33+29+au:de:fr+12.33+23:11+'", TRUE, "TUX+2+2:2+2:2:2+arabica+helvetica:bold:sans'TERR", TRUE, "\n", FALSE, "+tulip:large+foramen+pilotus:excelsior:", TRUE, "stupefactus:nagomonascar'ATT'ATT+3'\n", FALSE, "stupefactus:nagomonascar'ATT'ATT+3'", TRUE, "PRX:2+33:23+'", TRUE, "\n", FALSE, "\nATT", FALSE, "ATT+23?:44+?'He!?''---LOW---+Language:", TRUE, "C?+?++Application:SUN?:JAVA:Version 1?':Release 0'++DEG?'?:?+:Hi'+++::+:++::+++:+:+:::::+:++:++:+:''", TRUE, "Ju", TRUE, "ll'", FALSE, "ll?", TRUE, "'nago: ", TRUE, "Doc??Hollida?y'TestE", TRUE, "X", FALSE, "xit", TRUE, "", TRUE, "??", FALSE, "?", TRUE, "", TRUE, "?", FALSE,
    };
    private final ComponentHelper componentHelper = new ComponentHelper("",this);

    public EDIFACTReadBufferTest(String name) {
        super(name);
    }

    /**
     * Builds the suite reflectively from this class, so JUnit collects every public test method.
     * The Class object is looked up once and cached in the static field.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite(class$Int$ecb$gesmescb$edifact$EDIFACTReadBufferTest == null ? (class$Int$ecb$gesmescb$edifact$EDIFACTReadBufferTest = class$("Int.ecb.gesmescb.edifact.EDIFACTReadBufferTest")):class$Int$ecb$gesmescb$edifact$EDIFACTReadBufferTest);
        return suite;
    }

    /**
     * Runs the text-based JUnit runner on this class by its fully qualified name.
     */
    public static void main(String[] arg) {
        String[] testCaseName = {
            (class$Int$ecb$gesmescb$edifact$EDIFACTReadBufferTest == null ? (class$Int$ecb$gesmescb$edifact$EDIFACTReadBufferTest = class$("Int.ecb.gesmescb.edifact.EDIFACTReadBufferTest")):class$Int$ecb$gesmescb$edifact$EDIFACTReadBufferTest).getName()
        };

        TestRunner.main(testCaseName);
    }

    public void testReadRawChar() throws IOException {
        Reader input = new StringReader(testInput);
        EDIFACTReadBuffer buffer = new EDIFACTReadBuffer(input, 0, componentHelper);

        // i is advanced inside the body, first past any control characters and then past the
        // character just compared.
        for (int i = 0; i < testInput.length(); ) {
            char c;

            // control characters are skipped by the buffer
            for (; Character.isISOControl(c = testInput.charAt(i)); i++) ;
            assertTrue("dataAvailable is true", buffer.dataAvailable());
            assertTrue("readRawChar = '" + c + "'", buffer.readRawChar() == c);
            i++;
        }
        // After the last character, readRawChar returns -1 rather than throwing, and dataAvailable
        // turns false.
        assertTrue("Last readRawChar = -1", buffer.readRawChar() == -1);
        assertTrue("datavailable is false", !buffer.dataAvailable());
        assertTrue("No input left.", input.read() == -1);
    }

    public void testReadRawComponent() throws IOException {
        doTestReadComponent(false);
    }

    public void testReadEscapedComponent() throws IOException {
        doTestReadComponent(true);
    }

    /**
     * Walks the reference array, which alternates components (even indices) and separators (odd
     * indices). It reads a component, then its separator with readRawChar. After each read,
     * dataAvailable must be true exactly when elements remain.
     */
    private void doTestReadComponent(boolean escaped) throws IOException {
        Reader input = new StringReader(testInput);
        Object[] referenceOutput = escaped ? testEscapedOutput : testRawOutput;
        String methodName = escaped ? "readEscapedComponent" : "readRawComponent";
        EDIFACTReadBuffer buffer = new EDIFACTReadBuffer(input, 0, componentHelper);

        int i = 0;

        while (i < referenceOutput.length) {
            assertTrue(methodName + " equals \"" + referenceOutput[i] + "\"", (escaped ? buffer.readEscapedComponent() : buffer.readRawComponent()).equals(referenceOutput[i]));
            // The ++i sits in the message argument, which Java evaluates before the condition, so
            // both see the advanced index.
            assertTrue("dataAvailable is " + new Boolean(++i < referenceOutput.length), buffer.dataAvailable() == (i < referenceOutput.length));
            // The array ends on a component, so the loop leaves here instead of reading a
            // separator past the end.
            if (i >= referenceOutput.length)
                break;
            assertTrue("readRawChar equals '" + referenceOutput[i] + "'", buffer.readRawChar() == ((Character)referenceOutput[i]).charValue());
            assertTrue("dataAvailable is " + new Boolean(++i < referenceOutput.length), buffer.dataAvailable() == (i < referenceOutput.length));
        }
        assertTrue("No input left.", input.read() == -1);
    }

    public void testVerifyRawChar() throws IOException {
        Reader input = new StringReader(testInput);
        EDIFACTReadBuffer buffer = new EDIFACTReadBuffer(input, 0, componentHelper);

        for (int i = 0; i < testInput.length(); i++) {
            char c = testInput.charAt(i);
            assertTrue("dataAvailable is true", buffer.dataAvailable());
            // Control characters never verify. The false result leaves the position unchanged, so
            // the next printable character still matches on the following iteration.
            if (Character.isISOControl(c)) {
                assertTrue("verifyRawChar(#" + (int)c + ") must be false", !buffer.verifyRawChar(c));
            } else {
                assertTrue("verifyRawChar('" + c + "') must be true", buffer.verifyRawChar(c));
            }
        }
        // Each successful verifyRawChar consumed its character, so nothing remains to read.
        assertTrue("Last readRawChar = -1", buffer.readRawChar() == -1);
        assertTrue("datavailable is false", !buffer.dataAvailable());
        assertTrue("No input left.", input.read() == -1);
    }


    public void testVerifyRawString() throws IOException {
        Reader input = new StringReader(testInput);
        EDIFACTReadBuffer buffer = new EDIFACTReadBuffer(input, 0, componentHelper);

        // Steps by two through the string/result pairs.
        for (int i = 0; i < testVerifyData.length; i += 2) {
            String string  = (String)testVerifyData[i];
            Boolean result = (Boolean)testVerifyData[i+1];
            assertTrue("verifyRawString(\"" + string + "\") == " + result.toString(), buffer.verifyRawString(string) == result.booleanValue());
        }
        // The data set consumes the whole input, with the final matching "?" taking the last
        // character.
        assertTrue("dataAvailable is false", !buffer.dataAvailable());
        assertTrue("No input left.", input.read() == -1);
    }


    /**
     * Checks that verifyRawString matches an 8-character string when every read call on the
     * underlying reader delivers only one character. The buffer therefore has to keep reading
     * until enough characters are present.
     */
    public void testShortReads() throws IOException {
        // A reader that hands out one character a read, as pipes and decoders may.
        Reader input = new java.io.FilterReader(new StringReader("UNA:+.? 'UNB+X'")) {
            public int read(char[] cbuf, int off, int len) throws IOException {
                return super.read(cbuf, off, Math.min(len, 1));
            }
        };
        EDIFACTReadBuffer buffer = new EDIFACTReadBuffer(input, 0, componentHelper);
        assertTrue("verifyRawString(\"UNA:+.? \")", buffer.verifyRawString("UNA:+.? "));
    }


     /**
      * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
      * callers need not handle a checked exception.
      */
     static Class class$(String className) {
         try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
             throw new NoClassDefFoundError(e.getMessage());
         }
     }

    /**
     * Filled on first use by suite or main and reused afterwards.
     */
    static Class class$Int$ecb$gesmescb$edifact$EDIFACTReadBufferTest;
}

/*
 * Unit tests for CodeList, built from parallel arrays or lists of code values and descriptions,
 * covering lookups, iteration order, equality and serialization. The shared list holds codes A and
 * M with a version date at epoch zero, and each test compares against it.
 */
package Int.ecb.gesmescb;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Testcase of {@link CodeList}.
 */
public class CodeListTest extends TestCase {

    private static final Date VERSION_DATE = new Date(0L);

    private static final CodeList codeList = new CodeList("CL_FREQ", "Frequency", "", VERSION_DATE,
        new String[] { "A", "M" }, new String[] { "Annual", "Monthly" });

    public CodeListTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(CodeListTest.class);
    }

    public static void main(String[] args) {
        TestRunner.main(new String[] { CodeListTest.class.getName() });
    }

    public void testCodes() {
        assertEquals(2, codeList.getCodeValueCount());
        assertEquals("Monthly", codeList.getCodeDescription("M"));
        assertTrue(codeList.containsCodeValue("A"));
        assertTrue(!codeList.containsCodeValue("Q"));
        // An unknown code yields null rather than an exception.
        assertNull(codeList.getCodeDescription("Q"));
        Iterator i = codeList.codeValueIterator();
        assertEquals("A", i.next());
        assertEquals("M", i.next());
        assertTrue(!i.hasNext());
    }

    public void testEquals() {
        // This list is built from lists and a separate but equal Date, so equality must rest on
        // content, not on the constructor used or on object identity.
        CodeList c1 = new CodeList("CL_FREQ", "Frequency", "", new Date(0L),
            Arrays.asList(new String[] { "A", "M" }), Arrays.asList(new String[] { "Annual", "Monthly" }));
        CodeList c2 = new CodeList("CL_FREQ", "Frequency", "", VERSION_DATE,
            new String[] { "M", "A" }, new String[] { "Monthly", "Annual" });
        assertEquals(codeList, c1);
        assertEquals(codeList.hashCode(), c1.hashCode());
        // The same codes and descriptions in reverse order make a different list, so code order
        // counts for equality.
        assertTrue("other order", !codeList.equals(c2));
    }

    public void testSerialization() {
        CodeList c1 = (CodeList)AttributeTest.transserialize(codeList);
        assertEquals(codeList, c1);
        // the code map is rebuilt after deserialization
        assertEquals("Annual", c1.getCodeDescription("A"));
    }
}

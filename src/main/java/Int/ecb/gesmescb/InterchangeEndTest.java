/*
 * JUnit 3 tests for InterchangeEnd, run on four fixtures rebuilt by setUp before each test and
 * cleared by tearDown. They cover value equality, the IREF number parsed from the characters after
 * the first four, matching against an InterchangeBegin by iref, and a transserialize round trip.
 */
package Int.ecb.gesmescb;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class InterchangeEndTest extends TestCase {
  private InterchangeEnd ie1;
  private InterchangeEnd ie2;
  private InterchangeEnd ie3; // differs from 1 and 2 by content
  private InterchangeEnd ie4; // illegal IREF no

  public InterchangeEndTest (String name) {
    super(name);
  }

  protected void setUp() {
    ie1 = new InterchangeEnd("IREF123456");
    // A distinct String instance, so ie1 and ie2 can be equal only by value.
    ie2 = new InterchangeEnd(new String("IREF123456"));
    // substring(4) of "IREF" is empty, so parseInt fails and getIrefNo returns -1.
    ie3 = new InterchangeEnd("IREF");
    // Only three characters long, so substring(4) throws IndexOutOfBoundsException, which is also
    // mapped to -1.
    ie4 = new InterchangeEnd("IRF");
  }

  protected void tearDown() {
    ie4 = null;
    ie3 = null;
    ie2 = null;
    ie1 = null;
  }

  public static Test suite () {
    return new TestSuite( InterchangeEndTest.class );
  }

  /**
   * main method declared for easy call from
   * the command line
   */
  public static void main (String[] args) {
    TestRunner.main( new String[] { InterchangeEndTest.class.getName() } );
  }

  public void testEquals () {
    assertEquals("ie1 equals ie2", ie1, ie2);
    assertEquals("ie1.hashCode == ie2.hashCode", ie1.hashCode(), ie2.hashCode());
    assertEquals("ie1.toString equals ie2.toString", ie1.toString(), ie2.toString());
    assertTrue("ie1 unequal ie3", !ie1.equals(ie3));
    assertTrue("ie1.hashCode unequal",ie1.hashCode()!=ie3.hashCode());
    assertTrue("ie1.toString unequal", !ie1.toString().equals(ie3.toString()));
  }

  public void testFields() {
    assertEquals("IREF123456", ie1.getIref());
    assertEquals("irefNo", 123456, ie1.getIrefNo());
    assertEquals("illegal irefNo3", -1, ie3.getIrefNo());
    assertEquals("illegal irefNo4", -1, ie4.getIrefNo());
  }

  public void testCorrespond () {
    // This timestamp has no colon at position 6, so the stored date is null; isEndFor compares
    // only the iref strings.
    InterchangeBegin ib1 = new InterchangeBegin(new String("IREF123456"),
    	"CIA", "SIS", "200010231414", true);
    InterchangeBegin ib2 = new InterchangeBegin("IREF113456",
    	"CIA", "SIS", "200010231414", true);
    assertTrue("ends", ie1.isEndFor(ib1));
    assertTrue("ends not", !ie1.isEndFor(ib2));
  }

  public void testSerialization ()
  {
      InterchangeEnd iex = (InterchangeEnd)AttributeTest.transserialize(ie1);
      assertEquals(ie1, iex);
      assertEquals(ie1.hashCode(), iex.hashCode());
      // The transient irefNo is recomputed lazily from iref, so the copy must again give 123456.
      assertEquals(ie1.getIrefNo(), iex.getIrefNo());
  }

}

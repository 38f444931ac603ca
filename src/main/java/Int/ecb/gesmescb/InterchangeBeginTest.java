/*
 * JUnit 3 tests for InterchangeBegin. They check that the String constructor, which parses
 * "yyMMdd:HHmm" non-leniently, gives the same object as the Date constructor. They also check that
 * equality and hash codes follow field values, that the accessors and computed values are right,
 * that a bad date or IREF gives null or INVALID_IREF without an exception, and that a
 * transserialize copy matches.
 */
package Int.ecb.gesmescb;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class InterchangeBeginTest extends TestCase {

  public InterchangeBeginTest (String name) {
    super(name);
  }

  public static Test suite () {
    return new TestSuite( InterchangeBeginTest.class );
  }

  /**
   * main method declared for easy call from
   * the command line
   */
  public static void main (String[] args) {
    TestRunner.main( new String[] { InterchangeBeginTest.class.getName() } );
  }

  public void testDatebasedConstructor ()
    throws ParseException
  {
      // check that one of them will get set up properly
      DateFormat format;
      // The expected Date uses an independent pattern. "000315:1245" has the two-digit year 00,
      // which SimpleDateFormat places in 2000, giving 2000-03-15 12:45 in the default time zone,
      // as here.
      format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

      assertEquals("Preparation timestamp set",
		   new InterchangeBegin("IREF000001", "DE2", "4F0", "000315:1245", true),
		   new InterchangeBegin("IREF000001", "DE2", "4F0", format.parse("2000-03-15T12:45:00"), true));
  }

  public void testEquals ()
  {
      InterchangeBegin o1;
      InterchangeBegin o2;
      InterchangeBegin o3; // differs from 1 and 2 by content

      // equal objects
      o1 = new InterchangeBegin("IREF0001", "DE2", "4F0", "000315:1245", false);
      o2 = new InterchangeBegin("IREF0001", "DE2", "4F0", "000315:1245", false);
      // o3 differs from o1 only in its sender, "FI2" instead of "DE2".
      o3 = new InterchangeBegin("IREF0001", "FI2", "4F0", "000315:1245", false);

      // check that equality works as expected
      assertTrue("o1 equals o2", o1.equals(o2));
      assertTrue("o1 not equals o3", !o1.equals(o3));
      assertTrue("o1 hashcode == o2.hashcode", o1.hashCode() == o2.hashCode());
      assertTrue("o1 hashcode != o3.hashcode", o1.hashCode() != o3.hashCode());
  }

  public void testNormalFields ()
  {
      InterchangeBegin o1;
      o1 = new InterchangeBegin("IREF0001", "DE2", "4F0", "000315:1245", false);

      assertEquals("DE2", o1.getSender());
      assertEquals("4F0", o1.getReceiver());
      assertEquals("IREF0001", o1.getIref());
      // The stored Date is formatted back with "yyMMdd:HHmm", so the accessor reproduces the
      // constructor text.
      assertEquals("000315:1245", o1.getPreparationDateTime());
      assertTrue( ! o1.isTest());
  }

  public void testComputedFields ()
  {
      InterchangeBegin o1;
      Date date;

      // Same digits without the colon, so this parse yields the instant the constructor should
      // have stored.
      SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");
      date = formatter.parse("0003151245",new ParsePosition(0));

      // check the date field
      o1 = new InterchangeBegin("IREF0001", "DE2", "4F0", "000315:1245", false);
      assertNotNull(o1.getPreparationDateTimeAsDate());
      assertEquals("Date", date, o1.getPreparationDateTimeAsDate());
      // "IREF0001".substring(4) is "0001", which parses to 1.
      assertEquals("IREF", 1, o1.getIrefNo());
      
      // check that constructor does not fail with incorrect date
      try {
	  // Minute 99 fails the non-lenient parse, so the date becomes null rather than the
	  // constructor throwing.
	  o1 = new InterchangeBegin("IREF0001", "DE2", "4F0", "000315:1299", false);
      } catch (Throwable t) {
	  fail("exception thrown from constructor with invalid date: " + t);
      }
      assertNull("000315:1299 -> null", o1.getPreparationDateTimeAsDate());

      // check that constructor does not fail with incorrect IREF
      try {
	  // The constructor does not look at the IREF; only getIrefNo parses it, and "XXXX" raises a
	  // NumberFormatException that is caught as INVALID_IREF.
	  o1 = new InterchangeBegin("IREFXXXX", "DE2", "4F0", "000315:1245", false);
      } catch (Throwable t) {
	  fail("exception thrown from constructor with invalid IREF: " + t);
      }
      assertEquals("INVALID_IREF", o1.getIrefNo(), InterchangeBegin.INVALID_IREF);

  }

  public void testSerialization ()
  {
      InterchangeBegin ib1 = new InterchangeBegin("IREF0001", "DE2", "4F0", "000315:1245", false);
      InterchangeBegin ixb = (InterchangeBegin)AttributeTest.transserialize(ib1);
      assertEquals(ib1, ixb);
      assertEquals(ib1.hashCode(), ixb.hashCode());
      // irefNo and hashCode are transient and computed lazily, so these checks confirm the copy
      // recomputes the same values from its fields.
      assertEquals(ib1.getIrefNo(), ixb.getIrefNo());
  }

}

/*
 * Unit tests for ContactChannel covering the type and number accessors, the type tests, equality
 * with its hash code, and a serialization round trip through AttributeTest.transserialize. All of
 * them check against one shared e-mail channel.
 */
package Int.ecb.gesmescb;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Class ContactChannelTest contains unit tests for ContactChannel
 */
public class ContactChannelTest extends TestCase {
  /**
   * Shared fixture: an e-mail channel.
   */
  public final static ContactChannel contactChannel = new ContactChannel(ContactChannel.EMAIL, "statistics@example.org");

  public ContactChannelTest ( String name ) {
    super( name );
  }

  public static Test suite() {
    return new TestSuite( ContactChannelTest.class );
  }

  public static void main (String[] args) {
    TestRunner.main( new String[] { ContactChannelTest.class.getName() } );
  }

  /**
   * Check fields and type tests
   */
  public void testFields() {
    assertEquals(ContactChannel.EMAIL, contactChannel.getType());
    assertEquals("statistics@example.org", contactChannel.getNumber());
    assertTrue(contactChannel.isEmailAddress());
    assertTrue(!contactChannel.isTelephoneNumber());
    // A fresh channel covers the fax test, since the shared fixture is an e-mail channel.
    assertTrue(new ContactChannel(ContactChannel.FAX, "1").isFaxNumber());
  }

  /**
   * Check equality.
   */
  public void testEquals() {
    // The new String copies make equality depend on content, not on shared string instances.
    ContactChannel cx = new ContactChannel(new String(contactChannel.getType()), new String(contactChannel.getNumber()));
    assertEquals(contactChannel, cx);
    assertEquals(contactChannel.hashCode(), cx.hashCode());
    // Each of these channels differs from the fixture in exactly one field, so each field must
    // take part in equals.
    assertTrue("other type", !contactChannel.equals(new ContactChannel(ContactChannel.X400, contactChannel.getNumber())));
    assertTrue("other number", !contactChannel.equals(new ContactChannel(ContactChannel.EMAIL, "other@example.org")));
  }

  /**
   * Serialization test
   */
  public void testSerialization() {
    assertEquals(contactChannel, AttributeTest.transserialize(contactChannel));
  }
}

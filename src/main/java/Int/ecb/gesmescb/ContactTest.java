/*
 * JUnit 3 tests for Contact, run against the shared static fixture contact, which is built from
 * ContactChannelTest.contactChannel. They check that both constructors agree and that equals,
 * hashCode and toString follow field values and change when any single field changes. They also
 * check that the accessors return the arguments and that an AttributeTest.transserialize copy
 * stays equal.
 */
package Int.ecb.gesmescb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Class ContactTest contains unit tests for Contact
 */
public class ContactTest extends TestCase {
  /**
   * One-element channel array, reused by the unequal variants in testEquals so that only the
   * deliberately changed field differs.
   */
  private final static ContactChannel[] channels = new ContactChannel[] {
    ContactChannelTest.contactChannel
  };
  public final static Contact contact = new Contact("CP", "SIS", "Testname", channels);

  public ContactTest ( String name ) {
    super( name );
  }

  public static Test suite() {
    return new TestSuite( ContactTest.class );
  }

  /**
   * main method declared for easy call from
   * the command line
   */
  public static void main (String[] args) {
    TestRunner.main( new String[] { ContactTest.class.getName() } );
  }

  /**
   * Check constructor
   */
  public void testConstructor() {
    // Raw Collection holding the same single channel, so the Collection-taking constructor must
    // give a Contact equal to the array-built fixture.
    Collection c = new ArrayList();
    c.add(ContactChannelTest.contactChannel);
    Contact cx = new Contact (contact.getFunction(), contact.getIdentity(),
        contact.getName(), c );
    assertEquals(contact, cx);
  }

  /**
   * Check equality.
   */
  public void testEquals () {
    // Fresh String copies and a new ContactChannel with the same type and number, so equality has
    // to come from values, not shared references.
    Contact cx = new Contact (new String(contact.getFunction()), new String(contact.getIdentity()),
        new String(contact.getName()), new ContactChannel[]{
        new ContactChannel(ContactChannelTest.contactChannel.getType(),
            ContactChannelTest.contactChannel.getNumber())
        } );

    assertEquals("equals", contact, cx);
    assertEquals("hashCode", contact.hashCode(), cx.hashCode());
    assertEquals("toString", contact.toString(), cx.toString());

    // check that unequal objects aren't believed to be the same
    Contact[] u = new Contact[4];
    for (int i = 0; i < u.length; i++) {
      // Each variant changes exactly one field: i = 0 the function, 1 the identity, 2 the name, 3
      // an empty channel array.
      u[i] = new Contact((i == 0 ? "CC" : contact.getFunction()),
          (i == 1 ? "hump" : contact.getIdentity()),
          (i == 2 ? "dump" : contact.getName()),
          (i == 3 ? new ContactChannel[0] : channels));
    }
    for (int i = 0; i < u.length; i++) {
      assertTrue("not equal " + i, !contact.equals(u[i]));
      // Hash codes are required to differ for all four variants, not only equality.
      assertTrue("not hashCode " + i, contact.hashCode() != u[i].hashCode());
      assertTrue("not toString " + i, !contact.toString().equals(u[i].toString()));
    }
  }

  /**
   * Check normal field settings
   */
  public void testFields() {
    assertEquals("CP", contact.getFunction());
    assertEquals("SIS", contact.getIdentity());
    assertEquals("Testname", contact.getName());
    Iterator i = contact.channelIterator();
    // assertSame: the iterator must hand back the very channel instance that was passed in, and
    // nothing after it.
    assertSame(ContactChannelTest.contactChannel, i.next());
    assertTrue("Only one", !i.hasNext());
  }

  /**
   * Serialization test
   */
  public void testSerialization() {
    Contact cx = (Contact)AttributeTest.transserialize(contact);
    assertEquals(contact, cx);
    assertEquals(contact.hashCode(), cx.hashCode());
  }

}

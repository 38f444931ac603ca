/*
 * Tests MessageEnd with four instances. Two are equal by value but built from distinct String
 * objects, and two have mrefs with no digits after position 4. The tests check equality, the
 * parsed mref number, matching against a MessageBegin by mref, and a serialization round trip.
 */
package Int.ecb.gesmescb;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for MessageEnd.
 *
 */
public class MessageEndTest extends TestCase {
    private MessageEnd me1,me2,me3,me4;
    
    public MessageEndTest(String pName) {
        super(pName);
    }
    protected void setUp() {
        me1=new MessageEnd("MREF123456");
        // A new String with the same text as me1's mref, so equals and hashCode must come from the
        // mref value, not the reference.
        me2=new MessageEnd(new String("MREF123456"));
        me3=new MessageEnd("MREF");
        me4=new MessageEnd("MRF");
    }
    protected void tearDown() {
        me4=null;
        me3=null;
        me2=null;
        me1=null;
    } 
    //------------------------------------
    // static methods for running the test
    //------------------------------------
    static public Test suite() {
        TestSuite suite=new TestSuite(MessageEndTest.class);
        return suite;
    }
    static public void main(String[] pstrArgs) {
        String[] strarrMainArgs={
            MessageEndTest.class.getName()    
        };
        TestRunner.main(strarrMainArgs);
    }
    //--------------------
    // testing
    //--------------------

    public void testEquals() {           
        assertEquals("me1 equals me2",me1,me2);   
        assertEquals("me1.hashCode == me2.hashCode",me1.hashCode(),me2.hashCode());
        assertEquals("me1.toString equals me2.toString",me1.toString(),me2.toString());
        assertTrue("me1 unequal me3",!me1.equals(me3));
        assertTrue("me1.hashCode unequal",me1.hashCode()!=me3.hashCode());
        assertTrue("me1.toString unequal",
            !me1.toString().equals(me3.toString())
        );       
    }      

    public void testFields() { 
        assertEquals("MREF123456",me1.getMref());
        // getMrefNo parses mref from index 4 onward, so "MREF123456" gives 123456.
        assertEquals("mrefNo",123456,me1.getMrefNo());
        // "MREF" leaves an empty string that parseInt rejects, and "MRF" is too short for
        // substring(4); each case is caught and gives -1.
        assertEquals("illegal mrefNo3",-1,me3.getMrefNo());     
        assertEquals("illegal mrefNo4",-1,me4.getMrefNo());     
    }
    public void testCorrespond() {
        final MessageBegin mb1=new MessageBegin(
            new String("MREF123456"), // mref
            "CIA",                    // sender
            "SIS",                    // receiver
            "ECB",                    // maintenanceAgencyId
            "74",                     // function
            "subject",                // identity
            new Contact[0]            // contacts
        );  
        final MessageBegin mb2=new MessageBegin(
            "MREF113456",           // mref
            "CIA",                  // sender
            "SIS",                  // receiver
            "ECB",                  // maintenanceAgencyId
            "74",                   // function
            "subject",              // identity
            new Contact[0]          // contacts
        );
        // isEndFor compares the full mref text, so "MREF113456" differs from "MREF123456" in one
        // digit and does not match.
        assertTrue("ends",me1.isEndFor(mb1));
        assertTrue("ends not",!me1.isEndFor(mb2));
    }

    public void testSerialization() {
        // mrefNo and hashCode are transient in MessageEnd, so the copy recomputes them lazily on
        // first call; the assertions check that the recomputed values match the original's.
        MessageEnd mec=(MessageEnd)AttributeTest.transserialize(me1);
        assertEquals(me1, mec);
        assertEquals(me1.hashCode(),mec.hashCode());
        assertEquals(me1.getMrefNo(),mec.getMrefNo());
    }
    
}

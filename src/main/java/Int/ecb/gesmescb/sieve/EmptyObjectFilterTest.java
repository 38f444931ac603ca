/*
 * Exercises EmptyObjectFilter. setUp turns off acceptance of empty attribute updates through a
 * system property keyed by the filter class name plus "AttributeRejector", and tearDown removes
 * it. Unnamed filters keep the default and accept empty attributes. Filters named
 * "AttributeRejector" reject them after DATA_MESSAGE_BEGIN but not after DELETE_MESSAGE_BEGIN.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * @see GESMESCBObjectFilterAdapterTest
 */
public class EmptyObjectFilterTest extends GESMESCBObjectFilterAdapterTest {

    
    public EmptyObjectFilterTest(String name) {
        super(name);
    }

    /**
     * Runs before each test, so the property already exists when each filter's constructor reads
     * its preference.
     */
    protected void setUp() {
        System.setProperty(
            EmptyObjectFilter.class.getName()+".AttributeRejector.acceptEmptyAttributeUpdates",
            "false");
    }

    /**
     * Removing the property keeps the "false" setting from leaking into later tests in the same
     * JVM.
     */
    protected void tearDown() {
        Properties p = System.getProperties();
        p.remove(
            EmptyObjectFilter.class.getName()+".AttributeRejector.acceptEmptyAttributeUpdates");
    }


    public static Test suite() {
        return new TestSuite(EmptyObjectFilterTest.class);
    }

    public static void main(String[] args) {
        String [] name = {EmptyObjectFilterTest.class.getName()};
        TestRunner.main(name);
    }

    public void testDefault() {
        GESMESCBObjectFilter filter = new EmptyObjectFilter();

        acceptCodeList(filter);
        acceptStatisticalConcept(filter);
        acceptKeyFamily(filter);
        acceptTimeSeries(filter);
        acceptAttribute(filter);
    }

    /**
     * Even with empty attributes disabled, the other object kinds still pass through to the
     * adapter's default handling.
     */
    public void testOtherObjects() {
        GESMESCBObjectFilter filter = new EmptyObjectFilter("AttributeRejector");

        acceptCodeList(filter);
        acceptStatisticalConcept(filter);
        acceptKeyFamily(filter);
        acceptTimeSeries(filter);
    }



    public void testAcceptEmptyAttribute() {
        GESMESCBObjectFilter filter = new EmptyObjectFilter();

        assertTrue("MessageBegin OK1", filter.accept(DATA_MESSAGE_BEGIN));
        assertTrue(
            "Empty attribute by default is OK",
            filter.accept(new Attribute("ABC", "", "", "", "")));
    }

    public void testRejectEmptyAttribute() {
        GESMESCBObjectFilter filter = new EmptyObjectFilter("AttributeRejector");

        // The MessageBegin must come first, because that call sets the update-message flag the
        // attribute check reads.
        assertTrue("MessageBegin OK2", filter.accept(DATA_MESSAGE_BEGIN));
        assertTrue(
            "Empty attribute not OK",
            !filter.accept(new Attribute("ABC", "", "", "", "")));
        assertTrue(
            "Nonempty attribute is OK",
            filter.accept(new Attribute("ABC", "", "", "", "Schwompf!")));
    }

    public void testAttributeDeletion() {
        GESMESCBObjectFilter filter = new EmptyObjectFilter("AttributeRejector");

        // A message that is not an update or replace leaves that flag off, so an empty value
        // passes despite the "false" preference.
        assertTrue("MessageBegin OK3", filter.accept(DELETE_MESSAGE_BEGIN));
        assertTrue(
            "Empty attribute in deletion is OK",
            filter.accept(new Attribute("ABC", "", "", "", "")));
    }
}

package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import junit.framework.Assert;

/**
 * The <code>TestEventListener</code> is a test tool that has two modes. If a
 * single constructor is used the event listener will act as a source-sink
 * by storing all received events to a reachable history container (linked
 * list). Additionally you can maximize this queue so only the most recent
 * x events will be kept. If an array of objects was supplied through the
 * array constructor, each received event is checked against the next
 * expected object and the <code>close()</code> method checks that no
 * expected objects are left.
 *
 */
public class TestEventListener extends GESMESCBEventListenerAdapter implements DataListener, StructureListener, GESMESCBWriter {

    /**
     * Null unless the array constructor was used; each received event then consumes exactly one
     * expected object.
     */
    private final Iterator expectation;
    private final LinkedList events = new LinkedList();
    /**
     * Zero means the history is unbounded.
     */
    private final int capacity;

    /**
     * NO POSITIVE CAPACITY: kept history size will be unbounded
     */
    public TestEventListener() {
        capacity = 0;
        expectation = null;
    }
    
    /**
     * POSITIVE CAPACITY: kept history size will be bounded
     */
    public TestEventListener(final int capacity) {
        // Zero is accepted and behaves like the no-argument constructor.
        if( capacity < 0 ) throw new IllegalArgumentException("Constructor does not like negative capacity.");
        this.capacity = capacity;
        expectation = null;
    }
    
    /**
     * Constructs an event listener receiving only the exact event specified
     * in the expectation array. If more or less events are received the
     * assertion is not fulfilled.
     */
    public TestEventListener(final Object[] expectation) {
        capacity = 0;
        // The iterator reads through to the caller's array, so changes to the array before an
        // element is reached are seen. A null array throws here.
        this.expectation = Arrays.asList(expectation).iterator();
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final InterchangeBegin interchangeBegin) {
        handle((Object)interchangeBegin);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final InterchangeEnd interchangeEnd) {
        handle((Object)interchangeEnd);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final MessageBegin messageBegin) {
        handle((Object)messageBegin);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final MessageEnd messageEnd) {
        handle((Object)messageEnd);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final CodeList codeList) {
        handle((Object)codeList);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final StatisticalConcept statisticalConcept) {
        handle((Object)statisticalConcept);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final KeyFamily keyFamily) {
        handle((Object)keyFamily);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final TimeSeries timeSeries) {
        handle((Object)timeSeries);
    }

    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final Attribute attribute) {
        handle((Object)attribute);
    }
    
    /**
     * This method checks if the object is next listed object on the expected.
     */
    public void handle(final ErrorEvent errorEvent) {
        handle((Object)errorEvent);
    }

    /**
     * The close checks that no expected objects are still waiting for
     * occurrence.
     */
    public void close() {
        // Only too few events are caught here; an extra event already fails in handle, because
        // next() on an exhausted iterator throws NoSuchElementException.
        if( expectation != null ) Assert.assertTrue("Too few events received.", !expectation.hasNext());
    }
    
    /**
     * Get the size of the event history.
     */
    public int size() {
        return events.size();
    }
    
    /**
     * If the current history is empty null will be returned.
     */
    public Object getLastObject() {
        // A stored null event is indistinguishable from an empty history.
        if( 0 < size() ) return events.getLast();
        else return null;
    }

    /**
     * Get the kept history as an unmodifiable iterator.
     */
    public Iterator iterator() {
        // This is a view, not a copy; events arriving during iteration can make the iterator throw
        // ConcurrentModificationException.
        return Collections.unmodifiableList(events).iterator();
    }

    /**
     * Clear the event history.
     */
    public void clearHistory() {
        // The expectation iterator is not reset.
        events.clear();
    }
    
    /**
     * Assert that the arguments are same according to equals().
     */
    protected void assertEquals(final Object expected, final Object received) {
        // Compares with equals(), not identity; subclasses may override this to relax the check.
        Assert.assertEquals("Output",expected,received);    
    }
    
    /**
     * Stores the event, dropping the oldest one when the capacity is reached,
     * and checks it against the expectation if one was given.
     */
    private void handle(final Object event) {
        // With capacity 3, the fourth event drops the first, so only the three most recent are
        // kept.
        if ( 0 < capacity && capacity <= size() ) events.removeFirst();
        // The event is stored before it is checked, so a mismatching event still appears in the
        // history.
        events.addLast(event);
        if( expectation != null ) {
            assertEquals(expectation.next(),event);
        }
    }
    
}

/*
 * Exercises JointIterator, which walks the elements of several iterators one after another,
 * through both of its constructors. The cases cover empty outer iterators and empty inner
 * iterators at any position. They also cover the exceptions next and remove raise when nothing is
 * left or nothing was returned. Finally, remove must be forwarded to the inner iterator that
 * produced the last element, including that iterator's own exceptions.
 */
package Int.ecb.gesmescb.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class JointIteratorTest extends TestCase {

    public JointIteratorTest(final String name) {
        super(name);
    }


    public static Test suite() {
        final TestSuite suite = new TestSuite(JointIteratorTest.class);
        return suite;
    }


    public static void main(final String[] arg) {
        TestRunner.main(new String[] {JointIteratorTest.class.getName()});
    }


    public void testConstructFromIterator() {
        this.assertTrue(
            "No members",
            !(new JointIterator(Collections.EMPTY_LIST.iterator()).hasNext())
        );

        // An outer iterator holding one empty inner iterator must report no elements.
        this.assertTrue(
            "No members",
            !(
                new JointIterator(
                    Collections.singleton(Collections.EMPTY_LIST.iterator()).iterator()
                ).hasNext()
            )
        );

        // Empty inner iterators before, between and after nonempty ones are skipped, so only A, B
        // and C come out, in that order.
        final Iterator iterator = (
            new JointIterator(
                Arrays.asList(
                    new Iterator[] {
                        Arrays.asList(new String[0]).iterator(),
                        Arrays.asList(new String[] {"A", "B"}).iterator(),
                        Arrays.asList(new String[0]).iterator(),
                        Arrays.asList(new String[0]).iterator(),
                        Arrays.asList(new String[] {"C"}).iterator(),
                        Arrays.asList(new String[0]).iterator()
                    }
                ).iterator()
            )
        );

        this.assertEquals("A", iterator.next());
        this.assertEquals("B", iterator.next());
        this.assertEquals("C", iterator.next());
        this.assertTrue("No more", !iterator.hasNext());
    }


    public void testHasNext() {
        this.assertTrue("No members", !(new JointIterator(new Iterator[0]).hasNext()));

        this.assertTrue(
            "Empty members",
            !(
                new JointIterator(
                    new Iterator[] {
                        Collections.EMPTY_SET.iterator(),
                        Collections.EMPTY_SET.iterator(),
                        Collections.EMPTY_SET.iterator()
                    }
                ).hasNext()
            )
        );

        // The single element is null, yet hasNext must be true, because it asks the inner iterator
        // and never looks at the element value.
        this.assertTrue(
            "Nonempty members",
            (
                new JointIterator(
                    new Iterator[] {
                        Collections.EMPTY_SET.iterator(),
                        Collections.EMPTY_SET.iterator(),
                        Arrays.asList(new Thread[1]).iterator()
                    }
                ).hasNext()
            )
        );
    }


    public void testNext() {
        try {
            // With no inner iterators, searchNext finds no delegate, so next falls through to the
            // empty outer iterator, whose next throws NoSuchElementException.
            new JointIterator(new Iterator[0]).next();
            this.fail("No members");
        } catch ( final NoSuchElementException nse ) {
            // Nothing.
        }

        try {
            // Here searchNext consumes all three empty iterators and keeps the last one as
            // delegate, so the exception comes from that inner iterator's next.
            new JointIterator(
                new Iterator[] {
                    Collections.EMPTY_SET.iterator(),
                    Collections.EMPTY_SET.iterator(),
                    Collections.EMPTY_SET.iterator()
                }
            ).next();
            this.fail("Empty members");
        } catch ( final NoSuchElementException nse ) {
            // Nothing.
        }

        // The third iterator is reached past two empty ones, and its element is returned as the
        // same instance.
        this.assertSame(
            "Nonempty members",
            Thread.currentThread(),
            (
                new JointIterator(
                    new Iterator[] {
                        Collections.EMPTY_SET.iterator(),
                        Collections.EMPTY_SET.iterator(),
                        Arrays.asList(new Thread[] {Thread.currentThread()}).iterator()
                    }
                ).next()
            )
        );
    }


    public void testRemove() {
        final Collection c1 = new java.util.ArrayList<Object>();
        c1.add("A");
        c1.add("B");
        final Collection c2 = Collections.unmodifiableCollection(Arrays.asList(new String[] {"C", "D"}));

        final Iterator iterator = (
            new JointIterator(
                new Iterator[] {
                    c1.iterator(), c2.iterator()
                }
            )
        );

        // remove before any next throws IllegalStateException, since no inner iterator has
        // delivered an element yet.
        try {
            iterator.remove();
            this.fail("No preceding next");
        } catch ( final IllegalStateException ise ) {
            // Nothing.
        }

        this.assertEquals("A", iterator.next());
        // Removal goes to the iterator of the ArrayList c1, so c1 shrinks from 2 to 1 and then to
        // 0.
        iterator.remove();
        this.assertEquals(1, c1.size());
        this.assertEquals("B", iterator.next());
        iterator.remove();
        this.assertEquals(0, c1.size());
        this.assertEquals("C", iterator.next());

        // c2 is unmodifiable, so its iterator's UnsupportedOperationException must reach the
        // caller unchanged, and c2 keeps both elements.
        try {
            iterator.remove();
            this.fail("Should forward UnsupportedOperationException");
        } catch ( final UnsupportedOperationException uoe ) {
            // Nothing.
        }

        this.assertEquals("D", iterator.next());

        try {
            iterator.remove();
            this.fail("Should forward UnsupportedOperationException");
        } catch ( final UnsupportedOperationException uoe ) {
            // Nothing.
        }

        this.assertEquals(2, c2.size());

        // The failing next throws before the deliverer is reassigned, so the following remove
        // still reaches the iterator of c2 and throws UnsupportedOperationException, not
        // IllegalStateException.
        try {
            iterator.next();
            this.fail("Nothing left");
        } catch ( final NoSuchElementException nse ) {
            // Nothing.
        }

        try {
            iterator.remove();
            this.fail("Must still point to last c2 entry");
        } catch ( final UnsupportedOperationException uoe ) {
            // Nothing.
        }
    }

}

/*
 * Checks the AND and OR logic of CombinedCondition with zero, one and two ConstantCondition
 * inputs. ConstantCondition ignores its argument, so a fresh Object serves as input throughout and
 * only the constants decide the result. Each case builds its combinations first and then asserts
 * on all of them.
 */
package Int.ecb.gesmescb.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CombinedConditionTest extends TestCase {
	public CombinedConditionTest(final String name) {
		super(name);
	} // <init>(name)
	public static Test suite() {
		return new TestSuite(CombinedConditionTest.class);
	} // suite()
	public static void main(java.lang.String[] args) {
		TestRunner.main(new String[] {
			CombinedConditionTest.class.getName()
		});
	} // main(args[])
	/**
	 * With no conditions the loop in accept never runs, so it returns isAnd itself: true for AND
	 * and false for OR, the neutral results of the two operations.
	 */
	public void testNoConditions() {
		final FilterIterator.Condition and0 = new CombinedCondition(CombinedCondition.AND, new FilterIterator.Condition[] {});
		final FilterIterator.Condition or0 = new CombinedCondition(CombinedCondition.OR, new FilterIterator.Condition[] {});
		assertTrue("No AND", and0.accept(new Object()));
		assertTrue("No OR", !or0.accept(new Object()));
	} // testNoConditions()
	/**
	 * With a single condition the combined result must equal that condition's own answer for both
	 * operations.
	 */
	public void testOneCondition() {
		final FilterIterator.Condition andT = new CombinedCondition(CombinedCondition.AND, new FilterIterator.Condition[] { new ConstantCondition(true) });
		final FilterIterator.Condition andF = new CombinedCondition(CombinedCondition.AND, new FilterIterator.Condition[] { new ConstantCondition(false) });

		final FilterIterator.Condition orT = new CombinedCondition(CombinedCondition.OR, new FilterIterator.Condition[] { new ConstantCondition(true) });
		final FilterIterator.Condition orF = new CombinedCondition(CombinedCondition.OR, new FilterIterator.Condition[] { new ConstantCondition(false) });

		assertTrue("True AND", andT.accept(new Object()));
		assertTrue("False AND", !andF.accept(new Object()));
		assertTrue("True OR", orT.accept(new Object()));
		assertTrue("False OR", !orF.accept(new Object()));
	} // testOneCondition()
	/**
	 * Traced for and1: isAnd is true, the first condition gives true, true ^ true is false and the
	 * loop goes on; the second gives false, true ^ false is true, so accept returns !isAnd, which
	 * is false. For or0 the false first condition is skipped and the true second one ends the loop
	 * with true.
	 */
	public void testTwoConditions() {
		final FilterIterator.Condition and0 = new CombinedCondition(CombinedCondition.AND, new FilterIterator.Condition[] { new ConstantCondition(true), new ConstantCondition(true) });
		final FilterIterator.Condition and1 = new CombinedCondition(CombinedCondition.AND, new FilterIterator.Condition[] { new ConstantCondition(true), new ConstantCondition(false) });

		final FilterIterator.Condition or0 = new CombinedCondition(CombinedCondition.OR, new FilterIterator.Condition[] { new ConstantCondition(false), new ConstantCondition(true) });
		final FilterIterator.Condition or1 = new CombinedCondition(CombinedCondition.OR, new FilterIterator.Condition[] { new ConstantCondition(false), new ConstantCondition(false) });

		assertTrue("True AND", and0.accept(new Object()));
		assertTrue("False AND", !and1.accept(new Object()));
		assertTrue("True OR", or0.accept(new Object()));
		assertTrue("False OR", !or1.accept(new Object()));
	} // testTwoConditions()
} // CombinedConditionTest

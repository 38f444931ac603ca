package Int.ecb.gesmescb.util;

/**
 * Combines any number of conditions in a logical AND or OR.
 */
public class CombinedCondition implements FilterIterator.Condition {
	/**
	 * An argument for the constructor
	 * determining the kind of logical operation.
	 */
	public static final int AND = 0x1;
	public static final int OR = 0x2;
	private final boolean isAnd;
	private final FilterIterator.Condition[] conditions;
	public CombinedCondition(final int operation, final FilterIterator.Condition[] conditions) {
		// Any other value, including AND | OR, is rejected.
		if (operation != AND && operation != OR)
			throw new IllegalArgumentException("Invalid operation " + operation + " to construct a CombinedCondition.");
		this.isAnd = operation == AND;
		// Copying shields this condition from later changes to the caller's array.
		this.conditions = (FilterIterator.Condition[])conditions.clone();
	} // <init>(operation, conditions[])
	public boolean accept(final Object object) {
		// isAnd ^ result is true at the first false under AND or the first true under OR, and that
		// result decides; an empty array gives isAnd.
		for (int i = 0; i < conditions.length; i++)
			if (isAnd ^ conditions[i].accept(object))
				return !isAnd;
		return isAnd;
	} // accept(Object)
	public String toString() {
		return getClass().getName() + '(' + conditions + ')';
	} // toString()
} // CombinedCondition

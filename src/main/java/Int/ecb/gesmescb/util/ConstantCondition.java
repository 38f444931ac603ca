package Int.ecb.gesmescb.util;

/**
 * Returns a constant for any object.
 * You may even pass <em>null</em>, which <em>does</em> count.
 */
class ConstantCondition implements FilterIterator.Condition {
	private final boolean acceptance;
	public ConstantCondition(final boolean acceptance) {
		this.acceptance = acceptance;
	} // <init>(boolean)
	/**
	 * The object is never examined, so null gets the same answer as any other input.
	 */
	public boolean accept(final Object object) {
		return acceptance;
	} // accept(Object)
} // ConstantCondition

package Int.ecb.gesmescb.csv;

/**
 * Descriptor for the column in a CSV file holding values of a probability.
 */
class ProbabilityColumnDescriptor extends PercentageColumnDescriptor {
	public ProbabilityColumnDescriptor(SPFObservationFactory observationFactory, BlockDescriptor block, String breakDown, String unit) {
		super(observationFactory, block, breakDown, unit);
	}

	/**
	 * An empty cell counts as a probability of 0.
	 */
	protected void detailProcessValue(String value) {
		// Unlike the parent, which sends "-", an empty cell is dispatched as "0". Non-empty values
		// take the parent's handling.
		if ("".equals(value)) {
			observationFactory.dispatchValue("0");
		} else {
			super.detailProcessValue(value);
		}
	}
}

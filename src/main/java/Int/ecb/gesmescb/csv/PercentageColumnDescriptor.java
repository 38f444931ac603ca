package Int.ecb.gesmescb.csv;

/**
 * Descriptor for the column in a CSV file holding values in percent.
 */
class PercentageColumnDescriptor extends PlainColumnDescriptor {
	public PercentageColumnDescriptor(SPFObservationFactory observationFactory, BlockDescriptor block, String breakDown, String unit) {
		super(observationFactory, block, breakDown, unit);
	}

	/**
	 * A trailing percent sign is dropped, so "2.31%" is dispatched as "2.31".
	 */
	protected void detailProcessValue(String value) {
		if (value.endsWith("%")) {
			super.detailProcessValue(value.substring(0, value.length() - 1));
		} else {
			super.detailProcessValue(value);
		}
	}
}

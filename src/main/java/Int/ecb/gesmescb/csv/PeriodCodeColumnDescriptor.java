package Int.ecb.gesmescb.csv;

/**
 * Descriptor for the column in a CSV file holding values of the period code.
 */
class PeriodCodeColumnDescriptor extends ColumnDescriptor {
	public PeriodCodeColumnDescriptor(SPFObservationFactory observationFactory) {
		super(observationFactory);
	}

	/**
	 * The period code cell is read but deliberately ignored.
	 */
	public void processValue(String value) {
		// we do not need to process this value
	}
}

package Int.ecb.gesmescb.csv;

/**
 * Descriptor for the column in a CSV file holding the forecasters.
 */
class ForecasterColumnDescriptor extends ColumnDescriptor {
	public ForecasterColumnDescriptor(SPFObservationFactory observationFactory) {
		super(observationFactory);
	}

	/**
	 * Only records the forecaster on the factory; nothing is dispatched here.
	 */
	public void processValue(String value) {
		observationFactory.setForecaster(value);
	}
}

package Int.ecb.gesmescb.semanticchecker;

/** Characteristics of a time series or attribute key, as found by the {@link DataChecker}. */
class KeyCharacteristics {
	/** Key type: 1 = data set, 2 = sibling group, 3 = time series, 4 = observation;
	0 if it could not be determined. */
	int keyType = 0;

	/** Number of periods covered by the period information; 0 if there is none. */
	int numOfPeriods = 0;
} // class KeyCharacteristics

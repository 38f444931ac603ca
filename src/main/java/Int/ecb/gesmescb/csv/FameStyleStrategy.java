package Int.ecb.gesmescb.csv;

/**
 * Provide the FAME-style representation of empty and missing values.
 */
class FameStyleStrategy implements ValueRepresentationStrategy {
	public String represent(String value) {
		return value;
	}

	/**
	 * Values pass through unchanged; only empty and missing get codes.
	 */
	public String getEmptyCode() {
		return "ND";
	}

	public String getMissingCode() {
		return "NC";
	}
}

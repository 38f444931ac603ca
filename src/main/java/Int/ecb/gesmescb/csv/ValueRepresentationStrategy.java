package Int.ecb.gesmescb.csv;

/**
 * A representation strategy converting string content for an input CSV 
 * time series file into a string representation
 * of the value suitable for the GESMES/CB model with the (usual) code list.
 */
interface ValueRepresentationStrategy {
  
  /**
   * The code to use for a missing value. 
   */
  String getMissingCode();
  
  /**
   * The code to use for an empty value.
   */
  String getEmptyCode();

  /**
   * The representation to use for a value with the given string representation.
   * @param value the string representation to convert.
   * @return the GESMES/CB representation of the given value.
   */  
  String  represent(String value);
}

package Int.ecb.gesmescb.csv;

/**
 * Representation that writes every value, empty and missing code as an
 * empty string.
 */
class EmptyTemplateStrategy
implements ValueRepresentationStrategy {

  /**
   * The value is ignored, so columns keep their layout but carry no data.
   */
  public String represent( final String value ) {
    return "";
  }

  public String getEmptyCode() {
    return "";
  }

  public String getMissingCode() {
    return "";
  }

}

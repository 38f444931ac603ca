package Int.ecb.gesmescb.csv;

/**
 * Defines the date column of a row.
 */
class DateColumnDescriptor extends ColumnDescriptor {
  /**
   * Common constructor.
   * @param observationFactory Factory to set the date observations into.
   */
  public DateColumnDescriptor( final SPFObservationFactory observationFactory ){
    super( observationFactory );
  }

  /**
   * Sets the date the row of data refers to.
   */
  public void processValue( final String value ) {
    // The raw cell text is handed to the factory as the interval for the row.
    observationFactory.setInterval(value);
  }
}

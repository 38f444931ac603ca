package Int.ecb.gesmescb.csv;

/**
 * Describes one column of an SPF input file and processes the cells found
 * in that column, handing their content to the observation factory.
 */
abstract class ColumnDescriptor {
  /** Factory receiving the content of the cells. */
  protected final SPFObservationFactory observationFactory;

  /**
   * Common constructor.
   * @param observationFactory Factory to hand the cell content to.
   */
  public ColumnDescriptor( final SPFObservationFactory observationFactory ) {
    this.observationFactory = observationFactory;
  }

  /**
   * Processes the content of a cell of this column.
   * @param value Content of the cell, empty for an empty or missing cell.
   */
  public abstract void processValue( final String value );

  /**
   * Reports an error in the current cell; parsing goes on.
   * @param description the error message describing the nature of the problem.
   */
  protected void complain( final String description ) {
    observationFactory.complain( description );
  }
}

package Int.ecb.gesmescb.csv;

/**
 * Column whose cells must be empty; a cell containing "X" is accepted too.
 */
class EmptyColumnDescriptor extends ColumnDescriptor {

  public EmptyColumnDescriptor( final SPFObservationFactory observationFactory ) {
    super( observationFactory );
  }

  public void processValue( final String value ) {
    // An empty cell and the single value "X" are accepted; anything else is only reported, not
    // rejected.
    if ( !"".equals( value ) &&
         !"X".equals( value ) ) {
      complain( "The cell contains \"" + value +
                "\" but should be empty." );
    }
  }

}

package Int.ecb.gesmescb.util;

/**
 * Thrown when a key has a different number of dimensions than expected.
 */
class DimensionCountException extends Exception {
   /**
    * The serial version identifier.
    */
   private static final long serialVersionUID = 4310588072664417205L;

   /**
    * Creates a DimensionCountException with a message.
    * @param message The message.
    */
   public DimensionCountException( String message ) {
      super( message );
   }
}

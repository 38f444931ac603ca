package Int.ecb.gesmescb.util;

/**
 * Thrown when a code is unknown.
 */
class UnknownCodeException extends Exception {
   /**
    * The serial version identifier.
    */
   private static final long serialVersionUID = -2404017209773215580L;

   /**
    * Creates an UnknownCodeException with a message.
    * @param message The message.
    */
   public UnknownCodeException( String message ) {
      // Only a message is kept; no cause is attached.
      super( message );
   }
}

package Int.ecb.gesmescb.event;

/**
 An interface for a synchronous
 {@link GESMESCBEventSource}.</p>

 <p>One {@link #run} call reads from opened resources like
 files or streams in a <em>synchronous (blocking)</em> way. <code>GESMESC</code>
 objects are forwarded to listening {@link
 GESMESCBEventListener} objects.</p>

 <p>This interface is not thread safe. Especially {@link #run} should
 never be called several times concurrently. Also, the methods {@link
 #close} and {@link #run} should only be called in one {@link
 Thread}.</p>

 @see GESMESCBEventSource
 **/

public interface GESMESCBReader extends GESMESCBEventSource, Runnable {

    /**
     Reads data and dispatches it to the listeners.</p>

     <p><em>Note that this method blocks!</em></p>

     <p>Problems are reported to the listeners as {@link ErrorEvent}
     objects.</p>
     **/
    void run();

    /**
     Cleans up the resources of this reader.
     **/
    void close();
}

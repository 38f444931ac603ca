package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * A <code>SerialWriter</code> is a <code>GESMESCBEventListener</code> that
 * writes every event on output in JVM compatible serial form. This serial
 * dump can be read by java.io.ObjectInputStream.
 *
 * <h4>Implementation notes</h4>
 * Using <code>ObjectOutputStream</code> protocol handling is postponed to
 * ObjectOutputStream.
 * 
 * @see java.io.ObjectInputStream
 * @see java.io.ObjectOutputStream
 */
public class SerialWriter extends GESMESCBEventListenerAdapter implements Named, StructureListener, DataListener, GESMESCBWriter {

    /** This internal component helper object is used for boiler plate features. */
    protected final ComponentHelper componentHelper;
    /**
     * Wraps a buffered stream, so nothing reaches the destination until the buffer fills, a flush
     * or a close.
     */
    private final ObjectOutput output;
    /**
     * Non-null only when this instance opened the file itself; close() uses this to decide between
     * closing and only flushing.
     */
    private final String filename;

    /**
     * The constructor creates a new instance. You can optionally supply a
     * destination filename as argument to override the default preference
     * variable "destination".
     *
     * @param name the component name of this instance
     * @param filename the optional destination file
     * @throws NullPointerException if destination not supplied
     * @throws IOException if the file could not be created or written
     */
    public SerialWriter(final String name, final String filename) throws IOException {
        componentHelper = new ComponentHelper(name, this);
        // An explicit filename wins; only a null argument falls back to the "destination"
        // preference, which itself defaults to null.
        this.filename = (filename != null) ? filename : componentHelper.getPreference("destination", null);
        // Checked before any file is opened, so a missing destination leaves no empty file behind.
        if( this.filename == null ) {
            final String desc = "No preference variable \"destination\" found to determine the output file.";
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"SerialWriter()",desc);
            throw new NullPointerException(desc);
        }
        // FileOutputStream creates or truncates the file. The ObjectOutputStream constructor
        // writes its stream header at once, here into the buffer.
        output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(this.filename)));
    }

    /**
     * Constructor writes a serial dump to destination file according to
     * preferences. Consult the preference documentation of this instance.
     *
     * @param name the component name of this instance
     * @throws IOException if the file could not be created or written
     */
    public SerialWriter(final String name) throws IOException {
        // The cast picks the filename constructor; a bare null would be ambiguous between the
        // String and OutputStream variants.
        this(name,(String)null);
    }

    /**
     * Constructor writes a serial dump of all events to the provided
     * OutputStream. This constructor is useful for in memory serializing.
     *
     * @param name the component name of this instance
     * @throws IOException if the output stream is faulty
     */
    public SerialWriter(final String name, final OutputStream output) throws IOException {
        componentHelper = new ComponentHelper(name, this);
        // A null filename marks the stream as the caller's, so close() only flushes it and the
        // caller must close it.
        this.filename = null;
        // An existing BufferedOutputStream, or a subclass of it, is used as is to avoid double
        // buffering. The stream header sits in the buffer until the first flush.
        this.output = new ObjectOutputStream((output instanceof BufferedOutputStream) ? output : new BufferedOutputStream(output));
    }
    
    /**
     * Get the name of this object.
     */
    public String getName() {
        return componentHelper.name;
    }
    
    /**
     * The <code>close</code> will flush any buffer writers but if the writer
     * was enabled with a filename constructor variant the underlying
     * resources will also be closed.
     */
    public void close() {
        try {
            // Only a file this writer opened is closed; a caller-supplied stream stays open for
            // further use.
            if( filename != null ) output.close();
            else output.flush();
        } catch (IOException ioe) {
            // Failures are logged and swallowed, so close() never throws and the handlers can call
            // it from their catch blocks.
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"close()","Closing failed: " + ioe, ioe);
        }
        componentHelper.logger.log(Level.FINE,componentHelper.logName,"close()","Closing");
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final InterchangeBegin interchangeBegin) {
        try {
            componentHelper.logger.log(Level.FINE,componentHelper.logName,"handle( InterchangeBegin )","Processing InterchangeBegin",interchangeBegin);
            // ObjectOutputStream writes a back-reference when the same object is written again, so
            // later changes to a repeated event object are not captured. A non-serializable event
            // fails here as an IOException.
            output.writeObject(interchangeBegin);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( InterchangeBegin )","Output problem.",ioe);
            // The writer stays registered after a failure, so every later event tries again and
            // logs again.
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final InterchangeEnd interchangeEnd) {
        try {
            componentHelper.logger.log(Level.FINE,componentHelper.logName,"handle( InterchangeEnd )","Processing InterchangeEnd",interchangeEnd);
            output.writeObject(interchangeEnd);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( InterchangeEnd )","Output problem.",ioe);
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final MessageBegin messageBegin) {
        try {
            componentHelper.logger.log(Level.FINE,componentHelper.logName,"handle( MessageBegin )","Processing MessageBegin",messageBegin);
            output.writeObject(messageBegin);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( MessageBegin )","Output problem.",ioe);
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final MessageEnd messageEnd) {
        try {
            componentHelper.logger.log(Level.FINE,componentHelper.logName,"handle( MessageEnd )","Processing MessageEnd",messageEnd);
            output.writeObject(messageEnd);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( MessageEnd )","Output problem.",ioe);
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final CodeList codeList) {
        try {
            // Structure and data events log at FINER, while interchange and message boundaries log
            // at FINE.
            componentHelper.logger.log(Level.FINER,componentHelper.logName,"handle( CodeList )","Writing CodeList",codeList);
            output.writeObject(codeList);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( CodeList )","Output problem.",ioe);
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final StatisticalConcept statisticalConcept) {
        try {
            componentHelper.logger.log(Level.FINER,componentHelper.logName,"handle( StatisticalConcept )","Writing StatisticalConcept",statisticalConcept);
            output.writeObject(statisticalConcept);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( StatisticalConcept )","Output problem.",ioe);
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final KeyFamily keyFamily) {
        try {
            componentHelper.logger.log(Level.FINER,componentHelper.logName,"handle( KeyFamily )","Writing KeyFamily",keyFamily);
            output.writeObject(keyFamily);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( KeyFamily )","Output problem.",ioe);
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final TimeSeries timeSeries) {
        try {
            componentHelper.logger.log(Level.FINER,componentHelper.logName,"handle( TimeSeries )","Writing TimeSeries",timeSeries);
            output.writeObject(timeSeries);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( TimeSeries )","Output problem.",ioe);
            close();
        }
    }

    /**
     * This method writes an output to the underlying serial output stream.
     */
    public void handle(final Attribute attribute) {
        try {
            componentHelper.logger.log(Level.FINER,componentHelper.logName,"handle( Attribute )","Writing Attribute",attribute);
            output.writeObject(attribute);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( Attribute )","Output problem.",ioe);
            close();
        }
    }
    
    /**
     * This method passes the error to the adapter and then writes it to the
     * underlying serial output stream.
     */
    public void handle(final ErrorEvent errorEvent) {
        // The adapter handles the error first, so its handling is done even if the write below
        // fails.
        super.handle(errorEvent);
        try {
            componentHelper.logger.log(Level.FINER,componentHelper.logName,"handle( ErrorEvent )","Writing ErrorEvent",errorEvent);
            output.writeObject(errorEvent);
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle( ErrorEvent )","Output problem.",ioe);
            close();
        }
    }
    
    
}

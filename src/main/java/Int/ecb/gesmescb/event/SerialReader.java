package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 Synchronous {@link GESMESCBReader} from a {@link java.io.ObjectInputStream}
 file.
 **/

public final class SerialReader
        extends GESMESCBEventSourceAdapter
        implements GESMESCBReader, Named {

    protected final ComponentHelper componentHelper;
    // JavaDoc inherits.

    public String getName() { return componentHelper.name; }

    /** Input stream to read the {@link Serializable} objects from. */
    private final ObjectInput input;

    /** Input file from which the {@link Serializable} objects are read. */
    private final String filename;

    /** Buffer for the next object to read from {@link #input}. */
    private Object next;

    /**
     Constructor of a synchronous {@link GESMESCBReader} from an
     {@link java.io.ObjectInputStream} file.

     @param info
     Name given to the {@link ComponentHelper} of this reader.

     @param filename
     Name of the file to read the objects from. If <code>null</code>,
     the preference variable <code>source</code> is used.

     @exception IOException
     if anything wrong is found on I/O level, typically the
     problems of {@link FileInputStream#FileInputStream(String)}
     (usually an {@link java.io.FileNotFoundException}).
     **/

    public SerialReader(String info, String filename) throws IOException {
        componentHelper = new ComponentHelper(info, this);
        this.filename = filename == null
                ? componentHelper.getPreference("source", null)
                : filename;
        if (this.filename == null) {
            final String desc =
                    "No preference variable \"source\" found to determine the input file.";
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "SerialReader()", desc);
            throw new NullPointerException(desc);
        }
        final FileInputStream fileStream = new FileInputStream(this.filename);
        try {
            input = new ObjectInputStream(new BufferedInputStream(fileStream));
        } catch (IOException e) {
            fileStream.close();
            throw e;
        }
        next = null;
    }

    public SerialReader(String info) throws IOException {
        this(info, (String) null);
    }

    // JavaDoc inherits.

    public SerialReader(String info, InputStream strm) throws IOException {
        componentHelper = new ComponentHelper(info, this);
        filename = null;
        input = new ObjectInputStream(strm instanceof BufferedInputStream ? strm :
                    new BufferedInputStream(strm));
    }

    // JavaDoc inherits.

    public void run() {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Starting to read.");
        while (hasNext()) {
            Object o = next();
            componentHelper.logger.log(Level.FINEST, componentHelper.logName, "run()", "Dispatching object.", o);
            dispatch(o);
        }
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Finished reading.");
    }

    // JavaDoc inherits.

    public Serializable next() {
        if (hasNext()) {
            Object s = next;
            next = null;
            return (Serializable) s;
        }
        throw new NoSuchElementException("Reached end of object stream.");
    }

    // JavaDoc inherits.

    public boolean hasNext() {
        if (null == next) {
            /* The end of the stream is only logged; any other problem
             is logged and dispatched as an error event. */
            try { next = input.readObject(); }
            catch (EOFException eof) {
                componentHelper.logger.log(Level.FINER, componentHelper.logName, "hasNext()",
                        "Reached end of object stream.", eof);
            }
            catch (Exception e) {
                String desc = "Problem: " + e;
                componentHelper.logger.log(Level.SEVERE, getName(), "hasNext()", desc, e);
                dispatch(new ErrorEvent(desc, 2));
            }
        }
        return next != null;
    }

    // JavaDoc inherits.

    public void close() {
        try {
            // We did not open the stream, so we don't close it either.
            if (filename != null) input.close();
        }
        catch (Exception e) {
            String desc = "Problem: " + e.getMessage() + ".";
            componentHelper.logger.log(Level.SEVERE, getName(), "close()", desc, e);
            dispatch(new ErrorEvent(desc, 2));
        }
    }
}

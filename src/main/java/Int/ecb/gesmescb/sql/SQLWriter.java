/*
 * Base for listeners that turn GESMES/CB structure and data events into an SQL script written to a
 * file. open reads the destination preference, closes any previous output and starts a new file
 * through the shared writer, and close releases it. The event handlers here only log at FINE
 * level. currentSQLSyntax, set by setSQLSyntax, decides the statement terminator, and getSQLString
 * quotes values as SQL string literals. componentHelper must be assigned before any method runs,
 * since each one logs through it.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.StructureListener;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Write SQL script.
 */
public abstract class SQLWriter extends GESMESCBEventListenerAdapter
    implements Named, StructureListener, DataListener, GESMESCBWriter {

    /**
     * Codes held in currentSQLSyntax; setSQLSyntax maps the option strings SQL92 and ORACLE8 onto
     * them.
     */
    public static final int SQL_SYNTAX_SQL92=1;
    public static final int SQL_SYNTAX_ORACLE8=2;

    /** Component representation containing logger, properties and name. */
    protected ComponentHelper componentHelper= null;
    /** Print writer used for output. */
    protected PrintWriter writer= null;
    /** File writer used for output. */
    private FileWriter fileWriter= null;
    /** File name for the current print writer. */
    private String filename;

    /* SQL syntax generated for current GESMES interchange */
    protected int currentSQLSyntax= SQL_SYNTAX_SQL92;

    /** Return component name. */
    public String getName() {return componentHelper.name;}

    /** Close component, e.g. (necessary for stream-based components) close
     * required streams.
     */
    public void close() {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "close", "Closing.");
        // writer is used unconditionally below, so open must have run first.
        setActive(false);
        try {
            writer.close();
            // The file writer is closed and an INFO message logged only when a destination was
            // actually opened.
            if(filename != null && fileWriter != null) {
                fileWriter.close();
                componentHelper.logger.log(Level.INFO, componentHelper.logName, "close()",
                    "Closed SQL output" + (filename != null ? " to " + filename : "") + '.');
            }
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "close()", "Output problem.", ioe);
        }
    }

    /*** Quote strings. **/
    public String getSQLString(final String string) {
        // string must be non-null. The exact text NULL passes through unquoted so it stays the SQL
        // null literal.
        if (string.equals("NULL")) return string;
        final StringBuffer buffer= new StringBuffer("'");
        final int stringLen= string.length();
        for (int i= 0; i < stringLen; i++) {
            switch (string.charAt(i)) {
            // A single quote falls through to default and is therefore appended twice: it's
            // becomes 'it''s', the SQL escape for a quote inside a literal.
            case '\'':
                buffer.append('\'');
            default:
            }
            buffer.append(string.charAt(i));
        }
        buffer.append('\'');
        return buffer.toString();
    }

    /** Return SQL statement terminator for current syntax. */
    public String getStatementTerminator() {
        // ORACLE8 output ends statements with a semicolon; SQL92 output gets an empty terminator.
        return currentSQLSyntax == SQL_SYNTAX_ORACLE8 ? ";" : "";
    }

    /** Process the interchange begin event. */
    public void handle(final InterchangeBegin interchangeBegin) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Interchange begins");
    }

    /** Process the interchange end event. */
    public void handle(final InterchangeEnd interchangeEnd) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Interchange ends");
    }

    /** Process the message begin event. */
    public void handle(final MessageBegin messageBegin) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Message begins");
    }

    /** Process the message end event. */
    public void handle(final MessageEnd messageEnd) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Message ends");
    }

    /** Process the statistical concept event. */
    public void handle(final StatisticalConcept statisticalConcept) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName,
            "handle", "Handling statistical concept");
    }

    /** Process the code list event. */
    public void handle(final CodeList codeList) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName,
            "handle", "Handling code list");
    }

    /** Process the key family event. */
    public void handle(final KeyFamily keyFamily) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName,
            "handle", "Handling key family");
    }

    /** Process the time series event. */
    public void handle(final TimeSeries timeSeries) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName,
            "handle", "Handling time series");
    }

    /** Process the attribute event. */
    public void handle(final Attribute attribute) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName,
            "handle", "Handling attribute");
    }

    /** Check and set valid SQL syntax. */
    protected void setSQLSyntax(final String syntax) {
        componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "setSQLSyntax",
            "Using SQL syntax: " + syntax);
        // Matching is exact and case-sensitive; any other value, such as sql92, throws
        // IllegalArgumentException and leaves the current syntax unchanged.
        if (syntax.equals("SQL92"))
            currentSQLSyntax= SQL_SYNTAX_SQL92;
        else if (syntax.equals("ORACLE8"))
            currentSQLSyntax= SQL_SYNTAX_ORACLE8;
        else throw new IllegalArgumentException("Invalid SQL syntax option: " + syntax);
    }

    /** Open (or reopen) the current output stream. */
    protected void open() throws IOException {
        // An empty or absent destination preference is logged as SEVERE and rejected with a
        // NullPointerException.
        filename= componentHelper.getPreference("destination", "");
        if (filename.equals("")) {
String desc="No preference variable \"destination\" found to determine the output file.";
componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "getColumnDefinition", "No preference variable \"destination\" found to determine the output file.");
            throw new NullPointerException(
                "No preference variable \"destination\" found to determine the output file.");
        }

        // On reopen the previous writers are closed before being replaced; the new FileWriter
        // creates or truncates the named file.
        if (fileWriter != null) {
            writer.close();
            fileWriter.close();
        }
        fileWriter= new FileWriter(filename);
        writer= new PrintWriter(fileWriter);
    }

}

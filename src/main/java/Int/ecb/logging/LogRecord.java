/*
 * Holds one log event: its level, message, creation time and a process-wide sequence number fixed
 * at construction, plus an optional source class and method, a parameter, and a throwable whose
 * stack trace is captured as text when it is set. Logger builds these records and passes them to
 * handlers.
 */
package Int.ecb.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogRecord
{
    /**
     * Shared by all records; the first record gets 1 and each later one gets the next value.
     */
    private static long        nextSequenceNumber = 1;

    private Level              level;
    private String             msg;
    private long               sequenceNumber;
    private long               millis;
    private int                threadID;
    private Object             parameter;
    private Throwable          thrown;

    private String             sourceClassName, sourceMethodName;
    private String             thrownBackTrace;

    public LogRecord(Level level, String msg)
    {
        this.level = level;
        this.msg = msg;

        // Locking the class makes the read-and-increment atomic, so records built on different
        // threads never share a number.
        synchronized (LogRecord.class)
        {
            sequenceNumber = nextSequenceNumber++;
        }

        // Wall-clock time in milliseconds since the epoch, taken once when the record is built.
        millis = System.currentTimeMillis();

        threadID = 1;
    }

    public long getMillis()
    {
        return millis;
    }

    public String getSourceClassName()
    {
        return sourceClassName;
    }

    public String getSourceMethodName()
    {
        return sourceMethodName;
    }

    public Level getLevel()
    {
        return level;
    }

    public String getMessage()
    {
        return msg;
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public Object getParameter()
    {
        return parameter;
    }

    public Throwable getThrown()
    {
        return thrown;
    }

    public String getThrownBackTrace()
    {
        return thrownBackTrace;
    }

    public void setParameter(Object parameter)
    {
        this.parameter = parameter;
    }

    public void setSourceClassName(String sourceClassName)
    {
        this.sourceClassName = sourceClassName;
    }

    public void setSourceMethodName(String sourceMethodName)
    {
        this.sourceMethodName = sourceMethodName;
    }

    public void setThrown(Throwable thrown)
    {
        this.thrown = thrown;

        // The trace is rendered to a string here, so getThrownBackTrace and toString need no
        // writer later; a null thrown throws NullPointerException at printStackTrace.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thrown.printStackTrace(pw);

        thrownBackTrace = sw.toString();
    }
        
    public String toString()
    {
        return "<" + getClass().getName() + "[level=" + level
            + ", sourceClassName=" + sourceClassName
            + ", sourceMethodName=" + sourceMethodName
            + ", message=" + msg
            + ", sequenceNumber=" + sequenceNumber
            + ", millis=" + millis
            + ", Parameter=" + parameter
            + ", thrown=" + thrown
            + ", thrownBackTrace=" + thrownBackTrace
            + "]>";
    }
}

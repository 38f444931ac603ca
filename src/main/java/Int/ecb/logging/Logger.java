/*
 * Named loggers filter records by level, cap how many records each one accepts, and pass accepted
 * records to their own handlers and then to the shared LogManager. getLogger reuses the manager's
 * logger for a name or creates and registers one; the log overloads build a LogRecord and hand it
 * to log(LogRecord).
 */
package Int.ecb.logging;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Logger
{
    private Level level;
    private String name;
    private static final LogManager manager = LogManager.getLogManager();
    private Set handlers;

    private boolean useGlobalHandlers = true;
    /**
     * Per-logger cap: logLines never decreases, so once it exceeds this value log(LogRecord) drops
     * every later record.
     */
    private static int MAXIMUM_LOG_LINES = 10000;
    private int logLines = 0;

    private Logger(String name)
    {
        this.name = name;
        handlers = new HashSet();
    }

    /**
     * Closes every handler when the logger is collected; super.finalize runs even if a close
     * throws.
     */
    protected void finalize() throws Throwable
    {
        try
        {
            Iterator handlerIterator;

            handlerIterator = handlers.iterator();
            while (handlerIterator.hasNext())
                ((Handler) handlerIterator.next()).close();
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * The constructor is private and this method is synchronized, so concurrent first requests for
     * one name register a single Logger.
     */
    public synchronized static Logger getLogger(String name)
    {
        Logger logger = manager.getLogger(name);

        if (logger == null)
        {
            logger = new Logger(name);
            logger.level = manager.getLevel(name);
            manager.addLogger(logger);
        }

        return logger;
    }

    public void log(LogRecord record)
    {
        // A record passes when its level value is at least the logger's: with the logger at 800, a
        // record at 900 is published and one at 700 is dropped.
        if (level.intValue() <= record.getLevel().intValue())
        {
            // Counted before the test, so with the cap of 10000 the 10000th record is published
            // and the 10001st returns.
            logLines++;
            if (logLines > MAXIMUM_LOG_LINES)
                return ;

            // Call this loggers handlers, if any, but no parents'.
            if (0 < handlers.size())
            {
                Iterator handlerIterator;
                
                handlerIterator = handlers.iterator();
                while (handlerIterator.hasNext())
                    ((Handler) handlerIterator.next()).publish(record);
            }

            // Now the global handlers.
            if (useGlobalHandlers == true)
                manager.publish(record);
        }
    }

    public void log(Level level, String sourceClass, String sourceMethod, String msg)
    {
        LogRecord record;

        // Testing the level and count here too means no record is built, and no sequence number
        // consumed, when log(LogRecord) would drop it.
        if (this.level.intValue() <= level.intValue())
        {
            // The line is counted in log(LogRecord).
            if (logLines >= MAXIMUM_LOG_LINES)
                return ;

            record = new LogRecord(level, msg);
            record.setSourceClassName(sourceClass);
            record.setSourceMethodName(sourceMethod);

            log(record);
        }
    }

    public void log(Level level, String sourceClass, String sourceMethod,
                    String msg, Object param)
    {
        LogRecord record;

        if (this.level.intValue() <= level.intValue())
        {
            if (logLines >= MAXIMUM_LOG_LINES)
                return ;

            record = new LogRecord(level, msg);
            record.setSourceClassName(sourceClass);
            record.setSourceMethodName(sourceMethod);
            record.setParameter(param);

            log(record);
        }
    }

    public void log(Level level, String sourceClass, String sourceMethod,
                    String msg, Throwable thrown)
    {
        LogRecord record;

        if (this.level.intValue() <= level.intValue())
        {
            if (logLines >= MAXIMUM_LOG_LINES)
                return ;

            record = new LogRecord(level, msg);
            record.setSourceClassName(sourceClass);
            record.setSourceMethodName(sourceMethod);
            record.setThrown(thrown);

            log(record);
        }
    }

    public void setLevel(Level newLevel)
    {
        level = newLevel;
    }

    public Level getLevel()
    {
        return level;
    }

    public String getName()
    {
        return name;
    }

    public void addHandler(Handler handler)
    {
        handlers.add(handler);
    }

    public boolean isLoggable(Level level)
    {
        return this.level.intValue() <= level.intValue();
    }
}

package Int.ecb.logging;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The one registry of the process: it holds the loggers by name, the logging properties and the
 * global handlers, which get every record a logger publishes.
 *
 * <p>
 * The properties have the form of a JDK logging properties file:
 * <ul>
 * <li><tt><i>name</i>.level</tt> sets the level of the logger <i>name</i> and of the loggers
 * below it (<i>name</i>.x, <i>name</i>.x.y, ...) that have no level of their own;
 * <tt>.level</tt> sets the root level. Without any, a logger gets INFO.</li>
 * <li><tt>handlers</tt> lists the class names of the global handlers to create, separated by
 * blanks or commas. Each must have a public constructor without arguments.</li>
 * <li><tt><i>handler-class</i>.level</tt>, <tt><i>handler-class</i>.formatter</tt> and
 * <tt><i>handler-class</i>.filter</tt> set the level of such a handler, and its formatter and
 * filter by class name.</li>
 * </ul>
 * Other keys are kept and can be read with getProperty.
 * </p>
 *
 * <p>
 * The configuration is read when the manager is first asked for: see readConfiguration().
 * </p>
 */
public class LogManager
{
    /**
     * Names a class whose constructor configures the manager, e.g.
     * Int.ecb.gesmescb.util.LoggingPropertiesReader.
     */
    private static final String CONFIG_CLASS_PROPERTY = "Int.ecb.logging.config.class";
    /**
     * Names the properties file read when no configuration class is given.
     */
    private static final String CONFIG_FILE_PROPERTY = "Int.ecb.logging.config.file";

    private static final LogManager manager = new LogManager();
    /**
     * Set once the first configuration has been started, so the configuration class may ask for
     * the manager while it is being configured.
     */
    private static boolean isConfigured = false;

    private Properties properties = new Properties();
    private final Map loggers = new HashMap();
    /**
     * All global handlers: the ones from the configuration and the ones added by callers.
     */
    private final List globalHandlers = new ArrayList();
    /**
     * The global handlers created from the "handlers" property; the next configuration closes
     * and replaces them. Handlers added through addGlobalHandler stay.
     */
    private final List configuredHandlers = new ArrayList();

    /**
     * Closes the configured global handlers when the JVM ends, as the platform's LogManager does,
     * so each writes its formatter's tail.
     */
    private LogManager()
    {
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                closeConfiguredHandlers();
            }
        });
    }

    /**
     * Returns the manager, reading the configuration on the first call. If that fails for want
     * of a file, the manager starts with no properties: every logger at INFO and no global
     * handlers.
     */
    public static LogManager getLogManager()
    {
        synchronized (manager)
        {
            if (!isConfigured)
            {
                isConfigured = true;
                try
                {
                    manager.readConfiguration();
                }
                catch (IOException e)
                {
                    // Keep the empty configuration.
                }
            }
        }
        return manager;
    }

    /**
     * Reads the configuration anew. If the system property Int.ecb.logging.config.class names a
     * class, an instance of it is created and is expected to pass the properties to
     * readConfiguration(InputStream). Otherwise, or if that class cannot be used, the properties
     * file named by Int.ecb.logging.config.file is read, by default
     * ${java.home}/lib/logging.properties.
     *
     * @throws IOException if the properties file cannot be read.
     */
    public void readConfiguration() throws IOException
    {
        String className = System.getProperty(CONFIG_CLASS_PROPERTY);

        if (className != null)
        {
            try
            {
                Class.forName(className).newInstance();
                return ;
            }
            catch (Exception e)
            {
                System.err.println("Logging configuration class \"" + className
                                   + "\" failed: " + e);
                // go on with the configuration file
            }
        }

        String ps = System.getProperty("file.separator");
        String fileName = System.getProperty(CONFIG_FILE_PROPERTY,
                                             System.getProperty("java.home") + ps
                                             + "lib" + ps + "logging.properties");
        InputStream in = new BufferedInputStream(new FileInputStream(fileName));
        try
        {
            readConfiguration(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Replaces the properties by those read from the stream: the handlers of the previous
     * configuration are closed and removed, every known logger gets the level the new properties
     * give it, and the global handlers listed in "handlers" are created. An empty stream thus
     * resets all loggers to INFO and leaves only the handlers added through addGlobalHandler.
     *
     * @param in the properties, in java.util.Properties form. It is not closed.
     */
    public void readConfiguration(InputStream in)
    {
        Properties newProperties = new Properties();

        try
        {
            newProperties.load(in);
        }
        catch (IOException e)
        {
            // What was read up to the error is used.
            log(Level.SEVERE, getClass().getName(), "readConfiguration",
                "cannot read the logging configuration", e);
        }

        synchronized (this)
        {
            Iterator iterator;

            properties = newProperties;
            closeConfiguredHandlers();

            iterator = loggers.values().iterator();
            while (iterator.hasNext())
            {
                Logger logger = (Logger) iterator.next();

                logger.setLevel(getLevel(logger.getName()));
            }

            String handlerNames = properties.getProperty("handlers");
            if (handlerNames != null)
            {
                StringTokenizer tokenizer = new StringTokenizer(handlerNames, " \t\r\n,");

                while (tokenizer.hasMoreTokens())
                {
                    Handler handler = createHandler(tokenizer.nextToken());

                    if (handler != null)
                    {
                        configuredHandlers.add(handler);
                        globalHandlers.add(handler);
                    }
                }
            }
        }
    }

    /**
     * Closes the handlers created from the "handlers" property and removes them from the global
     * handlers.
     */
    private synchronized void closeConfiguredHandlers()
    {
        Iterator iterator = configuredHandlers.iterator();

        while (iterator.hasNext())
        {
            Handler handler = (Handler) iterator.next();

            globalHandlers.remove(handler);
            handler.close();
        }
        configuredHandlers.clear();
    }

    /**
     * Creates a configured global handler and sets its level, formatter and filter from the
     * properties.
     *
     * @return the handler, or null if it cannot be created.
     */
    private Handler createHandler(String className)
    {
        Handler handler;
        String value;

        try
        {
            handler = (Handler) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            System.err.println("Cannot create log handler \"" + className + "\": " + e);
            return null;
        }

        value = getConfiguredValue(className + ".level");
        if (value != null)
        {
            try
            {
                handler.setLevel(Level.parse(value));
            }
            catch (IllegalArgumentException e)
            {
                System.err.println("Bad level for " + className + ": " + e.getMessage());
            }
        }

        value = getConfiguredValue(className + ".formatter");
        if (value != null)
        {
            try
            {
                handler.setFormatter((Formatter) Class.forName(value).newInstance());
            }
            catch (Exception e)
            {
                System.err.println("Cannot create formatter \"" + value + "\" for "
                                   + className + ": " + e);
            }
        }

        value = getConfiguredValue(className + ".filter");
        if (value != null)
        {
            try
            {
                handler.setFilter((Filter) Class.forName(value).newInstance());
            }
            catch (Exception e)
            {
                System.err.println("Cannot create filter \"" + value + "\" for "
                                   + className + ": " + e);
            }
        }

        return handler;
    }

    /**
     * @return the property without surrounding blanks, or null if it is missing or blank.
     */
    private String getConfiguredValue(String key)
    {
        String value = properties.getProperty(key);

        if (value == null || value.trim().length() == 0)
            return null;
        return value.trim();
    }

    /**
     * Returns a property of the current configuration, also one that is not about logging.
     */
    public synchronized String getProperty(String name)
    {
        return properties.getProperty(name);
    }

    /**
     * Returns the configured level for a logger name: the <tt><i>name</i>.level</tt> property,
     * else that of the nearest enclosing name (the name cut at its last dot, and so on), else
     * <tt>.level</tt>, else INFO.
     */
    public synchronized Level getLevel(String name)
    {
        String search = name;

        while (true)
        {
            String value = getConfiguredValue(search + ".level");

            if (value != null)
            {
                try
                {
                    return Level.parse(value);
                }
                catch (IllegalArgumentException e)
                {
                    System.err.println("Bad level for logger \"" + search + "\": "
                                       + e.getMessage());
                }
            }
            if (search.length() == 0)
                return Level.INFO;

            int dot = search.lastIndexOf('.');
            search = dot < 0 ? "" : search.substring(0, dot);
        }
    }

    /**
     * Returns the registered logger of that name, or null.
     */
    public synchronized Logger getLogger(String name)
    {
        return (Logger) loggers.get(name);
    }

    /**
     * Registers a logger under its name; a later readConfiguration sets its level.
     */
    public synchronized void addLogger(Logger logger)
    {
        loggers.put(logger.getName(), logger);
    }

    public synchronized void addGlobalHandler(Handler handler)
    {
        globalHandlers.add(handler);
    }

    /**
     * Removes the handler from the global handlers without closing it.
     */
    public synchronized void removeGlobalHandler(Handler handler)
    {
        globalHandlers.remove(handler);
    }

    /**
     * Passes the record to every global handler; each decides by itself whether to write it.
     */
    public void publish(LogRecord record)
    {
        Object[] handlers;

        synchronized (this)
        {
            handlers = globalHandlers.toArray();
        }
        for (int i = 0; i < handlers.length; i++)
            ((Handler) handlers[i]).publish(record);
    }

    /**
     * Logs a message with an exception to the global handlers, if the level configured for
     * sourceClass lets it pass. Used where no Logger may be asked for yet, e.g. while the
     * configuration is read.
     *
     * @param thrown the exception; must not be null.
     */
    public void log(Level level, String sourceClass, String sourceMethod,
                    String msg, Throwable thrown)
    {
        if (getLevel(sourceClass).intValue() <= level.intValue())
        {
            LogRecord record = new LogRecord(level, msg);

            record.setSourceClassName(sourceClass);
            record.setSourceMethodName(sourceMethod);
            record.setThrown(thrown);

            publish(record);
        }
    }
}

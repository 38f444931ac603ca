/*
 * Stand-in for FAME's TimeIQ API (not the real product): a connection that opens database files
 * and runs transactions over them; connected to a server, it answers server functions from
 * counters kept in files.
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.Scalar;
import com.fame.timeiq.TiqObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection. Without a transaction every change to a datastore is written to its file at
 * once. After begin, changes stay in memory until commit writes every changed datastore of the
 * connection to its file, or rollback reads the files back and so discards them. A connection to
 * a server opens the files on this machine too; only remEval tells it from a local one.
 */
public final class Connection
{
    /** A server function without arguments, "$name()". */
    private static final Pattern FUNCTION = Pattern.compile("\\$(\\w+)\\(\\)");

    /** The server, or null for a local connection. */
    private final String server;
    private final List dataStores = new ArrayList();
    private boolean inTransaction;
    private boolean closed;

    Connection(String server)
    {
        this.server = server;
    }

    /**
     * Opens the database file at the given path. The "mode" property says how: READ_ONLY (the
     * default) and READ_WRITE open an existing file, CREATE makes a new empty database there
     * (replacing any file) and writes it at once. Other properties (sizes, versions) are not
     * needed by the stand-in's file format.
     *
     * @throws NotFoundChkException when the file does not exist and the mode is not CREATE
     * @throws ObjectAccessChkException for an unknown mode or when the file cannot be read or
     *         written
     */
    public DataStore getDataStore(String name, Properties properties)
        throws ConnectionFailedChkException, NotFoundChkException, ObjectAccessChkException
    {
        checkOpen();
        String mode = (properties == null ? null : properties.getProperty("mode"));
        DataStore dataStore = new DataStore(this, name, (mode == null ? "READ_ONLY" : mode));
        dataStores.add(dataStore);
        return dataStore;
    }

    /**
     * Starts a transaction over all datastores of this connection.
     */
    public void begin() throws TransactionChkException
    {
        if (inTransaction)
            throw new TransactionChkException("A transaction is already open");
        inTransaction = true;
    }

    public boolean hasTransaction()
    {
        return inTransaction;
    }

    /**
     * Writes every datastore changed in the transaction to its file and ends the transaction.
     */
    public void commit() throws TransactionChkException, ConnectionFailedChkException, ObjectAccessChkException
    {
        checkOpen();
        if (!inTransaction)
            throw new TransactionChkException("No transaction to commit");
        inTransaction = false;
        for (Iterator i = dataStores.iterator(); i.hasNext(); )
            ((DataStore)i.next()).writeChanges();
    }

    /**
     * Discards the changes of the transaction by reading the changed datastores back from their
     * files, and ends the transaction.
     */
    public void rollback() throws TransactionChkException, ConnectionFailedChkException, ObjectAccessChkException
    {
        checkOpen();
        if (!inTransaction)
            throw new TransactionChkException("No transaction to roll back");
        inTransaction = false;
        for (Iterator i = dataStores.iterator(); i.hasNext(); )
            ((DataStore)i.next()).discardChanges();
    }

    /**
     * Closes the connection and its datastores; changes of an open transaction are lost.
     */
    public void close()
    {
        for (Iterator i = new ArrayList(dataStores).iterator(); i.hasNext(); )
            ((DataStore)i.next()).detach();
        dataStores.clear();
        inTransaction = false;
        closed = true;
    }

    /**
     * Evaluates an expression on the server. The stand-in's server knows one kind of expression,
     * a server function without arguments ("$name()"): it answers with the next number of the
     * counter of that server and function, as a STRING scalar of six digits (000001 first). The
     * counter is the file timeiq-SERVER-NAME.counter in java.io.tmpdir (characters other than
     * letters, digits, '.', '-' and '_' become '_'), holding the last number given.
     *
     * @throws ConnectionFailedChkException on a local connection, for any other expression, or
     *         when the counter file cannot be read or written
     */
    public TiqObject remEval(String expression) throws ConnectionFailedChkException
    {
        checkOpen();
        Matcher function = FUNCTION.matcher(expression);
        if (server == null || !function.matches())
            throw new ConnectionFailedChkException("Cannot evaluate \"" + expression
                + "\": the stand-in evaluates only $name() (a server function without arguments) on a server connection");
        String name = ("timeiq-" + server + "-" + function.group(1) + ".counter").replaceAll("[^\\w.-]", "_");
        return new Scalar(next(new File(System.getProperty("java.io.tmpdir"), name)));
    }

    /**
     * Raises the number in the counter file by one (a missing file holds 0) and returns it in six
     * digits. The file is locked meanwhile, so that processes sharing it get different numbers.
     */
    private static synchronized String next(File counter) throws ConnectionFailedChkException
    {
        try
        {
            RandomAccessFile file = new RandomAccessFile(counter, "rw");
            try
            {
                file.getChannel().lock();
                String last = file.readLine();
                int number = (last == null ? 0 : Integer.parseInt(last.trim())) + 1;
                file.setLength(0);
                file.writeBytes(number + "\n");
                return String.format("%06d", number);
            }
            finally
            {
                file.close();
            }
        }
        catch (IOException e)
        {
            ConnectionFailedChkException exception = new ConnectionFailedChkException("Cannot count in " + counter);
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Forgets a datastore that was closed.
     */
    void remove(DataStore dataStore)
    {
        dataStores.remove(dataStore);
    }

    private void checkOpen() throws ConnectionFailedChkException
    {
        if (closed)
            throw new ConnectionFailedChkException("Connection is closed");
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): a connection that opens database files
 * and runs transactions over them.
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A local connection. Without a transaction every change to a datastore is written to its file at
 * once. After begin, changes stay in memory until commit writes every changed datastore of the
 * connection to its file, or rollback reads the files back and so discards them.
 */
public final class Connection
{
    private final List dataStores = new ArrayList();
    private boolean inTransaction;
    private boolean closed;

    Connection()
    {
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
     * Evaluates an expression on a server. A local connection has no server to do so.
     *
     * @throws ConnectionFailedChkException always
     */
    public TiqObject remEval(String expression) throws ConnectionFailedChkException
    {
        throw new ConnectionFailedChkException("Cannot evaluate \"" + expression
            + "\": expressions need a server connection, and this stand-in has local connections only");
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

/*
 * Stand-in for FAME's TimeIQ API (not the real product): a session that opens connections, to
 * local database files or to a plain server that answers server functions from counters.
 */
package com.fame.timeiq.persistence;

import java.util.Properties;

/**
 * A session. There is no database server behind the stand-in: a connection to a server opens
 * database files on this machine as well, and its remEval answers server functions from counters
 * (see Connection.remEval).
 */
public final class Session
{
    Session()
    {
    }

    /**
     * Opens a connection to the named server, or to local database files.
     *
     * @param serverName the server, or empty (or null) for a local connection
     * @param properties connection properties; none of them changes how files are read
     */
    public Connection createConnection(String serverName, Properties properties) throws ConnectionFailedChkException
    {
        return new Connection(serverName == null || serverName.length() == 0 ? null : serverName);
    }
}

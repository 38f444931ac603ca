/*
 * Stand-in for FAME's TimeIQ API (not the real product): a session that opens connections.
 */
package com.fame.timeiq.persistence;

import java.util.Properties;

/**
 * A session. It opens local connections only: there is no database server behind the stand-in.
 */
public final class Session
{
    Session()
    {
    }

    /**
     * Opens a connection to local database files.
     *
     * @param serverName must be empty (or null): the stand-in cannot reach servers
     * @param properties connection properties; none of them changes how local files are read
     * @throws ConnectionFailedChkException when a server name is given
     */
    public Connection createConnection(String serverName, Properties properties) throws ConnectionFailedChkException
    {
        if (serverName != null && serverName.length() != 0)
            throw new ConnectionFailedChkException("Cannot connect to server \"" + serverName
                + "\": this stand-in opens local database files only");
        return new Connection();
    }
}

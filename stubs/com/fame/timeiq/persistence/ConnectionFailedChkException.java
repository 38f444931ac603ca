/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when no connection to a server
 * or datastore can be had.
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqCheckedException;

/**
 * Raised when no connection to a server or datastore can be had.
 */
public class ConnectionFailedChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public ConnectionFailedChkException(String message)
    {
        super(message);
    }
}

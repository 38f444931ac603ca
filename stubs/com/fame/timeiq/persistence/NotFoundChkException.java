/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when a named object or database
 * does not exist.
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqCheckedException;

/**
 * Raised when a named object or database does not exist.
 */
public class NotFoundChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public NotFoundChkException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when a database or object cannot
 * be read or written (closed store, read-only mode, I/O failure, wrong object class).
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqCheckedException;

/**
 * Raised when a database or object cannot be read or written (closed store, read-only mode, I/O
 * failure, wrong object class).
 */
public class ObjectAccessChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public ObjectAccessChkException(String message)
    {
        super(message);
    }
}

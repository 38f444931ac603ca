/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when an object is created under
 * a name that is already taken.
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqCheckedException;

/**
 * Raised when an object is created under a name that is already taken.
 */
public class ObjectExistsChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public ObjectExistsChkException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when a transaction is begun
 * twice or committed/rolled back without being begun.
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqCheckedException;

/**
 * Raised when a transaction is begun twice or committed/rolled back without being begun.
 */
public class TransactionChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public TransactionChkException(String message)
    {
        super(message);
    }
}

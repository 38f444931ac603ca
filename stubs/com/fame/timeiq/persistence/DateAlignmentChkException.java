/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when an index does not fall on a
 * period of the series' calendar (e.g. a Saturday for a business series).
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqCheckedException;

/**
 * Raised when an index does not fall on a period of the series' calendar (e.g. a Saturday for a
 * business series).
 */
public class DateAlignmentChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public DateAlignmentChkException(String message)
    {
        super(message);
    }
}

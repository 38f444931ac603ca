/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when a range is extended beyond
 * the last supported date (year 9999).
 */
package com.fame.timeiq.dates;

import com.fame.timeiq.TiqCheckedException;

/**
 * Raised when a range is extended beyond the last supported date (year 9999).
 */
public class DateOverflowChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public DateOverflowChkException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when an index range holds more
 * periods than an int can count. It is a kind of FunctorConsistencyChkException, because ranges
 * are built while functor results are read.
 */
package com.fame.timeiq.dates;

import com.fame.timeiq.FunctorConsistencyChkException;

/**
 * Raised when an index range holds more periods than an int can count. It is a kind of
 * FunctorConsistencyChkException, because ranges are built while functor results are read.
 */
public class RangeTooLargeChkException extends FunctorConsistencyChkException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public RangeTooLargeChkException(String message)
    {
        super(message);
    }
}

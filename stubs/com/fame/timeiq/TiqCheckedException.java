/*
 * Stand-in for FAME's TimeIQ API (not the real product): checked exception raised by the stand-
 * in; the root of all *ChkException types.
 */
package com.fame.timeiq;

/**
 * Checked exception raised by the stand-in; the root of all *ChkException types.
 */
public class TiqCheckedException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public TiqCheckedException(String message)
    {
        super(message);
    }
}

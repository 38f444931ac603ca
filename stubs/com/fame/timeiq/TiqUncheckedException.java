/*
 * Stand-in for FAME's TimeIQ API (not the real product): unchecked exception for misuse of the
 * stand-in.
 */
package com.fame.timeiq;

/**
 * Unchecked exception for misuse of the stand-in.
 */
public class TiqUncheckedException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public TiqUncheckedException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): raised when a functor (EQ, NE, And, Or,
 * Which, IndexBy) cannot be evaluated, e.g. a missing operand or operands on different
 * calendars.
 */
package com.fame.timeiq;

/**
 * Raised when a functor (EQ, NE, And, Or, Which, IndexBy) cannot be evaluated, e.g. a missing
 * operand or operands on different calendars.
 */
public class FunctorConsistencyChkException extends TiqCheckedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given message.
     */
    public FunctorConsistencyChkException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for Hyperion Essbase's calculator API (not the real product): Essbase cannot be had
 * here. Thrown by Context when the calculation the context belongs to is no longer valid.
 */
package com.hyperion.essbase.calculator;

public class InvalidContextException extends Exception
{
    public InvalidContextException(String message)
    {
        super(message);
    }
}

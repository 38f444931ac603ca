/*
 * Stand-in for Hyperion Essbase's calculator API (not the real product): Essbase cannot be had
 * here. The context that Essbase hands to a RUNJAVA call; the messages sent through it go to the
 * host's message log, which this stand-in writes to standard output.
 */
package com.hyperion.essbase.calculator;

public class Context
{
    public void sendMessage(String message) throws InvalidContextException
    {
        System.out.println(message);
    }
}

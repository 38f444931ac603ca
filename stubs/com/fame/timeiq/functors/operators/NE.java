/*
 * Stand-in for FAME's TimeIQ API (not the real product): the functor NE, true where the
 * operands differ in status or, for status OK, in value.
 */
package com.fame.timeiq.functors.operators;

import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.TiqValue;

/**
 * NE is true where the operands differ in status or, for status OK, in value.
 */
public class NE extends BinaryOperator
{
    public NE(TiqView left, TiqView right)
    {
        super(left, right);
    }

    protected boolean apply(TiqValue left, TiqValue right)
    {
        return !same(left, right);
    }
}

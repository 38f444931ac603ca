/*
 * Stand-in for FAME's TimeIQ API (not the real product): the functor Or, true where either
 * operand is true (missing values count as false).
 */
package com.fame.timeiq.functors.operators;

import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.TiqValue;

/**
 * Or is true where either operand is true (missing values count as false).
 */
public class Or extends BinaryOperator
{
    public Or(TiqView left, TiqView right)
    {
        super(left, right);
    }

    protected boolean apply(TiqValue left, TiqValue right)
    {
        return isTrue(left) || isTrue(right);
    }
}

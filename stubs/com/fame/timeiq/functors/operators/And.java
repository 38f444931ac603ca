/*
 * Stand-in for FAME's TimeIQ API (not the real product): the functor And, true where both
 * operands are true (missing values count as false).
 */
package com.fame.timeiq.functors.operators;

import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.TiqValue;

/**
 * And is true where both operands are true (missing values count as false).
 */
public class And extends BinaryOperator
{
    public And(TiqView left, TiqView right)
    {
        super(left, right);
    }

    protected boolean apply(TiqValue left, TiqValue right)
    {
        return isTrue(left) && isTrue(right);
    }
}

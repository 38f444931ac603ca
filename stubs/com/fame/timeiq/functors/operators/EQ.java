/*
 * Stand-in for FAME's TimeIQ API (not the real product): the functor EQ, true where both
 * operands have the same status and, for status OK, the same value (so a status-only scalar
 * such as NC selects the observations with that status).
 */
package com.fame.timeiq.functors.operators;

import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.TiqValue;

/**
 * EQ is true where both operands have the same status and, for status OK, the same value (so a
 * status-only scalar such as NC selects the observations with that status).
 */
public class EQ extends BinaryOperator
{
    public EQ(TiqView left, TiqView right)
    {
        super(left, right);
    }

    protected boolean apply(TiqValue left, TiqValue right)
    {
        return same(left, right);
    }
}

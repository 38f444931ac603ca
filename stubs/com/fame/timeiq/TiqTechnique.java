/*
 * Stand-in for FAME's TimeIQ API (not the real product): the consistency technique that can be
 * named in session properties.
 */
package com.fame.timeiq;

/**
 * A named consistency technique. The stand-in only carries the name; its in-memory functors are
 * always evaluated against the current data.
 */
public final class TiqTechnique
{
    public static final TiqTechnique CONFORM = new TiqTechnique("CONFORM");

    private final String name;

    private TiqTechnique(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}

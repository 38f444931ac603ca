/*
 * Stand-in for FAME's TimeIQ API (not the real product): an iterator over long values, such as the
 * indexes of a calendar.
 */
package com.fame.timeiq.data;

/**
 * Iterates over long values without boxing.
 */
public interface PrimitiveIterator
{
    boolean hasNext();

    long nextLong();
}

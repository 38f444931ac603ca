/*
 * Stand-in for FAME's TimeIQ API (not the real product): a list of STRING values.
 */
package com.fame.timeiq.data;

import com.fame.timeiq.TiqType;

/**
 * A list of STRING values.
 */
public class StringList extends ValueList
{
    public StringList(String[] values)
    {
        super(TiqType.STRING, (Object[])values.clone());
    }
}

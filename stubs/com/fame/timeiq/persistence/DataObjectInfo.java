/*
 * Stand-in for FAME's TimeIQ API (not the real product): what a wildcard search reports about one
 * object.
 */
package com.fame.timeiq.persistence;

/**
 * Information about a stored object: its name.
 */
public final class DataObjectInfo
{
    private final String name;

    DataObjectInfo(String name)
    {
        this.name = name;
    }

    /**
     * The object's name (upper case). The exceptions are declared for callers that read the name
     * from a server; the information is held in memory here, so they do not occur.
     */
    public String getName() throws ConnectionFailedChkException, ObjectAccessChkException
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): the entry point that hands out sessions.
 */
package com.fame.timeiq.persistence;

/**
 * The single entry point of the API.
 */
public final class Server
{
    private static final Server INSTANCE = new Server();

    private Server()
    {
    }

    public static Server getInstance()
    {
        return INSTANCE;
    }

    /**
     * A new session.
     */
    public Session getSession()
    {
        return new Session();
    }
}

/*
 * Stand-in for FAME's TimeIQ API (not the real product): helper functions on values.
 */
package com.fame.timeiq;

import com.fame.timeiq.data.TiqValue;

/**
 * Helper functions.
 */
public final class TiqHelper
{
    private TiqHelper()
    {
    }

    /**
     * Returns the name of an observation status: OK, NC, NA, ND or NIC, or the number for any
     * other status.
     */
    public static String statusToString(byte status)
    {
        switch (status)
        {
            case TiqValue.OK :
                return "OK";
            case TiqValue.NC :
                return "NC";
            case TiqValue.NA :
                return "NA";
            case TiqValue.ND :
                return "ND";
            case TiqValue.NIC :
                return "NIC";
            default :
                return Byte.toString(status);
        }
    }
}

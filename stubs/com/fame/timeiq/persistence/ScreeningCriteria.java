/*
 * Stand-in for FAME's TimeIQ API (not the real product): the filter a wildcard search applies to
 * object class, type and frequency.
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.TiqClass;
import com.fame.timeiq.TiqObject;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.dates.TiqFrequency;

import java.util.HashMap;
import java.util.Map;

/**
 * Selects objects by class, type and frequency. A new criteria object accepts everything;
 * setAll(false) rejects everything, after which single classes, types and frequencies can be
 * accepted again. A class setting also applies to its subclasses (SERIES covers
 * REGULAR_SERIES) unless they have a setting of their own. Scalars pass the frequency test.
 */
public class ScreeningCriteria
{
    private boolean all = true;
    private final Map classes = new HashMap();
    private final Map types = new HashMap();
    private final Map frequencies = new HashMap();

    /**
     * Accepts or rejects every class, type and frequency, dropping all single settings.
     */
    public void setAll(boolean accept)
    {
        all = accept;
        classes.clear();
        types.clear();
        frequencies.clear();
    }

    public void setClass(TiqClass tiqClass, boolean accept)
    {
        classes.put(tiqClass, Boolean.valueOf(accept));
    }

    public void setType(TiqType type, boolean accept)
    {
        types.put(type, Boolean.valueOf(accept));
    }

    public void setFrequency(TiqFrequency frequency, boolean accept)
    {
        frequencies.put(frequency, Boolean.valueOf(accept));
    }

    /**
     * Whether aliases may be listed. The stand-in stores no aliases, so there is nothing for this
     * setting to screen.
     */
    public void setAllowAliases(boolean allow)
    {
    }

    /**
     * True when the object's class, type and (for series) frequency are all accepted.
     */
    public boolean accepts(TiqObject object)
    {
        Boolean classSetting = null;
        for (TiqClass c = object.getTiqClass(); c != null && classSetting == null; c = c.getParent())
            classSetting = (Boolean)classes.get(c);
        return setting(classSetting) && setting((Boolean)types.get(object.getTiqType()))
            && (!object.isSeries() || setting((Boolean)frequencies.get(object.getCalendar().getFrequency())));
    }

    private boolean setting(Boolean value)
    {
        return (value == null ? all : value.booleanValue());
    }
}

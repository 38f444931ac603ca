/*
 * Stand-in for FAME's TimeIQ API (not the real product): a database of named objects, kept in one
 * file (a serialized map from name to object).
 */
package com.fame.timeiq.persistence;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.Series;
import com.fame.timeiq.TiqCheckedException;
import com.fame.timeiq.TiqObject;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.IndexValueRange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * A database held in memory and stored in the file at its name, as a serialized map from object
 * name to object. Names are not case sensitive: they are stored in upper case. Objects handed in
 * and out are copies, so only the datastore's own methods change what it holds. Changes are
 * written to the file at once, or at commit when the connection has a transaction open.
 */
public final class DataStore
{
    private final Connection connection;
    private final File file;
    private final boolean readOnly;
    /** Upper case name to TiqObject. */
    private TreeMap objects;
    private boolean changed;
    private boolean open = true;

    /**
     * Opens or creates the database file, see Connection.getDataStore.
     */
    DataStore(Connection connection, String name, String mode) throws NotFoundChkException, ObjectAccessChkException
    {
        this.connection = connection;
        this.file = new File(name);
        if (mode.equalsIgnoreCase("CREATE"))
        {
            readOnly = false;
            objects = new TreeMap();
            write();
        }
        else if (mode.equalsIgnoreCase("READ_ONLY") || mode.equalsIgnoreCase("READ_WRITE"))
        {
            readOnly = mode.equalsIgnoreCase("READ_ONLY");
            if (!file.isFile())
                throw new NotFoundChkException("Database " + name + " does not exist");
            read();
        }
        else
            throw new ObjectAccessChkException("Unknown mode " + mode + " for database " + name);
    }

    /**
     * Closes the datastore. Changes not yet written are lost.
     */
    public void close() throws ObjectAccessChkException
    {
        checkOpen();
        detach();
        connection.remove(this);
    }

    /**
     * @throws NotFoundChkException when there is no object of that name
     */
    public void deleteObject(String name) throws NotFoundChkException, ObjectAccessChkException
    {
        checkWritable();
        lookup(name);
        objects.remove(key(name));
        changed();
    }

    /**
     * Removes the observations of a series in the periods of the range, i.e. sets them to ND.
     *
     * @throws DateAlignmentChkException when a period of the range is not a period of the series'
     *         calendar (nothing is removed then)
     */
    public void deleteObservations(String name, IndexValueRange range) throws TiqCheckedException
    {
        checkWritable();
        Series series = lookupSeries(name);
        ArrayList indexes = new ArrayList();
        for (int i = 0; i < range.size(); i++)
        {
            if (!series.getCalendar().isAligned(range.getLong(i)))
                throw new DateAlignmentChkException("Range " + range + " does not fit calendar " + series.getCalendar() + " of " + name);
            indexes.add(new Long(range.getLong(i)));
        }
        for (Iterator i = indexes.iterator(); i.hasNext(); )
            series.setObservation(((Long)i.next()).longValue(), null, TiqValue.ND);
        changed(name, series);
    }

    /**
     * Stores a copy of the object under the name, replacing any object of that name.
     */
    public void overwriteObject(String name, TiqObject object) throws ObjectAccessChkException
    {
        checkWritable();
        store(name, object.copy(key(name), 0));
    }

    /**
     * Stores a copy of the object under the name.
     *
     * @throws ObjectExistsChkException when an object of that name exists
     */
    public void createObject(String name, TiqObject object) throws ObjectExistsChkException, ObjectAccessChkException
    {
        checkWritable();
        if (objects.containsKey(key(name)))
            throw new ObjectExistsChkException("Object " + key(name) + " exists in " + this);
        store(name, object.copy(key(name), 0));
    }

    /**
     * Sets the observations of the list in the named series (ND ones remove observations).
     */
    public void setObservations(String name, ObservationList list) throws TiqCheckedException
    {
        checkWritable();
        Series series = lookupSeries(name);
        series.setObservations(list);
        changed(name, series);
    }

    /**
     * Sets one observation of the named series.
     */
    public void setObservation(String name, long index, double value, byte status) throws TiqCheckedException
    {
        checkWritable();
        Series series = lookupSeries(name);
        series.setObservation(index, value, status);
        changed(name, series);
    }

    /**
     * A copy of the named object. For a series, only the observations from start to end are
     * copied; a bound of Long.MIN_VALUE means no bound.
     */
    public TiqObject getTiqObjectCopy(String name, long start, long end) throws TiqCheckedException
    {
        checkOpen();
        TiqObject object = lookup(name);
        if (!object.isSeries() || (start == Long.MIN_VALUE && end == Long.MIN_VALUE) || object.getMinIndex() == Long.MIN_VALUE)
            return object.copy(object.getName(), object.getVersionNumber());
        Series series = (Series)object;
        RegularSeries part = new RegularSeries(series.getCalendar(), series.getTiqType(), series.getObserved(), series.getBasis());
        part.setObservations(series.getObservations(start == Long.MIN_VALUE ? series.getMinIndex() : start,
                                                    end == Long.MIN_VALUE ? series.getMaxIndex() : end));
        return part.copy(object.getName(), object.getVersionNumber());
    }

    /**
     * A copy of the named object, to be changed and written back with overwriteObject.
     */
    public TiqObject getTrackedObject(String name) throws NotFoundChkException, ObjectAccessChkException
    {
        checkOpen();
        TiqObject object = lookup(name);
        return object.copy(object.getName(), object.getVersionNumber());
    }

    public DataObjectInfo getObjectInfo(String name) throws NotFoundChkException, ObjectAccessChkException
    {
        checkOpen();
        return new DataObjectInfo(lookup(name).getName());
    }

    /**
     * Lists, in name order, the objects whose names match the wildcard ("*" for any characters,
     * "?" for one; case is ignored) and that the screen accepts. The names are read in batches of
     * bufferSize as the enumeration proceeds.
     *
     * @param startAfter only names after this one are listed; "" lists from the first name
     * @param getAllInfo the information holds only the name, so this changes nothing
     */
    public Enumeration matchWildCard(String wildCard, ScreeningCriteria screen, int bufferSize, String startAfter,
                                     boolean getAllInfo) throws ObjectAccessChkException
    {
        checkOpen();
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < wildCard.length(); i++)
        {
            char c = wildCard.charAt(i);
            if (c == '*')
                regex.append(".*");
            else if (c == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        return new Matches(Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE), screen, Math.max(1, bufferSize),
                           (startAfter == null ? "" : key(startAfter)));
    }

    /**
     * The lazily read result of matchWildCard.
     */
    private class Matches implements Enumeration
    {
        private final Pattern pattern;
        private final ScreeningCriteria screen;
        private final int bufferSize;
        private String last;
        private final List buffer = new ArrayList();
        private boolean exhausted;

        Matches(Pattern pattern, ScreeningCriteria screen, int bufferSize, String startAfter)
        {
            this.pattern = pattern;
            this.screen = screen;
            this.bufferSize = bufferSize;
            this.last = startAfter;
        }

        public boolean hasMoreElements()
        {
            if (buffer.isEmpty() && !exhausted)
                fill();
            return !buffer.isEmpty();
        }

        public Object nextElement()
        {
            if (!hasMoreElements())
                throw new NoSuchElementException();
            return buffer.remove(0);
        }

        /**
         * Reads the next batch of matching names after the last name looked at.
         */
        private void fill()
        {
            SortedMap rest = (last.length() == 0 ? objects : objects.tailMap(last + "\0"));
            for (Iterator i = rest.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)i.next();
                last = (String)entry.getKey();
                if (pattern.matcher(last).matches() && screen.accepts((TiqObject)entry.getValue()))
                {
                    buffer.add(new DataObjectInfo(last));
                    if (buffer.size() == bufferSize)
                        return;
                }
            }
            exhausted = true;
        }
    }

    /**
     * The file name.
     */
    public String toString()
    {
        return file.getPath();
    }

    /**
     * Writes the changes to the file (at commit).
     */
    void writeChanges() throws ObjectAccessChkException
    {
        if (open && changed)
            write();
    }

    /**
     * Reads the file back, dropping the changes (at rollback).
     */
    void discardChanges() throws ObjectAccessChkException
    {
        if (open && changed)
            read();
    }

    /**
     * Marks the datastore closed without writing anything.
     */
    void detach()
    {
        open = false;
        objects = null;
    }

    private static String key(String name)
    {
        return name.toUpperCase();
    }

    private TiqObject lookup(String name) throws NotFoundChkException
    {
        TiqObject object = (TiqObject)objects.get(key(name));
        if (object == null)
            throw new NotFoundChkException("Object " + key(name) + " not found in " + this);
        return object;
    }

    private Series lookupSeries(String name) throws NotFoundChkException, ObjectAccessChkException
    {
        TiqObject object = lookup(name);
        if (!object.isSeries())
            throw new ObjectAccessChkException("Object " + key(name) + " is not a series");
        return (Series)object;
    }

    /**
     * Stores the object (already a private copy) under the name with the next version number.
     */
    private void store(String name, TiqObject object) throws ObjectAccessChkException
    {
        TiqObject old = (TiqObject)objects.get(key(name));
        objects.put(key(name), object.copy(key(name), (old == null ? 1 : old.getVersionNumber() + 1)));
        changed();
    }

    /**
     * Records a change made in place to a stored object.
     */
    private void changed(String name, TiqObject object) throws ObjectAccessChkException
    {
        objects.put(key(name), object.copy(key(name), object.getVersionNumber() + 1));
        changed();
    }

    private void changed() throws ObjectAccessChkException
    {
        changed = true;
        if (!connection.hasTransaction())
            write();
    }

    private void checkOpen() throws ObjectAccessChkException
    {
        if (!open)
            throw new ObjectAccessChkException("Database " + this + " is closed");
    }

    private void checkWritable() throws ObjectAccessChkException
    {
        checkOpen();
        if (readOnly)
            throw new ObjectAccessChkException("Database " + this + " is open read-only");
    }

    private void write() throws ObjectAccessChkException
    {
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try
            {
                out.writeObject(objects);
            }
            finally
            {
                out.close();
            }
            changed = false;
        }
        catch (IOException e)
        {
            throw access("Cannot write database " + this, e);
        }
    }

    private void read() throws ObjectAccessChkException
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            try
            {
                objects = (TreeMap)in.readObject();
            }
            finally
            {
                in.close();
            }
            changed = false;
        }
        catch (IOException e)
        {
            throw access("Cannot read database " + this, e);
        }
        catch (ClassNotFoundException e)
        {
            throw access("Cannot read database " + this, e);
        }
    }

    private static ObjectAccessChkException access(String message, Exception cause)
    {
        ObjectAccessChkException exception = new ObjectAccessChkException(message);
        exception.initCause(cause);
        return exception;
    }
}

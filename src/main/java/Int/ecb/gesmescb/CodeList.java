/*
 * Holds a list of codes as two arrays, values and descriptions, matched by index, plus a transient
 * hash map from each value to its description for lookups. Each constructor copies the supplied
 * list or array and then builds the map. Because the map is not serialized, it is null after
 * deserialization, so the two lookup methods rebuild it on first use. Only indices present in both
 * arrays are paired in the map. Equality, hashing and iteration use the full arrays.
 */
package Int.ecb.gesmescb;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CodeList extends AbstractStructuralDefinition
{
	private static final long serialVersionUID = 4283642818994444223L;
	
	/**
	 * Passed to toArray so the result is typed String[]; a list element that is not a String makes
	 * toArray throw ArrayStoreException.
	 */
	private static final String[] emptyStringArray = new String[0];
	
    private final String[] codeValues;
    private final String[] codeDescriptions;
    /**
     * Built from the arrays and not serialized. With duplicate code values the last description
     * wins: values A,B,A with descriptions x,y,z map A to z and B to y, while getCodeValueCount
     * still reports 3.
     */
    private transient Map codeMap;

    /**
     * Zero means not yet computed, so a hash that really is zero is recomputed on every call.
     */
    private transient int hashCode;

    public CodeList (
        String identifier, String name, String description,  Date versionDate,
        List codeValues, List codeDescriptions)
    {
        super (identifier, name, description, versionDate);
        this.codeValues = (String[]) codeValues.toArray (emptyStringArray);
        this.codeDescriptions = (String[]) codeDescriptions.toArray (emptyStringArray);
        initCodeMap ();
    }

    public CodeList (
        String identifier, String name, String description,
        List codeValues, List codeDescriptions)
    {
        super (identifier, name, description);
        this.codeValues = (String[]) codeValues.toArray (emptyStringArray);
        this.codeDescriptions = (String[]) codeDescriptions.toArray (emptyStringArray);
        initCodeMap ();
    }

    public CodeList (
        String identifier, String name, String description,  Date versionDate,
        String[] codeValues, String[] codeDescriptions)
    {
        super (identifier, name, description, versionDate);
        // Cloning keeps later changes to the caller's array out of this list.
        this.codeValues = (String[])codeValues.clone ();
        this.codeDescriptions = (String[])codeDescriptions.clone ();
        initCodeMap ();
    }

    public CodeList (
        String identifier, String name, String description,
        String[] codeValues, String[] codeDescriptions)
    {
        super (identifier, name, description);
        this.codeValues = (String[])codeValues.clone ();
        this.codeDescriptions = (String[])codeDescriptions.clone ();
        initCodeMap ();
    }

    public int getCodeValueCount ()
    {
        return codeValues.length;
    }

    public synchronized String getCodeDescription (String codeValue)
    {
        // Null here only after deserialization, since all four constructors build the map.
        if (codeMap == null)
            initCodeMap ();
        return (String) codeMap.get (codeValue);
    }

    public synchronized boolean containsCodeValue (String codeValue)
    {
        if (codeMap == null)
            initCodeMap ();
        return codeMap.containsKey (codeValue);
    }

    public Iterator codeValueIterator ()
    {
        return Collections.unmodifiableList (Arrays.asList (codeValues)).iterator ();
    }

    public Iterator codeDescriptionIterator ()
    {
        return Collections.unmodifiableList (Arrays.asList (codeDescriptions)).iterator ();
    }

    public int hashCode ()
    {
        // Combines the superclass hash with the contents of both arrays, so lists that are equal
        // under equals hash alike.
        if (hashCode == 0)
            hashCode = super.hashCode () ^
                (Arrays.asList (codeValues)).hashCode () ^
                (Arrays.asList (codeDescriptions)).hashCode ();
        return hashCode;
    }

    public boolean equals (Object object)
    {
        if (this == object)
            return true;
        if (object instanceof CodeList) {
            CodeList other = (CodeList) object;
            return super.equals (other) &&
                Arrays.equals (codeValues, other.codeValues) &&
                Arrays.equals (codeDescriptions, other.codeDescriptions);
        }
        else
            return false;
    }

    public String toString ()
    {
        StringBuffer stringBuffer = new StringBuffer ();
        // Stops at the shorter array, so unpaired trailing entries are left out of the text.
        for (int i = 0; i < codeValues.length && i < codeDescriptions.length;
             i++) {
            if (i > 0)
                stringBuffer.append (", ");
            stringBuffer.append (codeValues [i]);
            stringBuffer.append ('=');
            stringBuffer.append (codeDescriptions [i]);
        }
        return
            getClass ().getName () + " ( " +
            "identifier=" + getId () + ", " +
            "name="    + getName () + ", " +
            "description="   + getDescription () + ", " +
            "versionDate="   + getVersionDate () + ", " +
            ", { " + stringBuffer.toString () + " } " +
            ")";
    }

    /**
     * Replaces any existing map with a fresh one, under the same lock as the two lookup methods
     * that call it lazily.
     */
    private synchronized void initCodeMap ()
    {
        codeMap = new HashMap ();
        for (int i = 0; i < codeValues.length && i < codeDescriptions.length;
             i++)
            codeMap.put (codeValues [i], codeDescriptions [i]);
    }
}

package Int.ecb.gesmescb.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An {@link XMLWriteBuffer} that checks a few things in addition to being
 * just a (<q>dumb</q>) XML write buffer.  It can also sort the attributes
 * of an element if {@link #openSortedElement(String,Comparator)}
 * is used instead of {@link #openElement(String)}.
 */
class CheckingXMLWriteBuffer extends XMLWriteBuffer {
    /**
     * A stack of elements (represented as their names, the innermost
     * open element last), so we can check <q>matching</q> opening and
     * closing tags.
     */
    private final List elementStack = new ArrayList();
    /**
     * A map of attribute keys and values for the element currently being
     * serialised, so as to check for duplicate attributes.  If the
     * {@link Map} is a {@link java.util.SortedMap}, we will also sort the
     * attributes in this case.
     */
    private Map attributeMap = null;

    /**
     * Creates a checking XMLWriteBuffer, with the same parameters as
     * required by {@link XMLWriteBuffer#XMLWriteBuffer(Writer,char,
     * int,String)}.
     */
    public CheckingXMLWriteBuffer(
     Writer writer,
     char indentChar,
     int indentStep,
     String newLine) {
        super(writer, indentChar, indentStep, newLine);
    }

    /**
     * Opens an element and collects its attributes to write them out
     * in a certain order.
     *
     * @see XMLWriteBuffer#openElement(String)
     * @param name  qualified name of the element to open
     * @param attributeComparator   {@link Comparator} applied
     *          to the {@link String} keys of the {@link java.util.Map.Entry}
     *          objects in the underlying {@link Map} to sort the attributes of
     *          the openened element or <code>null</code> to sort them
     *          by their natural order
     */
    public void openSortedElement(
     String name,
     Comparator attributeComparator)
     throws IOException {
        // Pending sorted attributes of the enclosing element are flushed before the new start tag
        // is written, so they end up inside the parent's tag and not after it.
        writeAttributeCache();
        super.openElement(name);
        elementStack.add(name);
        checkName(name);
        // A TreeMap with a null comparator orders keys by natural String order. Being a SortedMap
        // is what makes writeAttribute defer output and writeAttributeCache flush it.
        attributeMap = new TreeMap(attributeComparator);
    }

    /**
     * Extends the original implementation by keeping track of the element
     * nesting level for checking tag opening/closing.  Also,
     * this implementation prohibits duplicate attribute names.
     *
     * <p>Unlike with {@link #openSortedElement(String,Comparator)}, the
     * attributes are written in order of addition.</p>
     *
     * @see XMLWriteBuffer#openElement(String)
     */
    public void openElement(String name)
     throws IOException {
        writeAttributeCache();
        super.openElement(name);
        elementStack.add(name);
        checkName(name);
        // A HashMap serves only for duplicate detection here; attributes of this element go out
        // immediately, in call order.
        attributeMap = new HashMap();
    }

    /**
     * Extends the original implementation by prohibiting duplicate
     * attribute names (per opening tag).
     *
     * @see XMLWriteBuffer#writeAttribute(String,String)
     */
    public void writeAttribute(
     String name,
     String value)
     throws IOException {
        // Attributes are accepted only while the inherited status is 1. The tests expect a throw
        // before any element is opened, after character content and after a close.
        if (status != 1) {
            throw new RuntimeException(
             "No tag open to add attribute \""
              + name
              + "\" to.");
        }
        checkName(name);
        // put returns the previous value, so a non-null result means the name was already given on
        // this start tag, whatever its value.
        if (attributeMap.put(name, value) != null) {
            throw new RuntimeException(
             "Duplicate attribute \""
              + name
              + "\".");
        }
        // we ony write out attributes immediately if the map is NOT sorted...
        if (!(attributeMap instanceof SortedMap)) {
            // For sorted elements the attribute is only cached here; writeAttributeCache emits it
            // later in key order.
            super.writeAttribute(name, value);
        }
    }

    /**
     * Extends the original implementation by writing out the attributes cache
     * right before we go to write out the characters.
     *
     * <p>In addition, nothing is output if the incoming <code>String
     * </code> object is empty.</p>
     *
     * @see XMLWriteBuffer#writeCharacters(String)
     */
    public void writeCharacters(String string)
     throws IOException {
        // Returning before the flush keeps sorted attributes pending, so the start tag still
        // accepts attributes after an empty string.
        if ("".equals(string)) {
            return;
        }
        // Text ends the start tag, so cached attributes must be written first.
        writeAttributeCache();
        super.writeCharacters(string);
    }

    /**
     * Extends the original implementation by popping an element name from
     * the internal stack maintained for comparing tag opening/closing.
     *
     * @see XMLWriteBuffer#closeElement(String)
     */
    public void closeElement(String name)
     throws IOException {
        // The flush also covers a sorted element with no content, e.g. the self-closing tag
        // expected in testAttributeSort.
        writeAttributeCache();
        super.closeElement(name);
        // An empty stack means more closes than opens.
        if (elementStack.size() > 0) {
            // The innermost name is popped even when it does not match, before the exception is
            // thrown.
            String opening = (String)elementStack.remove(elementStack.size() - 1);
            if (!name.equals(opening)) {
                throw new RuntimeException(
                 "Trying to close opening tag \""
                  + opening 
                  + "\" with closing tag \""
                  + name
                  + "\".");
            }
            // time to drop the attributes
            attributeMap = null;
        } else {
            throw new RuntimeException(
             "Trying no tag \""
              + name
              + "\" available to be closed.");
        }
    }

    /**
     * Extends the original implementation by making sure that all open
     * elements are closed before closing the underlying {@link Writer}.
     *
     * @see XMLWriteBuffer#close()
     */
    public void close()
     throws IOException {
        // Open elements are listed outermost first, e.g. "a", "b". The underlying writer is not
        // closed when this throws.
        if (elementStack.size() > 0) {
            StringBuffer buffer = new StringBuffer(
             "Trying to close output with some elements remaining unclosed: ");
            Iterator iterator = elementStack.iterator();
            while (iterator.hasNext()) {
                buffer.append('"');
                buffer.append((String)iterator.next());
                buffer.append('"');
                buffer.append(iterator.hasNext() ? ", " : ".");
            }
            throw new RuntimeException(buffer.toString());
        }
        super.close();
    }

    /**
     * Checks if a given XML 1.0 name (after Namespaces in XML 1.0) is
     * well-formed (e.g., contains no spaces (though Java would allow these))
     * and throws a {@link RuntimeException} if we're ill-formed.
     *
     * @param name  a name of an element or an attribute
     * @throws RuntimeException if the name is found not to be a proper
     *          XML name (or <em>even</em> a proper QName)
     */
    private void checkName(String name) {
        // A null name passes this test and fails with a NullPointerException at charAt.
        if ("".equals(name)) {
            throw new RuntimeException(
             "Empty name.");
        }

        // The first character must be a letter, '_' or ':', so "9est" fails. isLetter accepts any
        // Unicode letter, not just ASCII.
        char c = name.charAt(0);
        if (!Character.isLetter(c)
         && "_:".indexOf(c) < 0) {
            throw new RuntimeException(
             "Illegal first character in name \""
              + name
              + "\".");
        }

        // check other characters
        int length = name.length();
        for (int i = 1; i < length; i++) {
            c = name.charAt(i);
            // Later characters may also be digits, '.' or '-'. For "te*st" this reports position
            // 2.
            if (!Character.isLetterOrDigit(c)
             && ".-_:".indexOf(c) < 0) {
                throw new RuntimeException(
                 "Dubious character '"
                  + c
                  + "' in name \""
                  + name
                  + "\" at position "
                  + i
                  + ".");
            }
        }
    }

    /**
     * Writes out the cached attributes (stored in the attribute <code>Map
     * </code>) for the current element being processed.  The attributes are
     * sorted based on their keys using the comparator arranged when the
     * element was opened with {@link #openSortedElement(String,Comparator)};
     * the attributes will be written to the underlying buffer after the tag
     * and before any child node or character content.
     *
     *@throws IOException when writing attributes failed.
     */
    protected void writeAttributeCache()
     throws IOException {
        if (attributeMap instanceof SortedMap) {
            // writing out the attributes before child content...
            Iterator iterator = attributeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String name = (String)entry.getKey();
                String value = (String)entry.getValue();
                super.writeAttribute(name, value);
                // Each entry is removed once written, so later flushes for the same element, e.g.
                // from writeCharacters and then closeElement, write nothing twice.
                iterator.remove();
            }
        }
    }
}

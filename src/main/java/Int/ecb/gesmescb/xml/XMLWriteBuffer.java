package Int.ecb.gesmescb.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * A simple (<q>dumb</q>) serialiser for XML elements, attributes and
 * character content.  Each element starts on a line of its own, indented
 * by its nesting level; an element without content is written as an empty
 * element tag.  The closing bracket of a start tag is only written once the
 * content of the element begins, so attributes may be added until then.
 */
class XMLWriteBuffer {
    /**
     * Status: at the beginning of a line, no start tag open.
     */
    protected static final int LINE_START = 0;
    /**
     * Status: a start tag is open and accepts attributes.
     */
    protected static final int START_TAG = 1;
    /**
     * Status: character content has been written.
     */
    protected static final int CHARACTERS = 2;

    /**
     * The writer receiving the serialised XML.
     */
    private final Writer writer;
    /**
     * The character to indent with.
     */
    private final char indentChar;
    /**
     * The number of indent characters per nesting level.
     */
    private final int indentStep;
    /**
     * The line break sequence.
     */
    private final String newLine;
    /**
     * The current nesting level.
     */
    private int indent = 0;
    /**
     * What has been written last: one of {@link #LINE_START},
     * {@link #START_TAG} and {@link #CHARACTERS}.
     */
    protected int status = LINE_START;

    /**
     * Creates a write buffer.
     *
     * @param writer    the {@link Writer} to write the XML to
     * @param indentChar    the character to indent with, e.g. a tab
     * @param indentStep    the number of indent characters per nesting level
     * @param newLine   the line break sequence
     */
    public XMLWriteBuffer(
     Writer writer,
     char indentChar,
     int indentStep,
     String newLine) {
        this.writer = writer;
        this.indentChar = indentChar;
        this.indentStep = indentStep;
        this.newLine = newLine;
    }

    /**
     * Returns the current nesting level.
     */
    public int getIndent() {
        return indent;
    }

    /**
     * Sets the current nesting level.
     */
    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * Starts an element on a new line.  Its start tag remains open for
     * attributes.
     *
     * @param name  qualified name of the element
     */
    public void openElement(String name)
     throws IOException {
        if (status == START_TAG) {
            writer.write('>');
            writer.write(newLine);
        } else if (status == CHARACTERS) {
            writer.write(newLine);
        }
        writeIndent();
        writer.write('<');
        writer.write(name);
        indent++;
        status = START_TAG;
    }

    /**
     * Adds an attribute to the open start tag.
     *
     * @param name  qualified name of the attribute
     * @param value value of the attribute, escaped on output
     */
    public void writeAttribute(
     String name,
     String value)
     throws IOException {
        writer.write(' ');
        writer.write(name);
        writer.write("=\"");
        writer.write(escape(value, true));
        writer.write('"');
    }

    /**
     * Writes character content, ending an open start tag first.
     *
     * @param string    the characters, escaped on output
     */
    public void writeCharacters(String string)
     throws IOException {
        if (status == START_TAG) {
            writer.write('>');
        }
        writer.write(escape(string, false));
        status = CHARACTERS;
    }

    /**
     * Ends an element and the line.  An element without content is
     * written as an empty element tag.
     *
     * @param name  qualified name of the element
     */
    public void closeElement(String name)
     throws IOException {
        indent--;
        if (status == START_TAG) {
            writer.write("/>");
        } else {
            if (status == LINE_START) {
                writeIndent();
            }
            writer.write("</");
            writer.write(name);
            writer.write('>');
        }
        writer.write(newLine);
        status = LINE_START;
    }

    /**
     * Writes a whole element without attributes.  Empty content gives an
     * empty element tag.
     *
     * @param name  qualified name of the element
     * @param value character content of the element
     */
    public void writeElement(
     String name,
     String value)
     throws IOException {
        openElement(name);
        if (value != null && value.length() > 0) {
            writeCharacters(value);
        }
        closeElement(name);
    }

    /**
     * Closes the underlying {@link Writer}, which flushes it first.
     */
    public void close()
     throws IOException {
        writer.close();
    }

    /**
     * Writes the indent of the current nesting level.
     */
    private void writeIndent()
     throws IOException {
        int count = indent * indentStep;
        for (int i = 0; i < count; i++) {
            writer.write(indentChar);
        }
    }

    /**
     * Escapes the characters that XML reserves: <code>&lt;</code>,
     * <code>&gt;</code> and <code>&amp;</code>, and in attribute values
     * the double quote as well.
     */
    private static String escape(
     String string,
     boolean isAttributeValue) {
        StringBuffer buffer = new StringBuffer(string.length());
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);
            switch (c) {
            case '<':
                buffer.append("&lt;");
                break;
            case '>':
                buffer.append("&gt;");
                break;
            case '&':
                buffer.append("&amp;");
                break;
            case '"':
                buffer.append(isAttributeValue ? "&quot;" : "\"");
                break;
            default:
                buffer.append(c);
                break;
            }
        }
        return buffer.toString();
    }
}

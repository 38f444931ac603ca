package Int.ecb.gesmescb.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/** Adapts output writing of one XML document to an output stream encoded in
 * the default or a preset encoding. Builds on
 * <code>java.io.OutputStreamWriter</code> but adds the head line and delays
 * writing of it until the first <code>write()</code> call is received.
 */

class XMLOutputStreamWriter extends OutputStreamWriter {
   /** Global system line break character(s).
    */
   private static final String LINE_BREAK= System.getProperty("line.separator",
      "\n");

   /** Encoding written into the head line; taken from
    * <code>OutputStreamWriter.getEncoding()</code> if no other is given.
    */
   private final String encoding;

   /** Indicator for deferred storing of headLine.
    */
   private boolean headLineWritten;

   /** Constructor with deferred headline.
    */
   public XMLOutputStreamWriter(final OutputStream outputStream)
         throws UnsupportedEncodingException {
      super(outputStream);
      // Stored because getEncoding() is overridden below and returns this field. The XML
      // declaration uses the same name.
      this.encoding= Charset.forName(super.getEncoding()).name();
      this.headLineWritten= false;
   }

   /** Constructor with deferred headline.
    */
   public XMLOutputStreamWriter(final OutputStream outputStream,
         final String encoding) throws UnsupportedEncodingException {
      super(outputStream, encoding);
      this.encoding= encoding;
      this.headLineWritten= false;
   }

   /** Returns the encoding stored at construction time instead of the one
    * reported by <code>OutputStreamWriter</code>.
    */
   public String getEncoding() { return encoding; }

   /** Wrapping for <code>write()</code>.
    */
   public void write(final String str) throws IOException {
      // Every write overload calls headLine() first, so the declaration precedes the first output,
      // whichever overload is used.
      headLine(); super.write(str);
   }

   /** Wrapping for <code>write()</code>.
    */
   public void write(final String str, final int off, final int len) throws
         IOException {
      headLine(); super.write(str, off, len);
   }

   /** Wrapping for <code>write()</code>.
    */
   public void write(final char[] cbuf) throws IOException {
      headLine(); super.write(cbuf);
   }

   /** Wrapping for <code>write()</code>.
    */
   public void write(final char[] cbuf, final int off, final int len) throws
         IOException {
      headLine(); super.write(cbuf, off, len);
   }

   /** Wrapping for <code>write()</code>.
    */
   public void write(final int c) throws IOException {
      headLine(); super.write(c);
   }

   /** Produces the header of the XML stream whenever needed, only once.
    */
   private synchronized void headLine() throws IOException {
      if (!headLineWritten) {
         // Set before writing because the write calls below re-enter headLine(). Setting it
         // afterwards would recurse without end.
         headLineWritten= true;
         write("<?xml version=\"1.0\" encoding=\"");
         write(encoding);
         write("\"?>");
         // The declaration is followed by two line breaks before the document content.
         write(LINE_BREAK); write(LINE_BREAK);
      }
   }
}

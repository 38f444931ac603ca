/*
 * Base class for writers that turn received events into XML. Each constructor settles on a byte
 * sink: either a stream passed in, or a file named by the argument or by the "destination"
 * preference. It wraps that sink in an XMLOutputStreamWriter using the configured encoding or the
 * platform default, then in a BufferedWriter, then in a CheckingXMLWriteBuffer set up from the
 * "indent" preference. Subclasses emit markup through the protected open/write/close helpers,
 * which pass the work to that buffer. removeExtraSpacesFromSeriesTagsAndCleanAnomalies later
 * rewrites the finished output in place through a copy named after the file.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.Comparator;

public abstract class XMLWriter
extends GESMESCBEventListenerAdapter
implements Named, GESMESCBWriter {

  /**
   * Used as the buffer's line terminator and when lines are rewritten; if the property is missing
   * it falls back to "\n".
   */
  protected static final String NEW_LINE = System.getProperty("line.separator", "\n");


  /**
   * Source of the component name, the preferences ("encoding", "indent", "destination") and the
   * logger used throughout.
   */
  protected final ComponentHelper componentHelper;

  /**
   * Only the file constructor sets this; it stays null when a stream is passed in, and it names
   * the temporary copy made during rewriting.
   */
  private final String filename;



  /**
   * Byte sink that all output ends up in; its underlying random-access file is copied and
   * truncated during rewriting.
   */
  protected final RandomFileOutputStream outputStream;

  /**
   * Buffered character writer over the encoding stream; the buffer writes into it, and writeRaw
   * writes to it directly.
   */
  protected final Writer writer;

  /**
   * Tracks open elements and indentation for all structured markup written by the helpers below.
   */
  protected final CheckingXMLWriteBuffer buffer;

  /**
   * Wraps a caller-supplied stream, so filename stays null; the encoding and indentation setup is
   * the same as in the file constructor.
   */
  public XMLWriter(String name, RandomFileOutputStream outputStream)
  throws IOException {
    componentHelper = new ComponentHelper(name, this);
    filename=null;
    this.outputStream=outputStream;
    XMLOutputStreamWriter target = null;
    // A null value means no encoding is configured, which selects the platform default and later
    // triggers the CONFIG advice.
    String configuredEncoding = componentHelper.getPreference(
        "encoding",
        null
        );
    try {
      target = configuredEncoding == null ? new XMLOutputStreamWriter(outputStream) : new XMLOutputStreamWriter(outputStream, configuredEncoding);
    }
    catch (UnsupportedEncodingException ue) {

      componentHelper.logger.log(
          Level.WARNING, componentHelper.logName, "XMLWriter()",
          "Configured encoding \""+ configuredEncoding
          + "\" is not supported on this platform."
          + " Trying platform default instead.", ue
          );

      // Second attempt after the configured name was rejected, using the platform default
      // encoding.
      try {
        target = new XMLOutputStreamWriter(outputStream);
      }
      catch (UnsupportedEncodingException ue2) {
        componentHelper.logger.log(
            Level.SEVERE, componentHelper.logName, "XMLWriter()",
            "Default encoding is unavailable.", ue2
            );

      }
    }

    // This advice is logged only when nothing is configured; an unsupported configured encoding
    // has already been warned about above.
    if (configuredEncoding == null)
      componentHelper.logger.log(
          Level.CONFIG, componentHelper.logName, "XMLWriter()",
          "No encoding configured. Using platform default \""
          + target.getEncoding()
          + "\", which may not be supported by XML parsers"
          + " even on the same platform."
          + " Advice: Best configure preference \"encoding\""
          + " to equal \"UTF-8\"."
          );
    writer = new BufferedWriter(target);

    // Defaults to "tab", which gives one tab per nesting level; any other value is read as a count
    // of spaces per level, e.g. "2" gives two spaces per level.
    String configuredIndent = componentHelper.getPreference(
        "indent",
        "tab"
        );
    if ("tab".equalsIgnoreCase(configuredIndent))
      buffer = new CheckingXMLWriteBuffer(writer, '\t', 1, NEW_LINE);
    else {
      int indentStep = 0;
      try {
        indentStep = Integer.parseInt(configuredIndent);
      }
      catch (NumberFormatException nfe) {
        componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "XMLWriter()",
            "Preference value \"indent\""
            + " should be numeric or \"tab\", but it is \""
            + configuredIndent + "\". Using no indentation."
            );
      }
      buffer=new CheckingXMLWriteBuffer(
          writer,
          ' ',
          indentStep,
          NEW_LINE
          );
    }
  }

  /**
   * An explicit filename wins over the "destination" preference; if both are absent, the
   * constructor logs SEVERE and throws NullPointerException before opening any file.
   */
  public XMLWriter(String name, String filename)
  throws IOException {

    componentHelper = new ComponentHelper(name, this);
    this.filename= filename!=null
    ? filename
    : componentHelper.getPreference(
        "destination",
        null
        );
    if (this.filename==null) {
      String desc=
        "No preference variable \"destination\" found to determine the output file.";
      componentHelper.logger.log(
          Level.SEVERE, componentHelper.logName, "XMLWriter()",
          desc
          );
      throw new NullPointerException(desc);
    }

    // Opens the output file; the steps after this mirror the stream constructor exactly.
    outputStream=new RandomFileOutputStream(this.filename);
    XMLOutputStreamWriter target = null;
    String configuredEncoding = componentHelper.getPreference(
        "encoding",
        null
        );
    try {
      target = configuredEncoding == null ? new XMLOutputStreamWriter(outputStream) : new XMLOutputStreamWriter(outputStream, configuredEncoding);
    }
    catch (UnsupportedEncodingException ue) {

      componentHelper.logger.log(
          Level.WARNING, componentHelper.logName, "XMLWriter()",
          "Configured encoding \""+ configuredEncoding
          + "\" is not supported on this platform."
          + " Trying platform default instead.", ue
          );

      try {
        target = new XMLOutputStreamWriter(outputStream);
      }
      catch (UnsupportedEncodingException ue2) {
        componentHelper.logger.log(
            Level.SEVERE, componentHelper.logName, "XMLWriter()",
            "Default encoding is unavailable.", ue2
            );

      }
    }

    if (configuredEncoding == null)
      componentHelper.logger.log(
          Level.CONFIG, componentHelper.logName, "XMLWriter()",
          "No encoding configured. Using platform default \""
          + target.getEncoding()
          + "\", which may not be supported by XML parsers"
          + " even on the same platform."
          + " Advice: Best configure preference \"encoding\""
          + " to equal \"UTF-8\"."
          );
    writer = new BufferedWriter(target);

    String configuredIndent = componentHelper.getPreference(
        "indent",
        "tab"
        );
    if ("tab".equalsIgnoreCase(configuredIndent))
      buffer = new CheckingXMLWriteBuffer(writer, '\t', 1, NEW_LINE);
    else {
      int indentStep = 0;
      try {
        indentStep = Integer.parseInt(configuredIndent);
      }
      catch (NumberFormatException nfe) {
        componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "XMLWriter()",
            "Preference value \"indent\""
            + " should be numeric or \"tab\", but it is \""
            + configuredIndent + "\". Using no indentation."
            );
      }
      buffer=new CheckingXMLWriteBuffer(
          writer,
          ' ',
          indentStep,
          NEW_LINE
          );
    }
  }

  /**
   * Passes a null filename, which makes the "destination" preference mandatory.
   */
  public XMLWriter(String name)
  throws IOException {
    this(name, (String)null);
  }


  public String getName() {
    return componentHelper.name;
  }

  /**
   * The buffer is closed before the writer so that anything still in the buffer reaches the writer
   * first. IOExceptions, and the buffer's refusal to close while elements are still open (as after
   * an error event stopped this writer mid-message), are logged, not rethrown, so callers cannot
   * detect a failed close.
   */
  public void close() {
    try {
      componentHelper.logger.log(
          Level.FINE, componentHelper.logName, "close()",
          "Closing"
          );
      // Marked inactive before the buffer and writer are closed.
      setActive(false);
      try {
        buffer.close();
      }
      finally {
        // The finally block closes the writer even when the buffer's close throws; an exception
        // from either one is then caught and logged below.
        writer.close();
      }
    }
    catch (IOException ioe) {
      componentHelper.logger.log(
          Level.SEVERE,
          componentHelper.logName, "close()",
          "Closing failed.", ioe
          );
    }
    catch (RuntimeException re) {
      componentHelper.logger.log(
          Level.SEVERE,
          componentHelper.logName, "close()",
          "Closing failed.", re
          );
    }

  }


  /**
   * Writes straight to the writer, bypassing the buffer's element tracking and indentation.
   */
  protected void writeRaw(String string)
  throws IOException {
    writer.write(string);
  }

  /**
   * A non-null comparator selects the buffer's sorted variant, which orders attributes with it; a
   * null comparator behaves like openElement(name).
   */
  protected void openElement(String name, Comparator attributeComparator)
  throws IOException {
    if (attributeComparator != null)
      buffer.openSortedElement(name, attributeComparator);
    else
      buffer.openElement(name);
  }

  protected void openElement(String name)
  throws IOException {
    buffer.openElement(name);
  }

  /**
   * Flushes the writer after every attribute, unlike the other helpers, which leave flushing to
   * the writer.
   */
  protected void writeAttribute(String name, String value)
  throws IOException {

    buffer.writeAttribute(name, value);
    writer.flush();
  }

  /**
   * Despite its name, the parameter carries the character text to be written.
   */
  protected void writeCharacters(String name)
  throws IOException {
    buffer.writeCharacters(name);
  }

  protected void writeElement(String name, String value)
  throws IOException {
    buffer.writeElement(name, value);
  }

  protected void closeElement(String name)
  throws IOException {
    buffer.closeElement(name);
  }

  /**
   * Copies the written output to a temporary file, truncates the output
   * and writes it back line by line, removing whitespace before the closing
   * bracket of Series start tags.
   */
  protected void removeExtraSpacesFromSeriesTagsAndCleanAnomalies()
  throws IOException {
    // Flushing first makes the file hold every character written so far before its bytes are
    // copied.
    writer.flush();
    // The copy sits next to the output and is named filename plus "~", e.g. "out.xml~".
    File tempFileObject = new File(new StringBuffer().
        append(filename).append("~").toString());

    FileChannel sourceChannel = outputStream.getRandomFile().getChannel();
    RandomAccessFile tempFile = new RandomAccessFile(tempFileObject,"rw");


    FileChannel tempChannel = tempFile.getChannel();
    // The size is read before truncation; clearing the copy first removes anything left over in an
    // existing file of that name.
    long fileSize=outputStream.getRandomFile().length();
    tempFile.setLength(0);
    sourceChannel.transferTo(0,fileSize,tempChannel);
    // After the bytes are transferred, the output is emptied so that the loop below rewrites it
    // from the copy.
    outputStream.getRandomFile().setLength(0);



    String currentLine;
    BufferedReader brTemp = new  BufferedReader(
        openTempReader(tempFileObject)
        );


    // Each line is written back followed by NEW_LINE, so line endings become the platform
    // separator and a final line without one gains it.
    while ( (currentLine = brTemp.readLine()) != null) {

      // Matches lines whose first non-blank text is "<Series" plus at least one character, which
      // also covers longer tag names. "\t<Series FREQ=\"M\"  >" becomes "\t<Series FREQ=\"M\">",
      // and an empty "\t<Series FREQ=\"M\"  />" becomes "\t<Series FREQ=\"M\"/>".
      if(currentLine.matches("(\\s*)<Series(.+)"))
          writer.write(
              new StringBuffer().append(
                  currentLine.replaceAll("(\\s*)<Series(.*?)(\\s+)(/?)>", "$1<Series$2$4>")
                  ).append(NEW_LINE).toString()
                  );


      else {

        // Non-Series lines are copied back unchanged apart from their line ending.
        writer.write(
            new StringBuffer().append(currentLine).append(NEW_LINE).toString()
            );
      }
    }
    // The channel and the reader are closed before the copy is deleted.
    tempChannel.close();
    tempFile.close();
    brTemp.close();
    tempFileObject.delete();

  }

  /**
   * Reads the copy with the same encoding the output was written in, falling back to the platform
   * default as the constructors do.
   */
  private Reader openTempReader(File file)
  throws IOException {
    // Reads the same preference as the constructors; if the encoding is unsupported, the stream is
    // closed and a FileReader is used instead.
    String configuredEncoding = componentHelper.getPreference("encoding", null);
    if (configuredEncoding != null) {
      FileInputStream in = new FileInputStream(file);
      try {
        return new InputStreamReader(in, configuredEncoding);
      }
      catch (UnsupportedEncodingException ue) {
        in.close();
      }
    }
    return new FileReader(file);
  }
}

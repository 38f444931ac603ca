package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventListener;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderFactory;

/** XML-specific implementation of a <code>GESMESCBReader</code>. Reads an XML
 * source file using a SAX2 XML-parser and hands the parser events to a
 * <code>SAX2Reader</code> which is specialized for the expected type of
 * document.
 * <p>The SAX2 parser class is taken from preference variable "parser"
 * (default: "org.apache.xerces.parsers.SAXParser").
 * <p>The document reader class is taken from preference variable
 * "documentReader" (default: "Int.ecb.gesmescb.xml.EnvelopeReader"). It is
 * instantiated via reflection and needs a public constructor taking an
 * <code>org.xml.sax.XMLReader</code> and a <code>SAX2Reader</code>.
 */

public class XMLReader extends GESMESCBEventSourceAdapter
      implements GESMESCBReader, Named {
   /** Class name of standard SAX2 parser implementation used by default if no
    * parameter "parser" given.
    */
   private static final String DEFAULT_PARSER_CLASS=
      "org.apache.xerces.parsers.SAXParser";

   /** Encapsulation of standard functionality.
    */
   protected final ComponentHelper componentHelper;

   /** Name of source XML document located at the local machine's file system.
    */
   private final String filename;

   /** InputStream reading the source XML document.
    */
   private InputStream input;

   /** XML parser providing the XML service to this application.
    */
   private org.xml.sax.XMLReader parser;

   /** XML document reader receiving the SAX events.
    */
   private SAX2Reader documentReader;

   /** Main constructor. See class-level documentation for details.
    *
    * @param filename if not null, used instead of preference variable
    * "source"
    */
   public XMLReader(final String name, final String filename) throws
         IOException {
      componentHelper= new ComponentHelper(name, this);
      // An explicit filename wins over the "source" preference.
      this.filename= filename!=null ? filename :
         componentHelper.getPreference("source", null);

      // A missing filename is only logged here. Construction goes on.
      if (this.filename==null) {
         componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
            "XMLReader()", "No preference variable \"source\" found to " +
            "determine the input file.");
      }

      try {
         // A failure to open the file is logged and leaves input null instead of aborting
         // construction.
         this.input= this.filename==null ? null :
            new BufferedInputStream(new FileInputStream(this.filename));
      } catch (IOException ioe) {
         componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
            "XMLReader()", "Failed to open input file: " + ioe);
         this.input= null;
      }

      // Any failure while creating the parser or the document reader is logged and leaves parser
      // null. run() then reports the problem as an ErrorEvent.
      try {
         // get parser class name from configuration system, determine class, and
         // instantiate it
         final String parserClass= componentHelper.getPreference("parser",
            DEFAULT_PARSER_CLASS);

         componentHelper.logger.log(Level.FINE, componentHelper.logName,
            "XMLReader", "Trying to use " + parserClass + " to parse XML.");
         // The SAX driver is loaded by class name, so any SAX2 parser on the classpath can be
         // configured.
         parser= XMLReaderFactory.createXMLReader(parserClass);
         componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
            "XMLReader", "Using " + parserClass + " to parse XML.");

         // external entities are not resolved where the parser supports it
         try {
            // Turning these features off stops the parser from fetching content referenced by
            // external entity declarations. A parser that rejects them keeps its own defaults.
            parser.setFeature(
               "http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature(
               "http://xml.org/sax/features/external-parameter-entities", false);
         } catch (SAXException se) {
            // parser does not support these features
         }

         // get document reading class name from configuration system, determine
         // the class, and instantiate it
         final String documentReaderClass= componentHelper.getPreference(
            "documentReader", EnvelopeReader.class.getName());

         componentHelper.logger.log(Level.FINE, componentHelper.logName,
            "XMLReader", "Trying to use " + documentReaderClass +
            " to read XML.");
         final Class valueClass= Class.forName(documentReaderClass);
         // The configured class must declare exactly this public constructor, with an
         // org.xml.sax.XMLReader and a SAX2Reader.
         final Constructor constructor= valueClass.getConstructor(new Class[] {
            org.xml.sax.XMLReader.class, SAX2Reader.class } );
         // The SAX2Reader argument is passed as null here.
         documentReader=
            (SAX2Reader)constructor.newInstance(new Object[] { parser, null } );
         componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
            "XMLReader", "Using " + documentReaderClass + " to read XML.");

         // register document reader with SAX2 input library
         parser.setContentHandler(documentReader);
         // The same object handles both content and error callbacks, so parse errors reach the
         // document reader.
         parser.setErrorHandler(documentReader);
      } catch (Exception e) {
         componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
            "XMLReader()", "Failed to instantiate SAX parser: " + e);
         // Also discards a parser that was created before a later step failed, so it is never used
         // half configured.
         parser= null;
      }
   }

   /** Constructor without explicit XML document location identification. See
    * class-level documentation for details.
    */
   public XMLReader(final String name) throws IOException { this(name, null); }

   /** Returns the name of this <code>GESMESCBReader</code> as set in the
    * configuration.
    */
   public String getName() { return componentHelper.name; }

   /** Implementation of recommended super method while also passing the added
    * listener on to the underlying <code>documentReader</code> object.
    */
   public void addListener(final GESMESCBEventListener listener,
         final boolean isImportant) {
      super.addListener(listener, isImportant);
      // Listeners are also registered on documentReader because the events about document content
      // are dispatched from it.
      if (documentReader!=null) {
         documentReader.addListener(listener, isImportant);
      }
   }

   /** Implementation of recommended super method while also removing the
    * listeners from the lower <code>documentReader</code>.
    */
   public void removeAllListeners() {
      super.removeAllListeners();
      if (documentReader!=null) {
         documentReader.removeAllListeners();
      }
   }

   /** Main loop of this <code>GESMESCBReader</code> and task of the underlying
    * XML parser.
    */
   public void run() {
      try {
         componentHelper.logger.log(Level.INFO, componentHelper.logName,
            "run()", "Starting to parse XML input" +
            (filename!=null ? " from "+filename : "") + '.');
         // Blocks until the whole document is parsed. Any exception is logged and dispatched as an
         // ErrorEvent with code 2.
         parser.parse(new InputSource(input));
      } catch (Exception e) {
         final String desc="Problem: " + e.getMessage() + ".";
         componentHelper.logger.log(Level.SEVERE, getName(), "run()", desc, e);
         dispatch(new ErrorEvent(desc, 2));
      }
   }

   /** Allows for clean closing of resources.
    */
   public void close() {
      try {
         // A successful close is announced as an ErrorEvent with code 0. Failures use code 2, as
         // in run().
         input.close();
         final String desc="Closed input from " + filename + ".";
         componentHelper.logger.log(Level.INFO, getName(), "close()", desc);
         dispatch(new ErrorEvent(desc, 0));
      } catch (Exception e) {
         final String desc="Problem: " + e.getMessage() + ".";
         componentHelper.logger.log(Level.SEVERE, getName(), "close()", desc, e);
         dispatch(new ErrorEvent(desc, 2));
      }
   }
}

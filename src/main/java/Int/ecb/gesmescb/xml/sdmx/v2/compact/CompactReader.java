package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.event.GESMESCBEventListener;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.sdmx.v2.KeyFamilyDependentReader;
import Int.ecb.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Reads a TS sdmx file in compact format version 2.0, delegating the Header
 * element to a <code>HeaderReader</code>.
 * 
 * Usage: instantiate <tt>CompactReader</tt> and register
 * GESMESCBEventListeners. Use this as a ContentHandler in your own loader
 * handling exceptions etc.
 */
public class CompactReader extends KeyFamilyDependentReader {
  /**
   * Handles the Header element and receives the same listeners as this reader.
   */
  private final HeaderReader headerReader;

  public CompactReader ( XMLReader parser, SAX2Reader parent ) {
    super ( parser,parent );
    this.headerReader =  new HeaderReader ( parser, this );
  }

  /**
   * Registers the listener with the header reader as well, so header events reach the same
   * listeners.
   */
  public void addListener ( GESMESCBEventListener listener, boolean isImportant ) {
    super.addListener ( listener, isImportant );
    headerReader.addListener ( listener, isImportant );
  }
  public void removeAllListeners () {
    super.removeAllListeners ();
    headerReader.removeAllListeners ();
  }

  public void startElement ( String namespaceURI, String localName, 
                             String qName, Attributes atts ) {
    // The base class sees every element, Header included, before any delegation happens.
    super.startElement ( namespaceURI, localName, qName, atts );
    if ( "Header".equals ( localName ) ) {
      delegate ( headerReader, namespaceURI, localName, qName, atts );
    } else if ( ! ( "CompactData".equals ( localName ) || "MessageGroup".equals ( localName ) ) ) {
      componentHelper.logger.log ( Level.SEVERE,componentHelper.logName, "CompactReader", 
                                 "Starting unexpected element : \"" + localName + "\"" );
    }
 }
 
}

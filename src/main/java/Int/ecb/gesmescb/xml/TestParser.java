package Int.ecb.gesmescb.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p> Fake SAX2 parser for testing.
 *
 * <p> Instead of parsing a document, the test calls {@link #openElement},
 * {@link #characters}, {@link #closeElement} and {@link #writeElement},
 * and the parser passes the corresponding events to its current
 * ContentHandler. Elements are put in the namespace last given by
 * {@link #setNamespace}; end tags are not checked against start tags.
 * Methods that the tests do not need throw an
 * <code>UnsupportedOperationException</code>.
 *
 * @see SAX2ReaderTest
 * @see TestAttributes
 */

public class TestParser implements org.xml.sax.XMLReader
{

/* Test events ***************************************************/

/**
 * Set the namespace of the elements that follow.
 *
 * @param URI namespace URI, or the empty string for none.
 * @param prefix namespace prefix of the qualified names, or <b>null</b> for none.
 */

public void setNamespace(String URI, String prefix)
  {
  namespaceURI = URI;
  namespacePrefix = prefix;
  }

/**
 * Pass an element start to the current ContentHandler.
 *
 * @param name local name of the element.
 * @param attributes whitespace separated <code>name=value</code> pairs.
 */

public void openElement(String name, String attributes)
               throws SAXException
  { contentHandler.startElement(namespaceURI, name, qName(name), new TestAttributes(attributes)); }

/**
 * Pass character data to the current ContentHandler.
 *
 * @param string character data.
 */

public void characters(String string)
            throws SAXException
  {
  char[] ch = string.toCharArray();
  contentHandler.characters(ch, 0, ch.length);
  }

/**
 * Pass an element end to the current ContentHandler.
 *
 * @param name local name of the element.
 */

public void closeElement(String name)
            throws SAXException
  { contentHandler.endElement(namespaceURI, name, qName(name)); }

/**
 * Pass a whole element without attributes and with character content.
 *
 * @param name local name of the element.
 * @param value character content of the element.
 */

public void writeElement(String name, String value)
            throws SAXException
  {
  openElement(name, "");
  characters(value);
  closeElement(name);
  }

/* Implementation of org.xml.sax.XMLReader ***********************/

public void setContentHandler(ContentHandler handler)
  { contentHandler = handler; }

public ContentHandler getContentHandler()
  { return contentHandler; }

public void setErrorHandler(ErrorHandler handler)
  { errorHandler = handler; }

public ErrorHandler getErrorHandler()
  { return errorHandler; }

public void setEntityResolver(EntityResolver resolver)
  { entityResolver = resolver; }

public EntityResolver getEntityResolver()
  { return entityResolver; }

public void setDTDHandler(DTDHandler handler)
  { dtdHandler = handler; }

public DTDHandler getDTDHandler()
  { return dtdHandler; }

public boolean getFeature(String name)
  { throw new UnsupportedOperationException("TestParser does not implement all XMLReader methods."); }

public void setFeature(String name, boolean value)
  { throw new UnsupportedOperationException("TestParser does not implement all XMLReader methods."); }

public Object getProperty(String name)
  { throw new UnsupportedOperationException("TestParser does not implement all XMLReader methods."); }

public void setProperty(String name, Object value)
  { throw new UnsupportedOperationException("TestParser does not implement all XMLReader methods."); }

public void parse(InputSource input)
  { throw new UnsupportedOperationException("TestParser does not implement all XMLReader methods."); }

public void parse(String systemId)
  { throw new UnsupportedOperationException("TestParser does not implement all XMLReader methods."); }

/* Local methods *************************************************/

/**
 * Qualify a local name with the current prefix, if any.
 */

private String qName(String name)
  {
  if (namespacePrefix == null || "".equals(namespacePrefix))
    return name;

  return namespacePrefix + ":" + name;
  }

/* Fields ********************************************************/

private ContentHandler contentHandler;
private ErrorHandler errorHandler;
private EntityResolver entityResolver;
private DTDHandler dtdHandler;

/**
 * Namespace of the elements that follow; none until set.
 */
private String namespaceURI = "";
private String namespacePrefix = null;

}

package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * <p> Abstract SAX2 ContentHandler implementation for the <b>Int.ecb.gesmescb</b> framework.
 *
 * <p> This public abstract class collects default implementations of
 * all the methods of the SAX2 {@link org.xml.sax.ContentHandler}
 * interface and adds event dispatching to the mix, which
 * makes it easier to transform SAX2 parsing events into
 * <b>Int.ecb.gesmescb</b> events.
 *
 * @see org.xml.sax.ContentHandler
 * @see org.xml.sax.ErrorHandler
 * @see org.xml.sax.XMLReader
 * @see Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter
 *
 */

public abstract class SAX2Reader extends GESMESCBEventSourceAdapter implements Constants, ContentHandler, ErrorHandler
{

/* Constructors **************************************************/

/**
 * Create a reader.
 *
 * <p>The <code>parser</code> and <code>parent</code> values are saved for
 * later use; the parent receives the handlers back on {@link #finish()},
 * the parser is where the handlers are switched.
 *
 * @param parser XMLReader with which we are registered as
 * SAX2 ContentHandler and ErrorHandler.
 * @param parent SAX2Reader which had the ContentHandler mantle
 * before us, or <b>null</b>.
 */

public SAX2Reader(org.xml.sax.XMLReader parser, SAX2Reader parent)
  {
  // This must be the XMLReader this reader is registered with. delegate() and finish() switch
  // handlers on it.
  this.parser = parser;
  // This is null for a top-level reader. finish() passes this value to the parser as it stands.
  this.parent = parent;
  // Depth counts from zero. Only startElement(), endElement() and delegate() change it.
  nestingDepth = 0;
  }

/**
 * Reinitialise a reader.
 *
 * <p>Call this method to reinitialise any state information that
 * might have accumulated in the course of processing one or more XML
 * documents.
 */

public void reset()
  {
  }

///////////////////////////////////////////////////////////////////
// Information for logging

protected final ComponentHelper componentHelper = new ComponentHelper(""  , this);

///////////////////////////////////////////////////////////////////
// Implementation of the SAX2 ContentHandler interface.

public void startDocument()
  {
  // This only logs. Subclasses override these callbacks to react to the document.
  componentHelper.logger.log(Level.FINE, componentHelper.logName, "startDocument()", "XML document starts here.");
  }

public void setDocumentLocator(Locator locator)
  {
  componentHelper.logger.log(Level.FINE, componentHelper.logName, "setDocumentLocator()", "Locator: "+locator);
  }

public void startPrefixMapping(String prefix, String uri)
  {
  componentHelper.logger.log(Level.FINER, componentHelper.logName, "startPrefixMapping()",
    "Prefix: \""+prefix+"\", uri: \""+uri+"\".");
  }

public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
  {
  componentHelper.logger.log(Level.FINEST, componentHelper.logName, "startElement()",
    "XML Element: \""+qName+"\".");
  // A subclass that overrides startElement() without calling super stops this count, and
  // getNestingDepth() goes wrong.
  nestingDepth++;
  }

public void characters(char[] ch, int start, int length)
  {
  componentHelper.logger.log(Level.FINEST, componentHelper.logName, "characters()",
    "XML pcdata: \""+new String(ch, start, length)+"\".");
  }

public void ignorableWhitespace(char[] ch, int start, int length)
  {
  componentHelper.logger.log(Level.FINEST, componentHelper.logName, "ignorableWhitespace()",
    "XML whitespace: \""+new String(ch, start, length)+"\".");
  }

public void endElement(String namespaceURI, String localName, String qName)
  {
  componentHelper.logger.log(Level.FINEST, componentHelper.logName, "endElement()",
    "XML Element: \""+qName+"\".");
  // Nothing keeps this at or above zero. An endElement() without a matching start makes the depth
  // negative.
  nestingDepth--;
  }

public void processingInstruction(String target, String data)
  {
  componentHelper.logger.log(Level.FINEST, componentHelper.logName, "processingInstruction()",
    "Target: \""+target+"\", data: \""+data+"\".");
  }

public void skippedEntity(String entity)
  {
  componentHelper.logger.log(Level.FINE, componentHelper.logName, "skippedEntity()",
    "Entity: \""+entity+"\".");
  }

public void endPrefixMapping(String prefix)
  {
  componentHelper.logger.log(Level.FINE, componentHelper.logName, "endPrefixMapping()",
    "Prefix: \""+prefix+"\".");
  }

public void endDocument()
  {
  componentHelper.logger.log(Level.FINE, componentHelper.logName, "endDocument()", "XML document ends here.");
  }

///////////////////////////////////////////////////////////////////
// Implementation of the SAX2 ErrorHandler interface

public void warning(SAXParseException exception)
  { handleParserError(exception); }

/**
 * Warnings, errors and fatal errors are all reported the same way, at level 2. None is rethrown,
 * so the reader only dispatches an ErrorEvent. Whether parsing continues after a fatal error is up
 * to the parser.
 */
public void error(SAXParseException exception)
  { handleParserError(exception); }

public void fatalError(SAXParseException exception)
  { handleParserError(exception); }

///////////////////////////////////////////////////////////////////
// New methods.

/**
 * Delegate an element to a subordinate reader.
 *
 * <p>The subordinate reader receives the start of the element and
 * then becomes the parser's ContentHandler and ErrorHandler. This
 * reader no longer counts the delegated element in its nesting depth.
 *
 * <p><b>Note:</b> make sure you instantiate the subordinate reader
 * with the current reader as its parent.
 *
 * @param subordinate unstarted SAX2Reader that will deal with the delegated element.
 * @param namespaceURI namespace name of the subordinate element.
 * @param localName local name of the subordinate element.
 * @param qName qualified name of the subordinate element, or the empty string if unknown.
 * @param atts attribute set of the subordinate element, or null if none.
 */

protected void delegate(SAX2Reader subordinate, String namespaceURI, String localName, String qName, Attributes atts)
  {
  // Our own startElement() counted this element, but the subordinate handles it.
  nestingDepth--;

  // The subordinate gets the start event before it becomes the handler. Its depth is then 1 and
  // will drop to 0 on the matching endElement().
  subordinate.startElement(namespaceURI, localName, qName, atts);
  // From here on the parser sends every event to the subordinate until it calls finish().
  delegate(subordinate);
  }

/**
 * Delegate a document to a subordinate reader.
 *
 * <p><b>Note:</b> make sure you instantiate the subordinate reader
 * with the current reader as its parent, and with the same
 * XMLReader as parser.
 *
 * @param subordinate unstarted SAX2Reader that will deal with the remaining elements.
 */

protected void delegate(SAX2Reader subordinate)
  {
  // Not calling subordinate.startDocument().
  parser.setContentHandler(subordinate);
  // Both handlers switch together, so parse errors reach the reader that is receiving the content.
  parser.setErrorHandler(subordinate);
  }

/**
 * Pass processing back to the parent reader.
 */

protected void finish()
  {
  // Control returns to the parent given at construction, not to whoever delegated. A subordinate
  // built with the wrong parent hands the parser to the wrong reader.
  parser.setContentHandler(parent);
  parser.setErrorHandler(parent);
  }

/**
 * Report the current element nesting depth.
 *
 * @return Current number of started, not yet ended elements.
 */

protected int getNestingDepth()
  { return nestingDepth; }

///////////////////////////////////////////////////////////////////
// Convenience methods for element checks.

/**
 * Check for matching local names in an XML element.
 *
 * <p><b>Side effect:</b> an error message will be generated
 * if the local names don't match.
 *
 * @param expectedElement expected local name of the current element.
 * @param actualElement actual local name of the current element.
 * @return TRUE iff local names agree.
 */

boolean checkLocalName(String expectedElement, String actualElement)
  {
  // expectedElement must not be null. A null actualElement simply counts as a mismatch.
  if (expectedElement.equals(actualElement))
    return true;

  // Level 2 means the problem is logged as SEVERE and an ErrorEvent with level 2 is dispatched.
  complain(
    "Expected element \""+expectedElement+"\" but got \""+actualElement+"\".",
    "checkLocalName()", null, 2);
  return false;
  }


/**
 * Check for matching namespaces in an XML element.
 *
 * <p><b>Side effect:</b> an error message will be generated
 * if the namespaces don't match.
 *
 * @param expectedNamespaceURI expected namespace name of the current element.
 * @param actualNameSpaceURI actual namespace name of the current element.
 * @return TRUE iff namespaces agree.
 */

boolean checkNamespace(String expectedNamespaceURI, String actualNameSpaceURI)
  {
  // expectedNamespaceURI must not be null. A null actual namespace counts as a mismatch.
  if (expectedNamespaceURI.equals(actualNameSpaceURI))
    return true;

  complain(
    "Expected element in namespace \""+expectedNamespaceURI+"\" but got one in \""+actualNameSpaceURI+"\".",
    "checkNamespace()", null, 2);
  return false;
  }

/**
 * Check some pcdata for whitespace-ness.
 *
 * <p><b>Side effect:</b> an error message will be generated
 * if the pcdata contains nonwhitespaces.
 *
 * @param ch stream of character data.
 * @param start position at which the current pcdata begin.
 * @param length length of the current pcdata.
 * @return TRUE iff all the current pcdata are whitespaces.
 */

boolean checkWhitespace(char[] ch, int start, int length)
  {
  // This checks ch[start] through ch[start+length-1]. A length of 0 passes. For example, ch = "a
  // \n", start 1 and length 2 is all whitespace and returns true.
  for (int sofar = start; sofar < start + length; sofar++)
    if (!Character.isWhitespace(ch[sofar]))
      {
      // The whole run is reported, not just the first offending character. The method is named as
      // characters() because that is where this check is called from.
      complain(
	"Unexpected non-whitespace character data: \""+(new String(ch, start, length))+"\".",
	"characters()", new String(ch, start, length), 2);
      return false;
      }

  return true;
  }

/**
 * Check for the absence of element attributes.
 *
 * <p><b>Side effect:</b> an error message will be generated if there are attributes.
 *
 * @param attr attributes to be checked for emptyness.
 * @return TRUE iff the attribute set contains no attribute.
 */

boolean checkNoAttributes(Attributes attr)
  {
  // attr must not be null. Pass an empty Attributes when there are none.
  int length = attr.getLength();
  if (length == 0)
    return true;

  complain(
    "Unexpected attributes.",
    "checkNoAttributes()", null, 2);
  return false;
  }

///////////////////////////////////////////////////////////////////
// Local methods

/**
 * <p>Complain to the client about some error condition.
 *
 * <p>The condition is logged, and an ErrorEvent carrying the
 * description and severity is passed to our listeners.
 *
 * @param description short description of the error condition reported.
 * @param method method that reports the error condition.
 * @param culprit offending object (not always available, pass <b>null</b> instead)
 * @param level severity: 0 for information, 1 for warning, anything else for error
 */

void complain(String description, String method, Object culprit, int level)
  {
  Level logLevel;
  // 0 maps to FINE and 1 to WARNING. Every other value, negatives included, maps to SEVERE. The
  // ErrorEvent carries the raw level, not the mapped one.
  switch (level)
    {
    case 0 :
      logLevel = Level.FINE;
      break;
    case 1 :
      logLevel = Level.WARNING;
      break;
    default :
      logLevel = Level.SEVERE;
      break;
    }

  // The message is logged before listeners are notified.
  componentHelper.logger.log(logLevel, componentHelper.logName, method, description, culprit);
  dispatch(new ErrorEvent(description, level));
  }

/**
 * <p>Receive SAXParseExceptions reported while parsing.
 *
 * <p>The exception is reported as an ErrorEvent.
 *
 * @param exception the SAXParseException which occurred while parsing.
 */

private void handleParserError(SAXParseException exception)
  {
  // The exception is passed as the culprit, so the log entry keeps it with its location details.
  complain(
    "XML parsing problem: " + exception.getMessage()+".",
    "handleParserError()", exception, 2);
  }

/* Fields ********************************************************/

private final org.xml.sax.XMLReader parser;
/**
 * This is null for a top-level reader.
 */
private final SAX2Reader parent;

/**
 * Number of currently started element parsings.
 *
 * <p>Incremented by startElement(), decremented by endElement();
 * an element handed on by delegate() is no longer counted here.
 */

private int nestingDepth;

}

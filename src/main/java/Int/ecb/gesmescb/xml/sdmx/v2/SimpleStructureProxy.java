/*
 * Parses an SDMX 2.0 structure document once, in the constructor, and keeps its first KeyFamily
 * element so the two getters can read its id and agencyID attributes. Parsing is namespace-aware
 * with external entities switched off. Any configuration, parse, DOM or I/O failure is logged as
 * severe and leaves the element null, so both getters then return null instead of throwing.
 */
package Int.ecb.gesmescb.xml.sdmx.v2;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Proxy to get SDMX attributes from the structure file, the KeyFamily element
 * in particular.
 */
public class SimpleStructureProxy {
  protected final Int.ecb.gesmescb.util.ComponentHelper componentHelper = new Int.ecb.gesmescb.util.ComponentHelper ( "", this );

  private org.w3c.dom.Element keyFamily;

  public SimpleStructureProxy(String keyFamilyURI) {
   try {
      // setup DOM parser
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Required for the getElementsByTagNameNS lookups below; without namespace awareness no
      // element would match.
      factory.setNamespaceAware(true);
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder domParser = factory.newDocumentBuilder();
      // read the file
      org.w3c.dom.Document xmlDoc = domParser
              .parse(keyFamilyURI);
      String structureNS = "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure";
      String messageNS = "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message";
      org.w3c.dom.Element root = xmlDoc.getDocumentElement();
      // Searches all descendants, taking the first KeyFamilies in document order; item(0) gives
      // null when there is none, which the next line checks.
      org.w3c.dom.Element keyFamilies = (org.w3c.dom.Element) root
              .getElementsByTagNameNS(messageNS, "KeyFamilies").item(0);
      keyFamily = keyFamilies == null ? null : (org.w3c.dom.Element) keyFamilies
              .getElementsByTagNameNS(structureNS, "KeyFamily").item(0);
    } catch (javax.xml.parsers.FactoryConfigurationError fce) {
      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE, componentHelper.logName, getClass().getSimpleName(), 
                                  "Cannot get DOM parser! " + fce );
    } catch (javax.xml.parsers.ParserConfigurationException pce) {
      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE, componentHelper.logName, getClass().getSimpleName(), 
                                  "Cannot configure parser. " + pce );
    } catch (org.xml.sax.SAXException sxe) {
      // Error generated during parsing
      Exception initialException = sxe;

      // Logs the wrapped cause when the SAXException carries one, so the message shows the
      // underlying error.
      if (sxe.getException() != null) {
        initialException = sxe.getException();
      }

      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE, componentHelper.logName, getClass().getSimpleName(), 
                                  "SAX Exception: " + initialException );
      
    } catch (org.w3c.dom.DOMException doe) {
      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE, componentHelper.logName, getClass().getSimpleName(), 
                                  "DOM Exception: " + doe );
    } catch (java.io.IOException ioe) {
      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE, componentHelper.logName, getClass().getSimpleName(), 
                                  "Can't find XML structure file. " + ioe );
    }

  }

  public String getKeyFamilyRef() {
    // DOM getAttribute returns an empty string for a missing attribute, so null here means only
    // that no KeyFamily was found.
    return keyFamily == null ? null : keyFamily.getAttribute("id");
  }

  public String getKeyFamilyAgency() {
    return keyFamily == null ? null : keyFamily.getAttribute("agencyID");
  }
}

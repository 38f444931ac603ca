package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.event.GESMESCBEventListener;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.sdmx.v2.KeyFamilyDependentReader;
import Int.ecb.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Reads the structure specific data file and delegates its header
 * to the {@link HeaderReader21}.
 */
public class StructureSpecificReader extends KeyFamilyDependentReader {
	private final HeaderReader21 headerReader;

	public StructureSpecificReader(final XMLReader parser, final SAX2Reader parent) {
		super(parser, parent);
		// The header reader shares this parser and gets this reader as parent.
		headerReader = new HeaderReader21(parser, this);
	}

	/** Forwards the Listener to the {@link HeaderReader21}. */
	public void addListener(final GESMESCBEventListener listener, boolean isImportant) {
		super.addListener(listener, isImportant);
		// Listeners added here also reach the header reader and, through it, the group and series
		// readers.
		headerReader.addListener(listener, isImportant);
	}

	/** Remove all listeners from this component including children components. */
	public void removeAllListeners() {
		super.removeAllListeners();
		headerReader.removeAllListeners();
	}
	
	/**
	 * Delegates the header to the {@link HeaderReader21}.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		super.startElement(namespaceURI, localName, qName, atts);

		// Only Header is handed to the header reader. The two root element names are accepted
		// silently; any other start tag seen here is logged but not fatal.
		if ("Header".equals(localName)) {
			delegate(headerReader, namespaceURI, localName, qName, atts);
		} else if ("StructureSpecificData".equals(localName)
				|| "StructureSpecificTimeSeries".equals(localName)) {
		} else {
			componentHelper
					.logger
					.log(
							Level.SEVERE,
							componentHelper.logName,
							"StructureSpecificReader",
							"Starting unexpected element : \""
									+ localName + "\"");
		}
	}
}

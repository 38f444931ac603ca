package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.xml.MapStack;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.logging.Level;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Class to parse the group element in SMDX.
 * 
 */
class GroupReader extends KeyReader
{
	/**
	 * Create a GroupReader.
	 * 
	 * @param parser
	 *            the XMLReader used by this GroupReader.
	 * @param parent
	 *            the parent SAX2Reader
	 */
	public GroupReader(XMLReader parser, SAX2Reader parent)
	{
		super(parser, parent);
	}

	/**
	 * Receive notification of an element beginning.
	 */
	public void startElement(
		String namespaceURI,
		String localName,
		String qName,
		Attributes atts)
	{
		// KeyReader sees every element first. Only Group is handled here; any other element is
		// logged as SEVERE and otherwise ignored.
		super.startElement(namespaceURI, localName, qName, atts);
		if ("Group".equals(localName))
		{
			handleGroup(atts);
		}
		else
		{
			componentHelper.logger.log(
				Level.SEVERE,
				componentHelper.logName,
				"GroupReader",
				"Unknown (for SMDX-ML) element : \"" + localName + "\"");
		}
	}

	/**
	 * Receive notification of an element ending.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
	{
		super.endElement(namespaceURI, localName, qName);
		if ("Group".equals(localName))
		{
			// Closing Group is the point where this reader finishes.
			finish();
		}
		else
		{
			componentHelper.logger.log(
				Level.SEVERE,
				componentHelper.logName,
				"GroupReader",
				"Closing unexpected element : \"" + localName + "\"");
		}
	}

	/**
	 * This GroupReader, is a StartSibling to the child.
	 * 
	 * @return true always;
	 */
	protected boolean isSiblingGroup()
	{
		return true;
	}

	protected String distilKey(MapStack xmlAttributes)
	{
		// A group key begins with the separator. For ITEM=AUD the test expects ".AUD".
		return TimeSeries.KEY_SEPARATOR + super.distilKey(xmlAttributes);
	}

	private void handleGroup(Attributes atts)
	{
		MapStack xmlSeriesAtts = readXMLAttributes(atts);
		// If the key is null, no attributes are dispatched.
		key = distilKey(xmlSeriesAtts);
		// only find the attributes if there is a key.
		if (key != null)
		{
			KeyFamilyComponent component;
			String value;
			for (Iterator iterator =
				keyFamily.attributeIterator("9");
				iterator.hasNext();
				)
			{
				component = (KeyFamilyComponent) iterator.next();
				value = xmlSeriesAtts.get(component.getConceptId());
				// Attributes absent from the element are skipped. Each one present is dispatched
				// with a null interval.
				if (null != value)
				{
					dispatch(
						new Attribute(key, (GregorianRegularInterval) null, component.getConceptId(), value));
				}
			}
		}

	}

}

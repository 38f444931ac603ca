package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.xml.MapStack;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.sdmx.v2.KeyFamilyDependentReader;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Base of the readers of elements that carry a key in their XML
 * attributes, one attribute per key dimension.
 */
abstract class KeyReader extends KeyFamilyDependentReader
{
	/**
	 * The key of the element read last, or <code>null</code> if it
	 * could not be built.
	 */
	protected String key;

	/**
	 * Create a KeyReader.
	 * 
	 * @param parser
	 *            the XMLReader used by this KeyReader.
	 * @param parent
	 *            the parent SAX2Reader
	 */
	public KeyReader(XMLReader parser, SAX2Reader parent)
	{
		super(parser, parent);
	}

	/**
	 * Copy the XML attributes of an element into a one-level map stack,
	 * keyed by their local names.
	 * 
	 * @param atts
	 *            the attributes of the element.
	 * @return the map stack holding the attributes.
	 */
	static MapStack readXMLAttributes(Attributes atts)
	{
		MapStack result = new MapStack();
		result.push();
		int length = atts.getLength();
		for (int i = 0; i < length; i++)
		{
			result.put(atts.getLocalName(i), atts.getValue(i));
		}
		return result;
	}

	/**
	 * Whether the element is a sibling group, whose key leaves out the
	 * frequency dimension.
	 * 
	 * @return false; overridden by group readers.
	 */
	protected boolean isSiblingGroup()
	{
		return false;
	}

	/**
	 * Build the key from the values of the key dimensions, in key
	 * structure order and joined by {@link TimeSeries#KEY_SEPARATOR}.
	 * A sibling group leaves out the frequency dimension.
	 * 
	 * @param xmlAttributes
	 *            the XML attributes of the element.
	 * @return the key, or <code>null</code> if a dimension has no value.
	 */
	protected String distilKey(MapStack xmlAttributes)
	{
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for (Iterator iterator = keyFamily.keyStructureIterator();
			iterator.hasNext();
			)
		{
			KeyFamilyComponent component = (KeyFamilyComponent) iterator.next();
			if (isSiblingGroup() && component == keyFamily.getFrequency())
			{
				continue;
			}
			String value = xmlAttributes.get(component.getConceptId());
			if (value == null)
			{
				return null;
			}
			if (!first)
			{
				buffer.append(TimeSeries.KEY_SEPARATOR);
			}
			buffer.append(value);
			first = false;
		}
		return buffer.toString();
	}
}

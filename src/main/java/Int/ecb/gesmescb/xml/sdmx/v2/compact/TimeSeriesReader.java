/*
 * Reads SDMX compact time-series data from SAX callbacks and turns each Series element and its Obs
 * children into one TimeSeries, plus separate Attribute objects, all handed to dispatch. A Series
 * start resets the per-series counters, resolves the time format, frequency and key, and
 * dispatches series-level attributes. Each Obs then parses its period, builds an Observation and
 * dispatches its extra attributes. The Series end uses the counters to decide whether to dispatch
 * the series, then calls finish. The observations map, key, frequency and date format are shared
 * state set by the Series start, so an Obs is only handled correctly after its enclosing Series
 * has begun.
 */
package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.CalendarHelper;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.xml.MapStack;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.XMLDateFormat;
import Int.ecb.gesmescb.xml.sdmx.v2.SDMXHelper;
import Int.ecb.logging.Level;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Uses key, keyFamily and componentHelper without declaring them, so they are inherited through
 * KeyReader.
 */
class TimeSeriesReader extends KeyReader {
    private TimeSeries series;
    private String timeFormat;
    // Observations keyed by period, kept sorted for the TimeSeries constructor
    private SortedMap observations;
    private XMLDateFormat dateFormat;
    /**
     * Numeric frequency code that SDMXHelper derives for the current series; it steps the calendar
     * that closes the series interval and formats the periods of observation-level attributes.
     */
    private int frequency;

    /**
     * When true, series whose observations are all empty are still dispatched, and empty
     * observations are kept in the map; it is read at each observation and at each series end.
     */
    private boolean emptySeriesOfEmptyObs;
    /**
     * Set when any series-level attribute was dispatched for the current series; it suppresses the
     * missing-observations error and is cleared at series end.
     */
    private boolean isSeriesElementWithAttributesAtSeriesLevel = false;
    /**
     * Per-series counters, reset at each Series start: every Obs with a parsable period increments
     * obsCount, and each empty one adds to exactly one of the two counters below, depending on
     * whether it carried an extra attribute.
     */
    private int obsCount;
    private int invalidCompletelyEmptyObsCount;
    private int obsOnlyAttrAtObsLevelCount;

    public TimeSeriesReader(XMLReader parser, SAX2Reader parent) {
    	super(parser, parent);
        this.emptySeriesOfEmptyObs = false;
    }

    public TimeSeriesReader(XMLReader parser, SAX2Reader parent, boolean emptify) {
		super(parser, parent);
		this.emptySeriesOfEmptyObs = emptify;
	}

	/**
	 * Takes effect from the next observation or series end, so changing it in the middle of a
	 * series mixes the two behaviours within that series.
	 */
	public void setEmptySeriesOfEmptyObs(boolean emptify) {
		this.emptySeriesOfEmptyObs = emptify;
	}

	/**
	 * Calls the superclass first, then routes by local name; a ParseException from an unparsable
	 * period loses only that observation, and the series continues.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
    	super.startElement(namespaceURI, localName, qName, atts);

        componentHelper.logger.log(Level.FINEST, componentHelper.logName,  getClass().getSimpleName(), "startElement: " + localName);
        if ("Series".equals(localName)) {
            obsCount = 0;
            invalidCompletelyEmptyObsCount = 0;
            obsOnlyAttrAtObsLevelCount = 0;
            handleSeries(atts);
        } else if ("Obs".equals(localName)) {
            try {
				handleObservation(atts);
			} catch (ParseException e) {
				componentHelper.logger.log(Level.SEVERE, componentHelper.logName,  getClass().getSimpleName(), "Could not parse date for observation: \"" + atts);

			}
        } else {
        	componentHelper.logger.log(Level.SEVERE, componentHelper.logName, getClass().getSimpleName(), "Unknown (for SMDX-ML) element : \"" + localName + "\"");
        }
    }


    public void endElement(String namespaceURI, String localName, String qName) {
        super.endElement(namespaceURI, localName, qName);
        componentHelper.logger.log(Level.FINEST, componentHelper.logName,  getClass().getSimpleName(), "endElement: " + localName);
        if ("Series".equals(localName)) {
        	// The format is cleared before the series is dispatched; the next Series start sets it
        	// again.
        	timeFormat = "";
            // Creamos la serie cuando existan datos en los observations o hemos de vaciar las series que no tienen valores
            if((obsCount != 0) && (obsCount != invalidCompletelyEmptyObsCount + obsOnlyAttrAtObsLevelCount)) {
	        	// Reached unless the series had no observations, or only empty ones (completely
	        	// empty, carrying observation-level attributes, or a mix of both). A mix does not
	        	// pass: 2 completely empty plus 1 attribute-only gives obsCount 3, which matches
	        	// the sum of both counts, so the series is not dispatched here.
	        	dispatchSeries();
                componentHelper.logger.log(Level.FINEST, componentHelper.logName,  getClass().getSimpleName(), "endElement:" + localName + " -  dispatchSeries in scenario 1");
            } else if (emptySeriesOfEmptyObs) {
                dispatchSeries();

                componentHelper.logger.log(Level.FINEST, componentHelper.logName,  getClass().getSimpleName(), "endElement:" + localName + " -  dispatchSeries in scenario 2");
            }
            
        	// Mensaje de error si las series vacias no tienen SCALAR y no se ha marcado la opcion para procesarlas
    		if (!emptySeriesOfEmptyObs && ((obsCount == 0) || (obsCount != 0 && obsCount == invalidCompletelyEmptyObsCount)) && !isSeriesElementWithAttributesAtSeriesLevel) {
    			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,  getClass().getSimpleName(), "Could not find any observations for empty series with no series level (SCALAR) attributes: \"" + key + "\". ObsCount: " + obsCount);
    		}
    		
    		isSeriesElementWithAttributesAtSeriesLevel = false;
    		
            // finish runs for every ended series, whether or not it was dispatched.
            finish();
        } else if("Obs".equals(localName)) {
        	// Nothing to do
        } else {
        	componentHelper.logger.log(Level.SEVERE, componentHelper.logName,  getClass().getSimpleName(), "Unknown (for SMDX-ML) element : \"" + localName + "\"");
        }
    }

    /**
     * The interval ends at the latest period advanced by one step of the series frequency, so a
     * series with a single observation still gets a one-step interval instead of one of zero
     * length.
     */
    private void dispatchSeries() {
        try {
        	if (observations.entrySet().isEmpty()) {
        		// With no stored observations the series has no interval; the cast fixes the type
        		// of the null argument for overload resolution.
        		series = new TimeSeries (key, (GregorianRegularInterval)null, new Observation[]{});
        	} else {
                Calendar calendar = CalendarHelper.createISOCalendar();
                calendar.setTime(((Date) observations.lastKey()));
                CalendarHelper.advanceCalendar(calendar, frequency, 1);
                RegularInterval interval = new GregorianRegularInterval(frequency, (Date) observations.firstKey(), calendar.getTime());
            	
                // Only reachable with content when emptify kept empty observations; if none of
                // them is non-empty, the series keeps its interval but carries no observations.
                if (emptySeriesOfEmptyObs && !someObservationsAreNonEmpty()) {
            		series = new TimeSeries(key, interval, new Observation[]{});
            	} else {
                    series = new TimeSeries(key, interval, observations);
            	}
            }
            dispatch(series);
        } catch (Exception e) {
        	componentHelper.logger.log(Level.SEVERE, componentHelper.logName,  getClass().getSimpleName(), "Could not parse date \"" + observations.firstKey() + "\" or \"" + observations.lastKey() + "\".");
        }
    }

	/**
	 * Returns on the first non-empty observation; an empty map yields false.
	 */
	private boolean someObservationsAreNonEmpty() {
		Iterator iterator = observations.values().iterator();
		boolean nonEmptyObservationFound = false;
		while (iterator.hasNext()) {
			Observation observation = (Observation) iterator.next();
			nonEmptyObservationFound = !observation.isEmpty();
			if (nonEmptyObservationFound) {
				break;
			}
		}
		return nonEmptyObservationFound;
	}

    /**
     * Missing components become empty strings, and a NaN value or pre-break value is stored as
     * "-"; status and confidence pass through unchanged.
     */
    private Observation distilObservation(MapStack obsAttributes) {
        String value = getObsValue(obsAttributes);
        String status = getObsStatus(obsAttributes);
        String conf = getObsConf(obsAttributes);
        String preBreak = getObsPreBreak(obsAttributes);
        return new Observation(
                value == null ? "" : "NaN".equals(value) ? "-" : value,
                status == null ? "" : status,
                conf == null ? "" : conf,
                preBreak == null ? "" : "NaN".equals(preBreak) ? "-" : preBreak
        );
    }

	/**
	 * Dispatches attributes except value, status, confidence, preBreak and time period,
	 * and records the observation.
	 * @param observation - the observation distilled from the attributes
	 * @param xmlObsAttributes - All observation attributes
	 * @param period - date
	 * @param timeFormat
	 */
 
	private void distilAndDispatchObservationAttributes(Observation observation, MapStack xmlObsAttributes, Date period, String timeFormat) {

        boolean isObsWithAttrAtObsLevel = false; //Observation has at least one attribute which are at observation level (and it is not P,V,C or S,which are handle as default SDMX Observation values)

		// attributes we will ignore as they are default value for SDMX-EDI Observation
        ArrayList conceptsToIgnoreForObservationLevelAttributes= new ArrayList();        
        
        /* We ignore all attributes which are standard SDMX observation attributes */
        // A key family may lack any of these array cells, as the getters below allow for.
        if (keyFamily.getObsValue() != null) conceptsToIgnoreForObservationLevelAttributes.add(keyFamily.getObsValue().getConceptId());
        if (keyFamily.getObsConf() != null) conceptsToIgnoreForObservationLevelAttributes.add(keyFamily.getObsConf().getConceptId());
        if (keyFamily.getObsPreBreak() != null) conceptsToIgnoreForObservationLevelAttributes.add(keyFamily.getObsPreBreak().getConceptId());
        if (keyFamily.getObsStatus() != null) conceptsToIgnoreForObservationLevelAttributes.add(keyFamily.getObsStatus().getConceptId());        
        conceptsToIgnoreForObservationLevelAttributes.add(keyFamily.getTimePeriod().getConceptId());  
        
		// Walks every map held in the stack, so an attribute present in several of them is
		// dispatched once for each map it appears in.
		Object[] xmlObsAttributesArray=xmlObsAttributes.getStack().toArray(); 
		for (int i=0; i<xmlObsAttributesArray.length; i++) {
			TreeMap oneObservationLine=(TreeMap) xmlObsAttributesArray[i];
			Set attributeKeys=oneObservationLine.keySet();
			for (Iterator attributeKeysIterator=attributeKeys.iterator();attributeKeysIterator.hasNext();) {
				String attributeName=(String) attributeKeysIterator.next();
				String attributeValue=oneObservationLine.get(attributeName).toString();
				if (!conceptsToIgnoreForObservationLevelAttributes.contains(attributeName)) {
					// The attribute's period is the observation date formatted by the series
					// frequency, and its time format is the EDI code looked up from the series
					// time format.
					dispatch (new Attribute(key, dateFormat.formatDateToInternalFormat(frequency, (Date)period),XMLDateFormat.xmlDateFormatToEDI.get(timeFormat).toString(), attributeName, attributeValue));
					isObsWithAttrAtObsLevel=true;
				}
			}
		}
        
		// Los observations con todos los valores vacios se cuentan para saber si la serie tiene solo
		// observations vacios o no
        obsCount++;

        // Non-empty observation
        if (!observation.isEmpty()) {
            // A second observation with the same period replaces the first in the map, yet
            // obsCount counts both.
            observations.put(period, observation);
        } else {
            // Si se marca la opcion de procesar series vacias, introduce un observation vacio
            if(emptySeriesOfEmptyObs) {
                observations.put(period, observation);
            }

            // Observacion vacia sin o con atributos a nivel observacion
            if(!isObsWithAttrAtObsLevel) {
                invalidCompletelyEmptyObsCount++;
            } else {
                obsOnlyAttrAtObsLevelCount++;
            }
        }
    }

    /**
     * Must run before any Obs of the series, because it replaces the observations map and sets the
     * frequency, date format and key that each observation uses; a null key skips all series-level
     * attribute dispatch.
     */
    private String handleSeries(Attributes atts) {
        observations = new TreeMap();
                
        // In this map we put the attributes
        MapStack xmlSeriesAtts = readXMLAttributes(atts);
        String timeFormatAttribute = getTimeFormat(xmlSeriesAtts);
        //If the time format is not present, see if it is possible to infer it from the FREQ attr
        String timeFormat = (null == timeFormatAttribute ? inferTimeFormatFromFrequency(xmlSeriesAtts) : timeFormatAttribute );
        
        this.timeFormat = timeFormat;
        SDMXHelper helper = new SDMXHelper(timeFormat);
        this.frequency = helper.getFrequency();
        this.dateFormat = new XMLDateFormat(); 
        key = distilKey(xmlSeriesAtts);

        //Dispatch Attributes defined at Series level
        if (null != key) {
	    	// Each component from attributeIterator("4") whose concept appears on the Series
	    	// element becomes an attribute with no interval, applying to the whole series.
	    	for (Iterator iterator = keyFamily.attributeIterator("4") ; iterator.hasNext();) {
	    		KeyFamilyComponent component = (KeyFamilyComponent) iterator.next();
	    		String value = (String) xmlSeriesAtts.get( component.getConceptId() );
	    		if (value != null) {
	    			componentHelper.logger.log(Level.FINEST, componentHelper.logName,  getClass().getSimpleName(), "Dispatching attributes \"" + component.getConceptId() + "\" with value \"" + value + "\"");
	    			dispatch(new Attribute(key, (GregorianRegularInterval)null, component.getConceptId() , value));
                    isSeriesElementWithAttributesAtSeriesLevel = true; //There is at least one attribute defined at series level
	    		}
	    	}
        }
        return timeFormat;
    }

    /**
     * Observations without a resolvable time period are logged and skipped without touching the
     * counters; an unparsable period is logged here and rethrown to startElement.
     */
    private void handleObservation(Attributes atts) throws ParseException {
        MapStack xmlObsAttributes = readXMLAttributes(atts);
		String period = (keyFamily.getTimePeriod() == null) ? null : (String) xmlObsAttributes.get(keyFamily.getTimePeriod().getConceptId());
        if(null != period) {
            Date date;
			try {
				date = dateFormat.parse(period);
			} catch (ParseException e) {
				componentHelper.logger.log(Level.INFO, componentHelper.logName,  getClass().getSimpleName(), "Unparsable period: \"" + period + "\".");
				throw e;
			}
            Observation observation = distilObservation(xmlObsAttributes);
           
            
            distilAndDispatchObservationAttributes(observation, xmlObsAttributes, date, this.timeFormat);
        } else {
	    	componentHelper.logger.log(Level.SEVERE, componentHelper.logName,  getClass().getSimpleName(), "Could not find TIME_PERIOD for observation for key \"" +  key + "\".");
        }
    }

    /**
     * Each of these getters returns null when the key family lacks that component or the
     * observation omits it.
     */
    private String getObsValue(MapStack obsAttributes) {
        return keyFamily.getObsValue() == null ? null: (String) obsAttributes.get(keyFamily.getObsValue().getConceptId());
    }

    private String getObsStatus(MapStack obsAttributes) {
        return keyFamily.getObsStatus() == null ? null : (String) obsAttributes.get(keyFamily.getObsStatus().getConceptId());
    }

    private String getObsConf(MapStack obsAttributes) {
        return keyFamily.getObsConf() == null ? null :(String) obsAttributes.get(keyFamily.getObsConf().getConceptId());
    }

	private String getObsPreBreak(MapStack obsAttributes) {
        return keyFamily.getObsPreBreak() == null ? null :(String) obsAttributes.get(keyFamily.getObsPreBreak().getConceptId());
	}


    /**
     * Returns null when the key family defines no time-format component or the series lacks that
     * attribute; either null makes handleSeries fall back to the frequency.
     */
    private String getTimeFormat(MapStack xmlSeriesAtts) {
        KeyFamilyComponent timeFormatAttribute = keyFamily.getTimeFormat();
        if (null == timeFormatAttribute) {
			componentHelper.logger.log(Level.INFO, componentHelper.logName,  getClass().getSimpleName(), "The keyFamily \"" + keyFamily.toString() + "\" does not define any time dimension.");
            return null;
        } else {
            String timeFormat = (String)xmlSeriesAtts.get(timeFormatAttribute.getConceptId());
            return timeFormat;
        }

    }
    
    /**
     * Returns null when the frequency dimension or its value is missing; otherwise maps the code
     * to a numeric code that is passed to XMLDateFormat.formatDuration.
     */
    private String inferTimeFormatFromFrequency(MapStack xmlSeriesAtts) {
    	KeyFamilyComponent frequencyDimension = keyFamily.getFrequency();
        if (null == frequencyDimension) {
			componentHelper.logger.log(Level.INFO, componentHelper.logName,  getClass().getSimpleName(), "The keyFamily \"" + keyFamily.toString() + "\" does not define any frequency dimension.");
            return null;
        } else {
            String frequencyCode  = (String)xmlSeriesAtts.get(frequencyDimension.getConceptId());
            if (null == frequencyCode) {
            	debugAttributes(xmlSeriesAtts);
            	return null;
            } else {
            	// H and S share one code, and any other letter yields -1, which is passed on
            	// unchanged.
            	int frequency =  
            			"A".equals(frequencyCode)?602:
            			("H".equals(frequencyCode)?604:
            			  ("S".equals(frequencyCode)?604:
            				("Q".equals(frequencyCode)?608:
            				 ("M".equals(frequencyCode)?610:
            				  ("W".equals(frequencyCode)?616:
             				   ("D".equals(frequencyCode)?102:
            					("N".equals(frequencyCode)?203:
            					-1)))))));
            	String result = XMLDateFormat.formatDuration(frequency); 
            	return result;
            }
        }
		
	}

    /**
     * Logs each entry from topEntryIterator at INFO, so the attributes of a series with no
     * frequency value can be traced.
     */
    private void debugAttributes(MapStack xmlSeriesAtts) {
    	for (Iterator it = xmlSeriesAtts.topEntryIterator(); it.hasNext();) {
    		Map.Entry e = (Map.Entry)it.next();
    		componentHelper.logger.log(Level.INFO, componentHelper.logName, getClass().getSimpleName(), "Series: " + e.toString());
    	}
	}
}

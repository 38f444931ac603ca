/*
 * Turns a stream of structure and data events into one SDMX Case Study XML document, written
 * through the element methods inherited from XMLWriter. The constructor writes the prolog, the
 * interchange handlers open and close the SDMXTimeSeries root with its Header, and each message
 * sits between the MessageBegin and MessageEnd handlers. Code lists, concepts and key families are
 * only buffered and are written at message end. Time series and attributes are merged into the
 * nested dataSet map, which is written and emptied at message end. The key family found at a data
 * message's begin is shared state that the data handlers and the key helpers read, so data events
 * must come after that begin.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TextFormat;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.StructureListener;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.logging.Level;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A writer for SDMX Case Study XML files.
 * 
 * <p>
 * A schema location and a stylesheet can be provided via the "schemaLocation"
 * and "stylesheet" preferences. If one of the preferences is not provided,
 * no schema location or stylesheet will be written, respectively.
 * </p>
 * 
 * <p>
 * The writer is able to write data and definition messages.
 * </p>
 * 
 * <p>
 * Statistical definition messages are written out at the end of the message
 * in the following order: first the list of key families with their
 * dimensions and attributes, then all code lists and at the end all
 * statistical concepts.
 * </p>
 * 
 * <p>
 * Statistical data messages are collected until the end of the message.
 * Time series and attributes are grouped into sibling groups (all keys
 * identical except for the frequency dimension), time series and
 * observations (grouped by timestamp). At the end of the message, the
 * collected data set is written out.
 * </p>
 */
public class CaseStudyXMLWriter
extends XMLWriter
implements StructureListener, DataListener, Constants
{
	/**
	 * One formatter serves all handlers, so each use first sets the pattern or frequency it needs.
	 */
	private final XMLDateFormat xmlDateFormat;
	private final KeyFamilyURIMapping uriMapping;
	/**
	 * Kept so message end can tell definitions from data and can read the data set and key family
	 * ids.
	 */
	private MessageBegin messageBegin;
	/**
	 * Key family of the current data message, found through the Metabase; null for definition
	 * messages, where the data handlers and key helpers cannot run.
	 */
	private KeyFamily keyFamily;
	/**
	 * Filled by initAttributeLists with the key family's components per attachment level; these
	 * lists decide both which map entries become AttVal elements and the order they are written
	 * in.
	 */
	private final Collection dataSetAttributes;
	private final Collection siblingGroupAttributes;
	private final Collection timeSeriesAttributes;
	private final Collection observationAttributes;
	/**
	 * Definition buffers, in arrival order, written and cleared at message end.
	 */
	private final Collection codeLists;
	private final Collection concepts;
	private final Collection keyFamilies;
	/**
	 * Concept id to concept name, used to add a description to the dimensions and attributes of
	 * key families written in the same message.
	 */
	private final Map conceptNames;
	/**
	 * Nested sorted maps: group key to sibling group, series key to series, period to observation,
	 * and concept id to value. Attribute values sit beside the nested maps at each level, and
	 * writeAttributeList removes the listed ones before the loops at message end walk that level.
	 */
	private final Map dataSet;
	
	/**
	 * Create a XML writer with the given name and file name.
	 */
	public CaseStudyXMLWriter(String name, String filename)
	throws java.io.IOException
	{
		super(name, filename);
		this.xmlDateFormat = new XMLDateFormat();
		this.uriMapping = KeyFamilyURIMapping.getInstance();
		this.messageBegin = null;
		this.keyFamily = null;
		this.dataSetAttributes = new java.util.ArrayList();
		this.siblingGroupAttributes = new java.util.ArrayList();
		this.timeSeriesAttributes = new java.util.ArrayList();
		this.observationAttributes = new java.util.ArrayList();
		this.codeLists = new java.util.ArrayList();
		this.concepts = new java.util.ArrayList();
		this.keyFamilies = new java.util.ArrayList();
		this.conceptNames = new java.util.HashMap();
		// A TreeMap makes sibling groups come out in group key order.
		this.dataSet = new TreeMap();
		// Written at construction so the prolog comes before the root element that the
		// InterchangeBegin handler opens.
		writeXMLHeader();
	}

	/**
	 * Create a XML writer with the given name and no file name.
	 */
	public CaseStudyXMLWriter(String name)
	throws java.io.IOException
	{
		// The null file name is handed on to XMLWriter unchanged.
		this(name, null);
	}

	/**
	 * Handles the start of an interchange.
	 *
	 */
	public void handle(InterchangeBegin interchangeBegin)
	{
		try {
			componentHelper.logger.log(Level.INFO,
					componentHelper.logName, "handle( InterchangeBegin )",
					"Begin writing interchange "
					+ interchangeBegin.getIref() + ".");
			// The root stays open until the InterchangeEnd handler closes it, so every message of
			// the interchange nests inside it.
			openElement("SDMXTimeSeries");
			
			// Write schema location and namespace definition
			writeAttribute("xmlns",
					"http://www.SDMX.org/resources/SDMXML/schemas/draft/SDMXML");
			writeAttribute("xmlns:xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			String schema = this.componentHelper.
				getPreference("schemaLocation", null);
			// xsi:schemaLocation holds a namespace and a location separated by a space; the
			// attribute is left out when no preference is set.
			if (schema != null)
				writeAttribute("xsi:schemaLocation",
						"http://www.SDMX.org/resources/SDMXML/schemas/draft/SDMXML "
						+ schema);
			
			openElement("Header");
			writeElement("Name", interchangeBegin.getIref());
			writeElement("Sender", interchangeBegin.getSender());
			writeElement("Receiver", interchangeBegin.getReceiver());
			writeElement("TestIndicator", 
					interchangeBegin.isTest() ? "true" : "false");
			Date preparationDate = interchangeBegin.getPreparationDateTimeAsDate();
			// Prepared is left out when the interchange gives no preparation date.
			if (preparationDate != null) {
				// The pattern is set on each call because the data handlers switch the shared
				// formatter to period formatting.
				xmlDateFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
				String prepDateTimeXML = xmlDateFormat.format(preparationDate);
				writeElement("Prepared", prepDateTimeXML);
			}
			closeElement("Header");
		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "handle( InterchangeBegin )",
					"Output problem.", ioe);
			// On an output failure the error is logged and the writer closed.
			close();
		}
	}
	
	/**
	 * Handles the end of an interchange.
	 *
	 */
	public void handle(InterchangeEnd interchangeEnd)
	{
		try {
			closeElement("SDMXTimeSeries");
			componentHelper.logger.log(Level.INFO,
					componentHelper.logName, "handle( InterchangeEnd )",
					"Ended writing interchange "
					+ interchangeEnd.getIref() + ".");
		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "handle( InterchangeEnd )",
					"Output problem.", ioe);
			close();
		}
	}
	
	/**
	 * Handles the start of a message.
	 *
	 */
	public void handle(MessageBegin messageBegin)
	{
		// Stored before any lookup, so message end can still branch on the message kind when the
		// lookup fails.
		this.messageBegin = messageBegin;
		
		try {
			componentHelper.logger.log(Level.FINE,
					componentHelper.logName, "handle( MessageBegin )",
					"Begin writing Message "
					+ messageBegin.getMref() + ".");
			
			// A data message needs its key family to sort attributes by level, build group keys
			// and name key dimensions.
			if (messageBegin.isStatisticalData()) {
				String maintenanceAgencyId = messageBegin.getMaintenanceAgencyId();
				Metabase metabase = Metabase.getMetabase();
				MaintenanceAgency maintenanceAgency = metabase.getMaintenanceAgency(maintenanceAgencyId);
				if (maintenanceAgency != null) {
					String keyFamilyId = messageBegin.getKeyFamilyId();
					this.keyFamily = maintenanceAgency.getKeyFamily(keyFamilyId);
					// Runs before the null check, so the lists are emptied even when the key
					// family is unknown.
					initAttributeLists();
					if (this.keyFamily != null) {
						// A reference to the key family is written at once, ahead of the Data
						// element that message end writes.
						openElement("StructureDefinition");
						openElement("KeyFamilies");
						openElement("KeyFamily");
						writeAttribute("uniqueID", keyFamilyId);
						writeAttribute("name", this.keyFamily.getName());
						openElement("ExtKeyRef");
						writeAttribute("extKeyURI", uriMapping.xmlns(maintenanceAgencyId, keyFamily));
						writeCharacters(keyFamily.getName());
						closeElement("ExtKeyRef");
						closeElement("KeyFamily");
						closeElement("KeyFamilies");
						closeElement("StructureDefinition");
					} else {
						componentHelper.logger.log(Level.SEVERE,
								componentHelper.logName, "handle( MessageBegin )",
								"Maintenance agengy " + maintenanceAgencyId
								+ " does not know key family \""
								+ keyFamilyId + "\".");					
						// An unknown key family, like an unknown agency below, is logged as severe
						// and closes the output.
						close();
					}
				} else {
					componentHelper.logger.log(Level.SEVERE,
							componentHelper.logName, "handle( MessageBegin )",
							"Unknown maintenance agengy \"" + maintenanceAgencyId
							+ "\".");					
					close();
				}
			} else {
				// clear data structures

				this.keyFamily = null;
				// Definition messages have no key family, so the attribute lists end up empty.
				initAttributeLists();

			}

		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "handle( MessageBegin )",
					"Output problem.", ioe);
			close();
		}
	}

	/**
	 * Handles the end of a message.
	 *
	 */
	public void handle(MessageEnd messageEnd)
	{
		try {
			// Relies on the MessageBegin handler having run. Definitions are written as key
			// families, then code lists, then concepts; empty sections are skipped.
			if (messageBegin.isStatisticalDefinitions()) {
				openElement("StructureDefinition");
				if (!keyFamilies.isEmpty()) {
					openElement("KeyFamilies");
					for (Iterator iterator = keyFamilies.iterator(); iterator.hasNext(); ) {
						KeyFamily keyFamily = (KeyFamily) iterator.next();
						// Runs before conceptNames is cleared below, so dimension and attribute
						// descriptions can use names of concepts from this message.
						write(keyFamily);					
					}
					closeElement("KeyFamilies");
					// Each buffer is cleared after writing so the next message starts empty.
					keyFamilies.clear();
				}
				if (!codeLists.isEmpty()) {
					openElement("CodeLists");
					for (Iterator iterator = codeLists.iterator(); iterator.hasNext(); ) {
						CodeList codeList = (CodeList) iterator.next();
						write(codeList);					
					}
					closeElement("CodeLists");
					codeLists.clear();
				}
				if (!concepts.isEmpty()) {
					openElement("ConceptList");
					for (Iterator iterator = concepts.iterator(); iterator.hasNext(); ) {
						StatisticalConcept concept = (StatisticalConcept) iterator.next();
						write(concept);					
					}
					closeElement("ConceptList");
					concepts.clear();
					conceptNames.clear();
				}
				closeElement("StructureDefinition");				
			} else {
				openElement("Data");
				// A data message with nothing collected yields an empty Data element.
				if (!dataSet.isEmpty()) {
					openElement("DataSet");
					writeAttribute("name", messageBegin.getDataSetId());
					// Data set attribute values are written and removed first, leaving the sibling
					// group maps at the top level.
					writeAttributeList(dataSet, dataSetAttributes);
					writeElement("KeyRef", messageBegin.getKeyFamilyId());
					for (Iterator groupKeys = dataSet.keySet().iterator(); groupKeys.hasNext(); ) {
						String groupKey = (String) groupKeys.next();
						Map siblingGroup = (Map) dataSet.get(groupKey);
						// The walk removes each entry after reading it, so dataSet is empty once
						// the message is written.
						groupKeys.remove();
						openElement("SiblingGroup");
						// The variable dimension is the frequency concept, the one dimension
						// groupKey leaves out.
						writeAttribute("variableDimension", keyFamily.getFrequency().getConceptId());
						writeAttributeList(siblingGroup, siblingGroupAttributes);
						for (Iterator seriesKeys = siblingGroup.keySet().iterator(); seriesKeys.hasNext(); ) {
							String seriesKey = (String) seriesKeys.next();
							Map timeSeries = (Map) siblingGroup.get(seriesKey);
							seriesKeys.remove();
							openElement("TimeSeries");
							writeAttributeList(timeSeries, timeSeriesAttributes);
							// The key follows the series attributes and comes before the
							// observations.
							writeKey(seriesKey);
							if (!timeSeries.isEmpty()) {
								openElement("Observations");
								for (Iterator periods = timeSeries.keySet().iterator(); periods.hasNext(); ) {
									String period = (String) periods.next();
									Map observation = (Map) timeSeries.get(period);
									periods.remove();
									openElement("Observation");
									writeAttributeList(observation, observationAttributes);
									writeElement("Time", period);
									// The observation value is taken out apart from the
									// observation attributes and written as Value after Time; it
									// is omitted when none was stored.
									String value = (String) observation.remove(keyFamily.getObsValue().getConceptId());
									if (value != null)
										writeElement("Value", value);
									closeElement("Observation");
								}
								closeElement("Observations");							
							}
							closeElement("TimeSeries");
						}							
						closeElement("SiblingGroup");
					}
					closeElement("DataSet");
				}
				closeElement("Data");
			}
			componentHelper.logger.log(Level.FINE,
					componentHelper.logName, "handle( MessageBegin )",
					"End writing message "
					+ messageEnd.getMref() + ".");
		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "handle( MessageEnd )",
					"Output problem.", ioe);
			close();
		}
	}

	public void handle(CodeList codeList)
	{
		// Only buffered; the MessageEnd handler writes it.
		codeLists.add(codeList);
	}

	private void write(CodeList codeList)
	{
		String id = codeList.getId();
		
		try {
			openElement("CodeList");
			writeAttribute("uniqueID", id);

			String name = codeList.getName();
			// Empty names and descriptions are left out.
			if (!"".equals(name))
				writeAttribute("name", name);

			String description = codeList.getDescription();
			if (!"".equals(description))
				writeAttribute("description", description);
				
			openElement("Codes");

			Iterator values = codeList.codeValueIterator();
			Iterator descriptions = codeList.codeDescriptionIterator();

			// Values and descriptions are walked in step, and the walk stops at the shorter list,
			// so unpaired entries are dropped.
			while (values.hasNext() && descriptions.hasNext()) {

				String value = (String) values.next();

				openElement("Code");
				writeElement("Value", value);

				String desc = (String) descriptions.next();
				if (!"".equals(desc))
					writeElement("Description", desc);

				closeElement("Code");
			}
			closeElement("Codes");

			closeElement("CodeList");
		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "handle( CodeList )",
					"Output problem.", ioe);
			close();
		}
	}
	
	public void handle(StatisticalConcept statisticalConcept)
	{
		concepts.add(statisticalConcept);
		// The name is kept so components of key families written in this message can show it as a
		// description.
		conceptNames.put(statisticalConcept.getId(), statisticalConcept.getName());
	}

	private void write(StatisticalConcept statisticalConcept)
	{
		String id = statisticalConcept.getId();
		
		try {
			openElement("Concept");
			writeElement("Identifier", id);

			String name = statisticalConcept.getName();
			// A concept with an empty name gets no Label.
			if (!"".equals(name))
				writeElement("Label", name);
			
			closeElement("Concept");
		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "handle( StatisticalConcept )",
					"Output problem.", ioe);
			close();
		}
	}
	
	public void handle(KeyFamily keyFamily)
	{
		// Only buffered; the MessageEnd handler writes it.
		keyFamilies.add(keyFamily);
	}

	private void write(KeyFamily keyFamily)
	{
		String id = keyFamily.getId();
		
		try {
			openElement("KeyFamily");
			writeAttribute("uniqueID", id);
			String name = keyFamily.getName();
			if (!"".equals(name))
				writeAttribute("name", name);
			
			String description = keyFamily.getDescription();
			if (!"".equals(description))
				writeAttribute("description", description);
			
			openElement("Components");
			// Key structure dimensions, array cells other than the observation value, and
			// attributes become components; all other components are skipped.
			for (Iterator iterator = keyFamily.componentIterator(); iterator.hasNext(); ) {
				KeyFamilyComponent component = (KeyFamilyComponent) iterator.next();
				if (component.isKeyStructureDimension() || 
					(component.isArrayCell() && keyFamily.getObsValue() != component) ||
					component.isAttribute()
				)
					write(component, keyFamily);
			}
			closeElement("Components");

			closeElement("KeyFamily");
		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "handle( KeyFamily )",
					"Output problem.", ioe);
			close();
		}
	}
	
	/**
	 * Handle a time series with all its {@link Int.ecb.gesmescb.Observation observation}s.
	 * 
	 *
	 */
	public void handle(TimeSeries timeSeries)
	{
		RegularInterval range = timeSeries.getInterval();
		// A series with no interval or a zero-size interval adds nothing, not even an empty series
		// entry.
		if (range == null || range.getSize() == 0) {
			return;
		}

		String key= timeSeries.getKey();
		// The group key leaves out the frequency value, so two series that differ only in
		// frequency share a group; with frequency first, keys M.A.B and Q.A.B both fall into the
		// group made of A and B.
		String groupKey = groupKey(key);
		if (!dataSet.containsKey(groupKey))
			dataSet.put(groupKey, new TreeMap());
		Map siblingGroup = (Map) dataSet.get(groupKey);
		if (!siblingGroup.containsKey(key))
			siblingGroup.put(key, new TreeMap());
		Map series = (Map) siblingGroup.get(key);
		
		// The same fixed frequency code is used in the attribute handler, so periods from series
		// and from attributes format to equal strings and merge into the same observation map.
		xmlDateFormat.setFrequency(102);
		Iterator intervals = range.iterator();
		Iterator observations = timeSeries.observationIterator();
		// Intervals and observations are paired in step; leftovers on either side are ignored.
		while (intervals.hasNext() && observations.hasNext()) {
			RegularInterval interval = (RegularInterval) intervals.next();
			Observation observation = (Observation) observations.next();

			Date time = interval.getBegin();
			String period = xmlDateFormat.format(time);
			
			// Empty observations make no entry, so they produce no Observation element.
			if (observation.isEmpty())
				continue;
			
			if (!series.containsKey(period))
				series.put(period, new TreeMap());
			Map obs = (Map) series.get(period);
			
			Object oldValue = null;
			Object oldStatus = null;
			Object oldConf = null;
			Object oldPreBreak = null;
			
			String value = observation.getValue();
			KeyFamilyComponent obsValue = keyFamily.getObsValue();
			if (obsValue != null)
				oldValue = obs.put(obsValue.getConceptId(), observation.hasMissingValue() ? "NaN" : value);
			
			String status = observation.getStatus();
			KeyFamilyComponent obsStatus = keyFamily.getObsStatus();
			if (obsStatus != null)
				oldStatus = obs.put(obsStatus.getConceptId(), status);
				
			String conf = observation.getConfidentiality();
			KeyFamilyComponent obsConf = keyFamily.getObsConf();
			if (obsConf != null)
				oldConf = obs.put(obsConf.getConceptId(), conf);
				
			String preBreak = observation.getPreBreakValue();
			KeyFamilyComponent obsPreBreak = keyFamily.getObsPreBreak();
			if (obsPreBreak != null)
				oldPreBreak = obs.put(obsPreBreak.getConceptId(), observation.hasMissingPreBreakValue() ? "NaN" : preBreak);

			// The warning is raised only when an earlier value sat at the same period; the earlier
			// status, confidentiality and pre-break values go with it.
			if (oldValue != null)
				componentHelper.logger.log(Level.WARNING,
						componentHelper.logName,
						"handle( TimeSeries )",
						"Time series " + key					
						+ " overwrites previous observation " + oldValue + ":"
						+ oldStatus + ":" + oldConf + ":" + oldPreBreak
						+ " with " + observation + " at " + period + ".",
						timeSeries);
		}
	}

	/**
	 * Handle attribute elements. If the attributes are splitted into sets
	 * of sibling groups, time series and observations, these sets are build
	 * for each sibling group. At the end, these sets are completely 
	 * written out.
	 * 
	 */
	public void handle(Attribute attribute)
	{
		String name = attribute.getName();
		String value = attribute.getValue();
		// The component's attachment level decides how deep in dataSet the value is stored.
		KeyFamilyComponent component = keyFamily.getComponent(name);

		// Data set values go at the top level, next to the group keys.
		if (component.isAttachedToDataSet())
			dataSet.put(name, value);
		else {
			String key = attribute.getKey();
			String groupKey = groupKey(key);
			if (!dataSet.containsKey(groupKey))
				dataSet.put(groupKey, new TreeMap());
			Map siblingGroup = (Map) dataSet.get(groupKey);
			// Sibling group values go in the group map, next to the series keys.
			if (component.isAttachedToSiblingGroup())
				siblingGroup.put(name, value);
			else {
				if (!siblingGroup.containsKey(key))
					siblingGroup.put(key, new TreeMap());
				Map series = (Map) siblingGroup.get(key);
				if (component.isAttachedToTimeSeries())
					series.put(name, value);
				else {
					// Observation attributes are placed by the begin of their interval, formatted
					// as in the TimeSeries handler, so they join that observation's entry.
					RegularInterval interval = attribute.getInterval();
					
					xmlDateFormat.setFrequency(102);
					Date time = interval.getBegin();
					String period = xmlDateFormat.format(time);
					if (!series.containsKey(period))
						series.put(period, new TreeMap());
					Map obs = (Map) series.get(period);

					obs.put(name, value);
				}
			}
		}
	}
	
	private void writeXMLHeader()
	{
		componentHelper.logger.log(Level.FINE, componentHelper.logName,
			"writeXMLHeader()", "Writing header.");
	
		try {
			// Raw output, since this runs from the constructor before any element is open.
			writeRaw("<!-- SDMX Case Study's draft XML from Gesmes/TS Suite -->");
			writeRaw(NEW_LINE);
			writeRaw("<!-- @(#)$Id: CaseStudyXMLWriter.java,v 1.5 2008/02/25 09:50:17 jdoe Exp $ -->");
			writeRaw(NEW_LINE);
			String stylesheetURI = this.componentHelper.
				getPreference("stylesheet", null);
			// The stylesheet instruction is written only when the preference is set.
			if (stylesheetURI != null) {
				writeRaw("<?xml-stylesheet href=\"" + stylesheetURI + "\""
					+ " type=\"text/xsl\"" + " media=\"screen,html\"?>");
				writeRaw(NEW_LINE);
			}
			writeRaw(NEW_LINE);
		} catch (IOException ioe) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "writeXMLHeader",
					"Output problem.", ioe);
			close();
		}
	}
	
	private void write(KeyFamilyComponent component, KeyFamily keyFamily)
	throws IOException
	{
		String id = component.getConceptId();
		
		String codeListId = component.getCodeListId();
		
		// Key structure dimensions, and time dimensions other than the key family's time format
		// component, become Dimension elements; all other components become Attribute elements.
		if (component.isKeyStructureDimension() ||
			(component.isTimeDimension() && component != keyFamily.getTimeFormat())) {
			openElement("Dimension");
			writeAttribute("conceptName", id);
			if (conceptNames.containsKey(id))
				writeAttribute("description", (String) conceptNames.get(id));
			writeAttribute("representation", codeListId);
			closeElement("Dimension");
		} else {
			openElement("Attribute");
			writeAttribute("conceptName", id);
			if (conceptNames.containsKey(id))
				writeAttribute("description", (String) conceptNames.get(id));
			
			
			String attachmentLevel;
			// Array cells and observation attachment are tested first, so an array cell always
			// reports Observation; a component with none of the flags falls back to its own level
			// string.
			if (component.isArrayCell() || component.isAttachedToObservation())
				attachmentLevel = "Observation";
			else if (component.isAttachedToTimeSeries())
				attachmentLevel = "TimeSeries";
			else if (component.isAttachedToSiblingGroup())
				attachmentLevel = "SiblingGroup";
			else if (component.isAttachedToDataSet())
				attachmentLevel = "DataSet";
			else
				attachmentLevel = component.getAttachmentLevel();
			writeAttribute("assignmentLevel", attachmentLevel);
			
			
			String usage;
			// The observation value and time format components are always Mandatory, whatever
			// their own flag says.
			if (component.isMandatory() || component == keyFamily.getObsValue() || component == keyFamily.getTimeFormat())
				usage = "Mandatory";
			else
				usage = "Optional";
			writeAttribute("assignmentStatus", usage);

			// A code list id makes the attribute Coded; without one, the text format gives Numeric
			// or String, and with no format neither is written.
			if (!"".equals(codeListId)) {
				writeElement("Coded", codeListId);
			} else {
				TextFormat format = component.getTextFormat();
				if (format != null) {
					// character type 2: numeric text format
					if (2 == format.getCharacterType()) {
						openElement("Numeric");
						writeAttribute("maxlength", Integer.toString(format.getReferenceLength()));
						// Decimals is always written as 0.
						writeAttribute("decimals", Integer.toString(0));
						closeElement("Numeric");
					} else {
						openElement("String");
						writeAttribute("maxlength", Integer.toString(format.getReferenceLength()));
						closeElement("String");
					}
				}			
			}

			closeElement("Attribute");
		}
	}
	
	private void writeKey(String key)
	throws IOException
	{
		openElement("Key");
		// Dimensions and key tokens are paired in order; an empty token gets no KeyValue, and
		// extras on either side are ignored.
		Iterator dimensions = keyFamily.keyStructureIterator();
		Iterator values = new KeyTokenizer(key);
		while (dimensions.hasNext() && values.hasNext()) {
			KeyFamilyComponent dimension = (KeyFamilyComponent) dimensions.next();
			String value = (String) values.next();
			if ("".equals(value))
				continue;
			openElement("KeyValue");
			writeAttribute("name", dimension.getConceptId());
			writeElement("Value", value);
			closeElement("KeyValue");									
		}
		closeElement("Key");
	}
	
	private void writeAttributeList(Map attributeMap, Collection components)
	throws IOException
	{
		// AttributeList is opened on the first value found, so no empty list is written.
		boolean wroteAttributeList = false;
		// Output order follows the component list, not the map; each written entry is removed from
		// the map.
		for (Iterator iterator = components.iterator(); iterator.hasNext(); ) {
			KeyFamilyComponent component = (KeyFamilyComponent) iterator.next();
			String id  = component.getConceptId();
			String value = (String) attributeMap.remove(id);
			if (value != null) {
				if (!wroteAttributeList) {
					openElement("AttributeList");
					wroteAttributeList = true;
				}
				openElement("AttVal");
				writeAttribute("name", id);
				writeElement("Value", value);
				closeElement("AttVal");
			}							
		}
		if (wroteAttributeList)
			closeElement("AttributeList");
	}

	/**
	 * Joins the values of every non-frequency dimension with the key separator and cuts the
	 * trailing separator; e.g. tokens M, U2, EUR with frequency first give U2 and EUR joined. If
	 * no values remain, the empty string is returned.
	 */
	private String groupKey(String seriesKey)
	{
		StringBuffer groupKey = new StringBuffer();
		for (Iterator dimensions = keyFamily.keyStructureIterator(), dimensionValues = new KeyTokenizer(seriesKey);
			 dimensions.hasNext() && dimensionValues.hasNext(); ) {
			KeyFamilyComponent dimension = (KeyFamilyComponent) dimensions.next();
			String value = (String) dimensionValues.next();
			if (!dimension.isFrequencyDimension()) {
				groupKey.append(value);
				groupKey.append(TimeSeries.KEY_SEPARATOR);
			}
		}
		if (groupKey.length() > 0)
			groupKey.setLength(groupKey.length()-1);
		return groupKey.toString();
	}
	
	/**
	 * Sorts the key family's components by attachment level for writeAttributeList. Array cells
	 * other than the observation value always go to the observation list; attributes are tested
	 * for observation, series, group and data set level in that order, and a component matching
	 * none joins no list.
	 */
	private void initAttributeLists()
	{
		dataSetAttributes.clear();
		siblingGroupAttributes.clear();
		timeSeriesAttributes.clear();
		observationAttributes.clear();
		if (keyFamily == null)
			return;
		for (Iterator iterator = keyFamily.componentIterator(); iterator.hasNext(); ) {
			KeyFamilyComponent component = (KeyFamilyComponent) iterator.next();
			if (component.isArrayCell() || component.isAttribute()) {
				if (component.isAttachedToObservation() || (component.isArrayCell() && component != keyFamily.getObsValue()))
					observationAttributes.add(component);
				else if (component.isAttachedToTimeSeries())
					timeSeriesAttributes.add(component);
				else if (component.isAttachedToSiblingGroup())
					siblingGroupAttributes.add(component);
				else if (component.isAttachedToDataSet())
					dataSetAttributes.add(component);
			}
		}
	}
	
}

/*
 * Turns a stream of parsed interchange events into Gesmes/TS-XML text: the handle methods are
 * callbacks that write parts of the output through the inherited element and attribute writers.
 * Calls are expected in this order: interchange begin, then for each message a message begin,
 * structure items (code lists, concepts, key families) and data items (time series and
 * attributes), then message end and interchange end. The data part is a small state machine held
 * in cubeStatus, together with the open group key, series key and observation interval. Each time
 * series or attribute call closes and opens DataSet, Group, Series, Obs and attribute elements
 * until the open element fits the incoming item, and message end unwinds them all. The current key
 * family supplies the dimensions, time concepts and array cells that turn keys, intervals and
 * observations into XML attributes, and any IOException is logged and the writer closed.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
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
import Int.ecb.gesmescb.time.Interval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.logging.Level;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Writes an interchange as a Gesmes/TS-XML file.
 *
 */
public class GesmesTSXMLWriter extends XMLWriter
	implements StructureListener, DataListener, Constants {

	/**
	 * Cube states, each naming the set of data elements currently open. The values combine bit
	 * 0x01 for DataSet, 0x02 for Group, 0x04 for Series, 0x08 for Obs and 0x10 for an attribute
	 * element, e.g. DS_SG_TS_OBS = 0x01|0x02|0x04|0x08 = 0x0f, though the code only compares whole
	 * values. NONE means no DataSet element is open.
	 */
	private static final int NONE   = 0x00;
	private static final int DS     = 0x01;	//	<DataSet>
	private static final int DS_TS  = 0x05;	//	<Series>
	private static final int DS_TS_OBS = 0x0d;	//	<Obs>
	private static final int DS_SG = 0x03;	//	<Group>
	private static final int DS_SG_TS = 0x07;	//	<Series>
	private static final int DS_SG_TS_OBS = 0x0f;	//	<Obs>
	private static final int DS_ATT = 0x11;	//	<DataSetAtt>
	private static final int DS_TS_ATT = 0x15;	//	<SeriesAtt>
	private static final int DS_SG_ATT = 0x13;	//	<GroupAtt>
	private static final int DS_SG_TS_ATT = 0x17;	//	<SeriesAtt>

	private final XMLDateFormat xmlDateFormat = new XMLDateFormat();
	/**
	 * Consulted in handle(MessageBegin) for the base of the key family schema location.
	 */
	private final KeyFamilyURIMapping uriMapping = KeyFamilyURIMapping.getInstance();

	/**
	 * Set at each message begin; goes into the key family URN written by handle(KeyFamily) and
	 * into the xmlns of every DataSet element.
	 */
	private String currentMaintenanceAgencyId = null;
	/**
	 * Current key family, replaced at message begin (null when the message names none) and by
	 * handle(KeyFamily). The data handlers and write helpers dereference it without a null check,
	 * so data items need one to be set.
	 */
	private KeyFamily keyFamily = null;
	/**
	 * Built from the key family and passed to openElement for Series, Group, Obs and the attribute
	 * elements; null when the message names no key family.
	 */
	private Comparator conceptIdComparator = null;
	/**
	 * True for a delete message: no time format attribute is written on a series, and observation
	 * intervals keep being written after the observations run out.
	 */
	private boolean isDeleteMessage = false;

	/*
	 * cube status
	 *
	 *  DS---<DataSet>--DS_TS--<Series>--DS_TS_OBS--<Obs>
	 *   |                 |
	 *   |                 +--DS_TS_ATT--<SeriesAtt>
	 *   |
	 *   +--DS_ATT--<DataSetAtt>
	 *   |
	 *   +--DS_SG---<Group>--DS_SG_TS--<Series>--DS_SG_TS_OBS--<Obs>
	 *             |                     |
	 *             |                     +--DS_SG_TS_ATT--<SeriesAtt>
	 *             |
	 *             +--DS_SG_ATT--<GroupAtt>
	 */
	private int cubeStatus = NONE;

	/**
	 * Key of current key group.
	 */
	private String sgKey = null;

	/**
	 * Key of current series.
	 */
	private String tsKey = null;

	/**
	 * Interval of current observation.
	 */
	private RegularInterval obsInterval;

	/**
	 * Whether the open Series already carries the time format attribute. It is false when the
	 * Series was opened without a range or in a delete message, so a later call with the same key
	 * and a range can still add it; every place that opens a Series sets or resets it.
	 */
	private boolean timeFormatWritten = false;
  

        /**
         * Opens the output through XMLWriter and writes the header at once, so its comments and
         * optional stylesheet instruction precede the Envelope written by the first handle call.
         */
        public GesmesTSXMLWriter(String name, String filename )
                throws IOException{
          super( name, filename );
          writeXMLHeader();
        }

	/**
	 * Construct a new <code>GesmesTSXMLWriter</code> without a file name.
	 */
	public GesmesTSXMLWriter(String name )
				 throws IOException{
          // The null file name is passed on to the XMLWriter constructor, which decides what
          // output that selects.
          this( name, null );
	}

	/**
	 * Writes the beginning of the interchange envelope.
	 */
	public void handle( InterchangeBegin interchangeBegin ){
		try{

                  this.componentHelper.logger.log( Level.INFO, this.componentHelper.logName, "handle( InterchangeBegin )","Begin writing interchange " + interchangeBegin.getIref() + ".");
			// The outer Envelope stays open until handle(InterchangeEnd); its namespace attributes
			// must be written before any child element.
			openElement( "Envelope" );
			writeAttribute( "id", interchangeBegin.getIref() );
			// xmlns and xmlns:gesmes both name the gesmes namespace, so unprefixed and
			// gesmes-prefixed element names mean the same.
			writeAttribute( "xmlns", "http://www.gesmes.org/xml/2002-08-01" );
			writeAttribute( "xmlns:gesmes", "http://www.gesmes.org/xml/2002-08-01" );
			writeAttribute( "xmlns:edifact", "http://www.gesmes.org/xml/edifact/2002-08-01" );
			writeAttribute( "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );


			// Both schema locations are optional preferences. When either is set,
			// xsi:schemaLocation lists namespace and location pairs separated by spaces, e.g. both
			// set gives the gesmes namespace, its location, the edifact namespace and its
			// location; with only the edifact one set, the value starts with a space.
			String gesmesSchema = this.componentHelper.getPreference( "gesmes.schemaLocation", null );
			String edifactSchema = this.componentHelper.getPreference( "edifact.schemaLocation", null );

			if( gesmesSchema != null || edifactSchema != null ){
				writeAttribute( "xsi:schemaLocation", (gesmesSchema != null ? "http://www.gesmes.org/xml/2002-08-01 " + gesmesSchema : "") + (edifactSchema != null ? " http://www.gesmes.org/xml/edifact/2002-08-01 " + edifactSchema : ""));
			}

			// An empty test element marks a test interchange.
			if( interchangeBegin.isTest() ){
				writeElement( "test", "" );
			}

			//  Format prepared date and time
			this.xmlDateFormat.applyPattern( "yyyy-MM-dd'T'HH:mm:ss" );

			//  <prepared>
			Date preparationDate = interchangeBegin.getPreparationDateTimeAsDate();
			// prepared is left out when no preparation date is available as a Date.
			if( preparationDate != null ){
				String prepDateTimeXML = this.xmlDateFormat.format( preparationDate );
				writeElement( "prepared", prepDateTimeXML );
			}

			//  <Sender id="">
			openElement( "Sender" );
			// The Sender id is always written, even when empty, while Receiver below is left out
			// when its id is the empty string.
			writeAttribute( "id", interchangeBegin.getSender() );
			closeElement( "Sender" );

			//  <Receiver id="">
			String receiverId = interchangeBegin.getReceiver();
			if( !"".equals( receiverId ) ){
				openElement( "Receiver" );
				writeAttribute( "id", receiverId );
				closeElement( "Receiver" );
			}
		}
		catch( IOException ioe ){
                  // Output errors are logged rather than rethrown, since these handle methods
                  // declare no checked exceptions, and the writer is closed.
                  this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( InterchangeBegin )","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes the end of the interchange envelope.
	 */
	public void handle( InterchangeEnd interchangeEnd ){
		try{
			// Closes the Envelope opened in handle(InterchangeBegin); each message's Envelope must
			// already be closed by handle(MessageEnd) for the nesting to match.
			closeElement( "Envelope" );

                  this.componentHelper.logger.log( Level.INFO, this.componentHelper.logName, "handle( InterchangeEnd )","Ended writing interchange " + interchangeEnd.getIref() + ".");
		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( InterchangeEnd )","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes the beginning of the message.
	 */
	public void handle( MessageBegin messageBegin ){
		// Stored before the try so that later calls see this message's agency id and delete flag
		// even when writing below fails.
		this.currentMaintenanceAgencyId = messageBegin.getMaintenanceAgencyId();
		this.isDeleteMessage = messageBegin.isDeleteAction();

		try{

			this.componentHelper.logger.log( Level.FINE, this.componentHelper.logName, "handle( MessageBegin )","Begin writing Message " + messageBegin.getMref() + "." );
			// Each message gets its own Envelope element inside the interchange Envelope, closed
			// again in handle(MessageEnd).
			openElement( "Envelope" );
			writeAttribute( "id", messageBegin.getMref() );

			// A key family is looked up only when the message names one; otherwise the stored key
			// family and comparator are cleared below.
			if( !"".equals( messageBegin.getKeyFamilyId() ) ){
				//  retrieve keyFamily
				String maintenanceAgencyId = messageBegin.getMaintenanceAgencyId();
				// The key family is resolved through its maintenance agency in the Metabase; an
				// unknown agency or key family is logged as severe and the writer closed, while
				// the rest of this method still runs.
				Metabase metabase = Metabase.getMetabase();
				MaintenanceAgency maintenanceAgency = metabase.getMaintenanceAgency( maintenanceAgencyId );
				if( maintenanceAgency != null ){
					String keyFamilyId = messageBegin.getKeyFamilyId();
					keyFamily = maintenanceAgency.getKeyFamily( keyFamilyId );
					if( keyFamily != null ){
						// The comparator depends on the key family, so it is rebuilt with each new
						// one.
						conceptIdComparator = new ConceptIdComparator( keyFamily );
					}
					else{
						this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( MessageBegin )","Maintenance agengy " + maintenanceAgencyId + " does not know key family \"" + keyFamilyId + "\"." );
						close();
					}
				}
				else{
					this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( MessageBegin )","Unknown maintenance agengy \"" + maintenanceAgencyId + "\"." );
					close();
				}

				String keyFamilySchema;
				// The schema base comes from the URI mapping for this agency and key family, or
				// else from the defaultEntryPoint preference. The attribute is base + agency id +
				// "/" + key family id + a fixed version suffix, and it is skipped when the base is
				// null.
				if( this.uriMapping != null ){
					keyFamilySchema = uriMapping.schemaLocation( maintenanceAgencyId, keyFamily );
				}
				else{
					keyFamilySchema = this.componentHelper.getPreference( "defaultEntryPoint", "https://registry.example/ws/rest/schema/datastructure/" );
				}

				if( keyFamilySchema != null ){
					writeAttribute( "xsi:schemaLocation", keyFamilySchema + maintenanceAgencyId + "/" + messageBegin.getKeyFamilyId() + "/1.0/?version=2.0" );
				}
			}
			else{
				keyFamily = null;
				conceptIdComparator = null;
			}

			// name carries the message identity only when that is non-empty.
			String subject = messageBegin.getIdentity();
			if( !"".equals( subject ) ){
				writeElement( "name", messageBegin.getIdentity() );
			}

			//  Format prepared date and time
			this.xmlDateFormat.applyPattern( "yyyy-MM-dd'T'HH:mm:ss" );

			//  <prepared>
			Date extractionDate = messageBegin.getExtractionDateTimeAsDate();
			// The date-time pattern applied just above is needed again for every message, because
			// writeTimePeriod reconfigures the shared formatter while writing observation periods.
			if( extractionDate != null ){
				String extractDateTimeXML = this.xmlDateFormat.format( extractionDate );
				writeElement( "prepared", extractDateTimeXML );
			}

			//  <Sender id="">
			openElement( "Sender" );
			writeAttribute( "id", messageBegin.getSender() );

			//  <Contact>+
			Iterator iterator = messageBegin.contactIterator();
			// One Contact element per contact, each with name, department, role and one element
			// per contact channel.
			while( iterator.hasNext() ){
				Contact contact = (Contact)iterator.next();

				openElement( "Contact" );

				//  <name>?
				writeElement( "name", contact.getName() );

				//  <department>?
				writeElement( "department", contact.getIdentity() );

				//  <role>?
				String role;
				// The four known role flags are tested in this order and the first that holds
				// wins; any other function is written as it stands and logged as a warning.
				if( contact.isResponsibleForInformationProduction() ){
					role = "Responsible for Information Production";
				}
				else if( contact.isHeadOfInformationProduction() ){
					role = "Head of Information Production";
				}
				else if( contact.isResponsibleForDataProcessing() ){
					role = "Responsible for Data Processing";
				}
				else if( contact.isHeadOfDataProcessing() ){
					role = "Head of Data Processing";
				}
				else{
					role = contact.getFunction();
					this.componentHelper.logger.log( Level.WARNING, this.componentHelper.logName, "handle( MessageBegin )","Contact function \"" + contact.getFunction() + "\" is not known." );
				}
				writeElement( "role", role );

				//  <ContactChannel>?
				Iterator channels = contact.channelIterator();
				while( channels.hasNext() ){
					ContactChannel channel = (ContactChannel)channels.next();

					String media;
					// The channel type picks the element name: an e-mail address becomes a uri
					// element with a mailto: prefix, and an unknown type is itself used as the
					// element name, with a warning.
					if( channel.isEmailAddress() ){
						media = "uri";
					}
					else if( channel.isFaxNumber() ){
						media = "fax";
					}
					else if( channel.isTelephoneNumber() ){
						media = "telephone";
					}
					else if( channel.isX400Address() ){
						media = "x400";
					}
					else{
						media = channel.getType();
						this.componentHelper.logger.log( Level.WARNING, this.componentHelper.logName, "handle( MessageBegin )","Contact channel type \"" + channel.getType() + "\" is not known." );
					}

					writeElement( media, channel.isEmailAddress() ? "mailto:" + channel.getNumber() : channel.getNumber() );
				}

				closeElement( "Contact" );
			}

			closeElement( "Sender" );

			//  <Receiver id="">
			String receiverId = messageBegin.getReceiver();
			if( !"".equals( receiverId ) ){
				openElement( "Receiver" );
				writeAttribute( "id", receiverId );
				closeElement( "Receiver" );
			}

			//  <reportingBegin>? <reportingEnd>?
			Interval reportingInterval = messageBegin.getReportingPeriodAsInterval();
			// reportingBegin and reportingEnd are written together, with the same date-time
			// pattern as prepared, and only when the reporting period is available as an interval.
			if( reportingInterval != null ){
				String periodBegin = this.xmlDateFormat.format( reportingInterval.getBegin() );
				String periodEnd = this.xmlDateFormat.format( reportingInterval.getEnd() );
				writeElement( "reportingBegin", periodBegin );
				writeElement( "reportingEnd", periodEnd );
			}

			//  <dataSetId>?
			if( !"".equals( messageBegin.getDataSetId() ) ){
				writeElement( "dataSetId", messageBegin.getDataSetId() );
			}

			//  <action>?
			String action;
			// An empty action writes nothing; otherwise the known kinds map to update, delete or
			// test, and an unknown action is logged as severe and also left out.
			if( "".equals( messageBegin.getAction() ) ){
				action = "";
			}
			else if( messageBegin.isUpdateOrReplaceAction() ){
				action = "update";
			}
			else if( messageBegin.isDeleteAction() ){
				action = "delete";
			}
			else if( messageBegin.isTestingAction() ){
				action = "test";
				this.componentHelper.logger.log( Level.WARNING, this.componentHelper.logName, "handle( MessageBegin )","Using deprecated test action.", messageBegin );
			}
			else{
				action = "";
				this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( MessageBegin )","Message action \"" + messageBegin.getAction() + "\" is not known.", messageBegin );
			}
			if( !"".equals( action ) ){
				writeElement( "action", action );
			}

			//  <Extension>?
			openElement( "Extension" );
			//  <edifact:maintenanceAgencyId>
			writeElement( "edifact:maintenanceAgencyId", messageBegin.getMaintenanceAgencyId() );
			// The Extension element always carries the maintenance agency id, and carries the key
			// family id only when the message names one.
			if( !"".equals( messageBegin.getKeyFamilyId() ) ){
				//  <edifact:keyFamilyId>
				writeElement( "edifact:keyFamilyId", messageBegin.getKeyFamilyId() );
			}
			closeElement( "Extension" );
		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( MessageBegin )","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes the end of the message.
	 */
	public void handle( MessageEnd messageEnd ){
		try{
			// Open cube elements are closed first so the DataSet and its children end inside this
			// message's Envelope; this also returns cubeStatus to NONE, so the next message starts
			// a fresh DataSet.
			closeAllCubeElements();

			closeElement( "Envelope" );

			this.componentHelper.logger.log( Level.FINE, this.componentHelper.logName, "handle( MessageBegin )","End writing message " + messageEnd.getMref() + "." );

		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( MessageEnd )","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes a list of values and their corresponding descriptions.
	 */
	public void handle( CodeList codeList ){
		final String id = codeList.getId();

		try{
			//  <CodeList id="">
			openElement( "CodeList" );
			writeAttribute( "id", id );

			String name = codeList.getName();
			if( !"".equals( name ) ){
				//  <name>
				writeElement( "name", name );
			}

			String description = codeList.getDescription();
			if( !"".equals( description ) ){
				//  <description>
				writeElement( "description", description );
			}

			//  "code value" + "description"*
			Iterator values = codeList.codeValueIterator();
			// Values and descriptions are read in step as parallel lists; the loop stops at the
			// shorter one, and an empty description leaves the Code element with only its value
			// attribute.
			Iterator descriptions = codeList.codeDescriptionIterator();
			while( values.hasNext() && descriptions.hasNext() ){

				String value = (String)values.next();

				//  <Code value="">
				openElement( "Code" );
				writeAttribute( "value", value );

				String desc = (String)descriptions.next();
				if( !"".equals( desc ) ){
					//  <description>
					writeElement( "description", desc );
				}

				closeElement( "Code" );
			}

			//  </CodeList>
			closeElement( "CodeList" );

		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( CodeList )","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes the statistical concept.
	 */
	public void handle( StatisticalConcept statisticalConcept ){
		// <Concept id=""
		final String id = statisticalConcept.getId();

		try{
			// name and description are optional and are left out when empty.
			openElement( "Concept" );
			writeAttribute( "id", id );

			//  <name>?
			String name = statisticalConcept.getName();
			if( !"".equals( name ) ){
				writeElement( "name", name );
			}

			//  <description>?
			String description = statisticalConcept.getDescription();
			if( !"".equals( description ) ){
				writeElement( "description", description );
			}


			closeElement( "Concept" );
		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( StatisticalConcept )","Output problem.", ioe );
			close();
		}
	}


	/**
	 * Writes the key family.
	 */
	public void handle( KeyFamily keyFamily ){
		// Replaces the key family fetched at message begin, so later data calls of this message
		// use this structure.
		this.keyFamily = keyFamily;

		final String id = keyFamily.getId();

		try{
			//  <KeyFamily id="">
			openElement( "KeyFamily" );
			writeAttribute( "id", id );

			//  <name>?
			String name = keyFamily.getName();
			if( !"".equals( name ) ){
				writeElement( "name", name );
			}

			//  <description>?
			String description = keyFamily.getDescription();
			if( !"".equals( description ) ){
				writeElement( "description", description );
			}

			//  <uri>
			writeElement( "uri", "urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=" + this.currentMaintenanceAgencyId + ":" + id + "(1.0):compact" );

			//  <Concept>+
			Iterator iterator = keyFamily.componentIterator();
			// First pass: one Concept element per component, in iterator order, through
			// write(KeyFamilyComponent).
			while( iterator.hasNext() ){
				KeyFamilyComponent component = (KeyFamilyComponent)iterator.next();

				write( component );
			}

			// Second pass sorts concept ids into four levels, index 0 observation, 1 series, 2
			// group and 3 data set: each dimension list holds the dimensions that identify that
			// level, and each attribute list holds the attributes attached there. Ids are joined
			// with trailing spaces and trimmed on output.
			StringBuffer[] dimensions = new StringBuffer[ 4 ];
			StringBuffer[] attributes = new StringBuffer[ 4 ];
			for( int i = 0; i < 4; i++ ){
				dimensions[i] = new StringBuffer();
				attributes[i] = new StringBuffer();
			}

			//  <Level dimensions="" attributes="">+
			iterator = keyFamily.componentIterator();
			while( iterator.hasNext() ){
				KeyFamilyComponent component = (KeyFamilyComponent)iterator.next();

				String conceptId = component.getConceptId();

				// A key dimension, or a time dimension other than the time format, goes to level
				// 0; non-time ones also go to level 1, and all but the frequency to level 2, while
				// level 3 gets no dimensions. E.g. key dimensions A and B, B being the frequency,
				// plus time period T give "A B T", "A B" and "A".
				if( component.isKeyStructureDimension() ||
						( component.isTimeDimension() && component != keyFamily.getTimeFormat() ) ){
					dimensions[0].append( conceptId );
					dimensions[0].append( ' ' );

					if( !component.isTimeDimension() ){
						dimensions[1].append( conceptId );
						dimensions[1].append( ' ' );

						if( component != keyFamily.getFrequency() ){
							dimensions[2].append( conceptId );
							dimensions[2].append( ' ' );
						}
					}
				}
				else if( component.isAttachedToObservation() ||
							component.isArrayCell() ){
					// Array cells count as observation-level attributes, next to components
					// attached to the observation.
					attributes[0].append( conceptId );
					attributes[0].append( ' ' );
				}
				else if( component.isAttachedToTimeSeries() ||
							( component.isTimeDimension() && component == keyFamily.getTimeFormat() ) ){
					// The time format concept, though a time dimension, is listed as a
					// series-level attribute.
					attributes[1].append( conceptId );
					attributes[1].append( ' ' );
				}
				else if( component.isAttachedToSiblingGroup() ){
					attributes[2].append( conceptId );
					attributes[2].append( ' ' );
				}
				else if( component.isAttachedToDataSet() ){
					attributes[3].append( conceptId );
					attributes[3].append( ' ' );
				}
			}

			// A Level element is written only when its attribute list is non-empty, so a level
			// with dimensions but no attributes is left out.
			for( int i = 0; i < 4; i++ ){
				if( attributes[i].length() != 0 ){
					openElement( "Level" );
					writeAttribute( "dimensions", dimensions[i].toString().trim() );
					writeAttribute( "attributes", attributes[i].toString().trim() );
					closeElement( "Level" );
				}
			}

			closeElement( "KeyFamily" );
		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( KeyFamily )","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes a time series, opening and closing the cube elements as needed.
	 */
	public void handle( TimeSeries timeSeries ){
		// range spans the series' periods and obsCount is its number of intervals; period, from
		// computeBasePeriod(0), is the interval the first Obs element gets. With no range these
		// are null and 0.
		String key = timeSeries.getKey();
		RegularInterval range = timeSeries.getInterval();
		RegularInterval period = range != null ? range.computeBasePeriod( 0 ) : null;
		int obsCount = range != null ? range.getSize() : 0;

		try{
			// Each pass makes one transition of the cube state machine; the loop ends once a
			// Series is open for a series without observations, or an Obs is open for one with
			// observations. E.g. from NONE with obsCount 3: open DataSet (DS), open Series with
			// key and time format (DS_TS), open Obs for period (DS_TS_OBS), stop.
			do{
				switch( this.cubeStatus ){
					case NONE :
						//  <DataSet>
						openElement( "DataSet" );
						// The DataSet namespace is the compact-format URN of the current key
						// family, so a key family must be set by now.
						writeAttribute("xmlns", "urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=" + this.currentMaintenanceAgencyId + ":" + this.keyFamily.getId() + "(1.0):compact" );

						this.cubeStatus = DS;
						break;

					case DS :
						//  <Series>
						openElement( "Series", this.conceptIdComparator );
						// A top-level Series carries its full key; each non-empty key value
						// becomes an attribute.
						writeKey( key );

						// The time format attribute needs the range and is skipped for delete
						// messages; the flag records whether it still has to be written later.
						if( range != null && !this.isDeleteMessage ){
							writeTimeFormat( range );
							this.timeFormatWritten = true;
						}
						else{
							this.timeFormatWritten = false;
						}

						this.tsKey = key;

						this.cubeStatus = DS_TS;
						break;

					case DS_TS :
						// A different key closes the Series and returns to DS, where the next pass
						// opens a Series for the new key.
						if( !key.equals( this.tsKey ) ){
							closeElement( "Series" );
							this.cubeStatus = DS;
							break;
						}

						//  <Obs>
						if( range != null ){
							// A Series opened earlier without a time format gets it now that a
							// range is known.
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							//  no <Obs> for an empty series
							if( obsCount > 0 ){
								openElement( "Obs", this.conceptIdComparator );
								writeTimePeriod( period );
								this.obsInterval = period;
								this.cubeStatus = DS_TS_OBS;
							}
						}
						break;

					case DS_SG :
						// Inside a Group, a series whose key does not extend the group key closes
						// the Group; from DS the next pass then opens the series at the top level.
						if( !keyExtends( key, this.sgKey ) ){
							//  </Group>
							closeElement( "Group" );
							this.cubeStatus = DS;
							break;
						}

						//  <Series>
						openElement( "Series", this.conceptIdComparator );
						// Inside a Group only the frequency value is written on the Series; the
						// Group element, opened in handle(Attribute), carries the group key
						// values.
						writeFrequency( key );

						if( range != null && !this.isDeleteMessage ){
							writeTimeFormat( range );
							this.timeFormatWritten = true;
						}
						else{
							this.timeFormatWritten = false;
						}

						this.tsKey = key;

						this.cubeStatus = DS_SG_TS;
						break;

					case DS_SG_TS :
						// A different key closes this Series and returns to DS_SG, where the next
						// pass checks the new key against the group key.
						if( !key.equals( this.tsKey ) ){
							closeElement( "Series" );
							this.cubeStatus = DS_SG;
							break;
						}

						//  <Obs>
						if( range != null ){
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							//  no <Obs> for an empty series
							if( obsCount > 0 ){
								openElement( "Obs", this.conceptIdComparator );
								writeTimePeriod( period );
								this.obsInterval = period;
								this.cubeStatus = DS_SG_TS_OBS;
							}
						}
						break;

					case DS_TS_OBS :
						// A new key closes both Obs and Series in one step and returns to DS.
						if( !key.equals( this.tsKey ) ){
							closeElement( "Obs" );
							closeElement( "Series" );
							this.cubeStatus = DS;
							break;
						}

						// The open Obs is kept when this series starts at the same interval, so
						// its values go into it; otherwise it is closed and the next pass opens
						// one for period. With obsCount 0 it is closed and the loop stops at
						// DS_TS.
						if( obsCount == 0 || !period.equals( this.obsInterval ) ){
							//  </Obs>
							closeElement( "Obs" );
							this.cubeStatus = DS_TS;
						}
						break; //  continue

					case DS_SG_TS_OBS :
						if( !key.equals( this.tsKey ) ){
							closeElement( "Obs" );
							closeElement( "Series" );
							this.cubeStatus = DS_SG;
							break;
						}

						if( obsCount == 0 || !period.equals( this.obsInterval ) ){
							//  </Obs>
							closeElement( "Obs" );
							this.cubeStatus = DS_SG_TS;
						}
						break; //  continue

					case DS_SG_TS_ATT :
						// An open SeriesAtt of the same series is closed once observations follow;
						// with no observations it stays open and the loop ends.
						if( !key.equals( this.tsKey ) ){
							//  </SeriesAtt>
							//  </Series>
							closeElement( "SeriesAtt" );
							closeElement( "Series" );
							this.cubeStatus = DS_SG;
							break;
						}

						if( range != null ){
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							if( obsCount > 0 ){
								//  </SeriesAtt>
								closeElement( "SeriesAtt" );
								this.cubeStatus = DS_SG_TS;
							}
						}
						break; //  continue

					case DS_TS_ATT :
						if( !key.equals( this.tsKey ) ){
							//  </SeriesAtt>
							//  </Series>
							closeElement( "SeriesAtt" );
							closeElement( "Series" );
							this.cubeStatus = DS;
							break;
						}

						if( range != null ){
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							if( obsCount > 0 ){
								//  </SeriesAtt>
								closeElement( "SeriesAtt" );
								this.cubeStatus = DS_TS;
							}
						}
						break; //  continue

					case DS_SG_ATT :
						//  </GroupAtt>
						closeElement( "GroupAtt" );
						// An open group attribute element is closed before any series data, and
						// the next pass works from the parent state.
						this.cubeStatus = DS_SG;
						break; //  continue

					case DS_ATT :
						//  </DataSetAtt>
						closeElement( "DataSetAtt" );
						this.cubeStatus = DS;
						break; //  continue

					default :
						break;
				}
			} while( (obsCount == 0 &&
							this.cubeStatus != DS_TS && this.cubeStatus != DS_TS_ATT &&
								this.cubeStatus != DS_SG_TS && this.cubeStatus != DS_SG_TS_ATT) ||
					(obsCount != 0 && this.cubeStatus != DS_TS_OBS && this.cubeStatus != DS_SG_TS_OBS) );

			//  <Obs>*
			if( obsCount > 0 ){

				//  Iterators are not necessarily synchronized.
				Iterator intervals = range.iterator();
				Iterator observations = timeSeries.observationIterator();
				while( intervals.hasNext() && (observations.hasNext() || this.isDeleteMessage) ){
					RegularInterval interval = (RegularInterval)intervals.next();
					Observation observation = observations.hasNext() ? (Observation)observations.next() : null;

					// An empty observation is skipped, but both iterators have already advanced,
					// so later intervals stay paired with the right observations.
					if( observation != null && observation.isEmpty() && !this.isDeleteMessage ){
						continue;
					}

					// The first interval normally equals the Obs opened by the state machine, so
					// its values go there; each further interval closes the previous Obs and opens
					// a new one. A skipped observation leaves the earlier Obs open until the next
					// interval that is not skipped.
					if( !interval.equals( this.obsInterval ) ){

						closeElement( "Obs" );

						//  <Obs>
						openElement( "Obs", this.conceptIdComparator );
						writeTimePeriod( interval );
						this.obsInterval = interval;
					}

					if( observation != null ){
						writeObservation( observation );
					}
				}
			}
		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( TimeSeries )","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes an attribute on the cube element it is attached to.
	 */
	public void handle( Attribute attribute ){
		// Attribute calls arrive mixed with time series and share the cube state; the loop moves
		// the state until the open element is the one the attribute belongs to, then writes
		// name=value on it.
		String key = attribute.getKey();
		RegularInterval range = attribute.getInterval();
		String name = attribute.getName();
		String value = attribute.getValue();

		// The attribute name is a concept id of the key family; an unknown one is logged as
		// severe, the writer closed and nothing written.
		KeyFamilyComponent component = this.keyFamily.getComponent( name );
		if( component == null ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( Attribute )","No concept \"" + name + "\" in key family \"" + this.keyFamily.getId() + "\".", attribute );
			close();
			return;
		}

		try{
			// Inside the switch, continue repeats with the new state, break leaves the switch to
			// write the attribute, and return drops it.
			while( true ){

				switch( this.cubeStatus ){
					case NONE :
						//  <DataSet>
						openElement( "DataSet" );
						writeAttribute( "xmlns", "urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=" + this.currentMaintenanceAgencyId + ":" + this.keyFamily.getId() + "(1.0):compact" );

						this.cubeStatus = DS;
						continue;

					case DS_ATT :
						// Data set attributes keep going into the open DataSetAtt; any other
						// attachment closes it and returns to DS.
						if( !component.isAttachedToDataSet() ){
							//  </DataSetAtt>
							closeElement( "DataSetAtt" );

							this.cubeStatus = DS;
							continue;
						}
						break;

					case DS :
						// From DS, observation and series attributes open a top-level Series for
						// the key, and group attributes open a Group with the full key, remembered
						// in sgKey for later keyExtends checks.
						if( component.isAttachedToObservation() ||
								component.isAttachedToTimeSeries() ){
							//  <Series>
							openElement( "Series", this.conceptIdComparator );
							writeKey( key );

							if( range != null && !this.isDeleteMessage ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}
							else{
								this.timeFormatWritten = false;
							}

							this.tsKey = key;

							this.cubeStatus = DS_TS;
							continue;
						}
						else if( component.isAttachedToSiblingGroup() ){
							//  <Group>
							openElement( "Group", this.conceptIdComparator );
							writeKey( key );

							this.sgKey = key;

							this.cubeStatus = DS_SG;
							continue;
						}

						// A data set attribute met in DS is written on the DataSet element itself;
						// one with no attachment level is logged and dropped without closing the
						// writer.
						if( component.isAttachedToDataSet() ){
							//  attribute of the data set
							break;
						}
						this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( Attribute )","Concept \"" + name + "\" has no attachment level.", attribute );
						return;

					case DS_TS :
						// An observation attribute of the open series opens an Obs for its own
						// range, writing a missing time format first, so range has to be non-null
						// here.
						if( component.isAttachedToObservation() &&
							 key.equals( this.tsKey ) ){
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							//  <Obs>
							openElement( "Obs", this.conceptIdComparator );
							writeTimePeriod( range );
							this.obsInterval = range;

							this.cubeStatus = DS_TS_OBS;
							continue;
						}
						else if( component.isAttachedToTimeSeries() &&
									key.equals( this.tsKey ) ){
							//  attribute of the current series
							break;
						}
						else if( component.isAttachedToDataSet() ){
							//  </Series>
							closeElement( "Series" );

							//  <DataSetAtt>
							openElement( "DataSetAtt", this.conceptIdComparator );

							// A data set attribute closes the Series and opens DataSetAtt, and the
							// next pass in DS_ATT writes it. E.g. from DS_TS: close Series, open
							// DataSetAtt, state DS_ATT, attribute written.
							this.cubeStatus = DS_ATT;
							continue;
						}
						else{
							//  </Series>
							closeElement( "Series" );

							// Anything else, such as an attribute for another series key, closes
							// the Series and retries from DS.
							this.cubeStatus = DS;
							continue;
						}

					case DS_SG :
						// In a Group, observation or series attributes whose key extends the group
						// key open a Series inside it, with only the frequency written.
						if( (component.isAttachedToObservation() ||
								component.isAttachedToTimeSeries()) &&
								keyExtends( key, this.sgKey ) ){
							//  <Series>
							openElement( "Series", this.conceptIdComparator );
							writeFrequency( key );

							if( range != null && !this.isDeleteMessage ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}
							else{
								this.timeFormatWritten = false;
							}

							this.tsKey = key;

							this.cubeStatus = DS_SG_TS;
							continue;
						}
						else if( (!component.isAttachedToSiblingGroup() ||
									!key.equals( this.sgKey )) ){
							// A non-group attribute, or one for another group key, closes the
							// Group; data set attributes then open DataSetAtt directly and others
							// retry from DS. An attribute of this group falls to the break and is
							// written on the Group element.
							if( component.isAttachedToDataSet() ){
								//  </Group>
								closeElement( "Group" );

								//  <DataSetAtt>
								openElement( "DataSetAtt", this.conceptIdComparator );

								this.cubeStatus = DS_ATT;
								continue;
							}
							else{
								//  </Group>
								closeElement( "Group" );

								this.cubeStatus = DS;
								continue;
							}
						}
						break;

					case DS_SG_ATT :
						// GroupAtt stays open only for further attributes of the same group key.
						if( !component.isAttachedToSiblingGroup() ||
								!key.equals( this.sgKey ) ){
							//  </GroupAtt>
							closeElement( "GroupAtt" );

							this.cubeStatus = DS_SG;
							continue;
						}
						break;

					case DS_TS_ATT :
						// An observation attribute of the same series closes SeriesAtt and retries
						// in DS_TS, which opens the Obs; anything other than another attribute of
						// this series also closes it.
						if( component.isAttachedToObservation() &&
								key.equals( this.tsKey ) ){
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							//  </SeriesAtt>
							closeElement( "SeriesAtt" );

							this.cubeStatus = DS_TS;
							continue;
						}
						else if( !component.isAttachedToTimeSeries() ||
									!key.equals( this.tsKey ) ){
							//  </SeriesAtt>
							closeElement( "SeriesAtt" );

							this.cubeStatus = DS_TS;
							continue;
						}
						break;

					case DS_SG_TS :
						// As in DS_TS, but a group attribute for the open group closes the Series
						// and opens GroupAtt, and other items retry from DS_SG.
						if( component.isAttachedToObservation() &&
								key.equals( this.tsKey ) ){
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							//  <Obs>
							openElement( "Obs", this.conceptIdComparator );
							writeTimePeriod( range );
							this.obsInterval = range;

							this.cubeStatus = DS_SG_TS_OBS;
							continue;
						}
						else if( component.isAttachedToTimeSeries() &&
									key.equals( this.tsKey ) ){
							//  attribute of the current series
							break;
						}
						else if( component.isAttachedToSiblingGroup() &&
									key.equals( this.sgKey ) ){
							//  </Series>
							closeElement( "Series" );

							//  <GroupAtt>
							openElement( "GroupAtt", this.conceptIdComparator );

							this.cubeStatus = DS_SG_ATT;
							continue;
						}
						else{
							//  </Series>
							closeElement( "Series" );

							this.cubeStatus = DS_SG;
							continue;
						}

					case DS_SG_TS_ATT :
						// Same rules as DS_TS_ATT, returning to DS_SG_TS so the series stays
						// inside its Group.
						if( component.isAttachedToObservation() &&
								key.equals( this.tsKey ) ){
							if( !this.isDeleteMessage && !this.timeFormatWritten ){
								writeTimeFormat( range );
								this.timeFormatWritten = true;
							}

							//  </SeriesAtt>
							closeElement( "SeriesAtt" );

							this.cubeStatus = DS_SG_TS;
							continue;
						}
						else if( !component.isAttachedToTimeSeries() ||
									!key.equals( this.tsKey ) ){
							//  </SeriesAtt>
							closeElement( "SeriesAtt" );

							this.cubeStatus = DS_SG_TS;
							continue;
						}
						break;

					case DS_TS_OBS :
						// The open Obs takes further observation attributes of the same series and
						// interval; a series attribute of the same key closes it and opens
						// SeriesAtt, and anything else closes it and retries in DS_TS.
						if( component.isAttachedToObservation() &&
								key.equals( this.tsKey ) &&
								range.equals( this.obsInterval ) ){
							break;
						}
						else if( component.isAttachedToTimeSeries() &&
									key.equals( this.tsKey ) ){
							//  </Obs>
							closeElement( "Obs" );

							//  <SeriesAtt>
							openElement( "SeriesAtt", this.conceptIdComparator );

							this.cubeStatus = DS_TS_ATT;
							continue;
						}
						else{
							//  </Obs>
							closeElement( "Obs" );

							this.cubeStatus = DS_TS;
							continue;
						}

					case DS_SG_TS_OBS :
						// Same rules as DS_TS_OBS, but the states stay inside the Group.
						if( component.isAttachedToObservation() &&
								key.equals( this.tsKey ) &&
								range.equals( this.obsInterval ) ){
							break;
						}
						else if( component.isAttachedToTimeSeries() &&
									key.equals( this.tsKey ) ){
							//  </Obs>
							closeElement( "Obs" );

							//  <SeriesAtt>
							openElement( "SeriesAtt", this.conceptIdComparator );

							this.cubeStatus = DS_SG_TS_ATT;
							continue;
						}
						else{
							//  </Obs>
							closeElement( "Obs" );

							this.cubeStatus = DS_SG_TS;
							continue;
						}

					default :
						continue;
				}

				//  write attribute
				writeAttribute( name, value );
				// Only reached through a break in the switch; this break ends the while loop after
				// a single write.
				break;
			}
		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( Attribute )","Output problem.", ioe );
			close();
		}
	}

	// -------------------------------------------------------------------------

	private void writeXMLHeader(){
		// Written raw before any element: a comment line, a fixed identification comment, an
		// optional xml-stylesheet instruction and a blank line.
		this.componentHelper.logger.log( Level.FINE, this.componentHelper.logName, "writeXMLHeader()","Writing header." );

		try{
			writeRaw( "<!-- Gesmes/TS-XML from Gesmes/TS Suite -->" );
			writeRaw( NEW_LINE );

			writeRaw( "<!-- @(#)$Id: GesmesTSXMLWriter.java,v 1.6 2008/02/25 09:50:17 developer Exp $ -->" );
			writeRaw( NEW_LINE );

			String stylesheetURI = this.componentHelper.getPreference( "stylesheet", null );
			// The stylesheet preference is inserted as it stands into the href of the processing
			// instruction.
			if( stylesheetURI != null ){
				writeRaw( "<?xml-stylesheet href=\"" + stylesheetURI + "\" type=\"text/xsl\"" +
											" media=\"screen,html\"?>" );
				writeRaw( NEW_LINE );
			}

			writeRaw( NEW_LINE );
		}
		catch( IOException ioe ){
			this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "writeXMLHeader","Output problem.", ioe );
			close();
		}
	}

	/**
	 * Writes a concept depending on its type.
	 */
	private void write( KeyFamilyComponent component )
			 throws IOException{
		// Writes one Concept element of the key family; ref is the concept id.
		final String id = component.getConceptId();

		//  <Concept ref="">
		openElement( "Concept" );
		writeAttribute( "ref", id );

		//  <usage>?
		if( component.isMandatory() ||
				component == this.keyFamily.getObsValue() ||
				component == this.keyFamily.getTimeFormat() ){
			// usage is mandatory for mandatory components and also for the observation value and
			// time format concepts; otherwise a non-empty usage status gives conditional, and an
			// empty one leaves usage out.
			writeElement( "usage", "mandatory" );
		}
		else if( !"".equals( component.getUsageStatus() ) ){
			writeElement( "usage", "conditional" );
		}

		//  <TextFormat>?
		TextFormat format = component.getTextFormat();
		if( format != null ){
			String type;
			// Character type 2 gives cType numeric, 3 alphabetic and 0 no cType; other codes also
			// give none but are logged as severe. The length element always follows, with exact
			// false for a variable length.
			switch( format.getCharacterType() ){
				case 0:
					type = null;
					break;
				case 2:
					type = "numeric";
					break;
				case 3:
					type = "alphabetic";
					break;
				default:
					type = null;
					this.componentHelper.logger.log( Level.SEVERE, this.componentHelper.logName, "handle( KeyFamily )","Key family component \"" + id + "\" has invalid text format \"" + component.getFormat() + "\".", this.keyFamily );
					break;
			}

			//  <TextFormat>
			openElement( "TextFormat" );
			if( type != null ){
				//  <cType>
				writeElement( "cType", type );
			}
			//  <length>
			openElement( "length" );
			writeAttribute( "exact", format.isVariableLength() ? "false" : "true" );
			writeCharacters( Integer.toString( format.getReferenceLength() ) );
			closeElement( "length" );

			closeElement( "TextFormat" );
		}

		//  <TimePointSet>?
		//  <TimeDurationSet>?
		if( component.isTimeDimension() ){
			// The time period dimension gets a TimePointSet whose periodicity refers to the time
			// format concept; the time format concept itself gets an empty TimeDurationSet.
			if( component != this.keyFamily.getTimeFormat() ){

				//  <TimePointSet>?
				openElement( "TimePointSet" );
				//  <periodicity>?
				openElement( "periodicity" );
				//  <value-of>?
				openElement( "value-of" );
				writeAttribute( "concept", this.keyFamily.getTimeFormat().getConceptId() );
				closeElement( "value-of" );
				closeElement( "periodicity" );
				closeElement( "TimePointSet" );
			}
			else{
				writeElement( "TimeDurationSet", "" );
			}
		}

		//  <RealNumberSet>?
		if( component == this.keyFamily.getObsValue() ||
				component == this.keyFamily.getObsPreBreak() ){
			// Observation value and pre-break value are marked as real numbers.
			writeElement( "RealNumberSet", "" );
		}

		//  <CodeList>?
		if( component.isCoded() ){
			openElement( "CodeList" );
			writeAttribute( "ref", component.getCodeListId() );
			closeElement( "CodeList" );
		}

		//  <conceptType>?
		String conceptType;
		// The first test that holds decides the type, so the time format, though a time dimension,
		// is typed as a duration attribute.
		if( component.isFrequencyDimension() ){
			conceptType = "frequency dimension";
		}
		else if( component.isKeyStructureDimension() ){
			conceptType = "dimension";
		}
		else if( component.isTimeDimension() ){
			if( component != this.keyFamily.getTimeFormat() ){
				conceptType = "time dimension";
			}
			else{
				conceptType = "duration attribute";
			}
		}
		else if( component.isArrayCell() ){
			conceptType = "array cell attribute";
		}
		else if( component.isAttribute() ){
			conceptType = "attribute";
		}
		else{
			conceptType = null;
		}

                String attachmentLevel;

		//  <attachmentLevel>?
                if( component.isAttachedToObservation() || component.isArrayCell() ){
			// Array cells count as observation-level and the time format as series-level, matching
			// the Level grouping in handle(KeyFamily).
			attachmentLevel = "observation";
                }
                else if( component.isAttachedToTimeSeries() ||
				component == this.keyFamily.getTimeFormat() ){
			attachmentLevel = "time series";
                }
                else if( component.isAttachedToSiblingGroup() ){
			attachmentLevel = "sibling group";
                }
		else if( component.isAttachedToDataSet() ){
			attachmentLevel = "data set";
		}
		else{
			attachmentLevel = null;
		}

		boolean conceptTyped = conceptType != null;
		boolean attachmentLevelled = attachmentLevel != null;

		// Extension is written only if a concept type or an attachment level was found.
		if( conceptTyped || attachmentLevelled ){
			//  <Extension>?
			openElement( "Extension" );
			if( conceptTyped ){
				//  <edifact:conceptType>
				writeElement( "edifact:conceptType", conceptType );
			}
			if( attachmentLevelled ){
				//  <edifact:attachmentLevel>
				writeElement( "edifact:attachmentLevel", attachmentLevel );
			}
			closeElement( "Extension" );
		}

		closeElement( "Concept" );

	}

	/**
	 * Writes the non-empty key values as attributes.
	 */
	private void writeKey( String key )
		throws IOException{
		// Key values from KeyTokenizer are paired in order with the key-structure dimensions;
		// pairing stops at the shorter sequence, empty values are skipped and an empty key writes
		// nothing. E.g. values "M", "" and "X" for dimensions A, B and C give A="M" and C="X".
		if (key.length() > 0) {
		  for( Iterator dimensions = this.keyFamily.keyStructureIterator(), values = new KeyTokenizer( key );
				 dimensions.hasNext() && values.hasNext(); ){
			  KeyFamilyComponent dimension = (KeyFamilyComponent)dimensions.next();
			  String value = (String)values.next();
			  if( !"".equals( value ) ){
				  writeAttribute( dimension.getConceptId(), value );
			  }
		  }
	  }
	}

	/**
	 * Writes only the frequency value of the key as attribute.
	 */
	private void writeFrequency( String key )
		throws IOException{
		// Same pairing as writeKey, but only the value at the frequency dimension's position is
		// written.
		if (key.length() > 0) {
			for( Iterator dimensions = this.keyFamily.keyStructureIterator(), values = new KeyTokenizer( key );
				 dimensions.hasNext() && values.hasNext(); ){
				KeyFamilyComponent dimension = (KeyFamilyComponent)dimensions.next();
				String value = (String)values.next();
				if( !"".equals( value ) &&
					dimension == this.keyFamily.getFrequency() ){
					writeAttribute( dimension.getConceptId(), value );
				}
			}
		}
	}

	private void writeTimeFormat( RegularInterval range )
		throws IOException{
	  // The range's frequency is turned into a duration string by XMLDateFormat.formatDuration and
	  // written under the time format concept id.
	  int frequency = range.getFrequency();
	  writeAttribute( this.keyFamily.getTimeFormat().getConceptId(), XMLDateFormat.formatDuration( frequency ) );
	}

	/**
	 * Writes the time period of an observation.
	 */
	private void writeTimePeriod( RegularInterval range )
			 throws IOException{
		// The formatter is set to the interval's frequency before its begin date is formatted, so
		// the period text depends on the frequency; this changes the shared formatter's state.
		Date time = range.getBegin();
		int frequency = range.getFrequency();
		this.xmlDateFormat.setFrequency( frequency );
		writeAttribute( this.keyFamily.getTimePeriod().getConceptId(), this.xmlDateFormat.format( time ) );
	}

	/**
	 * Writes the observation.
	 */
	private void writeObservation( Observation observation )
			 throws IOException{
		// Array cells are taken by position: first the value, then status, confidentiality and
		// pre-break value, so a key family with fewer array cells writes fewer attributes. A
		// missing value or pre-break value is written as NaN.
		Iterator arrayCells = this.keyFamily.arrayCellIterator();

		//  observation value
		String value = observation.getValue();
                if (arrayCells.hasNext()){
                  KeyFamilyComponent obsValue = (KeyFamilyComponent)arrayCells.next();
                  writeAttribute(obsValue.getConceptId(), observation.hasMissingValue() ? "NaN" : value );
                }

		//  observation status
		String status = observation.getStatus();
                if (arrayCells.hasNext()){
                  KeyFamilyComponent obsStatus = (KeyFamilyComponent)arrayCells.next();
                  writeAttribute( obsStatus.getConceptId(), status);
                }

		//  confidentiality
		String conf = observation.getConfidentiality();
                if (arrayCells.hasNext()){
                  KeyFamilyComponent obsConf = (KeyFamilyComponent)arrayCells.next();
                  writeAttribute(obsConf.getConceptId(), conf);
                }

		//  pre-break value
		String preBreak = observation.getPreBreakValue();
                if (arrayCells.hasNext()){
                  KeyFamilyComponent obsPreBreak = (KeyFamilyComponent)arrayCells.next();
                  writeAttribute(obsPreBreak.getConceptId(), observation.hasMissingPreBreakValue() ? "NaN" : preBreak);
                }
	}

	// ---------------------------------------------------------------------------

	public void closeAllCubeElements()
			 throws IOException{
		// Each pass closes the innermost open element and moves one state outward, e.g.
		// DS_SG_TS_OBS closes Obs, Series, Group and DataSet in that order and ends at NONE.
		do{
			switch( this.cubeStatus ){
				case NONE :
					break; //  end of loop

				case DS :
					//  </DataSet>
					closeElement( "DataSet" );
					this.cubeStatus = NONE;
					break; //  continue

				case DS_TS :
					//  </Series>
					closeElement( "Series" );
					this.cubeStatus = DS;
					break; //  continue

				case DS_TS_OBS :
					//  </Obs>
					closeElement( "Obs" );
					this.cubeStatus = DS_TS;
					break; //  continue

				case DS_SG :
					//  </Group>
					closeElement( "Group" );
					this.cubeStatus = DS;
					break; //  continue

				case DS_SG_TS :
					//  </Series>
					closeElement( "Series" );
					this.cubeStatus = DS_SG;
					break; //  continue

				case DS_SG_TS_OBS :
					//  </Obs>
					closeElement( "Obs" );
					this.cubeStatus = DS_SG_TS;
					break; //  continue

				case DS_ATT :
					//  </DataSetAtt>
					closeElement( "DataSetAtt" );
					this.cubeStatus = DS;
					break; //  continue

				case DS_SG_ATT :
					//  </GroupAtt>
					closeElement( "GroupAtt" );
					this.cubeStatus = DS_SG;
					break; //  continue

				case DS_TS_ATT :
					//  </SeriesAtt>
					closeElement( "SeriesAtt" );
					this.cubeStatus = DS_TS;
					break; //  continue

				case DS_SG_TS_ATT :
					//  </SeriesAtt>
					closeElement( "SeriesAtt" );
					this.cubeStatus = DS_SG_TS;
					break; //  continue
			}
		} while( this.cubeStatus != NONE );
	}

	/**
	 * Tells whether an attribute with this key, interval and concept id belongs to the open
	 * element: data set attributes in DS, the open group's attributes in DS_SG, the open series'
	 * attributes in the series states and the open observation's attributes in the Obs states. The
	 * attribute-element states reach the default branch and throw.
	 */
	private boolean stateMatches( String key, RegularInterval interval, String conceptId ){

		KeyFamilyComponent component = this.keyFamily.getComponent( conceptId );

		switch( this.cubeStatus ){
			case NONE :
				return false;

			case DS :
				return component.isAttachedToDataSet(); //  nothing else to check

			case DS_SG :
				return (key.equals( this.sgKey )) && component.isAttachedToSiblingGroup();

			case DS_TS : //  fall through
			case DS_SG_TS :
				return (key.equals( this.tsKey )) && component.isAttachedToTimeSeries();

			case DS_TS_OBS : //  fall through
			case DS_SG_TS_OBS :
				return (key.equals( this.tsKey )) && (interval.equals( this.obsInterval )) && component.isAttachedToObservation();

			default :
				throw new RuntimeException( "Failure!" );
		}
	}

	/**
	 * @param seriesKey key of time series
	 * @param groupKey key of sibling group
	 * @return <code>true</code> if times series key extends sibling group key, i.e. if the dimensions
	 *	       of the time series key have the same values as the dimensions of the sibling group key,
	 *	       an empty frequency in the group key matching any value.
	 */
	private boolean keyExtends( final String seriesKey, final String groupKey ){

		// Walks every key-structure dimension, and a missing token on either side counts as empty.
		// Values must match, except that an empty group value at the frequency dimension matches
		// anything. E.g. group values "", "X" against series values "M", "X", the first dimension
		// being the frequency, give true; "" against "M" at any other dimension gives false.
		for( Iterator dimensions = this.keyFamily.keyStructureIterator(), seriesKeyValues = new KeyTokenizer( seriesKey ), groupKeyValues = new KeyTokenizer( groupKey );
			dimensions.hasNext(); ){

			KeyFamilyComponent dimension = (KeyFamilyComponent)dimensions.next();
			String seriesKeyValue = seriesKeyValues.hasNext() ? (String)seriesKeyValues.next() : "";
			String groupKeyValue = groupKeyValues.hasNext() ? (String)groupKeyValues.next() : "";

			if( !groupKeyValue.equals( seriesKeyValue ) &&
				(!dimension.isFrequencyDimension() || !"".equals( groupKeyValue )) ){
				return false;
			}
		}

		return true;
	}
}

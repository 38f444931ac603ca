/*
 * Turns a sequence of interchange, message, structure and data events into an SDMX-ML document,
 * with the 1.0, 2.0 and 2.1 differences handed to a features object fixed at construction.
 * MessageBegin loads the key family and, on the first message, writes the root element and Header.
 * Structure handlers group their output into sections, and data handlers step the status field
 * through DataSet, Group, Series and Obs, opening or closing one level per step. Series start tags
 * are padded with blanks at a recorded file offset, so series attributes arriving later can be
 * written back into them by seeking.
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
import Int.ecb.gesmescb.time.TimeZoneUtil;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.logging.Level;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Write statistical information into a file using the SDMX-ML 1.0/2.0/2.1 format.
 */
public class SDMXMLWriter
    extends XMLWriter
    implements StructureListener, DataListener
{
  /** Top-level section indicator. */
  private static final int OUTSIDE_ROOT_TAG = -1;

  /** Top-level section indicator. */
  private static final int NONE = 0;

  /** Top-level section indicator. */
  private static final int CL = 1;

  /** Top-level section indicator. */
  private static final int SC = 2;

  /** Top-level section indicator. */
  private static final int KF = 3;

  /** Top-level section indicator. */
  private static final int DS = 4;

  /** Top-level section indicator. */
  private static final int DSC = 5;

  /** Top-level section indicator. */
  private static final int DS_SG = 6;

  /** Top-level section indicator. */
  private static final int DS_TS = 8;

  /** Top-level section indicator. */
  private static final int DS_TSC = 9;

  /** Top-level section indicator. */
  private static final int DS_TS_OBS = 10;

  /** Top-level section indicator. */
  private static final int DS_ADD_SER_ATTR = 11;

  /** Namespace of messages content (SDMX 2.1 only). */
  private static final String MESSAGE_NS = "message";

  /** Namespace of common content (SDMX 2.1 only). */
  private static final String COMMON_NS = "common";

  /** Delegate managing SDMX version dependent writes. */
  private final SDMXVersionFeatures features;

  /** Default observation confidentiality. */
  private final String defaultObsConf;

  /** Default observation pre-break value. */
  private final String defaultObsPreBreak;

  /** Default SDMX Schema Root. */
  private String defaultEntryPoint;

  /** SDMX version */
  private String sdmxVersion = "";

  /** XML date format. */
  private final XMLDateFormat xmlDateFormat;

  /** Map key family IDs to URIs. */
  private final KeyFamilyURIMapping uriMapping;

  /** Interchange header seen now. */
  private InterchangeBegin currentInterchangeBegin;

  /** Document element tag. */
  private String documentElement;

  /** Maintenance agency ID seen now. */
  private String currentMaintenanceAgencyId;

  /** Key family seen now. */
  private KeyFamily keyFamily;

  /** Key family namespace seen now. */
  private String keyFamilyNamespace;

  /** Key family schema seen now. */
  private String keyFamilySchema;

  /** Data structure namespace of the current message (SDMX 2.0 and 2.1). */
  private String sdmxDataStructureNamespace;

  /** Data structure schema location of the current message (SDMX 2.0 and 2.1). */
  private String sdmxDataStructureSchemaLocation;

  /** Comparator using the DSD order of concept IDs. */
  private Comparator conceptIdComparator;

  /** Whether the message now being processed is a delete message. */
  private boolean isDeleteMessage;

  /** Time series production state machine status. */
  private int status;

  /** Key of last sibling group started; used in DS_SG status. */
  private String sgKey;

  /** Key of last time series started; used in states DS_TS and DS_TSC. */
  private String tsKey;

  /** Interval of last observation started; used in status DS_TS_OBS. */
  private RegularInterval obsInterval;

  /** Whether or not the time format attribute of the time series has been written. */
  private boolean timeFormatWritten;

  /** Time zone converter and normalizer. */
  private final TimeZoneUtil tsUtil;

  /** SDMX 2.1 namespace prefix for data or metadata. */
  private String prefix;

  /** Namespace prefix to be restored. */
  private String oldPrefix;

  /** The action of the message being written. */
  private String currentMessageBeginAction;

  /** Temp variable to keep the value if Structure Ref (in case of SDMX2.1) */
  private String currentStructureRef;
  
  /** Do we accept more than one message */
  private boolean allowMultipleMessages;

  /** A Map of keys and their positions in the file */
  private Map keyPositionsMap = new HashMap();
  
  /** How many extra spaces we need to add based on the attached series attributes */
  private int extraSpacesCount = 0;
  
  /**
   * Construct a SDMX-ML message serializer.
   * @param logName unique label for this writer's diagnostic messages
   * @param outputStream file to write the SDMX-ML message into
   * @exception IOException in case streams cannot be accessed
   */
  public SDMXMLWriter( String logName,
                       RandomFileOutputStream outputStream )
      throws IOException
  {
    // The superclass must open the output first, because initialize() immediately writes the
    // leading comment lines through writeRaw and reads preferences through the inherited
    // componentHelper.
    super( logName,  outputStream );
    // initialize() resets all per-document state and returns only "1.0", "2.0" or "2.1". An
    // unknown configured version is already mapped to "1.0" there.
    String v = initialize();
    // With the normalized version this picks exactly one features delegate. For example, a
    // configured "3.0" arrives here as "1.0" and yields Version1Features.
    features = "1.0".equals( v ) ? new Version1Features() :
               "2.0".equals( v ) ? new Version2Features() : 
               "2.1".equals( v ) ? new Version21Features() : 
                                   new Version1Features() ;
    // A null default means the confidentiality or pre-break attribute is left out for observations
    // whose own value is empty; see writeObservation.
    defaultObsConf = componentHelper.getPreference( "defaultObsConf", null );
    defaultObsPreBreak = componentHelper.getPreference( "defaultObsPreBreak", null );
    // This base is prefixed to the schema location that handle(MessageBegin) assembles for 2.0 and
    // 2.1 data messages, followed by agency/keyFamily/1.0/?version=….
    defaultEntryPoint = componentHelper.getPreference( "defaultEntryPoint","https://registry.example/ws/rest/schema/datastructure/" );
    xmlDateFormat = new XMLDateFormat();
    // The date formatter uses the "sdmx21" dialect only for 2.1; both 1.0 and 2.0 use "sdmx20c".
    if ("2.1".equals(v)) {
      xmlDateFormat.setVersion("sdmx21");
    } else {
      xmlDateFormat.setVersion("sdmx20c");
    }
    // writeDocumentHeader compares this string to decide whether the common Name goes before
    // Prepared (1.0 and 2.0) or after Receiver (2.1).
    sdmxVersion = v;
    uriMapping = KeyFamilyURIMapping.getInstance();
    tsUtil = TimeZoneUtil.getInstance();
  }

  /**
   * Construct a SDMX-ML message serializer.
   * @param logName unique label for this writer's diagnostic messages
   * @param fileName file to write the SDMX-ML message into
   * @exception IOException in case streams cannot be accessed
   */
  public SDMXMLWriter( String logName,
                   String fileName )
      throws IOException
  {
    super( logName, fileName );
    String v = initialize();
    features = "1.0".equals( v ) ? new Version1Features() : 
               "2.0".equals( v ) ? new Version2Features() : 
               "2.1".equals( v ) ? new Version21Features() : 
                                   new Version1Features() ;
    defaultObsConf = componentHelper.getPreference( "defaultObsConf", null );
    defaultObsPreBreak = componentHelper.getPreference( "defaultObsPreBreak", null );
    defaultEntryPoint = componentHelper.getPreference( "defaultEntryPoint","https://registry.example/ws/rest/schema/datastructure/" );
    xmlDateFormat = new XMLDateFormat();
    if ("2.1".equals(v)) {
      xmlDateFormat.setVersion("sdmx21");
    } else {
      xmlDateFormat.setVersion("sdmx20c");
    }
    sdmxVersion = v;
    uriMapping = KeyFamilyURIMapping.getInstance();
    tsUtil = TimeZoneUtil.getInstance();
  }

  /**
   * Construct a SDMX-ML message serializer.
   * @param logName unique label for this writer's diagnostic messages
   * @exception IOException in case streams cannot be accessed
   */
  public SDMXMLWriter( String logName )
      throws IOException
  {
    // The cast selects the String-taking constructor, since a bare null would match both
    // two-argument constructors and not compile.
    this( logName, (String)null );
  }

  /**
   * Initialize dialect dependent variables and write the XML header.
   */
  private String initialize()
  {
    // An absent preference defaults to "1.0".
    String versionString = componentHelper.getPreference( "sdmxVersion", "1.0" );
    boolean isV1 = "1.0".equals( versionString );
    boolean isV2 = "2.0".equals( versionString );
    boolean isV21 = "2.1".equals( versionString );
    // An unrecognised version is logged as SEVERE but does not stop construction; the writer
    // continues as 1.0.
    if( !isV1 &&
        !isV2 &&
        !isV21 )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "SDMXMLWriter()",
                                  "Unknown SDMX syntax version \"" + versionString +
                                  "\" configured." );
      isV1 = true;
    }
    else
      componentHelper.logger.log( Level.CONFIG,
                                  componentHelper.logName,
                                  "SDMXMLWriter()",
                                  "Instantiating SDMXMLWriter version is \"" + versionString +
                                  "\"." );
    // OUTSIDE_ROOT_TAG set below is the signal handle(MessageBegin) uses to write the root element
    // and Header once; the other fields start with no key family, series or group open.
    currentInterchangeBegin = null;
    documentElement = null;
    currentMaintenanceAgencyId = null;
    keyFamily = null;
    conceptIdComparator = null;
    isDeleteMessage = false;
    keyFamilySchema = null;
    keyFamilyNamespace = null;
    status = OUTSIDE_ROOT_TAG;
    sgKey = null;
    tsKey = null;
    timeFormatWritten = false;
    // Only a value equal to "true" ignoring case enables multiple messages; any other value,
    // including a misspelling, leaves it false.
    allowMultipleMessages = "true".equalsIgnoreCase( componentHelper.getPreference( "allowMultipleMessages",
                                                                                    "false") );
    defaultEntryPoint = componentHelper.getPreference( "defaultEntryPoint",
                                                       "https://registry.example/ws/rest/schema/datastructure/" );
    // The two comment lines must come before any DOCTYPE or stylesheet instruction, which
    // writeDocumentElement adds later.
    writeXMLHeader();
    return isV1 ? "1.0" :
           isV2 ? "2.0" :
           isV21 ? "2.1" : "1.0";
  }
  
  /**
   * Reserves room in the Series start tag just written, so handle(Attribute) can later overwrite
   * these blanks with series attributes in place. A write failure is only logged; the output stays
   * open.
   */
  private void addExtraSpacesForAttributes( String key )
  {
    try 
    {
      // A char array of length n is all '\0', and replacing each with a blank gives n spaces; for
      // example, extraSpacesCount 19 writes 19 blanks. The flush pushes them to the file so the
      // file pointer moves past the padding.
      writer.write( new String( new char[extraSpacesCount]).replace('\0', ' ') );
      writer.flush();
    }
    catch( IOException e ) 
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "addExtraSpacesForAttributes",
                                  "Could not add extra spaces to file" );
    }
  }

  /**
   * Stores the header only. The first MessageBegin reads its reference, test flag, preparation
   * date, sender and receiver in writeDocumentHeader, so this event must come before any
   * MessageBegin.
   */
  public void handle( InterchangeBegin interchangeBegin )
  {
    componentHelper.logger.log( Level.INFO,
                                componentHelper.logName,
                                "handle( InterchangeBegin )",
                                "Begin writing interchange " + interchangeBegin.getIref() + "." );
    currentInterchangeBegin = interchangeBegin;
  }

  /**
   * Closes only the root element; content sections and data elements are expected to have been
   * closed by handle(MessageEnd). The writer is closed whether or not closing the root failed.
   */
  public void handle( InterchangeEnd interchangeEnd )
  {
    try
    {
      closeElement( documentElement );
      close();
    }
    catch( IOException ioe )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( InterchangeEnd )",
                                  "Output problem.",
                                  ioe );
      close();
    }
    componentHelper.logger.log( Level.INFO,
                                componentHelper.logName,
                                "handle( InterchangeEnd )",
                                "Ended writing interchange " + interchangeEnd.getIref() + "." );
  }

  /**
   * Sets up per-message state (agency, delete flag, key family, comparator, namespaces, action)
   * before any data or structure event of that message. It also writes the root and Header when no
   * root is open yet.
   */
  public void handle( MessageBegin messageBegin )
  {
    // A non-null documentElement means an earlier message already wrote the root. Under 2.1 a
    // second message is refused with an exception unless allowMultipleMessages is set; 1.0 and 2.0
    // carry on.
    if(documentElement != null && features instanceof Version21Features && !allowMultipleMessages) 
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "SDMXMLWriter cannot translate interchanges with more than one message." ,
                                  messageBegin);
      throw new RuntimeException("Multiple message not allowed by default, please set SDMXMLWriter.allowMultipleMessages to true if needed.");
    }
    componentHelper.logger.log( Level.FINE,
                                componentHelper.logName,
                                "handle( MessageBegin )",
                                "Begin writing Message " + messageBegin.getMref() + "." );
    // The agency is used for every agencyID attribute written later; the delete flag changes how
    // series without observations are handled.
    currentMaintenanceAgencyId = messageBegin.getMaintenanceAgencyId();
    isDeleteMessage = messageBegin.isDeleteAction();

    // An empty key family id, as in a structure message, skips the lookup and clears the
    // key-family state in the else branch.
    if ( !"".equals( messageBegin.getKeyFamilyId() ) )
    {
      Metabase metabase = Metabase.getMetabase();
      MaintenanceAgency maintenanceAgency = metabase.getMaintenanceAgency( currentMaintenanceAgencyId );
      if( maintenanceAgency != null )
      {
        String keyFamilyId = messageBegin.getKeyFamilyId();
        keyFamily = maintenanceAgency.getKeyFamily( keyFamilyId );
        if( keyFamily != null ) 
        {
          // The comparator is passed to openElement for Series, Obs and Group, so those elements'
          // attributes follow the key family's concept order.
          conceptIdComparator = new ConceptIdComparator( keyFamily );
          
          // Each component attached to the time series reserves its concept id length plus 2 and
          // its reference length plus 2, which is the room for a blank, name, equals sign, two
          // quotes and a value of that length. For example, concept TITLE with reference length 10
          // adds 7 + 12 = 19, matching ' TITLE="0123456789"'. The amount is added to the running
          // count.
          for( Iterator it = keyFamily.componentIterator(); it.hasNext(); )
          {
            KeyFamilyComponent currentComponent = ( KeyFamilyComponent )it.next();
            if( currentComponent.isAttachedToTimeSeries() ) 
            {
              extraSpacesCount += currentComponent.getConceptId().length() + 2;
              extraSpacesCount += currentComponent.getTextFormat().getReferenceLength() + 2;
            }
          }
          componentHelper.logger.log( Level.FINE,
                                      componentHelper.logName,
                                      "handle( MessageBegin )",
                                      "Extra spaces for attributes:" + extraSpacesCount );
        }
        else
        {
          componentHelper.logger.log( Level.SEVERE,
                                      componentHelper.logName,
                                      "handle( MessageBegin )",
                                      "Maintenance agengy " + currentMaintenanceAgencyId +
                                      " does not know key family \"" + keyFamilyId + "\"." );
          // An unknown key family or maintenance agency is logged as SEVERE and the output is
          // closed.
          close();
        }
      }
      else
      {
        componentHelper.logger.log( Level.SEVERE,
                                    componentHelper.logName,
                                    "handle( MessageBegin )",
                                    "Unknown maintenance agengy \"" + currentMaintenanceAgencyId + "\"." );
        close();
      }
      // The namespace and schema location come from the mapping for this agency and key family; a
      // null namespace later drops the uri attribute in handle(KeyFamily) and changes the xmlns
      // choice in openElementDataSet.
      keyFamilyNamespace = uriMapping.xmlns( currentMaintenanceAgencyId,
                                             keyFamily );
      keyFamilySchema = uriMapping.schemaLocation( currentMaintenanceAgencyId, keyFamily );
    }
    else
    {
      // Without a key family id, all key-family derived state is cleared, so later events cannot
      // reuse the previous message's key family.
      keyFamily = null;
      conceptIdComparator = null;
      keyFamilySchema = null;
      keyFamilyNamespace = null;
    }
    
    // Builds a URN namespace and a schema location from agency and key family id, with fixed
    // version 1.0. For agency A and family F under 2.0 the namespace ends in "=A:F(1.0):compact"
    // and the location is the entry point followed by "A/F/1.0/?version=2.0".
    if ( features instanceof Version2Features ) 
    {
      sdmxDataStructureNamespace = "urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=" +
                                    currentMaintenanceAgencyId + ":" +
                                    messageBegin.getKeyFamilyId() +
                                    "(1.0):" +
                                    "compact";
      sdmxDataStructureSchemaLocation = defaultEntryPoint +   
                                        currentMaintenanceAgencyId + "/" +   
                                        messageBegin.getKeyFamilyId() +   
                                        "/1.0/?version=2.0";
    }
    // Under 2.1 the namespace suffix names the observation-level dimension instead of "compact",
    // and the location ends in "?version=2.1"; openElementDataSet joins the two into
    // xsi:schemaLocation.
    if ( features instanceof Version21Features ) 
    {
      sdmxDataStructureNamespace = "urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=" +
                                    currentMaintenanceAgencyId + ":" +
                                    messageBegin.getKeyFamilyId() +
                                    "(1.0):" +
                                    "ObsLevelDim:TIME_PERIOD";
      sdmxDataStructureSchemaLocation = defaultEntryPoint +   
                                        currentMaintenanceAgencyId + "/" +   
                                        messageBegin.getKeyFamilyId() +   
                                        "/1.0/?version=2.1";
    }
    // The action must be known before the Header is written, because 1.0 writes DataSetAction in
    // the Header and 2.0 and 2.1 put it on the DataSet element.
    currentMessageBeginAction = getActionFromMessageBegin( messageBegin );

    // Document element and header are written for the first message only.
    if( status == OUTSIDE_ROOT_TAG )
    {
      // writeDocumentElement moves status to NONE, so later messages skip this block. The root and
      // the Header each log and close the output on their own failure.
      try
      {
        writeDocumentElement( messageBegin );
      }
      catch( IOException ioe )
      {
        componentHelper.logger.log( Level.SEVERE,
                                    componentHelper.logName,
                                    "handle( MessageBegin )",
                                    "Output problem on documentElement.",
                                    ioe );
        close();
      }
      try
      {
        writeDocumentHeader( messageBegin );
      }
      catch( IOException ioe )
      {
        componentHelper.logger.log( Level.SEVERE,
                                    componentHelper.logName,
                                    "handle( MessageBegin )",
                                    "Output problem on Header.",
                                    ioe );
        close();
      }
    }
  }

  
  
  /**
   * Closes every open content element back to NONE, then calls
   * removeExtraSpacesFromSeriesTagsAndCleanAnomalies once no Series of this message is still open.
   * Any output failure is logged and closes the writer.
   */
  public void handle( MessageEnd messageEnd )
  {
    try
    {
      closeAllContentElements();
      componentHelper.logger.log( Level.FINE,
                                  componentHelper.logName,
                                  "handle( MessageEnd )",
                                  "End writing message " + messageEnd.getMref() + "." );
      removeExtraSpacesFromSeriesTagsAndCleanAnomalies();
    }
    catch( IOException ioe )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( MessageEnd )",
                                  "Output problem.",
                                  ioe );
      close();
    }
  }

  /**
   * Consecutive code lists share one message:CodeLists section; a different kind of event in
   * between closes it and a new section is opened next time.
   */
  public void handle( CodeList codeList )
  {
    String id = codeList.getId();
    try
    {
      // The section is opened with the structure namespace as default xmlns, so the unprefixed
      // child elements below belong to it.
      if( status != CL )
      {
        closeAllContentElements();
        openElement( "message:CodeLists" );
        writeAttribute( "xmlns", features.getXmlnsSdmxStructure() );
        status = CL;
      }
      // Under 2.1, prefixElement adds the current message prefix to names without a colon, so this
      // is written as message:CodeList; in 1.0 and 2.0 it stays bare.
      openElement( "CodeList" );
      writeAttribute( features.getAgencyRefAttributeName(),
                      currentMaintenanceAgencyId );
      writeAttribute( "id", id );
      String name = codeList.getName();
      if( !"".equals( name ) )
        writeElement( "Name", name );
      String description = codeList.getDescription();
      if( !"".equals( description ) )
        writeElement( "Description", description );
      Iterator values = codeList.codeValueIterator();
      Iterator descriptions = codeList.codeDescriptionIterator();
      // Values and descriptions are consumed in pairs, and the loop stops at the shorter iterator,
      // so an extra value without a description is not written.
      while( values.hasNext() && descriptions.hasNext() )
      {
        String value = ( String )values.next();
        openElement( "Code" );
        writeAttribute( "value", value );
        String desc = ( String )descriptions.next();
        // An empty description leaves the Code element with only its value attribute.
        if( !"".equals( desc ) )
          writeElement( "Description", desc );
        closeElement( "Code" );
      }
      closeElement( "CodeList" );
    }
    catch( IOException ioe )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( CodeList )",
                                  "Output problem.",
                                  ioe );
      close();
    }
  }

  /**
   * Same section handling as code lists, using message:Concepts and status SC; Name and
   * Description are written only when non-empty.
   */
  public void handle( StatisticalConcept statisticalConcept )
  {
    String id = statisticalConcept.getId();
    try
    {
      if( status != SC )
      {
        closeAllContentElements();
        openElement( "message:Concepts" );
        writeAttribute( "xmlns", features.getXmlnsSdmxStructure() );
        status = SC;
      }
      openElement( "Concept" );
      writeAttribute( features.getAgencyRefAttributeName(),
                      currentMaintenanceAgencyId );
      writeAttribute( "id", id );
      String name = statisticalConcept.getName();
      if( !"".equals( name ) )
        writeElement( "Name", name );
      String description = statisticalConcept.getDescription();
      if( !"".equals( description ) )
        writeElement( "Description", description );
      closeElement( "Concept" );
    }
    catch( IOException ioe )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( StatisticalConcept )",
                                  "Output problem.",
                                  ioe );
      close();
    }
  }

  /**
   * Also stores the key family in this.keyFamily, because write(KeyFamilyComponent) compares each
   * component with this key family's time period, time format and observation value. Components
   * are written in a fixed order: dimensions, time dimension, optional group, primary measure,
   * time format, the other array cells, then attributes.
   */
  public void handle( KeyFamily keyFamily )
  {
    this.keyFamily = keyFamily;
    keyFamilyNamespace = uriMapping.xmlns( currentMaintenanceAgencyId,
                                           keyFamily );
    String id = keyFamily.getId();
    try
    {
      if( status != KF )
      {
        closeAllContentElements();
        openElement( "message:KeyFamilies" );
        writeAttribute( "xmlns", features.getXmlnsSdmxStructure() );
        status = KF;
      }
      openElement( "KeyFamily" );
      writeAttribute( features.getAgencyRefAttributeName(),
                      currentMaintenanceAgencyId );
      writeAttribute( "id", id );
      // The uri attribute appears only when the mapping knows a namespace for this agency and key
      // family.
      if( keyFamilyNamespace != null )
        writeAttribute( "uri", keyFamilyNamespace );
      String name = keyFamily.getName();
      if( !"".equals( name ) )
        writeElement( "Name", name );
      String description = keyFamily.getDescription();
      if( !"".equals( description ) )
        writeElement( "Description", description );
      openElement( "Components" );
      for( Iterator iterator = keyFamily.keyStructureIterator(); iterator.hasNext(); )
      {
        KeyFamilyComponent component = ( KeyFamilyComponent )iterator.next();
        write( component );
      }
      write( keyFamily.getTimePeriod() );
      // attributes attached to sibling groups
      Iterator iterator = keyFamily.attributeIterator( "9" );
      if( iterator.hasNext() )
      {
        openElement( "Group" );
        writeAttribute( "id", "Group" );
        // The single group, with id Group, covers every key dimension except the frequency
        // dimension.
        for( iterator = keyFamily.keyStructureIterator(); iterator.hasNext(); )
        {
          KeyFamilyComponent component = ( KeyFamilyComponent )iterator.next();
          if( !component.isFrequencyDimension() )
            writeElement( "DimensionRef", component.getConceptId() );
        }
        closeElement( "Group" );
      }
      // The observation value is written here as PrimaryMeasure and skipped in the array-cell loop
      // below, so it appears once.
      write( keyFamily.getObsValue() );
      write( keyFamily.getTimeFormat() );
      for( iterator = keyFamily.arrayCellIterator(); iterator.hasNext(); )
      {
        KeyFamilyComponent component = ( KeyFamilyComponent )iterator.next();
        if( component != keyFamily.getObsValue() )
          write( component );
      }
      for( iterator = keyFamily.attributeIterator(); iterator.hasNext(); )
      {
        KeyFamilyComponent component = ( KeyFamilyComponent )iterator.next();
        write( component );
      }
      closeElement( "Components" );
      closeElement( "KeyFamily" );
    }
    catch( IOException ioe )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( KeyFamily )",
                                  "Output problem.",
                                  ioe );
      close();
    }
  }

  /**
   * Drives the status machine until a Series for this key is open and, when there are
   * observations, the first Obs is open; it then writes one Obs per interval. The last Obs is left
   * open with status DS_TS_OBS for the next event to close or extend.
   */
  public void handle( TimeSeries timeSeries )
  {
    String key = timeSeries.getKey();
    // period is the first period of the series range (base period 0), and obsCount is the range's
    // size; a null range gives no period and a count of 0.
    RegularInterval range = timeSeries.getInterval();
    RegularInterval period = ( range != null ?
                               range.computeBasePeriod( 0 ) :
                               null );
    int obsCount = ( range != null ?
                     range.getSize() :
                     0 );
    // Outside delete messages, a series without observations produces no output at all; a delete
    // message still writes its Series with the key.
    if( !isDeleteMessage &&
        obsCount == 0 )
      return;
    try
    {
      // Each pass through the switch changes at most one level. For example, from DS with key K
      // and 12 observations: DS opens Series (DS_TS), DS_TS moves to DS_TSC, and DS_TSC opens the
      // first Obs (DS_TS_OBS), which ends the loop.
      do
      {
        switch( status )
        {
          case NONE:
            openElementDataSet();
            status = DS;
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( TimeSeries )",
                                        "status NONE for key: \"" + key + "\"." );
            break;
          case DSC:
          case DS:
            // Opening the Series here is shared by a fresh DataSet (DS) and one where an earlier
            // element was just closed (DSC).
            openElement( "Series", conceptIdComparator );
            writeKey( key );
            // The time format attribute needs a range; delete messages and null ranges leave it
            // for DS_TS or DS_TSC to resolve.
            if( range != null &&
                !isDeleteMessage )
            {
              writeTimeFormat( range );
              timeFormatWritten = true;
            }
            else
              timeFormatWritten = false;
            tsKey = key;
            status = DS_TS;
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( TimeSeries )",
                                        "status DS, DSC for key: \"" + key + "\"." );
            
            // write the attribute cache so we don't get problems with filePointer
            buffer.writeAttributeCache();
            // Flushing first makes the file pointer equal the number of characters really written,
            // so the recorded offset is exactly where the padding blanks will start.
            writer.flush();
            
            // The offset is where the blanks written by addExtraSpacesForAttributes begin;
            // handle(Attribute) seeks here to insert series attributes. A key seen again replaces
            // its earlier offset.
            long currentPosition = outputStream.getFilePointer();
            keyPositionsMap.put( key, new Long( currentPosition ) );
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( TimeSeries )",
                                        "Added key: \"" + key + "\" at position: " + outputStream.getFilePointer() );
             addExtraSpacesForAttributes( key );
            break;
          case DS_SG:
            // A group still open when a series arrives is closed before the Series can be opened.
            closeElement( "Group" );
            status = DSC;
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( TimeSeries )",
                                        "status DS_SG, close group for key: \"" + key + "\"." );
            break;
          case DS_TS:
            // A series repeated with the same key can supply the time format missed when the
            // Series was opened, provided it has a range and is not a delete.
            if( key.equals( tsKey ) &&
                range != null &&
                !isDeleteMessage &&
                !timeFormatWritten )
            {
              writeTimeFormat( range );
              timeFormatWritten = true;
            }
            // With no observations the status stays DS_TS, which satisfies the loop's exit test
            // for obsCount 0.
            if( obsCount != 0 )
              status = DS_TSC;
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( TimeSeries )",
                                        "status DS_TS for key: \"" + key + "\"." );
            break;
          case DS_TSC:
            // The first Obs is opened only for the same key and once the time format question is
            // settled; a different key closes this Series so the next pass opens a new one.
            if( key.equals( tsKey ) &&
                ( range == null ||
                  timeFormatWritten ||
                  isDeleteMessage ) )
            {
              // obsInterval records the open Obs's period, so the observation loop below and
              // handle(Attribute) can tell whether an incoming period needs a new Obs.
              if( obsCount > 0 )
              {
                openElement( "Obs", conceptIdComparator );
                writeTimePeriod( period );
                obsInterval = period;
                status = DS_TS_OBS;
              }
            }
            else
            {
              closeElement( "Series" );
              status = DSC;
            }
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( TimeSeries )",
                                        "status DS_TSC for key: \"" + key + "\"." );
            break;
          case DS_TS_OBS:
            // A different key, or no periods, closes both Obs and Series. A different first period
            // closes only the Obs, so DS_TSC opens one for this period.
            if( obsCount == 0 || !key.equals( tsKey ) )
            {
              closeElement( "Obs" );
              closeElement( "Series" );
              status = DSC;
            }
            else if( !period.equals( obsInterval ) )
            {
              closeElement( "Obs" );
              status = DS_TSC;
            }
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( TimeSeries )",
                                        "status DS_TS_OBS for key: \"" + key + "\"." );
            break;
        }
      }
      // The loop ends when the state fits the event: DS_TS for a series without observations,
      // DS_TS_OBS with the first Obs open otherwise.
      while( ( obsCount == 0 && status != DS_TS ) ||
             ( obsCount != 0 && status != DS_TS_OBS ) );
      if( obsCount > 0 )
      {
        // Intervals and observations are walked in parallel; in a delete message the intervals
        // keep going after observations run out, giving Obs elements with only a time period.
        Iterator intervals = range.iterator();
        Iterator observations = timeSeries.observationIterator();
        while( intervals.hasNext() &&
               ( observations.hasNext() || isDeleteMessage ) )
        {
          RegularInterval interval = ( RegularInterval )intervals.next();
          Observation observation = ( observations.hasNext() ?
                                      ( Observation )observations.next() :
                                      null );
          // Empty observations are skipped except in delete messages, and a null observation only
          // occurs in a delete message after the observation iterator is exhausted.
          if( observation == null ||
              !observation.isEmpty() ||
              isDeleteMessage )
          {
            // The first interval usually equals the Obs opened in DS_TSC and is reused; each later
            // interval closes the previous Obs and opens a new one with its own time period.
            if( !interval.equals( obsInterval ) )
            {
              closeElement( "Obs" );
              openElement( "Obs", conceptIdComparator );
              writeTimePeriod( interval );
              obsInterval = interval;
            }
            // The Obs gets its array cell values only when an observation exists; a deleted period
            // stays as a bare time period.
            if( observation != null )
              writeObservation( observation );
          }
        }
      }
    }
    catch( IOException ioe )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( TimeSeries )",
                                  "Output problem.",
                                  ioe );
      close();
    }
  }

  /**
   * Attributes are routed by attachment level: the loop moves status one level at a time until
   * stateMatches says the open element accepts this component, and the value is then written on
   * that element. Series attributes for an already written Series are inserted into its start tag
   * on disk instead.
   */
  public void handle( Attribute attribute )
  {
    String key = attribute.getKey( );
    RegularInterval range = attribute.getInterval();
    String name = attribute.getName();
    String value = attribute.getValue();
    // Requires a key family from MessageBegin or handle(KeyFamily); a name that is not a component
    // of it is logged and the output closed without writing anything.
    KeyFamilyComponent component = keyFamily.getComponent( name );
    if( component == null )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( Attribute )",
                                  "No concept \"" + name + "\" in key family \"" +
                                  keyFamily.getId() + "\".",
                                  attribute );
      close();
      return;
    }
    try
    {
      // stateMatches is false in NONE, DSC and DS_TSC, so those states always step at least once
      // before an attribute is written.
      while( !stateMatches( key, range, component ) )
      {
        switch( status )
        {
          case NONE:
            openElementDataSet();
            status = DS;
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( Atttribute )",
                                        "status NONE for attribute: \"" + name +
                                        "\" and key: \"" + key + "\"" );
            break;
          case DSC:
          case DS:
            // A data-set attribute arriving after other content (DSC) closes the DataSet. The next
            // pass in NONE reopens one and DS matches, so the attribute lands on the fresh DataSet
            // tag. The message prefix is set so that 2.1 closes message:DataSet.
            if( component.isAttachedToDataSet() )
            {
              changeToPrefix( MESSAGE_NS );
              closeElement( "DataSet" );
              status = NONE;
            }
            else if( component.isAttachedToObservation() )
            {
              // An observation attribute with no open Series opens one for its key; DS_TS then
              // opens the Obs on a later pass.
              openElement( "Series", conceptIdComparator );
              writeKey( key );
              if( range != null &&
                  !isDeleteMessage )
              {
                writeTimeFormat( range );
                timeFormatWritten = true;
              }
              else
                timeFormatWritten = false;
              tsKey = key;
              status = DS_TS;
              componentHelper.logger.log( Level.FINE,
                                          componentHelper.logName,
                                          "handle( Atttribute )",
                                          "status DS, DSC for attribute: \"" + name +
                                          "\" and key: \"" + key + "\"" );
            }
            // if we can write the additional attribute we do so
            else if(component.isAttachedToTimeSeries())
            {
              /* 
              * here we locate the series starter and 
              * add the attributes there 
              */
              writer.flush();
              
              // Looks up the offset recorded when the Series for this key was opened by
              // handle(TimeSeries).
              Object positionObj = keyPositionsMap.get( key );
              if( positionObj != null ) 
              {
                // Remembers the current end of output, seeks back into the padding, writes '
                // name="value"', and records the new offset so a second attribute for the same
                // series goes right after the first. For example, from offset 500, ' TITLE="abc"'
                // is 12 characters and the next offset becomes 512. The final seek returns to the
                // end.
                long currentPosition = outputStream.getFilePointer();
                long seriesPosition = Long.parseLong( positionObj.toString() );
                outputStream.getRandomFile().seek( seriesPosition );
                writer.write( " " + name + "=\"" + escapeAttributeValue( value ) + "\"" );
                writer.flush();
                keyPositionsMap.put( key, new Long( outputStream.getFilePointer() ) );
                outputStream.getRandomFile().seek( currentPosition );
                
                tsKey = key;
                // DS_ADD_SER_ATTR makes stateMatches accept the series attribute and end the loop.
                // The code after the loop then skips the normal write and resets status to DSC.
                status = DS_ADD_SER_ATTR;
                componentHelper.logger.log( Level.FINE,
                                            componentHelper.logName,
                                            "handle( Atttribute )",
                                            "status DS, DSC for attribute: \"" + name +
                                            "\" and key: \"" + key + "\"" );

                break;
              }
              else 
              {
                 // No recorded offset means no Series for this key was opened through
                 // handle(TimeSeries), so one is opened here and the attribute is written into its
                 // start tag in the normal way.
                 openElement( "Series", conceptIdComparator );
                 writeKey( key );
                 if( range != null &&
                     !isDeleteMessage )
                 {
                   writeTimeFormat( range );
                   timeFormatWritten = true;
                 }
                 else
                   timeFormatWritten = false;
                 tsKey = key;
                 status = DS_TS;
                 componentHelper.logger.log( Level.FINE,
                                             componentHelper.logName,
                                             "handle( Atttribute )",
                                             "status DS, DSC for attribute: \"" + name +
                                             "\" and key: \"" + key + "\"" );
               
              }
            }
            else if( component.isAttachedToSiblingGroup() )
            {
              // A sibling-group attribute opens a Group carrying the group key's non-empty
              // dimension values; sgKey lets stateMatches accept further attributes for the same
              // group.
              componentHelper.logger.log( Level.FINE,
                                          componentHelper.logName,
                                          "handle( Attribute )",
                                          "opening Group with key \"" + key + "\"." );
              openElement( "Group", conceptIdComparator );
              writeKey( key );
              sgKey = key;
              status = DS_SG;
            }
            else
            {
              // A component with no attachment level is logged and the attribute dropped, leaving
              // status where the loop reached it.
              componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( Attribute )",
                                          "Concept \"" + name + "\" has no attachment level.", attribute );
              return;
            }
            break;
          case DS_SG:
            // A group that does not match the incoming attribute is closed, and the DSC branch
            // then decides what to open.
            closeElement( "Group" );
            status = DSC;
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( Atttribute )",
                                        "status DS_SG for attribute: \"" + name +
                                        "\" and key: \"" + key + "\"" );
            break;
          case DS_TS:
          case DS_TSC:
            // An observation attribute for the open series opens an Obs at the attribute's period;
            // any other attribute closes the Series so a matching element can be opened from DSC.
            if( component.isAttachedToObservation() &&
                key.equals( tsKey ) )
            {
              if( !isDeleteMessage &&
                  !timeFormatWritten )
              {
                writeTimeFormat( range );
                timeFormatWritten = true;
              }
              openElement( "Obs", conceptIdComparator );
              writeTimePeriod( range );
              obsInterval = range;
              status = DS_TS_OBS;
            }
            else
            {
              closeElement( "Series" );
              status = DSC;
            }
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( Atttribute )",
                                        "status DS_TS, DS_TSC for attribute: \"" + name +
                                        "\" and key: \"" + key + "\"" );
            break;
          case DS_TS_OBS:
            // Closing the Obs drops to DS_TSC, from where the same series can open an Obs for
            // another period, or a different key closes the Series.
            closeElement( "Obs" );
            status = DS_TSC;
            componentHelper.logger.log( Level.FINE,
                                        componentHelper.logName,
                                        "handle( Atttribute )",
                                        "status DS_TS_OBS for attribute: \"" + name +
                                        "\" and key: \"" + key + "\"" );
            break;
        }
      }
      
      // Series attributes already written into the series start tag need no further output
      if ( status != DS_ADD_SER_ATTR ) 
          writeAttribute( name, value );
      else
        status = DSC;
    }
    catch( IOException ioe )
    {
      // Any output failure during routing or writing is logged and closes the writer.
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( Attribute )",
                                  "Output problem.",
                                  ioe );
      close();
    }
  }
  /**
   * Exposes the helper that carries this writer's preferences, logger and log name.
   */
  public ComponentHelper getComponentHelper()
  {
	return componentHelper;
  }

  /**
   * Escape markup characters of a value written directly into an attribute.
   */
  private static String escapeAttributeValue( String value )
  {
    // String.valueOf turns null into "null". Example: a<b & "c" becomes a&lt;b &amp;
    // &quot;c&quot;.
    String text = String.valueOf( value );
    StringBuffer result = new StringBuffer( text.length() );
    for( int i = 0; i < text.length(); i++ )
    {
      char c = text.charAt( i );
      switch( c )
      {
        case '&': result.append( "&amp;" ); break;
        case '<': result.append( "&lt;" ); break;
        case '>': result.append( "&gt;" ); break;
        case '"': result.append( "&quot;" ); break;
        case '\'': result.append( "&apos;" ); break;
        default: result.append( c ); break;
      }
    }
    return result.toString();
  }


  /**
   * Every element name passes through prefixElement, so callers give bare names and under 2.1 they
   * gain the current prefix; names already containing a colon pass unchanged.
   */
  protected void openElement( String element )
      throws IOException
  {
    super.openElement( prefixElement( element ) );
  }

  /**
   * The close tag is built with the prefix in effect at closing time, so a matching close needs
   * the same prefix state as the open; this is why DataSet is closed after switching to the
   * message prefix.
   */
  protected void closeElement( String element )
      throws IOException
  {
    super.closeElement( prefixElement( element ) );
  }

  /**
   * Simple elements get the same prefixing as openElement, so Header children become message:…
   * under 2.1.
   */
  protected void writeElement( String element,
                               String value )
      throws IOException
  {
    super.writeElement( prefixElement( element ),
                        value );
  }

  /**
   * Chooses the root element, DTD and stylesheet from the message function, writes the optional
   * DOCTYPE and stylesheet instruction, then opens the root with its namespace and schema
   * declarations. The root's attributes are written right after opening it, while the start tag is
   * still open.
   */
  private void writeDocumentElement( MessageBegin messageBegin )
      throws IOException
  {
    String dtd,
           stylesheet;
    // Structure messages take their DTD and stylesheet from preferences; data messages take them
    // from the key-family mapping for the current agency and key family.
    if( messageBegin.isStatisticalDefinitions() )
    {
      documentElement = "Structure";
      dtd = componentHelper.getPreference( "structure.dtd",
                                           null );
      stylesheet = componentHelper.getPreference( "structure.stylesheet",
                                                  null );
    }
    else if( messageBegin.isStatisticalData() )
    {
      documentElement = features.getDataDocumentElement();
      dtd = uriMapping.dtd( currentMaintenanceAgencyId,
                            keyFamily );
      stylesheet = uriMapping.stylesheet( currentMaintenanceAgencyId,
                                          keyFamily );
    }
    else
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Unsupported message function \"" + messageBegin.getFunction() + "\"." );
      // An unsupported function is logged and gets neither DTD nor stylesheet; documentElement
      // keeps its previous value.
      stylesheet = dtd = null;
    }
    if( dtd != null )
    {
      writeRaw( "<!DOCTYPE " + documentElement +
                " SYSTEM \"" + dtd +
                "\">" );
      writeRaw( NEW_LINE );
    }
    if( stylesheet != null )
    {
      writeRaw( "<?xml-stylesheet href=\"" + stylesheet +
                "\" type=\"text/xsl\"?>" );
      writeRaw( NEW_LINE );
    }
    writeRaw( NEW_LINE );
    // The message prefix set here stays current for the rest of the document, apart from the
    // header's temporary switches to the common prefix.
    changeToPrefix( MESSAGE_NS );
    openElement( documentElement );
    // NONE marks that the root is open, so handle(MessageBegin) skips root and Header for later
    // messages and the content handlers start from an empty section.
    status = NONE;
    writeAttribute( features.getXmlnsAttributeName(),
                    features.getXmlnsSdmxMessage() );
    if( messageBegin.isStatisticalData() )
    {
      // These namespace declarations are written as raw text inside the open start tag, so the
      // features' strings must already be attribute text.
      writeRaw( features.getFurtherNamespaces()  );
      writeRaw( features.getXmlnsDsd( currentMaintenanceAgencyId,
    		  						  keyFamily ) );
    }
    if( messageBegin.isStatisticalDefinitions() )
    {
      // Structure messages declare the message prefix because their sections are named
      // message:CodeLists, message:Concepts and message:KeyFamilies. Under 2.1 the root's own
      // xmlns attribute above already declares it, and the header's common:Name needs the
      // common namespace of the further namespaces.
      if( features instanceof Version21Features )
        writeRaw( features.getFurtherNamespaces() );
      else
        writeAttribute( "xmlns:message",
                        features.getXmlnsSdmxMessage() );
    }
    // The xsi namespace is declared whenever any schema location or xsi:type may follow, including
    // the DataSet's xsi attributes, which 2.0 and 2.1 always write.
    String messageSchema = componentHelper.getPreference( "message.schema", null );
    String commonSchema = componentHelper.getPreference( "common.schema", null );
    String structureSchema = componentHelper.getPreference( "structure.schema", null );
    if( messageSchema != null  || 
        messageBegin.isStatisticalDefinitions() && structureSchema != null  ||
        messageBegin.isStatisticalData() && keyFamilySchema != null ||
        features instanceof Version21Features ||
        features instanceof Version2Features ) 
    {
      
      writeAttribute( "xmlns:xsi",  "http://www.w3.org/2001/XMLSchema-instance" );
    }
    // The root schemaLocation joins the features' location with an optional structure pair. For
    // example, with a message schema and a structure schema S in a structure message, the text is
    // that location, a blank, the structure namespace, a blank and S; without a message schema the
    // leading blank is dropped.
    if( messageSchema != null ||
        messageBegin.isStatisticalDefinitions() && structureSchema != null  )
    {
      writeAttribute( "xsi:schemaLocation",
                      features.getSchemaLocation( messageSchema,
                                                  commonSchema,
                                                  currentMaintenanceAgencyId,
                                                  keyFamily,
                                                  keyFamilySchema ) +
                      ( messageBegin.isStatisticalDefinitions() && structureSchema != null ?
                        ( messageSchema != null ? " " : "" ) +
                        features.getXmlnsSdmxStructure() + ' ' +
                        structureSchema :
                        "" ) );
    }
  }

  /**
   * Writes the Header children in the order each version expects, with the version tests deciding
   * the placement of Name, KeyFamilyRef, KeyFamilyAgency, DataSetID, the 2.1 Structure and
   * DataSetAction.
   */
  private void writeDocumentHeader( MessageBegin messageBegin )
      throws IOException
  {
    openElement( "Header" );
    // Requires handle(InterchangeBegin) to have run, since the interchange reference and test flag
    // come from it.
    writeElement( "ID", currentInterchangeBegin.getIref() );
    writeElement( "Test", currentInterchangeBegin.isTest() ? "true" : "false" );
    if(!sdmxVersion.equalsIgnoreCase("2.1")) {
      String subject = messageBegin.getIdentity();
      if( !"".equals( subject ) )
      {
        // Switching to the common prefix makes this common:Name under 2.1; restorePrefix brings
        // back the message prefix for the next element.
        changeToPrefix( COMMON_NS );
        writeElement( "Name", messageBegin.getIdentity() );
        restorePrefix();
      }
    }
    // The pattern is applied once and reused for Prepared, Extracted and the reporting period;
    // each formatted date is passed through tsUtil.normalize with "ISO8601".
    xmlDateFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    Date preparationDate = currentInterchangeBegin.getPreparationDateTimeAsDate();
    if( preparationDate != null )
    {
      String prepDateTimeXML = tsUtil.normalize( xmlDateFormat.format( preparationDate ),
                                                 "ISO8601" );
      writeElement( "Prepared", prepDateTimeXML );
    }
    String senderId = messageBegin.getSender();
    // A sender mismatch is only logged; the message sender is what gets written.
    if( !currentInterchangeBegin.getSender().equals( senderId ) )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Interchange sender \"" + currentInterchangeBegin.getSender() +
                                  "\" does not match message sender \"" + senderId + "\"." );
    }
    openElement( "Sender" );
    writeAttribute( "id", senderId );
    // Each contact becomes a Contact with a common Name, Department, Role and one element per
    // channel.
    for( Iterator iterator = messageBegin.contactIterator(); iterator.hasNext(); )
    {
      Contact contact = ( Contact )iterator.next();
      openElement( "Contact" );
      changeToPrefix( COMMON_NS );
      writeElement( "Name", contact.getName() );
      restorePrefix();
      writeElement( "Department", contact.getIdentity() );
      String role;
      // The four known contact functions map to fixed role texts; any other function is written
      // unchanged with a warning.
      if( contact.isResponsibleForInformationProduction() )
        role = "Responsible for Information Production";
      else if( contact.isHeadOfInformationProduction() )
        role = "Head of Information Production";
      else if( contact.isResponsibleForDataProcessing() )
        role = "Responsible for Data Processing";
      else if( contact.isHeadOfDataProcessing() )
        role = "Head of Data Processing";
      else
      {
        role = contact.getFunction();
        componentHelper.logger.log( Level.WARNING,
                                    componentHelper.logName,
                                    "handle( MessageBegin )",
                                    "Contact function \"" + contact.getFunction() + "\" is not known." );
      }
      writeElement( "Role", role );
      for( Iterator channels = contact.channelIterator(); channels.hasNext(); )
      {
        ContactChannel channel = ( ContactChannel )channels.next();
        String media;
        // Channel types map to URI, Fax, Telephone and X400; an unknown type becomes the element
        // name itself, with a warning.
        if( channel.isEmailAddress() )
          media = "URI";
        else if( channel.isFaxNumber() )
          media = "Fax";
        else if( channel.isTelephoneNumber() )
          media = "Telephone";
        else if( channel.isX400Address() )
          media = "X400";
        else
        {
          media = channel.getType();
          componentHelper.logger.log( Level.WARNING,
                                      componentHelper.logName,
                                      "handle( MessageBegin )",
                                      "Contact channel type \"" + channel.getType() + "\" is not known." );
        }
        // E-mail addresses are written as a mailto: URI, for example mailto:name@host.
        writeElement( media,
                      ( channel.isEmailAddress() ?
                        "mailto:" + channel.getNumber() :
                        channel.getNumber() ) );
      }
      closeElement( "Contact" );
    }
    closeElement( "Sender" );
    String receiverId = messageBegin.getReceiver();
    if( !currentInterchangeBegin.getReceiver().equals( receiverId ) )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Interchange receiver \"" + currentInterchangeBegin.getReceiver() +
                                  "\" does not match message receiver \"" + receiverId + "\"." );
    }
    // An empty receiver id leaves out the Receiver element; a mismatch with the interchange
    // receiver is only logged.
    if( !"".equals( receiverId ) )
    {
      openElement( "Receiver" );
      writeAttribute( "id", receiverId );
      closeElement( "Receiver" );
    }
    if(sdmxVersion.equalsIgnoreCase("2.1")) {
      String subject = messageBegin.getIdentity();
      if( !"".equals( subject ) )
      {
        changeToPrefix( COMMON_NS );
        writeElement( "Name", messageBegin.getIdentity() );
        restorePrefix();
      }
    }
    // 1.0 and 2.0 data headers name the key family and its agency directly; 2.1 puts both in the
    // Structure reference below.
    String keyFamilyRef = messageBegin.getKeyFamilyId();
    if( !"".equals( keyFamilyRef ) && messageBegin.isStatisticalData() ) 
    {
      // in SDMX 2.1 case the keyFamilyRef value is written in the Structure element
      if( !( features instanceof Version21Features ) ) 
      {
        openElement( "KeyFamilyRef" );
        writeCharacters( keyFamilyRef );
        closeElement( "KeyFamilyRef" );
      }
    }
    String keyFamilyAgency = messageBegin.getMaintenanceAgencyId();
    if( !"".equals( keyFamilyAgency ) && messageBegin.isStatisticalData() )
    {
      // in SDMX 2.1 case the keyFamilyAgency value is written in the Structure element
      if( !( features instanceof Version21Features ) ) 
      {
        openElement( "KeyFamilyAgency" );
        writeCharacters( keyFamilyAgency );
        closeElement( "KeyFamilyAgency" );
      }
    }
    // For 1.0 and 2.0, the optional DataSetAgency comes from a preference and appears only
    // together with a non-empty DataSetID.
    String dsi = messageBegin.getDataSetId(); 
    if ( !"".equals( dsi ) && !( features instanceof Version21Features ) ) 
    {
      String dsa = componentHelper.getPreference( "dataSetAgency", null );
      if( null != dsa )       
      {    
        writeElement( "DataSetAgency", dsa );   
      }    
      writeElement( "DataSetID", dsi );
   }
    // The 2.1 Structure element needs key family, agency and data set id all non-empty; otherwise
    // it is left out and currentStructureRef keeps its earlier value.
    if( !"".equals( keyFamilyRef ) && 
        !"".equals( keyFamilyAgency ) &&
        !"".equals( dsi ) && 
        ( features instanceof Version21Features ) )
    {
      // Structure element with nested common Structure and Ref
      openElement( "Structure" );
        writeAttribute( "dimensionAtObservation", "TIME_PERIOD" );
        writeAttribute( "structureID", dsi );
        // The data set id stored here becomes the data:structureRef attribute of the DataSet
        // written later by openElementDataSet.
        currentStructureRef = dsi;
        writeAttribute( "namespace", features.getDataStructureNamespace( keyFamilyAgency, keyFamilyRef ) );
        // The inner Structure is prefixed common, and Ref stays unprefixed because
        // shouldBePrefixed excludes it.
        changeToPrefix( COMMON_NS );
        openElement( "Structure" );
          openElement( "Ref" );  
            writeAttribute( "agencyID", keyFamilyAgency );    
            writeAttribute( "id", keyFamilyRef ); 
          closeElement( "Ref" );  
        closeElement( "Structure" );
        restorePrefix();
      closeElement( "Structure" );;
    }
    // Only 1.0 places the action in the Header; an empty action writes nothing.
    if( !"".equals( currentMessageBeginAction ) &&  features instanceof Version1Features )
      writeElement( "DataSetAction", currentMessageBeginAction );
    // Try to get the dataSetId from the MessageBegin 
    String dsi1 = messageBegin.getDataSetId(); 
    // Under 2.1 the DataSetID follows the Structure element.
    if ( !"".equals( dsi1 ) && ( features instanceof Version21Features ) ) 
    {    
      writeElement( "DataSetID", dsi1 );
   }
    Date extractionDate = messageBegin.getExtractionDateTimeAsDate();
    componentHelper.logger.log( Level.INFO,
                                componentHelper.logName,
                                "handle( MessageBegin )",
                                "Extraction date \"" + extractionDate + "\".",
                                messageBegin );
    // A null extraction date or reporting interval leaves out the corresponding elements.
    if( extractionDate != null )
    {
      String extractDateTimeXML = tsUtil.normalize( xmlDateFormat.format( extractionDate ),
                                                    "ISO8601" );
      writeElement( "Extracted", extractDateTimeXML );
    }
    Interval reportingInterval = messageBegin.getReportingPeriodAsInterval();
    if( reportingInterval != null )
    {
      String periodBegin = tsUtil.normalize( xmlDateFormat.format( reportingInterval.getBegin() ),
                                             "ISO8601" );
      String periodEnd = tsUtil.normalize( xmlDateFormat.format( reportingInterval.getEnd() ),
                                           "ISO8601" );
      writeElement( "ReportingBegin", periodBegin );
      writeElement( "ReportingEnd", periodEnd );
    }
    closeElement( "Header" );
  }

  /**
   * Maps the message action to the SDMX action text. An empty action stays empty, and update or
   * replace uses the version's wording from features. Delete and the deprecated test action become
   * fixed words, and any other value passes through unchanged with a SEVERE log.
   */
  private String getActionFromMessageBegin( MessageBegin messageBegin )
  {
    String action;
    if( "".equals( messageBegin.getAction() ) )
      action = "";
    else if( messageBegin.isUpdateOrReplaceAction() )
      action = features.getUpdateReplaceAction();
    else if( messageBegin.isDeleteAction() )
    {
      action = "Delete";
    }
    else if( messageBegin.isTestingAction() )
    {
      action = "Test";
      componentHelper.logger.log( Level.WARNING,
                                  componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Using deprecated test action.",
                                  messageBegin );
    }
    else
    {
      action = messageBegin.getAction();
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Message action \"" + messageBegin.getAction() + "\" is not known.",
                                  messageBegin );
    }
    return action;
  }

  /**
   * Opens the DataSet and writes its version-specific attributes. The inner prefixElement yields
   * message:DataSet under 2.1, and the colon then stops openElement from prefixing it again.
   */
  private void openElementDataSet()
      throws IOException
  {
    openElement( prefixElement( "DataSet" ) );
    // Schema version 2.1 - here we need to add an extra specific attributes for the Dataset element  
    if ( features instanceof Version21Features ) {
      // The 2.1 attributes use the data: prefix and rely on currentMessageBeginAction and
      // currentStructureRef set while the header was written.
      writeAttribute( "data:action", currentMessageBeginAction );
      writeAttribute( "data:structureRef", currentStructureRef );
      writeAttribute( "data:dataScope", "DataStructure" );
      writeAttribute( "xsi:type", "dsd:DataSetType" );
      writeAttribute( "xsi:schemaLocation", sdmxDataStructureNamespace + " " + sdmxDataStructureSchemaLocation); 
    } else if ( features instanceof Version2Features ) {
      // Under 2.0 the mapping's namespace and schema are preferred, and the URN and location built
      // in handle(MessageBegin) are used only when the mapping gives none.
      writeAttribute( "action", currentMessageBeginAction );
      if( keyFamilyNamespace != null )
        writeAttribute( "xmlns", keyFamilyNamespace );
      else
        writeAttribute( "xmlns", sdmxDataStructureNamespace );
      if( keyFamilySchema != null )
        writeAttribute( "xsi:schemaLocation", keyFamilyNamespace + " " + keyFamilySchema );
      else 
        writeAttribute( "xsi:schemaLocation", sdmxDataStructureNamespace + " " + sdmxDataStructureSchemaLocation); 
    } else // schema version 1.0
    {
      // Under 1.0 the default namespace comes only from the mapping, and the schema location is
      // added only when the mapping has a schema.
      writeAttribute( "xmlns", keyFamilyNamespace );
      if( keyFamilySchema != null )
        writeAttribute( "xsi:schemaLocation", keyFamilyNamespace + " " + keyFamilySchema );
    }
  }

  private boolean shouldBePrefixed( String element )
  {
    // A colon means the caller already chose a prefix; outside 2.1 nothing is prefixed. Under 2.1
    // only Obs, Series, Group and Ref stay bare, compared ignoring case, so "Header" becomes
    // message:Header but "Series" stays Series.
    if( element.indexOf( ':' ) != -1 )
      // Already prefixed by the caller.
      return false;
    else if( !( features instanceof Version21Features ) )
      return false;
    else
      return "Obs".equalsIgnoreCase( element ) ? false :
             "Series".equalsIgnoreCase( element ) ? false :
             "Group".equalsIgnoreCase( element ) ? false :
             "Ref".equalsIgnoreCase( element ) ? false : true;
  }

  private String prefixElement( String element )
  {
    // With no prefix set, the name is returned unchanged even under 2.1.
    return ( shouldBePrefixed( element ) && null != prefix ? 
             prefix + ":" + element :
             element );
  }

  /**
   * Only one earlier prefix is saved, so two changes in a row lose the first saved value.
   */
  private void changeToPrefix( String newPrefix )
  {
    oldPrefix = prefix;
    prefix = newPrefix;
  }

  private void restorePrefix()
  {
    // Clearing the saved slot means a second restore without a change in between sets the prefix
    // to null.
    prefix = oldPrefix;
    oldPrefix = null;
  }

  /**
   * Write header of XML document to the text output stream.
   */
  private void writeXMLHeader()
  {
    componentHelper.logger.log( Level.FINE,
                                componentHelper.logName,
                                "writeXMLHeader()",
                                "Writing header." );
    try
    {
      // Written raw before any root element; a failure is logged and closes the output.
      writeRaw( "<!-- SDMX-ML from Gesmes/TS Suite -->" );
      writeRaw( NEW_LINE );
      writeRaw( "<!-- @(#)$Id: SDMXMLWriter.java,v 1.29 2014/10/01 12:45:25 devuser Exp $ -->" );
      writeRaw( NEW_LINE );
    }
    catch( IOException ioe )
    {
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "writeXMLHeader",
                                  "Output problem.",
                                  ioe );
      close();
    }
  }

  /**
   * Writes one component declaration inside Components: the element kind, conceptRef, attachment
   * level, codelist, frequency flag, assignment status, time format flag, TextFormat and
   * AttachmentGroup, each chosen from the component's flags and its identity against this key
   * family's special components.
   */
  private void write( KeyFamilyComponent component )
      throws IOException
  {
    String id = component.getConceptId();
    String element;
    // The checks run in order, so a key dimension is always Dimension, and the time format
    // component becomes Attribute before the general array cell or attribute test.
    if( component.isKeyStructureDimension() )
      element = "Dimension";
    else if( component == keyFamily.getTimePeriod() )
      element = "TimeDimension";
    else if( component == keyFamily.getTimeFormat() )
      element = "Attribute";
    else if( component == keyFamily.getObsValue() )
      element = "PrimaryMeasure";
    else if( component.isArrayCell() ||
             component.isAttribute() )
      element = "Attribute";
    else
    {
      // A component of no known kind is logged and its concept type is used as the element name.
      componentHelper.logger.log( Level.SEVERE,
                                  componentHelper.logName,
                                  "handle( KeyFamily )",
                                  "Key family component \"" + id +
                                  "\" has invalid type \"" + component.getConceptType() +
                                  "\".",
                                  keyFamily );
      element = component.getConceptType();
    }
    openElement( element );
    writeAttribute( features.getConceptRefAttributeName(), id );
    String attachmentLevel;
    // The time format is always declared at Series level; array cells other than the observation
    // value default to Observation; anything else gets no attachmentLevel.
    if( component.isAttachedToDataSet() )
      attachmentLevel = "DataSet";
    else if( component.isAttachedToSiblingGroup() )
      attachmentLevel = "Group";
    else if( component.isAttachedToTimeSeries() ||
             component == keyFamily.getTimeFormat() )
      attachmentLevel = "Series";
    else if( component.isAttachedToObservation() ||
             component.isArrayCell() &&
             component != keyFamily.getObsValue() )
      attachmentLevel = "Observation";
    else
      attachmentLevel = null;
    if( attachmentLevel != null )
      writeAttribute( "attachmentLevel", attachmentLevel );
    if( component.isCoded())
      writeAttribute( "codelist", component.getCodeListId() );
    if( component.isKeyStructureDimension())
      writeAttribute( "isFrequencyDimension",
                      ( component.isFrequencyDimension() ?
                        "true" :
                        "false") );
    // Mandatory components and the time format are Mandatory; an empty usage status writes no
    // assignmentStatus; any other non-empty value is written as Conditional.
    String usageStatus;
    if( component.isMandatory() ||
        component == keyFamily.getTimeFormat() )
      usageStatus = "Mandatory";
    else if( "".equals( component.getUsageStatus() ))
      usageStatus = null;
    else
      usageStatus = "Conditional";
    if( usageStatus != null )
      writeAttribute( "assignmentStatus", usageStatus );
    String isTimeFormat;
    // isTimeFormat is "true" only for the time format component and "false" for other array cells
    // and attributes; dimensions and the observation value get none.
    if( component == keyFamily.getTimeFormat() )
      isTimeFormat = "true";
    else if( component.isArrayCell() &&
             component != keyFamily.getObsValue() ||
             component.isAttribute() )
      isTimeFormat = "false";
    else
      isTimeFormat = null;
    if( isTimeFormat != null )
      writeAttribute( "isTimeFormat", isTimeFormat );
    // Dimensions, the time period and the observation value get no TextFormat; other components
    // get one only when they have a format.
    if( !component.isKeyStructureDimension() &&
        component != keyFamily.getTimePeriod() &&
        component != keyFamily.getObsValue() )
    {
      TextFormat format = component.getTextFormat();
      if( format != null )
      {
        // time format is always written as alphanumeric of length 3
        if( component == keyFamily.getTimeFormat() )
          format = TextFormat.create( 0,
                                      3,
                                      false );
        openElement( "TextFormat" );
        String type;
        // Character type 0 maps to the alphanumeric type, 2 to numeric and 3 to alphabetic; any
        // other code writes an empty type and logs SEVERE.
        switch( format.getCharacterType() )
        {
          case 0:
            type = features.getAlphanumericType();
            break;
          case 2:
            type = features.getNumericType();
            break;
          case 3:
            type = features.getAlphabeticType();
            break;
          default:
            type = "";
            componentHelper.logger.log( Level.SEVERE,
                                        componentHelper.logName,
                                        "handle( KeyFamily )",
                                        "Key family component \"" + id +
                                        "\" has invalid text format \"" + component.getFormat() +
                                        "\".",
                                        keyFamily );
            break;
        }
        // 1.0 adds "Fixed" to the type for fixed-length formats and writes the reference length.
        // For example, a fixed format of length 4 gives the type plus "Fixed" with length 4.
        if( features instanceof Version1Features )
        {
          writeAttribute( features.getTextTypeAttributeName(),
                          format.isVariableLength() ?
                          type :
                          type + "Fixed" );
          writeAttribute( "length", Integer.toString( format.getReferenceLength() ) );
        }
        else if( features instanceof Version2Features )
        {
          // 2.0 writes the plain type with a length range: fixed length 4 gives minLength 4 and
          // maxLength 4, and variable length 10 gives minLength 0 and maxLength 10.
          writeAttribute( features.getTextTypeAttributeName(),
                          type );
          writeAttribute( "minLength",
                          Integer.toString( format.isVariableLength() ?
                                            0 :
                                            format.getReferenceLength() ) );
          writeAttribute( "maxLength", 
                          Integer.toString( format.getReferenceLength() ) );
        }
        else
          componentHelper.logger.log( Level.SEVERE,
                                      componentHelper.logName,
                                      "write(KeyFamilyComponent)",
                                      "SDMX syntax version not properly implemented.",
                                      features );
        closeElement("TextFormat");
      }
    }
    // Sibling-group components name the single declared Group as their attachment group.
    if( component.isAttachedToSiblingGroup() )
      writeElement( "AttachmentGroup", "Group" );
    closeElement( element );
  }

  /**
   * Write dimension values of a time series key.
   */
  private void writeKey( String key )
      throws IOException
  {
    // Key tokens are paired with dimensions in key-family order, stopping at the shorter list, and
    // empty tokens are skipped. For example, dimensions D1, D2, D3 and tokens (M, empty, X) write
    // D1="M" and D3="X" only.
    if( key.length() > 0 )
    {
      Iterator dimensions = keyFamily.keyStructureIterator();
      Iterator values = new KeyTokenizer( key );
      while( dimensions.hasNext() &&
             values.hasNext() )
      {
        KeyFamilyComponent dimension = ( KeyFamilyComponent )dimensions.next();
        String value = ( String )values.next();
        if( !"".equals( value ) )
          writeAttribute( dimension.getConceptId(), value );
      }
    }
  }

  /**
   * Write the frequency dimension value of a series key.
   */
  private void writeFrequency( String key )
      throws IOException
  {
    // Walks the key like writeKey but writes the value only at the key family's frequency
    // dimension.
    if( key.length() > 0 )
    {
      Iterator dimensions = keyFamily.keyStructureIterator();
      Iterator values = new KeyTokenizer( key );
      while( dimensions.hasNext() &&
             values.hasNext() )
      {
        KeyFamilyComponent dimension = ( KeyFamilyComponent )dimensions.next();
        String value = ( String )values.next();
        if( !"".equals( value ) &&
            dimension == keyFamily.getFrequency() )
          writeAttribute( dimension.getConceptId(), value );
      }
    }
  }

  /**
   * Write time format of a time series.
   */
  private void writeTimeFormat( RegularInterval interval )
      throws IOException
  {
    // The interval's frequency is turned into a duration string by XMLDateFormat.formatDuration
    // and written under the time format concept id.
    int duration = interval.getFrequency();
    writeAttribute( keyFamily.getTimeFormat().getConceptId(),
                    XMLDateFormat.formatDuration( duration ) );
  }

  /**
   * Write time period of an observation.
   */
  private void writeTimePeriod( RegularInterval interval )
      throws IOException
  {
    Date time = interval.getBegin();
    int duration = interval.getFrequency();
    // The shared formatter's frequency is set before each use, because the same object also
    // formats the header dates and may hold another interval's frequency.
    xmlDateFormat.setFrequency( duration );
    writeAttribute( keyFamily.getTimePeriod().getConceptId(),
                    xmlDateFormat.format( time ) );
  }

  /**
   * Write the array cell values of an observation.
   */
  private void writeObservation( Observation observation )
      throws IOException
  {
    // Array cells are filled by position: the first is the value, then status, confidentiality and
    // pre-break. Each is written only if the key family declares that many cells, so a key family
    // with two cells writes only value and status.
    Iterator arrayCells = keyFamily.arrayCellIterator();
    String value = observation.getValue();
    // A missing observation value is written as "NaN" instead of its text.
    if( arrayCells.hasNext() )
    {
      KeyFamilyComponent obsValue = ( KeyFamilyComponent )arrayCells.next();
      writeAttribute( obsValue.getConceptId(),
                      observation.hasMissingValue() ?
                      "NaN" : value );
    }
    String status = observation.getStatus();
    if( arrayCells.hasNext() )
    {
      KeyFamilyComponent obsStatus = ( KeyFamilyComponent )arrayCells.next();
      writeAttribute( obsStatus.getConceptId(), status );
    }
    // An empty confidentiality falls back to the configured default, and a null result leaves the
    // attribute out.
    String conf = ( "".equals( observation.getConfidentiality()) ?
        			defaultObsConf :
        			observation.getConfidentiality() );
    if( arrayCells.hasNext() )
    {
      KeyFamilyComponent obsConf = ( KeyFamilyComponent )arrayCells.next();
      if (null != conf)
    	  writeAttribute( obsConf.getConceptId(), conf );
    }
    // The pre-break value follows the same default rule, and a missing pre-break value is written
    // as "NaN".
    String preBreak = ( "".equals( observation.getPreBreakValue()) ?
            			defaultObsPreBreak :
            			observation.getPreBreakValue() );
    if( arrayCells.hasNext() )
    {
      KeyFamilyComponent obsPreBreak = ( KeyFamilyComponent )arrayCells.next();
      if (null != preBreak)
    	  writeAttribute( obsPreBreak.getConceptId(), observation.hasMissingPreBreakValue()? "NaN" :
																								  preBreak );
    }
  }
  

  /**
   * Closes open elements innermost first until status is NONE. For example, DS_TS_OBS closes Obs,
   * then Series, then message:DataSet; a structure section closes its single section element.
   */
  public void closeAllContentElements()
      throws IOException
  {
    do
    {
      switch( status )
      {
        case DS_TS_OBS:
          closeElement( "Obs" );
          status = DS_TS;
          break;
        case DS_TS:
          closeElement( "Series" );
          status = DS;
          break;
        case DS_SG:
          closeElement( "Group" );
          status = DS;
          break;
        case DSC:
        case DS:
          changeToPrefix( MESSAGE_NS );
          closeElement( "DataSet" );
          status = NONE;
          break;
        case KF:
          closeElement( "message:KeyFamilies" );
          status = NONE;
          break;
        case SC:
          closeElement( "message:Concepts" );
          status = NONE;
          break;
        case CL:
          closeElement( "message:CodeLists" );
          status = NONE;
          break;
        case NONE:
          break;
      }
    }
    while( status != NONE );
  }

  /**
   * Tells whether the open element accepts this attribute. DS takes data-set attributes; DS_SG
   * takes group attributes with the same group key; DS_TS takes series attributes with the same
   * series key; DS_TS_OBS also needs an equal non-null interval. Any other status, such as
   * OUTSIDE_ROOT_TAG or a structure section, throws.
   */
  private boolean stateMatches( String key,
      RegularInterval interval,
      KeyFamilyComponent component
                                    
                                )
  {
    switch( status )
    {
      case NONE:
      case DSC:
      case DS_TSC:
        return false;
      case DS:
        return component.isAttachedToDataSet();
      case DS_SG:
        return key.equals( sgKey ) &&
               component.isAttachedToSiblingGroup();
      case DS_TS:
        return key.equals( tsKey ) &&
               component.isAttachedToTimeSeries();
      case DS_TS_OBS:
        return key.equals( tsKey ) &&
               interval != null &&
               interval.equals( obsInterval ) &&
               component.isAttachedToObservation();
      case DS_ADD_SER_ATTR: 
        return component.isAttachedToTimeSeries();
      default:
        throw new RuntimeException( "Failure!" );
    }
  }

  /**
   * Tell if a time series key is a true super-set of a sibling group key.
   */
  private boolean keyExtends( String seriesKey,
                              String groupKey )
  {
    // Every dimension is visited, and a key with fewer tokens than dimensions is padded with empty
    // values.
    Iterator dimensions = keyFamily.keyStructureIterator();
    Iterator seriesKeyValues = new KeyTokenizer( seriesKey );
    Iterator groupKeyValues = new KeyTokenizer( groupKey );
    while( dimensions.hasNext()  )
    {
      KeyFamilyComponent dimension = ( KeyFamilyComponent )dimensions.next();
      String seriesKeyValue = ( seriesKeyValues.hasNext() ?
                                ( String )seriesKeyValues.next() :
                                "" );
      String groupKeyValue = ( groupKeyValues.hasNext() ?
                               ( String )groupKeyValues.next() :
                               "" );
      // A token difference is tolerated only at the frequency dimension when the group token is
      // empty. For example, series tokens (M, X, Y) against group (empty, X, Y) give true with
      // frequency first, while group (empty, X, Z) gives false.
      if( !groupKeyValue.equals( seriesKeyValue ) &&
          ( !dimension.isFrequencyDimension() ||
            ( !"".equals( groupKeyValue ) ) ) )
        return false;
    }
    return true;
  }
    
}

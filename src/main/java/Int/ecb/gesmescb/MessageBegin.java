/*
 * Holds the fields of a GESMES/CB message-begin segment: sender, receiver, agency, function,
 * identity, contacts and the optional data set details. Every public constructor funnels into the
 * last one, which takes contacts as an Object, so that one body does the null checks and the
 * contact copying. String extraction times are parsed strictly into a Date, and a RegularInterval
 * is split into period and format strings by formatting it once for each part. The integer message
 * reference and the hash code are computed lazily and cached in transient fields. Equality covers
 * every field.
 */
package Int.ecb.gesmescb;

import Int.ecb.gesmescb.edifact.RegularIntervalFormat;
import Int.ecb.gesmescb.time.Interval;
import Int.ecb.gesmescb.time.RegularInterval;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Represents the MessageBegin segment of a GESMES/CB message.
 */
public final class MessageBegin extends GESMESCBObject
{
  /**
   * Only the final fields are serialized; mrefNo and hashCode are transient, so after
   * deserialization they read 0 and are recomputed on first use.
   */
  private static final long serialVersionUID = -6834200097190083301L;
  
  // Valid function values
  public static final String STATISTICAL_DEFINITIONS = "73";
  public static final String STATISTICAL_DATA = "74";
  public static final String DATA_REQUEST = "75";
  
  /** Flag value for invalid message reference numbers (this should
   *  not appear unless you are working with non-conformant messages).
   */
  public static final int INVALID_MREF = -1;
  
  
  /**
   * Passed to Collection.toArray so that the result is typed Contact[]; it has length zero, so it
   * is only returned itself for an empty collection.
   */
  private static final Contact[] EMPTY_CONTACT_ARRAY = {};

  /** Value used for Action to specify update or replacement */
  public static final String UPDATE_OR_REPLACE_ACTION = "7";
  /** Value used for Action to specify deletion */
  public static final String DELETE_ACTION = "6";
  /** Value used for Action to specify testing */
  public static final String TESTING_ACTION = "0";
  
  /** Value used for Action to specify object level action updating.
   */
  public static final String OBJECT_LEVEL_ACTION = "8";
  
  
  /**
   * Never null once built; getMrefNo reads the digits after its first four characters.
   */
  private final String mref;
  private final String sender;
  private final String receiver;
  private final String maintenanceAgency;
  private final String function;
  private final String identity;
  /**
   * A private array taken from the caller's array or collection at construction; getters expose
   * views or wrappers over it.
   */
  private final Contact[] contacts;
  private final String dataSetId;
  /**
   * Constructors without this parameter set it to dataSetId.
   */
  private final String originalDataSetId;
  private final String action;
  /**
   * The only field that may be null; null means no extraction time was given, or the given string
   * did not parse completely.
   */
  private final Date extractionDate;
  /**
   * Stored as a pair with reportingPeriodFormat because RegularIntervalFormat parses the two
   * together; both are empty when no interval was supplied.
   */
  private final String reportingPeriod;
  private final String reportingPeriodFormat;
  private final String keyFamilyId;
  
  /**
   * Zero means not yet computed. A parsed value of 0 is therefore recomputed on every call, with
   * the same result.
   */
  private transient int mrefNo;
  /**
   * Zero means not yet computed; see hashCode().
   */
  private transient int hashCode;
  
  
  /**
   *  Constructs a MessageBegin using the values passed as arguments.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Collection contacts,
                      String dataSetId,
                      String action,
                      String extractionDateTime,
                      String reportingPeriod,
                      String reportingPeriodFormat,
                      String keyFamilyId)
      throws NullPointerException
  {
    // The extraction string goes through extractedToDate, so an unparseable value leaves the date
    // null rather than failing, and originalDataSetId defaults to dataSetId.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         dataSetId,
         action,
         extractedToDate(extractionDateTime),
         reportingPeriod,
         reportingPeriodFormat,
         keyFamilyId,
         dataSetId
    );
  }
  
  /**
   *  Constructs a MessageBegin using the values passed as arguments.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Collection contacts,
                      String dataSetId,
                      String action,
                      String extractionDateTime,
                      String reportingPeriod,
                      String reportingPeriodFormat,
                      String keyFamilyId,
                      String originalDataSetId)
      throws NullPointerException
  {
    // Same as the constructor above, except that originalDataSetId is supplied by the caller.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         dataSetId,
         action,
         extractedToDate(extractionDateTime),
         reportingPeriod,
         reportingPeriodFormat,
         keyFamilyId,
         originalDataSetId
    );
  }

  /**
   *  Constructs a MessageBegin using the values passed as arguments.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Contact[] contacts,
                      String dataSetId,
                      String action,
                      String extractionDateTime,
                      String reportingPeriod,
                      String reportingPeriodFormat,
                      String keyFamilyId)
      throws NullPointerException
  {
    // Contact[] form of the defaulting constructor; the array is cloned in the main constructor.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         dataSetId,
         action,
         extractedToDate(extractionDateTime),
         reportingPeriod,
         reportingPeriodFormat,
         keyFamilyId,
         dataSetId
    );
  }

  /**
   *  Constructs a MessageBegin using the values passed as arguments.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Contact[] contacts,
                      String dataSetId,
                      String action,
                      String extractionDateTime,
                      String reportingPeriod,
                      String reportingPeriodFormat,
                      String keyFamilyId,
                      String originalDataSetId)
      throws NullPointerException
  {
    // Contact[] form with an explicit originalDataSetId.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         dataSetId,
         action,
         extractedToDate(extractionDateTime),
         reportingPeriod,
         reportingPeriodFormat,
         keyFamilyId,
         originalDataSetId
    );
  }

  /**
   *  Constructs a MessageBegin using the values passed as arguments.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Collection contacts,
                      String dataSetId,
                      String action,
                      Date extracted,
                      RegularInterval reportingInterval,
                      String keyFamilyId)
      throws NullPointerException
  {
    // The interval is formatted twice, once for the period part and once for the format part; a
    // null interval gives empty strings for both. The Date is stored as passed, and
    // originalDataSetId defaults to dataSetId.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         dataSetId,
         action,
         extracted,
         intervalToPeriod(reportingInterval),
         intervalToPeriodFormat(reportingInterval),
         keyFamilyId,
         dataSetId
    );
  }

  /**
   *  Constructs a MessageBegin using the values passed as arguments.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Collection contacts,
                      String dataSetId,
                      String action,
                      Date extracted,
                      RegularInterval reportingInterval,
                      String keyFamilyId,
                      String originalDataSetId)
      throws NullPointerException
  {
    // Interval form with an explicit originalDataSetId.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         dataSetId,
         action,
         extracted,
         intervalToPeriod(reportingInterval),
         intervalToPeriodFormat(reportingInterval),
         keyFamilyId,
         originalDataSetId
    );
  }

  /**
   *  Constructs a MessageBegin using the values passed as arguments.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Contact[] contacts,
                      String dataSetId,
                      String action,
                      Date extracted,
                      RegularInterval reportingInterval,
                      String keyFamilyId)
      throws NullPointerException
  {
    // Contact[] form of the interval constructor; originalDataSetId defaults to dataSetId.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         dataSetId,
         action,
         extracted,
         intervalToPeriod(reportingInterval),
         intervalToPeriodFormat(reportingInterval),
         keyFamilyId,
         dataSetId
    );
  }


  /**
   *  Constructs a MessageBegin using the header values passed as
   *  arguments; the data set fields are left empty.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Collection contacts)
      throws NullPointerException
  {
    // The empty extraction string reaches extractedToDate, where nothing is read, so the parse
    // position stays at 0 and the date is null. With every data set field empty, toString omits
    // that section.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         "",
         "",
         "",
         "",
         "",
         "",
         ""
    );
  }

  /**
   *  Constructs a MessageBegin using the header values passed as
   *  arguments; the data set fields are left empty.
   */
  public MessageBegin(String mref,
                      String sender,
                      String receiver,
                      String maintenanceAgency,
                      String function,
                      String identity,
                      Contact[] contacts)
      throws NullPointerException
  {
    // Contact[] form of the header-only constructor, with the same empty data set fields.
    this(mref,
         sender,
         receiver,
         maintenanceAgency,
         function,
         identity,
         contacts,
         "",
         "",
         "",
         "",
         "",
         "",
         ""
    );
  }
  
  
  // contacts may be given either as a Contact[] or as a Collection of Contacts
  public MessageBegin(String mref,
                  String sender,
                  String receiver,
                  String maintenanceAgency,
                  String function,
                  String identity,
                  Object contacts,
                  String dataSetId,
                  String action,
                  Date extractionDate,
                  String reportingPeriod,
                  String reportingPeriodFormat,
                  String keyFamilyId,
                  String originalDataSetId)
      throws NullPointerException
  {
    // Each field is assigned and then checked in parameter order, so the first null argument is
    // the one reported. A throw means no object is produced, so the early assignments have no
    // effect.
    this.mref = mref;

    if (mref == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null mref");
    }

    this.sender = sender;
    
    if (sender == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null sender");
    }

    this.receiver = receiver;
    
    if (receiver == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null receiver");
    }

    this.maintenanceAgency = maintenanceAgency;
    
    if (maintenanceAgency == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null maintenanceAgency");
    }

    this.function = function;

    if (function == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null function");
    }

    this.identity = identity;
    
    if (identity == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null identity");
    }
    if (contacts == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null contacts");
    }
    else if (contacts instanceof Contact[])
    {
      // Shallow copy: later changes to the caller's array do not reach this message, but the
      // Contact objects themselves are shared.
      this.contacts = (Contact[] )((Contact[] )contacts).clone();
    }
    else if (contacts instanceof Collection)
    {
      // toArray fills a new Contact[] of the collection's size; an element that is not a Contact
      // raises ArrayStoreException here.
      this.contacts = (Contact[])((Collection)contacts).toArray(EMPTY_CONTACT_ARRAY);
    }
    else
    {
      // Any other type, for example a List of contacts wrapped in some other container, is
      // rejected.
      throw new IllegalArgumentException
                ("Initializing MessageBegin with wrong type contacts");
    }
    
    this.dataSetId = dataSetId;
    
    if (dataSetId == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null dataSetId");
    }
    
    this.action = action;
    
    if (action == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null action");
    }

    // Not null-checked: a null Date is the representation of "no extraction time".
    this.extractionDate = extractionDate;
    this.reportingPeriod = reportingPeriod;
    
    if (reportingPeriod == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null reportingPeriod");
    }
    
    this.reportingPeriodFormat = reportingPeriodFormat;
    
    if (reportingPeriodFormat == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null reportingPeriodFormat");
    }
    
    this.keyFamilyId = keyFamilyId;
    
    if (keyFamilyId == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null keyFamilyId");
    }

    this.originalDataSetId = originalDataSetId;

    if (originalDataSetId == null)
    {
      throw new NullPointerException("Initializing MessageBegin with null originalDataSetId");
    }
  }
  
  /** Gets the message reference number. */
  public String getMref() { return mref; }
  
  /** Gets the sender ID. */
  public String getSender() { return sender; }
  
  /** Gets the receiver ID. */
  public String getReceiver() { return receiver; }
  
  /** Gets the maintenance agency. */
  public String getMaintenanceAgencyId() { return maintenanceAgency; }
  
  /** Gets the function code. */
  public String getFunction() { return function; }

  /** Gets the message reference number as an integer (or {@link #INVALID_MREF}
   *  if the message reference number is invalid -- this should not occur
   *  with properly formatted messages), for easier comparisons with
   *  a previous message's message reference number.
   */
  public int getMrefNo()
  {
    // Worked example: for mref "MREF000123", substring(4) is "000123", which parses to 123. An
    // mref shorter than four characters throws IndexOutOfBoundsException. Non-digit text, or a
    // number beyond int range, throws NumberFormatException. Both cases give INVALID_MREF.
    if (0 == mrefNo)
    {
      try
      {
        mrefNo = Integer.parseInt(mref.substring(4));
      }
      catch (IndexOutOfBoundsException e)
      {
        mrefNo = INVALID_MREF;
      }
      catch (NumberFormatException e)
      {
        mrefNo = INVALID_MREF;
      }
    }
    
    return mrefNo;
  }

  /** Returns <code>true</code> if the Function value is {@link #STATISTICAL_DEFINITIONS}.
   */
  public boolean isStatisticalDefinitions() { return function.equals(STATISTICAL_DEFINITIONS); }

  /** Returns <code>true</code> if the Function value is {@link #STATISTICAL_DATA}.
   */
  public boolean isStatisticalData() { return function.equals(STATISTICAL_DATA);  }

  /** Returns <code>true</code> if the Function value is {@link #DATA_REQUEST}.
   */
  public boolean isDataRequest() { return function.equals(DATA_REQUEST);  }

  /** Gets the identity of the message's sender. */
  public String getIdentity() { return identity; }
  
  /** Gets an unmodifiable <code>Iterator</code> over the contacts.
   */
  public Iterator contactIterator() 
  { 
    // The unmodifiable wrapper makes Iterator.remove throw instead of touching the internal array.
    return Collections.unmodifiableList
      (Arrays.asList(contacts)).iterator();
  }
  
  /**
   * Returns the contacts as a Collection view
   */
  public Collection contactAsCollection()
  {
    // Arrays.asList returns a fixed-size list backed by the internal contacts array: add and
    // remove throw, and set writes straight into this message's array.
    return Arrays.asList(contacts);
  }
    
  /** Gets the dataSetId. */
  public String getDataSetId() { return dataSetId; }
  
  /** Gets the originalDataSetId. */
  public String getOriginalDataSetId() { return originalDataSetId; }

  /** Gets the action of the message. */
  public String getAction() { return action; }
  
  /** Gets the date/time the data was extracted, formatted as
   *  <code>yyyyMMddHHmm</code> (empty if there is none).
   */
  public String getExtractionDateTime() { return extractedToPeriod(extractionDate); }
  
  /** Gets the reporting period. */
  public String getReportingPeriod() { return reportingPeriod; }
  
  /** Gets the reporting period format. */
  public String getReportingPeriodFormat() { return reportingPeriodFormat; }
  
  /** Gets the key family id. */
  public String getKeyFamilyId() { return keyFamilyId; }
  
  /**
   *  Returns <code>true</code> if the message indicates a request
   *  to update or replace (<code>action == UPDATE_OR_REPLACE_ACTION || action == OBJECT_LEVEL_ACTION</code>).
   */ 
  public boolean isUpdateOrReplaceAction()
  {
    // Both the update-or-replace code and the object-level code count as an update.
    return action.equals(UPDATE_OR_REPLACE_ACTION)
        || action.equals(OBJECT_LEVEL_ACTION);
  }
  
  /**
   *  Returns <code>true</code> if the message indicates a request
   *  to delete data (<code>action == DELETE_ACTION</code>).
   */ 
  public boolean isDeleteAction()
  {
    return action.equals(DELETE_ACTION);
  }
  
  /**
   *  Returns <code>true</code> if the message is for testing
   *  purposes only (<code>action == TESTING_ACTION</code>).
   */ 
  public boolean isTestingAction()
  {
    return action.equals(TESTING_ACTION);
  }
  
  /** Gets the date/time the data was extracted as a
   *  Date.
   */
  public Date getExtractionDateTimeAsDate()
  {
    return extractionDate;
  }
  
  /** Gets the reporting period as an Interval, or <code>null</code>
   *  if it cannot be parsed.
   */
  public Interval getReportingPeriodAsInterval()
  {
    // A new formatter is built on each call, and nothing is cached, so repeated calls parse again.
    RegularIntervalFormat formatter = new RegularIntervalFormat();
    
    try
    {
      Interval result = formatter.parse(reportingPeriod, reportingPeriodFormat);  
      return result;
    }
    catch (ParseException pe)
    {
      // Any text the formatter rejects yields null instead of an exception, so callers must check
      // the result.
      return null;
    }
  }
  
  /* (non-Javadoc)
   * @see Object#hashCode
   */
  public int hashCode()
  {
    if (hashCode == 0)
    {
      // The string fields are concatenated, and the int hash codes are appended as decimal text:
      // "7".hashCode() is 55, so action "7" adds the characters "55". The hash of that whole
      // string is XORed with the contact list's hash. Equal messages have equal field values, so
      // they get equal hashes, consistent with equals. A result of 0 is not cached and is
      // recomputed on each call.
      hashCode = (mref + sender + receiver
                  + maintenanceAgency + function + identity + dataSetId
                  + action.hashCode()
                  + (null == extractionDate ? 0 : extractionDate.hashCode())
                  + reportingPeriod + reportingPeriodFormat.hashCode()
                  + keyFamilyId.hashCode()
                  + (null == originalDataSetId ? 0 : originalDataSetId.hashCode()))
                  .hashCode()
                  ^ Arrays.asList(contacts).hashCode();

    }
    
    return hashCode;
  }
  
  /* (non-Javadoc)
   * @see Object#equals
   */
  public boolean equals(Object obj)
  {
    // Identity shortcut that skips the field-by-field comparison.
    if (this == obj)
    {
      return true;
    }
    
    if (obj instanceof MessageBegin)
    {
      MessageBegin other = (MessageBegin )obj;

      // Arrays.equals compares contacts pairwise with their own equals, so the same contacts in a
      // different order are unequal. The extraction-date test treats two nulls as equal and a null
      // against a non-null as unequal.
      return mref.equals(other.mref)
          && sender.equals(other.sender)
          && receiver.equals(other.receiver)
          && maintenanceAgency.equals(other.maintenanceAgency)
          && function.equals(other.function)
          && identity.equals(other.identity)
          && Arrays.equals(contacts, other.contacts)
          && dataSetId.equals(other.dataSetId)
          && action.equals(other.action)
          && ((null != extractionDate && extractionDate.equals(other.extractionDate))
               || (null == extractionDate && null == other.extractionDate))
          && reportingPeriod.equals(other.reportingPeriod)
          && reportingPeriodFormat.equals(other.reportingPeriodFormat)
          && keyFamilyId.equals(other.keyFamilyId)
          && originalDataSetId.equals(other.originalDataSetId);
    }
    else
    {
      return false;
    }
  }
  
  /* (non-Javadoc)
   * @see GESMESCBObject#toString
   */
  public String toString()
  {
    // Joins the contacts' own toString output with ", ".
    StringBuffer stringBuffer = new StringBuffer();
  
    for (int i = 0; i < contacts.length; ++i)
    {
      if (i > 0)
      {
        stringBuffer.append(", ");
      }
      
      stringBuffer.append(contacts[i].toString());
    }
    
    // The data set section is printed only if at least one data set field is non-empty or a date
    // is present. That is why header-only messages print just the header fields. The date prints
    // via Date.toString, not as yyyyMMddHHmm.
    return getClass().getName() 
        + "("
        + "mref=" + mref
        + ", "
        + "sender=" + sender
        + ", "
        + "receiver=" + receiver
        + ", "
        + "maintenanceAgency=" + maintenanceAgency
        + ", "
        + "function=" + function
        + ", "
        + "identity=" + identity
        + ", "
        + "contacts={" + stringBuffer.toString() + " }"
        + ((dataSetId.equals("") && action.equals("") && extractionDate == null 
           && reportingPeriod.equals("") && reportingPeriodFormat.equals("") && keyFamilyId.equals("") 
           && originalDataSetId.equals("")) ? "" 
        : (", "
           + "dataSetId=" + dataSetId
           + ", "
           + "action=" + action
           + ", "
           + "extractionDateTime=" + extractionDate
           + ", "
           + "reportingPeriod=" + reportingPeriod
           + ", "
           + "reportingPeriodFormat=" + reportingPeriodFormat
           + ", "
           + "keyFamilyId=" + keyFamilyId
           + ", "
           + "originalDataSetId=" + originalDataSetId)) 
        + ")";
  }
  
  
  /**
   * Formats in the JVM default time zone; null gives "" so the getter never returns null.
   */
  private static String extractedToPeriod(Date extracted)
  {
    if (null == extracted)
    {
      return "";
    }
    
    // A fresh SimpleDateFormat per call means no formatter instance is shared between threads.
    return new SimpleDateFormat("yyyyMMddHHmm").format(extracted);
  }


  /**
   * The formatter's output carries the period and its format separated by the first ':'; this
   * keeps the text before it. For output "P:F" it returns "P". The method depends on a ':' being
   * present, because without one substring(0, -1) throws.
   */
  private static String intervalToPeriod(RegularInterval interval)
  {
    if (null == interval)
    {
      return "";
    }
    
    RegularIntervalFormat formatter = new RegularIntervalFormat();
    
    String periodAndFormat = formatter.format(interval);
    
    return periodAndFormat.substring(0, periodAndFormat.indexOf(':'));
  }
  
  
  /**
   * Keeps the text after the first ':'. For "P:F" it returns "F"; with no ':' the index is -1 + 1
   * = 0, so the whole string is returned.
   */
  private static String intervalToPeriodFormat(RegularInterval interval)
  {
    if (null == interval)
    {
      return "";
    }
    
    RegularIntervalFormat formatter = new RegularIntervalFormat();
    
    String periodAndFormat = formatter.format(interval);
    
    return periodAndFormat.substring(periodAndFormat.indexOf(':')+1);
  }
  
  
  // Parses strictly; yields null unless a full yyyyMMddHHmm value was read
  private static Date extractedToDate(String extracted)
  {
    // The pattern is twelve characters long, and the check below compares the parse position
    // against that length.
    final String dateFormat = "yyyyMMddHHmm";
    
    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
    
    // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
    // into the next year. A rejected value leaves the date null.
    formatter.setLenient(false);

    ParsePosition pos = new ParsePosition(0);

    // The ParsePosition form returns null on failure instead of throwing ParseException, and it
    // records how far parsing got.
    Date date = formatter.parse(extracted, pos);
        
    // The parse must have consumed at least twelve characters. A short value stops early and
    // leaves the position below 12, so the date is dropped. Text after the twelfth character is
    // not examined and is ignored.
    if (pos.getIndex() < dateFormat.length())
    {
      date = null;
    }
    
    return date;
  }
}

package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TextFormat;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.util.KeyTokenizer;

import java.util.HashMap;
import java.util.Iterator;

/** Checks especially EDS documents with EDS restrictions.
  * Checks against metabase are rather careful and may be ignored, but
  * in some cases critical error.
  * 
  */

public class ECBRestrictionsChecker extends CheckerBase {
   /** Maintenance Agency identifier of ECB */
   private static final String ECB= "ECB";
   /** Standard Codelist for organisations names */ 
   public static final String CODELIST_ORGANISATION = "CL_ORGANISATION";
   /** Standard Codelist for codes of organisations */ 
   public static final String CODELIST_AGENCY = "CL_AGENCY";
   /** Standard Codelist for all statistical concepts */ 
   public static final String CODELIST_CONCEPT = "CL_CONCEPT";
   /** Text format for codes of up to 18 characters */
   protected static final TextFormat Coordinate18_VAR_LENGTH_FORMAT = TextFormat.create(TextFormat.CODE, 18, true);
   /** HashMap holding allowed time format ids plus an initial guess of their meaning */
   public static final HashMap timeFormatDescription = new HashMap ();
   /** Stores sender of preceding interchange envelope to check messages against it. */
   private String interchangeSender = null;
   /** Stores receiver of preceding interchange envelope to check messages against it. */
   private String interchangeReceiver = null;
   /** Number of Frequency code in keys */
   private int freqPosition = 0;
   /** Number of time format code for reported time pattern */
   private int timeFormatPosition = 0;
   
   /** Constructor. */
   public ECBRestrictionsChecker () {
      // The map is static but filled in every constructor; the puts overwrite identical entries,
      // so it keeps 13 entries, and it stays empty until the first instance is built.
      super();
      timeFormatDescription.put("203", "Minutely");
      timeFormatDescription.put("102", "Daily");
      timeFormatDescription.put("711", "Daily");
      timeFormatDescription.put("616", "Weekly");
      timeFormatDescription.put("716", "Weekly");
      timeFormatDescription.put("610", "Monthly");
      timeFormatDescription.put("710", "Monthly");
      timeFormatDescription.put("608", "Quarterly");
      timeFormatDescription.put("708", "Quarterly");
      timeFormatDescription.put("604", "Half yearly");
      timeFormatDescription.put("704", "Half yearly");
      timeFormatDescription.put("602", "Annual");
      timeFormatDescription.put("702", "Annual");
   }

   // ================================ Lots of methods dealing with Elements of the typical Hierarchy ==================================

   /**
    * Checks Interchange Envelope.
    *  <br>Stores sender and receiver for subsequent comparison with the Message headers
    *  <br>Checks that Sender and Receiver codes are allowed for owned metabase
    * @param interchangeBegin Interchange Envelope to be checked
    */
   void check(InterchangeBegin interchangeBegin) {
      // Sender and receiver are stored before any lookup, so the message check can compare them
      // even when the ECB agency or its code list is not in the metabase.
      super.check(interchangeBegin);
      Metabase metabase= Metabase.getMetabase();
      MaintenanceAgency ecb= metabase.getMaintenanceAgency(ECB);
      CodeList cl_agency= (ecb != null ? ecb.getCodeList(CODELIST_AGENCY) : null);
      CodeList ecb_cl_organisation= (ecb != null ? ecb.getCodeList(CODELIST_ORGANISATION) : null);

      interchangeSender= interchangeBegin.getSender();
      interchangeReceiver= interchangeBegin.getReceiver();
      // check that sender and receiver are known
      if (ecb_cl_organisation != null && !ecb_cl_organisation.containsCodeValue(interchangeSender))
         complain("Interchange sender \"" + interchangeSender + "\" is not in " + ECB + "'s " + CODELIST_ORGANISATION + ".",
                  "check", interchangeBegin, 2);
      if (ecb_cl_organisation != null && !ecb_cl_organisation.containsCodeValue(interchangeReceiver))
         complain("Interchange receiver \"" + interchangeReceiver + "\" is not in " + ECB + "'s " + CODELIST_ORGANISATION + ".",
                  "check", interchangeBegin, 2);
   } // check (InterchangeBegin interchangeBegin)

   /**
    * Checks Message Envelope.
    *  <br>Checks that Sender and Receiver codes of the Message are allowed for owning metabase
    *  <br>If there are sender and receiver fields in the Interchange Envelope, they are compared with the ones in the Message Envelope.
    * @param messageBegin Message Envelope to be checked
    */
   void check(MessageBegin messageBegin) {
      super.check(messageBegin);
      String messageSender= messageBegin.getSender();
      String messageReceiver= messageBegin.getReceiver();

      Metabase metabase= Metabase.getMetabase();
      metabase.getMaintenanceAgency(ECB);

      // A null sender means no interchange envelope was seen, and then the comparison is skipped;
      // a mismatch is reported at level 0, below the level 2 used for unknown codes.
      if (interchangeSender != null && !interchangeSender.equals(messageSender)) {
         complain("Interchange sender \"" + interchangeSender + " and Message sender \"" + messageSender + "\" differ.",
                  "check", messageBegin, 0);
      }
      if (interchangeReceiver != null && !interchangeReceiver.equals(messageReceiver)) {
         complain("Interchange receiver \"" + interchangeReceiver + " and Message receiver \"" + messageReceiver + "\" differ.",
                  "check", messageBegin, 0);
      }

      // check categories against metabase
      if (getMaintenanceAgency() != null) {
         CodeList cl_organisation= getMaintenanceAgency().getCodeList(CODELIST_ORGANISATION);
         CodeList cl_agency= getMaintenanceAgency().getCodeList(CODELIST_AGENCY);
         if (cl_organisation != null) {
            if(!cl_organisation.containsCodeValue(messageSender)) {
               complain("Message sender \"" + messageSender + "\" is not in " + getMaintenanceAgencyId() + "'s " + CODELIST_ORGANISATION + ".",
                        "check", messageBegin, 2);
            }
            if(!cl_organisation.containsCodeValue(messageReceiver)) {
               complain("Message receiver \"" + messageReceiver + "\" is not in " + getMaintenanceAgencyId() + "'s " + CODELIST_ORGANISATION + ".",
                        "check", messageBegin, 2);
            }
         }
         else {
            complain("Maintenance agency \"" + getMaintenanceAgencyId() + "\" does not know code list \"" + CODELIST_ORGANISATION + "\".",
                     "check", messageBegin, 2);
         }
         if (cl_agency != null && !cl_agency.containsCodeValue(getMaintenanceAgencyId())) {
            complain("Maintenance Agency \"" + getMaintenanceAgencyId() + "\" is not in its own " + CODELIST_AGENCY + ".",
                     "check", messageBegin, 2);
         }
         
         // retrieve KeyFamily and get frequency dimension if present
         if (messageBegin.isStatisticalData() || messageBegin.isDataRequest()) {
            KeyFamily keyFamily= getMaintenanceAgency().getKeyFamily(messageBegin.getKeyFamilyId());
            if (keyFamily != null) {
               freqPosition= keyFamily.getFrequencyDimensionPosition();
               // get the two time dimensions, ignore reporting period (1) and
               // get position number of reported time period (2)
               Iterator dims= keyFamily.timeDimensionIterator();
               // The first time dimension is the reporting period and is skipped; the second gives
               // the position of the reported time period.
               if (dims.hasNext()) { dims.next(); }
               if (dims.hasNext()) {
                  KeyFamilyComponent dim= (KeyFamilyComponent)dims.next();
                  timeFormatPosition= dim.getPositionNo();
               }
               else {
                  complain("Used Key Family \"" + keyFamily.getId() + "\" has less than two dimensions for time.", "check", messageBegin, 2);
               }
            }
         }
      }
   } // check (MessageBegin messageBegin)

   /**
    * Checks code lists.
    *  <br>Only valid code value/description pairs allowed.
    *  <br>Description must have no whitespace at beginning or end.
    *  <br>Description must have no duplicate whitespace inside.
    * @param codeList Code List to be checked
   */
   void check(CodeList codeList) {
      super.check(codeList);
      String id = codeList.getId();
      Iterator values= codeList.codeValueIterator();
      Iterator descriptions= codeList.codeDescriptionIterator();
      // Values and descriptions are walked in step; if one iterator is longer, its extra entries
      // are never checked.
      while (values.hasNext() && descriptions.hasNext()) {
         String value= (String) values.next();
         String description= (String) descriptions.next();
        // An empty description survives the trim and double space tests, so it yields just this
        // one level 1 complaint.
        if ("".equals(description))
            complain("CodeList \"" + id + "\" contains value \"" + value + " with empty description: \"" + description + "\".",
                     "check", codeList, 1);
         if (! description.equals(description.trim()))
            complain("CodeList \"" + id + "\" contains value \"" + value + "\" with whitespace at beginning or end" +
                     " of its description: \"" + description + "\".",
                     "check", codeList, 1);
         if (description.indexOf("  ") >= 0)
            complain("CodeList \"" + id + "\" contains value \"" + value + "\" with duplicate whitespace characters" +
                     " in its description: \"" + description + "\".",
                     "check", codeList, 1);
      }
   } // check (CodeList codeList)

   /**
    * Checks Statistical Concepts.
    *  <br>Checks that Statistical Concept Id is allowed for owning metabase.
    * @param statisticalConcept Statistical Concept to be checked
    */
   void check(StatisticalConcept statisticalConcept) {
      super.check(statisticalConcept);
      String id = statisticalConcept.getId();

      if (getMaintenanceAgency() != null) {
         CodeList cl_concept= getMaintenanceAgency().getCodeList(CODELIST_CONCEPT);
         if (cl_concept != null && !cl_concept.containsCodeValue(id)) {
            complain("Statistical Concept Id \"" + id + "\" is not in " + getMaintenanceAgencyId() + "'s " + CODELIST_CONCEPT + ".",
                     "check", statisticalConcept, 2);
         }
      }
   } // check (StatisticalConcept statisticalConcept)

   /**
    * Checks Key Families.
    * Checks whether a Key Family has only Dimensions with Codes that can serve as dimension codes.
    * @param keyFamily Key Family to be checked
    */
   void check(KeyFamily keyFamily) {
      super.check(keyFamily);
      String id = keyFamily.getId();

      if (getMaintenanceAgency() != null) {
         for (Iterator comps = keyFamily.componentIterator(); comps.hasNext();) {
            KeyFamilyComponent comp= (KeyFamilyComponent)comps.next();
            String codeListId= comp.getCodeListId();
            // Only key structure and time dimensions that name a code list are checked; every code
            // must be non-empty and valid for Coordinate18_VAR_LENGTH_FORMAT, and each bad code
            // gets its own complaint.
            if ((comp.isKeyStructureDimension() || comp.isTimeDimension())
                && !"".equals(codeListId)) {
               CodeList cl= getMaintenanceAgency().getCodeList(codeListId);
               if (cl != null) {
                  for (Iterator codes = cl.codeValueIterator(); codes.hasNext();) {
                     String code= (String)codes.next();
                     if ("".equals(code) || !Coordinate18_VAR_LENGTH_FORMAT.isValid(code))
                        complain(getMaintenanceAgencyId() + "'s Key Family \"" + id + "\" assigns the Concept \"" + comp.getConceptId() +
                                 "\" with Code List \"" + codeListId + "\". But this contains code \"" + code + "\", which is not suitable" +
                                 " for a dimension.",
                                 "check", keyFamily, 2);
                  }
               }
            }
         }
      }
   } // check (KeyFamily keyFamily)

   /**
    * Checks time series.
    * <br>Checks consistency of Frequency code in key and time format.
    * @param ts Time series to be checked
    */
   void check(TimeSeries ts) {
      super.check(ts);
      String key= ts.getKey();
      String timeFormat= ts.getPeriodFormat();
      Object timeFormatDescObj = timeFormatDescription.get(timeFormat);
      // If the format ID is not in the map, for example "999", the message falls back to the raw
      // ID.
      String timeFormatDescString = timeFormat;
      if (timeFormatDescObj != null) {
    	  timeFormatDescString = timeFormatDescObj.toString();
      }
      // Check that key and time format, if required, fit together
      if (!freqTimeFormatConsistent(key, timeFormat)) {
         complain("Frequency code in key \"" + key + "\" does not match time format \"" + timeFormatDescString + "\".", 
                  "check", ts, 2);
      }
      for (Iterator ti = ts.observationIterator(); ti.hasNext();) {
         Observation obs= (Observation)ti.next();
         check(obs, key);
      }
   } // check (TimeSeries ts)

   /**
    * Checks observations
    * <br>missing value!=status, break status=prebreakvalue
    * @param  observation Observation be checked
    * @param  key key of the time series containing the observation
    */
   private void check(Observation observation, String key) {
      String value= observation.getValue();
      String status= observation.getStatus();
      String preBreak= observation.getPreBreakValue();
      // missing value code requires status in BHLMQJSO, but non-missing value not status HLMQO
      if (!observation.isEmpty()) {
         if (observation.hasMissingValue()) {
            if ("".equals(status) || "BHLMQJSO".indexOf(status) < 0)
               complain("Time Series \"" +
                        key +
                        "\" has missing observation with status code \"" +
                        status +
                        "\" indicating value to be present.", "check", observation, 2);
         }
         else {
            if (!"".equals(status) && "HLMQO".indexOf(status) >= 0)
               complain("Time Series \"" + key + "\" has value \"" + value + "\" with status code \"" + status +
                        "\" indicating missing value.", "check", observation, 2);
         }
      }
      // A pre-break value is only allowed with status B; status B with no pre-break value is
      // reported at the lower level 1.
      if (!"".equals(preBreak) && !"B".equals(status))
         complain("Time Series \"" + key + "\" has pre break value \"" + preBreak + "\" with status code \"" + status +
                  "\" not indicating a break.", "check", observation, 2);
      if ("".equals(preBreak) && "B".equals(status))
         complain("Time Series \"" + key + "\" has empty pre break value \"" + preBreak + "\" with status code \"" + status +
                  "\" indicating a break.", "check", observation, 1);
   } // check (Observation observation, String key)

   /**
    * Checks attributes.
    * <br>Checks consistency of Frequency code in key and time format.
    * @param  attribute Attribute to be checked
    */
   void check(Attribute attribute) {
      super.check(attribute);
      // check consistency of Frequency code in key and time format
      String key= attribute.getKey();
      String timeFormat= attribute.getPeriodFormat();
      // Unlike the time series check, this message shows the raw format ID, not its description.
      if (!freqTimeFormatConsistent(key, timeFormat)) {
         complain("Frequency code in key \"" + key + "\" does not match time format \"" + timeFormat + "\".", 
                  "check", attribute, 2);
      }
   } // check (Attribute attribute)

   /**
    * Checks consistency of Frequency code in key and time format
    * @param  key value of key
    * @param  timeFormat ID of time format in code list CL_TIME_FORMAT
    * @return true, if frequency code and time format are consistent
    */
   private boolean freqTimeFormatConsistent(String key, String timeFormat) {
      // check consistency of Frequency code in key and time format, if frequency present
      if ("".equals(timeFormat)) return true;
      // An empty time format, as with attributes that carry no period, always counts as
      // consistent.
      KeyTokenizer t= new KeyTokenizer(key);
      // skip the key parts before the frequency dimension
      for (int i= 1; i<freqPosition && t.hasNext(); i++) { t.nextToken(); }
      // With freqPosition 0 or 1 the first token is the frequency, e.g. "M" from "M.B.LO"; if the
      // key runs out first, the result is false with no complaint of its own.
      if (! t.hasNext()) return false;
      String freq= t.nextToken();
      // A frequency code longer than one character becomes '?', so it falls through to the
      // unknown-code complaint.
      char freqC= (freq.length() == 1 ? freq.charAt(0) : '?');
      // Example: frequency M with "710" is consistent, with "608" it is not; E accepts any format,
      // and N also accepts "999", which has no entry in timeFormatDescription.
      switch (freqC) {
         case 'A' : return "602".equals(timeFormat) ||
                           "702".equals(timeFormat);
         case 'B' :
         case 'D' : return "102".equals(timeFormat) ||
                           "711".equals(timeFormat);
         case 'E' : return true;
         case 'H' : return "604".equals(timeFormat) ||
                           "704".equals(timeFormat);
         case 'M' : return "610".equals(timeFormat) ||
                           "710".equals(timeFormat);
         case 'N' : return "203".equals(timeFormat) ||
                           "999".equals(timeFormat);
         case 'Q' : return "608".equals(timeFormat) ||
                           "708".equals(timeFormat);
         case 'W' : return "616".equals(timeFormat) ||
                           "716".equals(timeFormat);
         // The caller also complains about the mismatch, so an unknown frequency yields two
         // complaints.
         default  : complain("Frequency code \"" + freq + "\" is not known in key.",
                             "check", key, 2);
                    return false;
      }
   } // freqTimeFormatConsistent(String key, String timeFormat)

} // class ECBRestrictionsChecker

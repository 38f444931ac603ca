/*
 * Applies semantic rules to code lists, statistical concepts and key families, and reports each
 * breach through complain with a message, the method name, the object concerned and a severity
 * number. Each overload for a metadata type first runs the superclass check on the same object,
 * then tests its id, name and description against the shared text formats. Ids and codes are
 * tested against a strict and a relaxed format: failing only the strict one gives severity 1,
 * failing both gives severity 2. The key family check runs the private component check on every
 * component, then uses a sorted map of positions to require contiguous positions holding key
 * dimensions, time dimensions and the fixed observation concepts in that order. Lookups of
 * concepts and code lists go through the superclass's maintenance agency and are skipped when it
 * is null.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TextFormat;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is the heart of the Metadata Checker: The actual checking is done i.e. there's semantics
 * provided.
 */

class MetadataChecker extends EnvelopeChecker
{
   // Common text formats:
   protected final static TextFormat
        AN70_VAR_LENGTH_FORMAT = TextFormat.create (0, 70, true),
        AN350_VAR_LENGTH_FORMAT = TextFormat.create (0, 350, true),
        ID18_VAR_LENGTH_FORMAT = TextFormat.create (4, 18, true),
        ID35_VAR_LENGTH_FORMAT = TextFormat.create (4, 35, true),
        Code18_VAR_LENGTH_FORMAT = TextFormat.create (0, 18, true),
        Code35_VAR_LENGTH_FORMAT = TextFormat.create (0, 35, true);
 
   /**
    * Constructs a metadata checker. Just the default constructor.
    */
   public MetadataChecker ()
   {  // The default constructor is sufficient.
   }

   /**
    * Check implementation for CodeLists.
    */
   void check (CodeList codeList)
   {
      // The superclass checks run before the code-list rules, so their complaints come first in
      // the output.
      super.check (codeList);

      // Check code list id and name:
      String id = codeList.getId ();
      // The nested if/else is a two-tier test: a strict pass gives no complaint, a pass of only
      // the relaxed format gives severity 1, and failing both gives severity 2.
      TextFormat idFormat = ID18_VAR_LENGTH_FORMAT,
                 relaxedIdFormat = ID35_VAR_LENGTH_FORMAT;
      if (!idFormat.isValid (id))
		  if (!relaxedIdFormat.isValid (id))
            complain ("CodeList id \"" + id + "\" is not even in somewhat relaxed format "
                      + relaxedIdFormat + ".", "check", codeList, 2);
		  else
            complain ("CodeList id \"" + id + "\" is not in correct mnemonic format "
                      + idFormat + ".", "check", codeList, 1);
      TextFormat nameFormat = AN70_VAR_LENGTH_FORMAT;
      String name = codeList.getName ();
      if (!nameFormat.isValid (name))
         complain ("CodeList \"" + id + "\" has name \"" + name + "\" which is not in format "
                   + nameFormat + ".", "check", codeList, 2);

      // Check code list description:
      TextFormat descriptionFormat = AN350_VAR_LENGTH_FORMAT;
      String codeListDescription = codeList.getDescription ();
      if (!descriptionFormat.isValid (codeListDescription))
         complain ("CodeList id \"" + id + "\" has description \"" + codeListDescription + "\" which is not in format "
                   + descriptionFormat + ".", "check", codeList, 2);

      // Check the codeValues and codeDescriptions:
      int codeValueCount = codeList.getCodeValueCount ();
      // An empty list is reported but checking continues; the value loop below then simply does
      // not run.
      if (codeValueCount <= 0)
         complain ("CodeList \"" + id + "\" is empty.", "check", codeList, 2);
      // Maps each code value to the description seen with it, so a repeated code can be spotted by
      // the non-null result of put.
      Map map = new HashMap ();
      // Values and descriptions are paired by position, the nth value with the nth description, by
      // advancing both iterators together.
      Iterator values = codeList.codeValueIterator (),
               descriptions = codeList.codeDescriptionIterator ();
      while (values.hasNext ())
      {  String value = (String) values.next (),
                description;
         // A value with no partner description gets the placeholder "<null>", which is then stored
         // in the map and still checked against the description format.
         if (descriptions.hasNext ())
            description = (String) descriptions.next ();
         else
         {  description = "<null>";
            complain ("CodeList \"" + id + "\" contains value \"" + value
                      + "\" without a description.", "check", codeList, 3);
         }
         // put replaces the stored description, so on a third occurrence of the same code the
         // clash message names the second description, not the first.
         Object origValue = map.put (value, description);
         if (origValue != null)
            complain ("CodeList \"" + id + "\" code \"" + value + "\" with description \"" + origValue
                      + "\" clashes with same code with description \"" + description + "\".",
                      "check", codeList, 2);
         // Code values use the same two-tier scheme as ids, with the shorter code format as the
         // strict one and the longer as the relaxed one.
         TextFormat codeFormat = Code18_VAR_LENGTH_FORMAT,
                    relaxedCodeFormat = Code35_VAR_LENGTH_FORMAT;
		 if (!codeFormat.isValid (value))
		    if (!relaxedCodeFormat.isValid (value))
               complain ("CodeList \"" + id + "\" contains value \"" + value
                         + "\", which is not even" + " in somewhat relaxed format "
                         + relaxedCodeFormat + ".", "check", codeList, 2);
			else
               complain ("CodeList \"" + id + "\" contains value \"" + value
                         + "\", which is not in correct" + " code value format "
                         + codeFormat + ".", "check", codeList, 1);
         // Each description, including the "<null>" placeholder, must fit the same long format
         // that applies to the list's own description.
         TextFormat valueDescriptionFormat = AN350_VAR_LENGTH_FORMAT;
		 if (!valueDescriptionFormat.isValid (description))
		    complain ("CodeList \"" + id + "\" contains description " + description
                      + "\" which is not in format " + valueDescriptionFormat + ".",
		              "check", codeList, 2);
      }
      // Whatever the value loop left unread in the description iterator has no value to pair with
      // and is reported at severity 3, like a value without a description.
      while (descriptions.hasNext ())
      {  String description  = (String) descriptions.next ();
         complain ("CodeList \"" + id + "\" contains description \"" + description
                   + "\" without a value.", "check", codeList, 3);
      }
   }

   /**
    * Check implementation for StatisticalConcepts.
    */
   void check (StatisticalConcept statisticalConcept)
   {
      // The superclass check runs first, as in the other overloads.
      super.check (statisticalConcept);

      // Check the concept id and name:
      String id = statisticalConcept.getId ();
      // Same strict-then-relaxed id test as for code lists: severity 1 if only the strict format
      // fails, 2 if both fail.
      TextFormat idFormat = ID18_VAR_LENGTH_FORMAT,
                 relaxedIdFormat = ID35_VAR_LENGTH_FORMAT;
      if (!idFormat.isValid (id))
		  if (!relaxedIdFormat.isValid (id))
            complain ("StatisticalConcept id \"" + id + "\" is not even in somewhat relaxed format "
                      + relaxedIdFormat + ".", "check", statisticalConcept, 2);
		  else
	        complain ("StatisticalConcept id \"" + id + "\" is not in correct mnemonic format "
                      + idFormat + ".", "check", statisticalConcept, 1);
      // Names of concepts, code lists and key families all use the same shorter name format.
      String name = statisticalConcept.getName ();
      TextFormat nameFormat = AN70_VAR_LENGTH_FORMAT;
      if (!nameFormat.isValid (name))
         complain ("StatisticalConcept \"" + id + "\" has name \"" + name + "\" which is not in format "
                   + nameFormat + ".", "check", statisticalConcept, 2);

      // Check the concept description:
      String description = statisticalConcept.getDescription ();
      // Descriptions share the longer format used for code list descriptions.
      TextFormat descriptionFormat = AN350_VAR_LENGTH_FORMAT;
      if (!descriptionFormat.isValid (description))
         complain ("StatisticalConcept \"" + id + "\" has description \"" + description
                   + "\" which is not in format " + descriptionFormat + ".", "check",
		           statisticalConcept, 2);

      // Check the concept representation:
      String representation = statisticalConcept.getRepresentation ();
      // Only the empty string counts as no representation; any other value is reported at severity
      // 1 and not checked further.
      if (!representation.equals (""))
         complain ("StatisticalConcept \"" + id + "\" has nonempty representation \""
                   + representation + "\". This is not yet implemented. Ignoring.",
                   "check", statisticalConcept, 1);
   }
   
   // The sequence of the fixed known concepts and their alternatives that follow the dimensional concepts
   private final static String[] FIXED_CONCEPTS = { "TIME_PERIOD", "TIME_FORMAT", "OBS_VALUE", "OBS_STATUS", "OBS_CONF",
                                                    "OBS_PRE_BREAK" },
                                 ALTERNATIVE_CONCEPTS = { "", "", "", "", "CONF_STATUS", "PRE_BREAK_VALUE" };

   /**
    * Check implementation for KeyFamilies.
    */
   void check (KeyFamily keyFamily)
   {
      // The superclass check runs first, as in the other overloads.
      super.check (keyFamily);

      // Check the key family's id:
      String id = keyFamily.getId ();
      // Braces around the inner if/else keep the else bound to the relaxed test; the outcome is
      // the same strict-then-relaxed scheme as elsewhere.
      TextFormat idFormat = ID18_VAR_LENGTH_FORMAT,
                 relaxedIdFormat = ID35_VAR_LENGTH_FORMAT;
      if (!idFormat.isValid (id))
	  {
		  if (!relaxedIdFormat.isValid (id))
            complain ("KeyFamily id \"" + id + "\" is not even in somewhat relaxed format "
                      + relaxedIdFormat + ".", "check", keyFamily, 2);
		  else
	        complain ("KeyFamily id \"" + id + "\" is not in correct mnemonic format "
                      + idFormat + ".", "check", keyFamily, 1);
	  }

      // Check the key family's name:
      TextFormat nameFormat = AN70_VAR_LENGTH_FORMAT;
      // The name must fit the shorter name format shared with code lists and concepts.
      String name = keyFamily.getName ();
      if (!nameFormat.isValid (name))
         complain ("KeyFamily id \"" + id + "\" has name \"" + name + "\" which is not in format "
                   + nameFormat + ".", "check", keyFamily, 2);

      // Check the key family's description:
      TextFormat descriptionFormat = AN350_VAR_LENGTH_FORMAT;
      // The description must fit the longer description format.
      String description = keyFamily.getDescription ();
      if (!descriptionFormat.isValid (description))
	  {   complain ("KeyFamily id \"" + id + "\" has description \"" + description
                    + "\" which is not in format " + descriptionFormat + ".", "check",
				    keyFamily, 2);
      }

      // Check the component's ids and positions:
      Map mapPositions = new TreeMap (),
          mapConcepts = new HashMap ();
      // Each component is checked alone first; then non-attribute components have their integer
      // positions recorded, attributes must have an empty position, and every concept id must be
      // unique across all components.
      Iterator components = keyFamily.componentIterator ();
      while (components.hasNext ())
      {  KeyFamilyComponent component = (KeyFamilyComponent) components.next ();
         // The component check runs before the position test, so a component with a bad position
         // still gets all its own checks.
         check (component, id);
         String position = component.getPosition ();
         if (!component.isAttribute ())
         {  try
            {  Integer pos = new Integer (position);
               // The TreeMap keeps positions sorted; a second component at a taken position
               // replaces the first, and the message names the one it displaced.
               Object oldValue = mapPositions.put (pos, component);
               if (oldValue != null)
                  complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                            + "\" clashes with " + oldValue + " on position " + position + ".",
                            "check", keyFamily, 2);
            }
            catch (NumberFormatException nfe)
            {  complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                         + "\" has invalid position \"" + position + "\".", "check", keyFamily, 2);
            }
         }
         else
         {  // Check whether attribute component's position entry is empty:
            // Attributes take no position, so any non-empty position text is a severity-2
            // complaint.
            if (!position.equals (""))
               complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                         + "\" has nonvoid position " + position
                         + " though it is no key member nor array cell.",
                         "check", keyFamily, 2);
         }
         String conceptId = component.getConceptId ();
         // Uniqueness of concept ids covers attributes and positioned components alike.
         Object oldValue = mapConcepts.put (conceptId, component);
         if (oldValue != null)
            complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                      + "\" is used more than once.",
                      "check", keyFamily, 2);
      }
      // n counts distinct valid positions and m is the declared key dimension count; the loop
      // expects exactly the positions 1..n. For positions {1,2,3,5}, n is 4, position 4 is
      // reported missing and position 5 stays behind for the range report. The final test needs n
      // >= m + 4: with m = 5, at least 9 positions.
      int i, n = mapPositions.size (),
          m = keyFamily.getKeyDimensionCount ();
      for (i = 1; i <= n; i ++)
      {  Integer pos = new Integer (i);
         // A null result marks a gap in the numbering; the component check is then skipped for
         // that position.
         KeyFamilyComponent component = (KeyFamilyComponent) mapPositions.get (pos);
         if (component == null)
            complain ("KeyFamily \"" + id + "\" misses the concept at position " + pos
                      + " for the ARR segments.", "check", keyFamily, 2);
         else
         {  if (i <= m)
            {  if (!component.isKeyStructureDimension ())
                  complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                            + "\" should be a key structure dimension.",
                            "check", keyFamily, 2);
            }
            else
            {  if (i <= m + 2)
               {  if (!component.isTimeDimension ())
                     complain ("KeyFamily \"" + id + "\" component " + component
                               + "\" component \"" + component.getConceptId ()
                               + "\" should be a time dimension.",
                               "check", keyFamily, 2);
               }
               else
               {  if (i <= n)
                  {  if (!component.isArrayCell ())
                        complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                                  + "\" should be an array cell.",
                                  "check", keyFamily, 2);
                  }
               }
               // Positions after the key dimensions must hold the fixed concepts in sequence:
               int k = i - m - 1;
               // k maps positions after the key onto FIXED_CONCEPTS: with m = 5, position 6 gives
               // k = 0 (TIME_PERIOD), position 8 gives k = 2 (OBS_VALUE), and position 12 gives k
               // = 6, which lies past the six entries and is an array cell too many.
               if (k >= FIXED_CONCEPTS.length)
                  complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                            + "\" is an array cell too many.",
                            "check", keyFamily, 2);
               else if (!component.getConceptId ().equals (FIXED_CONCEPTS [k])
                        && !component.getConceptId ().equals (ALTERNATIVE_CONCEPTS [k])
                        || component.getConceptId ().isEmpty ())
                  complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                            + "\" should be for concept \"" + FIXED_CONCEPTS [k] + "\""
                            + " or alternatively for concept \"" + ALTERNATIVE_CONCEPTS [k] + "\" (if alternative concept not empty)."
                            + "Key family component should not be empty.",
                            "check", keyFamily, 2);
            }
         }
         // Removing each position from 1..n leaves only positions outside that range in the map.
         // With n entries, each gap inside the range matches exactly one leftover outside it.
         mapPositions.remove (pos);
      }
      // Leftovers are positions such as 0, negatives or numbers above n, which the loop never
      // visited.
      Iterator rest = mapPositions.values ().iterator ();
      while (rest.hasNext ())
      {  KeyFamilyComponent component = (KeyFamilyComponent) rest.next ();
         complain ("KeyFamily \"" + id + "\" component \"" + component.getConceptId ()
                   + "\" is out of position range [1," + n + "].",
                   "check", keyFamily, 2);
      }
      // Check the frequency dimension.
      int freqPos = keyFamily.getFrequencyDimensionPosition ();
      // Position 0 stands for no frequency dimension; any other position except 1 is also a
      // severity-2 complaint.
      if (freqPos == 0)
         complain ("KeyFamily \"" + id + "\" does not declare a frequency dimension.",
                   "check", keyFamily, 2);
	  else if (freqPos != 1)
	     complain ("KeyFamily \"" + id + "\" declares the frequency dimension at position "
		           + freqPos + ", different from first one.",
                   "check", keyFamily, 2);
	  // In any case we have to require TIME_PERIOD, TIME_FORMAT, OBS_VALUE and OBS_STATUS after the key dimensions!
      if (n < m + 4)
         complain ("KeyFamily \"" + id + "\" does not declare"
		           + " required concepts for time and/or array cells.",
                   "check", keyFamily, 2);
   }

   /**
    * Utility routine for repetitive checks of KeyFamilyComponents.
    * This is a special auxiliar check for a KeyFamilyComponent of the specified key family id.
    */
   private void check (KeyFamilyComponent component, String keyFamilyId)
   {
      // Checks that depend on the component's role, its code list and the maintenance agency, all
      // reported with the key family id for context.
      String conceptId = component.getConceptId ();

      // && binds tighter than ||, so an attribute is describable even if it is OBS_VALUE, while an
      // array cell is describable only when it is not OBS_VALUE. This flag decides how usage
      // status and attachment level are judged below.
      boolean isObsValue = component.getConceptId ().equals ("OBS_VALUE"),
              isDescribable = component.isAttribute () || component.isArrayCell () && !isObsValue;
      // Check whether the maintenance agency knows the concept:
      if (getMaintenanceAgency () != null)
      {  StatisticalConcept concept = getMaintenanceAgency ().getStatisticalConcept (conceptId);
         // The concept must be known to the maintenance agency; this lookup happens only when an
         // agency is present.
         if (concept == null)
            complain ("Problem in key family \"" + keyFamilyId + "\": Maintenance agency \""
                      + getMaintenanceAgencyId () + "\" does not know statistical concept \""
                      + conceptId + "\".", "check", component, 2);
      }
      // Check concept type 1, 3, 13 and also for generic concepts 4, Z09:
      String conceptType = component.getConceptType ();
      // Exact string comparison against five allowed type codes; any other text, including the
      // empty string, is reported.
      if (!conceptType.equals ("1") && !conceptType.equals ("3") && !conceptType.equals ("13")
          && !conceptType.equals ("4") && !conceptType.equals ("Z09"))
   		complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                  + conceptId + "\" has an invalid concept type \"" + conceptType + "\".",
                  "check", component, 2);
      // Stays null when the format text fails to parse, which later turns off the check of code
      // values against the format.
      TextFormat dataValueFormat = null;
      String format = component.getFormat ();
	  try
	  {  dataValueFormat = TextFormat.parse (format);
	  }
	  catch (ParseException pe)
	  {  complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                   + conceptId + "\" specifies an invalid text format \"" + format + "\".",
                   "check", component, 2);
      }
      // Describable components need usage status "1" or "2"; the others need an empty status. A
      // non-empty status on OBS_VALUE drops to severity 1 when the component is mandatory.
      String usageStatus = component.getUsageStatus ();
      if (isDescribable)
      {  if (!usageStatus.equals ("1") && !usageStatus.equals ("2"))
      		complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                      + conceptId + "\" has an invalid usage status \"" + usageStatus + "\".",
                      "check", component, 2);
      }
      else
      {  if (!usageStatus.equals (""))
         {   if (isObsValue)
                complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                          + conceptId + "\" specifies a usage status \"" + usageStatus + "\".",
                          "check", component, component.isMandatory () ? 1 : 2);
            else
                complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                          + conceptId + "\" specifies a nonempty usage status \"" + usageStatus
                          + "\" in non attribute or cell component.",
                          "check", component, 2);
         }
      }
      // Describable components need one of the four listed attachment levels; the others need an
      // empty level. A non-empty level on OBS_VALUE is severity 1 only when the component is
      // attached to the observation.
      String attachmentLevel = component.getAttachmentLevel ();
      if (isDescribable)
      {  if (!attachmentLevel.equals ("5") && !attachmentLevel.equals ("4")
		     && !attachmentLevel.equals ("9") && !attachmentLevel.equals ("1"))
		 {
      		complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                      + conceptId + "\" has an invalid attachment level \"" + attachmentLevel + "\".",
                      "check", component, 2);
     	 }
      }
      else
      {  if (!attachmentLevel.equals (""))
         {   if (isObsValue)
                complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                        + conceptId + "\" has a nonempty attachment level \"" + attachmentLevel + "\".",
                        "check", component, component.isAttachedToObservation () ? 1 : 2);
            else
                complain ("Problem in key family \"" + keyFamilyId + "\": Statistical concept \""
                          + conceptId + "\" has a nonempty attachment level \"" + attachmentLevel
                          + "\" in non attribute or cell component.",
                          "check", component, 2);
         }
      }
      // A coded component must name a code list the agency knows, whose codes fit the component's
      // format; an uncoded one must not name a code list and must not be a key structure
      // dimension.
      String codeListId = component.getCodeListId ();
      if (component.isCoded ())
      {  if (getMaintenanceAgency () != null)
         {  CodeList codeList = getMaintenanceAgency ().getCodeList (codeListId);
            if (codeList == null)
               complain ("Problem in key family \"" + keyFamilyId + "\" with statistical concept \""
                         + conceptId + "\": Maintenance agency \"" + getMaintenanceAgencyId ()
                         + "\" does not know CodeList \"" + codeListId + "\".",
                         "check", component, 2);
            else
		    {  // Check all code values against whether they match the associated text format:
				// Every code in the referenced list must fit the component's parsed data format,
				// so the same list can pass for one component and fail for another.
				Iterator iterator = codeList.codeValueIterator ();
				while (iterator.hasNext ())
				{  String value = (String) iterator.next ();
				   // The null test skips this check when the format failed to parse; that failure
				   // was already reported above.
				   if (dataValueFormat != null && !dataValueFormat.isValid (value))
                      complain ("Problem in key family \"" + keyFamilyId + "\" with statistical concept \""
                                + conceptId + "\": Code list \"" + codeListId + "\" contains code \""
                                + value + "\" which is not in format \"" + dataValueFormat + "\".",
                                "check", component, 2);
				}
			}
         }
		 // The code list id gets the strict-then-relaxed test even when no agency is present to
		 // resolve it.
		 TextFormat codeListIdFormat = ID18_VAR_LENGTH_FORMAT,
		            relaxedCodeListIdFormat = ID35_VAR_LENGTH_FORMAT;
		 if (!codeListIdFormat.isValid (codeListId))
			 if (!relaxedCodeListIdFormat.isValid (codeListId))
                complain ("Problem in key family \"" + keyFamilyId + "\" with statistical concept \""
                          + conceptId + "\": CodeList id \"" + codeListId + "\" is not even in somewhat relaxed format "
                          + relaxedCodeListIdFormat + ".", "check", keyFamily, 2);
			 else
			 	complain ("Problem in key family \"" + keyFamilyId + "\" with statistical concept \""
                          + conceptId + "\": CodeList id \"" + codeListId + "\" is not in correct mnemonic format "
                          + codeListIdFormat + ".", "check", keyFamily, 1);
      }
      else
      {  if (component.isKeyStructureDimension ())
            complain ("Problem in key family \"" + keyFamilyId + "\": Uncoded dimension \""
                      + conceptId + "\".",
                      "check", component, 2);
         // An uncoded component carrying a non-empty code list id is reported, whatever its role.
         if (!codeListId.equals (""))
            complain ("Problem in key family \"" + keyFamilyId + "\" with statistical concept \""
                      + conceptId + "\": CodeList \"" + codeListId + "\" associated with uncoded concept.",
                      "check", component, 2);
	  }
   }
}

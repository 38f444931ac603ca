package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Rewrites the Keys of Time Series and Attributes according to rules.
<p>
A rule is given in the Parameter 'rule.N' and written as:
<ul><code>
   A(B)C-&gt;D
</code></ul>
where A, B and C are strings of Key components separated by dots. Each
component is any valid Key component or '*'. The '()' are required.
<p>
A '*' is a wildcard matching any sequence of word characters. When a Key
matches A, B and C, the part matched by B is replaced by D. A replacement of
'()' keeps the matched part unchanged. Rules starting with '#' are ignored.
<p>
A rule of the form 'swap i,j,...' (or the Parameter 'swapRule' holding
'i,j,...') reorders the Key components by their 1-based index before the
other rules are applied.
*/
public final class SimpleRuleBasedMapper extends GESMESCBEventBroker
{
   /** Status code indicating portion of resulting code was used unchanged from
   original Key. */
   public static final Integer ORIGINAL = new Integer(0);
   /** Status code indicating portion of resulting code was created by a
   rule's replacement. */
   public static final Integer REPLACED = new Integer(1);

   //////////////////////////////////////////////////////////////////////

   /** Allow partial mappings or skip entirely if one part fails? Default is
   to skip (do not allow partial maps). */
   private final boolean allowPartialMap
      = componentHelper.getPreference("allowPartialMap", "false")
         .equalsIgnoreCase("true");

   /** End processing with first rule that matches or go through all of them
   and apply matching ones iteratively? Default is to do them all. */
   private final boolean fastExit
      = componentHelper.getPreference("fastExit", "false")
         .equalsIgnoreCase("true");

   //////////////////////////////////////////////////////////////////////

   /** Create a SimpleRuleBasedMapper with an empty name. */
   public SimpleRuleBasedMapper()
   {
      this("");
   }

   //////////////////////////////////////////////////////////////////////

   /** Create a Mapper with a given name. Build the rules from any 'swapRule'
   and 'rule.N' Parameters. */
   public SimpleRuleBasedMapper(String name)
   {
      super(name, true);

      swapRule = componentHelper.getPreference("swapRule", null);

      if (null != swapRule)
      {
         componentHelper.logger.log(
            Level.CONFIG, componentHelper.logName,
            "SimpleRuleBasedMapper", "swapRule is " + swapRule
         );
      }

      // Rules are read from 'rule.0' upwards. The scan stops at the first missing index, so any
      // rule after a gap is never read.
      int i = 0;
      String rule;

      do
      {
         rule = componentHelper.getPreference("rule." + i, null);

         if (null != rule)
         {
            // A 'swap ' rule read here replaces any 'swapRule' Parameter read above.
            addRule(rule);

            componentHelper.logger.log(
               Level.CONFIG, componentHelper.logName,
               "SimpleRuleBasedMapper", "rule " + i + " is " + rule
            );
         }

         i++;
      }
      while (rule != null);
   }

   //////////////////////////////////////////////////////////////////////

   /** Map the Key of the incoming TimeSeries according to the rules. */
   public void handle(TimeSeries timeSeries)
   {
      componentHelper.logger.log(
         Level.FINE, componentHelper.logName, "handle",
         "handling timeSeries", timeSeries
      );

      String key = timeSeries.getKey();
      ArrayList status = createStatus(key, ORIGINAL);

      String mappedKey = remap(key, status);

      // Any component still ORIGINAL drops the object; it is only logged and never dispatched. An
      // empty Key has an empty status list and always counts as fully remapped.
      if (!allowPartialMap && !fullyRemapped(status))
      {
         // Not fully remapped: drop it
         componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "handle",
            "could not fully remap timeSeries " + key, timeSeries
         );
      }
      else
      {
         TimeSeries mappedSeries = new TimeSeries(
            mappedKey, timeSeries.getPeriod(), timeSeries.getPeriodFormat(),
            timeSeries.observationIterator()
         );

         dispatch(mappedSeries);
      }
   }

   //////////////////////////////////////////////////////////////////////

   /** Map the Key of the incoming Attribute according to the rules. */
   public void handle(Attribute attribute)
   {
      componentHelper.logger.log(
         Level.FINE, componentHelper.logName, "handle",
         "handling attribute", attribute
      );

      String key = attribute.getKey();
      ArrayList status = createStatus(key, ORIGINAL);

      String mappedKey = remap(key, status);

      if (!allowPartialMap && !fullyRemapped(status))
      {
         // Not fully remapped: drop it
         componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "handle",
            "could not fully remap attribute " + key, attribute
         );
      }
      else
      {
         Attribute mappedAttribute  = new Attribute(
            mappedKey, attribute.getPeriod(), attribute.getPeriodFormat(),
            attribute.getName(), attribute.getValue()
         );

         dispatch(mappedAttribute);
      }
   }

   //////////////////////////////////////////////////////////////////////

   /** Map a Key according to applicable rules to a new Key. The Status List
   must be initialised before it is passed in and will contain information
   on the extent to which this string has been changed.
   @param key the Key to change
   @param status the status of each Key component, replaced
      or original
   @return remapped string. */
   public String remap(String key, ArrayList status)
   {
      String mappedKey = key;

      // Patterns and replacers are parallel lists filled together by addRule, so the n-th replacer
      // belongs to the n-th Pattern.
      Iterator itPatterns = replacementPatterns.iterator();
      Iterator itReplacers = replacementReplacers.iterator();

      // Start by swapping the Key components (if requested)
      if (swapRule != null)
      {
         // Swapping works on the incoming Key and reorders the status in place, so status stays
         // aligned with the components of mappedKey.
         mappedKey = swap(key, status);
      }

      while (itPatterns.hasNext())
      {
         Pattern pattern = (Pattern)itPatterns.next();
         String replacer = (String)itReplacers.next();

         // Each rule is matched against the output of the rules before it, so rule order matters
         // unless fastExit stops at the first match.
         Matcher matcher = pattern.matcher(mappedKey);

         if (matcher.matches())
         {
            mappedKey = applyRuleToString(matcher, replacer, mappedKey, status);

            // Fast exit when requested to do so
            if (fastExit)
            {
               return mappedKey;
            }
         }
      }

      return mappedKey;
   }

   //////////////////////////////////////////////////////////////////////

   /** Add specified rule to the replacement patterns. Compile the string into
   a Pattern that can be matched against Time Series Keys. Parse rule into
   Pattern that can be Matched. If that parsing failed then ignore the rule.
   Convert '*' to '[\w]*' and insert the resulting string as a Regex pattern
   matching everything into the Pattern. Need to replace '.' with '[.]' so
   that it matches a '.' in the actual string. */
   public void addRule(String rule)
   {
      // Are we given a comment?
      if (rule.startsWith("#"))
      {
         return;
      }
      // Are we given a swap?
      else if (rule.startsWith("swap "))
      {
         swapRule = rule.substring(5);
         componentHelper.logger.log(
            Level.FINE, componentHelper.logName, "addRule",
            "Reordering Rule \"" + swapRule + "\" will be used"
         );
         return;
      }

      // A, B and C may not contain '(', ')', '>' or '-'; only D may contain anything. A rule whose
      // A contains '-' is therefore rejected.
      Pattern rulePattern = Pattern.compile(
         "([^()>-]*)\\(([^()>-]*)\\)([^()>-]*)->(.*)"
      );

      Matcher ruleMatcher = rulePattern.matcher(rule);

      // Check format else declare failure and skip rule entirely
      if (!ruleMatcher.matches())
      {
         componentHelper.logger.log(
            Level.SEVERE, componentHelper.logName, "addRule",
            "Failed to parse rule \"" + rule + "\"."
            + " Should be of the form A(B)C->D." + " Rule will be ignored."
         );
         return;
      }

      // Since '*' becomes [\w]*, which cannot match a '.', a wildcard never spans more than one
      // component. For example, "M.(BO).*->UK" compiles to ^(M[.])(BO)([.][\w]*)$ and turns
      // "M.BO.LO" into "M.UK.LO".
      String left_context = makePattern(ruleMatcher.group(1));
      String replacee = makePattern(ruleMatcher.group(2));
      String right_context = makePattern(ruleMatcher.group(3));
      String replacementString = ruleMatcher.group(4);

      // Make the Pattern for the left and right context.
      Pattern pattern = Pattern.compile(
         '^' + left_context + replacee + right_context + '$'
      );

      replacementPatterns.add(pattern);
      replacementReplacers.add(replacementString);

      componentHelper.logger.log(
         Level.FINE, componentHelper.logName, "addRule",
         "Rule \"" + rule + "\" parsed successfully as " + left_context + ", "
         + replacee + ", " + right_context + ", " + replacementString
      );
   }

   //////////////////////////////////////////////////////////////////////

   /** First entry tells status of first component, all others relate to '.'
   chars in string.
   @param key the Key whose components get a status
   @param value status to give each component, same status for all components
      is only ORIGINAL or REPLACED status. Although other objects can be
      stored in the array, none are expected.
   @return List containing status codes for every Key component */
   public static ArrayList createStatus(String key, Integer value)
   {
      ArrayList status = new ArrayList();

      // An empty Key has no components and gets an empty list, not one entry.
      if (0 == key.length())
      {
         return status;
      }

      // There is one entry per component, i.e. one more than the separators. For example,
      // "M.BO.LO" gets 3 entries.
      status.add(value);
      StringCharacterIterator it = new StringCharacterIterator(key);

      while (CharacterIterator.DONE != it.current())
      {
         if (TimeSeries.KEY_SEPARATOR == it.current())
         {
            status.add(value);
         }

         it.next();
      }

      return status;
   }

   //////////////////////////////////////////////////////////////////////

   /** Is this key fully mapped?
   @param status list containing status information for each
      component in a key
   @return true if all components are remapped */
   public static boolean fullyRemapped(ArrayList status)
   {
      Iterator it = status.iterator();

      while (it.hasNext())
      {
         // If original component then not altered
         if (ORIGINAL == (Integer)it.next())
         {
            return false;
         }
      }

      return true;
   }

   //////////////////////////////////////////////////////////////////////

   /** Is this key at all mapped? (at least partially)
   @param status list containing status information for each
      component in a key
   @return true if any component is remapped */
   public static boolean partiallyRemapped(ArrayList status)
   {
      Iterator it = status.iterator();

      while (it.hasNext())
      {
         // If not original then altered
         if (ORIGINAL != (Integer)it.next())
         {
            return true;
         }
      }

      return false;
   }

   //////////////////////////////////////////////////////////////////////

   /** Applies ONE specific rule to a given input.
   @param matcher the input string, split according to the pattern into 3
      matching strings
   @param replacer the replacement for the middle part, or '()' to keep
      the matched middle part
   @param key String representing Key to change
   @param status list giving the status of each component of the Key
   @return mapped_key: a String representing the altered Key */
   private String applyRuleToString(
      Matcher matcher, String replacer, String key, ArrayList status
   )
   {
      // input will be changed by rule, i.e. Key gets a new look
      String mapped_key = key;

      String leftContextMatch = matcher.group(1);
      String replaceeMatch = matcher.group(2);
      String rightContextMatch = matcher.group(3);

      String replacement;

      // A replacement of empty braces keeps the matched middle part
      if ("()".equals(replacer))
      {
         // The kept middle part is still marked REPLACED by computeStatus below, so a '()' rule
         // counts towards a full remap.
         replacement = replaceeMatch;
      }
      else
      {
         replacement = replacer;
      }

      mapped_key = leftContextMatch + replacement + rightContextMatch;
      computeStatus(status, leftContextMatch, rightContextMatch, replacement);

      return mapped_key;
   }

   //////////////////////////////////////////////////////////////////////

   /** Convert '*' to '[\w]*' and insert the resulting string as a Regex
   pattern matching everything into the Pattern. Need to replace '.' with
   '[.]' so that it matches a '.' in the actual String.
   @param group the string to be matched
   @return string A regular expression that can be compiled into
      a pattern to be matched against Time Series Keys */
   private String makePattern(String group)
   {
      String pattern = group.replaceAll("[*]", "[\\\\w]*");
      pattern = pattern.replaceAll("[.]", "[.]");

      // Outer brackets make this part a capturing group
      return "(" + pattern + ")";
   }

   //////////////////////////////////////////////////////////////////////

   /** Appends the status of the right string to the status of the left
   string, merging the status of a component that is split between both.
   @param leftString left part of the string
   @param leftStatus list containing the status of each component
      of the left string; receives the result
   @param rightString right part of the string
   @param rightStatus list containing the status of each component
      of the right string */
   public static void concatStatus(
      String leftString, ArrayList leftStatus,
      String rightString, ArrayList rightStatus
   )
   {
      // Empty left string: the result is the right status
      if (0 == leftString.length())
      {
         // Right string starts with a separator: mark its first
         //    component as replaced
         if (0 != leftStatus.size()
            && 0 != rightStatus.size()
            && TimeSeries.KEY_SEPARATOR == rightString.charAt(0))
         {
            rightStatus.set(0, REPLACED);
         }

         leftStatus.clear();
         leftStatus.addAll(rightStatus);
         return;
      }
      // Or if right string is empty - nothing to add
      else if (0 == rightString.length())
      {
         return;
      }

      // Both strings are nonempty
      if (TimeSeries.KEY_SEPARATOR == leftString.charAt(leftString.length() - 1))
      {
         // A left string ending in a separator carries a status entry for the empty component
         // after it. The right string's first component takes that place.
         leftStatus.remove(leftStatus.size() - 1);

         // Two separators in sequence means an empty part is
         //    replaced
         if (TimeSeries.KEY_SEPARATOR == rightString.charAt(0))
         {
            // Two separators at the join leave an empty component between them. It gets a single
            // REPLACED entry, so "M." + ".X" gives 3 entries.
            rightStatus.remove(0);
            leftStatus.add(REPLACED);
         }
      }
      // Left does not end with a separator - so need to remove superflous Status
      else
      {
         // The right string's first entry belongs to the component that the left string's last
         // component continues, so it is dropped.
         rightStatus.remove(0);

         // Component is split between both strings: it is replaced
         if (TimeSeries.KEY_SEPARATOR != rightString.charAt(0))
         {
            // The component spans the join, so it is part old and part new and is marked REPLACED.
            leftStatus.remove(leftStatus.size() - 1);
            leftStatus.add(REPLACED);
         }
      }
      leftStatus.addAll(rightStatus);
   }

   //////////////////////////////////////////////////////////////////////

   /** A new Status list is created from the kept status of the left and
   right context and REPLACED for the components of the replacement.
   @param status list containing the status of each component; replaced
      by the new status
   @param leftContext String containing the preceding part
   @param rightContext String containing the trailing part
   @param replacement String with purely replaced Status */
   public static void computeStatus(
      ArrayList status, String leftContext, String rightContext,
      String replacement
   )
   {
      //////////////////////
      // Create Left Part //
      //////////////////////

      ArrayList leftStatus = new ArrayList();

      // Get necessary length. Calculate the number of '.'
      int numberOfDots = leftContext.replaceAll("[^" + TimeSeries.KEY_SEPARATOR + "]", "").length();

      // Empty left context takes no status
      if (0 == leftContext.length())
      {
         // With an empty left context the loop below adds no entries. With "M." it copies 2
         // entries, the second standing for the empty component after the dot, which concatStatus
         // later removes.
         numberOfDots--;
      }

      for (int i = 0; i <= numberOfDots; i++)
      {
         leftStatus.add(status.get(i));
      }

      ///////////////////////
      // Create Right Part //
      ///////////////////////

      // Taken from the end of the old status
      ArrayList rightStatus = new ArrayList();

      // The '+1' secures correct length if no '.'
      numberOfDots = 1 + rightContext.replaceAll("[^" + TimeSeries.KEY_SEPARATOR + "]", "").length();

      // Takes the last 1 + separators entries of the old status. For example, ".LO" takes 2
      // entries: one for the empty part before the dot and one for "LO".
      for (int i = numberOfDots; i >= 1; i--)
      {
         rightStatus.add(status.get(status.size() - i));
      }

      //////////////////////////
      // Create Replace Array //
      //////////////////////////

      // One entry more than the number of '.' in the replacement
      ArrayList replacementStatus = new ArrayList();

      numberOfDots = replacement.replaceAll("[^" + TimeSeries.KEY_SEPARATOR + "]", "").length();

      for (int i = 0; i <= numberOfDots; i++)
      {
         replacementStatus.add(REPLACED);
      }

      // Exchange old Status with new status
      status.clear();
      // The order matters: the second call needs leftContext + replacement as its left string so
      // that it sees the real last character at the join. For example, the 'M.(BO).*->UK' rule on
      // "M.BO.LO" gives status [ORIGINAL, REPLACED, ORIGINAL].
      status.addAll(leftStatus);

      concatStatus(
         leftContext, status, replacement, replacementStatus
      );
      concatStatus(
         leftContext + replacement, status, rightContext, rightStatus
      );
   }

   /** Reorder the Key components (and their status) by the swap rule. */
   private String swap(String key, ArrayList status)
   {
      if (null == swapRule)
      {
         return key;
      }

      String reorderedKey = "";
      ArrayList newStatus = new ArrayList();

      // Components are split on KEY_SEPARATOR, so status entry i belongs to element i as built by
      // createStatus.
      String[] elements = key.split("[" + TimeSeries.KEY_SEPARATOR + "]");
      String[] swaps = swapRule.split(",");

      for (int i = 0; i < swaps.length; i++)
      {
         // Indices are 1-based. A non-numeric index throws NumberFormatException, and an index
         // beyond the component count throws ArrayIndexOutOfBoundsException. Unlisted components
         // are dropped, and an index may repeat. For example, "2,1" turns "M.BO.LO" into "BO.M".
         int index = Integer.parseInt(swaps[i]);
         reorderedKey += elements[index - 1];
         newStatus.add(status.get(index - 1));

         if (i + 1 < swaps.length)
         {
            reorderedKey += TimeSeries.KEY_SEPARATOR;
         }
      }

      // Leaves the status unchanged when no component was taken.
      if (!newStatus.isEmpty())
      {
         status.clear();
         status.addAll(newStatus);
      }

      return reorderedKey;
   }

   /** List containing Pattern instances to be replaced. */
   private final ArrayList replacementPatterns = new ArrayList();

   /** List of replacements for each of the Patterns. */
   private final ArrayList replacementReplacers = new ArrayList();

   /** Initial swapping of Key components, given as comma separated
   1-based component indices. */
   private String swapRule;
}

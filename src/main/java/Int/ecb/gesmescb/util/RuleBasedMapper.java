package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * RuleBasedMapper component that translates incoming series keys based on a set
 * of translation rules.
 * 
 * Each time a time series event is received, its key is translated, the
 * comcomitant observations are asked and then re-transmission of the series
 * with the new key.
 * 
 * 
 * @see SimpleRuleBasedMapper
 * @see TimeSeries
 * @see Observation
 *  
 */
public class RuleBasedMapper extends GESMESCBEventBroker {

	/**
	 * Rule groups in file order; remap feeds each group the key produced by the one before, so the
	 * order here is the order rules apply.
	 */
	private final ArrayList mappers = new ArrayList();
	private boolean dispatchOriginalName;
	private String originalNameAttribute;
	private String originalNamePrefix;
	private boolean dispatchWhenIncompleteMapping;
	/**
	 * Null means no reordering. Otherwise it lists 1-based component positions, e.g.
	 * "1.2.3.6.5.7.8".
	 */
	private final String reorderingKey;

	/**
	 * Creates a new RuleBasedMapper without preferences.
	 */
	public RuleBasedMapper() {
		this("");
	}

	/**
	 * Creates a new RuleBasedMapper initialised with the required rules
	 * captured by preferences called "filename".
	 * 
	 * Example :
	 * 
	 * <BR>
	 * <CODE>java Int.ecb.gesmescb.util.RuleBasedMapper</CODE>
	 * "Int.ecb.gesmescb.util.RuleBasedMapper; singletimeseries" <BR>
	 * <CODE>-Int.ecb.gesmescb.util.RuleBasedMapper.filename ruleFile.txt -Int.ecb.gesmescb.util.RuleBasedMapper.originalNameAttribute DOM_SER_IDS -Int.ecb.gesmescb.util.RuleBasedMapper.originalNamePrefix
	 * IMF </CODE>
	 * <BR>
	 * <BR>
	 * <BR>
	 * where:
	 * <UL>
	 * <LI> <CODE>ruleFile.txt</CODE> contains the rules to apply </LI>
	 * <LI> <CODE>DOM_SER_IDS</CODE> is the name for an attribute used to
	 * send the original series name </LI>
	 * <LI> <CODE>IMF</CODE> is the prefix put in front of the original
	 * series name </LI>
	 * </UL>
	 * 
	 * TimeSeries and Attributes arriving on the TimeSeriesProcessor
	 * <CODE>singletimeseries</CODE> are translated and dispatched.
	 * 
	 * This constructor also checks for both ruleline dispatching
	 * (dispatchWhenIncompleteMapping) and rule reordering (defaults to false).
	 * Example setting: <code>RuleBasedMapper.reordering=1.2.3.6.5.7.8</code>
	 * <code>RuleBasedMapper.dispatchWhenIncompleteMapping=true</code>
	 */
	public RuleBasedMapper(String name) {
		super(name, true);
		// Without a file no group is loaded, so remap returns every key unchanged and nothing
		// counts as remapped.
		String filename = componentHelper.getPreference("filename", null);
		if (filename != null)
			getMappersFromFile(filename);
		else
			componentHelper.logger.log(Level.WARNING,
					componentHelper.logName, "RuleBasedMapper",
					"No filename specified in the preferences.\n");

		originalNameAttribute = componentHelper.getPreference(
				"originalNameAttribute", "");
		originalNamePrefix = componentHelper.getPreference(
				"originalNamePrefix", "");

		// An empty attribute name turns the extra original-name attribute off.
		if (!"".equals(originalNameAttribute)) {
			dispatchOriginalName = true;
			componentHelper.logger.log(Level.CONFIG,
					componentHelper.logName, "RuleBasedMapper",
					"Original series name (prefixed with \""
							+ originalNamePrefix
							+ "\") will be stored in attribute \""
							+ originalNameAttribute + "\".\n");
		} else {
			dispatchOriginalName = false;
		}

		// The default is "true"; any value other than "true" in any case turns it off.
		dispatchWhenIncompleteMapping = componentHelper.getPreference(
				"dispatchWhenIncompleteMapping", "true").equalsIgnoreCase(
				"true");
		reorderingKey = componentHelper.getPreference("reordering", null);
		componentHelper.logger
				.log(
						Level.CONFIG,
						componentHelper.logName,
						"handle",
						null == reorderingKey ? "No reordering parameter found. "
								: "Reordering key is \""
										+ reorderingKey
										+ "\"", reorderingKey);
	}

	/**
	 * A group still open at end of file is never added. On an IOException the groups closed before
	 * the failure are kept.
	 */
	private void getMappersFromFile(String filename) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(filename));
			String line;
			SimpleRuleBasedMapper mapper = null; // current rulebased mapper or
			// null
			while ((line = in.readLine()) != null) {
				mapper = handleRuleLine(line, mapper, filename);
			}
			in.close();
		} catch (IOException e) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "RuleBasedMapper",
					"Could not open filename \"" + filename + "\".\n");
		}
	}

	/**
	 * The rule file is read one line at a time. The returned group is the one still open, or null,
	 * and the caller must pass it back in with the next line.
	 */
	private SimpleRuleBasedMapper handleRuleLine(final String line, SimpleRuleBasedMapper mapper,
			String filename) {
		if (0 >= line.length())
			return mapper; // ignore empty lines
		switch (line.charAt(0)) {
		case '#':
			// ignore comments
			break;
		case '{':
			// open parenthesis -> mesh rules together
			mapper = new SimpleRuleBasedMapper();
			break;
		case '}':
			// close parenthesis -> release mapper
			if (mapper != null) {
				mappers.add(mapper);
				mapper = null;
			} else {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "RuleBasedMapper",
						"Unmatched closing parenthesis in rule file \""
								+ filename + "\" in line \"" + line + "\"\n");
			}
			break;
		// Inside braces every line is a rule of the open group. Outside them only a line starting
		// with "swap " is accepted, as a group of its own.
		default:
			// make a simple rule
			if (mapper != null) {
				// between parentheses
				mapper.addRule(line);
			} else
			// standalone rule
			if (line.startsWith("swap ")) {
				mapper = new SimpleRuleBasedMapper();
				mapper.addRule(line);
				mappers.add(mapper);
				mapper = null;
			} else {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "RuleBasedMapper",
						"loose rule found, where is the opening parenthesis? in rule file \""
								+ filename + "\" in line \"" + line + "\"\n");
			}
			break;
		}
		return mapper;
	}

	public void handle(TimeSeries timeSeries) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName,
				"handle", "handling timeSeries", timeSeries);
		String key = timeSeries.getKey();
		// One status entry per component of the original key. remap updates it in place, and
		// reorder never touches it.
		ArrayList status = SimpleRuleBasedMapper.createStatus(key,
				SimpleRuleBasedMapper.ORIGINAL); // boolean for each component
		// of the initial key
		String mappedKey = remap(key, status);

		if (reorderingKey != null)
			mappedKey = reorder(mappedKey);

		boolean fullyRemapped = SimpleRuleBasedMapper.fullyRemapped(status);
		boolean partiallyRemapped = SimpleRuleBasedMapper
				.partiallyRemapped(status);
		if (!fullyRemapped) {
			componentHelper.logger.log(Level.WARNING,
					componentHelper.logName, "handle",
					"could not fully remap timeSeries " + key, timeSeries);
		}
		// With the flag set a series still needs at least one remapped component; one with none is
		// dropped. Attributes below need no remapped component at all.
		if (fullyRemapped
				|| (dispatchWhenIncompleteMapping && partiallyRemapped)) {
			// The new series reuses the original's observation iterator.
			TimeSeries mappedSeries = new TimeSeries(mappedKey, timeSeries
					.getPeriod(), timeSeries.getPeriodFormat(), timeSeries
					.observationIterator());
			dispatch(mappedSeries);
			// Sent after the series and keyed by the mapped key. Prefix "PREFIX" and key "A.B.C"
			// give the value "PREFIX.A.B.C"; an empty prefix gives "A.B.C".
			if (dispatchOriginalName) {
				Attribute originalSeriesName = new Attribute(mappedKey, "", "",
						originalNameAttribute, "".equals(originalNamePrefix) ? key
								: originalNamePrefix
										+ TimeSeries.KEY_SEPARATOR + key);
				dispatch(originalSeriesName);
			}
		} else {
			componentHelper.logger.log(Level.WARNING,
					componentHelper.logName, "handle", "Time Series \"" + key
							+ "\" ignored.", timeSeries);
		}
	}

	public void handle(Attribute attribute) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName,
				"handle", "handling attribute", attribute);
		String key = attribute.getKey();
		ArrayList status = SimpleRuleBasedMapper.createStatus(key,
				SimpleRuleBasedMapper.ORIGINAL); // boolean for each component
		// of the initial key
		String mappedKey = remap(key, status);

		if (reorderingKey != null)
			mappedKey = reorder(mappedKey);

		boolean fullyRemapped = SimpleRuleBasedMapper.fullyRemapped(status);
		if (!fullyRemapped) {
			componentHelper.logger.log(Level.WARNING,
					componentHelper.logName, "handle",
					"could not fully remap attribute " + key, attribute);
		}
		if (fullyRemapped || dispatchWhenIncompleteMapping) {
			Attribute mappedAttribute = new Attribute(mappedKey, attribute
					.getPeriod(), attribute.getPeriodFormat(), attribute
					.getName(), attribute.getValue());
			dispatch(mappedAttribute);
		} else {
			componentHelper.logger.log(Level.WARNING,
					componentHelper.logName, "handle", "Attribute \"" + key
							+ "\" ignored.", attribute);
		}
	}

	/**
	 * status keeps what every group set; no group resets it. With no groups both key and status
	 * come back unchanged.
	 */
	public String remap(String key, ArrayList status) {
		String mappedKey = key;
		Iterator itMappers = mappers.iterator();
		while (itMappers.hasNext()) {
			SimpleRuleBasedMapper mapper = (SimpleRuleBasedMapper) itMappers
					.next();
			mappedKey = mapper.remap(mappedKey, status);
		}
		return mappedKey;
	}

	/**
	 * Output has one component per token, in token order; unlisted components are dropped.
	 * "1.2.3.7.5.6.8.4.9.10" turns "Q.IE.N.L.B1QG00.0000.1000.TTTT.N.A" into
	 * "Q.IE.N.1000.B1QG00.0000.TTTT.L.N.A".
	 */
	public String reorder(String key) {
		if (null == reorderingKey)
			return key;
		String reorderedKey = "";
		// split the key into its components
		String[] elements = key.split("["
				+ TimeSeries.KEY_SEPARATOR + "]");

		// go through the swapping token to create the new string
		KeyTokenizer swapTokenizer = new KeyTokenizer(reorderingKey);
		while (swapTokenizer.hasNext()) {
			int index = Integer.parseInt(swapTokenizer.nextToken());
			// A position of 0 or past the component count throws ArrayIndexOutOfBoundsException; a
			// non-numeric token throws NumberFormatException.
			reorderedKey += elements[index - 1];
			if (swapTokenizer.hasNext()) {
				reorderedKey += TimeSeries.KEY_SEPARATOR;
			}
		}
		return reorderedKey;
	}

	/*
	 * Just for the sake of testing...
	 */
	public SimpleRuleBasedMapper addLine(final String line, 
					SimpleRuleBasedMapper mapper, String filename) {
		// Same contract as handleRuleLine, so rules can be built without a file.
		return handleRuleLine(line, mapper, filename);
	}
}

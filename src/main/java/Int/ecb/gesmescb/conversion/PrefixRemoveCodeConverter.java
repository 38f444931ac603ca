package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

/**
 * Removes the specified prefix from the code.
 *
 */
class PrefixRemoveCodeConverter implements CodeConverter {
    /**
     * Facility for logging messages.
     */
    private final ComponentHelper componentHelper;

    /**
     * The prefix to remove from the code.
     */
    private final String prefix;

    /**
     * Creates the <code>CodeConverter</code> removing the specified prefix from the code.
     * For example, if the code is <code>TS-ABC</code> and the prefix is <code>TS-</code>,
     * the result is <code>ABC</code>.  If the code does not start with the given prefix,
     * the code is not altered.
     *
     * @param componentHelper the facility for logging messages.
     * @param prefix the prefix.
     */
    public PrefixRemoveCodeConverter(ComponentHelper componentHelper, String prefix) {
        this.componentHelper = componentHelper;
        this.prefix = prefix;
    }

    /**
     * Removes the specified prefix from the code.  An empty code is returned as-is.
     *
     * @param code the code to convert.  Must not be <code>null</code>.
     * @return the converted code.  Never <code>null</code>.
     */
    public String convert(String code) {
        // An empty code is returned before the prefix check. A null code would throw
        // NullPointerException at startsWith.
        if ("".equals(code)) {
            return code;
        }
        // For example, prefix TS- turns TS-ABC into ABC. A code equal to the prefix becomes the
        // empty string.
        if (code.startsWith(prefix)) {
            return code.substring(prefix.length());
        }
        // A mismatch is only logged; no ErrorEvent is raised and the code is returned unchanged,
        // so conversion carries on.
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
            "PrefixRemoveConverter.convert()", "Code \"" + code
                + "\" does not start with prefix \"" + prefix + "\".");
        return code;
    }

    /**
     * Returns the class name followed by the prefix enclosed in brackets.
     *
     * @return the string representation of this <code>PrefixRemoveCodeConverter</code>.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(getClass().getName());
        result.append("( ");
        result.append(prefix);
        result.append(" )");
        return result.toString();
    }
}

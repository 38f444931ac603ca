package Int.ecb.gesmescb.conversion;

/**
 * Prepends the code with the specified prefix.
 *
 */
class PrefixCodeConverter implements CodeConverter {
    /**
     * The prefix to prepend to the code.
     */
    private final String prefix;

    /**
     * Creates the <code>CodeConverter</code> prepending the code with the specified prefix.  For
     * example, if the code is <code>ABC</code> and the prefix is <code>TS-</code>, the
     * result is <code>TS-ABC</code>.
     *
     * @param prefix the prefix.
     */
    public PrefixCodeConverter(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Prepends the code with the specified prefix.  An empty code is returned as-is.
     *
     * @param code the code to convert.  Must not be <code>null</code>.
     * @return the converted code.  Never <code>null</code>.
     */
    public String convert(String code) {
        // An empty code stays empty and does not gain the prefix.
        if ("".equals(code)) {
            return code;
        }
        // For example, prefix TS- and code ABC give TS-ABC.
        return prefix + code;
    }

    /**
     * Returns the class name followed by the prefix enclosed in brackets.
     *
     * @return the string representation of this <code>PrefixCodeConverter</code>.
     */
    public String toString() {
        // For example, with prefix TS- this gives Int.ecb.gesmescb.conversion.PrefixCodeConverter(
        // TS- ).
        StringBuffer result = new StringBuffer();
        result.append(getClass().getName());
        result.append("( ");
        result.append(prefix);
        result.append(" )");
        return result.toString();
    }
}

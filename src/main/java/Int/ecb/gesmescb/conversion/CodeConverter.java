package Int.ecb.gesmescb.conversion;

/**
 * Converts a single code, e.g. a key coordinate or a component value.
 *
 */
interface CodeConverter {
    /**
     * Converts the code.
     *
     * @param code the code to convert.  Must not be <code>null</code>.
     * @return the converted code.  Never <code>null</code>.
     */
    public String convert(String code);
}

package Int.ecb.gesmescb.sql;

/**
 * This class helps <code>PreparedStatement</code> method calls by representing SQL nulls.
 */
class NullRepresentation {
	
	/**
	 * Used only by toString, to tell the null markers apart.
	 */
	private final String string;
	
	public NullRepresentation(String string) {
		this.string = string;
	}
	
	public String toString() {
		return getClass().getName() + "(" + string + ")";
	}
	
}

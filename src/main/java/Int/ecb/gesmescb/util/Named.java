package Int.ecb.gesmescb.util;

/**
 * A component that has an instance name, e.g. a reader or a writer.
 *
 */
public interface Named {

	/**
	 * @return the instance name of the component.
	 */
	public String getName();
}

/*
 * Minimal Named implementation whose name is held by its ComponentHelper.
 */
package Int.ecb.gesmescb.util;

/**
 *  An empty test component
 *
 */
class TestComponent implements Named {
	public final ComponentHelper ch;

	public TestComponent(String name) {
		ch = new ComponentHelper(name, this);
	}

	public String getName() {
		return ch.name;
	}
}

/*
 * Pairs an event listener with a flag that marks whether the listener is important.
 */
package Int.ecb.gesmescb.event;

/*
 This class is a helper container class only.
 */

final class ListenerImportanceMapping {
    public final GESMESCBEventListener listener;
    public final boolean important;

    public ListenerImportanceMapping(GESMESCBEventListener l, boolean i) {
        listener = l;
        important = i;
    }

    /**
     * Only the listener counts, so mappings that differ just in importance compare equal.
     */
    public boolean equals(Object x) {
        if (! (x instanceof ListenerImportanceMapping)) return false;
        return listener.equals(((ListenerImportanceMapping) x).listener);
    }

    public int hashCode() {
        return listener.hashCode();
    }
}

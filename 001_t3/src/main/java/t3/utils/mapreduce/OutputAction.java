package t3.utils.mapreduce;

/**
 * What a map-reduce does with its output: return it inline, or replace, merge into or reduce into
 * the output collection. The text is the key of the command's out document.
 */
public enum OutputAction {
    /**
     * Each text is sent as the key of the out document, so changing one changes the command built.
     */
    INLINE("inline"), REPLACE("replace"), MERGE("merge"), REDUCE("reduce");

    private final String key;

    OutputAction(String key) {
        this.key = key;
    }

    /** The action for an out key, or null when the key names no action. */
    public static OutputAction fromString(String key) {
        for (OutputAction action : values()) {
            if (action.key.equals(key)) {
                return action;
            }
        }
        // An unknown key, or null, gives null rather than an exception.
        return null;
    }

    @Override
    public String toString() {
        return key;
    }
}

package t3.eldanex.shell;

import java.time.Instant;

import t3.eldanex.history.HistoryItem;

/**
 * A script of the shell history or of the script bookmarks; its text is stored under "script".
 */
public class HistoryEntry extends HistoryItem {

    public HistoryEntry(String script, Instant timestamp) {
        super(script, timestamp);
    }

    /**
     * This is the key the script text is stored under; TabLevel reads saved entries back by this
     * same key.
     */
    @Override
    public String getType() {
        return "script";
    }
}

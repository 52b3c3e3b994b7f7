package t3.utils.sync;

import app.utils.document.Document2;

/**
 * A source document and its target counterpart (either may be null when the document exists on
 * one side only), and whether the user selected the pair for synchronization.
 */
public class SyncPair {

    public final Document2 source;
    public final Document2 target;
    public boolean selected;

    public SyncPair(Document2 source, Document2 target) {
        this.source = source;
        this.target = target;
        this.selected = true;
    }

    /**
     * The document at the given side.
     */
    public Document2 get(SyncLocation location) {
        return location == SyncLocation.SOURCE ? source : target;
    }
}

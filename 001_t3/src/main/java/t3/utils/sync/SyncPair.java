package t3.utils.sync;

import app.utils.document.RootDocument;

/**
 * A source document and its target counterpart (either may be null when the document exists on
 * one side only), and whether the user selected the pair for synchronization.
 */
public class SyncPair {

    public final RootDocument source;
    public final RootDocument target;
    public boolean selected;

    public SyncPair(RootDocument source, RootDocument target) {
        this.source = source;
        this.target = target;
        // Pairs start selected, so the user only deselects the ones to skip.
        this.selected = true;
    }

    /**
     * The document at the given side.
     */
    public RootDocument get(SyncLocation location) {
        // Any location other than SOURCE, null included, gives the target.
        return location == SyncLocation.SOURCE ? source : target;
    }
}

package app.utils.gui;

/**
 * The row shown while a node's children load.
 */
class LoadingEntry extends TreeEntry {

    LoadingEntry(LazyNode parent) {
        super(parent);
    }

    @Override
    boolean hasEntryChildren() {
        // The placeholder row has no expand arrow.
        return false;
    }

    @Override
    String getText() {
        return "Loading...";
    }
}

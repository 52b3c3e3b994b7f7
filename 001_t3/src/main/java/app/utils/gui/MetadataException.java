package app.utils.gui;

/**
 * The row shown when a node's children could not be loaded.
 */
class MetadataException extends TreeEntry {
    final Throwable cause;

    MetadataException(LazyNode parent, Throwable cause) {
        super(parent);
        this.cause = cause;
    }

    @Override
    boolean hasEntryChildren() {
        return false;
    }

    @Override
    String getText() {
        // A null cause reads "unknown"; a cause without a message reads "Error: null".
        return "Error: " + (cause == null ? "unknown" : cause.getMessage());
    }
}

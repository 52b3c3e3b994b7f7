package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * A row of a {@link LazyTree}: a node, or a stand-in while a node's children load or after their
 * loading failed.
 */
abstract class TreeEntry {
    /**
     * The row this one hangs under.
     */
    final TreeEntry parent;

    TreeEntry(TreeEntry parent) {
        this.parent = parent;
    }

    abstract boolean hasEntryChildren();

    abstract String getText();

    /**
     * No image by default; rows that show one override this.
     */
    Image getImage() {
        return null;
    }
}

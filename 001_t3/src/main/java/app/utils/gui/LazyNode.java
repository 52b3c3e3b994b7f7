package app.utils.gui;

import java.util.Objects;

import org.eclipse.swt.graphics.Image;

/**
 * The row of one {@link TreeElement}. Rows of the same element are equal, so the viewer finds a row
 * again after its children were reloaded.
 */
class LazyNode extends TreeEntry {
    final TreeElement source;

    LazyNode(Object source, LazyNode parent) {
        super(parent);
        // A source that is not a TreeElement fails here with a ClassCastException.
        this.source = (TreeElement) source;
    }

    @Override
    boolean hasEntryChildren() {
        return source.hasChildren();
    }

    @Override
    String getText() {
        return source.getText();
    }

    @Override
    Image getImage() {
        return source.getImage();
    }

    @Override
    public boolean equals(Object o) {
        // The parent is ignored, so a node made without a parent still equals the displayed row of
        // the same element.
        return o instanceof LazyNode && Objects.equals(source, ((LazyNode) o).source);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(source);
    }
}

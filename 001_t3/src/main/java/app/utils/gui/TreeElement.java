package app.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * A node of a {@link LazyTree}: its children come later, from a future.
 */
public interface TreeElement {

    /** The children, a List of TreeElement, once loaded. */
    CompletableFuture getChildren();

    /**
     * Answered without waiting on the future of getChildren.
     */
    boolean hasChildren();

    String getText();

    Image getImage();
}

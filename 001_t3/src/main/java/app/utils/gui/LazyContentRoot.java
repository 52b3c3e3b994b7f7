package app.utils.gui;

import java.util.concurrent.CompletableFuture;

/**
 * The invisible root row of a {@link LazyTree}; loadFuture completes once its first children load
 * finished (well or not).
 */
class LazyContentRoot extends LazyNode {
    final CompletableFuture<Void> loadFuture = new CompletableFuture<>();

    LazyContentRoot(TreeElement root) {
        // A null parent marks the top row; the root element itself is never displayed.
        super(root, null);
    }
}

/*
 * Feeds a JFace tree from LazyNode sources whose children arrive as CompletableFutures. A finished
 * future gives one LazyNode per item, and a failed one gives a single MetadataException entry. A
 * pending future gives a LoadingEntry placeholder and a callback that refreshes that element on
 * the UI thread once loading ends. root.loadFuture is completed by the first load that resolves,
 * whether it succeeds or fails.
 */
package app.utils.gui;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtHelper;

class LazyTreeContentProvider implements ITreeContentProvider {
    final LazyContentRoot root;
    private TreeViewer treeViewer;

    LazyTreeContentProvider(LazyContentRoot root) {
        this.root = root;
        treeViewer = null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Stored for the completion callback; JFace calls this on setInput, before it asks for
        // elements.
        this.treeViewer = (TreeViewer) viewer;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        LazyNode node = (LazyNode) inputElement;
        CompletableFuture future = node.source.getChildren();
        if (future.isDone()) {
            try {
                // Each item is wrapped with node as its parent, which getParent returns.
                Object[] result = ((List) future.get()).stream()
                        .map(item -> new LazyNode(item, node))
                        .toArray();
                if (!root.loadFuture.isDone()) {
                    root.loadFuture.complete(null);
                }
                return result;
            } catch (ExecutionException e) {
                if (!root.loadFuture.isDone()) {
                    root.loadFuture.complete(null);
                }
                // The error entry receives the underlying cause rather than the ExecutionException
                // wrapper.
                return new TreeEntry[]{new MetadataException(node, e.getCause())};
            } catch (InterruptedException e) {
                Logger.error(e);
                return null;
            }
        } else {
            // Captured now because Display.getCurrent returns null on non-UI threads, where the
            // completion callback may run.
            Display display = Display.getCurrent();
            // Refresh the element once its children have been loaded
            future.whenComplete((list, e) -> {
                // Runs on the UI thread, where the tree may already be disposed; refresh calls
                // getElements again, which now finds the future done.
                display.asyncExec(() -> {
                    if (!SwtHelper.isWidgetNullOrDisposed(treeViewer.getTree())) {
                        treeViewer.refresh(inputElement);
                    }
                });
            });
            return new TreeEntry[]{new LoadingEntry(node)};
        }
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Roots and nested children load the same way.
        return getElements(parentElement);
    }

    @Override
    public Object getParent(Object element) {
        if (element == null) {
            return null;
        }
        return ((TreeEntry) element).parent;
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((TreeEntry) element).hasEntryChildren();
    }
}

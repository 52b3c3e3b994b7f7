package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree whose nodes load their children in the background; a "Loading..." row stands in meanwhile.
 * Selections are reported as the selected {@link TreeElement}s.
 */
public class LazyTree extends Composite {

    private final TreeViewer viewer;
    private LazyContentRoot root;

    public LazyTree(Composite parent, int style, boolean multiSelection) {
        super(parent, style);
        setLayout(new FillLayout());
        // The selection mode is fixed here and cannot change after the tree is created.
        viewer = new TreeViewer(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
                | (multiSelection ? SWT.MULTI : SWT.SINGLE));
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The content provider must hand out only TreeEntry rows (nodes, loading rows and
                // error rows), or these casts fail.
                return ((TreeEntry) element).getText();
            }

            @Override
            public Image getImage(Object element) {
                return ((TreeEntry) element).getImage();
            }
        });
    }

    /** Shows the tree under the root (the root itself is not shown). */
    public void setRoot(TreeElement rootElement) {
        // Every call creates a new root and future; a future taken earlier still belongs to the
        // old root.
        root = new LazyContentRoot(rootElement);
        // The content provider is set before the input, because setInput asks it for the first
        // children.
        viewer.setContentProvider(new LazyTreeContentProvider(root));
        viewer.setInput(root);
    }

    /** Completes once the root's children were loaded, or failed to load. */
    public CompletableFuture<Void> getRootFuture() {
        // Before setRoot the root is null, and this throws a NullPointerException.
        return root.loadFuture;
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** The elements of the selected node rows. */
    public List getSelectedItems() {
        return elementsOf((IStructuredSelection) viewer.getSelection());
    }

    private static List elementsOf(IStructuredSelection selection) {
        List<TreeElement> elements = new ArrayList<>();
        for (Object o : selection.toList()) {
            // Loading and error rows are skipped, so selecting only those gives an empty list.
            if (o instanceof LazyNode) {
                elements.add(((LazyNode) o).source);
            }
        }
        return elements;
    }

    public void onSelection(Consumer<List> consumer) {
        viewer.addSelectionChangedListener(e -> consumer.accept(elementsOf((IStructuredSelection) e.getSelection())));
    }

    public void onDoubleClick(Consumer<List> consumer) {
        viewer.addDoubleClickListener(e -> consumer.accept(elementsOf((IStructuredSelection) e.getSelection())));
    }

    /** Expands the element's row when collapsed, else collapses it. */
    public void toggleExpanded(TreeElement element) {
        // A new node works as the key because LazyNode equality depends only on the element.
        LazyNode node = new LazyNode(element, null);
        viewer.setExpandedState(node, !viewer.getExpandedState(node));
    }

    @Override
    public boolean setFocus() {
        // The focus goes to the tree widget inside the viewer.
        return viewer.getTree().setFocus();
    }
}

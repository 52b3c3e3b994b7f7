/*
 * Composite with a filter box above a lazily loaded tree of one connection's SQL tables.
 * setConnection builds a new TreeContext and sets its root; once the root and a full table load
 * complete, the whole tree is expanded. Typing in the filter stores the words in the context and
 * refreshes the viewer. Selection and double-click events are turned into a table list or a single
 * table for the listeners the caller sets, and clear drops the context and hides the tree.
 */
package t3.utils.export.sqltree;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.veltavio.jdbc.SqlConnection;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.HintTextBox;
import app.utils.gui.LazyTree;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class SqlTablesPanel extends Composite {

    final LazyTree tree;

    private HintTextBox filterBox;
    private TreeContext context;

    /**
     * Receives the list of selected tables on every selection change; it may stay null, in which
     * case selections are ignored.
     */
    private Consumer selectionListener;
    private Consumer tableSelectionListener;

    public SqlTablesPanel(Composite parent, int style, boolean multiselection) {
        super(parent, style);

        setLayout(LayoutBuilder.create().build());

        filterBox = new FilterTextBox(this, this, "Type here to filter SQL Tables", SWT.SEARCH);
        filterBox.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        tree = new LazyTree(this, SWT.NONE, multiselection);
        tree.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        // Fires for any selection, including schema and type nodes, but passes on only the
        // selected tables, so the list may be empty.
        tree.onSelection((Consumer<List>) selection -> {
            if (selectionListener != null) {
                selectionListener.accept(getSelectedTables());
            }
        });

        tree.onDoubleClick((Consumer<List>) selection -> {
            if (selection.size() != 1) {
                // only a single selected item is handled
                return;
            }
            TreeNode node = (TreeNode) selection.get(0);
            // A table goes to the table listener, while any other node has its expansion toggled
            // instead.
            if (node.isLeaf()) {
                if (tableSelectionListener != null) {
                    tableSelectionListener.accept(node.getTable());
                }
            } else {
                tree.toggleExpanded(node);
            }
        });

        filterBox.addChangeListener((FilterChangeListener) () -> refreshFilter());
    }

    @SuppressWarnings("unchecked")
    final void refreshFilter() {
        String filterValue = filterBox.getValue().orElse("");
        if (context != null) {
            context.setFilterWords(Arrays.asList(filterValue.split("\\s+")));
            tree.getViewer().refresh();
            // Expansion happens only when the cache holds every table; in on-demand mode the tree
            // is left expanded as the user left it.
            Boolean isLoaded = (Boolean) context.getLoadFuture().getNow(false);
            if (isLoaded) {
                tree.getViewer().expandAll();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List getSelectedTables() {
        // Filtering on isLeaf first keeps getTable, which throws in TreeNode, from being called on
        // non-table nodes.
        return (List) ((List<TreeNode>) tree.getSelectedItems()).stream()
            .filter(TreeNode::isLeaf)
            .map(TreeNode::getTable)
            .collect(Collectors.toList());
    }

    /**
     * Each call replaces the context, so the table cache of the previous connection is discarded
     * and loading starts afresh.
     */
    public void setConnection(SqlConnection connection) {
        this.context = new TreeContext(connection);

        tree.setRoot(context.getRoot());
        tree.setVisible(true);
        // Waits for the root to be shown and then for the cache load; expandAll is posted back to
        // the UI thread and skipped if the tree has been disposed in the meantime.
        tree.getRootFuture().thenAcceptAsync(ignore -> {
            context.getLoadFuture().thenAcceptAsync(isLoaded -> {
                if ((Boolean) isLoaded) {
                    SwtHelper.asyncExecIfAlive(tree, () -> tree.getViewer().expandAll());
                }

            });
        });
    }

    /**
     * The tree is only hidden, not emptied; dropping the context makes refreshFilter do nothing
     * until setConnection is called again.
     */
    public void clear() {
        context = null;
        if (!SwtHelper.isDisposed(tree)) {
            tree.setVisible(false);
        }
    }

    public void setSelectionListener(Consumer selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setTableSelectionListener(Consumer selectionListener) {
        tableSelectionListener = selectionListener;
    }
}

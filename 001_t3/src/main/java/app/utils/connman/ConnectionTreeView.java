/*
 * Builds the connection manager widget: an optional bar holding a toolbar and a filter box with a
 * status label, then a notice bar, then a four-column tree driven by a TreeViewer. buildColumns
 * wires the label providers, the comparator and the content provider. The comparator's saved sort
 * state is loaded before the viewer's first refresh. setConnections replaces the input, indexes
 * the nodes by key and keeps expansion across reloads. Changes to the filter box go through
 * refreshViewer. The optional filterListener, colorProvider and textProvider change row
 * underlining, foreground colours and name-cell icons at paint time.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.license.notice.NoticeBar;
import t3.eldanex.license.notice.Notifier;
import t3.utils.Platform;
import app.utils.gui.ChangeHandler;
import app.utils.gui.HintTextBox;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.tree.StyledLabelProviderWrapper;

public class ConnectionTreeView extends Composite {
    /**
     * A LinkedHashMap keeps input order, and on a duplicate key the later node replaces the
     * earlier one. selectConnections uses it to map old node instances to current ones.
     */
    Map<String, ConnectionNode> connectionsByKey = new LinkedHashMap<>();
    private ConnectionPredicate filterListener;
    private ConnectionColorizer colorProvider;
    ConnectionLabeler textProvider;
    private ToolBar toolBar;
    // True if the FindBox should be added to the view.
    boolean showFilter;
    // True if the toolbar should be created; callers add its items.
    private boolean showToolBar;

    HintTextBox filterText;
    Label statusLabel;
    protected TreeViewer treeViewer;
    protected Tree tree;
    protected ConnectionComparator comparator;

    private final String filterHint;

    private Notifier settings;

    /**
     * The checkable constructor adds SWT.CHECK to this style.
     */
    public static final int DEFAULT_STYLE = SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;

    protected ConnectionTreeContentProvider contentProvider;


    /**
     * Children are created in this order: filter bar, notice bar, then the tree host.
     * createFilterBar must run before the check below, because filterText is only assigned there.
     */
    public ConnectionTreeView(Composite parent, int style, String filterHint, boolean showFilter, boolean showToolBar) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().margins(0, 0).build());
        this.filterHint = filterHint;
        this.showFilter = showFilter;
        this.showToolBar = showToolBar;
        createFilterBar(this);
        settings = new NoticeBar(this, SWT.NONE);

        Composite treeHost = new Composite(this, SWT.NONE);
        treeHost.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        buildColumns(treeHost, style);

        // filterText stays null when showFilter is false, so no change handler is added.
        if (!SwtHelper.isWidgetNullOrDisposed(filterText)) {
            filterText.addChangeHandler((ChangeHandler) this::refreshViewer);
        }

        // Allow clearing the find box contents with the ESC key.
        this.getShell().addTraverseListener((event) -> {
                // The listener sits on the shell, so ESC anywhere in the window reaches it. It
                // only consumes the key while the filter box holds a filter, so ESC otherwise
                // keeps its normal meaning.
                if (event.character == SWT.ESC && !SwtHelper.isWidgetNullOrDisposed(filterText) && filterText.getFilter().isPresent()) {
                    filterText.clearFilter();
                    refreshViewer();
                    tree.setFocus();
                    event.doit = false;
                }
            });
        // MOD1+F in the tree moves focus to the filter box; FilterFocusKeyListener on the box
        // moves it back.
        tree.addKeyListener(new FilterFocusKeyAdapter(this));
    }

    // Subclasses may override how the viewer is refreshed after the filter changes.
    protected void refreshViewer() {
        // Called by the filter change handler, by the shell's ESC listener and by
        // ConnectionFilterText's traverse handling.
        treeViewer.refresh();
    }

    public ConnectionTreeView(Composite parent, int style, boolean showFilter, boolean showToolBar) {
        // Supplies the default hint text for the filter box.
        this(parent, style, "Click here to filter connections", showFilter, showToolBar);

    }

    public ConnectionTreeView(Composite parent) {
        // Defaults to a tree without checkboxes.
        this(parent, false);
    }

    public ConnectionTreeView(Composite parent, boolean checkable) {
        // Defaults to showing the filter box and hiding the toolbar.
        this(parent, checkable, true, false);
    }

    public ConnectionTreeView(Composite parent, boolean checkable, boolean showFilterBox, boolean showToolbar) {
        // The checkable flag only adds SWT.CHECK to DEFAULT_STYLE.
        this(parent, DEFAULT_STYLE | (checkable ? SWT.CHECK : 0), showFilterBox, showToolbar);
    }

    /**
     * Creates the tree, its four columns and their label providers, the underline painter and the
     * sorting. It sets the content provider and refreshes only after the sort state is loaded, so
     * the first rows shown are already in the saved order.
     */
    protected void buildColumns(Composite parent, int m_style) {
        tree = Platform.isWindows() ? (Tree) WidgetFactory.WINDOWS_TREE.create(parent) :
              (Tree) WidgetFactory.TREE.create(parent);

        TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
        nameColumn.setText("Name");
        TreeColumn urlColumn = new TreeColumn(tree, SWT.NONE);
        urlColumn.setText("DB Server");
        TreeColumn userColumn = new TreeColumn(tree, SWT.NONE);
        userColumn.setText("Security");
        TreeColumn dateColumn = new TreeColumn(tree, SWT.NONE);
        dateColumn.setText("Last Accessed");

        // The weights are relative: they add up to 95, so the name column gets 20/95 of the width
        // and the date column 35/95.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(nameColumn, new ColumnWeightData(20));
        layout.setColumnData(urlColumn, new ColumnWeightData(15));
        layout.setColumnData(userColumn, new ColumnWeightData(25));
        layout.setColumnData(dateColumn, new ColumnWeightData(35));

        treeViewer = new TreeViewer(tree);
        // The provider is created here but attached to the viewer only near the end of this
        // method, after the comparator and sort state are in place.
        contentProvider = new ConnectionTreeContentProvider(this);

        TreeViewerColumn nameVC = new TreeViewerColumn(this.treeViewer, nameColumn);
        TreeViewerColumn urlVC = new TreeViewerColumn(this.treeViewer, urlColumn);
        TreeViewerColumn userVC = new TreeViewerColumn(this.treeViewer, userColumn);
        TreeViewerColumn dateVC = new TreeViewerColumn(this.treeViewer, dateColumn);

        // --------------------------------------------------
        // name column
        // --------------------------------------------------
        NameColumnLabelProvider nameprovider = new NameColumnLabelProvider(this);
        // On Linux each column provider is wrapped in a DelegatingStyledCellLabelProvider through
        // StyledLabelProviderWrapper; on other platforms the provider is used as it is. The same
        // pattern repeats for all four columns.
        if (Platform.isLinux()) {
            nameVC.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProviderWrapper(nameprovider)));
        } else {
            nameVC.setLabelProvider(nameprovider);
        }

        // --------------------------------------------------
        // server column
        // --------------------------------------------------
        ServerColumnLabelProvider urlprovider = new ServerColumnLabelProvider(this);
        if (Platform.isLinux()) {
            urlVC.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProviderWrapper(urlprovider)));
        } else {
            urlVC.setLabelProvider(urlprovider);
        }

        // --------------------------------------------------
        // security column
        // --------------------------------------------------
        SecurityColumnLabelProvider userprovider = new SecurityColumnLabelProvider(this);
        if (Platform.isLinux()) {
            userVC.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProviderWrapper(userprovider)));
        } else {
            userVC.setLabelProvider(userprovider);
        }

        // --------------------------------------------------
        // date column
        // --------------------------------------------------
        LastAccessedColumnLabelProvider dateprovider = new LastAccessedColumnLabelProvider(this);
        if (Platform.isLinux()) {
            dateVC.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProviderWrapper(dateprovider)));
        } else {
            dateVC.setLabelProvider(dateprovider);
        }

        // Underline rows accepted by the filter listener.
        tree.addListener(SWT.PaintItem, (event) -> {
                // This runs for each painted cell. event.index picks the column, so a matching row
                // is underlined across every column in turn.
                TreeItem item = (TreeItem) event.item;

                if (filterListener != null && filterListener.matches(item.getData())) {
                    int width = tree.getColumn(event.index).getWidth();
                    int lineWidth = event.gc.getLineWidth();
                    // The line width is scaled through SwtHelper.scaleY and then set back to its
                    // old value, so later drawing with the same GC is not thickened.
                    event.gc.setLineWidth(SwtHelper.scaleY(4));
                    event.gc.drawLine(event.x, event.y + event.height, event.x + width, event.y + event.height);
                    event.gc.setLineWidth(lineWidth);
                }
            });

        // The comparator must exist before loadSortState, which writes its fields directly.
        this.comparator = new ConnectionComparator(this);

        addSortListener(nameColumn, ConnectionSortColumn.NAME);
        addSortListener(urlColumn, ConnectionSortColumn.SERVER);
        addSortListener(userColumn, ConnectionSortColumn.SECURITY);
        addSortListener(dateColumn, ConnectionSortColumn.LAST_ACCESSED);

        this.treeViewer.setComparator(this.comparator);

        loadSortState();

        // The header's sort indicator is matched to the restored key, so the arrow shows on the
        // column that actually orders the rows.
        switch (this.comparator.sortKey) {
        case NAME:
            tree.setSortColumn(nameColumn);
            break;
        case SERVER:
            tree.setSortColumn(urlColumn);
            break;
        case SECURITY:
            tree.setSortColumn(userColumn);
            break;
        case LAST_ACCESSED:
            tree.setSortColumn(dateColumn);
            break;
        default:
            break;
        }
        tree.setSortDirection(this.comparator.sortDirection);

        treeViewer.setContentProvider(contentProvider);
        treeViewer.refresh();

        // The TreeColumnLayout goes on the host composite, not on the tree, because it sizes the
        // columns from its parent's area.
        parent.setLayout(layout);
        addSelectAllKey();
    }

    /**
     * Each header click is routed to a SortColumnSelectionListener bound to its key.
     */
    private void addSortListener(TreeColumn nameColumn, ConnectionSortColumn byName) {
        nameColumn.addSelectionListener(new SortColumnSelectionListener(this, byName, nameColumn));
    }

    /**
     * Falls back to the comparator's current key and direction. An unknown name makes valueOf
     * throw IllegalArgumentException, and a null name makes it throw NullPointerException; either
     * way both the key and the direction stay as they were. A stored direction of 0 keeps the
     * current direction. For example, "SERVER" with 0 gives SERVER and an unchanged direction.
     */
    private void loadSortState() {
        ConnectionSortColumn key = this.comparator.sortKey;
        int direction = this.comparator.sortDirection;

        AppProperties prefs = AppProperties.getInstance();
        String name = prefs.getConnectionManagerSortColumn();
        int dir = prefs.getConnectionManagerSortDirection();

        try {
            key = ConnectionSortColumn.valueOf(name);
            if (dir != 0) {
                direction = dir;
            }
        } catch (IllegalArgumentException | NullPointerException iae) {
            // keep the defaults
        }

        this.comparator.sortKey = key;
        this.comparator.sortDirection = direction;
    }

    /**
     * Writes the key's enum name and the raw direction value and saves at once; loadSortState
     * reads them back with valueOf.
     */
    public void saveSortState() {
        AppProperties prefs = AppProperties.getInstance();
        prefs.setConnectionManagerSortColumn(comparator.sortKey.name());
        prefs.setConnectionManagerSortDirection(comparator.getSortDirection());
        prefs.save();
    }

    public final HintTextBox getFilterText() {
        return this.filterText;
    }

    private void createFilterBar(Composite parent) {
        // The toolbar takes one grid column and the filter takes two (box and status label), so
        // both together need three.
        int columns = 0;
        if (showToolBar) columns++;
        if (showFilter) columns += 2;

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.create().extendedMargins(5, 5, 8, 4).numColumns(columns).build());
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        if (showToolBar) {
            this.toolBar = new ToolBar(composite, SWT.RIGHT);
        }
        if (showFilter) {
            // Passing this view lets the box clear itself and refresh the viewer through
            // refreshViewer.
            this.filterText = new ConnectionFilterText(this, composite, filterHint, SWT.SEARCH);
            this.filterText.setToolTipText("Filter connections by name or by server.");
            this.filterText.addKeyListener(new FilterFocusKeyListener(this));
            this.filterText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

            this.statusLabel = new Label(composite, SWT.NONE);
            // The initial status text.
            this.statusLabel.setText("Showing 0 of 0");
        }
    }

    protected void addSelectAllKey() {
        // Adds the MOD1+A select-all listener to the tree.
        getTree().addKeyListener(new TreeSelectAllKeyListener(this));
    }

    public final Tree getTree() {
        return this.tree;
    }

    public final TreeViewer getTreeViewer() {
        return this.treeViewer;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public final Notifier getSettings() {
        return this.settings;
    }

    public void setFilterListener(ConnectionPredicate filterListener) {
        // A null value turns off row underlining in the PaintItem listener.
        this.filterListener = filterListener;
    }

    public void setColorProvider(ConnectionColorizer colorProvider) {
        // Read by colorFor for every column's foreground.
        this.colorProvider = colorProvider;
    }

    public void setTextProvider(ConnectionLabeler textProvider) {
        // Read by NameColumnLabelProvider to overlay text on the name icon.
        this.textProvider = textProvider;
    }

    /*
     * Refresh the tree content unless the widgets are disposed.
     */
    public void refreshIfReady() {
        // Guards the cases where the composite is disposed, the viewer is not yet built or the
        // tree is disposed.
        if (this.isDisposed()) {
            return;
        }
        if (treeViewer == null || tree.isDisposed()) {
            return;
        }
        treeViewer.refresh();
    }

    /**
     * Returns the given default unless a colour provider is set, in which case the provider's
     * result is used, whatever it is.
     */
    protected Color colorFor(Object o, Color color) {
        Color result = color;
        if (colorProvider != null) {
            result = colorProvider.getColor(o, color);
        }
        return result;

    }

    // --------------------------------------------------
    // binding
    // --------------------------------------------------

    public void setConnections(List<ConnectionNode> accounts) {
        // Expansion is saved by key before clearing, because the new list may hold new node
        // instances for the same connections.
        Set<String> expanded = snapshotExpandedKeys();

        connectionsByKey.clear();
        for (ConnectionNode a : accounts) {
            connectionsByKey.put(a.getKey(), a);
        }

        // The provider's cache is reset before the new input is set, so the refresh triggered by
        // setInput does not use entries from the old list.
        contentProvider.resetCache();
        treeViewer.setInput(accounts);
        restoreExpanded(accounts, expanded);
    }

    /**
     * Only nodes in the passed list are checked against the keys. setExpandedElements replaces the
     * whole expanded set, so any node not listed ends up collapsed.
     */
    public void restoreExpanded(List<ConnectionNode> accounts, Set<String> expandedKeys) {
        List<ConnectionNode> toExpand = new ArrayList<>();
        for (ConnectionNode a : accounts) {
            if (expandedKeys.contains(a.getKey())) {
                toExpand.add(a);
            }
        }
        treeViewer.setExpandedElements(toExpand.toArray());
    }

    /**
     * Old nodes are looked up by key to find the current instances; keys that no longer exist are
     * dropped. Each kept node is revealed in turn.
     */
    public void selectConnections(Collection<ConnectionNode> oldSelection) {
        List<ConnectionNode> selection = new ArrayList<>();
        for (ConnectionNode a : oldSelection) {
            ConnectionNode additional = connectionsByKey.get(a.getKey());
            if (additional != null) {
                selection.add(additional);
            }
        }

        treeViewer.setSelection(new StructuredSelection(selection));
        // Reveal each selected connection
        for (ConnectionNode a : selection) {
            treeViewer.reveal(a);
        }
    }

    /**
     * Returns an empty set before the viewer is built or after the tree is disposed. Expanded
     * elements that are not ConnectionNode are skipped.
     */
    final Set<String> snapshotExpandedKeys() {
        Set<String> expanded = new HashSet<>();
        if (treeViewer == null || tree.isDisposed()) {
            return expanded;
        }
        for (Object o : treeViewer.getExpandedElements()) {
            if (o instanceof ConnectionNode) {
                expanded.add(((ConnectionNode) o).getKey());
            }
        }
        return expanded;
    }

    public Set<String> getExpandedKeys() {
        // While the content provider flags needsRefresh, a live snapshot is taken; otherwise the
        // provider's expandedIds set itself is returned.
        if (contentProvider.needsRefresh) {
            return snapshotExpandedKeys();
        } else {
            return contentProvider.expandedIds;
        }
    }
}

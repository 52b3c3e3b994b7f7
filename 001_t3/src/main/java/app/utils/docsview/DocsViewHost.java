package app.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ViewComponent;
import app.utils.document.ArrayDocument;
import app.utils.document.FieldType;
import app.utils.document.ArrayValue;
import app.utils.document.RootDocument;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import t3.utils.DocumentRenderer;
import t3.utils.appprops.AppProperties;
import t3.utils.listeners.MenuVisibilityListener;
import t3.utils.table.ScalableControl;
import t3.utils.widgets.LayoutBuilder;
import utils.docsview.tableview.ColumnDescriptor;
import utils.docsview.tableview.DocsField;
import utils.docsview.tableview.DocsRow;
import utils.docsview.tableview.DocsTableView;
import utils.docsview.tableview.DocsViewModel;

/**
 * The table view of a results panel: holds the {@link DocsTableView}, gives it the documents to
 * show as a {@link DocsViewModel}, shows the models it navigates to, and answers the panel's
 * questions about the selection.
 */
public class DocsViewHost extends Composite implements ViewComponent {

    /** Handles a key the table view does not handle itself. */
    public interface KeyHandler {
        /**
         * Returns true when the key was handled.
         */
        boolean handleKey(int keyCode, int stateMask);
    }

    /**
     * Keys the table does not bind go to the key listeners of this host (the results panel's
     * key bindings); a listener that handles the key clears doit.
     */
    public final KeyHandler keyHandler = (keyCode, stateMask) -> {
        Event event = new Event();
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        event.doit = true;
        // Only this host's KeyDown listeners are called; the table's own key handling is not run
        // again.
        notifyListeners(SWT.KeyDown, event);
        return !event.doit;
    };

    private final ResultsViewHost host;
    private final DocumentRenderer renderer;
    private final boolean readOnly;
    private final List<FocusListener> focusListeners = new ArrayList<>();
    private final List<MenuVisibilityListener> menuListeners = new ArrayList<>();
    private Menu contextMenu;
    private SizeLimitMode sizeMode;
    private boolean keysSortAlpha;
    private boolean showTypeIcons;
    private boolean showTypeColors;
    private String searchText;
    private boolean autoRefresh;
    private Object cursorKey;
    private final DocsTableView tableView;

    /** The table view control. */
    public final Control control;

    /** The outermost control of the table view (for colors set on the whole view). */
    public final Control rootControl = this;

    public DocsViewHost(Composite parent, ResultsViewHost host, DocumentRenderer renderer, boolean sortByKey,
                        boolean showTypeColor, boolean readOnly) {
        super(parent, SWT.NONE);
        this.host = host;
        this.renderer = renderer;
        this.readOnly = readOnly;
        this.keysSortAlpha = sortByKey;
        this.showTypeColors = showTypeColor;
        // Icons come from the application properties, while colors and key sorting come from the
        // constructor.
        this.showTypeIcons = AppProperties.getInstance().isShowTypeIconsTableView();
        // no size mode saved yet: columns keep their stored widths
        SizeLimitMode savedMode = AppProperties.getInstance().getTableViewAutoSizeMode();
        this.sizeMode = savedMode != null ? savedMode : SizeLimitMode.OFF;
        setLayout(LayoutBuilder.empty().build());
        // Starts with an empty collection and a fresh column state, so the table can be used
        // before the first result arrives.
        tableView = new DocsTableView(this, DocsViewModel.of(DocumentCollection.empty(), new DocsViewModel.ViewState(new DocsTableViewState()), host), host, renderer,
                true, false, true, true, true, () -> false);
        tableView.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
        tableView.setFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // The list is copied first, so a listener may remove itself while being notified
                // without a ConcurrentModificationException.
                new ArrayList<>(focusListeners).forEach(l -> l.focusGained(e));
            }

            @Override
            public void focusLost(FocusEvent e) {
                new ArrayList<>(focusListeners).forEach(l -> l.focusLost(e));
            }
        });
        control = tableView;
    }

    /** The panel the table view is part of. */
    public Object getHostView() {
        return host;
    }

    public boolean isReadOnly() {
        // Read-only when either this host or the panel says so.
        return readOnly || host.isReadOnly();
    }

    public Optional<DocsTableView> getTable() {
        // Empty until the table view is ready; callers must handle that case.
        return tableView.isReady() ? Optional.of(tableView) : Optional.empty();
    }

    /** Shows the model (a level navigated to, a new sort, new columns...). */
    public void showModel(DocsViewModel model) {
        // The host's key-sort setting wins, so a model built elsewhere cannot switch the column
        // order back.
        if (model.getViewState().isKeysSorted() != keysSortAlpha) {
            model = model.withViewState(model.getViewState().withKeysSorted(keysSortAlpha));
        }
        tableView.setModel(model);
        // Runs after setModel, so the selection status reflects the new model.
        host.updateSelectionStatus();
    }

    public void setDocuments(DocumentCollection documents) {
        showDocuments(documents);
    }

    public void setDocuments(ArrayDocument array) {
        showDocuments(array);
    }

    private void showDocuments(Object content) {
        // The current view state is kept, so column widths and hidden columns survive new results.
        DocsViewModel model = DocsViewModel.of(content, tableView.getModel().getViewState(), host);
        if (AppProperties.getInstance().isExpandEmbeddedFieldsTableView()) {
            model = TableViewUtil.applyTableState(model);
        }
        showModel(model);
    }

    public DocsViewModel getModel() {
        return tableView.getModel();
    }

    /** The current level read again from its documents. */
    public void refreshView() {
        showModel(tableView.getModel().rebuildModel());
    }

    /** Runs the panel's query again. */
    public void refreshHost() {
        host.perform();
    }

    /** Opens the document a reference cell names. */
    public void followReference() {
        host.followReference();
    }

    public SizeLimitMode getSizeLimitMode() {
        return sizeMode;
    }

    public void setSizeMode(SizeLimitMode mode) {
        // The mode is only stored here; the caller must refresh to apply it.
        this.sizeMode = mode;
    }

    public void setCompactMode(boolean compact) {
        // Turning compact off sets OFF, whatever mode was set before.
        setSizeMode(compact ? SizeLimitMode.COMPACT : SizeLimitMode.OFF);
        refreshView();
    }

    public void setKeysSortAlpha(boolean sorted) {
        this.keysSortAlpha = sorted;
        // only the column order changes, so the panel is not told of a new layout (it may still
        // be building its status bar)
        DocsViewModel model = tableView.getModel().rebuildModel();
        tableView.setModel(model.withViewState(model.getViewState().withKeysSorted(sorted)));
    }

    public boolean isShowIcons() {
        return showTypeIcons;
    }

    public void setShowTypeIcons(boolean show) {
        // The setting is only stored; nothing is redrawn here.
        this.showTypeIcons = show;
    }

    public boolean isShowColors() {
        return showTypeColors;
    }

    public void setShowTypeColors(boolean show) {
        // The setting is only stored; nothing is redrawn here.
        this.showTypeColors = show;
    }

    public void setHeaderVisible(boolean visible) {
        tableView.setHeaderVisible(visible);
    }

    /** The query whose results are shown. */
    public void setSearchText(String text) {
        this.searchText = text;
    }

    public String getSearchText() {
        return searchText;
    }

    /** The table edits values in dialogs, so it never holds an unfinished edit. */
    public boolean isValidEdit() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tableView.setEnabled(enabled);
    }

    @Override
    public boolean setFocus() {
        return tableView.setFocus();
    }

    /**
     * The listener fills the context menu of the table's rows each time it is shown (old items
     * are disposed first) and is told when it hides.
     */
    public void addListener(MenuVisibilityListener listener) {
        tableView.addListener(listener);
        menuListeners.add(listener);
        // One menu is made and shared by all listeners; later listeners are only added to the
        // list.
        if (contextMenu != null) {
            return;
        }
        // If no ScalableControl child exists yet, no menu is made, and the next addListener call
        // tries again.
        for (Control child : tableView.getChildren()) {
            if (child instanceof ScalableControl) {
                Control table = ((ScalableControl) child).getTable();
                contextMenu = new Menu(table);
                contextMenu.addListener(SWT.Show, e -> {
                    // The old items are disposed before the listeners refill the menu, so items do
                    // not pile up across showings.
                    for (MenuItem item : contextMenu.getItems()) {
                        item.dispose();
                    }
                    new ArrayList<>(menuListeners).forEach(l -> l.onMenuShown(contextMenu));
                });
                contextMenu.addListener(SWT.Hide, e -> new ArrayList<>(menuListeners).forEach(l -> l.onMenuHidden(contextMenu)));
                table.setMenu(contextMenu);
                return;
            }
        }
    }

    /** The key of the query whose results are shown; a new query starts in the loaded order. */
    public void setCursorKey(Object key) {
        // The first key set keeps the model. Any later different key, null included, returns to
        // the original order.
        if (cursorKey != null && !cursorKey.equals(key)) {
            DocsViewModel model = tableView.getModel();
            tableView.setModel(model.getOriginal());
        }
        this.cursorKey = key;
    }

    public void addViewFocusListener(FocusListener listener) {
        focusListeners.add(listener);
    }

    public void removeViewFocusListener(FocusListener listener) {
        focusListeners.remove(listener);
    }

    public void updateNode(DocumentField node) {
        tableView.refreshRow(node);
    }

    /** With auto refresh on, a change to the documents runs the query again. */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void updateNodeValue(DocumentField node, DocumentChangeType changeType) {
        afterChange();
    }

    public void removeNode(DocumentField node) {
        afterChange();
    }

    // a field added, removed or renamed may add or drop a column
    private void afterChange() {
        // With auto refresh the query runs again on the server; otherwise the level is rebuilt
        // from the documents already loaded.
        if (autoRefresh) {
            refreshHost();
        } else {
            refreshView();
        }
    }

    /** Adds a column for a field the documents do not have yet. */
    public void addColumn(String name, FieldType type) {
        tableView.addExtraColumn(name, type);
    }

    public void replaceDocument(RootDocument document) {
        tableView.replaceItem(document);
    }

    /** The rows read again (documents were added or removed), then the document's row selected. */
    public void selectDocument(RootDocument document) {
        // The view is rebuilt first, so the document's row exists before it is selected.
        refreshView();
        tableView.selectDocument(document);
    }

    public void selectNode(DocumentField node) {
        tableView.addDocumentToSelection(node);
    }

    /** The focused cell, or the selected row's document when the cell is empty. */
    public DocumentField getSelectedField() {
        DocumentField cell = tableView.getSelectedDocument();
        // Falls back to the row's document when the focused cell is empty.
        return cell != null ? cell : tableView.getFirstSelectedDocument();
    }

    /** The focused cell of the first selected row; null for an empty cell. */
    public DocumentField getFocusedNode() {
        return tableView.getSelectedDocument();
    }

    public DocumentField getFocusedField() {
        return tableView.getSelectedDocument();
    }

    /** The document of the first selected row. */
    public DocumentField getSelectedNode() {
        return tableView.getFirstSelectedDocument();
    }

    public Optional<ColumnDescriptor> getSelectedColumn() {
        return tableView.getSelectedItem().map(DocsField::getMeta);
    }

    /** The focused column's cells of the selected rows, or the rows' documents without a column. */
    public List<DocumentField> getSelectedItems() {
        Optional<DocsField> column = tableView.getSelectedItem();
        // Without a focused column, whole documents stand in for the cells.
        if (!column.isPresent()) {
            return tableView.getSelectedDocuments();
        }
        return getSelectedValues();
    }

    /** The focused column's cells of the selected rows that have a value there. */
    public List<DocumentField> getSelectedValues() {
        List<DocumentField> values = new ArrayList<>();
        DocsField column = tableView.getSelectedItem().orElse(null);
        if (column == null) {
            return values;
        }
        for (DocsRow row : tableView.getRows()) {
            column.getFieldIn(row).ifPresent(values::add);
        }
        return values;
    }

    public List<RootDocument> getSelectedDocuments() {
        // An empty list until the table view is ready.
        return tableView.isReady() ? tableView.getSelectedContainers() : Collections.emptyList();
    }

    public int getSelectionCount() {
        return tableView.getSelectedCount();
    }

    public DocsViewState getSelectionInfo() {
        return tableView.currentContext();
    }

    public ArrayValue getSelectedArray() {
        return tableView.getSelectedArray();
    }

    public void collapseAll() {
        tableView.collapseAll();
    }

    @Override
    public void setExpandedState(boolean expanded, boolean allLevels) {
        setAllExpanded(expanded);
    }

    public void setAllExpanded(boolean expanded) {
        if (expanded) {
            tableView.expandAll();
        } else {
            tableView.collapseAll();
        }
    }

    /** Shows the fields embedded in every column's values as columns of their own. */
    public void expandAllFields() {
        showModel(TableViewUtil.applyTableState(tableView.getModel()));
    }

    public void showAllFields() {
        tableView.showAllFields();
    }

    public void hideAllFields() {
        tableView.hideAllFields();
    }

    public void resetColumns() {
        tableView.resetColumns();
    }

    public void navigateToDetail() {
        tableView.navigateToDetail();
    }

    /** Opens the nested object or array of the selected cell (Step Into Cell). */
    public void stepIntoCell() {
        tableView.addElement(true);
    }

    public void navigateUp() {
        tableView.navigateUp();
    }
}

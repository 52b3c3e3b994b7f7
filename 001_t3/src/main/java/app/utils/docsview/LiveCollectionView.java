/*
 * Panel that pages through the results of a collection cursor, either a find view or an
 * aggregation, and adds document actions and export to the base paged viewer. setSource stores the
 * connection and cursor, then requestDocuments starts an asynchronous query through
 * documentOperations while a timer updates the elapsed time. displayPage serves a page from the
 * results cache when it can; otherwise it re-queries or fetches only the missing rows. onResults
 * keeps the formatted query text and hands focus to a pending control. Document buttons are
 * created disabled and enabled once results are shown. Export builds its options from the cursor
 * type, the current selection and the loaded rows.
 */
package app.utils.docsview;

import t3.utils.background.BackgroundTasks;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.utils.DocumentConverter;
import t3.utils.TriConsumer;
import t3.utils.MongoShellFormatter;
import t3.utils.Platform;
import t3.utils.QueryTask;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.DocumentCollection;
import t3.utils.export.nodes.AggregationQueryNode;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.CursorNode;
import t3.utils.export.nodes.FindQueryExportSource;
import t3.utils.export.nodes.SelectedDocumentsExportSource;
import t3.utils.export.wizard.QueryResultExportWizard;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import t3.utils.export.wizard2.ExportOptions;
import t3.utils.export.wizard2.ExportPresets;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.m.console.IndentFormattingStrategy;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.timer.ElapsedTimeUpdater;

/**
 * The primary document viewer GUI panel.
 * Extends a pagination-enabled document viewer panel to include add, view, edit, update, and remove functionality.
 */
public class LiveCollectionView extends DocsViewPanel implements Exportable {

    /**
     * Cursor of the current source, set by setSource and passed to every query, fetch and count.
     * While it is null, export logs an error and does nothing.
     */
    private CollectionCursor dataSource = null;
    // updates the elapsed time shown while documents are read
    private java.util.Timer progressTimer;

    /**
     * Query text of the current source, formatted as JSON
     */
    private String jsonText = "{}";

    /**
     * Control that receives focus when the next result is shown.
     * The field can be set externally. This view gives focus then clears it
     */
    private Control pendingFocus = null;

    /**
     * Whether the export is enabled or not,
     * False by default, set external to true to enable this feature
     */
    private boolean exportEnabled = false;

    /**
     * Taken from the query host during construction.
     */
    protected ConnectionManager connectionManager;


    /**
     * The action items stay disabled until showResults enables them; lastPageItem instead follows
     * isLastPage.
     */
    private ToolItem lastPageItem, addItem, viewItem, editItem, updateItem, removeItem, extraItem;
    /**
     * Indents query text using the editor tab width read at construction.
     */
    private IndentFormattingStrategy jsonFormatter;
    private final static String viewName = "LiveCollectionView";

    /**
     * Builds the view without a connection; setSource can supply one later.
     */
    public LiveCollectionView(Composite parent, QueryHost queryHost, DisplayMode mode) {
        this(parent, queryHost, null, mode);
    }

    public LiveCollectionView(Composite parent, QueryHost queryHost, MongoConnection connection, DisplayMode displayMode) {
        super(parent, SWT.NONE, queryHost);

        // A null connection leaves the panel without one until setSource is called.
        if (connection != null) {
            setConnection(connection);
        }

        this.operationFactory = queryHost.getSettings();
        this.connectionManager = queryHost.getConnection();
        int jsonTabWidth = AppProperties.getInstance().getEditorTabWidth();
        jsonFormatter = new IndentFormattingStrategy(jsonTabWidth);

        // this
        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .create());


        // navigation tool bar area
        buildTopBar(this);

        // actions
        createItems();

        // Added to this panel's single-column layout after the toolbar area, and set to grab the
        // remaining space in both directions.
        viewHolder = new CollectionResultsView(this, this, appContext);
        viewHolder.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());

        // Key ordering and JSON export format come from the application properties at construction
        // time.
        viewHolder.initialize(
                true,
                true,
                displayMode,
                AppProperties.getInstance().isKeysSortAlpha(),
                AppProperties.getInstance().getJsonExportFormat());
        viewHolder.setFocusListener(focusAdapter);

        // Opens the tab that matches the requested display mode.
        selectViewTab(displayMode);

        // finish setting up the table widget
        attachViewListeners();
        buildContentArea(this);
    }

    /**
     * Adds a spacer and a last-page button after the base navigation items. The button starts
     * disabled; showResults and setNavEnabled enable it only when the current page is not the
     * last.
     */
    @Override
    protected void createNavItems() {
        super.createNavItems();

        // left
        navSeparators.add(SwtHelper.createSpacerItem(topToolBar, 4));

        // last page button
        lastPageItem = new ToolItem(topToolBar, SWT.PUSH);
        lastPageItem.setImage(IconRegistry.getIcon(IconKey.LastPage));
        lastPageItem.setToolTipText(("Show last page of results"));
        lastPageItem.addSelectionListener(new LastPageListener(this));
        lastPageItem.setEnabled(false);
    }

    /**
     * Override base class values to adjust for added tool items.
     */
    @Override
    protected int showResults(final int index, final int newVisibleRows) {
        // The base class does the display; its status-text width is returned unchanged.
        int statusTextWidth = super.showResults(index, newVisibleRows);

        if (!SwtHelper.isWidgetNullOrDisposed(lastPageItem)) {
            // Disabled while the last page is showing.
            lastPageItem.setEnabled(!isLastPage());
        }

        // Showing any page enables every action item. Null or disposed items are skipped, so this
        // call does nothing to items that do not exist or are gone.
        if (!SwtHelper.isWidgetNullOrDisposed(addItem)) {
            addItem.setEnabled(true);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(viewItem)) {
            viewItem.setEnabled(true);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(editItem)) {
            editItem.setEnabled(true);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(updateItem)) {
            updateItem.setEnabled(true);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(removeItem)) {
            removeItem.setEnabled(true);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(extraItem)) {
            extraItem.setEnabled(true);
        }

        return statusTextWidth;
    }

    /**
     * Override base class values to adjust for added tool items.
     */
    @Override
    public void setNavEnabled(boolean enableNav) {
        super.setNavEnabled(enableNav);

        if (!SwtHelper.isWidgetNullOrDisposed(lastPageItem)) {
            // Even when navigation is enabled, the last-page button stays off while the last page
            // is showing.
            lastPageItem.setEnabled(enableNav && !isLastPage());
        }
    }

    /**
     * Builds the right-hand action toolbar: a separator, the table-options item, add, view, edit,
     * update and remove buttons, and a find item. The five document buttons start disabled here.
     */
    protected void createItems() {
        rightComposite.setLayout(PopupUtils.createGridLayout(2));

        // separator
        Label sepLabel = new Label(rightComposite, SWT.SEPARATOR | SWT.VERTICAL);
        sepLabel.setLayoutData(LayoutDataBuilder
                .swtDefaults()
                .hint(8, 16)
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create()
        );

        // tool bar for table actions
        ToolBar tb = new ToolBar(rightComposite, SWT.FLAT);
        tb.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());

        // table actions toolbar/menu item
        createReadOnlyItem(tb).addSelectionListener(new ConfigureListener(this));

        // add
        addItem = new ToolItem(tb, SWT.PUSH);
        addItem.setImage(IconRegistry.getIcon(IconKey.DocumentAdd));
        // The shortcut only appears in the tooltip text; macOS shows the command symbol, other
        // platforms show Ctrl.
        String tabShortcut = Platform.isMac() ? "⌘D" : "Ctrl+D";
        addItem.setToolTipText(("Add Document" + " (" + tabShortcut + ")"));
        addItem.addSelectionListener(new AddDocumentListener(this));
        addItem.setEnabled(false);

        // view
        viewItem = new ToolItem(tb, SWT.PUSH);
        viewItem.setImage(IconRegistry.getIcon(IconKey.DocumentView));
        viewItem.setToolTipText(("View Document (F3)"));
        viewItem.addSelectionListener(new ViewDocumentListener(this));
        viewItem.setEnabled(false);

        // edit
        editItem = new ToolItem(tb, SWT.PUSH);
        editItem.setImage(IconRegistry.getIcon(IconKey.DocumentEdit));
        String tabShortcutEdit = Platform.isMac() ? "⌘J" : "Ctrl+J";
        editItem.setToolTipText(("Edit Document" + " (" + tabShortcutEdit + ")"));
        editItem.addSelectionListener(new EditDocumentListener(this));
        editItem.setEnabled(false);

        // update
        updateItem = new ToolItem(tb, SWT.PUSH);
        updateItem.setImage(IconRegistry.getIcon(IconKey.ShowUpdateDialog));
        String tabShortcutU = Platform.isMac() ? "⌘U" : "Ctrl+U";
        updateItem.setToolTipText(("Show update dialog" + " (" + tabShortcutU + ")"));
        updateItem.addSelectionListener(new UpdateDialogListener(this));
        updateItem.setEnabled(false);

        // remove
        removeItem = new ToolItem(tb, SWT.PUSH);
        removeItem.setImage(IconRegistry.getIcon(IconKey.ShowRemoveDialog));
        removeItem.setToolTipText(("Show remove dialog"));
        removeItem.addSelectionListener(new RemoveDialogListener(this));
        removeItem.setEnabled(false);


        registerToolItems(addItem, removeItem, editItem, updateItem);

        // extra item
        extraItem = createFindItem(tb);
    }

    /**
     * Empties the list without redisplaying, unlike resetDocuments, which also shows the first
     * page.
     */
    public void clearDocuments() {
        viewHolder.setDocumentList(DocumentCollection.empty());
    }

    /**
     * The connection, cursor, database and collection must be stored before the request, because
     * requestDocuments reads them. The first request asks for pageSize rows starting at index 0.
     */
    public void setSource(MongoConnection conn, CollectionCursor view) {
        // save desired content
        setConnection(conn);
        this.dataSource = view;

        this.database = view.getDatabase();
        this.collection = view.getCollection();

        requestDocuments(pageSize, 0);
    }

    @Override
    public void requestDocuments(int count, int index) {
        // A new query is refused while another runs; the user is told and nothing else changes.
        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        clearStatus();
        try {
            resetResults();
            setNavEnabled(false);
            // The elapsed timer restarts from now on each request. The dispose listener is added
            // only the first time, while the timer is still null; because it reads the field at
            // disposal, that one listener stops whichever timer is current then.
            if (!progressPresenter.isDisposed()) {
                progressPresenter.setElapsed(Duration.ZERO, false);
                LocalDateTime time = LocalDateTime.now();
                progressPresenter.setStartTime(time);
                if (progressTimer != null) {
                    ElapsedTimeUpdater.stop(progressTimer);
                } else {
                    addDisposeListener(event -> ElapsedTimeUpdater.stop(progressTimer));
                }
                progressTimer = ElapsedTimeUpdater.start(progressPresenter, time);
            }
            // On any exception an error dialog is shown and the method returns before the status
            // and pending flags are set.
            startOperation(documentOperations.startQuery(getConnection(), dataSource, count, index, this));
        } catch (Exception e) {
            MessageDialogs.showErrorWithCause(getShell(), "Retrieve Documents", "Couldn't retrieve documents", e);
            return;
        }
        // These flags are set only after the query has started; onContentReset reads
        // refreshPending to decide whether to ask before cancelling.
        startStatus("Reading documents", false, false);
        operationPending = true;
        refreshPending = true;
    }

    @Override
    protected boolean hasProgressWidget() {
        return true;
    }

    /**
     * Chooses how to show rows index through index+newVisibleRows. A fully cached range is shown
     * at once. A range before the cache, or a cache that ends short of the result index, triggers
     * a fresh query. A pending seek result is shown directly. Without an active result, the rows
     * are queried anew. Otherwise only the missing rows are fetched from the live cursor.
     */
    @Override
    public void displayPage(int index, int newVisibleRows) {
        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        if (resultsCache.containsRange(index, newVisibleRows)) {
            // have cached. instant display
            showResults(index, newVisibleRows);
            return;
        }

        // For example, a cache starting at 100 and a request at index 50 re-queries from 50.
        if (resultsCache.getFirstIndex() > index) {
            // the data before the data that we have
            requestDocuments(newVisibleRows, index);
        } else if (resultsCache.getLastIndex() + 1 < getResultIndexOrMinusOne()) {
            // the data after the data that we have
            requestDocuments(newVisibleRows, index);
        } else if (hasPendingResult()) {
            // seek result available for index-.. + len
            showResults(index, newVisibleRows);
        } else if (!hasActiveResult()) {
            // live cursor is null, just add more
            requestDocuments(newVisibleRows, index);
        } else {
            // For example, index 100, 50 rows and a difference of 30 call fetchPage with 100, 120
            // and 30: the second value is index plus rows minus the missing count.
            int difference = resultsCache.countMissing(index, newVisibleRows);

            // disable paging until request completes or errors
            setNavEnabled(false);

            DocumentChange op = documentOperations.fetchPage(getConnection(), dataSource, index, index + newVisibleRows - difference, difference, this);
            // A null operation means no fetch was started, so navigation is turned back on and
            // nothing else changes.
            if (op == null) {
                // can't ask for more for whatever reason
                setNavEnabled(true);
                return;
            }

            startOperation(op);
            startStatus("Reading documents", false, false);
            // async retrieve
            operationPending = true;
            refreshPending = true;
        }
    }

    /**
     * Counts through the current cursor and passes the results to writer.
     */
    @Override
    protected DocumentChange createCountOperation(final boolean prompt, final TriConsumer writer) {
        return documentOperations.countDocuments(dataSource, this, writer);
    }

    /**
     * Without an active result, the last page starts at the cached last index rounded down to a
     * multiple of pageSize: last index 237 with pageSize 50 gives 200. Math.max keeps the start
     * from going negative. With an active result, pageSize rows are requested with index -1.
     */
    final void goToLastPage() {
        if (!hasActiveResult()) {
            int threshold = Math.max(0, resultsCache.getLastIndex() / pageSize * pageSize);
            showResults(threshold, pageSize);
        } else {
            requestDocuments(pageSize, -1);
        }
    }

    /**
     * A running change operation is cancelled through its owner's background task, and nothing
     * else happens. Otherwise, a current query task is cancelled and cleared, but only after
     * confirmation when a refresh is pending; declining leaves the task running.
     */
    @Override
    protected void onContentReset() {
        if (operation != null) {
            BackgroundTasks.cancelTask(operation.getOwner());
            return;
        }

        QueryTask task = getCurrentTask();
        if (task != null) {
            if (refreshPending) {
                if (!SwtHelper.confirmCancelOperation(getShell())) {
                    return;
                }
            }

            task.cancel();
            clearCurrentTask();
        }
    }

    /**
     * The control receives focus on the next onResults call and is then forgotten.
     */
    public void setPendingFocus(Control pendingFocus) {
        this.pendingFocus = pendingFocus;
    }


    /**
     * Assigns the query task to the viewer and keeps the formatted query text of its source.
     */
    @Override
    public void onResults(QueryTask operation, boolean isOpen) {
        // The base class handles the results first.
        super.onResults(operation, isOpen);

        // A null operation keeps the previous query text but still moves the pending focus.
        if (operation != null) {
            // query text of the source
            String html = "{}";
            // Only a CollectionView source supplies a query string; any other source is formatted
            // from {}.
            if (operation.getSource() instanceof CollectionView) {
                CollectionView view = (CollectionView) operation.getSource();
                html = view.getQueryString();
            }

            this.jsonText = jsonFormatter.formatSource(html);
        }

        // Focus is given once, and the field is cleared so later results do not steal focus again.
        if (pendingFocus != null && !pendingFocus.isDisposed()) {
            pendingFocus.setFocus();
            pendingFocus = null;
        }
    }

    public void setDocuments(DocumentCollection docs) {
        viewHolder.setDocumentList(docs);
    }

    /**
     * Empties the list and redraws the first page, so the display matches the empty list.
     */
    public void resetDocuments() {
        setDocuments(DocumentCollection.empty());
        showResults(0, pageSize);
    }

    /**
     * Returns the text stored by the last onResults call, or {} before any results arrive.
     */
    public String getQueryJson() {
        return jsonText;
    }

    /*
     * Adds an export item when export is enabled
     */
    @Override
    protected void buildContextMenu(Menu menu, DocsViewState selState) {
        // The export item is appended after the base menu items, and only when export has been
        // enabled.
        super.buildContextMenu(menu, selState);

        if (exportEnabled) {
            // separator
            new MenuItem(menu, SWT.SEPARATOR);
            // export
            MenuItem mi = new AcceleratorMenuItem(menu, SWT.PUSH);
            mi.setText("Export Documents");
            mi.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarExport));
            mi.addSelectionListener(new ExportListener(this));

        }
    }


    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }

    @Override
    public void export() {
        // source stays null when dataSource is null or of another type, and the export then
        // stops, since later steps require one of the two known types.
        ExportOptions source = null;
        // Shell form of the query, handed to the CursorNode below; it stays empty for cursor types
        // other than the two handled.
        String mloadTxt = "";

        if (dataSource == null) {
            // error
            Logger.error("Failed sanity check");
        } else if (dataSource instanceof CollectionView) {
            CollectionView view = (CollectionView) dataSource;

            source = ExportPresets.createFindQueryOptions();

            // A null query, projection or sort becomes an empty string here, while the shell text
            // below passes them to toShellJson as they are.
            source.destination = new FindQueryExportSource(
                    getConnection().getServerId(),
                    database,
                    collection,
                    view.getQuery() == null ? "" : DocumentConverter.toJson(view.getQuery()),
                    view.getProjection() == null ? "" : DocumentConverter.toJson(view.getProjection()),
                    view.getSort() == null ? "" : DocumentConverter.toJson(view.getSort()),
                    view.getSkip(),
                    view.getLimit());

            mloadTxt = MongoShellFormatter.buildFindQuery(collection,
                    DocumentConverter.toShellJson(view.getQuery()),
                    DocumentConverter.toShellJson(view.getProjection()),
                    DocumentConverter.toShellJson(view.getSort()),
                    view.getSkip(),
                    view.getLimit());
        } else if (dataSource instanceof AggregateQuery) {
            AggregateQuery view = (AggregateQuery) dataSource;
            source = ExportPresets.createAggregationOptions();

            // source
            source.destination = new AggregationQueryNode(getConnectionId(), database, collection, view.getStages(), view.getOptions());

            // Shell text for the aggregation, built from its stages and options.
            mloadTxt = MongoShellFormatter.buildAggregateQuery(collection, view.getStages(), view.getOptions());

        }

        if (source == null) {
            return;
        }

        // check for selection
        if (!viewHolder.getSelectedEntries().isEmpty()) {
            // With rows selected, the export includes indexes and filters to those selected
            // documents.
            source.includeIndexes = true;
            // source
            source.filter = new SelectedDocumentsExportSource(
                    viewHolder.getSelectedEntries(),
                    getConnectionId(),
                    database,
                    collection);
        }

        // check for results (for live collections)
        if (viewHolder != null && !viewHolder.getDocumentList().getChildren().isEmpty()) {
            // record cursor position to save execution of an exact query
            MongoCursor liveCursor = null;
            // The live cursor is handed over only while it still has documents left; otherwise the
            // node gets null.
            if (dataSource.hasNext()) {
                liveCursor = dataSource.getCursor();
            }

            // Combines the shell text, the rows already loaded and the live cursor, so export can
            // go on from where reading stopped.
            source.output = new CursorNode(
                    mloadTxt,
                    viewHolder.getDocumentList().getChildren(),
                    liveCursor,
                    getConnectionId(),
                    database,
                    collection
            );
            source.useMongodump = true;
        }

        // input (for any view, not applicable for selections)
        source.source = new CollectionNode(getConnection().getServerId(), database, collection);

        // The wizard works on the options built above; the export opens only if the dialog closes
        // with OK.
        QueryResultExportWizard wizard = new QueryResultExportWizard(source);
        ExportWizardDialog dialog = new ExportWizardDialog(getShell(), wizard);

        if (dialog.open() == Window.OK) {
            // The export is opened in the current application window with the items and target
            // factory chosen in the wizard.
            AppWindow.current().openExport(wizard.getSelectedItems(), wizard.getTargetFactory());
        }
    }



    @Override
    public final State getState() {
        // Each call returns a new state object whose type is always "LiveCollectionView".
        return new LiveCollectionViewType(this);
    }


    /** Shows the table options: the view's action menu, at the pointer. */
    void showTableOptions() {
        // A new pop-up menu is created and filled on every call.
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        populateMenu(menu);
        menu.setVisible(true);
    }
}

package t3.utils.bookmarks;

import java.util.List;
import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.MongoConnection;
import app.utils.docsview.CollectionResultsView;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocumentChange;
import app.utils.document.DocumentCollection;
import app.utils.gui.ExecutionTimeLabel;
import t3.utils.QueryTask;
import t3.utils.TriConsumer;
import t3.utils.appprops.AppProperties;
import t3.utils.timer.TimerUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A documents panel that pages the results of a query on one collection. The paging, the running
 * of the query tasks and the tree, table and JSON display are those of {@link DocsViewPanel};
 * this class names them the way the query editors call them and leaves to its subclasses the
 * query itself (loadPage, goToPage, createQueryTask, getQueryJson).
 * <p>
 * Subclasses build their own controls above the results first, then call createControls.
 */
public abstract class DocumentsViewBase extends DocsViewPanel
{
    protected String databaseName;
    protected String collectionName;

    /** The paging tool bar of the top bar and the spacers placed between its items. */
    protected ToolBar pagingBar;
    protected List pagingSpacers;

    /** Holds the document actions, right of the paging bar. */
    protected Composite documentBarComposite;

    protected ExecutionTimeLabel elapsedTimeLabel;
    protected Timer elapsedTimer;

    protected DocumentsViewBase(final Composite parent, final int style, final QueryHost host,
                                final MongoConnection connection)
    {
        super(parent, style, host);
        // A restored tab gets no connection here; requestDocuments then does nothing until one is
        // set.
        if (connection != null)
        {
            setConnection(connection);
        }
        operationFactory = host.getSettings();
        // One column with no margins or spacing, so each part fills the full width in the order it
        // is created.
        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .create());
    }

    /**
     * Builds the paging bar, the tree/table/JSON results and the status area.
     */
    protected void createControls(final Composite parent)
    {
        buildTopBar(parent);
        // Must follow buildTopBar, because rightComposite is read here.
        documentBarComposite = rightComposite;

        // The results view is created after the top bar and before the status area. In this
        // one-column layout, creation order is the top-to-bottom order.
        viewHolder = new CollectionResultsView(parent, this, appContext);
        viewHolder.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());
        viewHolder.initialize(
                true,
                true,
                AppProperties.getInstance().getDefaultDocumentsView(),
                AppProperties.getInstance().isKeysSortAlpha(),
                AppProperties.getInstance().getJsonExportFormat());
        viewHolder.setFocusListener(focusAdapter);
        // The saved default view is both passed to initialize and selected as the visible tab.
        selectViewTab(AppProperties.getInstance().getDefaultDocumentsView());
        attachViewListeners();

        buildContentArea(parent);
        // Read only after buildContentArea, which builds the status area.
        elapsedTimeLabel = progressPresenter;
    }

    @Override
    protected void createNavItems()
    {
        // Both fields are assigned before createPagingBar, so a subclass that overrides it can use
        // them.
        pagingBar = topToolBar;
        pagingSpacers = navSeparators;
        createPagingBar();
    }

    /** Adds the first, previous and next page items and the page size to the paging bar. */
    protected void createPagingBar()
    {
        super.createNavItems();
    }

    @Override
    public void setDatabaseName(final String database)
    {
        // The name is kept in a field and is also passed on to the panel.
        databaseName = database;
        super.setDatabaseName(database);
    }

    @Override
    public void setCollectionName(final String collection)
    {
        collectionName = collection;
        super.setCollectionName(collection);
    }

    public String getDatabase()
    {
        return getDatabaseName();
    }

    public String getCollection()
    {
        return getCollectionName();
    }

    protected void refreshLayout()
    {
        if (!isDisposed())
        {
            // Lays out all descendants, not just the direct children.
            layout(true, true);
        }
    }

    protected void runLater(final Runnable runnable)
    {
        // asyncExec runs the task later on the UI thread. By then the panel may be disposed, and
        // the task is then skipped.
        getDisplay().asyncExec(() ->
        {
            if (!isDisposed())
            {
                runnable.run();
            }
        });
    }

    protected void showProgress(final String title, final boolean showProgress, final boolean delayed)
    {
        startStatus(title, showProgress, delayed);
    }

    /** Makes the task the current operation: only its results and counts are shown. */
    protected void runTask(final DocumentChange task)
    {
        setCurrentOperation(task);
    }

    protected DocumentChange getActiveTask()
    {
        return getCurrentOperation();
    }

    protected void prepareQuery()
    {
        prepareAction();
    }

    /** Drops the cached and shown documents and cancels the running query. */
    protected void clearResult()
    {
        resetResults();
        viewHolder.setDocumentList(DocumentCollection.empty());
    }

    protected boolean hasOpenCursor()
    {
        return hasActiveResult();
    }

    protected boolean isResultComplete()
    {
        return hasPendingResult();
    }

    protected int getTotalCount()
    {
        return getResultIndexOrMinusOne();
    }

    protected boolean isOnLastPage()
    {
        return isLastPage();
    }

    public void setPageSize(final int pageSize)
    {
        setPageSizeValue(pageSize);
    }

    protected void registerDocumentActions(final ToolItem... items)
    {
        registerToolItems(items);
    }

    protected void addLeadingToolItems(final ToolBar toolBar)
    {
        createReadOnlyItem(toolBar);
    }

    protected ToolItem addExtraToolItem(final ToolBar toolBar)
    {
        return createFindItem(toolBar);
    }

    public void refreshColumns()
    {
        resetColumns();
    }

    public void addColumn()
    {
        addTableColumn();
    }

    public void showResultsTab()
    {
        selectViewTab(currentViewType());
    }

    public void setEditable(final boolean editable)
    {
        // Must call super.setNavEnabled. Calling this.setNavEnabled would loop through the
        // override below.
        super.setNavEnabled(editable);
    }

    @Override
    public void setNavEnabled(final boolean enabled)
    {
        // The panel's own calls go through setEditable, so a subclass that overrides setEditable
        // sees them too.
        setEditable(enabled);
    }

    protected int updateToolItems(final int offset, final int size)
    {
        // Must call super.showResults, or this would recurse through the override below. The same
        // holds for each method that calls super and has a matching override.
        return super.showResults(offset, size);
    }

    @Override
    protected int showResults(final int offset, final int limit)
    {
        return updateToolItems(offset, limit);
    }

    public void goToPage(final int offset, final int size)
    {
        // Must call super.displayPage, because displayPage below calls goToPage.
        super.displayPage(offset, size);
    }

    /** Pages that are not cached are fetched through goToPage. */
    @Override
    public void displayPage(final int offset, final int limit)
    {
        goToPage(offset, limit);
    }

    /** Runs the query again at the current page. */
    public void refreshPage()
    {
        // loadPage takes the size first and the start second, the reverse order of goToPage.
        loadPage(pageSize, pageOffset);
    }

    /** Runs the query and shows size documents from start; -1 shows the last page. */
    public abstract void loadPage(int size, int start);

    /**
     * The panel's reload (perform) runs the query again through loadPage; a restored tab has no
     * connection yet and runs its query once the connection is restored.
     */
    @Override
    public void requestDocuments(final int limit, final int offset)
    {
        // Without a connection the request is dropped here.
        if (getConnection() != null)
        {
            loadPage(limit, offset);
        }
    }

    /** Shows the documents of the result; results arrive here through onResults. */
    public void displayResult(final QueryTask result, final boolean contentsChanged)
    {
        super.onResults(result, contentsChanged);
    }

    @Override
    public void onResults(final QueryTask task, final boolean isNewQuery)
    {
        displayResult(task, isNewQuery);
    }

    /** Counts the documents of the query. */
    public void runOrQueue(final boolean reset)
    {
        startCountDocuments(reset);
    }

    @Override
    protected DocumentChange createCountOperation(final boolean continueCount,
                                                  final TriConsumer countResult) throws Exception
    {
        // Counting reuses the subclass's query task, with the count callback passed as its writer.
        return createQueryTask(continueCount, countResult);
    }

    public abstract DocumentChange createQueryTask(boolean useCurrentQuery, TriConsumer writer) throws Exception;

    protected abstract String getQueryJson();

    public String getQueryText()
    {
        return getQueryJson();
    }

    protected boolean supportsQueryEditing()
    {
        // A subclass that edits a query returns true, so the update and remove dialogs start from
        // its query text.
        return false;
    }

    /** The update and remove dialogs start from the query of an editor that has one. */
    @Override
    public String getDefaultFilter()
    {
        return supportsQueryEditing() ? getQueryText() : super.getDefaultFilter();
    }

    public void updateQueryBuilder()
    {
        refreshLayout();
    }

    @Override
    protected void showException(final Exception exception)
    {
        onError(exception);
    }

    protected void onError(final Exception error)
    {
        super.showException(error);
    }

    @Override
    public void onQueryFailed(final QueryTask failedTask, final Throwable t)
    {
        onFailure("Failed to retrieve documents", t);
    }

    public void onFailure(final String message, final Throwable thr)
    {
        // The delayed status is cancelled first so it cannot appear after the error is shown. The
        // query is then marked aborted and cancelled.
        TimerUtils.cancelTask(delayedStatusTask);
        showErrorMessage("Query Failed", message, thr);
        onQueryAborted(queryTask);
        cancelQuery();
    }

    @Override
    public void finishOperation()
    {
        onFinished();
    }

    public void onFinished()
    {
        super.finishOperation();
    }
}

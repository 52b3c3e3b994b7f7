/*
 * Read-only document panel that pages through a MongoDB cursor opened before construction. Pages
 * already held in resultsCache are shown directly; missing ones are read from the cursor on a
 * worker thread and handed to onResults on the UI thread, with navigation disabled meanwhile. The
 * cancelled flag and the cursor are shared between that thread and the UI, and the cursor is
 * closed once it is exhausted, fails or is cancelled. Editing entry points are empty, and export
 * builds its options from the query and the loaded documents.
 */
package t3.utils.docsview.liveview;

import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.PopupUtils;
import t3.eldanex.actions.AppWindow;
import t3.utils.TriConsumer;
import t3.utils.MongoShellFormatter;
import t3.utils.NamedThread;
import t3.utils.QueryTask;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import t3.utils.bson2.BsonConverter;
import app.utils.docsview.CollectionResultsView;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.Exportable;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import t3.utils.export.wizard.QueryResultExportWizard;
import t3.utils.export.wizard2.ExportOptions;
import t3.utils.export.wizard2.ExportPresets;
import t3.utils.export.nodes.AggregationQueryNode;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.CursorNode;
import t3.utils.export.nodes.SelectedDocumentsExportSource;
import t3.utils.state.State;

public abstract class LiveCursorView extends DocsViewPanel implements Exportable {
    private final AggregateQuery query;
    /**
     * Forward-only source of further documents; set to null once closed, which hasActiveResult
     * reads as no more data.
     */
    private MongoCursor   cursor;
	/**
	 * Control to focus after the next results arrive; cleared after use.
	 */
	private Control      focusControl = null;
	/**
	 * When false, buildContextMenu adds no export entry.
	 */
	private boolean      exportEnabled = false;

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	/**
	 * Written on the UI thread by onContentReset and read by the worker loop in retrieveNext,
	 * hence volatile.
	 */
	private volatile boolean cancelled = false; 

    /**
     * Run after a confirmed reset. It is assigned only after the delegated constructor has already
     * requested the first page.
     */
    private Runnable        onLoaded;

	private ToolItem   exportItem;

	protected Label        toolbarSeparator;
    protected ToolBar      toolBar;

	private static final String viewName = "LiveCursorView";

	/**
	 * Takes the initial page size from AppProperties.
	 */
	public LiveCursorView(Composite parent, final AggregateQuery query, final MongoCursor cursor, final QueryHost queryHost, DisplayMode outerInitialDisplayMode, final Runnable onLoaded) {
	    this(parent, query, cursor, queryHost, outerInitialDisplayMode, AppProperties.getInstance().getInitNumDocsInDocsView());
		this.onLoaded = onLoaded;
	}

	public LiveCursorView(Composite parent,
						  final AggregateQuery query,
						  final MongoCursor cursor,
						  final QueryHost queryHost,
						  DisplayMode outerInitialDisplayMode, final int initialPageSize) {
    	super(parent, SWT.NONE, queryHost);
		setLiveMode(true);

		// the call for paging forward retrieves this amount of documents at once
		this.pageSize = initialPageSize;

		this.cursor = cursor;
		this.query = query;

		operationFactory = queryHost.getSettings();

		setLayout(LayoutBuilder.fillDefaults()
				.numColumns(1)
				.equalWidth(false)
				.spacing(0, 0)
				.margins(0, 0)
				.extendedMargins(0, 0, 0, 0)
				.create());

		buildTopBar(this);
		createToolbar();

		viewHolder = new CollectionResultsView(this, this, appContext);
		viewHolder.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, true)
				.create());
		
		viewHolder.initialize(
				false, true,
				outerInitialDisplayMode,
				AppProperties.getInstance().isKeysSortAlpha(),
				AppProperties.getInstance().getJsonExportFormat());
		viewHolder.setFocusListener(focusAdapter);

		selectViewTab(outerInitialDisplayMode);
		attachViewListeners();

		buildContentArea(this);

		// Subclass hook, run after all widgets exist but before the first page is requested.
		afterInit();

		// query already executed
		displayPage(0, pageSize);
	}

	protected void afterInit() {}

	/**
	 * Fills rightComposite with a vertical separator and a flat toolbar in two columns. The
	 * toolbar item becomes exportItem, which showResults enables once results are shown.
	 */
	protected void createToolbar() {
		rightComposite.setLayout(PopupUtils.createGridLayout(2));

		toolbarSeparator = new Label(rightComposite,SWT.SEPARATOR|SWT.VERTICAL);
		toolbarSeparator.setLayoutData(LayoutDataBuilder.swtDefaults()
				.hint(8, 16)
				.align(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.create());

		toolBar = new ToolBar(rightComposite, SWT.FLAT);
		toolBar.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.create());

		exportItem = createFindItem(toolBar);
	}

	protected boolean isCursorBased() {
		return true;
	}

	@Override
	public void setBackground(Color c) {
		super.setBackground(c);

		SwtHelper.setBackgroundIfAlive(toolbarSeparator, c);
		SwtHelper.setBackgroundIfAlive(toolBar, c);

		SwtHelper.setBackgroundIfAlive(viewHolder.getTreeView(), c);
		SwtHelper.setBackgroundIfAlive(viewHolder.getTableView().control, c);
	}

	@Override
	public void setForeground(Color c) {
		super.setForeground(c);

		SwtHelper.setForegroundIfAlive(toolbarSeparator, c);
		SwtHelper.setForegroundIfAlive(toolBar, c);

		SwtHelper.setForegroundIfAlive(viewHolder.getTreeView(), c);
		SwtHelper.setForegroundIfAlive(viewHolder.getTableView().control, c);

	}

	/**
	 * Any error from close is swallowed and cursor is nulled in finally, so a second call is a
	 * no-op and later reads see no cursor.
	 */
	protected void closeCursor() {
		if ( cursor != null ) {
			try {
				cursor.close();
			} catch (Throwable ignored) {
			} finally {
				cursor = null;
			}
		}
	}

	@Override
	protected boolean isLastPage() {
		// The last page is reached only when the base class agrees and the cursor has nothing more
		// to read.
		return super.isLastPage() && !hasActiveResult();
	}

	@Override
	protected boolean hasActiveResult() {
		if ( cursor == null ){
			return false;
		} 
		try { 
			return cursor.hasNext();
		} catch (Throwable ex) {
			closeCursor();
			return false;
		}
	}

	@Override
	protected void onContentReset() {    	
        // If the user declines, nothing changes.
        if ( !SwtHelper.confirmCancelOperation(getShell())) {
        	return;
        } 
		// Setting the flag stops any running worker loop before its next document; that read's UI
		// callback then closes the cursor.
		cancelled = true;
		finishOperation();
		if ( onLoaded != null ) {
			onLoaded.run();
		}    	
	}

	/**
	 * numDocsToRead is how many documents to fetch; antecedent and minOffset are stored on the
	 * QueryTask as its row count and start offset.
	 */
	private void retrieveNext(final int numDocsToRead, final int antecedent, final int minOffset) {
		final QueryTask task    = new QueryTask();
        final Display   display = getDisplay();
        final Thread    thread  = new NamedThread(() -> {

        	final List<RootDocument> result = new ArrayList<RootDocument>(numDocsToRead);
        	Exception ex = null;
        	// With no cursor the list stays empty and an empty page is still posted. Otherwise
        	// reading stops at the requested count, at cursor exhaustion, or once cancel is set.
        	if ( cursor != null ) {        		
        		try {
                	// fill the page
                	for ( int i = 0; i < numDocsToRead && cursor.hasNext() && ! cancelled; i++) {
	        		 	Document doc = (Document) cursor.next();
	        		 	result.add(BsonConverter.toRootField(doc));
	        		}
        			// close the cursor once it is exhausted
	        		if ( ! cursor.hasNext() ) {
	        			closeCursor();
	        		}
        		} catch (Exception innerEx) {
        			// A read error keeps the documents gathered so far; they are still displayed
        			// before the error is shown.
        			ex = new Exception("Could not retrieve the next " + numDocsToRead, innerEx);
        		}
        	}

    		// A disposed display cannot run asyncExec, so the results are dropped.
    		if ( display.isDisposed() ) {
        		return;
        	}

        	final Exception finalEx = ex;
        	// Everything below runs on the UI thread, since widgets may only be touched there.
        	display.asyncExec(() -> {
			task.setTimeout(queryDuration);
			task.setRowCount(antecedent);
			task.setStartOffset(minOffset);
			task.setFilter(new DocumentChange());
			// Each document is added to the task through addListener before onResults displays
			// them.
			result.forEach(task::addListener);
			
			// display this page
			onResults(task, true);
			
			// A cancel that arrived while reading closes the cursor here; otherwise the operation
			// ends normally or the wrapped error is shown. Navigation is re-enabled in every case.
			if ( cancelled ) {
				closeCursor();
				finishOperation();
			} else if ( finalEx == null ) {
				finishOperation();
			} else {
			    showError("Execution Error", finalEx);
			}
			setNavEnabled(true);
		});
        }, "LiveCursorView::retrieveNextDoc");
        // Navigation is disabled before the thread starts, so no second page request can run
        // against the same cursor at once.
        setNavEnabled(false);
        thread.start();
    }

	/**
	 * Shows cached documents if available, or retrieves the next chunk.
	 * @param offset offset of the first document to show
	 * @param showLimit # of docs to show
	 */
	@Override
	public void displayPage(int offset, int showLimit) {
		if ( resultsCache.containsRange(offset, showLimit)) {
			showResults(offset, showLimit);
		} else {
			// The cursor only moves forward, so pages evicted from the cache cannot be re-read and
			// the user is told to rerun the query.
			if ( offset < resultsCache.getFirstIndex() ) {
				MessageDialog.openInformation(getShell(), "Page no longer available", "The page is no longer available in memory. Please rerun the query.");
			} else {
				// Example: for offset 20 and showLimit 10, if countMissing returns 5 then
				// minOffset is 20 + 10 - 5 = 25 and five more documents are read from the cursor.
				final int antecedent = resultsCache.countMissing(offset, showLimit);
				final int minOffset = offset + showLimit - antecedent; 

				setNavEnabled(false);
				retrieveNext(antecedent, offset, minOffset);				
				operationPending = true;
			}
		}    	
	}

	@Override
	protected void buildContextMenu(final Menu parent, final DocsViewState menuState) {
		super.buildContextMenu(parent, menuState);
		if ( exportEnabled ) {
			new MenuItem(parent, SWT.SEPARATOR);

			MenuItem mExp = new AcceleratorMenuItem(parent, SWT.PUSH);
			mExp.setText("Export Documents");
			mExp.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarExport));
			mExp.addSelectionListener(new ExportListener(this));
		}
	}

	@Override
	public void export() {
		ExportOptions o = ExportPresets.createDefaultOptions();
		// Source and destination both describe the view's query; the destination also carries its
		// stages and options.
		o.source = new CollectionNode(getConnection().getServerId(), query.getDatabase(), query.getCollection());
		o.destination = new AggregationQueryNode(getConnectionId(), query.getDatabase(), query.getCollection(), query.getStages(), query.getOptions());
		// With documents selected, the export is filtered to them and includes indexes.
		if (! viewHolder.getSelectedEntries().isEmpty()) {
			o.includeIndexes = true;
			o.filter = new SelectedDocumentsExportSource(viewHolder.getSelectedEntries(), getConnectionId(), database, collection);
		}

		// Once results are loaded, the output is a CursorNode built from the shell form of the
		// aggregation, the loaded documents and the live cursor.
		if ( queryTask != null && ! queryTask.getResults().getChildren().isEmpty() ) {
			o.useMongodump = true;
			o.output = (new CursorNode(MongoShellFormatter.buildAggregateQuery(query.getCollection(), query.getStages(), query.getOptions()),  
					queryTask.getResults().getChildren(), cursor, getConnectionId(),
					database, this.collection));
		}

        QueryResultExportWizard w = new QueryResultExportWizard(o);
		ExportWizardDialog d = new ExportWizardDialog(getShell(), w);
		// Only a confirmed wizard starts the export, in the current application window.
		if (d.open() == Window.OK) {
			AppWindow.current().openExport(w.getSelectedItems(), w.getTargetFactory());
		}
	}

	public void setFocusAfterLoad(Control focusControl) {
		this.focusControl = focusControl;		
	}

	@Override
	public void onResults(final QueryTask task, final boolean showProgress) {
		// Results are posted asynchronously and may arrive after the view has been disposed.
		if ( isDisposed() ) {
			return;
    	} 

		setDocumentChange((DocumentChange)null);
		task.setFilter((DocumentChange)null);

		super.onResults(task, showProgress);

		// A single result is expanded in the tree so its fields are visible at once.
		if (task != null && task.getResults().size() == 1) {
			// expand a single result
			viewHolder.getTreeView().getViewer().setExpandedState(
					task.getResults().getFirst(), true);
		}

		// apply the delayed focus request once
 		if (focusControl != null && ! focusControl.isDisposed()) {
			focusControl.setFocus();
			focusControl = null;
		}
	}

	@Override
	public void openUpdateDialog(boolean enabled) {}

	@Override
	public void openRemoveDialog(boolean enabled) {}

	@Override
	public void refreshView() {
		super.refreshView();
	}

	@Override
	public boolean hasProgressWidget() {
		return true;
	}

	@Override
	protected DocumentChange createCountOperation(boolean add, TriConsumer writer) {
		// Counts the documents of this view's query, not of the collection as a whole.
		return documentOperations.countDocuments(this.query, this, writer);

	}

	@Override
	protected int showResults(int offset, int limit) {
		// The export item becomes usable once any page has been shown.
		final int result = super.showResults(offset, limit);
    	if (!SwtHelper.isWidgetNullOrDisposed(exportItem)) {
    		exportItem.setEnabled(true);	
    	}
    	return result;
	}

	@Override
	public void addFieldValue(DocumentField truncatedNode, List path, int index, String name, FieldType type, Object value, DocumentScope defValue) {}
	@Override
	public void renameNode(DocumentField node, String newName) {}
	@Override
	public void setFieldValue(DocumentField node, FieldType newType, Object newValue) {}
	@Override
	public void reloadSelectedDocument() {}
	@Override
	public void addSelectedColumnField() {}
	@Override
	public void openInsertDialog() {}
	@Override
	public void removeSelectedDocument() {}
	@Override
	public void refreshDocument() {}
	@Override
	public void renameFocusedField() {}
	@Override
	public void removeFocusedField() {}
	@Override
	public void removeSelectedFields() {}
	@Override
	public void pasteJsonFromClipboard() {}
	@Override
	public void onEditStarted() {}
	@Override
	public void onFocusGained() {}
	@Override
	public void addNewValue() {}
	@Override
	public void addElementToSelectedArray() {}
	@Override
	public void addToFocusedNode() {}

	@Override
	public final State getState() {
		// Final, so every subclass reports the same state type.
		return new LiveCursorViewType(this);
	}
}

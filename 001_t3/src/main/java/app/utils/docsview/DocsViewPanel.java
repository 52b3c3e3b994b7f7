/*
 * Abstract SWT panel that shows MongoDB query results one page at a time in a tree, table or JSON
 * view, and sends edits, copies, pastes, inserts, updates and removals from its menus to a
 * MongoDocsEditor. Results arrive through onQueryResult and onResults and are stored in a
 * DocumentPageCache. showResults then takes a page from the cache, numbers the documents from
 * pageOffset and hands them to the CollectionResultsView, and the navigation buttons and range
 * label follow that offset. Each database action first checks the read-only lock and the busy
 * flag, then disables the controls and starts a status, and its callback ends in finishOperation,
 * which resets busy, the progress widgets and the current operation. Results and counts are
 * dropped unless they belong to the volatile currentOperation, so a replaced or cancelled
 * operation cannot overwrite the view.
 */
package app.utils.docsview;



import com.mongodb.DBRef;
import t3.utils.DocumentRenderer;
import t3.utils.json.JsonValidatable;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.utils.Action;
import t3.utils.DataContext;
import t3.utils.TriConsumer;
import t3.utils.EnumLookup;
import t3.utils.ExceptionFormatter;
import t3.utils.MongoStrings;
import t3.utils.NamedThread;
import t3.utils.Percentage;
import t3.utils.Platform;
import t3.utils.ProgressFormatter;
import t3.utils.QueryTask;
import t3.utils.TabContent;
import t3.utils.TextUtils;
import t3.utils.ValueFormat;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.DisplayMode;
import t3.utils.appprops.PropertiesSavedListener;
import app.utils.connman.MongoConnection;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.docsview.dialogs.AddColumnDialog;
import t3.utils.docsview.dialogs.AddElementDialog;
import t3.utils.docsview.dialogs.AddFieldDialog;
import t3.utils.docsview.dialogs.EditValueDialog;
import t3.utils.docsview.dialogs.NewDocumentDialog;
import t3.utils.docsview.dialogs.RemoveDialog;
import t3.utils.docsview.dialogs.RemoveScope;
import t3.utils.docsview.dialogs.RenameFieldDialog;
import t3.utils.docsview.dialogs.UpdateDialog;
import t3.utils.docsview.dialogs.UpdateScope;
import utils.docsview.tableview.ColumnDescriptor;
import utils.docsview.tableview.DocsTableView;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.JsonFormatOptions;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.CountWidget;
import app.utils.gui.PopupUtils;
import app.utils.gui.ProgressPresenter;
import app.utils.gui.ViewComponent;
import t3.utils.gui.dialogs.ChoiceDialogResult;
import t3.utils.gui.dialogs.CopyableMessageDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.Severity;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.json.DocumentParseException;
import t3.utils.json.JsonEditDialog;
import t3.utils.json.JsonViewerDialog;
import t3.utils.progress.OpController;
import t3.utils.progress.TaskOption;
import t3.utils.progress.BackgroundOp;
import t3.utils.bookmarks.QueryHost;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.BaseTab;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.timer.TimerUtils;
import t3.utils.bson2.DocumentFactory;
import t3.utils.jsonio.ConnectionTaskFactory;
import t3.utils.jsonio.JobFactory;
import t3.utils.export.sink.FormattedSink;
import t3.utils.export.sink.format.JsonWriter;
import t3.utils.export.sink.target.ClipboardTarget;
import t3.utils.source.DocumentListSource;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.validation.DigitOnlyVerifier;
public abstract class DocsViewPanel extends BaseTab implements TabContent, Action, ReadOnlyAware,
		ResultsViewHost, DocumentsView, JsonValidatable, LogSink {

	/**
	 * Supplies the query history, the documents editor and the import/export factory to the
	 * constructor, and receives a still-pending operation when the panel is disposed.
	 */
	protected final QueryHost queryHost;

	/**
	 * Target namespace passed to every editor call; it is not validated here, so a subclass must
	 * set both database and collection before the first operation.
	 */
	public String database;
	public String collection;
	/**
	 * Task whose results onResults delivered last; its hasMore keeps the next-page button enabled
	 * in isLastPage, and resetResults and cancelQuery cancel it.
	 */
	protected QueryTask queryTask = null;

	/**
	 * Empty means "not chosen yet"; followFocusedReference then fills these with the current database and
	 * collection before asking the user, and later ObjectId lookups reuse the last answer.
	 */
	protected String refDatabase = "";
	protected String refCollection = "";

	/**
	 * Row above the views that holds the navigation toolbar, the page-size combo, the range label
	 * and the view-mode controls; buildTopBar creates it.
	 */
	protected Composite topBar;

	protected ToolBar topToolBar;
	/**
	 * Spacer items between the navigation buttons, kept only so setBackground can recolor their
	 * controls.
	 */
	protected List navSeparators;
	protected ToolItem firstPageItem;
	protected ToolItem prevPageItem;
	protected ToolItem nextPageItem;
	/**
	 * Editable, digits-only page-size field; each change of its text writes pageSize through
	 * onPageSizeEdited.
	 */
	protected Combo pageSizeCombo;

	protected Label rangeLabel;
	protected Composite pageNavComposite;
	protected Composite rightComposite;
	protected Combo viewTypeCombo;
	protected ToolItem settingsItem;
	/**
	 * Holds the cog-wheel item that opens the popup menu for key order, column sizing, JSON format
	 * and type display.
	 */
	protected ToolBar settingsToolBar;

	/**
	 * Number of documents per page, starting from the configured initial value; goNextPage,
	 * goPrevPage, perform and onResults all read it.
	 */
	public int pageSize = AppProperties.getInstance().getInitNumDocsInDocsView();

	protected Label countLabel;
	protected Label pageLabel;
	protected Label statusLabel;
	protected ProgressPresenter progressPresenter;
	/**
	 * Timer task set from outside through setDelayedStatusTask; onQueryFailed, finishOperation and
	 * panel disposal cancel it.
	 */
	protected TimerTask delayedStatusTask;
	protected Duration queryDuration;
	/**
	 * Wall-clock start of the last query; onResults hands it to the progress presenter as the
	 * start time when the task carries a timeout.
	 */
	protected LocalDateTime queryTime;
	protected Composite progressComposite;

	/**
	 * Recreated whenever its style must change between determinate and indeterminate, because an
	 * SWT widget's style bits are fixed when it is created.
	 */
	protected ProgressBar progressBar = null;
	protected ToolBar cancelToolBar;

	protected Composite contentComposite;
	protected CountWidget countWidget;
	/**
	 * Owns the tree, table and JSON views; most methods dereference it without a null check, so
	 * they must not run before the subclass has built it.
	 */
	protected CollectionResultsView viewHolder;
	/**
	 * Editor wrapped by withReadOnlyCheck(this), so its write calls also consult this panel's
	 * lock.
	 */
	protected final MongoDocsEditor documentOperations;

	/**
	 * Comes from queryHost.getSchema() and runs the asynchronous clipboard export and import jobs.
	 */
	private final ConnectionTaskFactory exporter;

	/**
	 * Background task built by attachOperation when an operation controller exists;
	 * finishOperation clears it.
	 */
	protected BackgroundOp operation = null;
	/**
	 * Volatile so that a read on any thread sees the latest assignment; query and count callbacks
	 * compare against it to drop stale results.
	 */
	private volatile DocumentChange currentOperation = null;
	/**
	 * Cursor of the last operation cleared by setCurrentOperation(null); getCollectionCursor falls
	 * back to it when no operation is running.
	 */
	private CollectionCursor lastOperationState = null;
	protected OpController operationFactory = null;

	protected Image blankIcon = null;
	protected Image copyIcon = null;
	protected Image duplicateIcon = null;
	protected Image pasteIcon = null;
	protected Image cancelIcon = null;

	/**
	 * operationPending and refreshPending are set by callers after a status starts and cleared by
	 * finishOperation; busy is set by startStatus and blocks every user action until
	 * finishOperation; hasResult marks that the status label shows a result worth keeping.
	 */
	protected boolean operationPending = false;
	protected boolean refreshPending = false;
	protected boolean busy = false;
	protected boolean hasResult = false;
	/** The running import of a paste: when it ends the view is read again, so its documents show. */
	private DocumentChange pasteOperation = null;

	/**
	 * Sleeping helper thread of a delayed status; interrupting it stops the status from being
	 * shown.
	 */
	protected Thread statusThread = null;
	/**
	 * Counter bumped by each startStatus and each finishOperation; a delayed status is shown only
	 * if the counter still has the value it captured.
	 */
	protected int statusGeneration = 0;
	protected String statusMessage = "";

	protected FocusAdapter focusAdapter = new FocusGainedListener(this);

	/**
	 * Radio items of the settings popup; the three sizing items map to the table's SizeLimitMode.
	 */
	MenuItem noAutoSizeItem;
	MenuItem compactSizeItem;
	MenuItem fullSizeItem;

	MenuItem alphaKeysItem;
	MenuItem naturalKeysItem;

	MenuItem shellFormatItem;
	MenuItem simpleFormatItem;
	MenuItem exportFormatItem;

	/**
	 * Four type-display radio items, where the index encodes the state: bit 0 means icons and bit
	 * 1 means colors.
	 */
	MenuItem[] typeItems;

	/**
	 * Formats _id values for document names and dialogs and supplies default values for new
	 * fields.
	 */
	protected DocumentRenderer appContext;

	/**
	 * Holds all rows fetched so far, keyed by their absolute index in the result.
	 */
	protected DocumentPageCache resultsCache = new DocumentPageCache();
	/**
	 * Documents inserted on the current page; they are marked frozen, are not stored in the cache,
	 * and are subtracted from the page row count.
	 */
	protected List addedDocs = new ArrayList<>();
	/**
	 * Zero-based absolute index of the first cached row on the shown page.
	 */
	protected int pageOffset = 0;
	/**
	 * When true, onResults moves focus back to the active view after each delivery.
	 */
	private boolean autoRefresh = true;
	private boolean liveMode;

	private ProgressFormatter byteFormatter = new ProgressFormatter();

	private ToolItem findItem;

	protected ToolItem readOnlyItem = null;

	/**
	 * Items registered by subclasses; they are disabled while the panel is read-only.
	 */
	private final List toolItems = new ArrayList<>();

	/** The read-only lock set on this panel; null while the connection's default applies. */
	private Boolean readOnly = null;

	/**
	 * Uses the host's query history as the value renderer.
	 */
	protected DocsViewPanel(Composite parent, int style, QueryHost queryHost) {
		this(parent, style, queryHost, queryHost.getQueryHistory());
	}

	/**
	 * Creates the panel, wraps the editor with this panel's read-only check and registers a
	 * properties listener that the dispose listener removes again.
	 */
	protected DocsViewPanel(Composite parent, int style, QueryHost queryHost,
			DocumentRenderer appContext) {
		super(parent, style, null);
		cancelIcon = IconRegistry.getIcon(IconKey.Cancel);

		this.queryHost = queryHost;
		this.appContext = appContext;
		this.documentOperations = queryHost.getDocumentsView()
				.withReadOnlyCheck(this);
		this.exporter = queryHost.getSchema();

		// Property keys whose saving re-renders the views; keys are matched against the saved set
		// exactly.
		final List keys = Arrays.asList(new String[] { "typeColorSlots",
				"typeColorAssignments", "showTypeIconsTreeView",
				"showTypeIconsTableView", "showTypeColorsTreeView",
				"showTypeColorsTableView" });

		// re-render both views when a type color or type icon setting is saved
		PropertiesSavedListener l = saving -> {
			// viewHolder may still be null when properties are saved before the subclass builds
			// the views, hence the null and disposed checks.
			if (keys.stream().anyMatch(saving::contains) && viewHolder != null
					&& !viewHolder.isDisposed()) {
				viewHolder.getTreeView().refreshView();
				// The table view is collapsed here rather than refreshed.
				viewHolder.getTableView().collapseAll();
			}
		};

		AppProperties props = AppProperties.getInstance();
		props.addSaveListener(l);
		// Removes the save listener so AppProperties keeps no reference to the disposed panel,
		// detaches from the operation controller, and cancels a result that can still stream.
		addDisposeListener(event -> {
			props.removeSaveListener(l);
			if (operationFactory != null) {
				operationFactory.detachListener(this);
			}
			if (hasActiveResult()) {
				resetResults();
			}
			// A pending operation that is still running at disposal is handed over to the host
			// with setDocument.
			if (getCurrentOperation() != null && operationPending) {
				queryHost.setDocument(getCurrentOperation());
			}
		});
	}

	/**
	 * Until the lock is set on the panel, the connection's read-only default applies.
	 */
	@Override
	public boolean isReadOnly() {
		// Example: with no lock set and a connection marked read-only, this returns true; after
		// setReadOnly(false) it returns false whatever the connection says.
		if (readOnly == null) {
			return getConnection() != null && getConnection().getConnectionInfo().isReadOnly();
		}
		return readOnly;
	}

	/**
	 * Sets the lock only; setReadOnlyState also updates the toolbar and re-requests the page.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Shown as an option dialog with a single OK button under the "Read_only_lock" key.
	 */
	public void showReadOnlyWarning() {
		MessageDialogs.showOptionDialogWithDefault(getShell(), "Attention",
				"This connection is set to read-only by default but read-only has been manually disabled.\n\n"
				+ "Any change, update, or deletion will be applied to the database.",
				2, "Read_only_lock", new String []{"OK"}, 0, -1);
	}

	/**
	 * isReadOnly in the warning check still reports the state from before this call, because
	 * setReadOnly runs after it.
	 */
	protected void setReadOnlyState(boolean readOnly, boolean suppressWarning) {
		// warn when a connection that is read-only by default gets unlocked
		if (!suppressWarning
				&& getConnection() != null
				&& getConnection().getConnectionInfo().isReadOnly()
				&& isReadOnly()) {
			showReadOnlyWarning();
		}

		// After the lock is stored, the lock item's selection and icon follow it, registered items
		// are enabled only when unlocked, and perform reloads the current page.
		setReadOnly(readOnly);
		if (!SwtHelper.isWidgetNullOrDisposed(readOnlyItem)) {
			readOnlyItem.setSelection(readOnly);
			updateReadOnlyItem();
		}
		toolItems.forEach((Consumer<ToolItem>) item -> SwtHelper.setToolItemEnabled(item, !readOnly));

		perform();
	}

	/**
	 * Registered items are the ones setReadOnlyState enables and disables.
	 */
	protected void registerToolItems(ToolItem... items) {
		for (ToolItem item : items) {
			toolItems.add(item);
		}
	}

	/**
	 * Starts disabled; the tooltip shows Cmd+F on macOS and Ctrl+F elsewhere.
	 */
	protected ToolItem createFindItem(ToolBar toolBar) {
		findItem = new ToolItem(toolBar, SWT.PUSH);
		findItem.setImage(IconRegistry.getIcon(IconKey.InTableSearch));
		findItem.setToolTipText("Find Value ("
				+ (Platform.isMac() ? "\u2318F" : "Ctrl+F") + ")");
		findItem.addSelectionListener(new FindValueListener(this));
		findItem.setEnabled(false);
		return findItem;
	}

	/**
	 * Any earlier lock item is disposed first, so there is at most one. The new item starts
	 * disabled, and showResults enables it once a page has been shown.
	 */
	protected ToolItem createReadOnlyItem(ToolBar toolBar) {
		if (!SwtHelper.isWidgetNullOrDisposed(readOnlyItem)) {
			Logger.warn("ReadOnlyLock ToolItem already exists. Disposing old one");
			readOnlyItem.dispose();
		}

		readOnlyItem = new ToolItem(toolBar, SWT.CHECK);
		readOnlyItem.setSelection(isReadOnly());
		readOnlyItem.addSelectionListener(new ReadOnlyToggleListener(this));
		readOnlyItem.setEnabled(false);
		updateReadOnlyItem();

		return readOnlyItem;
	}

	/**
	 * Icon and tooltip follow the item's own selection, not isReadOnly, so setSelection must be
	 * called before this.
	 */
	private void updateReadOnlyItem() {
		if (SwtHelper.isWidgetNullOrDisposed(readOnlyItem)) {
			return;
		}
		if (readOnlyItem.getSelection()) {
			readOnlyItem.setImage(IconRegistry.getIcon(IconKey.LockLocked));
			readOnlyItem.setToolTipText("LOCKED, click to unset read-only status");
		} else {
			readOnlyItem.setImage(IconRegistry.getIcon(IconKey.LockUnlocked));
			readOnlyItem.setToolTipText("UNLOCKED, click to set read-only status");
		}
	}

	/**
	 * Builds the top bar; its grid has 9 columns, filled in the order the children below are
	 * created.
	 */
	protected void buildTopBar(Composite parent) {
		topBar = new Composite(parent, SWT.NONE);

		topBar.setLayout(LayoutBuilder.fillDefaults().numColumns(9).equalWidth(false).margins(5, 0).spacing(0, 0)
				.extendedMargins(5, 5, 5, 5).create());

		topBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.span(1, 1).grab(true, false).create());
		topToolBar = new ToolBar(topBar, SWT.FLAT);

		topToolBar.setLayoutData(
				LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER)
						.grab(false, false).create());

		// Must exist before addNavItems, because createNavItems appends its spacer items to it.
		navSeparators = new ArrayList<>();
		addNavItems();

		// Vertical separator label with an 8 by 16 size hint.
		countLabel = new Label(topBar, SWT.SEPARATOR | SWT.VERTICAL);
		countLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
				.hint(8, 16)
				.align(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.create());

		pageSizeCombo = (Combo) WidgetFactory.EDITABLE_COMBO.create(topBar);
		pageSizeCombo.addVerifyListener(new DigitOnlyVerifier());

		// insert the configured page size in order among the predefined sizes
		int current = -1;
		for (int size : DocumentPageCache.pageSizes) {
			if (current < pageSize && pageSize < size) {
				pageSizeCombo.add("" + pageSize);
			}

			pageSizeCombo.add("" + size);
			current = size;
		}

		// current holds the last predefined size, so a pageSize above it is appended at the end of
		// the list.
		if (pageSize > current) {
			pageSizeCombo.add("" + pageSize);
		}

		pageSizeCombo.setLayoutData(LayoutDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.hint(3 * pageSizeCombo.getTextHeight(), SWT.DEFAULT)
				.create());

		pageSizeCombo.setText("" + pageSize);
		pageSizeCombo
				.setToolTipText("Sets the number of documents to show per page");
		// Disabled until setNavEnabled enables it.
		pageSizeCombo.setEnabled(false);
		pageLabel = new Label(topBar, SWT.SEPARATOR | SWT.VERTICAL);

		pageLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
				.hint(8, 16)
				.align(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.create());

		rangeLabel = new Label(topBar, SWT.NONE);
		rangeLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.create());

		pageNavComposite = new Composite(topBar, SWT.NONE);
		pageNavComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.span(1, 1)
				.grab(false, false)
				.create());
		pageNavComposite.setLayout(PopupUtils.createGridLayout(1));

		rightComposite = new Composite(topBar, SWT.NONE);
		rightComposite.setLayoutData(
				LayoutDataBuilder.swtDefaults().grab(true, false).create());

		setupPanelLayout(rightComposite);

		createViewTypeControls();

		// The navigation items exist by now because addNavItems created them above.
		firstPageItem.addSelectionListener(new FirstPageListener(this));
		prevPageItem.addSelectionListener(new PrevPageListener(this));
		nextPageItem.addSelectionListener(new NextPageListener(this));
		pageSizeCombo.addSelectionListener(new PageSizeListener(this));
		pageSizeCombo.addFocusListener(new FocusLostListener(this));
		pageSizeCombo.addKeyListener(new EnterKeyListener(this));
		// Every edit of the text sets the page size, including edits made by setPageSizeText; Enter
		// and a size chosen from the list show the page with it.
		pageSizeCombo.addModifyListener(event -> onPageSizeEdited());

		blankIcon = IconRegistry.getIcon(IconKey.Blank);
		copyIcon = IconRegistry.getIcon(IconKey.Copy);
		duplicateIcon = IconRegistry.getIcon(IconKey.Duplicate);
		pasteIcon = IconRegistry.getIcon(IconKey.Paste);
	}

	/**
	 * All three buttons start disabled; showResults and setNavEnabled enable them from pageOffset
	 * and isLastPage. Spacers of width 4 go into navSeparators.
	 */
	protected void createNavItems() {
		// first page button
		firstPageItem = new ToolItem(topToolBar, SWT.PUSH);
		firstPageItem.setImage(IconRegistry.getIcon(IconKey.FirstPage));
		firstPageItem.setToolTipText("Show first page of results");
		firstPageItem.setEnabled(false);
		navSeparators.add(SwtHelper.createSpacerItem(topToolBar, 4));

		// previous page button
		prevPageItem = new ToolItem(topToolBar, SWT.PUSH);
		prevPageItem.setImage(IconRegistry.getIcon(IconKey.PrevPage));
		prevPageItem.setToolTipText("Show previous page of results");
		prevPageItem.setEnabled(false);
		navSeparators.add(SwtHelper.createSpacerItem(topToolBar, 4));

		// next page button
		nextPageItem = new ToolItem(topToolBar, SWT.PUSH);
		nextPageItem.setImage(IconRegistry.getIcon(IconKey.NextPage));
		nextPageItem.setToolTipText("Show next page of results");
		nextPageItem.setEnabled(false);
	}

	/**
	 * Hook for subclasses; the default grid has zero columns.
	 */
	protected void setupPanelLayout(Composite rightComposite) {
		rightComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(0).create());
	}

	public void setPageSizeEnabled(boolean enable) {
		if (!SwtHelper.isWidgetNullOrDisposed(pageSizeCombo))
			pageSizeCombo.setEnabled(enable);
	}

	/**
	 * The next offset counts only the query rows on the page. Example: offset 20 with 12 listed
	 * documents, 2 of them inserted here, gives 12 - 2 = 10 and offset 30.
	 */
	protected void goNextPage() {
		showPage(pageOffset + countPageDocuments(), pageSize);
	}

	/**
	 * Example: offset 15 with pageSize 20 gives max(0, -5) = 0; offset 0 does nothing.
	 */
	protected void goPrevPage() {
		if (pageOffset == 0) {
			return;
		}

		showPage(Math.max(0, pageOffset - pageSize), pageSize);
	}

	/**
	 * setText fires the modify listener, so pageSize follows the new text.
	 */
	protected void setPageSizeText(int pageSize) {
		pageSizeCombo.setText(Integer.toString(pageSize));
	}

	/**
	 * Hook run when the page-size field loses focus, before the edited size is committed.
	 */
	protected void onPageSizeFocusLost() {
	}

	/**
	 * Parses the combo text; text that does not parse as an int, including an empty field or a
	 * number too large for int, falls back to the configured initial size.
	 */
	final void onPageSizeEdited() {
		int pageSize;
		try {
			pageSize = Integer.parseInt(pageSizeCombo.getText());
		} catch (NumberFormatException nfe) {
			pageSize = AppProperties.getInstance().getInitNumDocsInDocsView();
		}

		// Example: "0" becomes 1 and the text is rewritten. That setText re-enters this listener
		// once with "1", which is valid.
		if (pageSize < 1) {
			pageSize = 1;
			pageSizeCombo.setText("" + pageSize);
		}

		this.pageSize = pageSize;
	}

	/**
	 * Creates the view-mode combo, the settings toolbar and its popup menu.
	 */
	protected void createViewTypeControls() {
		viewTypeCombo = (Combo) WidgetFactory.READ_ONLY_COMBO.create(topBar);
		// Items follow ViewMode ordinal order, which selectViewMode and getSelectedViewMode rely
		// on.
		viewTypeCombo.setItems(Arrays.stream(ViewMode.values())
				.map(ViewMode::getLabel).toArray(String[]::new));
		viewTypeCombo.select(0);
		viewTypeCombo.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON");
		viewTypeCombo.setEnabled(false);
		settingsToolBar = new ToolBar(topBar, SWT.FLAT);
		settingsToolBar.setLayoutData(
				LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).span(1, 1)
						.grab(false, true).create());
		settingsItem = new ToolItem(settingsToolBar, SWT.PUSH);
		settingsItem.setImage(IconRegistry.getIcon(IconKey.CogWheel));

		viewTypeCombo.addSelectionListener(new ViewModeSelectionListener(this));

		viewTypeCombo.setVisibleItemCount(ViewMode.values().length);

		// The popup belongs to the shell rather than the panel, so it is disposed explicitly
		// together with the panel.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> menu.dispose());
		// build the menu items
		addKeyOrderMenuItems(menu);
		addSizeMenuItems(menu);
		addJsonMenuItems(menu);
		addTypeMenuItems(menu);
		menu.addMenuListener(new ViewMenuShownListener(this));
		settingsItem.addSelectionListener(new PopupMenuOpenListener(this, menu));
	}

	/**
	 * Only logs the switch, and only when the mode actually changes; it reads the active kind
	 * before the views switch.
	 */
	public final void onViewTypeChanged(ViewMode newViewType) {
		ViewMode oldViewType = viewHolder.getActiveViewKind();

		if (oldViewType != newViewType) {
			ConnectionLogger.INSTANCE.logSwitchedViewType(oldViewType, newViewType);
		}
	}

	/**
	 * Exactly one of the two radio items starts selected, from the alphabetical-keys property.
	 */
	private void addKeyOrderMenuItems(Menu menu) {
		alphaKeysItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		alphaKeysItem.setText("Show keys in alphabetical order");

		naturalKeysItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		naturalKeysItem.setText("Show keys in natural order");
		if (AppProperties.getInstance().isKeysSortAlpha()) {
			alphaKeysItem.setSelection(true);
		} else {
			naturalKeysItem.setSelection(true);
		}

		alphaKeysItem.addSelectionListener(new ExpandOnSelectListener(this));

		naturalKeysItem.addSelectionListener(new CollapseOnSelectListener(this));
	}

	/**
	 * Full values is checked before compact, and any other auto-size mode selects "Do not
	 * auto-size".
	 */
	private void addSizeMenuItems(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);

		noAutoSizeItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		noAutoSizeItem.setText("Do not auto-size columns");

		compactSizeItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		compactSizeItem.setText("Auto-size columns ("
				+ SizeLimitMode.COMPACT.getDescription().toLowerCase() + ")");

		fullSizeItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		fullSizeItem.setText("Auto-size columns ("
				+ SizeLimitMode.FULL_VALUES.getDescription().toLowerCase()
				+ ")");

		if (AppProperties.getInstance().getTableViewAutoSizeMode().isFullValues()) {
			fullSizeItem.setSelection(true);
		} else if (AppProperties.getInstance().getTableViewAutoSizeMode().isCompact()) {
			compactSizeItem.setSelection(true);
		} else {
			noAutoSizeItem.setSelection(true);
		}

		noAutoSizeItem.addSelectionListener(new SizeNoneListener(this));

		compactSizeItem.addSelectionListener(new SizeCompactListener(this));

		fullSizeItem.addSelectionListener(new SizeFullListener(this));
	}

	/**
	 * Persists the mode first, then applies it to the table view and re-renders it.
	 */
	void applySizeMode(SizeLimitMode mode) {
		AppProperties.getInstance().setTableViewAutoSizeMode(mode);
		AppProperties.getInstance().save();
		DocsViewHost dtv = viewHolder.getTableView();
		dtv.setSizeMode(mode);
		dtv.refreshView();
	}

	/**
	 * Any format other than Mongo shell or simple multiline selects the mongoexport item.
	 */
	private void addJsonMenuItems(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);

		shellFormatItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		shellFormatItem.setText("JSON: Mongo Shell Format");

		simpleFormatItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		simpleFormatItem.setText("JSON: Simple Format");

		exportFormatItem = new AcceleratorMenuItem(menu, SWT.RADIO);
		exportFormatItem.setText("JSON: Mongoexport Format");

		ExportFormat ef = AppProperties.getInstance().getJsonExportFormat();

		if (ef == ExportFormat.JSON_MONGO_SHELL) {
			shellFormatItem.setSelection(true);
		} else if (ef == ExportFormat.JSON_SIMPLE_MULTILINE) {
			simpleFormatItem.setSelection(true);
		} else {
			exportFormatItem.setSelection(true);
		}

		shellFormatItem
				.addSelectionListener(new MongoShellFormatListener(this));

		simpleFormatItem
				.addSelectionListener(new SimpleMultilineFormatListener(this));

		exportFormatItem
				.addSelectionListener(new MongoExportFormatListener(this));
	}

	/**
	 * Item index order must match the encoding used by updateTypeMenuSelection.
	 */
	private void addTypeMenuItems(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);

		this.typeItems = new AcceleratorMenuItem[4];

		this.typeItems[0] = new AcceleratorMenuItem(menu, SWT.RADIO);
		this.typeItems[0].setText("Do not show type icons and colors");

		this.typeItems[1] = new AcceleratorMenuItem(menu, SWT.RADIO);
		this.typeItems[1].setText("Show type icons");

		this.typeItems[2] = new AcceleratorMenuItem(menu, SWT.RADIO);
		this.typeItems[2].setText("Show type colors");

		this.typeItems[3] = new AcceleratorMenuItem(menu, SWT.RADIO);
		this.typeItems[3].setText("Show type icons and colors");

		// Runs before the listeners are attached, so setting the initial selection fires none of
		// them.
		updateTypeMenuSelection();

		MenuItem[] typeItems = this.typeItems;
		for (MenuItem c : typeItems) {
			c.addSelectionListener(new ViewOptionsChangedListener(this));
		}
	}

	/**
	 * Settings from properties are used only until the views exist; after that the view's own
	 * flags win. The tree uses its key-label and value-label flags for icons and colors.
	 */
	private void updateTypeMenuSelection() {
		int selIndex = 0;

		boolean showIcons = false;
		boolean showColors = false;

		if (isTableView()) {
			showIcons = AppProperties.getInstance().isShowTypeIconsTableView();
			if (viewHolder != null) {
				showIcons = viewHolder.getTableView().isShowIcons();
			}
			showColors = AppProperties.getInstance()
					.isShowTypeColorsTableView();
			if (viewHolder != null) {
				showColors = viewHolder.getTableView().isShowColors();
			}
		} else if (isTreeView()) {
			showIcons = AppProperties.getInstance().isShowTypeIconsTreeView();
			if (viewHolder != null) {
				showIcons = viewHolder.getTreeView().isShowKeyLabels();
			}
			showColors = AppProperties.getInstance().isShowTypeColorsTreeView();
			if (viewHolder != null) {
				showColors = viewHolder.getTreeView().isShowValueLabels();
			}
		}

		// index: 0 none, 1 icons, 2 colors, 3 icons and colors
		if (showIcons) {
			selIndex = 1;
		}

		if (showColors) {
			selIndex += 2;
		}

		for (int i = 0; i < typeItems.length; i++) {
			typeItems[i].setSelection(selIndex == i);
		}
	}

	/**
	 * TREE_VIEW, TABLE_VIEW and JSON_VIEW map to combo indices 0, 1 and 2; other modes leave the
	 * combo unchanged.
	 */
	protected void selectViewTab(DisplayMode mode) {
		switch (mode) {
		case TREE_VIEW:
			viewTypeCombo.select(0);
			break;
		case TABLE_VIEW:
			viewTypeCombo.select(1);
			break;
		case JSON_VIEW:
			viewTypeCombo.select(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false without switching while busy. Selection events are off during the switch so
	 * showing the tree is not reported as a selection. The default view is saved only when the
	 * tree was not already active and updateDefault is set.
	 */
	@Override
	public boolean showTree(boolean updateDefault) {

		if (busy) {
			return false;
		}

		boolean tabChanged = !viewHolder.isTreeActive();

		viewHolder.setSelectionEventsEnabled(false);
		viewHolder.showTreeView();
		viewHolder.setSelectionEventsEnabled(true);

		selectViewMode(ViewMode.TREE);

		if (tabChanged && updateDefault) {
			AppProperties.getInstance()
					.setDefaultDocumentsView(DisplayMode.TREE_VIEW);
			AppProperties.getInstance().save();
		}

		updateTypeMenuSelection();

		return true;
	}

	/**
	 * Same rules as showTree, for the table view.
	 */
	@Override
	public boolean showTable(boolean updateDefault) {

		if (busy) {
			return false;
		}

		boolean tabChanged = !viewHolder.isTableActive();

		viewHolder.setSelectionEventsEnabled(false);
		viewHolder.showTableView();
		viewHolder.setSelectionEventsEnabled(true);

		selectViewMode(ViewMode.TABLE);

		if (tabChanged && updateDefault) {
			AppProperties.getInstance()
					.setDefaultDocumentsView(DisplayMode.TABLE_VIEW);
			AppProperties.getInstance().save();
		}

		updateTypeMenuSelection();

		return true;
	}

	/**
	 * Same rules as showTree, for the JSON view, without suppressing selection events.
	 */
	@Override
	public boolean showJson(boolean updateDefault) {

		if (busy) {
			return false;
		}

		boolean tabChanged = !viewHolder.isJsonActive();

		viewHolder.showJsonView();

		selectViewMode(ViewMode.JSON);

		if (tabChanged && updateDefault) {
			AppProperties.getInstance()
					.setDefaultDocumentsView(DisplayMode.JSON_VIEW);
			AppProperties.getInstance().save();
		}

		updateTypeMenuSelection();

		return true;
	}

	/**
	 * Before the views exist, the answer comes from the saved default view.
	 */
	public boolean isTreeView() {
		if (viewHolder != null) {
			return viewHolder.isTreeActive();
		}

		return AppProperties.getInstance().getDefaultDocumentsView() == DisplayMode.TREE_VIEW;
	}

	public boolean isTableView() {
		if (viewHolder != null) {
			return viewHolder.isTableActive();
		}

		return AppProperties.getInstance().getDefaultDocumentsView() == DisplayMode.TABLE_VIEW;
	}

	/**
	 * Before the views exist, the tree counts as available.
	 */
	public boolean isTreeViewAvailable() {
		if (viewHolder != null) {
			return viewHolder.isTreeViewAvailable();
		}

		return true;
	}

	/**
	 * Has no fallback, so it needs viewHolder to exist.
	 */
	public boolean isJsonView() {
		return viewHolder.isJsonActive();
	}

	/**
	 * Checked tree, table, JSON in that order; with none active the saved default is returned.
	 */
	public DisplayMode currentViewType() {
		if (isTreeView()) {
			return DisplayMode.TREE_VIEW;
		}
		if (isTableView()) {
			return DisplayMode.TABLE_VIEW;
		}
		if (isJsonView()) {
			return DisplayMode.JSON_VIEW;
		}

		return AppProperties.getInstance().getDefaultDocumentsView();
	}

	/**
	 * First and previous also need pageOffset > 0, and next also needs a page that is not the
	 * last, so enabling never lights a button that has nowhere to go.
	 */
	public void setNavEnabled(boolean enabled) {
		if (!SwtHelper.isWidgetNullOrDisposed(firstPageItem))
			firstPageItem.setEnabled(enabled && pageOffset > 0);
		if (!SwtHelper.isWidgetNullOrDisposed(prevPageItem))
			prevPageItem.setEnabled(enabled && pageOffset > 0);
		if (!SwtHelper.isWidgetNullOrDisposed(nextPageItem))
			nextPageItem.setEnabled(enabled && !isLastPage());
		if (!SwtHelper.isWidgetNullOrDisposed(pageSizeCombo))
			pageSizeCombo.setEnabled(enabled);
		if (!SwtHelper.isWidgetNullOrDisposed(countWidget))
			countWidget.setEnabled(enabled);
	}

	/**
	 * The page is last when its final row reaches the last cached index. Example: offset 40, 10 rows,
	 * last cached index 49 gives 49 >= 49, true. A streaming task that still has rows keeps next enabled.
	 */
	protected boolean isLastPage() {
		boolean isLast = pageOffset + countPageDocuments() - 1 >= resultsCache
				.getLastIndex();

		// for streamed queries
		if (queryTask != null) {
			isLast = isLast && !queryTask.hasMore();
		}

		return isLast;
	}

	/**
	 * True only once the task has delivered all its results.
	 */
	protected boolean hasPendingResult() {
		return queryTask != null && queryTask.isFinished();
	}

	/**
	 * Default shows the range from the cache; a subclass may fetch instead.
	 */
	public void displayPage(int offset, int limit) {
		showResults(offset, limit);
	}

	/**
	 * Empty hook; note the argument order is limit then offset, as perform passes pageSize and
	 * pageOffset.
	 */
	public void requestDocuments(int limit, int offset) {
	}

	/**
	 * Drops all cached and inserted rows and cancels the streaming task.
	 */
	protected void resetResults() {
		resultsCache.clear();
		addedDocs.clear();
		cancelQuery();
	}

	/**
	 * Needs viewHolder, so it is called from initializeView after the views exist.
	 */
	protected void attachViewListeners() {
		viewHolder.getTreeView().addContextMenuListener(new DocumentMenuListener(this));
		viewHolder.getTableView().addListener(new MenuEventHandler(this));
		viewHolder.getJsonView().getContextMenu()
				.addMenuListener(new JsonMenuShownListener(this));
	}

	protected boolean showsTopBar() {
		return true;
	}

	/**
	 * Shows or hides the bottom status panel; a hidden panel gives its space to the views.
	 */
	public void setStatusBarVisible(boolean visible) {
		if (SwtHelper.isWidgetNullOrDisposed(contentComposite)) {
			return;
		}
		contentComposite.setVisible(visible);
		// Only GridData has an exclude flag; other layout data just hides the panel without
		// freeing its space.
		if (contentComposite.getLayoutData() instanceof GridData) {
			((GridData) contentComposite.getLayoutData()).exclude = !visible;
		}
		layout(true, true);
	}

	/**
	 * Builds the bottom status panel.
	 *
	 * @param parent
	 * @return
	 */
	protected Composite buildContentArea(Composite parent) {
		// Rebuilding disposes any previous panel first, so there is at most one.
		if (contentComposite != null) {
			contentComposite.dispose();
		}

		contentComposite = SwtHelper.createSizedCompositeWithFlag(parent, 5,
				showsTopBar());

		cancelToolBar = new ToolBar(contentComposite, SWT.FLAT);

		cancelToolBar.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.BEGINNING, SWT.CENTER)
				.grab(false, false)
				.create());

		ToolItem cancelButton = new ToolItem(cancelToolBar, SWT.PUSH);
		cancelButton.setImage(cancelIcon);
		// The cancel button stays hidden until showStatusNow shows it.
		cancelToolBar.setVisible(false);

		cancelButton.addSelectionListener(new CancelOperationListener(this));

		progressComposite = new Composite(contentComposite, SWT.NONE);
		progressComposite.setLayoutData(
				LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1)
						.grab(false, false).create());

		progressComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0)
				.extendedMargins(0, 0, 0, 0).create());

		statusLabel = new Label(contentComposite, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.span(1, 1).grab(true, false).create());

		// The count widget is added only when a subclass returns true from hasProgressWidget.
		if (hasProgressWidget()) {
			addProgressWidget();
		}

		progressPresenter = new ProgressPresenter(contentComposite, SWT.NONE).build();

		return contentComposite;
	}

	/**
	 * Adds three columns before its three children: a separator, the count widget and another
	 * separator.
	 */
	private void addProgressWidget() {
		((GridLayout) contentComposite.getLayout()).numColumns += 3;

		new Label(contentComposite, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(LayoutDataBuilder.swtDefaults()
				.hint(8, 16)
				.align(SWT.CENTER, SWT.CENTER)
				.grab(false, false).create());

		countWidget = new CountWidget(contentComposite, SWT.NONE,
				new CountDocumentsListener(this));
		countWidget.setLayoutData(LayoutDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.create());
		countWidget.setLayout(PopupUtils.createGridLayout(1));
		countWidget.setEnabled(false);

		new Label(contentComposite, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(LayoutDataBuilder.swtDefaults()
				.hint(8, 16)
				.align(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.create());
	}

	protected boolean hasProgressWidget() {
		return false;
	}

	/**
	 * Default returns null, which startCountDocuments stores as the current operation.
	 */
	protected DocumentChange createCountOperation(boolean continueCount,
			TriConsumer countResult) throws Exception {
		return null;
	}

	/**
	 * The callback's raw arguments are cast to the operation, the count and the error; onCountDone
	 * ignores results whose operation is no longer current.
	 */
	protected void startCountDocuments(boolean continueCount) {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy",
					"Previous operation still running!");
			return;
		}

		try {
			setCurrentOperation(createCountOperation(continueCount,
					(operation, count, error) -> onCountDone(continueCount, (DocumentChange) operation,
							(Long) count, (Throwable) error)));
		} catch (Exception e) {
			showException(e);
			return;
		}

		// The status is not delayed. startStatus resets operationPending, so both flags are set
		// after it.
		startStatus("Counting documents", true, false);

		operationPending = true;
		refreshPending = true;
	}

	protected void clearCountWidget() {
		if (!SwtHelper.isWidgetNullOrDisposed(countWidget)) {
			countWidget.clear();
			contentComposite.layout(true, true);
		}
	}

	protected void showCount(long count) {
		if (!SwtHelper.isWidgetNullOrDisposed(countWidget)) {
			countWidget.setCount(count);
			contentComposite.layout(true, true);
		}
	}

	protected void onContentReset() {
	}

	/**
	 * With an operation controller, wraps target in a new background task, stores it in operation
	 * and returns it; otherwise the panel itself is the sink.
	 */
	private LogSink attachOperation(LogSink target,
			String label, String... metaInfo) {
		if (operationFactory != null) {
			operation = operationFactory.newBuilder()
					.delegate(target)
					.title(label)
					.options(TaskOption.ADD_PROGRESS_AT_END)
					.details(metaInfo)
					.build();

			return operation;
		}
		return this;
	}

	/**
	 * Can be called from any thread; the update runs on the UI thread and is ignored once the
	 * panel is disposed or finishOperation has cleared busy.
	 */
	@Override
	public void onProgress(long finishedOperations, long totalOperations) {
		SwtHelper.runOnUi(() -> {

			if (isDisposed()) {
				return;
			}

			if (!busy) {
				return;
			}

			if (progressBar != null && !progressBar.isDisposed()) {

				progressBar.setSelection(Percentage.percent(finishedOperations,
						totalOperations));

				// With nothing finished the bar becomes indeterminate; the first finished unit
				// swaps it back to a determinate bar that shows the percentage.
				if (finishedOperations == 0L) {
					statusLabel.setText("Waiting for database...");

					// switch to an indeterminate bar while nothing is done yet
					if ((progressBar.getStyle() & SWT.INDETERMINATE) == 0) {
						progressBar.dispose();
						progressBar = new ProgressBar(progressComposite,
								SWT.HORIZONTAL | SWT.INDETERMINATE);
						progressBar.setLayoutData(LayoutDataBuilder.fillDefaults()
								.align(SWT.FILL, SWT.FILL)
								.span(1, 1)
								.grab(true, false)
								.create());
						progressComposite.layout(true);
					}

				} else {
					if ((progressBar.getStyle() & SWT.INDETERMINATE) != 0) {
						progressBar.dispose();
						progressBar = new ProgressBar(progressComposite,
								SWT.HORIZONTAL);
						progressBar.setLayoutData(LayoutDataBuilder.fillDefaults()
								.align(SWT.FILL, SWT.FILL)
								.span(1, 1)
								.grab(true, false)
								.create());
						progressComposite.layout(true);
					}

					// Example: status "Importing documents from clipboard" followed by the
					// formatter's text for finished out of total.
					statusLabel.setText(String.format("%s %s", statusMessage,
							byteFormatter.formatProgress(finishedOperations,
									totalOperations)));
				}

			}
		});
	}

	/**
	 * Delayed, so operations that end within the delay never show a status.
	 */
	protected void showBusy(String title) {
		showStatus(title, true);
	}

	/**
	 * Clears the status line before a new operation.
	 */
	protected void clearStatus() {
		statusLabel.setText("");
		hasResult = false;
	}

	protected void showStatus(String title, boolean showProgress) {
		startStatus(title, showProgress, true);
	}

	/**
	 * Example: two calls in a row leave statusGeneration at g+2; the first delayed thread is
	 * interrupted, and even if it had already posted its display, showStatusNow ignores it because
	 * the generation changed.
	 */
	public void startStatus(String title, boolean showProgress,
			boolean delayed) {
		// cancel existing timer
		if (statusThread != null) {
			statusThread.interrupt();
		}

		// Controls and views are disabled at once, even when the status itself appears later.
		clearOperationWidgets();

		// keep UI thread reference
		Display display = this.getDisplay();

		// increase generation because this might be reused
		final int generation = ++statusGeneration;

		// save values
		statusMessage = title;
		// operationPending is cleared here, so callers that need it set it after this call.
		operationPending = false;
		busy = true;
		hasResult = false;

		// start timer for delayed displays
		if (delayed) {
			Runnable runnable = () -> {

				// exit if sleep was interrupted
				try {
					// The delay is 500 ms; an interrupt during the sleep ends the thread without
					// showing anything.
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					return;
				}

				// exit if run after cancel is called.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				display.asyncExec(() -> showStatusNow(generation, showProgress));
			};

			statusThread = new NamedThread(runnable,
					"DelayedStatusPresenter " + generation);
			statusThread.start();
		} else {
			statusThread = null;
			showStatusNow(generation, showProgress);
		}
	}

	/**
	 * Shows the status label, a progress bar 250 scaled pixels wide and the cancel button, but
	 * only if no later startStatus or finishOperation has changed the generation. withProgress
	 * gives an indeterminate bar.
	 */
	protected void showStatusNow(int generation, boolean withProgress) {

		if (isDisposed()) {
			return;
		}

		if (statusGeneration == generation) {
			if (progressBar != null && !progressBar.isDisposed()) {
				progressBar.dispose();
			}

			statusLabel.setText(statusMessage);
			GridData prodata = (GridData) progressComposite.getLayoutData();
			prodata.widthHint = SwtHelper.scaleX(250);
			progressComposite.setLayoutData(prodata);
			progressComposite.setVisible(true);

			int style = SWT.HORIZONTAL;

			if (withProgress) {
				style |= SWT.INDETERMINATE;
			}

			progressBar = new ProgressBar(progressComposite, style);
			progressBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
					.span(1, 1).grab(true, false).create());
			GridData cancelData = (GridData) cancelToolBar.getLayoutData();
			cancelData.widthHint = SWT.DEFAULT;
			cancelToolBar.setLayoutData(cancelData);
			cancelToolBar.setVisible(true);
			contentComposite.layout(true);
		}
	}

	@Override
	public String getDatabaseName() {
		return database;
	}

	public void setDatabaseName(String database) {
		this.database = database;
	}

	public String getCollectionName() {
		return collection;
	}

	public void setCollectionName(String collection) {
		this.collection = collection;
	}

	/**
	 * Like the combo's own edits, this does not start a query; setText still fires the modify
	 * listener.
	 */
	public void setPageSizeValue(int pageSize) {
		this.pageSize = pageSize;

		if (!SwtHelper.isWidgetNullOrDisposed(pageSizeCombo)) {
			pageSizeCombo.setText("" + pageSize);
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * While busy, the menu is built from a default state made from the panel, not from the current
	 * selection.
	 */
	public void populateMenu(Menu menu) {
		DocsViewState state = new DocsViewState(this);

		if (!busy) {
			state = viewHolder.getSelectionInfo();
		}

		configureMenu(menu, state);
	}

	/**
	 * May be overridden by derived classes in order to perform actions before a tool item or menu
	 * action is executed.
	 */
	public void prepareAction() {
	}

	public DocsViewState currentMenuState() {
		DocsViewState state = new DocsViewState(this);

		if (!busy) {
			state = viewHolder.getSelectionInfo();
		}

		return state;
	}

	/**
	 * Refuses while busy. In the JSON view it only selects all console text and leaves selection
	 * null, so nothing is written to the clipboard here.
	 */
	public void copySelection(FieldName targetFieldName) {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocsViewState state = currentMenuState();

		String selection = null;

		if (isJsonView()) {
			viewHolder.getJsonView().getConsoleModel().getViewer().getTextWidget().selectAll();
		} else if (state.isCopyValue()) {
			DocumentField target = viewHolder.getFocusedNode();
			// One focused value is formatted with the requested name form; several selected items
			// are formatted together.
			selection = documentOperations.formatForClipboard(target, targetFieldName);
		} else if (state.isCopyMultipleValues()) {
			List items = viewHolder.getSelectedItems();

			if (items == null || items.size() < 1) {
				return;
			}

			selection = documentOperations.selectionToClipboard(items);
		}

		if (selection != null) {
			try {
				// write to clipboard
				TextTransfer plainTextTransfer = TextTransfer.getInstance();
				// A clipboard is created and disposed for each copy; any failure is logged and
				// shown in a dialog.
				Clipboard cb = new Clipboard(getDisplay());
				cb.setContents(new Object[] { selection },
						new Transfer[] { plainTextTransfer });
				cb.dispose();
			} catch (Throwable t) {
				String message = "Failed to copy selection to clipboard:\n\n"
						+ t.getMessage();
				Logger.error(message);
				MessageDialogs.showConfirm(getShell(), "Copy Selection", message);
			}
		}
	}

	/**
	 * Exports the root documents of the selected items as JSON to the clipboard asynchronously,
	 * with the panel as progress sink; operationPending is set after showStatus because
	 * startStatus clears it.
	 */
	@Override
	public void copyDocumentsToClipboard() {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocsViewState state = currentMenuState();

		if (state.isCopyDoc() || state.isCopyMultipleDocs()) {

			List items = viewHolder.getSelectedItems();

			if (items == null || items.size() < 1) {
				return;
			}

			FormattedSink writer = new FormattedSink(
					new JsonWriter(new JsonFormatOptions()),
					new ClipboardTarget(getShell()));

			DocumentListSource source = new DocumentListSource(
					new ArrayList<>(
							MongoDocsEditor.getRootDocuments(items)));

			TransferRunner taskSpec = new TransferRunner("Selected documents", source, writer);

			setCurrentOperation(exporter.exportDocumentsAsync(taskSpec, this, false));

			showStatus("Copying documents to clipboard", false);

			operationPending = true;
		}
	}

	/**
	 * Delegates to the table view, and does nothing when the table control has not been created.
	 */
	final void copyDocumentsAsCsv(boolean escape) {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocsViewState state = currentMenuState();

		if (state.isCopyDocCsv() || state.isCopyMultipleDocsCsv()) {
			DocsViewHost dtv = viewHolder.getTableView();
			if (!SwtHelper.isWidgetNullOrDisposed(dtv)) {

				// try to retrieve table
				Optional tableOpt = dtv.getTable();

				// if table doesn't exist, bail out
				if (tableOpt.isEmpty()) {
					return;
				}

				try {
					((DocsTableView) tableOpt.get()).copyAsCsv(escape);
				} catch (Exception e1) {
					MessageDialogs.showErrorWithCause(getShell(),
							"Copy Documents To Clipboard as CSV",
							"Copying operation failed", e1);
					Logger.error(e1);
				}
			}
		}
	}

	/**
	 * Same checks as copyDocumentsAsCsv but copies as RTF.
	 */
	final void copyDocumentsForExcel(boolean escape) {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocsViewState state = currentMenuState();

		if (state.isCopyDocCsv() || state.isCopyMultipleDocsCsv()) {
			DocsViewHost dtv = viewHolder.getTableView();
			if (!SwtHelper.isWidgetNullOrDisposed(dtv)) {

				// try to retrieve table
				Optional tableOpt = dtv.getTable();

				// if table doesn't exist, bail out
				if (tableOpt.isEmpty()) {
					return;
				}

				try {
					((DocsTableView) tableOpt.get()).copyAsRtf(escape);
				} catch (Exception e1) {
					MessageDialogs.showErrorWithCause(getShell(),
							"Copy Documents To Clipboard for Excel",
							"Copying operation failed", e1);
					Logger.error(e1);
				}
			}
		}
	}

	/**
	 * Basic checking for a read-only lock block
	 *
	 * Show warning window if it is and then return true
	 *
	 * @param operationName, the name of the operation shown in the
	 * warning dialog
	 * @return true if read-only lock is enabled
	 */
	public boolean rejectIfReadOnly(String operationName) {
		if (isReadOnly()) {
			MessageDialogs.showWarning(
					getShell(),
					"Read-Only Lock",
					String.format("Read-only lock has been enabled, %s is not allowed.", operationName));

			return true;
		}

		return false;
	}

	/**
	 * Outside the JSON view pasting goes through pasteJsonFromClipboard, which imports clipboard JSON.
	 */
	public void pasteDocuments() {
		if (rejectIfReadOnly("pasting documents")) {
			return;
		}

		if (isJsonView()) {
			// In the JSON view the clipboard text is pasted into the console instead of being
			// imported.
			viewHolder.getJsonView().getConsoleModel().pasteSelection();
		} else {
			pasteJsonFromClipboard();
		}
	}

	@Override
	public void pasteJsonFromClipboard() {
		if (rejectIfReadOnly("pasting documents")) {
			return;
		}

		pasteFromClipboard(ExportFormat.JSON_MONGO_SHELL,
				InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
	}

	/**
	 * Refuses while busy, asks for confirmation, then imports only when the clipboard has text and
	 * the format is a JSON format; otherwise it shows an error.
	 */
	public void pasteFromClipboard(ExportFormat exportFormat,
			InsertionMode insertMode) {

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		if (!MessageDialogs.showConfirm(getShell(), "Paste Documents",
				"Import documents from clipboard?")) {
			return;
		}

		ClipboardSource cb = ClipboardSource.fromDisplay(getDisplay());

		// make sure content is present
		if (cb.readText() != null && exportFormat.isJson) {

			// Metadata lines name the target namespace with the connection's short form and the
			// clipboard as source.
			LogSink queryTarget = attachOperation(this,
					"Import Documents",
					String.format("Target: %s.%s @ %s", database, collection,
							getConnection().getConnectionInfo().toShortString()),
					"Source: clipboard");

			TransferRunner taskSpec = JobFactory.createJob(cb, getConnection(),
					database, collection, insertMode);
			DocumentChange importOperation = exporter.importDocuments(taskSpec, queryTarget);
			setCurrentOperation(importOperation);
			// Remembering the paste lets flush reload the view once this import ends.
			pasteOperation = importOperation;
			// When no controller exists, queryTarget is the panel and this sets the current
			// operation again.
			queryTarget.setOwner(importOperation);
			showStatus("Importing documents from clipboard", false);

			// Set after showStatus, because startStatus clears it.
			operationPending = true;
			return;
		}

		showError("Import Documents",
				new Exception("Clipboard doesn't contain JSON text"));
	}

	/**
	 * With no selected document this returns true; a selected document without an _id node returns
	 * false, which disables the edit items.
	 */
	public boolean hasDocumentId() {
		boolean hasId = true;
		RootDocument selection = viewHolder.getSelectedDocument();
		if (selection != null) {
			hasId = selection.getIdNode() != null;
		}
		return hasId;
	}

	/**
	 * Table view goes to addElementToSelectedArray, other views to addToFocusedNode.
	 */
	public void addFieldOrElement() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		// The table view adds to the selected array cell; the tree and JSON views add to the
		// focused node.
		if (viewHolder.isTableActive()) {
			addElementToSelectedArray();
		} else {
			addToFocusedNode();
		}
	}

	@Override
	public void onDocumentRemoved(DocumentField removed) {
		onDocumentRemovedEvent(removed);
	}

	/**
	 * Builds the context menu for the given state: Field and Document submenus, a separator, JSON
	 * console items, the Copy submenu, paste, expand and collapse, reference and column
	 * navigation, view items, query builder, refresh and finally the update and remove dialogs.
	 */
	protected void buildContextMenu(Menu menu, DocsViewState state) {
		// Computed once; every editing item is disabled when the selected document lacks an _id.
		boolean canEdit = hasDocumentId();
		int menuIndex = 0;

		// skip field menu for multiple selections outside of the tree view
		if (!state.isRemoveMultiple() || isTreeView()) {

			boolean fieldHasItems = false;
			// Submenus are created with explicit indices so the separator below can be inserted
			// right after them.
			DocsPanel fieldMenu = SwtHelper.createMenuEntryWithId(menu,
					state.isAddElement() ? "Array Element" : "Field",
					IconRegistry.getIcon(IconKey.Field), Integer.valueOf(menuIndex));
			menuIndex++;

			// value
			if (state.isEditValue()) {
				MenuItem editValueItem = new AcceleratorMenuItem(fieldMenu.menu,
						SWT.PUSH);
				editValueItem.setText("Edit Value / Type...");
				editValueItem.setEnabled(canEdit);
				editValueItem.setAccelerator(SWT.MOD1 + 'E');
				editValueItem.setImage(IconRegistry.getIcon(IconKey.FieldEdit));
				editValueItem.addSelectionListener(new EditValueListener(this));
				fieldHasItems = true;
			} else if (state.isAddNewValue()) {
				MenuItem editElementItem = new AcceleratorMenuItem(
						fieldMenu.menu, SWT.PUSH);
				editElementItem.setText("Edit Value / Type...");
				editElementItem.setEnabled(canEdit);
				editElementItem.setAccelerator(SWT.MOD1 + 'E');
				editElementItem
						.setImage(IconRegistry.getIcon(IconKey.FieldEdit));
				editElementItem.addSelectionListener(new EditElementListener(this));
				fieldHasItems = true;
			}

			// removal
			if (state.isRemoveField()) {
				MenuItem removeItem = new AcceleratorMenuItem(fieldMenu.menu,
						SWT.PUSH);
				removeItem.setText("Remove Field...");
				removeItem.setAccelerator(SWT.DEL);
				removeItem.setEnabled(canEdit);
				removeItem.setImage(blankIcon);
				removeItem.addSelectionListener(new RemoveFieldListener(this));
				fieldHasItems = true;
			} else if (state.isRemoveMultiple()) {
				MenuItem removeItem = new AcceleratorMenuItem(
						fieldMenu.menu, SWT.PUSH);
				removeItem.setText("Remove Fields...");
				removeItem.setEnabled(canEdit);
				removeItem.setImage(blankIcon);
				removeItem.addSelectionListener(new RemoveFieldsListener(this));
				fieldHasItems = true;
			} else if (state.isRemoveElement()) {
				MenuItem removeItem = new AcceleratorMenuItem(
						fieldMenu.menu, SWT.PUSH);
				removeItem.setText("Remove Element...");
				removeItem.setAccelerator(SWT.DEL);
				removeItem.setEnabled(canEdit);
				removeItem.setImage(blankIcon);
				removeItem.addSelectionListener(new RemoveElementListener(this));
			}

			if (state.isRenameKey()) {
				MenuItem edit = new AcceleratorMenuItem(fieldMenu.menu,
						SWT.PUSH);
				edit.setText("Rename Field...");
				edit.setEnabled(canEdit);
				edit.setAccelerator(SWT.SHIFT + SWT.F2);
				edit.setImage(blankIcon);
				edit.addSelectionListener(new RenameFieldListener(this));
				fieldHasItems = true;
			}

			// add element
			if (state.isAddElement()) {
				MenuItem addField = new AcceleratorMenuItem(fieldMenu.menu,
						SWT.PUSH);
				addField.setText("Add Element...");
				addField.setEnabled(canEdit);
				addField.setAccelerator(SWT.MOD1 + 'K');
				addField.setImage(IconRegistry.getIcon(IconKey.FieldAdd));
				addField.addSelectionListener(new AddElementListener(this));
				fieldHasItems = true;
			} else if (state.isAddKey()) {
				MenuItem addField = new AcceleratorMenuItem(fieldMenu.menu,
						SWT.PUSH);
				addField.setText("Add Field/Value...");
				addField.setEnabled(canEdit);
				addField.setAccelerator(SWT.MOD1 + 'K');
				addField.setImage(IconRegistry.getIcon(IconKey.FieldAdd));
				addField.addSelectionListener(new AddFieldListener(this));
				fieldHasItems = true;
			} else if (state.isAddColumn()) {
				MenuItem addField2 = new AcceleratorMenuItem(fieldMenu.menu,
						SWT.PUSH);
				addField2.setText("Add Field (Column)...");
				addField2.setEnabled(canEdit);
				addField2.setAccelerator(SWT.MOD1 + 'K');
				addField2.setImage(IconRegistry.getIcon(IconKey.FieldAdd));
				addField2.addSelectionListener(new AddColumnListener(this));
				fieldHasItems = true;
			}

			if (state.isBinaryField()) {
				AcceleratorMenuItem.createWithIcon(
						"Save to File...", fieldMenu.menu,
						event -> saveBinaryToFile());
				AcceleratorMenuItem.createWithIcon(
						"Load from File...", fieldMenu.menu,
						event -> loadBinaryFromFile());
				fieldHasItems = true;
			}

			// A submenu that received no items gets a disabled header instead of an empty submenu.
			if (!fieldHasItems) {
				fieldMenu.headerItem.setEnabled(false);
			}
		}

		// document menu
		boolean docHasItems = false;
		DocsPanel docMenu = SwtHelper.createMenuEntryWithId(menu,
				"Document", IconRegistry.getIcon(IconKey.Document),
				Integer.valueOf(menuIndex));
		menuIndex++;

		// insert document
		if (state.isAddDoc()) {
			MenuItem addItem = new AcceleratorMenuItem(docMenu.menu,
					SWT.PUSH);
			addItem.setText("Insert Document...");
			addItem.setAccelerator(SWT.MOD1 + 'D');
			addItem.setImage(IconRegistry.getIcon(IconKey.DocumentAdd));
			addItem.setEnabled(canEdit);
			addItem.addSelectionListener(new InsertDocumentListener(this));
			docHasItems = true;
		}

		// remove document
		if (state.isDeleteDoc()) {
			MenuItem removeItem = new AcceleratorMenuItem(docMenu.menu,
					SWT.PUSH);
			removeItem.setText("Remove Document...");
			removeItem.setAccelerator(SWT.SHIFT + SWT.DEL);
			removeItem.setEnabled(canEdit);
			removeItem.setImage(blankIcon);
			removeItem
					.addSelectionListener(new RemoveDocumentListener(this));
			docHasItems = true;
		} else if (state.isRemoveMultiple()) {
			MenuItem removeSelectedItems = new AcceleratorMenuItem(docMenu.menu,
					SWT.PUSH);
			removeSelectedItems.setText("Remove Selected Documents...");
			removeSelectedItems.setAccelerator(SWT.DEL);
			removeSelectedItems.setEnabled(canEdit);
			removeSelectedItems.setImage(blankIcon);
			removeSelectedItems
					.addSelectionListener(new RemoveSelectedDocumentsListener(this));
			docHasItems = true;
		}

		// view document
		if (state.isViewJson()) {
			MenuItem viewItem = new AcceleratorMenuItem(docMenu.menu,
					SWT.PUSH);
			viewItem.setText("View Document (JSON)...");
			viewItem.setAccelerator(SWT.F3);
			viewItem.setImage(IconRegistry.getIcon(IconKey.DocumentView));
			viewItem.addSelectionListener(new ViewDocumentListener(this));
			docHasItems = true;
		}

		// edit document
		if (state.isEditJson()) {
			MenuItem editItem = new AcceleratorMenuItem(docMenu.menu,
					SWT.PUSH);
			editItem.setText("Edit Document (JSON)...");
			editItem.setAccelerator(SWT.MOD1 + 'J');
			editItem.setEnabled(canEdit);
			editItem.setImage(IconRegistry.getIcon(IconKey.DocumentEdit));
			editItem.addSelectionListener(new EditDocumentListener(this));
			docHasItems = true;
		}

		if (!docHasItems) {
			docMenu.headerItem.setEnabled(false);
		}

		// The separator goes at index menuIndex, directly after the Field and Document entries.
		if (menuIndex > 0) {
			new MenuItem(menu, SWT.SEPARATOR, menuIndex);
			menuIndex++;
		}

		if (viewHolder.isJsonActive()) {
			viewHolder.getJsonView().getConsoleModel().addMenuItems(menu);
		}

		// copy menu
		boolean copyHasItems = false;
		DocsPanel copyMenu = SwtHelper.createMenuEntry(menu, "Copy",
				copyIcon);

		// In the JSON view the console's own copy item comes first and counts as content for the
		// Copy submenu.
		if (viewHolder.isJsonActive()) {
			viewHolder.getJsonView().getConsoleModel().addCopyItem(copyMenu.menu, "&Copy Text Selection");
			copyHasItems = true;
		}

		if (state.isCopyValue()) {
			MenuItem copy = new AcceleratorMenuItem(copyMenu.menu,
					SWT.PUSH);
			copy.setText("Copy Value As Text");
			copy.setAccelerator(SWT.MOD1 + 'C');
			copy.setImage(copyIcon);
			copy.addSelectionListener(new CopyValueAsTextListener(this));

			MenuItem copyValue = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyValue.setText("Copy Value");
			copyValue.setAccelerator(SWT.SHIFT + SWT.ALT + 'C');
			copyValue.setImage(blankIcon);
			copyValue.addSelectionListener(new CopyValueListener(this));

			MenuItem copyField = new AcceleratorMenuItem(copyMenu.menu,
					SWT.PUSH);
			copyField.setText("Copy Field");
			copyField.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyField.setImage(blankIcon);
			copyField.addSelectionListener(new CopyFieldListener(this));

			MenuItem copyFieldName = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyFieldName.setText("Copy Field Name");
			copyFieldName.setAccelerator(SWT.MOD1 + SWT.SHIFT + SWT.ALT + 'C');
			copyFieldName.setImage(blankIcon);
			copyFieldName
					.addSelectionListener(new CopyFieldNameListener(this));

			new AcceleratorMenuItem(copyMenu.menu, SWT.SEPARATOR);
			copyHasItems = true;
		} else if (state.isCopyMultipleValues()) {
			MenuItem copy = new AcceleratorMenuItem(copyMenu.menu,
					SWT.PUSH);
			copy.setText("Copy Selected Items");
			copy.setAccelerator(SWT.MOD1 + 'C');
			copy.setImage(copyIcon);
			copy.addSelectionListener(new CopySelectedItemsListener(this));

			new AcceleratorMenuItem(copyMenu.menu, SWT.SEPARATOR);
			copyHasItems = true;
		}

		// Document copy items follow the value items; each pair of branches is chosen from the
		// state flags in order.
		if (state.isCopyDoc()) {
			MenuItem copy = new AcceleratorMenuItem(copyMenu.menu,
					SWT.PUSH);
			copy.setText("Copy Document");
			copy.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
			copy.setImage(blankIcon);
			copy.addSelectionListener(new CopyDocumentListener(this));
			copyHasItems = true;
		} else if (state.isCopyMultipleDocs()) {
			MenuItem copyDocuments = new AcceleratorMenuItem(copyMenu.menu,
					SWT.PUSH);
			copyDocuments.setText("Copy Selected Documents");
			copyDocuments.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
			copyDocuments.setImage(blankIcon);
			copyDocuments
					.addSelectionListener(new CopySelectedDocumentsListener(this));
			copyHasItems = true;
		} else if (state.isCopyMultipleValues()) {
			MenuItem deepCopy = new AcceleratorMenuItem(copyMenu.menu,
					SWT.PUSH);
			deepCopy.setText("Copy Selected Items");
			deepCopy.setAccelerator(SWT.MOD1 + 'C');
			deepCopy.setImage(copyIcon);
			deepCopy.addSelectionListener(new CopySelectedItemsAndDocsListener(
					this));

			MenuItem copyDeep = new AcceleratorMenuItem(copyMenu.menu,
					SWT.PUSH);
			copyDeep.setText("Copy Selected Documents");
			copyDeep.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
			copyDeep.setImage(duplicateIcon);
			copyDeep.addSelectionListener(
					new CopySelectedDocsListener(this));
			copyHasItems = true;
		}

		// CSV and Excel copies, with and without headers, are offered only when the state allows
		// table copies.
		if (state.isCopyDocCsv()) {
			MenuItem copyAsCsv = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyAsCsv.setText("Copy Document as CSV");
			copyAsCsv.setImage(blankIcon);
			copyAsCsv.addSelectionListener(
					new CopyDocumentCsvListener(this));

			MenuItem copyAsCsv2 = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyAsCsv2.setText("Copy Document as CSV (no headers)");
			copyAsCsv2.setImage(blankIcon);
			copyAsCsv2.addSelectionListener(
					new CopyDocumentCsvNoHeadersListener(this));

			MenuItem copyAsExcel = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyAsExcel.setText("Copy Document for Excel");
			copyAsExcel.setImage(blankIcon);
			copyAsExcel.addSelectionListener(
					new CopyDocumentExcelListener(this));

			MenuItem copyAsExcel2 = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyAsExcel2.setText("Copy Document for Excel (no headers)");
			copyAsExcel2.setImage(blankIcon);
			copyAsExcel2.addSelectionListener(
					new CopyDocumentExcelNoHeadersListener(this));
			copyHasItems = true;
		} else if (state.isCopyMultipleDocsCsv()) {
			MenuItem copyDocumentsAsCsv = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyDocumentsAsCsv.setText("Copy Selected Documents as CSV");
			copyDocumentsAsCsv.setImage(blankIcon);
			copyDocumentsAsCsv.addSelectionListener(
					new CopySelectedCsvListener(this));

			MenuItem copyDocumentsAsCsv2 = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyDocumentsAsCsv2
					.setText("Copy Selected Documents as CSV (no headers)");
			copyDocumentsAsCsv2.setImage(blankIcon);
			copyDocumentsAsCsv2.addSelectionListener(
					new CopySelectedCsvNoHeadersListener(this));

			MenuItem copyAsExcel3 = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyAsExcel3.setText("Copy Selected Documents for Excel");
			copyAsExcel3.setImage(blankIcon);
			copyAsExcel3.addSelectionListener(
					new CopySelectedExcelListener(this));

			MenuItem copyAsExcel4 = new AcceleratorMenuItem(
					copyMenu.menu, SWT.PUSH);
			copyAsExcel4.setText("Copy Selected Documents for Excel (no headers)");
			copyAsExcel4.setImage(blankIcon);
			copyAsExcel4.addSelectionListener(
					new CopySelectedExcelNoHeadersListener(this));
			copyHasItems = true;
		}

		if (!copyHasItems) {
			copyMenu.headerItem.setEnabled(false);
		}

		if (state.isPasteDocument()) {
			MenuItem paste = new AcceleratorMenuItem(menu, SWT.PUSH);
			paste.setText("Paste Document(s)...");
			paste.setAccelerator(SWT.MOD1 + 'V');
			paste.setImage(pasteIcon);
			paste.addSelectionListener(new PasteDocumentsListener(this));
		}

		if (state.isExpand() || state.isCollapse()
				|| state.isExpandRecursive()) {
			new MenuItem(menu, SWT.SEPARATOR);
		}

		if (state.isExpand()) {
			MenuItem expand = new AcceleratorMenuItem(menu, SWT.PUSH);
			expand.setText("Expand");
			expand.setAccelerator(SWT.ARROW_RIGHT);
			expand.setImage(blankIcon);
			expand.addSelectionListener(new ExpandListener(this));
		}

		if (state.isExpandRecursive()) {
			MenuItem expandRecursively = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			expandRecursively.setText("Expand Recursively");
			expandRecursively.setAccelerator(SWT.ALT + SWT.ARROW_RIGHT);
			expandRecursively.setImage(blankIcon);
			expandRecursively.addSelectionListener(new ExpandRecursivelyListener(this));
		}

		if (state.isCollapse()) {
			MenuItem collapse = new AcceleratorMenuItem(menu, SWT.PUSH);
			collapse.setText("Collapse");
			collapse.setAccelerator(SWT.ARROW_LEFT);
			collapse.setImage(blankIcon);
			collapse.addSelectionListener(new CollapseListener(this));
		}

		if (state.isFollowId()) {
			new MenuItem(menu, SWT.SEPARATOR);

			MenuItem followRef = new AcceleratorMenuItem(
					menu, SWT.PUSH);
			followRef.setText("Follow Reference");
			followRef.setImage(blankIcon);
			followRef.setAccelerator(SWT.SHIFT + SWT.F7);
			followRef.addSelectionListener(new FollowReferenceListener(this));
		}

		if (state.isStepInto() || state.isStepIntoIndividually()
				|| state.isStepOut() || state.getEmbeddedFieldsMode().isPresent()) {
			new MenuItem(menu, SWT.SEPARATOR);
		}

		if (state.isStepInto()) {
			MenuItem stepIn = new AcceleratorMenuItem(menu, SWT.PUSH);
			stepIn.setText("Step Into Column");
			stepIn.setAccelerator(SWT.CR);
			stepIn.setImage(IconRegistry.getIcon(IconKey.TableColumn));
			stepIn.addSelectionListener(new StepIntoColumnListener(this));
			// Becomes the menu's default item, the one Enter triggers.
			menu.setDefaultItem(stepIn);
		}

		if (state.isStepIntoIndividually()) {
			MenuItem stepIntoCell = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			stepIntoCell.setText("Step Into Cell");
			stepIntoCell.setAccelerator(SWT.SHIFT + SWT.CR);
			stepIntoCell.setImage(IconRegistry.getIcon(IconKey.TableCell));
			stepIntoCell.addSelectionListener(new StepIntoCellListener(this));
		}

		if (state.getEmbeddedFieldsMode().isPresent()) {
			MenuItem toggleEmbedded = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			// The label and icon follow which embedded-fields mode the state offers; the shortcut
			// and action are the same for both.
			switch ((DocFeature) state.getEmbeddedFieldsMode().get()) {
			case COLLECTION_SHOW_EMBEDDED_FIELDS:
				toggleEmbedded.setText("Show Embedded Fields");
				toggleEmbedded
						.setImage(IconRegistry.getIcon(IconKey.ShowEmbedded));
				break;
			case COLLECTION_HIDE_EMBEDDED_FIELDS:
				toggleEmbedded.setText("Hide Embedded Fields");
				toggleEmbedded
						.setImage(IconRegistry.getIcon(IconKey.HideEmbedded));
				break;
			default:
				break;
			}
			toggleEmbedded.setAccelerator(SWT.CTRL + SWT.CR);
			toggleEmbedded.addSelectionListener(new ShowEmbeddedListener(this));

			MenuItem showAllEmbedded = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			showAllEmbedded.setText("Show All Embedded Fields");
			showAllEmbedded.setImage(blankIcon);
			showAllEmbedded.addSelectionListener(new ShowAllEmbeddedListener(this));

			MenuItem hideAllEmbedded = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			hideAllEmbedded.setText("Hide All Embedded Fields");
			hideAllEmbedded.setImage(blankIcon);
			hideAllEmbedded.addSelectionListener(new HideAllEmbeddedListener(this));

			MenuItem resetColumns = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			resetColumns.setText("Restore Default View");
			resetColumns.setImage(blankIcon);
			resetColumns.addSelectionListener(new RestoreDefaultViewListener(this));
		}

		if (state.isStepOut()) {
			MenuItem stepOut = new AcceleratorMenuItem(menu, SWT.PUSH);
			stepOut.setText("Step Out");
			stepOut.setAccelerator(SWT.BS);
			stepOut.setImage(blankIcon);
			stepOut.addSelectionListener(new StepOutListener(this));
		}

		// Lets the active view append its own items.
		if (viewHolder.getActiveView() != null) {
			viewHolder.getActiveView().addMenuItems(menu);
		}

		if (state.isFind()) {
			new MenuItem(menu, SWT.SEPARATOR);

			MenuItem queryBuilder = new AcceleratorMenuItem(menu, SWT.PUSH);
			queryBuilder.setText("Visual Query Builder");
			queryBuilder.setAccelerator(SWT.MOD1 + 'B');
			queryBuilder.setImage(
					IconRegistry.getIcon(IconKey.VisualQueryBuilder));
			queryBuilder.addSelectionListener(new VisualQueryBuilderListener(this));
		}

		// refresh
		new MenuItem(menu, SWT.SEPARATOR);

		AcceleratorMenuItem refreshMenuItem = new AcceleratorMenuItem(menu,
				SWT.PUSH);
		refreshMenuItem.setText("Refresh View");
		refreshMenuItem.setAccelerator(SWT.MOD1 + 'R');
		refreshMenuItem.applyBlankIcon();
		refreshMenuItem.setEnabled(state.isRefresh());
		refreshMenuItem.addSelectionListener(new RefreshViewListener(this));

		if (state.isRefreshDoc()) {
			MenuItem refreshDocMenuItem = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			refreshDocMenuItem.setText("Refresh Document");
			refreshDocMenuItem.setEnabled(canEdit);
			refreshDocMenuItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'R');
			refreshDocMenuItem.setImage(blankIcon);
			refreshDocMenuItem
					.addSelectionListener(new RefreshDocumentListener(this));
		}

		// Update and remove dialogs are offered only while unlocked.
		if (!isReadOnly() && state.isUpdateRemoveDialog()) {
			new MenuItem(menu, SWT.SEPARATOR);

			MenuItem updateMenuItem = new AcceleratorMenuItem(
					menu, SWT.PUSH);
			updateMenuItem.setText("Update Dialog...");
			updateMenuItem.setEnabled(canEdit);
			updateMenuItem.setAccelerator(SWT.MOD1 + 'U');
			updateMenuItem
					.setImage(
							IconRegistry.getIcon(IconKey.ShowUpdateDialog));
			updateMenuItem.addSelectionListener(new UpdateDialogListener(this));

			MenuItem removeMenuItem = new AcceleratorMenuItem(menu,
					SWT.PUSH);
			removeMenuItem.setText("Remove Dialog...");
			removeMenuItem.setEnabled(canEdit);
			removeMenuItem.setAccelerator(SWT.F8);
			removeMenuItem
					.setImage(
							IconRegistry.getIcon(IconKey.ShowRemoveDialog));
			removeMenuItem.addSelectionListener(new RemoveDialogListener(this));
		}
	}

	/**
	 * Disables the panel's controls and the views; enableAfterOperation restores both to the
	 * panel's own enabled state.
	 */
	private void clearOperationWidgets() {
		setControlsEnabled(false);

		if (!SwtHelper.isWidgetNullOrDisposed(viewHolder)) {
			viewHolder.setEnabled(false);
		}
	}

	private void enableAfterOperation() {
		boolean state = isEnabled();
		setControlsEnabled(state);

		if (!SwtHelper.isWidgetNullOrDisposed(viewHolder)) {
			viewHolder.setEnabled(state);
		}
	}

	public void initializeView() {
		attachViewListeners();
	}

	/**
	 * The table-view helpers below all skip the call when no table view exists.
	 */
	public void collapseAll() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.setAllExpanded(false);
		}
	}

	public void expandAllTable() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.setAllExpanded(true);
		}
	}

	public void expandAllFields() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.expandAllFields();
		}
	}

	public void showAllFields() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.showAllFields();
		}
	}

	public void hideAllFields() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.hideAllFields();
		}
	}

	public void resetColumns() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.resetColumns();
		}
	}

	public void navigateToDetail() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.navigateToDetail();
		}
	}

	/** Re-renders the tree and the table view with the current settings. */
	public void refreshView() {
		viewHolder.getTreeView().refreshView();
		viewHolder.getTableView().refreshView();
	}

	public void stepIntoCell() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.stepIntoCell();
		}
	}

	public void navigateUp() {
		DocsViewHost dtv = viewHolder.getTableView();
		if (dtv != null) {
			dtv.navigateUp();
		}
	}

	@Override
	public void addDocument(RootDocument item, TreeViewer tree) {
	}

	@Override
	public void addCollectionItem(CollectionItem item, TreeViewer tree) {
	}

	@Override
	public void addFolderItem(ArrayValue item, TreeViewer tree) {
	}

	@Override
	public void removeDocument(RootDocument item, TreeViewer tree) {
	}

	@Override
	public void removeCollectionItem(CollectionItem item, TreeViewer tree) {
	}

	@Override
	public void removeFolderItem(ArrayValue item, TreeViewer tree) {
	}

	/**
	 * Every write below follows the same order: read-only check, busy check, disable controls,
	 * then start the editor; the editor returns true when it started, which shows a delayed
	 * status, and false restores the controls.
	 */
	@Override
	public void setFieldValue(DocumentField field, FieldType fieldType,
			Object object) {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}
		clearOperationWidgets();

		if (documentOperations.updateFieldValue(
				getConnection(), database, collection, this, field, fieldType, object)) {
			showBusy("Setting value of '" + field.getPath() + "'");
		} else {
			enableAfterOperation();
		}
	}

	/**
	 * The new value is wrapped in a new DocumentField; the editor gets the default filter and a
	 * confirmer for overwriting a parent value.
	 */
	@Override
	public void addFieldValue(DocumentField parent, List path, int offset,
			String name, FieldType type, Object value, DocumentScope scope) {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField target = new DocumentField(name, type, value);

		clearOperationWidgets();

		if (documentOperations.addNewValue(
				getConnection(), database, collection,
				this,
				parent, path, offset,
				target,
				scope,
				getDefaultFilter(),
				confirmOverwrite(getShell()))) {
			showBusy("Adding new key and value");
		} else {
			enableAfterOperation();
		}
	}

	/**
	 * Checks if the added field will replace or overwrite existing field
	 */
	public static Function confirmOverwrite(Shell shell) {
		// The returned function answers true only for the Overwrite button, index 0; the prompt
		// shows at most 50 characters of the parent's JSON.
		return (Function<DocumentField, Boolean>) parent -> MessageDialogs.showOptionDialog(shell, "Set Value",
				"Do you want to overwrite parent key\n'"
						+ parent.getPath() + "' of type "
						+ parent.getFieldType().toString() + ":\n"
						+ TextUtils.truncate(new DocumentFactory().toJson(parent), 50)
						+ "\n?",
				3,
				new String[]{"&Overwrite", "&Cancel"}, 0) == 0;
	}

	/**
	 * Renames the node in place through the editor, with the same guard order as setFieldValue.
	 */
	@Override
	public void renameNode(DocumentField node, String newName) {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		clearOperationWidgets();

		if (documentOperations.renameField(getConnection(), database, collection,
				this, node, newName)) {
			showBusy("Renaming field '" + node.getPath() + "'");
		} else {
			enableAfterOperation();
		}
	}

	/**
	 * Ignored while busy; the tree counts items, the other views count documents.
	 */
	@Override
	public void updateSelectionStatus() {
		if (busy) {
			return;
		}

		int count = viewHolder.getSelectionCount();

		if (count == 0) {
			statusLabel.setText("");
		}

		if (isTreeView()) {
			statusLabel.setText(TextUtils.countWithNoun(count, "item")
					+ " selected");
		} else {
			statusLabel.setText(TextUtils.countWithNoun(count, "document")
					+ " selected");
		}
	}

	/**
	 * Returns the number of documents shown. pageOffset is set before updateDocumentNames because
	 * the names count from it, and the range label runs after setDocumentList because
	 * countPageDocuments reads the list back from the view.
	 */
	protected int showResults(int offset, int limit) {
		// update cached documents
		List docList = resultsCache.getPageRange(offset, limit);
		// The collection node is hidden and only carries the page's rows.
		DocumentCollection f = DocumentCollection.createForConnection(
				getConnection(), getDatabaseName(), getCollectionName());
		f.setVisible(false);
		f.setChildren(docList);

		this.pageOffset = offset;

		updateDocumentNames(f);

		viewHolder.setDocumentList(f);

		updateRangeLabel(offset);

		// enable buttons if necessary
		if (!SwtHelper.isWidgetNullOrDisposed(firstPageItem))
			firstPageItem.setEnabled(offset > 0);
		if (!SwtHelper.isWidgetNullOrDisposed(prevPageItem))
			prevPageItem.setEnabled(offset > 0);

		if (!SwtHelper.isWidgetNullOrDisposed(nextPageItem))
			nextPageItem.setEnabled(!isLastPage());

		if (!SwtHelper.isWidgetNullOrDisposed(readOnlyItem))
			this.readOnlyItem.setEnabled(true);

		if (!SwtHelper.isWidgetNullOrDisposed(viewTypeCombo))
			this.viewTypeCombo.setEnabled(true);

		// Uses grouping in the default locale, while the range label always formats in US style.
		NumberFormat num = NumberFormat.getIntegerInstance();
		num.setGroupingUsed(true);

		StringBuilder msg = new StringBuilder();
		msg.append("Displaying ");
		msg.append(num.format(docList.size()));
		msg.append(TextUtils.pluralSuffix(" document", docList.size()));
		statusLabel.setText(msg.toString());

		// Keeps the "Displaying ..." text from being cleared by finishOperation.
		hasResult = true;

		return docList.size();
	}

	/**
	 * Updates the names of the documents to their index relative to the page offset.
	 *
	 * @param documents
	 */
	protected void updateDocumentNames(DocumentCollection documents) {

		// Example: offset 20 names the page's rows "(21) {_id : ...}", "(22) {_id : ...}";
		// inserted, frozen documents keep their "(added)" name and use no number.
		if (documents == null) {
			return;
		}

		int id = this.pageOffset;

		for (RootDocument d : (List<RootDocument>) documents.getChildren()) {
			if (d != null && !d.frozen) {
				id++;
				d.setName("(" + String.valueOf(id) + ") {_id : "
						+ appContext.formatValue(d.getIdNode()) + "}");
			}
		}
	}

	/**
	 * Example: 12 listed documents with 2 inserted here gives 10 query rows; with no views it
	 * returns 0.
	 */
	protected int countPageDocuments() {
		DocumentCollection list = currentDocuments();
		if (list == null) {
			return 0;
		}

		return list.size() - addedDocs.size();
	}

	/**
	 * Example: offset 20, 10 rows and 1 inserted document gives "Documents 21 to 30 (+ 1 added)";
	 * an empty page gives "Documents -- to --".
	 */
	protected void updateRangeLabel(int offset) {
		if (SwtHelper.isWidgetNullOrDisposed((Widget) rangeLabel)) {
			return;
		}

		int count = countPageDocuments();
		StrBuilder msg = new StrBuilder();
		msg.append("Documents ");
		if (count > 0) {
			msg.append(NumberFormat.getNumberInstance(Locale.US)
					.format(offset + 1));
			msg.append(" to ");
			msg.append(NumberFormat.getNumberInstance(Locale.US)
					.format(offset + count));
		} else {
			msg.append("-- to --");
		}

		if (!addedDocs.isEmpty()) {
			msg.append(" (+ ");
			msg.append(NumberFormat.getNumberInstance(Locale.US)
					.format(addedDocs.size()));
			msg.append(" added)");
		}

		rangeLabel.setText(msg.toString());

		rangeLabel.getParent().layout(true, true);
	}

	/**
	 * Inserted documents are not in the cache, so leaving the page loses them from view; the user
	 * is warned and "Stay On Page" (index 1) cancels the move. A page fully in the cache is shown
	 * at once, otherwise displayPage fetches it.
	 */
	protected void showPage(int offset, int limit) {

		if (!addedDocs.isEmpty()) {
			int result = MessageDialogs.showOptionDialog(getShell(),
					"Added Documents",
					"You have manually added documents on this page. "
							+ "These documents have been written to your collection.\n\n"
							+ "Note that these newly added documents were not part of your "
							+ "current result set and will not be shown again here when you "
							+ "move away from the current page.",
					2, new String[] { IDialogConstants.OK_LABEL,
							"Stay On Page" }, 0);
			if (result != 0) {
				return;
			}
			addedDocs.clear();
		}

		// show the page from cache if possible
		if (resultsCache.containsRange(offset, limit)) {
			showResults(offset, limit);
			// A cached page took no query time, so the presenter restarts with zero duration.
			progressPresenter.start(Duration.ZERO, false);

			// return focus back to table
			viewHolder.focusActiveView();
		} else {
			displayPage(offset, limit);
		}
	}

	/**
	 * True while the task can still deliver rows; disposal then calls resetResults to cancel it.
	 */
	protected boolean hasActiveResult() {
		return queryTask != null && queryTask.hasMore();
	}

	/**
	 * Offset the streaming task will continue from, or -1 when nothing more can stream.
	 */
	protected int getResultIndexOrMinusOne() {
		if (queryTask != null && queryTask.hasMore()) {
			return queryTask.getCurrentOffset();
		}

		return -1;
	}

	/**
	 * Results from a task that does not match the current operation come from a replaced or
	 * cancelled query and are dropped.
	 */
	public void onQueryResult(QueryTask task, boolean finished) {

		if (isDisposed()) {
			return;
		}

		if (!task.matchesFilter(currentOperation)) {
			Logger.debug("Discarding cancelled result for " + task);
			return;
		}

		onResults(task, finished);
	}

	/**
	 * Stores the task's rows in the cache at the task's start offset and shows the page starting
	 * at that offset. A null task shows an empty page.
	 */
	public void onResults(QueryTask task, boolean finished) {
		this.queryTask = task;

		// reset history of changes
		addedDocs.clear();

		if (task == null) {
			// A null task shows page 0 of whatever is cached, and when finished reports zero
			// documents.
			showResults(0, pageSize);
			if (finished) {
				statusLabel.setText("0 documents in result");
				hasResult = true;
			}
		} else {
			CollectionCursor cursor = task.getSource();
			if (cursor != null) {
				// The cursor's description becomes the table's key, which is set before the rows
				// are shown.
				viewHolder.getTableView().setCursorKey(cursor.getDescription());
			}

			// Rows are stored at the task's start offset, and the page shown starts there with the
			// current page size.
			resultsCache.loadPage(task.getResults()
					.getChildren(), task.getStartOffset());
			showResults(task.getStartOffset(), pageSize);
			Duration timeout = task.getTimeout();
			// With a timeout, the presenter shows the span from queryTime to now.
			if (timeout != null) {
				if (queryTime != null) {
					progressPresenter.setStart(queryTime);
				}
				progressPresenter.setDuration(timeout);
				progressPresenter.setEnd(LocalDateTime.now());
			}

			if (autoRefresh) {
				viewHolder.focusActiveView();
			}
		}
	}

	/**
	 * Runs the interface's default handling first, then clears the task's results collection; only
	 * a live panel continues to onResults with finished set.
	 */
	@Override
	public void onQueryDone(QueryTask task) {
		DocumentsView.super.onQueryDone(task);

		task.getResults().clear();

		if (this.isDisposed()) {
			return;
		}

		onResults(task, true);
	}

	/**
	 * Cancels the delayed status before the default failure handling, then cancels the task.
	 */
	@Override
	public void onQueryFailed(QueryTask failedTask, Throwable t) {
		TimerUtils.cancelTask(delayedStatusTask);

		DocumentsView.super.onQueryFailed(failedTask, t);

		cancelQuery();
	}

	/**
	 * The task of the last delivered result, or null.
	 */
	protected QueryTask getCurrentTask() {
		return queryTask;
	}

	protected void clearCurrentTask() {
		queryTask = null;
	}

	/**
	 * No-op when no task was delivered yet.
	 */
	protected void cancelQuery() {
		if (queryTask != null) {
			queryTask.cancel();
		}
	}

	public void setQueryDuration(Duration queryDuration) {
		this.queryDuration = queryDuration;
	}

	public Duration getQueryDuration() {
		return this.queryDuration;
	}

	/**
	 * Hook for subclasses to add items before or after the navigation buttons.
	 */
	protected void addNavItems() {
		createNavItems();
	}

	/**
	 * Hook for subclasses to adjust the state or the menu around the built context menu.
	 */
	protected void configureMenu(Menu menu, DocsViewState state) {
		buildContextMenu(menu, state);
	}

	/**
	 * Dark mode uses the registry icons; otherwise the light theme is used.
	 */
	public void updateThemeIcons(boolean darkMode) {
		setLightIcons(!darkMode);
	}

	protected Function<IconKey, Image> getIconLookup(boolean darkMode) {
		return getIconProvider(!darkMode);
	}

	public void setDuration(Duration duration) {
		setQueryDuration(duration);
	}

	public void setQueryTime(LocalDateTime queryTime) {
		this.queryTime = queryTime;
	}

	/**
	 * Re-renders the loaded node as an edited value.
	 */
	@Override
	public void onDocumentLoaded(DocumentField node) {
		if (isDisposed()) {
			return;
		}

		viewHolder.setNodeValue(node, DocumentChangeType.VALUE_EDITED);
	}

	/**
	 * The node to select next is chosen before removal, since the siblings are looked up in the
	 * parent: a flat tree selects the previous sibling, any other tree and the table select the
	 * next.
	 */
	public void onDocumentRemovedEvent(DocumentField nodeToRemove) {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (isDisposed()) {
			return;
		}

		DocumentField parent = nodeToRemove.getParent();
		// The instanceof test already rejects null; nodes whose parent is not an object are
		// ignored.
		if (parent != null && parent instanceof CollectionItem) {
			CollectionItem parentDoc = (CollectionItem) parent;
			DocumentField selectTarget;

			// if tree mode
			if (viewHolder.isTreeActive()) {
				// check flat mode
				if (viewHolder.getTreeView().isFlatMode()) {
					// select previous sibling
					selectTarget = parentDoc.prevSibling(nodeToRemove);
				} else {
					// select next sibling
					selectTarget = parentDoc.nextSibling(nodeToRemove);
				}
				// table always uses next sibling
			} else {
				selectTarget = parentDoc.nextSibling(nodeToRemove);
			}

			// remove child from parent collection item
			parentDoc.removeChild(nodeToRemove);
			onDocumentChanged(parentDoc, DocumentChangeType.FIELD_REMOVED);

			viewHolder.selectNode(selectTarget);
		}
	}

	@Override
	public void onDocumentChanged(DocumentField nodeToUpdate,
			DocumentChangeType type) {
		if (isDisposed()) {
			return;
		}
		viewHolder.setNodeValue(nodeToUpdate, type);
	}

	/**
	 * Re-reads one root document; a null change means the editor started nothing. Both flags are
	 * set after startStatus, which clears operationPending.
	 */
	@Override
	public void onFieldLoaded(RootDocument field) {
		if (isDisposed()) {
			return;
		}

		DocumentChange refresh = documentOperations
				.refreshDocument(getConnection(), database, collection, field,
						this);

		if (refresh == null) {
			return;
		}

		// remember this operation
		setCurrentOperation(refresh);

		startStatus("Refreshing document", true, false);
		operationPending = true;
		refreshPending = true;
	}

	/**
	 * Posts r only while both the panel and its display are alive; otherwise r is dropped
	 * silently.
	 */
	@Override
	public void asyncExecOnUiThread(Runnable r) {
		if (isDisposed()) {
			return;
		}

		if (getDisplay().isDisposed()) {
			return;
		}

		getDisplay().asyncExec(r);
	}

	/**
	 * Ends the running operation first; an empty message shows nothing.
	 */
	@Override
	public void showInfo(String title, String message) {
		SwtHelper.runOnUi(() -> {
			if (isDisposed()) {
				return;
			}

			finishOperation();

			if (!Strings.isNullOrEmpty(message)) {
				MessageDialogs.showInformation(getShell(), title, message);
			}
		});
	}

	/**
	 * Ends the operation; with askRefresh, the "Refresh View" button (index 0) reloads the page.
	 */
	@Override
	public void showPromptRefresh(String title, String message,
			boolean askRefresh) {
		SwtHelper.runOnUi(() -> {
			if (isDisposed()) {
				return;
			}

			finishOperation();

			if (Strings.isNullOrEmpty(message)) {
				return;
			}

			if (askRefresh) {
				if (MessageDialogs.showOptionDialog(getShell(), title, message
						+ "\n\nWould you like to refresh your view?",
						2, new String[] { "Refresh View",
								IDialogConstants.CLOSE_LABEL }, 0) == 0) {
					perform();
				}
			} else {
				MessageDialogs.showInformation(getShell(), title, message);
			}
		});
	}

	/**
	 * A missing title becomes "Operation Failed"; choosing "Refresh View" reloads the page. A null
	 * throwable shows no dialog.
	 */
	@Override
	public void showErrorRefresh(String title, Throwable throwable) {
		SwtHelper.runOnUi(() -> {
			if (isDisposed()) {
				return;
			}

			finishOperation();

			if (throwable != null && CopyableMessageDialog.showDialog(
					getShell(), Strings.isNullOrEmpty(title) ? "Operation Failed" : title,
					ExceptionFormatter.format("", throwable),
					CopyableMessageDialog.newBuilder().withSeverity(Severity.ERROR)
					.withButtons("Refresh View", IDialogConstants.CLOSE_LABEL)
					) == 0) {
				perform();
			}
		});
	}

	/**
	 * Runs on the UI thread. Bumping the generation cancels any delayed status still waiting, the
	 * progress column collapses to width 0, and all flags and the operation are cleared; the
	 * current operation is cleared last, so its cursor is kept in lastOperationState.
	 */
	@Override
	public void finishOperation() {
		SwtHelper.runOnUi(() -> {
			if (isDisposed()) {
				return;
			}

			setNavEnabled(true);

			// stop delayed timer
			if (statusThread != null) {
				statusThread.interrupt();
			}

			// increase generation to render pending timer obsolete
			statusGeneration++;

			// clear status if no previous status exist
			if (!hasResult) {
				statusLabel.setText("");
			}

			if (progressBar != null) {
				progressBar.dispose();
				progressBar = null;
			}

			// cancel pending timer if exists
			if (delayedStatusTask != null) {
				TimerUtils.cancelTask(delayedStatusTask);
			}

			// hide progress
			GridData progData = (GridData) progressComposite.getLayoutData();
			progData.widthHint = 0;
			progressComposite.setLayoutData(progData);
			progressComposite.setVisible(false);

			cancelToolBar.setVisible(false);

			contentComposite.layout(true);

			operationPending = false;
			refreshPending = false;
			busy = false;

			operation = null;

			enableAfterOperation();

			setCurrentOperation((DocumentChange) null);
		});
	}

	@Override
	public DocumentChange getCurrentOperation() {
		return currentOperation;
	}

	/**
	 * Example: clearing while an operation runs copies that operation's cursor to
	 * lastOperationState; replacing one operation with another keeps no cursor.
	 */
	@Override
	public void setCurrentOperation(DocumentChange currentOperation) {
		// keep the cursor of the finished operation
		if (currentOperation == null && this.currentOperation != null) {
			this.lastOperationState = this.currentOperation.getCursor();
		}

		this.currentOperation = currentOperation;
	}

	// LogSink: without an operation controller the panel itself reports a transfer job
	// (attachOperation returns the panel); the job's change is the panel's current operation.

	@Override
	public DocumentChange getOwner() {
		// Used when the panel itself is the sink, as attachOperation returns it without a
		// controller.
		return getCurrentOperation();
	}

	@Override
	public void setOwner(DocumentChange owner) {
		setCurrentOperation(owner);
	}

	@Override
	public void setProgress(long soFar, long total) {
		onProgress(soFar, total);
	}

	/**
	 * The paste check runs before finishOperation, which clears the current operation; a finished
	 * paste then reloads the page so the new documents show.
	 */
	@Override
	public void flush() {
		boolean pasted = pasteOperation != null && pasteOperation == getCurrentOperation();
		finishOperation();
		if (pasted) {
			SwtHelper.runOnUi(this::perform);
		}
	}

	@Override
	public void logError(String message, Throwable exception) {
		showErrorRefresh(message, exception);
	}

	/**
	 * With no throwable, the details text is wrapped in a plain exception so the error dialog has
	 * something to show.
	 */
	@Override
	public void logFailure(String message, String details, Throwable e) {
		showErrorRefresh(message, e != null ? e : new Exception(details));
	}

	/**
	 * Each log entry restarts a delayed status with the entry as its title.
	 */
	@Override
	public void logEntry(String entry, String data) {
		SwtHelper.runOnUi(() -> {
			if (!isDisposed()) {
				showStatus(entry, false);
			}
		});
	}

	/**
	 * The three methods below are plain aliases of setCurrentOperation.
	 */
	public void startOperation(DocumentChange operation) {
		setCurrentOperation(operation);
	}

	public void setFilter(DocumentChange operation) {
		setCurrentOperation(operation);
	}

	public void setDocumentChange(DocumentChange operation) {
		setCurrentOperation(operation);
	}

	/**
	 * While an operation runs its cursor is returned; afterwards the cursor kept from the last
	 * one.
	 */
	public CollectionCursor getCollectionCursor() {
		return currentOperation != null ? currentOperation.getCursor() : lastOperationState;
	}

	@Override
	public void onDocumentFailed(DocumentField field, Object result, Throwable exception) {
		showErrorRefresh("Failed to load document", exception);
	}

	/**
	 * Ends the operation first, then shows the error on the UI thread.
	 */
	@Override
	public void onDocumentFailed(DocumentField field, String errorMsg, Throwable exception) {
		SwtHelper.runOnUi(() -> {
			if (isDisposed()) {
				return;
			}

			finishOperation();
			MessageDialogs.showErrorWithCause(getShell(), "Failed to update document", errorMsg, exception);
		});
	}

	@Override
	public void showErrorDialog(String title, String message, Throwable t) {
		SwtHelper.runOnUi(() -> {
			if (isDisposed()) {
				return;
			}

			MessageDialogs.showErrorWithCause(getShell(), title, message, t);
		});
	}

	@Override
	public void showMessage(String title, String message) {
		SwtHelper.runOnUi(() -> {
			if (isDisposed()) {
				return;
			}
			MessageDialogs.showInformation(getShell(), title, message);
		});
	}

	/**
	 * The second button, index 1, copies the plain count to the clipboard; clipboard failures are
	 * only logged.
	 */
	private void showDocumentCount(long count) {
		if (isDisposed()) {
			return;
		}

		String title = "Document Count";

		String message = NumberFormat.getNumberInstance(Locale.US)
				.format(count)
				+ " " + TextUtils.pluralize("document", count)
				+ " found matching your search criteria";

		int res = MessageDialogs.showOptionDialog(getShell(),
				"Document Count", message, 2,
				new String[] { "&OK", "&Copy Value To Clipboard" }, 0);

		if (res == 1) {
			try {
				TextTransfer plainTextTransfer = TextTransfer.getInstance();
				Clipboard cb = new Clipboard(getDisplay());
				cb.setContents(new Object[] { Long.toString(count) },
						new Transfer[] { plainTextTransfer });
				cb.dispose();
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}

	/**
	 * Puts the previous value back into the model and the view before ending the operation, so the
	 * view never keeps a value the database rejected.
	 */
	@Override
	public void showFieldUpdateError(DocumentField field, Object previous,
			Throwable t) {

		if (isDisposed()) {
			return;
		}

		MessageDialogs.showErrorWithCause(getShell(), "Update error",
				"Couldn't store value in field '" + field.getPath()
						+ "'",
				t);
		field.setValue(previous);
		viewHolder.setNodeValue(field, DocumentChangeType.VALUE_EDITED);
		finishOperation();
	}

	/**
	 * Puts the previous name back into the model and the view.
	 */
	@Override
	public void showRenameError(DocumentField field, String previous,
			Throwable t) {

		if (isDisposed()) {
			return;
		}

		MessageDialogs.showErrorWithCause(getShell(), "Rename error",
				"Couldn't rename field to '" + field.getPath()
						+ "'",
				t);
		field.setName(previous);
		viewHolder.setNodeValue(field, DocumentChangeType.FIELD_RENAMED);
	}

	/**
	 * The replacement takes over the shown "(n) {_id : ...}" name, then both the cache and the
	 * view swap the documents.
	 */
	@Override
	public void onFieldReplaced(RootDocument origField, RootDocument field) {
		if (isDisposed()) {
			return;
		}

		// keep the displayed name
		field.setName(origField.getName());
		resultsCache.replaceDocument(origField, field);
		viewHolder.replaceDocument(origField, field);
	}

	/**
	 * The range label is refreshed because inserted documents change the "+ n added" part.
	 */
	public void selectDocument(RootDocument field) {
		if (isDisposed()) {
			return;
		}

		viewHolder.selectDocument(field);
		updateRangeLabel(pageOffset);
	}

	/**
	 * The document list currently in the view, or null before the views exist.
	 */
	public DocumentCollection currentDocuments() {

		if (viewHolder == null) {
			return null;
		}

		return viewHolder.getDocumentList();
	}

	/**
	 * Re-requests the same offset with the current page size.
	 */
	@Override
	public void perform() {
		if (isDisposed()) {
			return;
		}

		requestDocuments(pageSize, pageOffset);
	}

	/**
	 * Opens the new-document dialog; its submit hook may run several times while the dialog stays
	 * open, and each run inserts one document.
	 */
	@Override
	public void openInsertDialog() {
		if (rejectIfReadOnly("adding a new document")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		final NewDocumentDialog dialog = new NewDocumentDialog(getShell(), this);
		dialog.setOnSubmit((Consumer<String>) json -> {
			try {
				clearOperationWidgets();
				if (documentOperations
						.insertDocument(getConnection(), database, collection, json,
								(BiConsumer<Throwable, RootDocument>) (e, doc) -> asyncExecOnUiThread(() -> {

									if (isDisposed()) {
										return;
									}

									if (e == null) {
										// A frozen document keeps its "(added)" name, stays out of
										// the cache and is not counted as a query row; removing it
										// goes to addedDocs.
										doc.frozen = true;
										DocumentField field = doc.getIdNode();
										String idText = "{_id : "
												+ appContext.formatValue(field)
												+ "}";
										doc.setName("(added) " + idText);
										currentDocuments().addChild(doc);
										selectDocument(doc);
										addedDocs.add(doc);
										updateRangeLabel(pageOffset);
										dialog.markResult(json,
												"Added document " + idText);
										viewHolder.updateNode(doc);
									} else {
										dialog.markResult(null,
												"Failed to insert document");
										showError("Failed to insert document",
												e);
									}

									finishOperation();
								}))) {
					showBusy("Adding document");
				} else {
					enableAfterOperation();
				}
			} catch (DocumentParseException e) {
				MessageDialogs.showInformation(getShell(), "JSON Parse Error",
						e.getMessage() + " at line " + e.getLine()
								+ ", col " + e.getColumn());
				enableAfterOperation();
			}
		});

		dialog.open();
	}

	/**
	 * Refuses while busy; refreshes the whole root document of the selected node.
	 */
	@Override
	public void refreshDocument() {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField field = viewHolder.getSelectedNode();
		if (field == null) {
			return;
		}

		onFieldLoaded(field.getRoot());
	}

	/**
	 * Deletes the root document of the selected node after confirmation.
	 */
	public void onDeleteRequestedTable() {
		if (rejectIfReadOnly("document deletion")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField selection = viewHolder.getSelectedNode();
		if (selection == null) {
			return;
		}

		final RootDocument field = selection.getRoot();
		if (deleteDocumentWithConfirm(
				getConnection(),
				database,
				collection,
				this,
				field,
				documentOperations,
				appContext,
				getShell(),
				(Consumer<Throwable>) e -> {
					if (isDisposed()) {
						return;
					}

					asyncExecOnUiThread(() -> {

						if (e == null) {
							// On success an inserted document leaves addedDocs; a query row leaves
							// the cache and the task's offset drops by one, since the cache now
							// holds one row fewer. The remaining rows are then renumbered.
							if (field.frozen) {
								addedDocs.remove(field);
							} else {
								resultsCache.removeDocument(field);
								// adjust offset
								if (queryTask != null) {
									queryTask.decrementOffset();
								}
							}
							DocumentCollection col = viewHolder.getDocumentList();
							if (col != null) {
								col.removeChild(field);
								updateDocumentNames(col);
							}

							selectDocument((RootDocument) null);
						} else {
							showError("Failed to delete document", e);
						}
						finishOperation();
					});
				})) {
			showBusy("Deleting document");
		}
	}

	/**
	 * Returns true only when the deletion was started; a missing _id or a refused editor call
	 * shows an error and returns false.
	 */
	public static boolean deleteDocumentWithConfirm(MongoConnection connection, String database,
			String collection, DocumentsView client, RootDocument doc,
			MongoDocsEditor operation, DocumentRenderer appContext, Shell shell,
			Consumer callback) {

		Object id = doc.getIdValueAs(appContext);

		if (id == null) {
			client.showError("Failed to delete document",
					new Exception("_id field is currently excluded."));
			return false;
		}

		// Button index 0 deletes; anything else, including closing the dialog, cancels.
		int res = MessageDialogs.showOptionDialog(shell,
				"Delete document", "Delete document with _id '"
						+ appContext.formatSimple(id) + "' ?",
				3, new String[] { "&Delete Document", "&Cancel" }, 0);

		if (res != 0) {
			return false;
		}

		if (!operation.deleteDocument(
				connection,
				database, collection,
				doc,
				callback)) {
			client.showError("Failed to delete document",
					new Exception("_id field is currently excluded."));
			return false;
		}

		return true;
	}

	/**
	 * Edits the focused value through the static editValue helper; a delayed status appears only
	 * when the edit started.
	 */
	@Override
	public void onEditStarted() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField target = viewHolder.getFocusedNode();
		if (target == null) {
			return;
		}

		if (editValue(
				getConnection(), database, collection, this, target,
				getDefaultFilter(), getShell(), documentOperations,
				appContext)) {
			showBusy("Editing value of '" + target.getPath() + "'");
		}
	}

	/**
	 * Only ObjectId values ask for the target database and collection; DBRefs and other values go
	 * straight to openReferenceTab.
	 */
	public void followFocusedReference() {
		DocumentField field = viewHolder.getFocusedNode();
		if (field == null) {
			return;
		}

		// if value is ObjectId, ask for the referenced database and collection
		if (field.getFieldType() == FieldType.OBJECT_ID) {

			// set default values
			if (refDatabase.isEmpty()) {
				refDatabase = this.database;
			}

			if (refCollection.isEmpty()) {
				refCollection = this.collection;
			}

			ObjectIdDialog dlg = new ObjectIdDialog(getShell(), getConnection(),
					appContext.getFormatter().format(field.getValue()).text,
					refDatabase, refCollection);
			// A cancelled dialog leaves the remembered target unchanged.
			if (dlg.open() != Window.OK) {
				return;
			}

			refDatabase = dlg.getDatabaseName();
			refCollection = dlg.getCollectionName();
		}

		openReferenceTab(field);
	}

	/**
	 * A DBRef carries its own target; one without a database name uses this panel's database.
	 * Other values use the remembered refDatabase and refCollection.
	 */
	protected void openReferenceTab(DocumentField field) {
		Object source;
		String target;
		String collection;

		// if dbref, extract
		if (field.getFieldType() == FieldType.DBREF) {
			DBRef ref = AppWindow.current()
					.getController().resolveDbRef(field);
			source = ref.getId();
			target = ref.getDatabaseName();
			collection = ref.getCollectionName();

			if (target == null || target.trim().isEmpty()) {
				target = this.database;
			}
		} else {
			source = field.getValue();
			target = refDatabase;
			collection = refCollection;
		}

		AppWindow.current().openReferenceView(getConnection(),
				source, target, collection);
	}

	/**
	 * Default filter is empty; the dialogs treat an empty filter as no query scope.
	 */
	public String getDefaultFilter() {
		return "";
	}

	protected String getDefaultFilterText() {
		return getDefaultFilter();
	}

	protected void showException(Exception exception) {
		MessageDialogs.showErrorFromException(getShell(), "Error", exception);
	}

	/**
	 * Prefills the update dialog from the selection. Example: two selected documents with ids a
	 * and b give "{ _id: { $in: [a,b] } }"; one gives "{ _id: a }"; none leaves the query empty.
	 */
	@Override
	public void openUpdateDialog(boolean searchQueryScope) {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		List nodes = viewHolder.getSelectedEntries();
		String json;

		// if more than one result is selected, construct $in query
		if (nodes.size() > 1) {
			StringBuilder jsonBuilder = new StringBuilder();

			jsonBuilder.append("{ _id: { $in: [");

			for (int i = 0; i < nodes.size(); i++) {
				jsonBuilder
						.append(documentOperations
								.toJson(((RootDocument) nodes.get(i)).getIdNode(),
										ValueFormat.FIELD_VALUE_ONLY));

				if (i < nodes.size() - 1) {
					jsonBuilder.append(',');
				}
			}

			jsonBuilder.append("] } }");
			json = jsonBuilder.toString();
		} else if (nodes.size() == 1) {
			json = "{ _id: " + documentOperations.toJson(((RootDocument) nodes.get(0)).getIdNode(),
					ValueFormat.FIELD_VALUE_ONLY) + " }";
		} else {
			json = "";
		}

		final UpdateDialog dialog = new UpdateDialog(getShell(), this);
		dialog.setContext(getDefaultFilterText());
		dialog.setQueryText(json);

		// A search-query scope wins; otherwise a prefilled query selects the selection scope, and
		// an empty one leaves the dialog's default.
		if (searchQueryScope) {
			dialog.setScope(UpdateScope.SEARCH_QUERY);
		} else if (!json.isEmpty()) {
			dialog.setScope(UpdateScope.SELECTION);
		}

		StringBuilder msgBuilder = new StringBuilder();

		List selection = viewHolder.getSelectedItems();

		int valCount = 0;

		if (selection.isEmpty()) {
			dialog.setUpdateText("{ $set: {} }");
		} else {
			msgBuilder.append("{ $set: {");

			boolean isFirst = true;
			// Only non-hidden fields below document level become $set entries, each written with
			// its full dotted path.
			for (DocumentField item : (List<DocumentField>) selection) {
				// ignore documents and hidden fields
				if (item instanceof RootDocument || item.isHidden()) {
					continue;
				}

				// add comma if needed
				if (!isFirst) {
					msgBuilder.append(",");
				}

				msgBuilder
						.append(documentOperations
								.toJson(item,
										ValueFormat.FIELD_WITH_FULL_PATHNAME));
				isFirst = false;
				valCount++;
			}

			msgBuilder.append(" } }");
		}

		// if query is blank, use active cell
		if (valCount == 0) {
			DocumentField item = viewHolder.getFocusedNode();

			if (item != null
					&& !(item instanceof RootDocument)
					&& !item.isHidden()) {
				msgBuilder = new StringBuilder();
				msgBuilder.append("{ $set: { ");
				msgBuilder
						.append(documentOperations
								.toJson(item,
										ValueFormat.FIELD_WITH_FULL_PATHNAME));
				msgBuilder.append(" } }");
			}
		}

		dialog.setUpdateText(msgBuilder.toString());

		// if open is cancelled, exit
		if (dialog.open() != Window.OK) {
			return;
		}

		if (MongoStrings.isBlank(dialog.getUpdateJson())) {
			MessageDialogs.showInformation(getShell(), "Update Documents",
					"No update details were specified.");
			return;
		}

		UpdateCallbackListener callback = new UpdateCallbackListener(this);

		// An empty query updates every document, so it needs an explicit "Update all documents"
		// confirmation.
		try {
			// if query is blank, display confirmation
			if (MongoStrings.isBlank(dialog.getQueryJson())
					&& !MessageDialogs.showRetryWithLabel(getShell(),
							"Update Documents", "You have specified an empty "
									+ "update query. This will update all documents in your collection!",
							"Update all documents")) {
				return;
			}

			documentOperations.update(
					getConnection(), database, collection, dialog.getQueryJson(),
					dialog.getUpdateJson(),
					dialog.isUpsert(),
					dialog.isMulti(),
					this,
					callback,
					(BiConsumer<String, Throwable>) (message, t) -> {

						if (isDisposed()) {
							return;
						}

						finishOperation();

						// refresh query
						perform();

						MessageDialogs.showErrorWithCause(getShell(), "Update Documents", message,
								t);
					});
		} catch (DocumentParseException e) {
			MessageDialogs.showInformation(getShell(), "Parse Error",
					"Invalid update JSON: " + e.getMessage() + " at line "
							+ e.getLine() + ", col " + e.getColumn());
			return;
		}

		// Runs after the request is sent; the status is not delayed.
		startStatus("Updating documents", true, false);

		operationPending = false;
	}

	/**
	 * Prefills the remove dialog: several selected documents give an $in filter on _id; one
	 * document gives a filter made of its selected fields, with a selected document counting as
	 * its _id field.
	 */
	@Override
	public void openRemoveDialog(boolean searchQueryScope) {
		if (rejectIfReadOnly("document removal")) {
			return;
		}

		List parents = viewHolder.getSelectedEntries();

		String jsonFilter;

		if (parents.size() > 1) {
			StringBuilder jsonBuilder = new StringBuilder();

			jsonBuilder.append("{ _id: { $in: [");

			for (int i = 0; i < parents.size(); i++) {
				jsonBuilder
						.append(documentOperations
								.toJson(((RootDocument) parents.get(i))
										.getIdNode(),
												ValueFormat.FIELD_VALUE_ONLY));

				if (i < parents.size() - 1) {
					jsonBuilder.append(',');
				}
			}

			jsonBuilder.append("] } }");
			jsonFilter = jsonBuilder.toString();
		} else if (parents.size() == 1) {
			List selection = viewHolder.getSelectedItems();

			if (selection.isEmpty()) {
				jsonFilter = "";
			} else {
				int fieldsCount = 0;
				StringBuilder msgBuilder = new StringBuilder();

				msgBuilder.append("{ ");
				boolean isFirst = true;

				// Despite its name, the flag marks that one hidden field was already taken.
				boolean isIdExcluded = false;
				for (DocumentField item : (List<DocumentField>) selection) {
					// for a document use its _id field
					if (item instanceof RootDocument) {
						item = ((RootDocument) item).getIdNode();
					}

					if (item == null) {
						continue;
					}

					// only the first hidden field is kept
					if (item.isHidden()) {
						if (isIdExcluded) {
							continue;
						}

						isIdExcluded = true;
					}

					// add comma if needed
					if (!isFirst) {
						msgBuilder.append(",");
					}

					msgBuilder
							.append(documentOperations
									.toJson(item, ValueFormat.FIELD_WITH_FULL_PATHNAME));
					isFirst = false;
					fieldsCount++;
				}

				msgBuilder.append(" }");

				// fall back to the focused field
				if (fieldsCount == 0) {
					DocumentField item = viewHolder.getFocusedNode();

					if (item != null && !(item instanceof RootDocument)) {
						msgBuilder = new StringBuilder();
						msgBuilder.append("{ ");
						msgBuilder
						.append(documentOperations
								.toJson(item,
										ValueFormat.FIELD_WITH_FULL_PATHNAME));
						msgBuilder.append(" }");
					}
				}

				jsonFilter = msgBuilder.toString();
			}
		} else {
			jsonFilter = "";
		}

		final RemoveDialog dialog = new RemoveDialog(getShell(), this);
		dialog.setContext(getDefaultFilterText());
		dialog.setQueryText(jsonFilter);

		if (searchQueryScope) {
			dialog.setScope(RemoveScope.SEARCH_QUERY);
		} else if (!jsonFilter.isEmpty()) {
			dialog.setScope(RemoveScope.SELECTION);
		}
		if (dialog.open() != Window.OK) {
			return;
		}

		// On success the operation ends, the page is reloaded and the editor's result text is
		// shown.
		Function callback = (Function<String, Void>) results -> {
			if (isDisposed()) {
				return null;
			}

			finishOperation();

			// refresh query
			perform();

			MessageDialogs.showInformation(getShell(), "Remove Documents",
					results);
			return null;
		};

		BiConsumer errorCallback = (BiConsumer<String, Throwable>) (message, t) -> {

			if (isDisposed()) {
				return;
			}

			finishOperation();

			// refresh query
			perform();

			MessageDialogs.showErrorWithCause(getShell(), "Remove Documents", message, t);
		};

		// An empty filter removes every document, so it needs an explicit "Remove all documents"
		// confirmation.
		try {
			// show confirmation dialog on empty filter
			if (MongoStrings.isBlank(dialog.getQueryJson())
					&& !MessageDialogs.showRetryWithLabel(getShell(),
							"Remove Documents", "You have specified an empty "
									+ "remove query. This will remove all documents in your collection!",
							"Remove all documents")) {
				return;
			}

			documentOperations
					.deleteMany(getConnection(), database, collection,
							dialog.getQueryJson(),
							this, callback, errorCallback);

		} catch (DocumentParseException e) {
			MessageDialogs.showInformation(getShell(), "Parse Error",
					"Invalid remove JSON: " + e.getMessage() + " at line "
							+ e.getLine() + ", col " + e.getColumn());
			return;
		}

		startStatus("Removing documents", true, false);
		operationPending = false;
	}

	/**
	 * Expands the view component when keepCollapsed is false or the component is already expanded;
	 * otherwise collapses it.
	 */
	@Override
	public void expandActiveView(boolean keepCollapsed) {
		ViewComponent component = viewHolder.getActiveView();

		if (component != null) {
			component.setExpandedState(!keepCollapsed || !component.isCollapsed(),
					false);
		}
	}

	/**
	 * Renames the focused field through the static renameField helper; a delayed status appears
	 * only when the rename started.
	 */
	@Override
	public void renameFocusedField() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField target = viewHolder.getFocusedNode();
		if (target == null) {
			return;
		}

		if (renameField(getConnection(), database, collection, this, target, getDefaultFilter(),
				getShell(), documentOperations, appContext)) {
			showBusy("Renaming field '" + target.getPath() + "'");
		}
	}

	/**
	 * Returns true when the rename was started. The field's parent must be an object and the
	 * document must have an _id.
	 */
	public static boolean renameField(MongoConnection connection, String database,
			String collection, DocumentsView client, DocumentField target, String filter, Shell shell,
			MongoDocsEditor controller, DocumentRenderer appContext) {

		if (controller.isReadOnly()) {
			MessageDialogs.showWarning(shell, "Read-Only Lock", "This action is not allowed, Read-only lock has been enabled.");
			return false;
		}

		final String title = "Rename Field";

		DocumentField parent = target.getParent();

		if (parent != null && parent instanceof CollectionItem) {
			if (parent.getRoot().getIdValueAs(appContext) == null) {
				MessageDialogs
						.showWarning(shell, title, "_id field is currently excluded.");
				return false;
			}

			boolean existing = target.getExistingValue() != null;
			RenameFieldDialog dlg = new RenameFieldDialog(shell, appContext);
			if (dlg.openFor((CollectionItem) parent, target.getName(), target.getValue(),
					target.getFieldType(), !existing && !Strings.isNullOrEmpty(filter),
					!existing) != Window.OK) {
				return false;
			}

			String newName = dlg.getName();
			DocumentScope scope = dlg.getScope();

			// warn about fields that would be overwritten
			String msg = null;

			// In the current document only an existing sibling with the new name triggers a
			// warning; in any wider scope the warning is always shown.
			if (scope == DocumentScope.CURRENT_DOCUMENT) {
				for (DocumentField child : (Collection<DocumentField>) parent.getChildren()) {
					if (child != target && child.getName().equals(newName)) {
						msg = String
								.format("Warning: A field with name '%s' already exists."
												+ " Do you want to overwrite it with the content of field '%s'?",
										newName, target.getName());
					}
				}
			} else {
				msg = String
						.format("Warning: You are overwriting multiple documents. "
										+ "If a field with name '%s' already exists in any of the documents, "
										+ "it will be automatically overwritten with the content of field '%s'.",
								newName, target.getName());
			}

			if (msg != null && !MessageDialogs.showRetryWithLabel(shell,
					"Warning", msg, IDialogConstants.OK_LABEL)) {
				return false;
			}

			// After an accepted warning the user is told to refresh, since overwritten fields are
			// not updated in the view.
			if (msg != null) {
				MessageDialogs.showInformation(shell, "Refresh View",
						"Please refresh the view to see the change.");
			}

			return controller.renameFieldInScope(connection, database,
					collection, client, target, filter, newName, scope);
		}

		MessageDialogs
				.showWarning(shell, title, "Field has no Object parent");

		return false;
	}

	/**
	 * Returns the editor's result for the added field, or null when the dialog is cancelled;
	 * addToFocusedNode shows a status only for a non-null result.
	 */
	public static String addFieldWithDialog(MongoConnection connection, String database,
			String collection, DocumentsView panel, CollectionItem doc, String filter, Shell shell,
			MongoDocsEditor controller, DocumentRenderer appContext) {

		AddFieldDialog dlg = new AddFieldDialog(shell, appContext);
		boolean noValue = doc.getExistingValue() == null;
		if (dlg.openFor(doc, noValue && !Strings.isNullOrEmpty(filter), noValue) != Window.OK) {
			return null;
		}

		return controller.addField(connection, database, collection, panel,
				doc, filter, dlg.getType(), dlg.getName(),
				dlg.getValue(),
				dlg.getScope());
	}

	/**
	 * A focused leaf is replaced by its parent. Example: a string inside an object adds a field to
	 * that object; an element of an array adds an element to the array.
	 */
	@Override
	public void addToFocusedNode() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField target = viewHolder.getFocusedNode();
		if (target == null) {
			return;
		}

		if (!(target instanceof CollectionItem)
				&& !(target instanceof ArrayValue)) {
			target = target.getParent();
		}

		// if object
		if (target instanceof CollectionItem) {
			String added = addFieldWithDialog(
					getConnection(), database, collection, this, (CollectionItem) target,
					getDefaultFilter(), getShell(), documentOperations,
					appContext);
			if (added != null) {
				showBusy("Adding field '" + added + "'");
			}
		} else if (target instanceof ArrayValue
				&& addElementWithDialog(getConnection(), database, collection, this, (ArrayValue) target,
						getShell(), documentOperations, appContext)) {
			showBusy("Adding element to '" + target.getPath() + "'");
		}
	}

	/**
	 * Works only when the table view reports a selected array cell.
	 */
	@Override
	public void addElementToSelectedArray() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		final DocsViewHost editor = viewHolder.getTableView();

		if (editor.getSelectedArray() != null) {

			final ArrayValue array = editor.getSelectedArray();
			if (array == null) {
				return;
			}

			if (addElementWithDialog(getConnection(), database, collection, this, array,
					getShell(), documentOperations, appContext)) {
				showBusy("Adding element to '" + array.getPath() + "'");
			}
		}
	}

	/**
	 * The dialog's default type is the type of the array's last element, or STRING for an empty
	 * array.
	 */
	public static boolean addElementWithDialog(MongoConnection connection, String database,
			String collection, DocumentsView panel, ArrayValue target, Shell shell,
			MongoDocsEditor controller, DocumentRenderer appContext) {

		if (controller.isReadOnly()) {
			MessageDialogs.showWarning(shell, "Read-Only Lock", "This action is not allowed, Read-only lock has been enabled.");
			return false;
		}

		String title = "Failed to add element";

		// can't operate on array without _id
		if (target.getRoot().getIdNode() == null) {
			panel.showError(title,
					new Exception("_id field is currently excluded."));
			return false;
		}

		List elements = target.getElements();
		FieldType type = FieldType.STRING;
		if (!elements.isEmpty()) {
			type = ((DocumentField) elements.get(elements.size() - 1)).getFieldType();
		}

		AddElementDialog dlg = new AddElementDialog(shell, appContext,
				type);

		if (dlg.openFor(target.getPath()) != Window.OK) {
			return false;
		}

		return controller.pushElement(connection, database, collection, panel,
				target, dlg.getType(), dlg.getValue());
	}

	/**
	 * A focused document is deleted as a whole. An array element is removed by pop when it is
	 * first or last, otherwise by its name; other fields go through removeFieldWithDialog.
	 */
	@Override
	public void removeFocusedField() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		final DocumentField selection = viewHolder.getFocusedNode();
		if (selection == null) {
			return;
		}

		if (selection instanceof RootDocument) {
			onDeleteRequestedTable();
			return;
		}

		if (selection.isArrayChild()) {
			DocumentField parent = selection.getParent();
			if (parent instanceof ArrayValue) {
				ArrayValue array = (ArrayValue) parent;
				boolean removed;

				// In a one-element array the element is both first and last, so it is popped from
				// the end.
				if (array.getFirst() == selection
						|| array.getLast() == selection) {
					if (!confirmRemoveLastOrFirst(getShell(),
							array.getLast() == selection)) {
						return;
					}

					removed = documentOperations.popElement(getConnection(),
							database, collection, this, array, array.getLast() == selection);

				} else {
					if (!confirmRemoveElement(getShell(), selection.getName())) {
						return;
					}

					removed = documentOperations.removeElement(getConnection(),
							database, collection, this, array, selection.getName());
				}

				if (removed) {
					showBusy("Removing element " + selection.getName()
							+ " from '" + array.getPath() + "'");
				}
			}
		} else if (removeFieldWithDialog(getConnection(), database, collection,
				this, selection, getShell(), documentOperations,
				getDefaultFilterText())) {
			showBusy("Removing field '" + selection.getPath() + "'");
		}
	}

	public Composite getTopBar() {
		return topBar;
	}

	/**
	 * Overload with an empty filter, so the "matching this query" choice gets an empty query.
	 */
	public static boolean removeFieldWithDialog(MongoConnection connection,
			String database, String collection, DocumentsView panel,
			DocumentField target, Shell shell, MongoDocsEditor controller) {
		return removeFieldWithDialog(connection, database, collection, panel, target,
				shell, controller, "");
	}

	/**
	 * Choice 0 passes a null query for the current document only, choice 1 passes "{}" for all
	 * documents, and choice 2 passes the filter; any other choice or the Cancel button returns
	 * false.
	 */
	public static boolean removeFieldWithDialog(MongoConnection connection,
			String database, String collection, DocumentsView panel,
			DocumentField target, Shell shell, MongoDocsEditor controller, String filter) {

		if (controller.isReadOnly()) {
			MessageDialogs.showWarning(shell, "Read-Only Lock", "This action is not allowed, Read-only lock has been enabled.");
			return false;
		}

		final String title = "Remove Field";

		DocumentField parent = target.getParent();
		if (!(parent != null && parent instanceof CollectionItem)) {
			panel.showError(title, new Exception("Removed field has no object parent"));
			return false;
		}

		if (target.getRoot().getIdNode() == null) {
			panel.showError(title, new Exception("_id field is currently excluded."));
			return false;
		}

		String [] removeOptions = new String [] {
				"Remove from current document only",
				"Remove from all documents",
				"Remove from documents matching this query"
		};

		ChoiceDialogResult response = MessageDialogs.showChoiceDialog(shell, title,
				"Remove field '" + target.getPath() + "' ?", 3,
				new String [] {"&Remove", "&Cancel"},
				0,
				"Remove action",
				removeOptions,
				0);

		if (response.returnCode != 0) {
			return false;
		}

		String query;
		if (response.choice == 2) {
			query = filter;
		} else if (response.choice == 1) {
			query = "{}";
		} else if (response.choice == 0) {
			query = null;
		} else {
			return false;
		}

		return controller.removeField(connection, database, collection, panel, target, query);
	}

	/**
	 * True only for the "Remove Element" button.
	 */
	public static boolean confirmRemoveElement(Shell shell, String name) {
		int res = MessageDialogs.showOptionDialog(shell, "Remove element", "Remove element "
				+ name + "?", 4, new String[] { "&Remove Element", "&Cancel" }, 0);
		return res == 0;
	}

	public static boolean confirmRemoveLastOrFirst(Shell shell,
			boolean removeLast) {
		int res = MessageDialogs.showOptionDialog(shell, "Remove element",
				"Remove " + (removeLast ? "last" : "first") + " element?",
				3, new String[] { "&Remove Element", "&Cancel" }, 0);
		return res == 0;
	}

	@Override
	public void onFocusGained() {
		viewHolder.applyActiveFlag(true);
	}

	/**
	 * Any use of the panel's own controls counts as the panel gaining focus.
	 */
	public void activatePanel() {
		onFocusGained();
	}

	/**
	 * Removes the selected entries, treated as whole documents.
	 */
	final void removeSelectedItemsAll() {
		removeSelectedItems(true);
	}

	/**
	 *
	 * @param modifyAll
	 *            true if removal should modify selected parent documents
	 */
	private void removeSelectedItems(boolean modifyAll) {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		List selection;

		// true removes the selected entries, false removes the individually selected items.
		if (modifyAll) {
			selection = viewHolder.getSelectedEntries();
		} else {
			selection = viewHolder.getSelectedItems();
		}

		if (selection == null || selection.size() < 1) {
			return;
		}

		// Example: 2 whole documents and 3 fields from 1 document give "You are about to remove",
		// "2 full document(s)" and "3 field(s) or element(s) from 1 document(s)". With no fields
		// the title and button speak of documents.
		Function filterFunction = (Function<SelectionStats, Boolean>) summary -> {
			boolean documentsOnly = summary.fieldCount == 0;
			String message = "You are about to remove\n";

			if (summary.documentCount > 0) {
				message += summary.documentCount + " full document(s)\n";
			}

			if (summary.fieldCount > 0) {
				message += summary.fieldCount
						+ " field(s) or element(s) from "
						+ summary.partialDocumentCount + " document(s)\n";
			}

			return MessageDialogs.showOptionDialog(getShell(),
					documentsOnly ? "Remove Selected Documents"
							: "Remove Selected Items",
					message, 3, new String[] {
							documentsOnly ? "&Remove Documents"
									: "&Remove Items", "&Cancel" },
					0) == 0;
		};

		if (documentOperations.deleteSelection(getConnection(), database, collection,
				(error, changedDocs, removedItems) -> onItemsRemoved((Throwable) error,
						(Collection) changedDocs, (Map) removedItems),
				filterFunction, selection)) {
			showBusy("Removing selected items");
		}
	}

	/**
	 * Adds a value to an empty table cell: the focused field must be null and a document selected,
	 * otherwise nothing happens.
	 */
	@Override
	public void addSelectedColumnField() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocsViewHost tableView = viewHolder.getTableView();
		DocumentField focused = tableView.getFocusedField();
		DocumentField node = tableView.getSelectedNode();
		if (!tableView.getSelectedColumn().isPresent()) {
			return;
		}

		ColumnDescriptor column = tableView.getSelectedColumn().get();
		// an empty cell: add the column's field to the selected document
		if (focused == null && node != null) {
			FieldType type = column.getFieldType();
			StringBuilder pathBuilder = new StringBuilder();
			List path = new ArrayList<>();
			String name = "";
			// Example: column path a.b.c gives the dotted text "a.b.c", the name "c" and the
			// parent path [a, b]; setLength drops the trailing dot.
			for (PathElement element : column.getPath().getElements()) {
				name = element.getName();
				pathBuilder.append(name);
				pathBuilder.append('.');
				path.add(new DocumentField(element.getName(), element.getType().orElse(null)));
			}
			pathBuilder.setLength(pathBuilder.length() - 1);
			if (!path.isEmpty()) {
				path.remove(path.size() - 1);
			}

			EditValueDialog dlg = new EditValueDialog(getShell(), appContext);
			boolean noValue = node.getExistingValue() == null;
			if (dlg.openFor(node, pathBuilder.toString(), appContext.defaultValue(type), type,
					noValue && getDefaultFilter() != null, noValue) != Window.OK) {
				return;
			}

			addFieldValue(node, path, 0, name, dlg.getType(), dlg.getValue(), dlg.getScope());
		}
	}

	/**
	 * Adds a column to the table view only; nothing is written to the database. Names containing a
	 * dot are refused.
	 */
	public void addTableColumn() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		AddColumnDialog dlg = new AddColumnDialog(getShell());
		int open = dlg.open();
		SwtHelper.restoreFocus(getShell());
		if (open != Window.OK) {
			return;
		}

		String name = dlg.getName();
		FieldType type = dlg.getType();
		if (name.indexOf('.') >= 0) {
			MessageDialogs.showWarning(getShell(), "Add Table Column", "Field names cannot contain a '.'");
			return;
		}

		if (name != null && !name.isEmpty()) {
			viewHolder.getTableView().addColumn(name, type);
		}
	}

	/**
	 * Follows the reference in the focused field (Shift+F7).
	 */
	@Override
	public void followReference() {
		followFocusedReference();
	}

	/** Removes the selected document (Shift+Del). */
	@Override
	public void removeSelectedDocument() {
		onDeleteRequestedTable();
	}

	/** Removes the selected items of several documents (Del on a multiple selection). */
	@Override
	public void removeSelectedFields() {
		removeSelectedItems(false);
	}

	/** Shows the selected document (F3). */
	@Override
	public void viewSelectedDocument() {
		viewDocument();
	}

	/** Reloads the document of the selected node (Ctrl+Shift+R). */
	@Override
	public void reloadSelectedDocument() {
		refreshDocument();
	}

	/** Adds the field of the selected column to a document that lacks it (Ctrl+E on an empty cell). */
	@Override
	public void addNewValue() {
		addSelectedColumnField();
	}

	/** Copies the selection in the given form. */
	@Override
	public void copySelectionToClipboard(FieldName targetFieldName) {
		copySelection(targetFieldName);
	}

	/** Edits the selected document with the given text range selected (Ctrl+J in the JSON view). */
	@Override
	public void editSelectedDocument(int selectionStart, int selectionEnd) {
		editDocumentAt(selectionStart, selectionEnd);
	}

	/**
	 * Opens a read-only viewer that renders the selected root document in whichever export format
	 * is chosen.
	 */
	public void viewDocument() {
		DocumentField node = viewHolder.getSelectedNode();
		if (node != null && node.getRoot() != null) {
			RootDocument doc = node.getRoot();
			if (doc == null) {
				return;
			}

			JsonViewerDialog viewer = new JsonViewerDialog(getShell(),
					(Function<ExportFormat, String>) format -> new DocumentFactory().withFormat(format)
							.format(doc, ValueFormat.NONE).text);
			viewer.setTitle("Document JSON Viewer");
			viewer.showDocument(doc);
			viewer.open();
		}
	}

	public void editDocument() {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		editDocumentAt(0, 0);
	}

	/**
	 * Fetches a fresh copy of the document by _id before editing, so the editor starts from the
	 * stored version; the flags are set after showBusy, which clears operationPending.
	 */
	public void editDocumentAt(int selectionStart, int selectionEnd) {
		if (rejectIfReadOnly("document modification")) {
			return;
		}

		DocumentField node = viewHolder.getSelectedNode();
		if (node != null && node.getRoot() != null) {
			RootDocument doc = node.getRoot();
			if (doc == null) {
				return;
			}

			Object id = doc.getIdValueAs(appContext);
			if (id == null) {
				MessageDialogs.showWarning(getShell(), "Document JSON Editor", "No document _id available.");
				return;
			}

			showBusy("Retrieving document...");
			operationPending = true;
			refreshPending = true;
			setCurrentOperation(documentOperations.getDocument(getConnection(), database, collection, id, this,
					(BiConsumer<RootDocument, Throwable>) (fetched, t) -> {
						finishOperation();
						if (fetched == null) {
							MessageDialogs.showErrorWithCause(getShell(), "Document JSON Editor",
									"Couldn't retrieve document to edit", t);
							return;
						}
						openDocumentEditor(fetched, doc, selectionStart, selectionEnd);
					}));
		}
	}

	/**
	 * The loop reopens the editor with the edited text and the caret at the parse error until the
	 * JSON parses or the user cancels.
	 */
	private void openDocumentEditor(RootDocument fetched, RootDocument original, int selectionStart,
			int selectionEnd) {
		String json = documentOperations.toJson(fetched, ValueFormat.NONE);
		int start = selectionStart;
		int end = selectionEnd;
		// reopen the editor at the error position until the JSON parses
		while (true) {
			JsonEditDialog editor = new JsonEditDialog(getShell(), this, start, end);
			editor.setTitle("Document JSON Editor");
			editor.setOkLabel("Update");
			editor.setDocumentText(json);
			if (editor.open() != Window.OK) {
				return;
			}

			json = editor.getText();
			boolean updated;
			try {
				updated = documentOperations.replaceDocument(getConnection(), database, collection, this,
						original, json);
			} catch (DocumentParseException e) {
				MessageDialogs.showInformation(getShell(), "JSON Parse Error",
						e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
				start = end = e.getOffset();
				continue;
			}

			if (updated) {
				showBusy("Update document...");
			}
			return;
		}
	}

	/**
	 * Returns true when the edit was started. The top-level _id cannot be edited, and a document
	 * without a readable _id is refused after the dialog closes.
	 */
	public static boolean editValue(MongoConnection connection, String database, String collection,
			DocumentsView client, DocumentField target, String filter, Shell shell,
			MongoDocsEditor controller, DocumentRenderer appContext) {
		String title = "Edit Value";
		if (target == null) {
			MessageDialogs.showWarning(shell, title, "No field found to edit");
			Logger.error("No field found to edit");
			return false;
		}

		DocumentField parent = target.getParent();
		if (parent == null) {
			MessageDialogs.showWarning(shell, title, "Field has no parent");
			Logger.error("edit value: field has no parent");
			return false;
		}

		if (target.isDocumentChild() && target.getName().equals("_id")) {
			MessageDialogs.showWarning(shell, title, "_id field cannot be changed");
			return false;
		}

		EditValueDialog dlg = new EditValueDialog(shell, appContext);
		boolean noValue = target.getExistingValue() == null;
		if (dlg.openFor(parent, target.getName(), target.getValue(), target.getFieldType(),
				noValue && !Strings.isNullOrEmpty(filter), noValue) != Window.OK) {
			return false;
		}

		if (parent.getRoot().getIdValueAs(appContext) == null) {
			client.showError(title, new Exception("_id field is currently excluded."));
			Logger.error("edit value: document has no ID");
			return false;
		}

		return controller.editValue(connection, database, collection, client, target, filter,
				dlg.getValue(), dlg.getScope(), dlg.getTypeChanged().booleanValue());
	}

	/**
	 * Writes a binary field's bytes to a chosen file; success and failure dialogs are posted to
	 * the shell's display and skipped if the shell is gone.
	 */
	private void saveBinaryToFile() {
		DocumentField field = viewHolder.getFocusedNode();
		if (field == null) {
			return;
		}

		if (field.getFieldType() != FieldType.BINARY) {
			return;
		}

		Shell shell = getShell();
		String path = SwtHelper.chooseSavePath(shell, "Select target", true, new String[]{"*.*"},
				Optional.empty(), Optional.of(field.getName()), Optional.empty());
		if (path == null) {
			return;
		}

		File file = new File(path);
		documentOperations.saveBinaryToFile(field, file,
				(Consumer<Exception>) e -> showErrorAsync(shell, "Export File", "Error writing to file", e), () -> {
					if (SwtHelper.isWidgetNullOrDisposed(shell)) {
						return;
					}

					shell.getDisplay().asyncExec(() -> {
						if (SwtHelper.isWidgetNullOrDisposed(shell)) {
							return;
						}

						MessageDialogs.showInformation(shell, "Export File",
								" Binary field contents exported to " + file.getAbsolutePath());
					});
				});
	}

	/**
	 * Skips the dialog if the shell was disposed before the error arrived.
	 */
	private static void showErrorAsync(Shell shell, String title, String message, Throwable t) {
		if (shell.isDisposed()) {
			return;
		}

		shell.getDisplay().asyncExec(new ErrorDialogRunnable(shell, title, message, t));
	}

	public void setOperationPending(boolean operationPending) {
		this.operationPending = operationPending;
	}

	public void setRefreshPending(boolean refreshPending) {
		this.refreshPending = refreshPending;
	}

	/**
	 * Loads a file into a binary field, with the same parent, _id and excluded-_id checks as
	 * editValue.
	 */
	private void loadBinaryFromFile() {
		DocumentField field = viewHolder.getFocusedNode();
		if (field == null) {
			return;
		}

		if (field.getFieldType() != FieldType.BINARY) {
			return;
		}

		String title = "Load from File";
		DocumentField parent = field.getParent();
		if (parent == null) {
			MessageDialogs.showWarning(getShell(), title, "Field has no parent");
			Logger.error("edit value: field has no parent");
			return;
		}

		if (field.isDocumentChild() && field.getName().equals("_id")) {
			MessageDialogs.showWarning(getShell(), title, "_id field cannot be changed");
			return;
		}

		if (parent.getRoot().getIdValueAs(appContext) == null) {
			showError(title, new Exception("_id field is currently excluded."));
			Logger.error("edit value: document has no ID");
			return;
		}

		Shell shell = getShell();
		File file = SwtHelper.chooseFile(shell, "Select file to import", Optional.of(new String[]{"*.*"}),
				Optional.empty(), Optional.empty());
		if (file == null) {
			return;
		}

		// ask before loading large files
		try {
			long size = Files.size(file.toPath());
			// Files over 100000 bytes need confirmation; example: a 250000-byte file asks, a
			// 90000-byte file does not.
			if (size > 100000L && !MessageDialogs.showConfirm(getShell(), "Import File",
					String.format("The selected file has size of %d bytes.%n%nAre you sure you want to load this file?",
							Long.valueOf(size)))) {
				return;
			}
		} catch (IOException e) {
			MessageDialogs.showErrorWithCause(getShell(), "Execution Error", "Could not compute size of file. Please try again.", e);
			Logger.error(e, "Could not compute size of file.");
			return;
		}

		documentOperations.loadBinaryFromFile(getConnection(), database, collection, this, field, file,
				(Consumer<Exception>) e -> showErrorAsync(shell, "Export File", "Error reading from file", e));
	}

	/**
	 * Passes the color to the top-bar children and the nav spacers, and recursively to the active
	 * table or tree view.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		if (!SwtHelper.isWidgetNullOrDisposed(topBar)) {
			topBar.setBackground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(topToolBar)) {
			topToolBar.setBackground(color);
			for (ToolItem item : (List<ToolItem>) navSeparators) {
				if (!SwtHelper.isWidgetNullOrDisposed(item)) {
					Control control = item.getControl();
					if (!SwtHelper.isWidgetNullOrDisposed(control)) {
						control.setBackground(color);
					}
				}
			}
		}
		if (!SwtHelper.isWidgetNullOrDisposed((Widget) countLabel)) {
			countLabel.setBackground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed((Widget) pageLabel)) {
			pageLabel.setBackground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed((Widget) rangeLabel)) {
			rangeLabel.setBackground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(pageNavComposite)) {
			pageNavComposite.setBackground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(rightComposite)) {
			rightComposite.setBackground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(settingsToolBar)) {
			settingsToolBar.setBackground(color);
		}
		if (viewHolder != null) {
			if (isTableView()) {
				SwtHelper.setBackgroundRecursive(viewHolder.getTableView().rootControl, color);
			} else if (isTreeView()) {
				SwtHelper.setBackgroundRecursive(viewHolder.getTreeView(), color);
			}
		}
	}

	/**
	 * Same spread as setBackground, without the nav spacers and the right composite.
	 */
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		if (!SwtHelper.isWidgetNullOrDisposed(topBar)) {
			topBar.setForeground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(topToolBar)) {
			topToolBar.setForeground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed((Widget) countLabel)) {
			countLabel.setForeground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed((Widget) pageLabel)) {
			pageLabel.setForeground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed((Widget) rangeLabel)) {
			rangeLabel.setForeground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(pageNavComposite)) {
			pageNavComposite.setForeground(color);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(settingsToolBar)) {
			settingsToolBar.setForeground(color);
		}
		if (viewHolder != null) {
			if (isTableView()) {
				SwtHelper.setForegroundRecursive(viewHolder.getTableView().rootControl, color);
			} else if (isTreeView()) {
				SwtHelper.setForegroundRecursive(viewHolder.getTreeView(), color);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setControlsEnabled(enabled);
	}

	/**
	 * Covers the top toolbar, the page-size and view-mode combos and the settings toolbar; the
	 * views are handled by the callers.
	 */
	private void setControlsEnabled(boolean enabled) {
		if (!SwtHelper.isWidgetNullOrDisposed(topToolBar)) {
			topToolBar.setEnabled(enabled);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(pageSizeCombo)) {
			pageSizeCombo.setEnabled(enabled);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(viewTypeCombo)) {
			viewTypeCombo.setEnabled(enabled);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(settingsToolBar)) {
			settingsToolBar.setEnabled(enabled);
		}
	}

	@Override
	public boolean validateJson(String json) throws DocumentParseException {
		return documentOperations.validateJson(json);
	}

	/**
	 * Falls back to TREE when the combo does not exist or its index matches no constant.
	 */
	protected ViewMode getSelectedViewMode() {
		if (viewTypeCombo == null) {
			return ViewMode.TREE;
		}

		return EnumLookup.byOrdinal(ViewMode.class, viewTypeCombo.getSelectionIndex()).orElse(ViewMode.TREE);
	}

	protected void selectViewMode(ViewMode mode) {
		if (null == viewTypeCombo) {
			return;
		}

		viewTypeCombo.select(mode.ordinal());
	}

	/** Set by views that page through a live cursor instead of re-running a query. */
	protected void setLiveMode(boolean liveMode) {
		this.liveMode = liveMode;
	}

	/**
	 * Sets the table view first, then the flag onResults reads.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		viewHolder.getTableView().setAutoRefresh(autoRefresh);
		this.autoRefresh = autoRefresh;
	}

	/**
	 * Updates the five toolbar icons; all those items must already exist.
	 */
	public void setLightIcons(boolean light) {
		Function iconProvider = getIconProvider(light);
		findItem.setImage((Image) iconProvider.apply(IconKey.InTableSearch));
		firstPageItem.setImage((Image) iconProvider.apply(IconKey.FirstPage));
		prevPageItem.setImage((Image) iconProvider.apply(IconKey.PrevPage));
		nextPageItem.setImage((Image) iconProvider.apply(IconKey.NextPage));
		settingsItem.setImage((Image) iconProvider.apply(IconKey.CogWheel));
	}

	/**
	 * Light mode uses a LightIconTheme; otherwise icons come straight from the registry.
	 */
	protected Function getIconProvider(boolean light) {
		Function iconProvider = (Function<IconKey, Image>) IconRegistry::getIcon;
		if (light) {
			LightIconTheme theme = new LightIconTheme();
			iconProvider = (Function<IconKey, Image>) key -> theme.getImage(key);
		}
		return iconProvider;
	}

	public void expandAllTree() {
		viewHolder.getTreeView().getViewer().expandAll();
	}

	/** Expands the whole tree: see {@link #expandAllTree()}. */
	public void expandAll() {
		expandAllTree();
	}

	/** Copies the selected items: see {@link #copySelection(FieldName)} with FieldName.FIELD. */
	public void copySelection() {
		copySelection(FieldName.FIELD);
	}

	/** Starts adding a document: see {@link #openInsertDialog()}. */
	public void insertDocument() {
		openInsertDialog();
	}

	/** Starts editing the selected value: see {@link #onEditStarted()}. */
	public void editField() {
		onEditStarted();
	}

	/** Restores the default view: see {@link #resetColumns()}. */
	public void resetView() {
		resetColumns();
	}

	public MongoDocsEditor getDocumentOperations() {
		return documentOperations;
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Each call adds its own dispose listener, so each task set here is cancelled when the panel
	 * is disposed.
	 */
	public void setDelayedStatusTask(TimerTask task) {
		delayedStatusTask = task;
		addDisposeListener(event -> TimerUtils.cancelTask(task));
	}

	public ProgressPresenter getProgressPresenter() {
		return progressPresenter;
	}

	/**
	 * Applies a finished selection removal on the UI thread. On error the page is reloaded.
	 * Otherwise whole documents leave the cache or addedDocs and the list, the rest are
	 * renumbered, and each changed document's pair gives its removed fields and, per array, the
	 * removed indices.
	 */
	private void onItemsRemoved(Throwable t, Collection changedDocs, Map removedItems) {
		Display display = getDisplay();
		if (display != null && !display.isDisposed()) {
			display.asyncExec(() -> {
				if (isDisposed()) {
					return;
				}

				finishOperation();

				if (t != null) {
					showError("Failed to delete selected items", t);
					perform();
					return;
				}

				DocumentCollection docs = viewHolder.getDocumentList();

				// remove whole documents
				for (RootDocument doc : (Collection<RootDocument>) changedDocs) {
					if (doc.frozen) {
						addedDocs.remove(doc);
					} else {
						resultsCache.removeDocument(doc);
						if (queryTask != null) {
							queryTask.decrementOffset();
						}
					}

					if (docs != null) {
						docs.removeChild(doc);
					}
				}

				updateDocumentNames(docs);
				selectDocument((RootDocument) null);

				// remove fields and array elements
				for (RootDocument doc : (Set<RootDocument>) removedItems.keySet()) {
					Pair entry = (Pair) removedItems.get(doc);
					for (DocumentField field : (List<DocumentField>) (List) entry.getFirst()) {
						DocumentField parent = field.getParent();
						if (parent instanceof CollectionItem) {
							((CollectionItem) parent).removeChild(field);
							onDocumentChanged(parent, DocumentChangeType.FIELD_REMOVED);
						}
					}

					for (ArrayValue held : (Set<ArrayValue>) ((Map) entry.getSecond()).keySet()) {
						List indices = (List) ((Map) entry.getSecond()).get(held);

						// remove from bottom to top so the remaining indices stay valid
						for (int i = indices.size() - 1; i >= 0; i--) {
							held.removeAt((Integer) indices.get(i));
						}

						held.reindexElements();
						onDocumentChanged(held, DocumentChangeType.ELEMENT_REMOVED);
					}
				}
			});
		}
	}

	/**
	 * Only the current operation's count is applied; a continued count also shows the count
	 * dialog, and an error clears the count widget.
	 */
	private void onCountDone(boolean continueCount, DocumentChange operation, Long count, Throwable t) {
		if (isDisposed()) {
			return;
		}

		// ignore replaced or cancelled query result
		if (!operation.equals(getCurrentOperation())) {
			Logger.debug("Discarding cancelled count result for " + operation);
			return;
		}

		finishOperation();

		if (t == null) {
			showCount(count);

			if (continueCount) {
				showDocumentCount(count);
			}
		} else {
			Logger.warn(t);
			showErrorDialog("Document Count", "Couldn't determine document count", t);
			clearCountWidget();
		}
	}
}

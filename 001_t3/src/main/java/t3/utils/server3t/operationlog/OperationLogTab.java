/*
 * Shows the operations known to Server 3T in a sortable table on the left of a vertical splitter,
 * shows the event log of a single selected operation on the right, and keeps a status line
 * underneath. Data lives in an OperationRepository. perform loads it on a background NamedThread,
 * then hands control back to the UI thread through Display.asyncExec, where the sort is reapplied,
 * the log pane is rebuilt and the status and buttons are updated. Cancel, remove and
 * single-operation refresh follow the same pattern, and cancel and remove end in a full reload.
 * Per-column sort order is written by captureState and read back by the restoring constructor. A
 * RefreshTimer reloads only while auto refresh is on.
 */
package t3.utils.server3t.operationlog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.Action;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.RefreshTimer;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import app.utils.docsview.DocsFocusStrategy;
import app.utils.docsview.DocsTableViewer;
import utils.docsview.tableview.SortOrder;
import app.utils.document.RootDocument;
import t3.utils.export.sink.format.CsvWriter;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.docsview.MessageLevel;
import t3.utils.gui.notification.MessageReporter;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.server3t.TaskEvent;
import t3.utils.server3t.TaskStatus;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swtutil.SashComposite;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.time.TimeFormatter;

/**
		 * The Server 3T Operation Log is a page that shows a list of operations
		 * currently running or having ran on Server 3T.
		 *
		 */
		public class OperationLogTab extends Composite implements ArchiveImportPage, Action {


	/**
	 * Formats an operation's start time into the default save file name, as a local date-time down
	 * to seconds with no separators.
	 */
	private static final DateTimeFormatter timestampFormat = DateTimeFormatter
			.ofPattern("yyyyMMddHHmmss");



	/**
	 * Shared images for the cancel and remove toolbar items, fetched once when the class loads.
	 */
	static final Image cancelImage 		= IconRegistry.getIcon(IconKey.Cancel);
	static final Image clearImage 			= IconRegistry.getIcon(IconKey.Broom);


	/**
	 * Holds the operation list that the table viewer shows as its input. Sorting is done on this
	 * repository rather than in the viewer, and row indexes are later looked up in it directly.
	 */
	private final OperationRepository model;


	private ToolItem cancelItem;

	private ToolItem removeFinishedItem;


	/**
	 * Gates the refresh timer's condition. It is flipped only by enableAutoRefresh and
	 * disableAutoRefresh.
	 */
	private boolean autoRefresh = false;

	/**
	 * Built in the constructor with 60000 ms and a condition that is true only while the tab is
	 * not disposed and auto refresh is on. It is disposed together with the tab.
	 */
	private final RefreshTimer refreshTimer;



	private Table table;


	private DocsTableViewer tableViewer;


	/**
	 * Default order, used for the Natural direction of every sortable column and when no column is
	 * sorted. It sorts newest start time first. A null start time maps to Instant.MAX, which the
	 * reversed order puts first, so with starts 10:00, 11:00 and none the rows read none, 11:00,
	 * 10:00.
	 */
	private final Comparator naturalComparator = Comparator
			.<TaskStatus, Instant> comparing(
					o -> Optional.ofNullable(o.getStartTime()).orElse(Instant.MAX),
					Comparator.<Instant> reverseOrder());

	/**
	 * Current direction per column. A column gets an entry the first time its direction is read or
	 * set, and sortByColumn resets all other entries to Natural.
	 */
	private final Map<TableColumn, SortOrder> sortDirections = new HashMap<>();

	/**
	 * For each sortable column, one comparator per SortOrder. Natural always maps to
	 * naturalComparator. The output files column has no entry, so it cannot be sorted.
	 */
	private final Map<TableColumn, Map<SortOrder, Comparator>> sortComparators = new HashMap<>();


	private SashComposite splitter;


	private Composite rightPane;

	private Label logTitleLabel;


	/**
	 * Shown in the right pane when zero or several operations are selected. It is set to null
	 * after disposal so updateSelection can tell which of the two right-pane widgets currently
	 * exists.
	 */
	private Composite placeholderComposite;




	private ToolItem refreshItem;

	private ToolItem saveItem;

	private ToolItem saveCsvItem;

	/**
	 * Log view for a single selected operation. It only exists while placeholderComposite does
	 * not, and is null otherwise.
	 */
	private ConsoleModel logText;



	/**
	 * Time of the last successful load, shown in the status line. It stays "never" until a load
	 * succeeds, and a failed load keeps the previous value.
	 */
	private String lastUpdated = "never";


	private Composite statusComposite;

	private Label statusLabel;


	private Composite progressComposite;

	/**
	 * Typed as Control because it first holds an empty Label that reserves the progress slot.
	 * showProgress replaces it with an indeterminate ProgressBar, and hideProgress disposes it.
	 */
	private Control progressBar;



	private static final String stateKey = "Server3TOperationLogTabState";






	/**
	 * Returns a tab rebuilt from saved state when ArchiveImportPage.restore finds one, passing the
	 * parent under the key "parent". Otherwise it builds a fresh tab and calls initialize on it.
	 * The restoring constructor calls initialize itself, so both paths end up initialized.
	 */
	public static OperationLogTab getInstance(final Composite parent) {
		final StateParams p = new StateParams("parent", parent);

		OperationLogTab res = ArchiveImportPage.restore(
				OperationLogTab.class,
				p);

		if (res == null) {
			res = new OperationLogTab(parent);

			res.initialize();
		}

		return res;
	}




	/**
	 * Creates the operation log tab.
	 *
	 * @param parent
	 *            The parent {@link Composite}.
	 */
	public OperationLogTab(final Composite parent) {
		super(parent, SWT.NONE);

		// The repository must exist before initLayout runs, because createTable passes its
		// operation list to the viewer as input.
		model = new OperationRepository();

		initLayout(this);

		// Created after the layout so that the condition lambda only runs against a fully built
		// tab.
		refreshTimer = new RefreshTimer(
				this,
				60000,
				() -> !isDisposed() && autoRefresh,
				"Server3TOperationLogTab refresh timer");

		// Stops the timer with the widget so that it does not outlive the tab.
		addDisposeListener((disposeEvent) -> refreshTimer.dispose());
	}



	/**
	 * @param state
	 *            The state to restore.
	 * @param p
	 *            The StateParams: the parent {@link Composite} will be under
	 *            the key "parent".
	 */
	public OperationLogTab(final OperationLogTabState state,
			final StateParams p) {
		// Builds the whole widget tree through the plain constructor, then initializes it. The
		// sort and sash state below need the table columns and the splitter to exist already.
		this((Composite) p.get("parent"));

		initialize();

		// Set initial sorting criteria.
		final String sortColumnName = (String) state.get("sortColumn");

		// Finds the saved sort column by the "uniqueKey" data that createColumns gives every
		// column. If no column matches, the saved sort is ignored and the natural order stays.
		final TableColumn column = Arrays.stream(table.getColumns())
				.filter(item -> item.getData("uniqueKey").equals(sortColumnName))
				.findFirst().orElse(null);
		// Setting the direction first and then sorting reproduces the saved direction. Calling
		// sortByColumn alone would use whatever the direction map already holds, which is Natural
		// for a fresh tab.
		if (column != null) {
			setSortDirection(column, SortOrder.fromName((String) state.get("sortDirection")));
			sortByColumn(column);
		}

		// Set the form sash position
		if (state.get("topContainerWeight") != null && state.get("bottomContainerWeight") != null) {
			// Restored only when both weights were saved. Otherwise the 30/70 split set in
			// initLayout stays.
			final int[] weights = {
					(Integer) state.get("topContainerWeight"),
					(Integer) state.get("bottomContainerWeight") };
			splitter.setWeights(weights);
		}
	}


	/**
	 * Builds the layout. The left pane (toolbar plus table) and the right pane (log title, log
	 * toolbar, placeholder) are children of a vertical SashComposite, and the status area sits
	 * under the splitter in this composite. The left pane must be created first so it becomes the
	 * splitter's first child.
	 */
	private void initLayout(final Composite parent) {
		parent.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		parent.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).create());

		// SWT.VERTICAL stacks the two panes, so "left" and "right" in the names are the first and
		// second panes of the splitter.
		splitter = new SashComposite(parent, SWT.VERTICAL);
		splitter.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
		splitter.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).create());

		// The left pane.
		final Composite leftPane = new Composite(splitter, SWT.NONE);
		leftPane.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		leftPane.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).create());

		// Toolbar divider.
		final Composite toolbarComposite = new Composite(leftPane, SWT.NONE);
		toolbarComposite
				.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
		toolbarComposite.setLayout(LayoutBuilder.swtDefaults().margins(5, 5).create());

		// Toolbar.
		ToolBar toolBar = new ToolBar(toolbarComposite, SWT.FLAT | SWT.RIGHT);

		// On macOS the toolbar text colour is taken from the theme's "text" colour, falling back
		// to the system black.
		if (Platform.isMac()) {
			toolBar.setForeground(
					Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
		}

		toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());

		// Cancel operation
		cancelItem = new ToolItem(toolBar, SWT.PUSH);
		cancelItem.setImage(cancelImage);

		cancelItem.setText("Cancel selected operations");

		// Each toolbar item delegates to a small listener class that holds this tab and calls back
		// into its package-visible or public methods.
		cancelItem.addSelectionListener(new OperationLogCancelListener(this));

		// Remove operation
		removeFinishedItem = new ToolItem(toolBar, SWT.PUSH);
		removeFinishedItem.setImage(clearImage);

		removeFinishedItem.setText("Remove selected finished operations");

		removeFinishedItem.addSelectionListener(new OperationLogRemoveFinishedListener(this));

		// Add separator
		new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

		// Select all operation
		ToolItem selectAllItem = new ToolItem(toolBar, SWT.PUSH);
		selectAllItem.setText("Select all");
		selectAllItem.setImage(IconRegistry.getIcon(IconKey.SelectAll));

		selectAllItem.addSelectionListener(new OperationLogFirstActionListener(this));

		// Deselect all operation
		ToolItem deselectAllItem = new ToolItem(toolBar, SWT.PUSH);
		deselectAllItem.setText("Deselect all");
		deselectAllItem.setImage(IconRegistry.getIcon(IconKey.DeselectAll));

		deselectAllItem.addSelectionListener(new OperationLogSecondActionListener(this));

		// Table.
		createTable(leftPane);

		// The right pane.
		rightPane = new Composite(splitter, SWT.NONE);
		// Two columns: the log title label on the left and the log toolbar aligned to the end on
		// the right. The placeholder or log view then fills the row below.
		rightPane.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		rightPane.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());
		createLogPane(rightPane);

		// A resize of the right pane usually means the sash moved, so listeners are told that the
		// saved state changed.
		rightPane.addListener(SWT.Resize, (e) -> fireStateChanged());

		// Weights
		splitter.setWeights(new int[] { 30, 70 });

		// Status Area
		createStatusArea(parent);
		// Must run after both the toolbar items and the table exist, because it reads the table
		// selection. With an empty table the cancel and remove items start disabled.
		updateButtons();

		// Forces a fresh layout of the assembled tree.
		parent.pack(true);
	}


	/**
	 * Creates the table, attaches a DocsTableViewer and its columns, feeds it the repository's
	 * operation list, and hooks the context menu and selection handling.
	 */
	private void createTable(final Composite parent) {
		table = (Table) WidgetFactory.TABLE.create(parent);
		table.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

		// A click on empty space below the rows clears the selection, which also swaps the log
		// view back to the placeholder.
		table.addListener(SWT.MouseDown, (e) -> {
			if (table.getItem(new Point(e.x, e.y)) == null) {
				deselectAll();
			}
		});

		// The viewer must exist before createColumns, because every TableViewerColumn is created
		// on it.
		connectDocsTableViewer(table);
		createColumns();

		tableViewer.setContentProvider(new ElementContentProvider());
		// The viewer shows the repository's list directly. A reload or re-sort only needs a viewer
		// refresh, not a new input.
		tableViewer.setInput(model.getOperations());

		final Menu menu = new Menu(table);
		table.setMenu(menu);
		menu.addMenuListener(new OperationLogMenuListener(this, menu));

		// Every selection change rebuilds the log pane and re-evaluates the cancel and remove
		// buttons.
		tableViewer.addSelectionChangedListener((sce) -> {
			updateSelection();
			updateButtons();
		});

		table.pack();
	}

	/**
	 * Wraps the table in a DocsTableViewer with tooltip support and a focus cell manager driven by
	 * DocsFocusStrategy.
	 */
	private void connectDocsTableViewer(final Table table) {
		tableViewer = new DocsTableViewer(table);

		ColumnViewerToolTipSupport.enableFor(tableViewer);

		final DocsFocusStrategy docsFocusStrategy = new DocsFocusStrategy(tableViewer);

		// Kept only in a local variable. Constructing a TableViewerFocusCellManager attaches it to
		// the viewer, which is all that is needed here.
		TableViewerFocusCellManager focusCellManager =
				new TableViewerFocusCellManager(tableViewer, docsFocusStrategy);

	}

	/**
	 * Creates the nine columns. Each gets a "uniqueKey" for state persistence, and every column
	 * except output files gets its ascending and descending comparators through addSortableColumn.
	 * Text columns compare lower-cased values, so sorting ignores case.
	 */
	private void createColumns() {
		TableViewerColumn column;


		// Operation Name
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new ExecutionLabelProvider());
		column.getColumn().setText("Operation name");
		column.getColumn().setWidth(200);
		column.getColumn().setData("uniqueKey", "operationNameColumn");

		addSortableColumn(
				column.getColumn(),
				Comparator.comparing((TaskStatus o) -> o.getTaskName().toLowerCase()),
				Comparator.<TaskStatus, String> comparing(
						o -> o.getTaskName().toLowerCase(),
						Comparator.reverseOrder()));

		// Execution Type Name
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new ExecutionNameLabelProvider());
		column.getColumn().setText("Operation type");
		column.getColumn().setWidth(200);
		column.getColumn().setData("uniqueKey", "operationTypeColumn");

		addSortableColumn(
				column.getColumn(),
				Comparator.comparing((TaskStatus o) -> o.getTaskType().toLowerCase()),
				Comparator.<TaskStatus, String> comparing(
						o -> o.getTaskType().toLowerCase(),
						Comparator.reverseOrder()));

		// Application id
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new ApplicationIdLabelProvider());
		column.getColumn().setText("Started by");
		column.getColumn().setWidth(150);
		column.getColumn().setData("uniqueKey", "applicationIdColumn");

		// Sorts by the label describeInstance produces, so the rows group as "foreign instance",
		// "this instance" and "unknown instance" in alphabetical order, not by the raw id.
		addSortableColumn(
				column.getColumn(),
				Comparator.comparing((TaskStatus o) -> describeInstance(o.getApplicationId()).toLowerCase()),
				Comparator.<TaskStatus, String> comparing(
						o -> describeInstance(o.getApplicationId()).toLowerCase(),
						Comparator.reverseOrder()));


		// Status
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new HostLabelProvider());
		column.getColumn().setText("Status");
		column.getColumn().setWidth(150);
		column.getColumn().setData("uniqueKey", "statusColumn");

		addSortableColumn(
				column.getColumn(),
				Comparator.comparing((TaskStatus o) -> o.getStatus().toLowerCase()),
				Comparator.<TaskStatus, String> comparing(
						o -> o.getStatus().toLowerCase(),
						Comparator.reverseOrder()));


		// Output files
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new OutputFilesLabelProvider());
		column.getColumn().setText("Output files");
		column.getColumn().setWidth(150);
		column.getColumn().setData("uniqueKey", "downloadColumn");
		final TableColumn outputFilesColumn = column.getColumn();


		// Start time.
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new StartTimeLabelProvider());
		column.getColumn().setText("Start time");
		column.getColumn().setWidth(150);
		column.getColumn().setData("uniqueKey", "startTimeColumn");

		// Ascending maps a missing start time to Instant.MAX, which puts it last. The descending
		// variant uses the same mapping reversed, which puts such rows first.
		addSortableColumn(
				column.getColumn(),
				// Default ascending on the start time,
				Comparator.<TaskStatus, Instant> comparing(
						// Trick to put N/A dates at the end
						o -> Optional.ofNullable(o.getStartTime()).orElse(Instant.MAX)),
						Comparator.<TaskStatus, Instant> comparing(
								o -> Optional.ofNullable(o.getStartTime()).orElse(Instant.MAX),
								Comparator.reverseOrder()));


		// End time.
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new EndTimeLabelProvider());
		column.getColumn().setText("End time");
		column.getColumn().setWidth(150);
		column.getColumn().setData("uniqueKey", "endTimeColumn");

		addSortableColumn(
				column.getColumn(),
				Comparator.<TaskStatus, Instant> comparing(
						// Trick to put N/A dates at the end
						o -> Optional.ofNullable(o.getEndTime()).orElse(Instant.MAX)),
						Comparator.<TaskStatus, Instant> comparing(
								o -> Optional.ofNullable(o.getEndTime()).orElse(Instant.MAX),
								Comparator.reverseOrder()));


		// Run time.
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new LastSeenLabelProvider());
		column.getColumn().setText("Run time");
		column.getColumn().setWidth(100);
		column.getColumn().setData("uniqueKey", "runTimeColumn");

		// Duration from start to end, with a missing end replaced by the current time. A task
		// started 10:00 with no end, compared at 10:05, counts as 5 minutes. Instant.now() is read
		// on each comparison, so running tasks grow while a sort is in progress.
		addSortableColumn(
				column.getColumn(),
				Comparator.comparing((TaskStatus o) -> Duration.between(
						o.getStartTime() == null ? Instant.now() : o.getStartTime(),
						o.getEndTime() == null ? Instant.now() : o.getEndTime())),
						Comparator.<TaskStatus, Duration> comparing(
								o -> Duration.between(
										o.getStartTime() == null ? Instant.now() : o.getStartTime(),
										o.getEndTime() == null ? Instant.now() : o.getEndTime()), Comparator.reverseOrder()));


		// Used Data
		column = new TableViewerColumn(tableViewer, SWT.LEFT);
		column.setLabelProvider(new TotalBytesLabelProvider());
		column.getColumn().setText("Used data");
		column.getColumn().setWidth(150);
		column.getColumn().setData("uniqueKey", "sentBytesColumn");

		// Compares the raw getTotalBytes values, not a formatted size string.
		addSortableColumn(
				column.getColumn(),
				Comparator.comparing(TaskStatus::getTotalBytes),
				Comparator.comparing(TaskStatus::getTotalBytes, Comparator.reverseOrder()));

		// Opens the output files link of the row whose output files cell was clicked.
		int outputFilesColumnIndex = Arrays.asList(table.getColumns()).indexOf(outputFilesColumn);
		// Opens the output link when a mouse press lands inside an output files cell. The row
		// index found here goes straight to model.getOperation, so it assumes the table rows are
		// in repository order.
		table.addListener(SWT.MouseDown, (e) -> {
			int index;
			Point pt = new Point(e.x, e.y);

			// Starts at the first visible row, since rows scrolled above the viewport cannot be
			// under the pointer. The loop stops at the first row whose cell bounds contain the
			// click.
			for (index = table.getTopIndex(); index < table.getItemCount(); ++index) {
				TableItem item = table.getItem(index);
				Rectangle rect = item.getBounds(outputFilesColumnIndex);

				if (rect.contains(pt)) {
					openOutputLink(index);
					break;
				}
			}
		});
	}

	/**
	 * Selects all operations in the table.
	 */
	final void selectAll() {
		// Changing the selection through the Table does not fire the viewer's selection listener,
		// so the pane and buttons are updated by hand.
		table.selectAll();
		updateSelection();
		updateButtons();
	}

	/**
	 * Deselects all operations in the table.
	 */
	final void deselectAll() {
		table.deselectAll();
		updateSelection();
		updateButtons();
	}

	/**
	 * Builds the right pane's header row (title, then Save, Save as CSV and Refresh items, all
	 * disabled until a single operation is selected) and the initial placeholder below it.
	 */
	private void createLogPane(final Composite parent) {
		logTitleLabel = new Label(parent, SWT.NONE);
		logTitleLabel.setText("Operation log");
		logTitleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		// Toolbar divider.
		Composite toolbarComposite = new Composite(parent, SWT.NONE);
		toolbarComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.END, SWT.CENTER).create());
		toolbarComposite.setLayout(LayoutBuilder.swtDefaults().margins(5, 5).create());

		// Toolbar.
		ToolBar toolBar = new ToolBar(toolbarComposite, SWT.RIGHT);

		if (Platform.isMac()) {
			toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
		}

		toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().create());

		// Save log
		saveItem = new ToolItem(toolBar, SWT.PUSH);
		saveItem.setImage(IconRegistry.getIcon(IconKey.Save));
		saveItem.setText("Save");
		saveItem.setToolTipText("Save this operation log to a file");

		saveItem.addSelectionListener(new OperationLogThirdActionListener(this));
		saveItem.setEnabled(false);

		// Save CSV
		saveCsvItem = new ToolItem(toolBar, SWT.PUSH);
		saveCsvItem.setImage(IconRegistry.getIcon(IconKey.Save));
		saveCsvItem.setText("Save as CSV");
		saveCsvItem.setToolTipText("Save this operation log to a CSV file");

		saveCsvItem.addSelectionListener(new OperationLogFourthActionListener(this));
		saveCsvItem.setEnabled(false);

		// Refresh log
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setImage(IconRegistry.getIcon(IconKey.Refresh));
		refreshItem.setText("Refresh");
		refreshItem.setToolTipText("Refresh operation log");

		refreshItem.addSelectionListener(new OperationLogFifthActionListener(this));
		refreshItem.setEnabled(false);

		createPlaceholder(parent);
	}


	private void createLogText(final Composite parent) {
		// Created on demand by updateSelection when exactly one operation becomes selected.
		logText = new ConsoleModel(parent, SWT.NONE, ScriptLanguage.NO_LANGUAGE, 209);
		logText.setLayoutData(LayoutDataBuilder.fillDefaults().span(4, 1).grab(true, true).create());
		logText.pack();
	}

	/**
	 * Builds the "select an operation" hint. Empty labels that grab vertical space above and below
	 * the icon and text keep them centred, and a paint listener draws a grey border on all four
	 * sides.
	 */
	private void createPlaceholder(final Composite parent) {
		placeholderComposite = new Composite(parent, SWT.NONE);
		placeholderComposite.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(4, 1).grab(true, true).create());
		placeholderComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(1).create());

		// Top wrapper.
		new Label(placeholderComposite, SWT.NONE).setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		// Info icon.
		Label icon = new Label(placeholderComposite, SWT.NONE);
		icon.setImage(IconRegistry.getIcon(IconKey.Info));
		icon.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		icon.setAlignment(SWT.CENTER);

		Label label = new Label(placeholderComposite, SWT.WRAP);
		label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		label.setAlignment(SWT.CENTER);
		label.setText("Please select an operation to see its detailed log.");

		// Bottom wrapper.
		new Label(placeholderComposite, SWT.NONE).setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		placeholderComposite.addPaintListener((event) -> SwtHelper.drawControlBorder(
				event.gc,
				placeholderComposite,
				Display.getDefault().getSystemColor(SWT.COLOR_GRAY),
				true,
				true,
				true,
				true));
	}



	/**
	 * Cancel and remove are enabled whenever anything is selected. Whether each operation can
	 * actually be cancelled or removed is left to the repository calls.
	 */
	private void updateButtons() {
		removeFinishedItem.setEnabled(!getSelectedOperations().isEmpty());
		cancelItem.setEnabled(!getSelectedOperations().isEmpty());
	}



	/**
	 * Switches the right pane between its two states. With exactly one selected operation it shows
	 * that operation's events, and with none or several it shows the placeholder. The widget not
	 * in use is disposed and its field nulled, so each call creates at most one widget.
	 */
	private void updateSelection() {
		List<TaskStatus> selected = getSelectedOperations();
		TaskStatus selectedOperation = null;

		// Two or more selected rows count the same as none. The log pane and the save and refresh
		// items handle a single operation only.
		if (selected.size() == 1) {
			selectedOperation = selected.get(0);
		}

		if (selectedOperation != null) {

			if (!SwtHelper.isWidgetNullOrDisposed(placeholderComposite)) {
				placeholderComposite.dispose();
				placeholderComposite = null;
			}

			if (SwtHelper.isWidgetNullOrDisposed(logText)) {
				createLogText(rightPane);
				// A deep layout is needed so that the newly created child gets a size in the
				// already laid-out pane.
				layout(true, true);
			}


			saveItem.setEnabled(true);
			saveCsvItem.setEnabled(true);
			refreshItem.setEnabled(true);


			// Each event becomes one line "[formatted timestamp]: event text", and lines are
			// joined with "\n". saveLog builds the file lines in the same way.
			logText.setText(selectedOperation
					.getEvents()
					.stream()
					.map(e -> "[" + TimeFormatter.format(e.getTimestamp()) + "]: " + e.getEventString())
					.collect(Collectors.joining("\n")));
			logTitleLabel.setText("Operation log: " + selectedOperation.getTaskName());
		} else {

			if (!SwtHelper.isWidgetNullOrDisposed(logText)) {
				logText.dispose();
				logText = null;
			}

			if (SwtHelper.isWidgetNullOrDisposed(placeholderComposite)) {
				createPlaceholder(rightPane);
				layout(true, true);
			}

			saveItem.setEnabled(false);
			saveCsvItem.setEnabled(false);
			refreshItem.setEnabled(false);

			logTitleLabel.setText("Operation log");
		}
	}

	/**
	 * Creates and lays out the status area. The status area consists of an
	 * area for the progress indicator and the message.
	 *
	 * @param parent
	 *            The parent {@link Composite}.
	 */
	protected void createStatusArea(final Composite parent) {
		// A two-column strip for the progress slot and the status message, spanning the parent's
		// columns.
		statusComposite = SwtHelper.createSizedComposite(parent, 2);
		final GridData gd = ((GridData) statusComposite.getLayoutData());
		gd.verticalIndent = SwtHelper.scaleY(-1);
		gd.horizontalSpan = 4;

		progressComposite = new Composite(statusComposite, SWT.NONE);
		progressComposite.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		progressComposite.setLayout(PopupUtils.createGridLayout(1));

		// An empty label stands in for the progress bar so the slot exists before the first
		// refresh.
		progressBar = new Label(progressComposite, SWT.NONE);

		statusLabel = new Label(statusComposite, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
	}



	/**
	 * Replaces whatever occupies the progress slot with a fresh indeterminate bar, and sets the
	 * status text only when a non-empty message is given.
	 */
	private void showProgress(final String message) {

		if (!SwtHelper.isWidgetNullOrDisposed(progressBar)) {
			progressBar.dispose();
		}

		// The 150 pixel width hint keeps the bar a fixed size instead of growing with the window.
		progressBar = new ProgressBar(progressComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(150, SWT.DEFAULT).grab(false, false).create());
		if (!TextUtils.isNullOrEmpty(message)) {
			statusLabel.setText(message);
		}

		statusComposite.layout(true, true);
	}



	/**
	 * Disposes the bar and leaves the slot empty. Calling it again is harmless because a disposed
	 * bar is skipped.
	 */
	private void hideProgress(final String message) {

		if (!SwtHelper.isWidgetNullOrDisposed(progressBar)) {
			progressBar.dispose();
		}

		if (!TextUtils.isNullOrEmpty(message)) {
			statusLabel.setText(message);
		}

		statusComposite.layout(true, true);
	}

	/**
	 * Returns a {@link List} containing the selected
	 * {@link TaskStatus} operations.
	 */
	final List getSelectedOperations() {
		// Maps each selected TableItem to the element the viewer stored in it. The result follows
		// table order and is empty when nothing is selected.
		return Arrays
				.stream(table.getSelection())
				.map(ti -> (TaskStatus) ti.getData())
				.collect(Collectors.toList());
	}


	/**
	 * Writes "<count text>. Last updated: <time>" and hides the progress bar. With zero rows the
	 * count text is "No operations", otherwise it comes from TextUtils.pluralize. The timestamp
	 * only advances when updateTimestamp is true, which the code passes after successful loads.
	 */
	private void updateStatus(final boolean updateTimestamp) {
		int count = table.getItemCount();

		String msg;

		if (count == 0) {
			msg = "No operations";
		} else {
			msg = TextUtils.pluralize(count, "operation");
		}

		if (updateTimestamp) {
			lastUpdated = TimeFormatter.format(Instant.now());
		}

		hideProgress(msg + ". Last updated: " + lastUpdated);
	}




	/**
	 * Registers a column's comparators and makes its header clickable for sorting.
	 */
	private void addSortableColumn(final TableColumn column,
			final Comparator ascendingComparator,
			final Comparator descendingComparator) {
		putSortComparators(column, ascendingComparator, descendingComparator);


		column.addSelectionListener(new SortColumnListener(this, column));
	}

	private void putSortComparators(final TableColumn column,
			final Comparator ascendingComparator,
			final Comparator descendingComparator) {
		// computeIfAbsent lets a column be registered more than once without losing its map. Later
		// calls overwrite the comparators.
		final Map<SortOrder, Comparator> comparatorMap = sortComparators
				.computeIfAbsent(column, item -> new HashMap<>());

		comparatorMap.put(SortOrder.Natural, naturalComparator);
		comparatorMap.put(SortOrder.Ascending, ascendingComparator);
		comparatorMap.put(SortOrder.Descending, descendingComparator);
	}

	/**
	 * Re-sorts after the repository is reloaded. Before any header click there is no sort column,
	 * and the natural order applies.
	 */
	private void reapplySort() {
		// The current sort direction automatically applies to the sort column
		sortByColumn(table.getSortColumn());
	}

	/**
	 * Reading a direction for an unseen column stores Natural for it, which brings that column
	 * into the reset done in sortByColumn.
	 */
	private SortOrder getSortDirection(final TableColumn column) {
		return sortDirections.computeIfAbsent(column, item -> SortOrder.Natural);
	}

	private void setSortDirection(final TableColumn column, final SortOrder sortDirection) {
		sortDirections.put(column, sortDirection);
	}

	/**
	 * Cycles Natural to Ascending to Descending and back to Natural. A fresh column goes to
	 * Ascending on its first toggle.
	 */
	final void toggleSortDirection(final TableColumn column) {
		switch (getSortDirection(column)) {
		case Natural:
			setSortDirection(column, SortOrder.Ascending);
			break;

		case Ascending:
			setSortDirection(column, SortOrder.Descending);
			break;

		case Descending:
			setSortDirection(column, SortOrder.Natural);
			break;
		}
	}

	/**
	 * Applies the column's stored direction by sorting the repository with the matching
	 * comparator, marks the column in the table header, refreshes the viewer, and notifies state
	 * listeners. With a null column it falls back to the natural order.
	 */
	final void sortByColumn(final TableColumn column) {

		if (column != null) {
			// Every other column known to the map is reset to Natural, so switching to another
			// column restarts its cycle. For example, Start time at Descending followed by a click
			// on End time leaves Start time at Natural.
			final SortOrder sortDirection = getSortDirection(column);

			// Reset all sort directions to natural
			sortDirections.replaceAll((c, d) -> c == column ? d : SortOrder.Natural);

			// Use the appropriate comparator for the sort direction
			model.sortOperations(sortComparators.get(column).get(sortDirection));

			// The new current sort column and direction
			table.setSortColumn(column);
			// In the Natural direction the column stays the table's sort column, and the rows are
			// ordered by naturalComparator.
			table.setSortDirection(sortDirection.getSwtSortDirectionCorrected());
		} else {
			// The default comparator
			model.sortOperations(naturalComparator);
		}

		// The viewer's input is the repository list itself, so a refresh is enough to show the new
		// order.
		tableViewer.refresh();

		fireStateChanged();
	}



	/**
	 * Turns on the timer condition and loads immediately rather than waiting for the first tick.
	 */
	public void enableAutoRefresh() {
		autoRefresh = true;
		perform();
	}


	/**
	 * Clears the flag and cancels the timer, so no further timed reloads run until auto refresh is
	 * enabled again.
	 */
	public void disableAutoRefresh() {
		autoRefresh = false;
		refreshTimer.cancel();
	}
















	public void reload() {
		perform();
	}



	/**
	 * Reloads the whole operation list. syncExec shows the progress bar before the worker starts.
	 * The repository is then called off the UI thread with an error callback and a success
	 * callback, and each callback posts its UI work back with asyncExec.
	 */
	@Override
	public void perform() {
		final Display display = getDisplay();
		display.syncExec(() -> showProgress("Refreshing operation list."));

		new NamedThread(
				() -> model.loadOperations(
						(Consumer<Exception>) (e) -> display.asyncExec(() -> {
							// The tab may be disposed while the request is running, so both
							// callbacks do nothing once the table is gone.
							if (!table.isDisposed()) {
								updateStatus(false);
								updateButtons();
								// The timer is rescheduled on failure as well as on success.
								refreshTimer.reschedule();

								Logger.error(e, "Failed to fetch the list of operations from Server 3T.");
								MessageReporter.DEFAULT.show(
										getShell(),
										MessageLevel.ERROR,
										"Something went wrong while trying to fetch the list of operations from Server 3T.");
							}
						}), () -> display.asyncExec(() -> {
							if (!table.isDisposed()) {
								// Order matters here. The fresh data is sorted first, then the log
								// pane is rebuilt from the current selection, then the status
								// count reflects the new row count.
								reapplySort();
								updateSelection();
								updateStatus(true);
								updateButtons();
								refreshTimer.reschedule();
							}
						})),
				"Server3TOperationLog#refresh()")
		.start();
	}



	/**
	 * Opens a save dialog filtered to the given pattern plus "*". The pair holds the pattern first
	 * and its description second, and the filter arrays are parallel to them. The result is null
	 * when the user cancels.
	 */
	private String chooseSaveFile(final String title,
			final TaskStatus operation,
			final Pair<String, String> extension) {
		String selectedFile = null;
		// The default name is the task name plus the start time in yyyyMMddHHmmss, for example a
		// task "export" started at 14:05:09 on 2 March 2024 gives "export_20240302140509". A null
		// start time uses the current time instead.
		final String defaultFileName = operation.getTaskName() + "_" +
				ZonedDateTime.ofInstant(Optional.ofNullable(operation.getStartTime()).orElse(Instant.now()), ZoneId.systemDefault())
				.format(timestampFormat);



		// The default name is passed without an extension. The file filter is given separately.
		selectedFile = SwtHelper.saveFileDialog(
				getShell(),
				title,
				true,
				new String[] { extension.getFirst(), "*" },
				Optional.of(new String[] { extension.getSecond(), "All files" }),
				Optional.of(defaultFileName),
				Optional.empty());

		return selectedFile;
	}



	/**
	 * Lets the user pick a file in which he wants to save this operation's log.
	 */
	public void saveLog() {
		// Only runs with exactly one selected operation. Several selected rows or none return
		// silently, matching the disabled Save item.
		List operations = getSelectedOperations();

		if (operations.size() != 1) {
			return;
		}

		final TaskStatus operation = (TaskStatus) operations.get(0);
		final String selectedFile = chooseSaveFile(
				"Save operation log",
				operation,
				Pair.create("*.log", "Log files (*.log)"));
		if (selectedFile == null) {
			return;
		}

		final Shell parentShell = getShell();
		// The lines are built on the UI thread before the write is handed to
		// SwtHelper.runAsyncOnDefaultDisplay.
		List lines = operation.getEvents().stream()
				.map(evt -> "[" + TimeFormatter.format(evt.getTimestamp()) + "]: "
						+ evt.getEventString())
				.collect(Collectors.toList());


		// The write runs through SwtHelper.runAsyncOnDefaultDisplay. Its result, a success message
		// with the path cut to 120 characters or an error message with the exception text, is
		// posted back with asyncExec.
		SwtHelper.runAsyncOnDefaultDisplay(
				() -> {
					try (
							FileOutputStream fos = new FileOutputStream(selectedFile);
							PrintStream ps = new PrintStream(fos)) {
						lines.forEach(ps::println);
						Display.getDefault().asyncExec(() -> {
							// Skipped when the tab or its shell was closed before the write
							// finished.
							if (!isDisposed() && !parentShell.isDisposed()) {
								MessageDialog
								.openInformation(
										parentShell,
										"Save operation log",
										"Successfully saved operation log to:\n"
												+ TextUtils.abbreviate(
														selectedFile,
														120,
														"... "));
							}
						});
					} catch (final Exception e) {
						Logger.error(e);
						Display.getDefault().asyncExec(() -> {
							if (!isDisposed() && !parentShell.isDisposed()) {
								MessageDialog
								.openInformation(
										parentShell,
										"Save operation log",
										"Error saving operation log:\n\n"
												+ e.getMessage());
							}
						});
					}
				});
	}



	/**
	 * Lets the user pick a file in which he wants to save this operation's log
	 * as a csv.
	 */
	public void saveLogAsCsv() {
		// Same flow as saveLog, except that the events are turned into documents and written as
		// CSV.
		List operations = getSelectedOperations();

		if (operations.size() != 1) {
			return;
		}

		final TaskStatus operation = (TaskStatus) operations.get(0);
		final String selectedFile = chooseSaveFile(
				"Save operation log as CSV",
				operation,
				Pair.create("*.csv", "CSV files (*.csv)"));
		if (selectedFile == null) {
			return;
		}

		final Shell parentShell = getShell();
		final List docs = operation.getEvents().stream()
				.map(TaskEvent::toDocument)
				.collect(Collectors.toList());

		SwtHelper.runAsyncOnDefaultDisplay(
				() -> {
					try (PrintWriter pw = new PrintWriter(
							new FileOutputStream(selectedFile))) {
						// Writer options come from TaskEvent.csvOptions. The writer must be opened
						// on the PrintWriter before any write.
						final CsvWriter mdr = new CsvWriter(
								TaskEvent.csvOptions());

						// Write the content.
						mdr.open(pw);
						for (RootDocument d : (List<RootDocument>) docs) {
							mdr.write(d);
						}

						// Closed before the success message is posted, so the message only appears
						// after the records were written without an exception.
						mdr.close();

						Display.getDefault().asyncExec(() -> {
							if (!isDisposed() && !parentShell.isDisposed()) {
								MessageDialog
								.openInformation(
										parentShell,
										"Save operation log as CSV",
										"Successfully saved operation log to:\n"
												+ TextUtils.abbreviate(
														selectedFile,
														120,
														"... "));
							}
						});
					} catch (final Exception e) {
						Logger.error(e);
						Display.getDefault().asyncExec(() -> {
							if (!isDisposed() && !parentShell.isDisposed()) {
								MessageDialog
								.openInformation(
										parentShell,
										"Save operation log as CSV",
										"Error saving operation log:\n\n"
												+ e.getMessage());
							}
						});
					}
				});
	}


	/**
	 * Request a refresh of the selected execution.
	 */
	public void refreshSelectedOperation() {
		// Only the first element of the viewer selection is refreshed, even when several rows are
		// selected.
		final ISelection sel = tableViewer.getSelection();

		if (!(sel instanceof StructuredSelection)) {
			return;
		}

		final TaskStatus operation = (TaskStatus) ((StructuredSelection) sel).getFirstElement();

		if (operation == null) {
			return;
		}

		// The id is read on the UI thread so that the worker thread does not touch the viewer's
		// element.
		final String operationId = operation.getTaskId();


		showProgress("Refreshing operation log.");

		final Display display = getDisplay();

		// Asks the repository to update one operation by id. Failure logs and reports with the id.
		// Success re-sorts, rebuilds the log pane and refreshes the status with a new timestamp.
		new NamedThread(
				() -> model.updateOperation(
						operationId,
						(BiConsumer<Exception, String>) (e, execId) ->
						display.asyncExec(() -> {
							if (!table.isDisposed()) {
								updateStatus(false);
								Logger.error(e,
										"Something went wrong while trying to fetch details for execution ID "
										+ operationId
										+ " from Server 3T.");
								MessageReporter.DEFAULT.show(
										getShell(),
										MessageLevel.ERROR,
										"Something went wrong while trying to fetch details for execution ID "
										+ operationId
										+ " from Server 3T.");
							}
						}), () -> display.asyncExec(() -> {
							if (!table.isDisposed()) {
								reapplySort();
								updateSelection();
								updateButtons();
								updateStatus(true);
							}
						})),
				"Server3TOperationLogTab#refreshSelectedOperation()")
		.start();
	}


	/**
	 * Cancel all selected operations that can be cancelled.
	 */
	public void cancelSelectedOperations() {
		// Returns unless the user confirms with OK. OK is button index 0 and the default. Cancel
		// is index 1.
		if (MessageDialogs.showOptionDialogWithDefault(
				getShell(),
				"Cancel Selected Operations",
				"This action will cancel all of the selected operations that are either in "
						+ "progress or pending. The cancellation is done at the next possible moment, which may take up to one minute.\n\n"
						+ "Are you sure you wish to continue?",
						MessageDialog.CONFIRM,
						"cancel_server_3t_tasks",
						new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
						0,
						1) != Window.OK) {
			return;
		}


		showProgress("Cancelling selected operations.");

		final Display display = getDisplay();
		// The selection is read on the UI thread before the worker starts. On success the worker
		// calls perform, which reloads the list so that the new statuses show.
		final List<TaskStatus> operations = getSelectedOperations();

		new NamedThread(
				() -> model.cancelOperations(
						operations,
						(Consumer<Exception>) (e) -> display.asyncExec(() -> {
							updateStatus(false);
							MessageDialogs.showErrorWithCause(
									getShell(),
									"Error cancelling selected operations",
									"Something went wrong while trying to cancel the selected operations.",
									e);
						}),
						() -> display.asyncExec(this::perform))
				, "Server3TOperationLogTab#cancelSelectedOperations()")
		.start();
	}


	/**
	 * Remove all selected operations that are finished.
	 */
	public void removeSelectedFinishedOperations() {
		if (MessageDialogs.showOptionDialogWithDefault(
				getShell(),
				"Remove Finished Operations",
				"This action will permanently remove the selected operations that are not in "
						+ "progress or pending from all users' operation log. Associated output files will become inaccessible.\n\n"
						+ "Are you sure you wish to continue?",
						MessageDialog.CONFIRM,
						"remove_finished_server_3t_tasks",
						new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
						0,
						1) != Window.OK) {
			return;
		}


		showProgress("Removing selected finished operations from the operation log.");

		final Display display = getDisplay();
		// Same pattern as cancelling: the selection is captured first, and a successful removal
		// triggers a full reload through perform.
		final List<TaskStatus> operations = getSelectedOperations();

		new NamedThread(
				() -> model.removeFinishedOperations(
						operations,
						(Consumer<Exception>) (e) -> display.asyncExec(() -> {
					updateStatus(false);
					MessageDialogs.showErrorWithCause(
							getShell(),
							"Error removing selected finished operations",
							"Something went wrong while trying to remove the selected finished operations from the operation log.",
							e);
				}), () -> display.asyncExec(this::perform))
				, "Server3TOperationLogTab#removeSelectedFinishedOperations()")
		.start();
	}












	/**
	 * Opens the URL from the first event of the row's operation that has a non-empty URL. Rows
	 * without an operation or without such an event do nothing.
	 */
	private void openOutputLink(final int rowIndex) {
		final TaskStatus op = model.getOperation(rowIndex);

		if (op == null) {
			return;
		}

		final String url = op.getEvents().stream()
				.filter(e -> !TextUtils.isNullOrEmpty(e.getUrl()))
				.findFirst()
				.map(TaskEvent::getUrl).orElse("");

		if (TextUtils.isNullOrEmpty(url)) {
			return;
		}

		final AppProperties p = AppProperties.getInstance();

		Program.launch(String.format("https://%s:%d%s", p.getServer3tHostName(), p.getServer3tPort(), url));
	}





	/**
	 * Returns one of three labels for the id of the instance that started an operation. Null gives
	 * "unknown instance", a match with this installation's anonymous id gives "this instance", and
	 * any other id gives "foreign instance".
	 */
	static String describeInstance(final String instanceId) {
		if (instanceId == null) {
			return "unknown instance";
		}

		if (AppProperties.getInstance().getAnonymousId().equals(instanceId)) {
			return "this instance";
		} else {
			return "foreign instance";
		}
	}


	/**
	 * A null time is shown as "pending".
	 */
	private static String formatTime(final Instant t) {
		return t != null ? TimeFormatter.format(t) : "pending";
	}





	public static String getSubordinateStateKey() {
		return "server3TOperationLogTabState";
	}



	/**
	 * Starts from what writeState stores, then adds the sort column's "uniqueKey" and its
	 * direction name. These are the keys the restoring constructor reads back. Nothing about
	 * sorting is saved when no column was ever sorted.
	 */
	public OperationLogTabState captureState() {
		final OperationLogTabState state = new OperationLogTabState();

		writeState(state);

		// Save the sort column/direction
		final TableColumn sortColumn = table.getSortColumn();

		if (sortColumn != null) {
			state.put("sortColumn", sortColumn.getData("uniqueKey"));
			state.put("sortDirection", getSortDirection(sortColumn).getName());
		}

		return state;
	}


	/**
	 * The generic state hook returns the same snapshot as captureState.
	 */
	@Override
	public State getState() {
		return captureState();
	}



}

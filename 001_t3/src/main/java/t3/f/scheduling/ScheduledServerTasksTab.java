/*
 * Shows a table of server-scheduled tasks and lets the user edit or clear their schedules. The
 * table's input is the task list held by TaskListLoader. perform() reloads that list on a
 * background thread and posts the outcome back to the UI thread, which re-sorts the list in place,
 * rewrites the status line and restarts the refresh timer. Per-column sort orders and comparators
 * live in two maps, and saveState() and the restoring constructor carry the sort across sessions.
 * Toolbar, context menu, shortcuts and double-clicks all end in scheduleSelected() or
 * unscheduleSelected().
 */
package t3.f.scheduling;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.task.Task;
import app.task.TaskSchedule;
import t3.utils.Action;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.RefreshTimer;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import app.utils.docsview.DocsFocusStrategy;
import app.utils.docsview.DocsTableViewer;
import utils.docsview.tableview.SortOrder;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.docsview.MessageLevel;
import t3.utils.gui.notification.MessageReporter;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.server3t.TaskEntry;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.time.TimeFormatter;

public class ScheduledServerTasksTab extends Composite implements ArchiveImportPage, Action {

	static final Image scheduleImage = IconRegistry.getIcon(IconKey.TasksSchedule);
	static final Image unscheduleImage = IconRegistry.getIcon(IconKey.TasksUnschedule);

	/**
	 * Owns the task list, and that same list object is the viewer's input, so sorting it in place
	 * and then refreshing the viewer reorders the rows.
	 */
	private final TaskListLoader taskManager;
	private boolean autoRefreshing = false;
	private final RefreshTimer refreshTimer;

	private Table taskTable;
	private DocsTableViewer taskViewer;
	/**
	 * Orders by lowercased task type description; it is the Natural order of every column and the
	 * fallback when no column is sorted.
	 */
	private final Comparator naturalComparator = Comparator.comparing((TaskEntry entry) -> entry.getTask().getTaskType().getDescription().toLowerCase());
	/**
	 * Maps each column to its current SortOrder; a column missing from the map counts as Natural.
	 */
	private final Map sortOrders = new HashMap<>();
	/**
	 * Maps each column to a map from SortOrder to the comparator used for that order.
	 */
	private final Map sortComparators = new HashMap<>();

	private ToolItem editItem;
	private ToolItem unscheduleItem;

	/**
	 * Stays "never" until the first successful load, because failed loads keep the previous
	 * timestamp.
	 */
	private String lastUpdated = "never";
	private Composite progressArea;
	private Label statusLabel;
	private Composite progressHolder;
	/**
	 * Slot inside progressHolder: a placeholder Label at first, replaced by a ProgressBar while
	 * work runs and disposed when it ends.
	 */
	private Control progressControl;

	private static final String TAB_NAME = "ScheduledServerTasksTab";

	/**
	 * Tries to rebuild the tab from saved state, passing the parent as a StateParams entry; a
	 * fresh tab is built and initialized only when restore returns null.
	 */
	public static ScheduledServerTasksTab getOrCreate(Composite parent) {
		StateParams params = new StateParams("parent", parent);
		ScheduledServerTasksTab tab = ArchiveImportPage.restore(ScheduledServerTasksTab.class, params);

		if (tab == null) {
			tab = new ScheduledServerTasksTab(parent);
			tab.initialize();
		}

		return tab;
	}

	public ScheduledServerTasksTab(Composite parent) {
		super(parent, SWT.NONE);

		taskManager = new TaskListLoader();

		setupLayout(this);

		// The timer's condition holds only while the tab is undisposed and auto-refresh is on, and
		// the dispose listener below disposes the timer together with the tab.
		refreshTimer = new RefreshTimer(this, 60_000, () -> !isDisposed() && autoRefreshing, "ScheduledServerTasksTab refresh timer");

		addDisposeListener(e -> {
			refreshTimer.dispose();
		});
	}

	/**
	 * Restoring constructor used by ScheduledTasksTabState: it builds the widgets through the main
	 * constructor, restores the base state, then reapplies the saved sort column and direction.
	 */
	public ScheduledServerTasksTab(ScheduledTasksTabState tabState, StateParams params) {
		this((Composite) params.get("parent"));

		restoreBaseState();

		String sortColumn = (String) tabState.get("sortColumn");
		// Matches the saved value against each column's uniqueKey data; a missing or unknown key
		// leaves toSort null and the natural order in place.
		TableColumn toSort = Arrays.stream(taskTable.getColumns())
								   .filter(col -> col.getData("uniqueKey").equals(sortColumn))
								   .findFirst()
								   .orElse(null);
		if (toSort != null) {
			String sortDirection = (String) tabState.get("sortDirection");
			setSortOrder(toSort, SortOrder.fromName(sortDirection));
			applySort(toSort);
		}
	}

	private void setupLayout(Composite parent) {
		parent.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true, true).create());
		parent.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(0,0).create());

		Composite toolbarPanel = new Composite(parent, SWT.NONE);
		toolbarPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		toolbarPanel.setLayout(LayoutBuilder.swtDefaults().spacing(5,5).create());

		ToolBar toolbar = new ToolBar(toolbarPanel, SWT.RIGHT);
		if (Platform.isMac()) {
			toolbar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
		}
		toolbar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());

		editItem = new ToolItem(toolbar, SWT.PUSH);
		editItem.setImage(scheduleImage);
		editItem.setText("Edit schedule");
		editItem.addSelectionListener(new EditScheduleListener(this));

		unscheduleItem = new ToolItem(toolbar, SWT.PUSH);
		unscheduleItem.setImage(unscheduleImage);
		unscheduleItem.setText("Unschedule");
		unscheduleItem.addSelectionListener(new UnscheduleListener(this));

		createTable(parent);
		createProgressArea(parent);

		updateButtons();

		parent.pack(true);
	}

	private void createTable(Composite parent) {
		taskTable = (Table) WidgetFactory.TABLE.create(parent);
		taskTable.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).grab(true, true).create());

		// A click that hits no row clears the selection, so the toolbar items turn disabled.
		taskTable.addListener(SWT.MouseDown, event -> {
			if (taskTable.getItem(new Point(event.x, event.y)) == null) {
				taskTable.deselectAll();
				updateButtons();
			}
		});

		taskViewer = new DocsTableViewer(taskTable);
		ColumnViewerToolTipSupport.enableFor(taskViewer);

		DocsFocusStrategy highlighter = new DocsFocusStrategy(taskViewer);
		new TableViewerFocusCellManager(taskViewer, highlighter);

		addColumns();

		taskViewer.setContentProvider(new TaskContentProvider());
		taskViewer.setInput(taskManager.getTasks());

		Menu tableMenu = new Menu(taskTable);
		taskTable.setMenu(tableMenu);
		tableMenu.addMenuListener(new TaskMenuListener(this, tableMenu));

		taskTable.addKeyListener(new KeyShortcutListener(this));

		taskViewer.addSelectionChangedListener(event -> updateButtons());

		taskTable.pack();
	}

	private void addColumns() {
		TableViewerColumn taskNameColumn = new TableViewerColumn(taskViewer, SWT.LEFT);
		taskNameColumn.setLabelProvider(new TaskNameLabelProvider());
		taskNameColumn.getColumn().setText("Task name");
		taskNameColumn.getColumn().setWidth(250);
		taskNameColumn.getColumn().setData("uniqueKey", "taskNameColumn");
		addSortableColumn(taskNameColumn.getColumn(),
						  Comparator.comparing((TaskEntry entry) -> entry.getTask().getName().toLowerCase()),
						  Comparator.comparing((TaskEntry entry) -> entry.getTask().getName().toLowerCase(), Comparator.reverseOrder()));

		TableViewerColumn taskTypeColumn = new TableViewerColumn(taskViewer, SWT.LEFT);
		taskTypeColumn.setLabelProvider(new TaskTypeLabelProvider());
		taskTypeColumn.getColumn().setText("Task type");
		taskTypeColumn.getColumn().setWidth(200);
		taskTypeColumn.getColumn().setData("uniqueKey", "taskTypeColumn");
		addSortableColumn(taskTypeColumn.getColumn(),
						  Comparator.comparing((TaskEntry entry) -> entry.getTask().getTaskType().getDescription().toLowerCase()),
						  Comparator.comparing((TaskEntry entry) -> entry.getTask().getTaskType().getDescription().toLowerCase(), Comparator.reverseOrder()));

		TableViewerColumn taskAppIdColumn = new TableViewerColumn(taskViewer, SWT.LEFT);
		taskAppIdColumn.setLabelProvider(new ApplicationIdLabelProvider());
		taskAppIdColumn.getColumn().setText("Scheduled by");
		taskAppIdColumn.getColumn().setWidth(150);
		taskAppIdColumn.getColumn().setData("uniqueKey", "applicationIdColumn");
		addSortableColumn(taskAppIdColumn.getColumn(),
						 Comparator.comparing((TaskEntry entry) -> describeInstance(entry.getApplicationId()).toLowerCase()),
						 Comparator.comparing((TaskEntry entry) -> describeInstance(entry.getApplicationId()).toLowerCase(), Comparator.reverseOrder()));

		TableViewerColumn taskScheduleColumn = new TableViewerColumn(taskViewer, SWT.LEFT);
		taskScheduleColumn.setLabelProvider(new TaskScheduleLabelProvider());
		taskScheduleColumn.getColumn().setText("Schedule");
		taskScheduleColumn.getColumn().setWidth(250);
		taskScheduleColumn.getColumn().setData("uniqueKey", "taskScheduleColumn");
		// This index is taken after the four columns are added, so it is 3; the double-click
		// listener uses it to test only the schedule cell.
		int scheduleColumnIndex = Arrays.asList(taskTable.getColumns()).indexOf(taskScheduleColumn.getColumn());

		// Double-clicking a cell of the schedule column opens the schedule editor.
		taskTable.addListener(SWT.MouseDoubleClick, event -> {
			Point eventPoint = new Point(event.x, event.y);
			TableItem item;

			// Checks rows from the top visible one downward and opens the editor when the click
			// lands inside a row's schedule cell; double-clicks in other columns do nothing.
			for (int i = taskTable.getTopIndex(); i < taskTable.getItemCount(); i++) {
				if ((item = taskTable.getItem(i)).getBounds(scheduleColumnIndex).contains(eventPoint))
					scheduleSelected();
			}
		});
	}

	protected void createProgressArea(Composite parent) {
		progressArea = SwtHelper.createSizedComposite(parent, 2);
		GridData layoutData = (GridData) progressArea.getLayoutData();
		layoutData.verticalIndent = SwtHelper.scaleY(-1);
		layoutData.horizontalSpan = 4;

		progressHolder = new Composite(progressArea, SWT.NONE);
		progressHolder.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		progressHolder.setLayout(PopupUtils.createGridLayout(1));

		progressControl = new Label(progressHolder, SWT.NONE);

		statusLabel = new Label(progressArea, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
	}

	/**
	 * Swaps whatever sits in progressHolder for an indeterminate bar with a width hint of 150, and
	 * shows status unless it is empty. The deep relayout lets the new bar take the old control's
	 * place.
	 */
	private void showProgress(String status) {
		if (!SwtHelper.isWidgetNullOrDisposed(progressControl)) {
			progressControl.dispose();
		}

		progressControl = new ProgressBar(progressHolder, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressControl.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(150, SWT.DEFAULT).grab(false, false).create());

		if (!TextUtils.isEmpty(status)) {
			statusLabel.setText(status);
		}

		progressArea.layout(true, true);
	}

	/**
	 * Removes the bar without putting a placeholder back, so the next showProgress simply creates
	 * a fresh one; an empty status keeps the previous label text.
	 */
	private void hideProgress(String status) {
		if (!SwtHelper.isWidgetNullOrDisposed(progressControl)) {
			progressControl.dispose();
		}

		if (!TextUtils.isEmpty(status)) {
			statusLabel.setText(status);
		}

		progressArea.layout(true, true);
	}

	/**
	 * Maps each selected row's TaskEntry data to its Task; an empty selection gives an empty list.
	 */
	final List getSelectedTasks() {
		return Arrays.stream(taskTable.getSelection())
					 .map(t -> ( (TaskEntry) t.getData() ).getTask())
					 .collect(Collectors.toList());
	}

	/**
	 * Returns true only if every selected task's canExecute() holds; an empty selection also gives
	 * true.
	 */
	private boolean allUnscheduled() {
		for (Task task : (List<Task>) getSelectedTasks()) {
			if (!task.canExecute()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Edit and unschedule are enabled exactly when at least one row is selected.
	 */
	private void updateButtons() {
		boolean hasSelection = !getSelectedTasks().isEmpty();
		editItem.setEnabled(hasSelection);
		unscheduleItem.setEnabled(hasSelection);
	}

	/**
	 * Builds a count line plus the last-update time. Passing false keeps the old time, so with an
	 * empty table and no earlier success the label reads "No scheduled tasks. Last updated:
	 * never".
	 */
	private void updateStatus(boolean updateTimestamp) {
		int taskCount = taskTable.getItemCount();
		String status;

		if (taskCount == 0) {
			status = "No scheduled tasks";
		} else {
			status = TextUtils.pluralize(taskCount, "scheduled task");
		}

		if (updateTimestamp) {
			lastUpdated = TimeFormatter.format(Instant.now());
		}

		hideProgress(status + ". Last updated: " + lastUpdated);
	}

	/**
	 * Registers the column's comparators and a SortColumnListener that cycles and applies the
	 * column's order on each header click.
	 */
	private void addSortableColumn(TableColumn c, Comparator ascendingSort, Comparator descendingSort) {
		registerComparators(c, ascendingSort, descendingSort);
		c.addSelectionListener(new SortColumnListener(this, c));
	}

	/**
	 * Every column gets the shared naturalComparator for Natural, so the third click on any header
	 * returns the rows to type-description order.
	 */
	private void registerComparators(TableColumn c, Comparator ascendingSort, Comparator descendingSort) {
		Map map = (Map) sortComparators.computeIfAbsent(c, col -> new HashMap());
		map.put(SortOrder.Natural, naturalComparator);
		map.put(SortOrder.Ascending, ascendingSort);
		map.put(SortOrder.Descending, descendingSort);
	}

	/**
	 * Called after each successful load so that freshly fetched rows keep the current order; with
	 * no sort column it falls back to the natural order.
	 */
	private void reapplySort() {
		applySort(taskTable.getSortColumn());
	}

	private SortOrder getSortOrder(TableColumn col) {
		return ( (SortOrder) sortOrders.computeIfAbsent(col, c -> SortOrder.Natural) );
	}

	private void setSortOrder(TableColumn col, SortOrder sortOrder) {
		sortOrders.put(col, sortOrder);
	}

	/**
	 * Steps Natural to Ascending to Descending and back to Natural; applySort must follow for the
	 * change to show.
	 */
	final void cycleSortOrder(TableColumn col) {
		switch (getSortOrder(col)) {
			case Natural:
				setSortOrder(col, SortOrder.Ascending);
				break;
			case Ascending:
				setSortOrder(col, SortOrder.Descending);
				break;
			case Descending:
				setSortOrder(col, SortOrder.Natural);
				break;
		}
	}

	/**
	 * Sorts the loader's list with the comparator for the column's stored order, marks the column
	 * and direction in the header, then refreshes the viewer and fires a state change.
	 */
	final void applySort(TableColumn sortColumn) {
		if (sortColumn != null) {
			SortOrder sortOrder = getSortOrder(sortColumn);

			// Resets every other column to Natural, so the first click on a different header
			// always sorts it Ascending.
			sortOrders.replaceAll((c,s)->(c==sortColumn)?s:SortOrder.Natural);

			taskManager.sort((Comparator) ( (Map) sortComparators.get(sortColumn) ).get(sortOrder));
			taskTable.setSortColumn(sortColumn);
			taskTable.setSortDirection(sortOrder.getSwtSortDirectionCorrected());
		} else {
			// With no sort column, the list is put back in natural order directly.
			taskManager.getTasks().sort(naturalComparator);
		}

		taskViewer.refresh();

		fireStateChanged();
	}

	public void startAutoRefresh() {
		autoRefreshing = true;
		perform();
	}

	public void stopAutoRefresh() {
		autoRefreshing = false;
		refreshTimer.stop();
	}

	public void refreshNow() {
		perform();
	}

	/**
	 * Opens the schedule dialog on the given schedule, or on null when there is none, and returns
	 * the edited schedule; it returns null when the dialog closes with anything but OK.
	 */
	private TaskSchedule chooseSchedule(TaskSchedule schedule, boolean readOnly) {
		ScheduleDialog scheduleDialog = new ScheduleDialog(getShell(), schedule, readOnly, true);

		if (scheduleDialog.open() == Window.OK) {
			return scheduleDialog.getSchedule();
		} else {
			return null;
		}
	}

	/**
	 * Shows progress synchronously, then loads on a named background thread, whose failure and
	 * success callbacks post their UI work back with asyncExec. Both outcomes update the status
	 * and buttons and restart the timer. Only success re-sorts the list and stamps a new update
	 * time; failure also logs the error and reports it.
	 */
	@Override
	public void perform() {
		Display display = getDisplay();
		display.syncExec(() -> showProgress("Refreshing task list."));
		new NamedThread(() ->
			taskManager.load(
				e -> display.asyncExec(() -> {
					// The tab may be disposed before the callback runs, and every step that
					// follows touches widgets.
					if (!taskTable.isDisposed()) {
						updateStatus(false);
						updateButtons();
						refreshTimer.restart();
						Logger.error((Throwable) e, "Failed to fetch the list of scheduled tasks from Server 3T.");
						MessageReporter.INSTANCE.show(getShell(), MessageLevel.ERROR,
							   "Something went wrong while trying to fetch the list of scheduled tasks from Server 3T.");
					}
				}),
				() -> display.asyncExec(() -> {
					if (!taskTable.isDisposed()) {
						reapplySort();
						updateStatus(true);
						updateButtons();
						refreshTimer.restart();
					}
				})
			),
			"ScheduledServerTasksTab#refresh()"
		).start();
	}

	/**
	 * Returns silently without the scheduling feature, when any selected task's canExecute() is
	 * false, or when nothing is selected. Otherwise one dialog edits the schedule for all selected
	 * tasks, each task gets its own copy of the result, each update goes to the loader, and the
	 * list reloads.
	 */
	final void scheduleSelected() {
		if (!AppLicense.requireFeature(getShell(), Feature.TASK_SCHEDULING)) {
			return;
		}

		if (!allUnscheduled()) {
			return;
		}

		List<Task> tasks = getSelectedTasks();
		if (tasks.isEmpty()) {
			return;
		}

		List schedules = (List) tasks.stream()
											   .map(Task::getSchedule)
											   .distinct()
											   .collect(Collectors.toList());
		// The dialog is read-only only when every selected task is read-only.
		boolean readOnly = tasks.stream().allMatch(Task::isReadOnly);
		// Three tasks sharing one schedule open the dialog on that schedule, while two tasks with
		// different schedules open it on null.
		TaskSchedule schedule = chooseSchedule(schedules.size() == 1 ? (TaskSchedule) schedules.get(0) : null, readOnly);

		if (schedule != null) {
			showProgress("Scheduling task(s).");
			tasks.forEach(task -> {
				task.setSchedule(schedule.copy());
				taskManager.updateTaskSchedule(task, Collections.emptyList(),
					failure -> MessageDialogs.showErrorFromException(getShell(), "Failed to schedule task on server", (Throwable) failure), () -> {});
			});
			perform();
		}
	}

	/**
	 * Clears the selected tasks' schedules through the loader's deleteTask, then reloads;
	 * selecting more than one task first asks for confirmation.
	 */
	final void unscheduleSelected() {
		if (getSelectedTasks().size() > 1) {
			String title = "Unschedule Tasks";
			String message = "This action will reset scheduling information for multiple tasks at once.\n\nAre you sure you wish to continue?";
			String[] buttonLabels = { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
			String settingsId = "tasks_unschedule_multiple";
			int defaultIndex = 0;

			int result = MessageDialogs.showOptionDialogWithDefault(getShell(), title, message,
				   5, settingsId, buttonLabels, defaultIndex, 1);

			// Only the OK button, at index 0, continues; cancel or any other result stops before
			// progress is shown.
			if (result != defaultIndex) {
				return;
			}
		}

		showProgress("Unscheduling task(s).");
		// Failures are reported per task in an error dialog, and the empty success callback is
		// enough because perform() reloads the list anyway.
		getSelectedTasks().forEach(task -> taskManager.deleteTask((Task) task,
			failure -> MessageDialogs.showErrorFromException(getShell(), "Failed to unschedule task on server", (Throwable) failure), () -> {}));

		perform();
	}

	/**
	 * Turns an application id into the text used by the "Scheduled by" column and its sort: null
	 * gives "unknown instance", this app's anonymous id gives "this instance", and anything else
	 * gives "foreign instance".
	 */
	static String describeInstance(String id) {
		if (id == null) {
			return "unknown instance";
		} else if (AppProperties.getInstance().getAnonymousId().equals(id)) {
			return "this instance";
		} else {
			return "foreign instance";
		}
	}

	public static String getSubordinateStateKey() {
		return "scheduledServerTasksTab";
	}

	/**
	 * Stores the sort column's uniqueKey and the name of its order only when a column is sorted;
	 * the restoring constructor reads both keys back.
	 */
	public ScheduledTasksTabState saveState() {
		ScheduledTasksTabState tabState = new ScheduledTasksTabState();
		writeState(tabState);

		TableColumn sortColumn = taskTable.getSortColumn();
		if (sortColumn != null) {
			tabState.put("sortColumn", sortColumn.getData("uniqueKey"));
			tabState.put("sortDirection", getSortOrder(sortColumn).getName());
		}

		return tabState;
	}

	@Override
	public State getState() {
		return saveState();
	}

}

/*
 * Shows the locally saved tasks from TaskManager in a sortable, multi-select JFace table and turns
 * toolbar, context menu, key and mouse actions into task operations. refresh() reloads the list,
 * rebuilds connectionStatus, reapplies the table's current sort (or name order) and hands the list
 * to the viewer; clone, delete, schedule and unschedule all end with it, and a remote run calls it
 * once the task is saved. Toolbar items that need a selection are gathered in selectionItems and
 * re-enabled by updateButtons on every selection change. The listener classes receive this panel
 * and call back into its package-private methods.
 */
package t3.f.scheduling;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.task.Task;
import app.task.TaskManager;
import app.task.TaskSchedule;
import app.task.TaskTarget;
import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.appprops.AppProperties;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * The list of locally saved tasks, with a toolbar, context menu and key shortcuts to create, run,
 * edit, clone, delete and (un)schedule them. Running on the remote host is offered only when
 * runOnServerEnabled is set.
 */
public class CustomControl extends Composite implements ArchiveImportPage, Refreshable {

    /**
     * Static, so they are looked up once when the class loads and every panel instance holds the
     * same Image objects.
     */
    static final Image newTaskImage = IconRegistry.getIcon(IconKey.TasksAdd);
    static final Image runLocallyImage = IconRegistry.getIcon(IconKey.TasksRun);
    static final Image runOnServerImage = IconRegistry.getIcon(IconKey.TasksRunOnServer3T);
    static final Image editImage = IconRegistry.getIcon(IconKey.TasksEdit);
    static final Image cloneImage = IconRegistry.getIcon(IconKey.Copy);
    static final Image deleteImage = IconRegistry.getIcon(IconKey.TasksRemove);
    static final Image scheduleImage = IconRegistry.getIcon(IconKey.TasksSchedule);
    static final Image unscheduleImage = IconRegistry.getIcon(IconKey.TasksUnschedule);
    static final Image invalidIcon = IconRegistry.getIcon(IconKey.Error);
    static final Image lockedIcon = IconRegistry.getIcon(IconKey.LockLocked);
    static final Image warningIcon = IconRegistry.getIcon(IconKey.Warning);
    static final Image readyIcon = IconRegistry.getIcon(IconKey.Tick);

    /** The tasks shown, in display order. */
    List tasks = new ArrayList();
    /** Per task hash code, whether all of the task's saved connections still exist. */
    final Map connectionStatus = new HashMap();
    /**
     * Fixed at construction; setupLayout reads it to decide between a New Task item and a Run on
     * Remote Host item, so changing it later would not change the toolbar.
     */
    final boolean runOnServerEnabled;

    /**
     * Created by createTable during construction; refreshView checks it for disposal before
     * touching the viewer.
     */
    private Table table;
    private TableViewer viewer;
    /**
     * Filled by addItem for items built with needsSelection true; updateButtons enables them only
     * while at least one task is selected.
     */
    private final List<ToolItem> selectionItems = new ArrayList<>();
    /**
     * Kept apart from selectionItems because it follows its own rule: enabled only when a selected
     * task has a schedule.
     */
    private ToolItem unscheduleItem;

    /**
     * Reuses a panel already registered for this parent.
     */
    public static CustomControl create(Composite parent, boolean runOnServerEnabled) {
        // The "parent" key must match the one the state constructor reads the parent from.
        StateParams params = new StateParams("parent", parent);
        // A null result means nothing was restored, so a fresh panel is built and initialized; a
        // restored panel skips initialize().
        CustomControl panel = ArchiveImportPage.restore(CustomControl.class, params);
        if (panel == null) {
            panel = new CustomControl(parent, runOnServerEnabled);
            panel.initialize();
        }
        return panel;
    }

    public CustomControl(Composite parent, boolean runOnServerEnabled) {
        super(parent, SWT.NONE);
        // Must be assigned before setupLayout, which reads it to choose the toolbar items.
        this.runOnServerEnabled = runOnServerEnabled;
        setupLayout();
        // Runs after setupLayout because refresh reads the table's sort column and feeds the
        // viewer.
        refresh();
    }

    /**
     * State restore path; remote running follows the same settings as the tasks tab.
     */
    public CustomControl(LocalTasksTab state, StateParams params) {
        // The parent comes from the same "parent" entry that create stores in the parameters.
        this((Composite) params.get("parent"), AppLicense.hasAddOnLicense() && AppProperties.getInstance().isUseServer3t());
        // Called after the full constructor has run, so the table and viewer already exist when
        // the saved state is applied.
        restoreBaseState();
    }

    private void setupLayout() {
        // Fills both directions and drops the margins so the toolbar and table sit flush inside
        // the parent.
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        // The one-column GridLayout stacks children in creation order, so the toolbar is built
        // first and sits above the table.
        ToolBar toolbar = new ToolBar(this, SWT.RIGHT | SWT.FLAT);
        toolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // In the tab folder the tasks tab has its own New Task button.
        if (!runOnServerEnabled) {
            addItem(toolbar, "New Task", newTaskImage, false).addSelectionListener(new NewTaskButtonListener(this));
        }
        addItem(toolbar, "Run locally", runLocallyImage, true).addSelectionListener(new RunLocallyButtonListener(this));
        if (runOnServerEnabled) {
            addItem(toolbar, "Run on Remote Host", runOnServerImage, true).addSelectionListener(new RunOnServerButtonListener(this));
        }
        addItem(toolbar, "Edit", editImage, true).addSelectionListener(new EditButtonListener(this));
        addItem(toolbar, "Clone", cloneImage, true).addSelectionListener(new CloneButtonListener(this));
        addItem(toolbar, "Delete", deleteImage, true).addSelectionListener(new DeleteButtonListener(this));
        new ToolItem(toolbar, SWT.SEPARATOR);
        addItem(toolbar, "Schedule", scheduleImage, true).addSelectionListener(new ScheduleButtonListener(this));
        // Built with needsSelection false so the generic loop in updateButtons never enables it;
        // its own check decides instead.
        unscheduleItem = addItem(toolbar, "Unschedule", unscheduleImage, false);
        unscheduleItem.addSelectionListener(new UnscheduleButtonListener(this));
        new ToolItem(toolbar, SWT.SEPARATOR);
        ToolItem helpItem = new ToolItem(toolbar, SWT.PUSH);
        helpItem.setImage(IconRegistry.getIcon(IconKey.Help));
        helpItem.setToolTipText("Help");
        // Not registered in selectionItems, so Help stays enabled with or without a selection.
        helpItem.addSelectionListener(new HelpListener(this));

        createTable();
    }

    private ToolItem addItem(ToolBar toolbar, String text, Image image, boolean needsSelection) {
        ToolItem item = new ToolItem(toolbar, SWT.PUSH);
        item.setText(text);
        item.setImage(image);
        // Registration here is the only way an item comes under the selection-based enable rule.
        if (needsSelection) {
            selectionItems.add(item);
        }
        return item;
    }

    private void createTable() {
        // MULTI lets every action work on several tasks at once; getSelectedTasks returns them all
        // in selection order.
        table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        viewer = new TableViewer(table);
        // Lets the column label providers supply per-cell tooltips.
        ColumnViewerToolTipSupport.enableFor(viewer);
        // Turns the list passed to setInput into one row per task.
        viewer.setContentProvider(new TaskContentProvider());

        // Names are edited in place with F2 only, so a double click can open the task.
        TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // PROGRAMMATIC allows code to open the editor and TRAVERSAL allows tabbing from
                // one editor to the next.
                return event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
                        || event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
                        || (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2);
            }
        }, ColumnViewerEditor.DEFAULT);

        // Given no comparator, so clicking its header never sorts; its 30-pixel width is also
        // locked.
        TableViewerColumn statusColumn = addColumn("", 30, new StatusLabelProvider(this), null);
        statusColumn.getColumn().setResizable(false);

        TableViewerColumn nameColumn = addColumn("Name", 250, new NameLabelProvider(),
                Comparator.comparing((Task task) -> task.getName().toLowerCase()));
        nameColumn.setEditingSupport(new NameEditingSupport(this, viewer));

        addColumn("Type", 200, new DescriptionLabelProvider(),
                Comparator.comparing((Task task) -> task.getTaskType().getDescription().toLowerCase()));

        addColumn("Schedule", 300, new ScheduleLabelProvider(),
                Comparator.comparing((Task task) -> task.getSchedule() == null ? "" : task.getSchedule().describe().toLowerCase()));

        Menu menu = new Menu(table);
        table.setMenu(menu);
        // Building the menu's items is left to ContextMenuListener, which receives both this panel
        // and the menu.
        menu.addMenuListener(new ContextMenuListener(this, menu));

        table.addKeyListener(new TaskKeyListener(this));
        viewer.addSelectionChangedListener(event -> updateButtons());
        // A double click runs edit(), which opens every selected task, not only the one clicked.
        viewer.addDoubleClickListener(event -> edit());
    }

    private TableViewerColumn addColumn(String text, int width, org.eclipse.jface.viewers.CellLabelProvider labelProvider,
                                        Comparator<Task> comparator) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        column.setLabelProvider(labelProvider);
        column.getColumn().setText(text);
        column.getColumn().setWidth(width);
        // Columns without a comparator get no sort listener, so sortTasks never sees a null
        // comparator from a header click.
        if (comparator != null) {
            column.getColumn().setData("comparator", comparator);
            column.getColumn().addSelectionListener(new ColumnSortListener(this, column.getColumn()));
        }
        return column;
    }

    /**
     * Reloads the tasks from disk and refreshes the view, keeping the current sort.
     */
    @Override
    public void refresh() {
        // Copied into a new ArrayList so the in-place sorts below can reorder it.
        tasks = new ArrayList(TaskManager.getInstance().loadAll());
        connectionStatus.clear();
        for (Object o : tasks) {
            Task task = (Task) o;
            // connectionsExist is evaluated once per reload, not at each repaint, so a connection
            // removed later shows only after the next refresh.
            connectionStatus.put(task.hashCode(), task.connectionsExist());
        }
        // A sort the user chose survives reloads; with none, tasks fall back to case-insensitive
        // name order.
        TableColumn sortColumn = table.getSortColumn();
        if (sortColumn != null) {
            sortTasks(sortColumn, table.getSortDirection());
        } else {
            tasks.sort(Comparator.comparing((Task task) -> task.getName().toLowerCase()));
        }
        refreshView();
    }

    final void refreshView() {
        // refresh can arrive from callbacks such as the onSaved hook in runOnServer, possibly
        // after the panel is gone; the viewer must not be used then.
        if (table.isDisposed()) {
            return;
        }
        viewer.setInput(tasks);
        // Button states are recomputed because the reload may have changed what is selected.
        updateButtons();
    }

    private void updateButtons() {
        List<Task> selected = getSelectedTasks();
        for (ToolItem item : selectionItems) {
            item.setEnabled(!selected.isEmpty());
        }
        // Example: with three tasks selected and only one scheduled, Unschedule is enabled.
        unscheduleItem.setEnabled(selected.stream().anyMatch(task -> task.getSchedule() != null));
    }

    final List<Task> getSelectedTasks() {
        // The cast holds because every viewer element comes from the tasks list, which holds Task
        // objects.
        return (List<Task>) ((IStructuredSelection) viewer.getSelection()).toList();
    }

    /**
     * A click on the sorted column flips the direction; any other column starts ascending.
     */
    final void sortByColumn(TableColumn column) {
        // The current sort column is compared before this method changes anything, and setting it
        // is left to updateSortIndicator; if that runs first, a click on a new column looks like a
        // repeat click. Example: Name ascending, click Name gives DOWN; then click Type gives UP.
        int direction = (table.getSortColumn() == column && table.getSortDirection() == SWT.UP) ? SWT.DOWN : SWT.UP;
        sortTasks(column, direction);
        table.setSortDirection(direction);
        // refresh re-reads the now reordered list in place, keeping the input object unchanged.
        viewer.refresh();
    }

    private void sortTasks(TableColumn column, int direction) {
        Comparator<Task> comparator = (Comparator<Task>) column.getData("comparator");
        // DOWN uses the reversed comparator; refresh also calls this with the table's sort column
        // to keep the order after a reload.
        tasks.sort(direction == SWT.DOWN ? comparator.reversed() : comparator);
    }

    final void updateSortIndicator(TableColumn column) {
        table.setSortColumn(column);
    }

    public void showTask(Task task) {
        // Reloads first so a task saved moments ago is in the list before it is looked up.
        refresh();
        for (Object o : tasks) {
            // Matched by equals because refresh replaced the Task objects; the true flag scrolls
            // the row into view.
            if (o.equals(task)) {
                viewer.setSelection(new StructuredSelection(o), true);
                break;
            }
        }
        table.setFocus();
    }

    public void openNewTask() {
        newTask();
    }

    final void newTask() {
        NewTaskDialog dialog = new NewTaskDialog(getShell());
        // Pressing OK without choosing a type does nothing.
        if (dialog.open() == Window.OK && dialog.getSelectedType() != null) {
            AppWindow.current().runTaskType(dialog.getSelectedType());
        }
    }

    /**
     * Each task must be runnable and its run confirmed; it then runs at once.
     */
    final void runLocally() {
        for (Task task : getSelectedTasks()) {
            // A task that cannot run is always skipped; the warning appears only when it reports
            // problems, otherwise it is skipped silently.
            if (!task.canRun()) {
                List problems = task.getProblems();
                if (!problems.isEmpty()) {
                    MessageDialogs.showWarning(getShell(), String.format("Task '%s' cannot be executed", task.getName()),
                            String.join("\n\n", problems) + "\n\nYou can still edit the task to fix the problem(s) above.");
                }
                continue;
            }
            // A false result skips this task but the loop goes on with the rest.
            if (!task.canEdit(getShell())) {
                continue;
            }
            // prepare runs before executeAt so the task is ready when it starts at the current
            // instant.
            task.prepare(getShell());
            task.executeAt(Instant.now());
        }
    }

    /**
     * Sends each selected task to the task server through a controller bound to that task.
     */
    final void runOnServer() {
        for (Task task : getSelectedTasks()) {
            // One controller per task: its lookup always returns this task, it reports no errors,
            // and a save reloads the list.
            new TaskControllerBuilder()
                    .withTaskName(task.getName())
                    .withTaskLookup(name -> task)
                    .withErrors(scope -> Collections.emptyList())
                    .withParentShell(getShell())
                    .withOnSaved(saved -> refresh())
                    .build()
                    .executeAll();
        }
    }

    /**
     * Opens each selected task in its editor.
     */
    final void edit() {
        for (Task task : getSelectedTasks()) {
            task.execute();
        }
    }

    final void cloneTask() {
        for (Task task : getSelectedTasks()) {
            // A failed copy is logged and shown, and the loop moves on, so one failure does not
            // stop the other clones; the list reloads once at the end.
            try {
                TaskManager.getInstance().copyTask(task);
            } catch (IOException e) {
                Logger.error(e);
                MessageDialogs.showErrorWithCause(getShell(), "Failed to clone task", "The task '" + task.getName() + "' was not cloned.", e);
            }
        }
        refresh();
    }

    final void delete() {
        List<Task> selected = getSelectedTasks();
        // Guards against an empty selection, which could come from the key shortcut even though
        // the button is disabled.
        if (selected.isEmpty()) {
            return;
        }
        if (!MessageDialogs.showConfirm(getShell(), "Delete Tasks",
                "Are you sure you want to delete " + (selected.size() == 1 ? "the task '" + selected.get(0).getName() + "'" : selected.size() + " tasks") + "?")) {
            return;
        }
        for (Task task : selected) {
            try {
                // Each failure is reported on its own while the remaining deletions still proceed.
                TaskManager.getInstance().deleteTask(task);
            } catch (IOException e) {
                MessageDialogs.showErrorWithCause(getShell(), "Failed to delete task", "The task '" + task.getName() + "' was not deleted.", e);
            }
        }
        refresh();
    }

    /**
     * The dialog starts with the shared schedule when all selected tasks have an equal one. Remote
     * schedules are also sent to the task server; every task is saved with its new schedule.
     */
    final void schedule() {
        // The feature check comes before anything else, so an unlicensed user never sees the
        // dialog.
        if (!AppLicense.requireFeature(getShell(), Feature.TASK_SCHEDULING)) {
            return;
        }
        List<Task> selected = getSelectedTasks();
        if (selected.isEmpty()) {
            return;
        }
        // distinct relies on TaskSchedule equality. Two tasks with equal schedules give [s], so
        // the dialog starts with a copy of s; one scheduled and one not give [s, null], and all
        // unscheduled give [null], both starting empty.
        List schedules = selected.stream().map(Task::getSchedule).distinct().collect(Collectors.toList());
        // A copy, so edits in the dialog cannot change a task's schedule before OK.
        TaskSchedule current = schedules.size() == 1 && schedules.get(0) != null ? ((TaskSchedule) schedules.get(0)).copy() : null;
        // The third argument is true only when every selected task can be scheduled.
        ScheduleDialog dialog = new ScheduleDialog(getShell(), current, selected.stream().allMatch(Task::canSchedule), false);
        if (dialog.open() != Window.OK) {
            return;
        }
        TaskSchedule schedule = dialog.getSchedule();
        for (Task task : selected) {
            // Asks to confirm the scheduling of the task's units.
            if (!task.canDelete(getShell())) {
                continue;
            }
            // Each task gets its own copy, so later edits to one task's schedule cannot affect
            // another's.
            task.setSchedule(schedule.copy());
            if (schedule.getTarget() == TaskTarget.REMOTE) {
                List connections;
                try {
                    // Collects the task's connection information; if the user aborts, the task is
                    // neither sent to the server nor saved.
                    connections = TaskExecutor.prepareTasks(task, getShell());
                } catch (ExecutionAbortedException e) {
                    Logger.info("Could not fill in connection info for task '" + task.getName() + "', skipping.");
                    continue;
                }
                // Server failures are shown in a dialog; the success callback does nothing.
                new TaskListLoader().updateTaskSchedule(task, connections,
                        failure -> MessageDialogs.showErrorFromException(getShell(), "Failed to schedule task on server", (Throwable) failure), () -> {});
            }
            saveTask(task);
        }
        refresh();
    }

    /**
     * Asks first only for more than one task. Remote schedules are also cancelled on the server.
     */
    final void unschedule() {
        // Tasks without a schedule are dropped first, so they are neither counted for the prompt
        // nor saved.
        List<Task> selected = getSelectedTasks().stream().filter(task -> task.getSchedule() != null).collect(Collectors.toList());
        if (selected.isEmpty()) {
            return;
        }
        // A single task is unscheduled without asking.
        if (selected.size() > 1) {
            int result = MessageDialogs.showOptionDialogWithDefault(getShell(), "Unschedule Tasks",
                    "This action will reset scheduling information for multiple tasks at once.\n\nAre you sure you wish to continue?",
                    5, "tasks_unschedule_multiple", new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1);
            // Option 0 is OK and 1 is Cancel; any result other than 0 stops here.
            if (result != 0) {
                return;
            }
        }
        for (Task task : selected) {
            // The target is read before the schedule is cleared below; after setSchedule(null)
            // there would be nothing left to tell whether the server must be told.
            if (task.getSchedule().getTarget() == TaskTarget.REMOTE) {
                new TaskListLoader().deleteTask(task,
                        failure -> MessageDialogs.showErrorFromException(getShell(), "Failed to unschedule task on server", (Throwable) failure), () -> {});
            }
            task.setSchedule(null);
            saveTask(task);
        }
        refresh();
    }

    private void saveTask(Task task) {
        // Saving reports success through an empty callback; failures are shown with their cause.
        TaskManager.getInstance().saveTask(task, () -> {},
                e -> MessageDialogs.showErrorWithCause(getShell(), "Failed to Save Task", "The task was not saved.", (Throwable) e));
    }

    @Override
    public State getState() {
        // Produces the state object that the LocalTasksTab constructor later rebuilds the panel
        // from.
        LocalTasksTab state = new LocalTasksTab();
        writeState(state);
        return state;
    }
}

/*
 * A tab panel for tasks with two layouts: a lone task list, or, when an add-on license is present
 * and Server 3T use is on, a toolbar above a tab folder with the task list and scheduled Server 3T
 * tasks. A properties save listener rebuilds the layout when the Server 3T setting changes and
 * reloads the scheduled list on any Server 3T setting change; it is removed on dispose. The
 * toolbar and tab-folder fields stay null in the lone layout, so showTaskList, showScheduled,
 * refreshScheduled, reloadScheduled and perform test for that first. createState saves the panels'
 * state for restoring.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import app.task.Task;
import t3.utils.Action;
import t3.utils.AppLicense;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.Platform;
import t3.utils.server3t.operationlog.QuotaLinkComposite;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.al.tabs.ComposablePanel;

public class TasksTab extends ComposablePanel implements Action {
    private static final Image refreshImage = IconRegistry.getImage(IconKey.Refresh);
    private static final Image newTaskImage = IconRegistry.getImage(IconKey.TasksAdd);
    private boolean server3tEnabled;
    private Composite container;
    private ToolItem refreshItem;
    private TabContainer taskTabFolder = null;
    CustomControl taskListPanel = null;
    private CTabItem taskListTab = null;
    private ScheduledServerTasksTab scheduledPanel = null;
    private CTabItem scheduledTab = null;
    private static final String TYPE_NAME = "TasksTab";

    /**
     * Calls initialize after the constructor has built the layout.
     */
    public static TasksTab create(Composite composite) {
        TasksTab tasksTab = new TasksTab(composite);
        tasksTab.initialize();
        return tasksTab;
    }

    /**
     * server3tEnabled is read before setupLayout because it picks which layout is built.
     */
    public TasksTab(Composite composite) {
        super(composite, 0);
        this.server3tEnabled = AppProperties.getInstance().isUseServer3t();
        setupLayout(this);
        // Rebuild the tab when the Server 3T setting changes, refresh when any Server 3T setting changes
        PropertiesSavedListener appSaveListener = list -> {
            SwtHelper.runSyncOnDefaultDisplay(() -> {
                // Disposing the container removes every child at once; clearing the references
                // keeps the old widgets out of reach, and the disposed container makes the next
                // step rebuild with the new setting.
                if (list.contains("useServer3T")) {
                    this.server3tEnabled = AppProperties.getInstance().isUseServer3t();
                    this.container.dispose();
                    this.refreshItem = null;
                    this.taskTabFolder = null;
                    this.taskListPanel = null;
                    this.taskListTab = null;
                    this.scheduledPanel = null;
                    this.scheduledTab = null;
                }
                // Rebuilds only when the container is gone; layout(true, true) lays out the new
                // children at every depth.
                if (this.container.isDisposed()) {
                    setupLayout(this);
                    layout(true, true);
                }
                // Also matches keys beginning with "server3t", so a save touching only such a key
                // reloads the scheduled list without a rebuild.
                if (list.stream().anyMatch(str -> {
                    return str.equals("useServer3T") || ((String) str).startsWith("server3t");
                })) {
                    reloadScheduled();
                }
            });
        };
        AppProperties.getInstance().addSaveListener(appSaveListener);
        // The properties instance holds the listener, so it is dropped on dispose to stop
        // callbacks into a disposed tab.
        addDisposeListener(disposeEvent -> {
            AppProperties.getInstance().removeSaveListener(appSaveListener);
        });
    }

    /**
     * Restores from saved state: the parent comes from the params, and the scheduled refresh waits
     * until runWhenReady allows it.
     */
    public TasksTab(TasksTabConfig tasksTabConfig, StateParams stateParams) {
        this((Composite) stateParams.get("parent"));
        restoreBaseState();
        runWhenReady(this::refreshScheduled);
    }

    /**
     * All content goes into one container so the save listener can rebuild by disposing it alone.
     * Without an add-on license or with Server 3T off, only a task list panel is made and the
     * toolbar and tab-folder fields stay null.
     */
    public void setupLayout(Composite composite) {
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        composite.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        this.container = new Composite(composite, SWT.NONE);
        this.container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        this.container.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        if (!AppLicense.hasAddOnLicense() || !this.server3tEnabled) {
            this.taskListPanel = CustomControl.create(this.container, false);
        } else {
            buildToolbar(this.container);
            buildTabs(this.container);
        }
    }

    /**
     * Refresh starts disabled; showTab enables it only while the scheduled tab is showing.
     */
    private void buildToolbar(Composite composite) {
        Composite composite2 = new Composite(composite, SWT.NONE);
        composite2.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        composite2.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).spacing(5, 5).create());
        Composite composite3 = new Composite(composite2, SWT.NONE);
        composite3.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        composite3.setLayout(LayoutBuilder.swtDefaults().spacing(0, 0).numColumns(2).create());
        ToolBar toolBar = new ToolBar(composite3, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, false).create());
        this.refreshItem = new ToolItem(toolBar, SWT.PUSH);
        this.refreshItem.setImage(refreshImage);
        this.refreshItem.setText("Refresh");
        this.refreshItem.addSelectionListener(new RefreshListener(this));
        this.refreshItem.setEnabled(false);
        new ToolItem(toolBar, SWT.SEPARATOR);
        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(newTaskImage);
        toolItem.setText("New Task");
        toolItem.addSelectionListener(new NewTaskListener(this));
        new QuotaLinkComposite(composite3, true);
    }

    /**
     * Runs after buildToolbar, since showTab needs refreshItem. The final setSelection fires no
     * selection event in SWT, so Refresh stays disabled as the task list shows.
     */
    private void buildTabs(Composite composite) {
        this.taskTabFolder = SwtHelper.createTabFolder(composite);
        this.taskTabFolder.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
        this.taskTabFolder.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        this.taskListPanel = CustomControl.create(this.taskTabFolder, true);
        this.taskListTab = this.taskTabFolder.addTab("Task list", this.taskListPanel);
        this.scheduledPanel = ScheduledServerTasksTab.getOrCreate(this.taskTabFolder);
        this.scheduledTab = this.taskTabFolder.addTab("Scheduled Server 3T tasks", this.scheduledPanel);
        this.taskTabFolder.addSelectionListener(new TabSelectionListener(this));
        this.taskTabFolder.setSelection(this.taskListTab);
    }

    /**
     * Only the scheduled tab keeps auto-refresh running and Refresh enabled; any other widget
     * stops both. Needs the tab-folder layout, as scheduledPanel and refreshItem are used
     * directly.
     */
    void showTab(Widget widget) {
        if (widget == this.scheduledTab) {
            this.scheduledPanel.startAutoRefresh();
            this.refreshItem.setEnabled(true);
        } else {
            this.scheduledPanel.stopAutoRefresh();
            this.refreshItem.setEnabled(false);
        }
    }

    /**
     * Does nothing in the lone layout; showTab is called by hand because setSelection fires no
     * event.
     */
    public void showTaskList() {
        if (this.taskTabFolder == null) {
            return;
        }
        this.taskTabFolder.setSelection(this.taskListTab);
        showTab(this.taskListTab);
    }

    /**
     * taskListPanel exists in both layouts, so the task is shown even without a tab folder.
     */
    public void showTask(Task task) {
        showTaskList();
        this.taskListPanel.showTask(task);
    }

    public void openNewTask() {
        showTaskList();
        this.taskListPanel.openNewTask();
    }

    public void showScheduled() {
        if (this.taskTabFolder == null) {
            return;
        }
        this.taskTabFolder.setSelection(this.scheduledTab);
        showTab(this.scheduledTab);
    }

    public void refreshTaskList() {
        this.taskListPanel.refresh();
    }

    /**
     * No-op in the lone layout, where scheduledPanel is null.
     */
    public void refreshScheduled() {
        if (this.scheduledPanel != null) {
            this.scheduledPanel.perform();
        }
    }

    public void reloadScheduled() {
        if (this.scheduledPanel != null) {
            this.scheduledPanel.refreshNow();
        }
    }

    @Override
    public void perform() {
        // A null or disposed folder means the lone layout, so the task list refreshes; otherwise
        // the selected tab decides, and any other selection does nothing.
        if (SwtHelper.isWidgetNullOrDisposed(this.taskTabFolder) || this.taskTabFolder.getSelection().equals(this.taskListTab)) {
            refreshTaskList();
        } else if (this.taskTabFolder.getSelection().equals(this.scheduledTab)) {
            refreshScheduled();
        }
    }

    /**
     * The scheduled panel's state is added only in the tab-folder layout, before writeState adds
     * this panel's own state.
     */
    public TasksTabConfig createState() {
        TasksTabConfig tasksTabConfig = new TasksTabConfig();
        tasksTabConfig.apply(this.taskListPanel);
        if (this.scheduledPanel != null) {
            tasksTabConfig.apply(this.scheduledPanel);
        }
        writeState(tasksTabConfig);
        return tasksTabConfig;
    }

    @Override
    public State getState() {
        return createState();
    }
}

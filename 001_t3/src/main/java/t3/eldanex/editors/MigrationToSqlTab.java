/*
 * Hosts the editor panel for a migration job that exports MongoDB collections or views to SQL
 * tables or SQL files, created by createFromConnections, createFromJob, or a constructor that
 * restores a saved state map. The job field is the shared state that the overview tab, the
 * per-unit ExportEditor tabs, the task controller and the toolbar all read or change, while
 * savedJob keeps the last saved copy used to detect unsaved edits. Edits call requestUpdate, which
 * sets an atomic flag and fires a state change; a daemon timer ticks every 500 ms so
 * runPendingUpdate can refresh the tab title. Running a migration passes through validation,
 * license and format checks before job.runExports. saveState and the restore constructor
 * round-trip the job, the open unit tabs, the selected tab and the tutorial flag.
 */
package t3.eldanex.editors;

import t3.eldanex.actions.dialogs.SourceCollectionDialog;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.veltavio.SqlFormat;
import t3.veltavio.jdbc.SqlConnection;
import app.task.MigrationToSqlObject;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.AppLicense;
import t3.utils.Contacts;
import t3.utils.Feature;
import t3.utils.FocusableControl;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import app.utils.connman.MongoConnection;
import app.utils.connman.TransferMode;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.export.target.ConnectionPanel;
import app.utils.gui.Closable;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.sqlexport.ExportProgressListener;
import t3.utils.sqlexport.ExportExecution;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.sqlexport.SqlDialects;
import t3.utils.sqlexport.ValidationMessage;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.mongomappings.LinkType;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.schema.SchemaBuilder;
import t3.utils.sqlexport.schema.SchemaNode;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swtutil.GridDataBuilder;
import t3.utils.swtutil.GridLayoutBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.swt.dock.DockItem;
import t3.utils.al.tabs.ManagedPanel;
import t3.utils.swtutil.widgets.TabHeader;
import t3.utils.tutorial.TutorialListener;
import t3.utils.tutorial.TutorialPage;

public final class MigrationToSqlTab extends ManagedPanel implements Refreshable, TutorialListener,
        FocusableControl, Closable {
    /**
     * Static, so every panel shares one icon instance for the tutorial button.
     */
    private static final Image tutorialImage =
            IconRegistry.getIcon(IconKey.GenerateDocumentation);
    private ToolItem tutorialItem;
    private TutorialPage tutorialPopup;

    /**
     * Tab holding the tutorial page; assigned only in showTutorial, so it stays null until the
     * tutorial has been shown.
     */
    CTabItem tutorialTab;

    private TabHeader tabHeader;
    /**
     * Built in buildLayout; a null task name means the job was never saved, which turns off the
     * '*' title marker and the unsaved-changes check.
     */
    TaskController jobDefinition;
    private ToolBar toolBar;
    /**
     * The separator and remoteItem are created and disposed together by updateRemoteItems, so both
     * are null or both are live.
     */
    private ToolItem remoteSeparator;
    private ToolItem remoteItem;

    /**
     * Read by applySession and clearSession to re-layout after the connection panel's content
     * changes.
     */
    Composite contentComposite;
    ConnectionPanel connectionPanel;
    ConnectionTreeWidget connectionSelector;

    TabContainer tabFolder;
    /**
     * Lists the job's export units; its structured selection drives getSelectedUnits and every
     * selection-scoped action.
     */
    CheckboxTableViewer unitViewer;

    SqlConnection sqlSession;
    /**
     * Schema names of the current SQL session, filled by applySession and reset to an empty list
     * by clearSession; renameUnit offers them as choices.
     */
    private List targetTables;

    /** The saved version of this job, or null if there is none. */
    private MigrationToSqlJob savedJob;
    /**
     * Working definition edited by the UI; it is compared with savedJob through toMap to detect
     * changes.
     */
    final MigrationToSqlJob job;

    /** Maps export units to their open ExportEditor tabs. */
    private final Map<ExportUnit, ExportEditor> openTabs;
    
    /**
     * Set by requestUpdate and cleared by runPendingUpdate, so several requests between two timer
     * ticks collapse into one title update.
     */
    private final AtomicBoolean updatePending;

    
    /**
     * Starts a fresh job whose target directory is the user's home directory. Each pair gives
     * database then collection, the same argument order addSelectedUnits passes to
     * ExportUnit.create. A pair with a blank element is skipped, and a null connection leaves the
     * job with no source and no units. No saved baseline is passed, so the tab reports no unsaved
     * changes.
     */
    public static MigrationToSqlTab createFromConnections(Composite parent, DockItem tabItem,
            MongoConnection connection, List<Pair<String, String>> uris) {
        MigrationToSqlJob migrationJob = new MigrationToSqlJob();
        migrationJob.setTargetDirectoryPath(System.getProperty("user.home"));

        if (connection != null) {
            migrationJob.setSourceConnectionId(connection.getServerId());
            uris.forEach(uri -> {
                String u = uri.getFirst();
                String d = uri.getSecond();
                if (StringUtils.isNotBlank(u) && StringUtils.isNotBlank(d)) {
                    ExportUnit unit = ExportUnit.create(migrationJob, u, d);
                    migrationJob.addExportUnit(unit);
                }
            });
        }

        return createTab(parent, tabItem, migrationJob, null, null, null);
    }

    /**
     * Edits a copy of the given job and keeps a second copy as the saved baseline, so the two
     * toMap forms start out equal. The target connection id is then overwritten from the session,
     * and a null session clears it.
     */
    public static MigrationToSqlTab createFromJob(Composite parent, DockItem tabItem, MigrationToSqlJob job,
            String jobName, SqlConnection sqlSession) {
        MigrationToSqlJob migrationJob = job.copy();
        MigrationToSqlJob savedMigrationJob = migrationJob.copy();

        migrationJob.setTargetConnectionId(sqlSession == null ? null : sqlSession.getConfig().getId());

        return createTab(parent, tabItem, migrationJob, savedMigrationJob, jobName, sqlSession);
    }

    public static MigrationToSqlTab createTab(Composite parent, DockItem tabItem,
            MigrationToSqlJob migrationJob, MigrationToSqlJob savedMigrationJob, String jobName,
            SqlConnection sqlSession) {

        // The source connection id is taken from the job, so both factories agree with whatever
        // the job already records.
        MigrationToSqlTab tab = new MigrationToSqlTab(parent, tabItem,
                migrationJob, savedMigrationJob, jobName, sqlSession,
                migrationJob.getSourceConnectionId());
        tab.initialize();
        return tab;
    }

    /**
     * @param parent The parent of this tab
     * @param tabItem The tab item that will hold this tab
     * @param migrationJob The definition of this migration job
     * @param savedMigrationJob The saved definition of this migration job if it already exists
     * @param jobName The name of this migration job if it's saved, null o/w
     * @param sqlSession The SQL session in use by this migration job if it's saved, null o/w
     * @param connectionId The source connection ID
     */
    private MigrationToSqlTab(Composite parent, DockItem tabItem, MigrationToSqlJob migrationJob,
            MigrationToSqlJob savedMigrationJob, String jobName, SqlConnection sqlSession, UUID connectionId) {
        // Fields are set before buildLayout because the layout reads job and sqlSession and may
        // call applySession.
        super(parent, SWT.NONE, null);
        this.tabHeader = new TabHeader(tabItem);
        this.job = migrationJob;
        this.savedJob = savedMigrationJob;
        this.sqlSession = sqlSession;
        this.setConnectionId(connectionId);
        this.openTabs = new HashMap<>();
        this.targetTables = Collections.emptyList();
        this.updatePending = new AtomicBoolean(false);
        // The timer starts before the widgets exist; runPendingUpdate only acts once requestUpdate
        // has set the flag.
        this.startPeriodicUpdate();
        this.buildLayout(jobName);
    }

    /**
     * Samples the mappings of every unit in turn, then notifies listeners once at the end.
     */
    public void reload() {
        openUnitTabs(job);
        fireStateChanged();
    }

    /**
     * Restores a panel from the map written by saveState. The keys read are job, savedJob,
     * taskName, isTutorialDisplayed, openUnits and selectedTabIndex. The session and connection id
     * are passed as null, and the target connection is reopened afterwards if the job names one.
     */
    MigrationToSqlTab(MigrationToSqlTab2 memento, StateParams params) {
        this((Composite) params.get("parent"),
                (DockItem) params.get("tabItem"),
                MigrationToSqlJob.fromMap((Map) memento.get("job")),
                (memento.get("savedJob") != null)
                        ? MigrationToSqlJob.fromMap((Map) memento.get("savedJob"))
                        : null,
                (String) memento.get("taskName"), null, null);

        // Registers the restored panel with the tab manager under a copy of the job named after
        // the task.
        TabManager.getInstance().putTab(this, newJobCopy(jobDefinition.getTaskName()));

        Object isTutorialDisplayed = memento.get("isTutorialDisplayed");
        if (isTutorialDisplayed != null && (boolean) isTutorialDisplayed) {
            this.showTutorial();
        }

        this.updateTitle();
        this.restoreOpenUnits(memento);
        // Reselects the saved source connection in the selector when the memento carries one.
        this.withConnection(memento, selectedConnection ->
                this.connectionSelector.selectConnection(selectedConnection.getServerId()));
        // Unboxed straight into int, so the memento must contain this key.
        int selectedTabIndex = (int) memento.get("selectedTabIndex");
        this.tabFolder.setSelection(selectedTabIndex);
        // Reopening is asynchronous. On success the session is applied on the display thread and
        // every open editor re-exports its mappings. On failure the session fields are cleared.
        // Both callbacks first check isDisposed because the panel may close before the connection
        // answers.
        if (this.job.getTargetConnectionId() != null) {
            runWhenReady(() -> AppWindow.current().openSqlConnection(
                    this.job.getTargetConnectionId(),
                    (SqlConnection session) -> SwtHelper.runAsyncOnDefaultDisplay(() -> {
                        if (!this.isDisposed()) {
                            this.applySession(session);
                            this.openTabs.values().forEach(te -> te.exportMappings(true));
                            if (this.job.isExportToServer()) {
                                this.job.setExportToServer(true);
                            }
                        }
                    }),
                    throwable -> SwtHelper.runAsyncOnDefaultDisplay(() -> {
                        if (!this.isDisposed()) {
                            this.clearSession();
                        }
                    })
            ));
        }
    }

    public MongoConnection getConnection() {
        return this.connectionSelector.getConnection();
    }

    public SqlConnection getSqlSession() {
        return this.sqlSession;
    }

    @Override
    public void refresh() {
        // Dropping the baseline makes hasUnsavedChanges return false until the next save sets it
        // again.
        this.savedJob = null;
        this.requestUpdate();
    }

    final void requestUpdate() {
        updatePending.set(true);
        this.fireStateChanged();
    }

    /**
     * Appends '*' while there are unsaved changes; for example, a task named Orders with edits
     * shows "Orders*".
     */
    private void updateTitle() {
        if (jobDefinition.getTaskName() == null || isDisposed()) {
            return;
        }
        if (hasUnsavedChanges()) {
            tabHeader.getTabItem().setText(jobDefinition.getTaskName() + "*");
        } else {
            tabHeader.getTabItem().setText(jobDefinition.getTaskName());
        }
    }

    /**
     * Compares the map forms of the saved and working jobs, so any serialized difference counts as
     * a change. A job that was never saved or has no task name never reports changes.
     */
    private boolean hasUnsavedChanges() {
        if (savedJob == null || jobDefinition.getTaskName() == null) {
            return false;
        }
        return !savedJob.toMap().equals(job.toMap());
    }

    private void startPeriodicUpdate() {
        // A daemon timer does not keep the JVM alive. It first runs after 500 ms and then every
        // 500 ms until the panel is disposed.
        Timer updateTimer = new Timer("Migration To SQL Tab - Periodic Update", true);
        updateTimer.schedule(new PollingTask(this, updateTimer), 500, 500);
        this.addDisposeListener(e -> updateTimer.cancel());
    }

    final void runPendingUpdate() {
        // getAndSet clears the flag atomically, so a request that arrives during the UI update
        // sets it again and is picked up on the next tick.
        if (updatePending.getAndSet(false)) {
            SwtHelper.runOnceOnUi(updatePending, this::updateTitle);
        }
    }

    private void buildLayout(String jobName) {
        this.setLayout(GridLayoutBuilder.swtDefaults()
                .extendedMargins(3, 3, 0, 0).spacing(0, 5).create());

        // Wires the task controller to this panel. Lookups build named copies of the whole job or
        // of only the selected units. Run checks ask for confirmation, and the execute callbacks
        // export either every enabled unit or only the selected ones.
        jobDefinition = new TaskControllerBuilder().withTaskName(jobName)
                .withEnabledCheck(this::confirmClose)
                .withErrors(scope -> getDescriptions((TaskScope) scope))
                .withParentShell(this.getShell())
                .withTaskLookup(name -> newJobCopy((String) name))
                .withSelectionTaskLookup(name -> newJobWithSelection((String) name))
                .withOnSaved((Consumer<MigrationToSqlObject>) job -> {
                    // The saved job becomes the new baseline, so hasUnsavedChanges is false right
                    // after a save and the '*' is dropped from the title.
                    savedJob = job.getMigrationJob().copy();
                    DockItem tabItem = tabHeader.getTabItem();
                    if (!tabItem.isDisposed()) {
                        tabItem.setText(jobDefinition.getTaskName());
                    }
                    TabManager.getInstance().putTab(this, job);
                    fireStateChanged();
                })
                .withRunCheck(scope -> confirmExport((TaskScope) scope))
                .withRunScopeCheck(scope -> confirmExport((TaskScope) scope))
                .withOnExecute(this::exportAll)
                .withOnExecuteSelection(this::exportSelected)
                .build();

        Composite buttonsPanel = new Composite(this, SWT.NONE);
        buttonsPanel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL).grab(true, false)
                .create());
        buttonsPanel.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(0, 0).numColumns(2).create());

        // The supplier requires both the add-on license and the server property to be set.
        TaskToolbar taskToolbar = new TaskToolbar(
                buttonsPanel, SWT.NONE, jobDefinition, "Run migration",
                "Run selected units", () -> AppLicense.hasAddOnLicense()
                && AppProperties.getInstance().isUseServer3t());
        taskToolbar.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false).align(SWT.FILL, SWT.FILL).indent(0, 5).create());
        taskToolbar.addListener(() -> {
            if (!this.isDisposed()) {
                this.layout(true, true);
            }
        });

        this.toolBar = new ToolBar(buttonsPanel, SWT.FLAT | SWT.RIGHT);
        // On macOS the toolbar text colour comes from the theme, falling back to system black.
        if (Platform.isMac()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        this.toolBar.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.END, SWT.FILL).indent(0, 5).create());
        this.toolBar.setLayout(GridLayoutBuilder.fillDefaults().create());

        tutorialItem = new ToolItem(toolBar, SWT.PUSH);
        tutorialItem.setImage(tutorialImage);
        tutorialItem.setText("Show tutorial");
        tutorialItem.setToolTipText("Show a quick tutorial on how to use Migration to SQL");
        tutorialItem.addSelectionListener(new ResetSelectionListener(this));

        updateRemoteItems();
        // Re-evaluates the remote help items only when the server property is among the saved
        // keys. The listener is removed on dispose so that app properties stop calling into a
        // disposed panel.
        PropertiesSavedListener appPropertiesListener = keys -> SwtHelper.runSyncOnDefaultDisplay(() -> {
            if (keys.contains("useServer3T")) {
                updateRemoteItems();
            }
        });
        AppProperties.getInstance().addSaveListener(appPropertiesListener);
        this.addDisposeListener(e ->
                AppProperties.getInstance().removeSaveListener(appPropertiesListener)
        );

        tabFolder = SwtHelper.createTabFolder(this);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).create());

        // The overview tab is added first. ExportMainTab receives this panel so it can reach the
        // job and the actions.
        CTabItem overviewItem = tabFolder.addTab("Overview", createOverviewTab(tabFolder));
        tabFolder.addSelectionListener(new RefreshSelectionListener(this));

        // The overview is shown when the instructions flag is set; otherwise the tutorial tab is
        // selected.
        if (AppProperties.getInstance().isMigrationToSqlInstructions()) {
            tabFolder.setSelection(overviewItem);
        } else {
            tabFolder.setSelection(tutorialTab);
        }

        unitViewer.refresh();
        // A session passed in for a saved job is applied only after all widgets exist, so its
        // target and format are written into the job and shown in the connection panel.
        if (this.sqlSession != null) {
            this.applySession(this.sqlSession);
        }
    }

    /**
     * Finds the overview by its title text, so the tab's label must stay "Overview" for this to
     * select it.
     */
    @Override
    public void onGetStarted() {
        if (SwtHelper.isWidgetNullOrDisposed(tabFolder)) {
            return;
        }
        for (CTabItem item: tabFolder.getItems()) {
            if ("Overview".equals(item.getText())) {
                tabFolder.setSelection(item);
            }
        }
    }

    /**
     * Backed by the same app property that buildLayout reads to choose the first selected tab.
     */
    @Override
    public boolean isDontShowAgain() {
        return AppProperties.getInstance().isMigrationToSqlInstructions();
    }

    @Override
    public void onDontShowAgainChanged(boolean value) {
        AppProperties.getInstance().setMigrationToSqlInstructions(value);
    }

    /**
     * When the server property is on, the help items are removed if they exist. When it is off,
     * they are added only if absent. The guards make repeated calls safe.
     */
    private void updateRemoteItems() {
        if (AppProperties.getInstance().isUseServer3t()) {
            if (SwtHelper.isWidgetNullOrDisposed(remoteItem)) {
                return;
            }
            remoteSeparator.dispose();
            remoteSeparator = null;
            remoteItem.dispose();
            remoteItem = null;
            toolBar.getParent().layout(true, true);
        } else {
            if (!SwtHelper.isWidgetNullOrDisposed(remoteItem)) {
                return;
            }
            remoteSeparator = new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
            remoteItem = new ToolItem(toolBar, SWT.PUSH);
            remoteItem.setImage(IconRegistry.getIcon(IconKey.TasksConfigureServer3T));
            remoteItem.setText("How to run migrations remotely on Server 3T");
            remoteItem.addSelectionListener(new MigrationHelpListener(this));
            toolBar.getParent().layout(true, true);
        }
    }

    private Composite createOverviewTab(Composite parent) {
        return new ExportMainTab(this, parent, SWT.NONE);
    }

    final void showTutorial() {
        // Builds the tutorial only when no live page exists, inserts it as the first tab, and
        // fires a state change either way so the saved state records it as displayed.
        if (SwtHelper.isWidgetNullOrDisposed(tutorialPopup)) {
            this.tutorialPopup = TutorialPage.create(tabFolder, this, "Migrate from MongoDB to SQL")
                    .withDescription("Export MongoDB collections to SQL tables or files in just a few steps:")
                    .withSteps(
                            TutorialPage.newStep(
                                    "Choose your MongoDB migration source and SQL target destination:",
                                    "Select a MongoDB source connection and your SQL target server or folder."
                            ),
                            TutorialPage.newStep(
                                    "Add one or more export units:",
                                    "Click on \"Add export units\" and choose as many as you need."
                                            + " Each export unit corresponds to a MongoDB collection or view to be exported to SQL."
                            ),
                            TutorialPage.newStep(
                                    "Map MongoDB fields to SQL columns:",
                                    "Select an export unit and click on “Mappings” – or double-click on any unit –"
                                            + " to configure how documents should be mapped to SQL tables before exporting."
                            ),
                            TutorialPage.newStep(
                                    "Preview SQL tables and statements:",
                                    "Click on the SQL Table Preview or SQL Statement Preview tabs to double-check that your migration looks correct and make mapping adjustments as needed."
                            ),
                            TutorialPage.newStep(
                                    "Run your migration – or save it as a task for future reuse:",
                                    "Run selected export units or the entire migration."
                                            + " Alternatively, save the migration as a task that you can later run on-demand or schedule on your local machine or remote server."
                            )
                    ).withHelpKey("sqlmigration").build();
            this.tutorialTab = tabFolder.insertTab(
                    "Migration To SQL tutorial", tutorialPopup, true, 0);
        }
        this.fireStateChanged();
    }

    final void loadFromRepository() {
        // The user picks a connection; null means the choice was cancelled and nothing changes.
        SqlConnection session = AppWindow.current().getController()
                .chooseSqlConnection(TransferMode.MIGRATION_TO_SQL);
        if (session == null) {
            return;
        }
        this.applySession(session);
        this.requestUpdate();
    }

    /**
     * Failures while closing are logged and ignored, so the session field is always nulled. With
     * closeMappings, the job's target id and the connection panel are cleared too.
     */
    final void closeSession(boolean closeMappings) {
        if (this.sqlSession != null) {
            try {
                this.sqlSession.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            this.sqlSession = null;
        }
        if (closeMappings) {
            this.requestUpdate();
            this.clearSession();
        }
    }

    // Actions
    final void addSelectedUnits() {
        MongoConnection connection = connectionSelector.getConnection();
        if (connection == null) {
            return;
        }

        Shell shell = this.getShell();
        SourceCollectionDialog dialog = new SourceCollectionDialog(shell, connection);
        if (dialog.open() != Window.OK) {
            return;
        }

        List<ExportUnit> units = dialog.getSelectedItems().stream()
                .map(it -> ExportUnit.create(job, it.getDatabase(), it.getCollection()))
                .collect(Collectors.toList());
        addUnits(units, job.getExportUnits().size());
        requestUpdate();
    }

    /**
     * Inserts the units at idx in the job and refreshes the viewer. Mapping sampling is deferred
     * to an async task that runs only while the viewer control is alive.
     */
    final void addUnits(List<ExportUnit> units, int idx) {
        job.addExportUnits(units, idx);
        this.unitViewer.refresh();
        SwtHelper.asyncExecIfAlive(this.unitViewer.getControl(), () -> {
            units.forEach(this::loadUnitMappings);
            this.fireStateChanged();
        });
    }

    private void openUnitTabs(MigrationToSqlJob job) {
        for (ExportUnit unit: job.getExportUnits()) {
            this.loadUnitMappings(unit);
        }
    }

    /**
     * Samples 50 documents of the unit's source and stores a mapping built from the sampled
     * structure. Nothing happens without a connected source.
     */
    private void loadUnitMappings(ExportUnit unit) {
        MongoConnection connection = this.getConnection();
        if (connection == null || !connection.isConnected()) {
            return;
        }
        // The wait below is paired with the callback's notifyAll on this lock. Sampling therefore
        // runs one unit at a time and blocks the calling thread until its result arrives.
        // Interruption ends the wait early and restores the thread's interrupt flag.
        final DocumentSampler sampler = new DocumentSampler(this);
        final Object lock = new Object();
        try {
            // Blocks until the sampler has delivered the sampled structure
            synchronized (lock) {
                sampler.sample(connection, unit.getSourceDatabase(), unit.getSourceCollection(),
                        50, (field, documents) -> {
                            unit.setSchemaMapping(buildMongoMapping(field));
                            // The viewer row is updated asynchronously and only while this panel
                            // is alive.
                            SwtHelper.asyncExecIfAlive(this, () -> unitViewer.update(unit, null));
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        });
                lock.wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Registers the editor in openTabs and adds a mapping-change listener to the unit. The tab's
     * dispose listener removes the editor again, so openTabs only holds editors whose tabs still
     * exist.
     */
    private void createUnitTab(ExportUnit unit, boolean activate) {
        CTabItem tabItem = SwtHelper.createTabItem(tabFolder, SWT.NONE);
        tabItem.setShowClose(true);

        ExportEditor editor = new ExportEditor(tabFolder, unit, this);
        unit.addListener(new MappingChangeListener(this, unit));
        tabItem.setControl(editor);
        this.openTabs.put(unit, editor);

        tabItem.addDisposeListener(e -> {
            openTabs.values().remove(editor);
            if (AppWindow.current().isUnlocked()) {
                this.fireStateChanged();
            }
        });

        this.updateTabTitle(editor);
        tabFolder.setSelection(tabItem);
        // With activate false, as used on restore, the tab is still selected, but the editor is
        // told not to activate.
        editor.activate(activate);
    }

    /**
     * For each selected unit, reuses its existing editor tab or opens a new one. The last unit
     * handled ends up selected.
     */
    final void openSelectedTabs() {
        List<ExportUnit> units = this.getSelectedUnits();
        if (units.isEmpty()) {
            return;
        }

        for (ExportUnit unit : units) {
            ExportEditor editor = this.openTabs.get(unit);
            if (editor == null) {
                this.createUnitTab(unit, true);
            } else {
                CTabItem tabItem = findTab(this.tabFolder, editor);
                if (tabItem != null) {
                    this.tabFolder.setSelection(tabItem);
                }
            }
        }
        requestUpdate();
    }

    final void removeSelectedUnits() {
        List<ExportUnit> units = this.getSelectedUnits();

        // Units leave the job before their tabs are disposed. Each tab's dispose listener then
        // drops its editor from openTabs.
        for (ExportUnit unit : units) {
            this.job.removeExportUnit(unit);
        }

        for (ExportUnit unit : units) {
            ExportEditor tab = this.openTabs.get(unit);
            if (tab != null) {
                CTabItem tabItem = findTab(tabFolder, tab);
                if (tabItem != null) {
                    tabItem.dispose();
                }
            }
        }

        this.unitViewer.refresh();
        this.requestUpdate();
    }

    /**
     * Casts every selected element to ExportUnit and returns them in selection order.
     */
    final List<ExportUnit> getSelectedUnits() {
        return (List<ExportUnit>) this.unitViewer.getStructuredSelection().toList()
                .stream().map(ExportUnit.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Titles the tab from the unit's source name; a null editor or a missing tab is ignored.
     */
    private void updateTabTitle(ExportEditor editor) {
        if (editor == null) {
            return;
        }

        CTabItem tabItem = findTab(this.tabFolder, editor);
        if (!SwtHelper.isWidgetNullOrDisposed(tabItem)) {
            tabItem.setText(MigrationToSqlJob.getSourceName(editor.getExporter()));
        }
    }

    private void applySession(SqlConnection session) {
        this.sqlSession = session;
        // Records the target id and SQL format in the job and caches the database names, which are
        // offered later when choosing a unit's target.
        t3.veltavio.connection.SqlConnection connection = this.sqlSession.getConfig();
        this.job.setTargetConnectionId(connection.getId());
        this.job.setTargetSqlFormat(connection.getFormat());
        this.targetTables = this.sqlSession.getSchemaNames();

        // Runs later and only while the connection panel is alive, so it is safe to call while the
        // panel is still being built or closed.
        SwtHelper.asyncExecIfAlive(this.connectionPanel, () -> {
            this.connectionPanel.showConnection(connection);
            this.contentComposite.layout(true, true);
        });
    }

    /**
     * Reverses applySession: no session, no target id, no cached schema names, and an emptied
     * connection panel.
     */
    private void clearSession() {
        this.sqlSession = null;
        this.job.setTargetConnectionId(null);
        this.targetTables = Collections.emptyList();
        SwtHelper.asyncExecIfAlive(this.connectionPanel, () -> {
            this.connectionPanel.clear();
            this.contentComposite.layout(true, true);
        });
    }

    private List getTargetTables() {
        return this.targetTables;
    }

    /**
     * The count shown in the confirmation is every enabled unit for TaskScope.ALL and the selected
     * units for any other scope.
     */
    private boolean confirmExport(TaskScope scope) {
        int selectedUnits = scope == TaskScope.ALL ? job.getEnabledExportUnits().size()
                : this.getSelectedUnits().size();
        return JobConfirmations.confirmMigrationToSqlExecution(getShell(), selectedUnits);
    }

    /**
     * Exports one unit and returns its execution. The result is null when any check stops the
     * export, because the map is then empty.
     */
    public ExportExecution getUnitExport(ExportUnit unit, ExportProgressListener options) {
        return this.exportUnits(Collections.singletonList(unit), options).get(unit);
    }

    private Map<ExportUnit, ExportExecution> exportAll() {
        return exportUnits(job.getEnabledExportUnits(), null);
    }

    private Map<ExportUnit, ExportExecution> exportSelected() {
        return exportUnits(this.getSelectedUnits(), null);
    }

    /**
     * Checks run in order: unit validation, where only the first message is shown, then the
     * license feature, then the target format. Any failing check returns an empty map. The
     * row-limit warning is informational and the export still runs. An exception is logged, shown,
     * and also yields an empty map.
     */
    private Map<ExportUnit, ExportExecution> exportUnits(List<ExportUnit> units, ExportProgressListener options) {
        List<ValidationMessage> validationMessages = job.validate(units);
        if (!validationMessages.isEmpty()) {
            ValidationMessage message = validationMessages.get(0);
            MessageDialogs.showWarning(getShell(), message.title, message.description);
            return Collections.emptyMap();
        }
        if (!AppLicense.hasFeature(Feature.SQL_MIGRATION)) {
            MessageDialogs.showWarning(getShell(), "Export Unavailable",
                    "Migration To SQL is not available with the current license.");
            return Collections.emptyMap();
        }
        
        SqlFormat sqlFormat = job.getTargetSqlFormat();
        if (!MigrationToSqlJob.isFormatAvailable(sqlFormat)) {
            MessageDialogs.showWarning(getShell(), "Export Target Unavailable",
                    "The export target '" + sqlFormat.getDisplayName()
                            + "' is not available with the current license.");
            return Collections.emptyMap();
        }
        
        if (MigrationToSqlJob.isLicenseRestricted()) {
            showRowLimitWarning(getShell());
        }

        try {
            return job.runExports(units, options);
        } catch (Exception e) {
            Logger.warn(e);
            MessageDialogs.showErrorWithCause(getShell(),
                    "Error during export", e.getMessage(), e);
        }
        return Collections.emptyMap();
    }

    /**
     * Offers the cached schema names. A cancel or a null name leaves the unit's target database
     * unchanged.
     */
    public void renameUnit(ExportUnit unit) {
        List targetTables = getTargetTables();

        TargetNameDialog dialog = new TargetNameDialog(this.getShell(), targetTables);
        int status = dialog.open();
        String newName = dialog.getTargetName();
        if (status != Window.OK || newName == null) {
            return;
        }
        unit.setTargetDatabase(newName);
    }

    /**
     * Defaults the file name to the collection name plus "_export.sql", so a collection named
     * orders gives orders_export.sql. The dialog starts inside the target directory only if that
     * directory exists.
     */
    public void chooseExportFile(ExportUnit unit) {
        String fileName;
        if (StringUtils.isNotBlank(unit.getTargetFileName())) {
            fileName = unit.getTargetFileName();
        } else {
            fileName = unit.getSourceCollection() + "_export.sql";
        }
        String targetDirectoryPath = unit.getMigrationJob().getTargetDirectoryPath();

        File targetDirectory = new File(targetDirectoryPath);
        String initialDirectory = null;
        if (targetDirectory.isDirectory()) {
            initialDirectory = targetDirectory.getAbsolutePath() + File.separator + fileName;
        }
        String result = SwtHelper.saveFileDialog(this.getShell(),
                "Select Target File Path", false,
                new String[]{"*.sql", "*.*"},
                Optional.of(new String[]{"SQL Files (*.sql)", "All Files (*.*)"}),
                Optional.of(fileName), Optional.ofNullable(initialDirectory));

        if (result == null) {
            return;
        }
        try {
            // Stores the path relative to the job's target directory; for example, directory
            // /home/u and chosen file /home/u/out/a.sql store "out/a.sql".
            Path relPath = targetDirectory.toPath().relativize(new File(result).toPath());
            if (relPath != null) {
                unit.setTargetFilePath(relPath.toString());
            }
        } catch (IllegalArgumentException ignored) {
            // Ignore.
        }
    }

    /**
     * Same unit choice as confirmExport, but it returns every validation description for the task
     * controller to display.
     */
    private List<String> getDescriptions(TaskScope scope) {
        return job.validate(scope == TaskScope.ALL ? job.getEnabledExportUnits()
                        : getSelectedUnits())
                .stream().map(vm -> vm.description)
                .collect(Collectors.toList());
    }

    /**
     * Used as the controller's enabled check; it delegates to the job's confirmation of
     * destructive options.
     */
    private boolean confirmClose() {
        return job.confirmDestructiveOptions(this.getShell());
    }

    private MigrationToSqlObject newJobCopy(String name) {
        return MigrationToSqlObject.create(name, job.copy());
    }

    /**
     * Builds a job copy holding only the selected units. The removal iterates a snapshot list so
     * the job's own list is not changed while it is being iterated. Each selected unit is rebuilt
     * from its map against the new job and marked as included.
     */
    private MigrationToSqlObject newJobWithSelection(String name) {
        MigrationToSqlJob migrationJob = job.copy();

        new ArrayList<>(migrationJob.getExportUnits())
                .forEach(migrationJob::removeExportUnit);
        getSelectedUnits().stream().map(unit -> ExportUnit.fromMap(migrationJob, unit.toMap()))
                .peek(unit -> unit.setIncludedInJob(true))
                .forEach(migrationJob::addExportUnit);

        return MigrationToSqlObject.create(name, migrationJob);
    }

    /**
     * Matches by control identity and skips disposed items; it returns null if no tab shows the
     * control.
     */
    private static CTabItem findTab(CTabFolder folder, Control control) {
        if (control == null) {
            return null;
        }
        for (CTabItem tabItem : folder.getItems()) {
            if (SwtHelper.isWidgetNullOrDisposed(tabItem)) {
                continue;
            }
            if (tabItem.getControl() == control) {
                return tabItem;
            }
        }
        return null;
    }

    /**
     * With unsaved changes, brings this panel to the front and asks the user. OK allows closing.
     * Otherwise, closing is allowed only if the dialog left no unsaved changes, for example after
     * a save.
     */
    @Override
    public boolean canClose() {
        if (this.hasUnsavedChanges()) {
            SwtHelper.selectTabOf(this);
            if (new UnsavedChangesDialog(getShell(), jobDefinition).open() == Window.OK) {
                return true;
            }
            return !this.hasUnsavedChanges();
        }
        return true;
    }

    @Override
    public boolean canClose(boolean prompt) {
        return canClose();
    }

    /**
     * Disposes the header's tab item only when canClose allows it and reports whether it did.
     */
    public boolean close(boolean checkForChanges) {
        if (canClose()) {
            this.tabHeader.getTabItem().dispose();
            return true;
        }
        return false;
    }

    public static void showRowLimitWarning(Shell shell) {
        License license = AppLicense.getDefaultLicense();
        // A trial that is also a proof of concept is called a proof-of-concept license; every
        // other license is described as a free trial.
        String licenseDescription = (license.isTrial() && license.isProofOfConcept()) ? "proof-of-concept license" : "free trial";
        // The message body is a wrapping link widget whose text carries a mailto link to the sales
        // contact. The link listener lets it open.
        MessageDialogs.showFunctionOptionDialogWithDefault(shell, "This migration is limited to 1,000 documents per collection/view", (java.util.function.Function<Composite, Link>) parent -> {
            Link linkUi = new Link(parent, SWT.WRAP);
            linkUi.setText("Your "
                    + licenseDescription
                    + " grants you access to all Enterprise features, including SQL Migration with a 1,000-document limit per collection.\n\n"
                    + "To export tables of unlimited size or to learn more about our Enterprise license, "
                    + "get in touch with our Sales team at <a href=\"mailto:"
                    + Contacts.SALES.getEmail() + "\">" + Contacts.SALES.getEmail()
                    + "</a>.");
            SwtHelper.addLinkListener(linkUi);
            linkUi.setLayoutData(GridDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
            return linkUi;
        }, 5, "migration_to_sql_1000_documents_limit", new String[]{IDialogConstants.OK_LABEL}, 0, 1);
    }

    // State serialization

    public final MigrationToSqlTab2 saveState() {
        MigrationToSqlTab2 memento = new MigrationToSqlTab2();
        if (this.jobDefinition.getTaskName() != null) {
            memento.put("taskName", this.jobDefinition.getTaskName());
        }
        memento.put("job", this.job.toMap());
        if (savedJob != null) {
            memento.put("savedJob", this.savedJob.toMap());
        }
        this.saveOpenUnits(memento);
        this.addConnectionInfo(memento);
        memento.put("selectedTabIndex",
                this.tabFolder.getSelectionIndex());
        memento.put("isTutorialDisplayed",
                !SwtHelper.isWidgetNullOrDisposed(tutorialPopup));
        return memento;
    }

    /**
     * Records open editors as positions in the job's unit list rather than as objects. For
     * example, tabs for the third and first units give [2, 0]. Tabs whose control is not an
     * ExportEditor are logged and skipped, and so are editors whose unit is no longer in the job.
     */
    private void saveOpenUnits(MigrationToSqlTab2 memento) {
        List<Integer> openUnits = new ArrayList<>();
        CTabItem[] tabItems = this.tabFolder.getItems();

        // Starting from index = 1 because the 0th tab is the Overview Tab
        for (int i = 1; i < tabItems.length; i++) {
            CTabItem tab = tabItems[i];
            ExportEditor editor = null;
            try {
                editor = (ExportEditor) tab.getControl();
            } catch (ClassCastException e) {
                Logger.error("Error capturing open mappings", e);
            }
            if (editor == null) {
                continue;
            }

            int unitIndex = job.getExportUnits().indexOf(editor.getExporter());
            if (unitIndex >= 0) {
                openUnits.add(unitIndex);
            }
        }

        memento.put("openUnits", openUnits);
    }

    /**
     * Reopens the editors in saved order without activating them. Each index must still be in
     * range of the restored job's units.
     */
    private void restoreOpenUnits(MigrationToSqlTab2 memento) {
        for (Integer unitIndex : (List<Integer>) memento.get("openUnits")) {
            this.createUnitTab(job.getExportUnits().get(unitIndex), false);
        }
    }

    @Override
    public State getState() {
        return this.saveState();
    }

    /**
     * Creates a root mapping named after the sampled field, linked on its parent. Its schema is a
     * new "DB" node from a builder set to the dialect of the job's target SQL format.
     */
    private RelationMapping buildMongoMapping(ExportField field) {
        RelationMapping root = new RelationMapping(field.getName(), field.getSource());
        root.setLinkType(LinkType.LINK_OBJECTS_ON_PARENT);

        SchemaBuilder builder = new SchemaBuilder();
        SchemaNode database = builder.createSchema("DB");
        builder.setDialect(SqlDialects.forFormat(job.getTargetSqlFormat()));
        root.setSchema(database);

        return root;
    }
}

/*
 * Builds the panel that configures and runs an SQL migration job. The user picks a source SQL
 * connection, adds import units from tables or custom queries, edits each unit's mappings in
 * closable tabs, and runs either all enabled units or only the selected ones. Edits change the
 * live `job` in place, while `savedJob` holds the last saved copy; comparing their map forms
 * decides the '*' title marker and whether closing asks to save. Table schemas are fetched on
 * short-lived single-thread executors into `schemaCache`, and the callbacks hand their widget work
 * to SwtHelper.runIfAlive. saveState and the state constructor round-trip the job, the open
 * mapping tabs (stored as unit indices), the selected tab and whether the tutorial is shown.
 */
package t3.eldanex.sqlmigration;

import t3.utils.editor.ScriptLanguage;

import t3.utils.al.tabs.ManagedPanel;

import t3.utils.swt.dock.DockItem;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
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
import app.utils.connman.CancelCallback;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionContext;
import t3.utils.gui.theming.Theme;
import t3.utils.NamedThread;
import t3.utils.AppLicense;
import t3.utils.FocusableControl;
import t3.utils.FutureUtils;
import t3.utils.Contacts;
import t3.utils.CollectionUtils;
import t3.utils.TextUtils;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetDocumentBuilder;
import t3.utils.dataset.DatasetSpec;
import t3.utils.dataset.FullTableDataset;
import t3.utils.dataset.ImportUnit;
import t3.utils.dataset.SqlMigrationJob;
import t3.utils.dataset.TableMetadataCache;
import t3.utils.dataset.ValidationIssue;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.export.widgets.SqlConnectionSelector;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;
import t3.utils.swtutil.docking.DockItemHolder;
import t3.utils.tutorial.TutorialListener;
import t3.utils.tutorial.TutorialPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import app.utils.gui.Closable;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.OptionDialog;
import t3.utils.gui.dialogs.Severity;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import app.task.MigrationFromSqlObject;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import app.veltavio.QualifiedName;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.jdbc.ForeignKeyDefinition;

public final class MigrationFromSqlTab
extends ManagedPanel
implements Refreshable, TutorialListener,
           FocusableControl, Closable {
    
    private final static Image tutorialImage = IconRegistry.getIcon(IconKey.GenerateDocumentation);
    private ToolItem showTutorialItem;
    private TutorialPage tutorialDialog;
    /**
     * Set by showTutorial and used by initComponents to select the tutorial; it stays null until
     * the tutorial has been built.
     */
    CTabItem tutorialTab;
    private DockItemHolder tabHeader;
    /**
     * Built first in initComponents, because refreshTitle, isModified and saveState read its task
     * name. A null task name means the task has no name yet, so the title is left alone and the
     * tab never counts as modified.
     */
    TaskController jobEditor;
    private ToolBar toolBar;
    private ToolItem separatorItem, remoteHelpItem;
    /**
     * Package-private widgets used by this class right after createOverviewTab returns; for
     * example, initComponents calls unitsTable.refresh at once, so unitsTable must already be set
     * when the overview tab is built.
     */
    Composite contentPanel;
    SqlConnectionSelector sourcePanel;
    TabContainer tabFolder;
    private ProgressPanel unitsController;
    ToolItem addUnitsItem;
    CheckboxTableViewer unitsTable;
    SqlConnection sqlConnection;
    /**
     * Volatile because background fetch tasks read it. attachConnection replaces it with a fresh
     * cache and clearConnection sets it to null, so any cached metadata lasts only as long as one
     * connection.
     */
    volatile TableMetadataCache schemaCache;
    private String database;
    ConnectionTreeWidget sourceBrowser;

    /**
     * Baseline for the dirty check. While it is null, isModified returns false, so a new or
     * refreshed tab never shows the '*' marker.
     */
    private SqlMigrationJob savedJob = null;
    final SqlMigrationJob job;
    /**
     * Raw map from ImportUnit to its open MigrationFromSqlUnitTab. Entries are added in
     * openMappingTab and removed by value when the tab item is disposed, so each unit has at most
     * one open mapping tab.
     */
    private final Map mappingTabs = new HashMap<>();

    /**
     * Future of the latest prefetchMetadata run; closeConnection cancels it with interruption.
     */
    private volatile ListenableFuture prefetchFuture;
    /**
     * Allows only one prefetchMetadata run at a time. It is set inside the synchronized method and
     * cleared by both the success and the failure callback.
     */
    private volatile boolean busy;

    /**
     * Starts a new empty migration with no connection, no database and no saved baseline, so it
     * shows as unmodified until the first save. A non-null uuid becomes the job id.
     */
    public static MigrationFromSqlTab create(Composite parent, DockItem tabItem, UUID uuid, String taskName) {
        SqlMigrationJob job = new SqlMigrationJob();
        if (uuid != null) {
            job.setId(uuid);
        }
        // Arguments follow createTab's order (savedJob, taskName, connection, database), so every
        // one after the job but the task name is null.
        return createTab(parent, tabItem, job, null, taskName, null, null);
    }

    public static MigrationFromSqlTab createForJob(Composite parent, DockItem tabItem, SqlMigrationJob job,
                                                   String taskName, SqlConnection connection) {

        // Two copies are taken: the local `savedJob` becomes the live job passed to createTab, and
        // `jobCopy`, taken before the source id is overwritten, becomes the baseline. If the given
        // connection's id differs from the stored one, the live job and the baseline differ, so a
        // named tab opens marked as modified.
        SqlMigrationJob savedJob = job.copy();
        SqlMigrationJob jobCopy = savedJob.copy();
        if (connection == null) {
            savedJob.setSourceConnectionId(null);
        } else {
            savedJob.setSourceConnectionId(connection.getConfig().getId());
        }

        // The default target database comes from the first import unit; with no units it is null,
        // and newUnit then derives a database from each table's catalog or schema.
        return createTab(parent, tabItem, savedJob, jobCopy, taskName, connection, (savedJob.getImportUnits().isEmpty() ? null : savedJob.getImportUnits().get(0).getTargetDatabase()));
    }

    public static MigrationFromSqlTab createTab(Composite parent, DockItem tabItem, SqlMigrationJob job,
                                                SqlMigrationJob savedJob, String taskName,
                                                SqlConnection connection, String database) {

        MigrationFromSqlTab tab = new MigrationFromSqlTab(parent, tabItem, job, savedJob,
                                                          taskName, connection, job.getId(),
                                                          database);
        // initialize runs only after construction has finished, so it sees a fully built tab.
        tab.initialize();

        return tab;
    }

    private static final String tabTypeName = "MigrationFromSqlTab";

    /**
     * Every caller passes the job's own id as uuid, so setId keeps the id the job already has.
     * initComponents runs at the end and calls attachConnection when a connection was given, so
     * all fields it reads must be set first.
     */
    private MigrationFromSqlTab(Composite parent, DockItem tabItem, SqlMigrationJob job, SqlMigrationJob savedJob,
                                String taskName,
                                SqlConnection connection, UUID uuid, String database) {
        
        super(parent, SWT.NONE, null);
        
        this.tabHeader = new DockItemHolder(tabItem);
        this.sqlConnection = connection;
        this.database = database;

        job.setId(uuid);
                
        this.job = job;
        this.savedJob = savedJob;
        
        initComponents(taskName);
    }

    /**
     * Rebuilds a tab from a saved state, passing no connection so initComponents attaches none.
     * Order matters: the mapping tabs are reopened before the saved tab index is selected, because
     * that index counts them. The SQL connection is then reopened by id once the window is ready;
     * on success it is attached and every open mapping tab refreshed, and on failure the
     * connection fields are cleared. Both callbacks are dropped if the tab is already disposed.
     */
    MigrationFromSqlTab(MigrationFromSqlTab2 state, StateParams params) {
        
        this((Composite) params.get("parent"), (DockItem) params.get("tabItem"),
             SqlMigrationJob.fromMap((Map) state.get("job")),
             state.get("savedJob") != null ? SqlMigrationJob.fromMap((Map) state.get("savedJob")) : null,
             (String) state.get("taskName"),
             null,  // connection
             SqlMigrationJob.fromMap((Map) state.get("job")).getId(),  // task id
             (String) state.get("database"));

        TabManager.getInstance().putTab(this, jobSnapshot(jobEditor.getTaskName()));

        // saveState always writes this key, so the unboxing cast holds for states it produced.
        // showTutorial does nothing when the tutorial was already built during initComponents.
        if ((Boolean) state.get("isTutorialDisplayed")) {
            showTutorial();
        }

        refreshTitle();

        restoreOpenUnits(state);
        
        // Restores the target connection that addConnectionInfo wrote into the state and hands it
        // to the source browser.
        restoreConnection(state, (Consumer<MongoConnection>) h -> sourceBrowser.setConnection(h));
        
        int selectedTab = (Integer) state.get("selectedTabIndex");
        tabFolder.setSelection(selectedTab);

        runWhenReady(() -> AppWindow.current().openSqlConnection(job.getSourceConnectionId(), (Consumer<SqlConnection>) p -> SwtHelper.runAsyncOnDefaultDisplay(() -> {
            if (!isDisposed()) {
                this.attachConnection(p);
                for (var tab : (Collection<MigrationFromSqlUnitTab>) this.mappingTabs.values()) {
                    tab.refresh();
                }
            }
        }), (Consumer<Throwable>) e -> SwtHelper.runAsyncOnDefaultDisplay(() -> {
            if (!this.isDisposed()) {
                this.clearConnection();
            }
        })));
    }
    
    /**
     * Dropping the baseline makes isModified false, so the '*' marker is removed until onSaved
     * sets a new baseline.
     */
    @Override
    public void refresh() {
        savedJob = null;
        refreshTitle();
    }
    
    /**
     * Appends '*' to the task name while the job differs from its baseline, for example "Orders"
     * becomes "Orders*". An unnamed task keeps its current title, but a state change is always
     * fired.
     */
    final void refreshTitle() {
        if (jobEditor.getTaskName() != null) {
            DockItem item = tabHeader.getItem();
            if (isModified()) {
                item.setText(jobEditor.getTaskName() + "*");
            } else {
                item.setText(jobEditor.getTaskName());
            }
        }
        fireStateChanged();
    }

    /**
     * Compares the map forms of both jobs, so any difference in their serialized values counts as
     * a change. A missing baseline or an unnamed task is treated as unmodified.
     */
    private boolean isModified() {
        if (savedJob == null  ||  jobEditor.getTaskName() == null) {
            return false;
        }
        
        return !savedJob.toMap().equals(job.toMap());
    }

    /**
     * Builds the tutorial page only when none exists or the old one was disposed, and inserts it
     * at index 0 of the tab folder. The state change lets saveState record that the tutorial is
     * shown.
     */
    final void showTutorial() {
        if (SwtHelper.isWidgetNullOrDisposed(tutorialDialog)) {
            tutorialDialog = TutorialPage.create(tabFolder, this, "Migrate from SQL to MongoDB")
                    .withDescription("Import SQL tables to MongoDB collections in just a few steps:")
                    .withSteps(
                        TutorialPage.newStep("Choose your SQL migration source and MongoDB target destination:",
                                             "Connect to your source SQL server and your target MongoDB connection."),
                        TutorialPage.newStep("Add one or more import units:",
                                             "Click on \"Add import units\" and select as many as you need. Each import unit corresponds to a SQL table or a custom SQL query to be imported to a MongoDB collection.<br>"
                                                 + "<i>Warning: The use of destructive statements at this step can lead to data loss</i>."),
                        TutorialPage.newStep("Map SQL columns to MongoDB fields:",
                                             "Choose an import unit and click on \"Mappings\" \u2013"
                                                 + " or double-click on any unit \u2013 to configure how the source SQL columns should be mapped to MongoDB fields before importing."),
                        TutorialPage.newStep("Preview MongoDB documents:",
                                             "The JSON output preview panel updates as you make changes to mappings, so you can double-check your MongoDB document\u2019s schema is correct before migration."),
                        TutorialPage.newStep("Run your migration \u2013 or save it as a task for future reuse:",
                                             "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule on your local machine or remote server."))
                    .withHelpId("sqlmigration")
                    .build();
            tutorialTab = tabFolder.insertTab("Migration From SQL tutorial", tutorialDialog, true, 0);
        }
        fireStateChanged();
    }
    
    /**
     * Order matters here: jobEditor is built first because later steps and the title read it. The
     * overview tab must be built before unitsTable.refresh is called, and attachConnection comes
     * last because it uses sourcePanel, addUnitsItem and unitsTable.
     */
    private void initComponents(String taskName) {
        setLayout(LayoutBuilder.swtDefaults().extendedMargins(3, 3, 0, 0).spacing(0, 5).build());
        
        jobEditor = new TaskControllerBuilder().withTaskName(taskName)
                                               .withErrors((Function<TaskScope, List<String>>) this::describeUnits)
                                               .withParentShell(getShell())
                                               .withSelectionTaskLookup((Function<String, MigrationFromSqlObject>) this::selectedJobSnapshot)
                                               .withTaskLookup((Function<String, MigrationFromSqlObject>) this::jobSnapshot)
                                               .withOnSaved((Consumer<MigrationFromSqlObject>) o -> {
                                                   // The saved job is copied so that later edits to the
                                                   // live job do not change the baseline. The title is
                                                   // then set without '*', since the saved job is the
                                                   // new baseline.
                                                   savedJob = o.getMigrationJob().copy();
                                                   DockItem item = tabHeader.getItem();
                                                   if (!item.isDisposed()) {
                                                       item.setText(jobEditor.getTaskName());
                                                   }
                                                   TabManager.getInstance().putTab(this, o);
                                                   fireStateChanged();
                                               })
                                               .withRunCheck((Function<TaskScope, Boolean>) this::confirmRun)
                                               .withRunScopeCheck((Function<TaskScope, Boolean>) this::confirmRun)
                                               .withOnExecute(this::runAll)
                                               .withOnExecuteSelection(this::runSelected)
                                               .build();
        
        Composite toolbarGroup = new Composite(this, SWT.NONE);
        toolbarGroup.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        toolbarGroup.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).numColumns(2).build());
        
        // The supplier enables the remote option only when an add-on license is present and the
        // server-use property is on.
        TaskToolbar taskToolbar = new TaskToolbar(toolbarGroup, SWT.NONE,
                                                  jobEditor,
                                                  "Run migration",
                                                  "Run selected units",
                                                  () -> AppLicense.hasAddOnLicense()
                                                            &&  AppProperties.getInstance().isUseServer3t());
        taskToolbar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).indent(0, 5).build());
        // Lays out the whole panel again whenever the task toolbar changes, unless the panel is
        // already disposed.
        taskToolbar.addListener(() -> {
            if (!isDisposed()) {
                layout(true, true);
            }
        });
        
        toolBar = new ToolBar(toolbarGroup, SWT.FLAT|SWT.RIGHT);
        // On macOS the toolbar text takes the theme's "text" color, and falls back to system black
        // when the theme has none.
        if (Platform.isMac()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.END, SWT.FILL).indent(0, 5).build());
        toolBar.setLayout(LayoutBuilder.fillDefaults().build());
        
        showTutorialItem = new ToolItem(toolBar, SWT.PUSH);
        showTutorialItem.setImage(tutorialImage);
        showTutorialItem.setText("Show tutorial");
        showTutorialItem.setToolTipText(
                "Show a quick tutorial on how to use Migration from SQL");
        showTutorialItem.addSelectionListener(new ShowTutorialListener(this));

        updateServer3TItems();
        
        // Reacts only when the saved keys include the server-use property. The update goes through
        // runSyncOnDefaultDisplay because it creates and disposes toolbar items.
        PropertiesSavedListener saveListener = new PropertiesSavedListener() {
            
            @Override
            public void onPropertiesSaved(List keys) {
                SwtHelper.runSyncOnDefaultDisplay(() -> {
                    if (keys.contains("useServer3T")) {
                        updateServer3TItems();
                    }
                });
            }
        };
        AppProperties.getInstance().addSaveListener(saveListener);
        // Removing the listener on dispose stops the global properties object from calling into a
        // disposed tab.
        addDisposeListener(e -> AppProperties.getInstance().removeSaveListener(saveListener));
        
        tabFolder = SwtHelper.createTabFolder(this);
        tabFolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        
        CTabItem overviewTab = tabFolder.addTab("Overview", createOverviewTab(tabFolder));
        
        // When instructions are not yet dismissed the tutorial tab is selected. The overview's
        // MainTab has then already built it through showTutorial.
        if (AppProperties.getInstance().isMigrationFromSqlInstructions()) {
            tabFolder.setSelection(overviewTab);
        } else {
            tabFolder.setSelection(tutorialTab);
        }
        
        // Created after the tab folder so it sits below it in the panel's layout.
        unitsController = new ProgressPanel(this);

        unitsTable.refresh();
        
        if (sqlConnection != null) {
            attachConnection(sqlConnection);
        }
    }

    /**
     * Finds the overview tab by its text, so this must match the label passed to addTab in
     * initComponents; if nothing matches, the selection is not changed.
     */
    @Override
    public void onGetStarted() {
        if (SwtHelper.isWidgetNullOrDisposed(tabFolder)) {
            return;
        }
        for (CTabItem item : tabFolder.getItems()) {
            if ("Overview".equals(item.getText())) {
                tabFolder.setSelection(item);
            }
        }
    }
    
    /**
     * Uses the same property that makes initComponents select the overview instead of the
     * tutorial.
     */
    @Override
    public boolean isDontShowAgain() {
        return AppProperties.getInstance().isMigrationFromSqlInstructions();
    }
    
    @Override
    public void onDontShowAgainChanged(boolean on) {
        AppProperties.getInstance().setMigrationFromSqlInstructions(on);
    }
    
    /**
     * Keeps the separator and the remote-help item in step with the server-use property: when it
     * is on they are disposed if present, and when it is off they are created if absent. Only
     * remoteHelpItem is checked, because both items are created and disposed together. A repeated
     * call with the same property value changes nothing.
     */
    private void updateServer3TItems() {
        if (AppProperties.getInstance().isUseServer3t()) {
            if (!SwtHelper.isWidgetNullOrDisposed(remoteHelpItem)) {
                separatorItem.dispose();
                separatorItem = null;
                remoteHelpItem.dispose();
                remoteHelpItem = null;
                
                toolBar.getParent().layout(true, true);
            }
        } else if (SwtHelper.isWidgetNullOrDisposed(remoteHelpItem)) {
            separatorItem = new ToolItem(toolBar, SWT.SEPARATOR|SWT.VERTICAL);
            remoteHelpItem = new ToolItem(toolBar, SWT.PUSH);
            remoteHelpItem.setImage(IconRegistry.getIcon(IconKey.TasksConfigureServer3T));
            remoteHelpItem.setText("How to run migrations remotely on Server 3T");
            remoteHelpItem.addSelectionListener(new MigrationHelpListener(this));
            
            toolBar.getParent().layout(true, true);
        }
    }
    
    private Composite createOverviewTab(Composite parent) {
        return new MainTab(this, parent, SWT.NONE);
    }
    
    /**
     * Does nothing without an SQL connection or if the picker is cancelled. The picked names are
     * normalized and their schemas prefetched first, because newUnit builds each unit's dataset
     * from schemaCache. When the fetch succeeds, one unit per table is appended to the job in
     * picker order. A failed fetch is only logged, and no units are added.
     */
    final void importTables() {
        if (sqlConnection == null) {
            return;
        }

        ObjectPickerDialog dialog = new ObjectPickerDialog(getShell(), sqlConnection, true);
        dialog.setDialogTitle("Select tables to import");
        if (dialog.open() !=  Dialog.OK) {
            return;
        }

        List<QualifiedName> tableNames = dialog.getSelectedObjects().stream()
                                                .map(o -> new QualifiedName(o.getCatalog(), o.getSchema(),
                                                                            o.getName()).normalize())
                                                .collect(Collectors.toList());
        ListenableFuture f = prefetchSchemas(tableNames, Collections.emptyList());
        FutureUtils.addCallback(f, (Consumer<Void>) (Void v) -> SwtHelper.runIfAlive(this, () -> {
            try {
                for (QualifiedName obj : tableNames) {
                    ImportUnit unit = newUnit(obj);
                    job.addImportUnit(unit);
                }
                unitsTable.refresh();
                refreshTitle();
                
            } catch (Exception e) {
                MessageDialogs.showException(getShell(), "Error", e);
            }
        }),
        (Consumer<Throwable>) (e) -> Logger.error(e));
    }
    
    /**
     * The dialog receives this tab and warns about destructive statements because adding the unit
     * runs the query right away, as createCustomQueryUnit populates its schema from it.
     */
    final void addCustomQuery() {
        CustomQueryDialog dialog = new CustomQueryDialog(
                this, getShell(),
                "Add custom SQL query", ScriptLanguage.SQL, true,
                "Adding this import unit will immediately execute the query."
                + " Use of destructive statements (e.g. ALTER, DELETE, DROP, INSERT, UPDATE) may lead to data loss.");
        dialog.open();
    }
    
    /**
     * Each call makes its own single-thread executor and shuts it down right after submitting, so
     * its thread ends once the task is done. The task gets the schemaCache current at call time.
     * Cancelling from the progress context only sets the task's flag; the future itself is not
     * cancelled here.
     */
    private ListenableFuture prefetchSchemas(List tableNames, List queries) {
        ConnectionContext cc = new ConnectionContext(getShell());
        cc.setTaskInfo(null, null);
        cc.setMessage("Fetching table schemas...");

        MetadataFetchTask task = new MetadataFetchTask(schemaCache,
                                                       tableNames, queries, cc);
        
        // cancelling from the progress context sets the task's cancelled flag
        ListenableFuture future;
        cc.setCancelCallback((CancelCallback) () -> task.cancelled = true);
        
        ListeningExecutorService executor = MoreExecutors.listeningDecorator(
                Executors.newSingleThreadExecutor(NamedThread.factory("SQL Import GUI - prefetch table schemas")));
        future = executor.submit(task);
        executor.shutdown();
        
        return future;
    }
    
    /**
     * Runs loadTableMetadata in the background and reports progress on the units panel. The busy
     * flag turns away a second call until this run finishes. runOnDone runs only on success; a
     * cancellation from closeConnection hides the progress without an error dialog, and any other
     * failure is logged and shown. busy is cleared before runIfAlive, so it resets even when the
     * tab has been disposed.
     */
    synchronized void prefetchMetadata(DatasetSpec model, Runnable runOnDone) {
        if (busy) {
            MessageDialogs.showInfo(getShell(), "Busy", "The tab is still busy gathering table metadata");
            return;
        }
        
        ListeningExecutorService executor = MoreExecutors.listeningDecorator(
                Executors.newSingleThreadExecutor(NamedThread.factory("SqlImportTab - Pre-fetching table metadata")));
        busy = true;
        prefetchFuture = executor.submit(() -> {
            loadTableMetadata(model, (String s) -> SwtHelper.runIfAlive(this, () -> unitsController.showProgress(s)));
            return null;
        });
        executor.shutdown();
        
        FutureUtils.addCallback(
                prefetchFuture,
                (Consumer<Void>) (Void ignore) -> {
                    busy = false;
                    SwtHelper.runIfAlive(this, () -> {
                        unitsController.hideProgress();
                        runOnDone.run();
                    });
                },
                (Consumer<Throwable>) (Throwable t) -> {
                    busy = false;
                    SwtHelper.runIfAlive(this, () -> {
                        unitsController.hideProgress();
                        if (!(t instanceof CancellationException)) {
                            Logger.error(t);
                            MessageDialogs.showException(getShell(), "Error", t);
                        }
                    });
                });
    }

    /**
     * Loads metadata in two passes: first the schema and foreign keys of every full-table dataset
     * in the model, then the schema of both ends of each foreign key. For example, two tables with
     * one key each add four names to the second pass, and duplicates among them are possible. The
     * isLoaded and hasForeignKeys checks only decide whether a progress message is sent;
     * ensureLoaded is called for every name either way.
     */
    private void loadTableMetadata(DatasetSpec model, Consumer<String> consumer) {
        List<FullTableDataset> tables = CollectionUtils.filterByType(model.getAllDatasets(),
                                                          FullTableDataset.class);
        List<ForeignKeyDefinition> fks = new ArrayList<>();
        for(FullTableDataset table : tables) {
            QualifiedName name = table.getTableRef();
            if (!schemaCache.isLoaded(name)) {
                consumer.accept("Loading schema for " + name.getQualifiedName() + "...");
            }
            schemaCache.ensureLoaded(name);
            if (!schemaCache.hasForeignKeys(name)) {
                consumer.accept("Loading foreign keys for " + name.getQualifiedName() + "...");
            }
            fks.addAll(schemaCache.getForeignKeys(name));
        }
        
        List<QualifiedName> fkTables = new ArrayList<>();
        for(ForeignKeyDefinition fk : fks) {
            fkTables.add(fk.getForeignTable().normalize());
            fkTables.add(fk.getPrimaryTable().normalize());
        }
        
        for(QualifiedName name : fkTables) {
            if (!schemaCache.isLoaded(name)) {
                consumer.accept("Loading schema for " + name.getQualifiedName() + "...");
            }
            schemaCache.ensureLoaded(name);
        }
    }
    
    /**
     * Opens a mapping tab for each selected unit that has none, then selects the tab of the last
     * selected unit. For example, selecting A and B with A already open creates only B's tab and
     * selects it. An empty selection does nothing.
     */
    final void openMappings() {
        List<ImportUnit> selected = selectedUnits();
        if (selected.isEmpty()) {
            return;
        }
        
        for(ImportUnit unit : selected) {
            if (!mappingTabs.containsKey(unit)) {
                openMappingTab(unit);
            }
        }
        
        ImportUnit unit = selected.get(selected.size() - 1);
        MigrationFromSqlUnitTab tab = (MigrationFromSqlUnitTab) mappingTabs.get(unit);
        CTabItem cti = findTabItem(tabFolder, tab);
        if (cti != null) {
            tabFolder.setSelection(cti);
        }
        
        refreshTitle();
    }
    
    /**
     * The dispose listener removes the map entry by value, so closing a tab also frees its unit
     * for a new tab later. It fires a state change only while the window reports itself unlocked.
     * The refresh listener keeps the tab title, the units table and the '*' marker in step with
     * mapping edits.
     */
    private void openMappingTab(ImportUnit unit) {
        MigrationFromSqlUnitTab tab = new MigrationFromSqlUnitTab(tabFolder, unit, this);
        CTabItem cti = SwtHelper.createTabItem(tabFolder, SWT.NONE);
        cti.setShowClose(true);
        tab.addRefreshListener(() -> {
            updateTabTitle(unit);
            unitsTable.refresh();
            refreshTitle();
        });
        cti.setControl(tab);
        mappingTabs.put(unit, tab);
        cti.addDisposeListener(e -> {
            mappingTabs.values().remove(tab);
            if (!AppWindow.current().isUnlocked()) {
                return;
            }

            fireStateChanged();
        });
        updateTabTitle(unit);
    }
    
    /**
     * Only fields the dialog filled in are applied: a blank database, a null insertion mode or a
     * null included flag leaves that field unchanged on every selected unit. The selection is read
     * after the dialog closes.
     */
    final void bulkEdit() {
        MigrationJobDialog dialog = new MigrationJobDialog(getShell());
        dialog.setTitle("Bulk edit import units");
        if (dialog.open() != Dialog.OK) {
            return;
        }
        
        List<ImportUnit> selected = selectedUnits();
        if (StringUtils.isNotBlank(dialog.getTargetDatabase())) {
            selected.forEach(u -> u.setTargetDatabase(dialog.getTargetDatabase()));
        }
        if (dialog.getInsertionMode() != null) {
            selected.forEach(u -> u.setInsertionMode(dialog.getInsertionMode()));
        }
        if (dialog.getIncluded() != null) {
            selected.forEach(u -> u.setIncludedInJob(dialog.getIncluded()));
        }
        unitsTable.refresh();
        refreshTitle();
    }
    
    /**
     * Units are removed from the job first, then their open mapping tabs are disposed; each
     * dispose runs the listener from openMappingTab, which removes the map entry.
     */
    final void removeSelectedUnits() {
        List<ImportUnit> selected = selectedUnits();
        for(ImportUnit unit : selected) {
            job.removeImportUnit(unit);
        }
        for(ImportUnit unit : selected) {
            MigrationFromSqlUnitTab tab = (MigrationFromSqlUnitTab) mappingTabs.get(unit);
            if (tab != null) {
                CTabItem cti = findTabItem(tabFolder, tab);
                if (cti != null) {
                    cti.dispose();
                }
            }
        }
        unitsTable.refresh();
        refreshTitle();
    }
    
    /**
     * Returns a new list on each call, so callers may change it without affecting the table's
     * selection.
     */
    final List<ImportUnit> selectedUnits() {
        return (List<ImportUnit>) unitsTable.getStructuredSelection().toList().stream()
                .map(ImportUnit.class::cast).collect(Collectors.toList());
    }
    
    /**
     * A full-table dataset is titled by its display name and any other dataset by its name, such
     * as "custom_query" for units made by createCustomQueryUnit. Nothing happens unless the unit
     * has a live mapping tab.
     */
    private void updateTabTitle(ImportUnit unit) {
        String title;
        Dataset dataset = unit.getImportConfiguration().getRootDataset();
        if (dataset instanceof FullTableDataset) {
            FullTableDataset table = (FullTableDataset) dataset;
            title = table.getDisplayName();
        } else {
            title = dataset.getName();
        }
        MigrationFromSqlUnitTab tab = (MigrationFromSqlUnitTab) mappingTabs.get(unit);
        if (tab != null) {
            CTabItem cti = findTabItem(tabFolder, tab);
            if (!SwtHelper.isWidgetNullOrDisposed(cti)) {
                cti.setText(title);
            }
        }
    }
    
    /**
     * Cancels any running metadata prefetch with interruption, closes the SQL connection (a
     * failure to close is only logged), then resets the connection state. dispose runs this on a
     * separate thread.
     */
    final void closeConnection() {
        if (prefetchFuture != null) {
            prefetchFuture.cancel(true);
        }
        if (sqlConnection != null) {
            try {
                sqlConnection.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            sqlConnection = null;
        }
        clearConnection();
    }
    
    /**
     * Sets the connection, a fresh metadata cache and the job's source connection id. It then
     * prefetches every unit's table or query against this connection and lists the ones that fail.
     * For example, if table T2 and a long query fail, the warning lists T2's qualified name and
     * the query with its whitespace collapsed, abbreviated to 50 characters. The dialog has no
     * cancel; option 0 ("Remove") drops those units, while "Keep" leaves the job unchanged.
     */
    void attachConnection(SqlConnection connection) {
        this.sqlConnection = connection;
        schemaCache = new TableMetadataCache(connection);
        job.setSourceConnectionId(connection.getConfig().getId());

        SwtHelper.runIfAlive(sourcePanel, () -> {
            sourcePanel.showConnection(connection.getConfig());
            contentPanel.layout(true, true);
        });
        SwtHelper.runIfAlive(addUnitsItem, () -> {
            addUnitsItem.setEnabled(sqlConnection != null);
        });

        // prefetch metadata and offer to remove units whose dataset cannot be resolved
        // in the source database
        List<QualifiedName> tables = new ArrayList<>();
        List<String> queries = new ArrayList<>();
        for (ImportUnit unit : job.getImportUnits()) {
            Dataset ds = unit.getImportConfiguration().getRootDataset();
            if (ds  instanceof FullTableDataset) {
                tables.add(((FullTableDataset) ds).getTableRef());
            } else if (ds instanceof CustomQueryDataset) {
                queries.add(((CustomQueryDataset) ds).getQuery());
            }
        }

        if (!tables.isEmpty()
            || !queries.isEmpty()) {
            ListenableFuture f = prefetchSchemas(tables, queries);
            FutureUtils.addCallback(f, (Consumer<Void>) (Void v) -> SwtHelper.runIfAlive(this, () -> {
                try {
                    // collect the tables and queries that cannot be resolved in the source
                    List<QualifiedName> unrealTables = tables.stream()
                                                             .filter(schemaCache::hasFailed)
                                                             .collect(Collectors.toList());
                    List<String> unrealQueries = queries.stream()
                                                        .filter(schemaCache::hasNamedFailure)
                                                        .collect(Collectors.toList());

                    if (!unrealTables.isEmpty()
                        || !unrealQueries.isEmpty()) {

                        List<String> unrealUnits = new ArrayList<>();
                        for (QualifiedName obj : unrealTables) {
                            unrealUnits.add(obj.getQualifiedName());
                        }
                        for (String query : unrealQueries) {
                            unrealUnits.add(StringUtils.abbreviate(TextUtils.collapseWhitespace(query), 50));
                        }

                        String msg = String.format("Some of the configured source tables or queries cannot be resolved in the current SQL connection ('%s'). Do you wish to keep them in the configuration?\n\nThe affected tables/queries are:\n\n%s",
                                                   connection.getConfig().describe(true), String.join("\n", unrealUnits));
                        int option = OptionDialog.open(getShell(),
                                                       "Unresolvable units", msg,
                                                       OptionDialog.builder()
                                                                   .severity(Severity.WARNING)
                                                                   .buttons("Remove", "Keep")
                                                                   .cancelable(false)
                                                                   .closable(false));
                        if (option == 0) {
                            // Removals are collected first, so job.getImportUnits() is not changed while
                            // it is being iterated.
                            List<ImportUnit> toRemove = new ArrayList<>();
                            for (ImportUnit unit : job.getImportUnits()) {
                                Dataset ds = unit.getImportConfiguration().getRootDataset();
                                if (ds  instanceof FullTableDataset) {
                                    if (unrealTables.contains(((FullTableDataset) ds).getTableRef())) {
                                        toRemove.add(unit);
                                    }
                                } else if (ds instanceof CustomQueryDataset) {
                                    if (unrealQueries.contains(((CustomQueryDataset) ds).getQuery())) {
                                        toRemove.add(unit);
                                    }
                                }
                            }
                            for(ImportUnit unit : toRemove) {
                                job.removeImportUnit(unit);
                            }
                        }

                        refreshTitle();
                        unitsTable.refresh();
                    }

                } catch (Exception e) {
                    MessageDialogs.showException(getShell(), "Error", e);
                }
            }),
            (Consumer<Throwable>) Logger::error);
        }
    }
    
    /**
     * The fields are reset at once; the widget updates run only if the tab is still alive.
     */
    private void clearConnection() {
        sqlConnection = null;
        schemaCache = null;
        job.setSourceConnectionId(null);
        SwtHelper.runIfAlive(this, () -> {
            sourcePanel.clear();
            contentPanel.layout(true, true);
            addUnitsItem.setEnabled(sqlConnection != null);
            unitsTable.refresh();
        });
    }

    /**
     * closeConnection runs on a new thread, so closing the JDBC connection and cancelling the
     * prefetch do not hold up disposal.
     */
    @Override
    public void dispose() {
        new Thread(this::closeConnection).start();
        super.dispose();
    }
    
    /**
     * Scope ALL counts the enabled units, and any other scope counts the selected units; the count
     * is passed to the shared confirmation dialog.
     */
    private boolean confirmRun(TaskScope scope) {
        int count = scope == TaskScope.ALL ? job.getEnabledImportUnits().size() : selectedUnits().size();
        return JobConfirmations.confirmMigrationFromSqlExecution(getShell(), count);
    }
    
    private void runSelected() {
        runImport(selectedUnits());
    }
    
    private void runAll() {
        runImport(job.getEnabledImportUnits());
    }
    
    /**
     * Runs map-based clones, so the run is not affected by later edits in the tab. Only the first
     * validation issue is shown, and nothing runs while any issue remains. The row-limit warning
     * is shown but does not stop the run. Errors thrown by executeUnits are logged and shown with
     * their details.
     */
    private void runImport(List units) {
        List<ImportUnit> clones = (List) units.stream()
                .map(u -> ImportUnit.fromMap(((ImportUnit) u).toMap()))
                .collect(Collectors.toList());
        List<ValidationIssue> errors = job.validate(clones);
        if (!errors.isEmpty()) {
            ValidationIssue issue = errors.get(0);
            MessageDialogs.showError(getShell(), issue.title, issue.description);
            return;
        }

        if (!SqlMigrationJob.hasUnlimitedRows()) {
            showLimitWarning(getShell());
        }
        
        try {
            job.executeUnits(clones);
        } catch (Exception e) {
            Logger.warn(e);
            MessageDialogs.showErrorWithDetails(getShell(), "Error during import", e.getMessage(), e);
        }
    }
    
    // validation problems of all units (scope ALL) or of the selected units
    private List<String> describeUnits(TaskScope scope) {
        return job.validate(scope == TaskScope.ALL ? job.getEnabledImportUnits() : selectedUnits()).stream()
                  .map(issue -> issue.description)
                  .collect(Collectors.toList());
    }
    
    /**
     * The target database is the tab's database when set; otherwise it is the catalog, or the
     * schema when the catalog is empty. For example, catalog "", schema "sales" and table "orders"
     * give database "sales" and collection "orders". The dataset is built from schemaCache, so the
     * table's schema must already be loaded.
     */
    private ImportUnit newUnit(QualifiedName name) {
        ImportUnit unit = new ImportUnit();
        if (Strings.isNullOrEmpty(database)) {
            unit.setTargetDatabase(Strings.isNullOrEmpty(name.getCatalog())
                                   ? name.getSchema()
                                   : name.getCatalog());
        } else {
            unit.setTargetDatabase(database);
        }
        unit.setTargetCollection(name.getTable());
        // copy the table schema to the import unit
        unit.setImportConfiguration(new DatasetDocumentBuilder(schemaCache).createDataset(name));
        return unit;
    }
    
    /**
     * The target collection starts empty and the database may be null when the tab has none.
     * populate reads from schemaCache, so a connection must be attached before this is called.
     */
    final ImportUnit createCustomQueryUnit(String sql) {
        ImportUnit unit = new ImportUnit();
        unit.setTargetDatabase(database);
        unit.setTargetCollection("");
        // use the custom query as the unit's dataset
        unit.setImportConfiguration(new DatasetSpec(new CustomQueryDataset("custom_query", sql)));
        // infer schema from custom query execution
        new DatasetDocumentBuilder(schemaCache).populate(unit.getImportConfiguration());
        return unit;
    }
    
    /**
     * The task object gets a copy, so saving or running it is not affected by later edits in the
     * tab.
     */
    private MigrationFromSqlObject jobSnapshot(String name) {
        return MigrationFromSqlObject.create(name, job.copy());
    }
    
    /**
     * Units are cloned through their map form and marked as included, so a selected unit that is
     * excluded in the tab is still part of the saved task.
     */
    private MigrationFromSqlObject selectedJobSnapshot(String name) {
        SqlMigrationJob sharedJobSnapshot = job.copy();
        // remove all units from the snapshot: selected units are re-added below
        new ArrayList<>(sharedJobSnapshot.getImportUnits()).forEach(sharedJobSnapshot::removeImportUnit);
        // save only selected units to the job task configuration
        selectedUnits().stream()
                       .map(unit -> ImportUnit.fromMap(unit.toMap()))
                       .peek(unit -> unit.setIncludedInJob(true))
                       .forEach(sharedJobSnapshot::addImportUnit);
        return MigrationFromSqlObject.create(name, sharedJobSnapshot);
    }

    /**
     * Matches by identity of the item's control and skips disposed items; returns null for a null
     * control or when no item holds it.
     */
    private static CTabItem findTabItem(CTabFolder tabFolder, Control comp) {
        if (comp == null) {
            return null;
        }
        for (CTabItem item : tabFolder.getItems()) {
            if (!SwtHelper.isWidgetNullOrDisposed(item)) {
                if (item.getControl() == comp) {
                    return item;
                }
            }
        }
        return null;
    }
    
    SqlConnection getSqlConnection() {
        return sqlConnection;
    }
    
    TableMetadataCache getSchemaCache() {
        return schemaCache;
    }
    
    /**
     * When the job has unsaved changes, the tab is revealed and the unsaved-changes dialog opens.
     * OK allows closing; otherwise closing is allowed only if the job is no longer modified, which
     * happens when a save through onSaved has reset the baseline.
     */
    @Override
    public boolean canClose() {
        if (isModified()) {
            SwtHelper.reveal(this);
            if (new UnsavedChangesDialog(getShell(), jobEditor).open() == Dialog.OK) {
                return true;
            }
            return !isModified();
        }
        return true;
    }
    
    /**
     * The keep flag is not used; the answer is the same as canClose.
     */
    @Override
    public boolean canClose(boolean keep) {
        return canClose();
    }
    
    /**
     * The license text reads "proof-of-concept license" only for an enterprise proof-of-concept
     * license, and "free trial" for any other license. The dialog's toggle is stored under the key
     * "migration_from_sql_1000_documents_limit".
     */
    public static void showLimitWarning(Shell parentShell) {
        License license = AppLicense.getDefaultLicense();
        
        String licenceDesc = license.isEnterprise() && license.isProofOfConcept()
                                ? "proof-of-concept license"
                                : "free trial";
        
        MessageDialogs.openWithToggle(parentShell,
                         "This migration is limited to 1,000 documents per collection",
                         comp -> {
                             Link messageLabel = new Link(comp, SWT.WRAP);
                             messageLabel.setText(
                                     "Your " + licenceDesc + " grants you access to all Enterprise features, "
                                         + "including SQL Migration with a 1,000-document limit per collection.\n\n"
                                         + "To import tables of unlimited size or to learn more about our "
                                         + "Enterprise license, get in touch with our Sales team at "
                                         + "<a href=\"mailto:" + Contacts.SALES.getEmail() + "\">" + Contacts.SALES.getEmail() + "</a>.");
                             SwtHelper.setupLink(messageLabel);
                             messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, 1).grab(true, false).build());
                             return messageLabel;
                         },
                         5,
                         "migration_from_sql_1000_documents_limit",
                         new String[]{IDialogConstants.OK_LABEL},
                         0,
                         -1);
    }
    
    /**
     * taskName, savedJob and database are written only when they are set, while job, openUnits,
     * selectedTabIndex and isTutorialDisplayed are always written; the state constructor reads the
     * always-written keys without null checks.
     */
    public final MigrationFromSqlTab2 saveState() {
        MigrationFromSqlTab2 state = new MigrationFromSqlTab2();
        if (jobEditor.getTaskName() != null) {
            state.put("taskName", jobEditor.getTaskName());
        }
        state.put("job", job.toMap());
        if (savedJob != null) {
            state.put("savedJob", savedJob.toMap());
        }
        if (database != null) {
            state.put("database", database);
        }
        saveOpenUnits(state);
        addConnectionInfo(state);
        
        state.put("selectedTabIndex", tabFolder.getSelectionIndex());
        state.put("isTutorialDisplayed", !SwtHelper.isWidgetNullOrDisposed(tutorialDialog));
        return state;
    }
    
    /**
     * Records each open mapping tab as the index of its unit in the job's unit list, in tab order;
     * for example, tabs for the units at positions 2 and 0 give [2, 0]. Items are checked from
     * index 1 on. A control that is not a unit tab raises ClassCastException, which is logged and
     * then skipped, and units no longer in the job are left out.
     */
    private void saveOpenUnits(MigrationFromSqlTab2 state) {
        List<Integer> mappingTabsIdx = new ArrayList<>();
        CTabItem[] items = tabFolder.getItems();
        for (int i = 1; i < items.length; i++) {
            CTabItem item = items[i];
            MigrationFromSqlUnitTab tab = null;
            try {
                tab = (MigrationFromSqlUnitTab) item.getControl();
            } catch (ClassCastException e) {
                Logger.error("Error capturing open mappings", e);
            }
            
            if (tab != null) {
                ImportUnit unit = tab.getMetadataHost();
                int idx = job.getImportUnits().indexOf(unit);
                if (idx >= 0) {
                    mappingTabsIdx.add(idx);
                }
            }
        }
        state.put("openUnits", mappingTabsIdx);
    }
    
    /**
     * Reopens the tabs in the saved order. Each index must be valid for the restored job's unit
     * list, which holds because both come from the same saved state.
     */
    private void restoreOpenUnits(MigrationFromSqlTab2 state) {
        List<Integer> units = (List) state.get("openUnits");
        for(int i : units) {
            ImportUnit unit = job.getImportUnits().get(i);
            openMappingTab(unit);
        }
    }
    
    /**
     * Builds a fresh state snapshot on each call, through saveState.
     */
    @Override
    public State getState() {
        return saveState();
    }
}

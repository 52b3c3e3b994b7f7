/*
 * Provides the dockable panel that sets up an import of one SQL table into a Mongo collection. The
 * user picks a source connection and table, a target connection, database and collection,
 * per-column field names and types, and row conversion options. Every choice is written into the
 * shared ExportContext, which the task form saves as a SqlImportTask and runs on execute. Picking
 * a table starts loadSchema; its background result fills the column table and calls updateColumns,
 * which rewrites the field specs and starts a preview run that PreviewListener reports into the
 * JSON panel. Edits set the unsaved flag, which canClose and the saved tab state both read.
 */
package t3.utils.export.sqlimport;

import t3.utils.swt.dock.DockItem;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.veltavio.SchemaUtils;
import app.task.SqlImportTask;
import app.task.Task;
import java.util.function.Consumer;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.FocusableControl;
import t3.utils.FutureUtils;
import t3.utils.NamedThread;
import t3.utils.transfer.job.CallbackGate;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.export.sink.RecordCollector;
import t3.utils.source.SqlQuerySource;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.TransferMode;
import app.utils.document.ArrayMode;
import t3.utils.export.InsertionMode;
import t3.utils.export.collectionimport.SelectorOptions;
import t3.utils.export.collectionimport.SelectorRole;
import t3.utils.export.collectionimport.ConnectionSelector;
import t3.utils.export.importunit.ExportContext;
import t3.utils.export.strategy.BadFieldPolicy;
import t3.utils.export.strategy.RowProcessor;
import t3.utils.export.preview.PreviewPanel;
import t3.utils.export.widgets.SqlConnectionSelector;
import t3.utils.export.widgets.SqlTableSelector;
import app.utils.gui.Closable;
import app.utils.gui.EnumCombo;
import app.utils.gui.PopupUtils;
import app.utils.gui.TableEditorActivation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.StateParams;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.ManagedPanel;
import t3.utils.swt.tabs.TabItemHolder;

public final class SqlImportTab
extends ManagedPanel
implements Refreshable, ArchiveImportPage, FocusableControl, Closable {
    private TabItemHolder tabHolder;
    private TaskController taskForm;
    /**
     * Becomes true the first time markDirty stars the tab title. It is set back to false by the
     * constructor, by the task form's onSaved callback, or by restoring saved state, and canClose
     * reads it.
     */
    private boolean unsavedChanges;
    private Composite sourceComposite;
    private SqlConnectionSelector sourceConnectionSelector;
    private SqlTableSelector sourceTableSelector;
    /**
     * Column model of the current table. It stays null until the first schema read succeeds, and
     * while it is null updateColumns keeps any saved field specs.
     */
    private ColumnModel schema;
    /**
     * Holds every import setting that the widgets edit. Tasks built from this tab receive the
     * result of copy() rather than this instance.
     */
    final ExportContext importUnit;
    /**
     * Two-thread pool shared by schema reads and preview runs. It is shut down by the column
     * table's dispose listener.
     */
    private ListeningExecutorService executor;
    /**
     * Gate wrapped around the listener of the latest preview run. startPreview disables the
     * previous gate before it creates a new one.
     */
    private CallbackGate previewTask;
    /**
     * Attached source connection, or null when there is none. updateColumns starts a preview only
     * when this is non-null.
     */
    t3.veltavio.jdbc.SqlConnection sqlConnection;
    /**
     * Numbers schema requests so that loadSchema callbacks can tell whether a newer request has
     * started since theirs.
     */
    private final AtomicInteger schemaRequestCounter = new AtomicInteger(0);
    /**
     * Shared with PreviewListener. It is cleared when a preview completes or is cancelled, and
     * filled with per-field problems when a preview fails on field names.
     */
    final Map previewFields = new HashMap<>();
    private Table columnTable;
    CheckboxTableViewer columnViewer;
    PreviewPanel previewText;
    private ConnectionSelector targetSelector;
    private static final String tabName = "SqlImportTab";

    /**
     * Entry point for a new, empty import tab. initialize runs only after the constructor has
     * built the whole UI.
     */
    public static SqlImportTab create(Composite parent, DockItem tabItem, MongoConnectionInfo connectionProfile, String defaultDatabase, String defaultCollection) {
        SqlImportTab instance = SqlImportTab.newTab(parent, tabItem, connectionProfile, defaultDatabase, defaultCollection);
        instance.initialize();
        return instance;
    }

    /**
     * Opens a tab for an existing task. The tab works on importUnit.copy() rather than on the
     * ExportContext that was passed in.
     */
    public static SqlImportTab createForTask(Composite parent, DockItem tabItem, ExportContext importUnit, String taskName, t3.veltavio.jdbc.SqlConnection connection) {
        SqlImportTab instance = SqlImportTab.newTabForTask(parent, tabItem, importUnit, taskName, connection);
        instance.initialize();
        return instance;
    }

    /**
     * Seeds a fresh ExportContext with the target profile, database and collection. The target id
     * stays null when no profile is given, and the tab starts without a source connection.
     */
    private static SqlImportTab newTab(Composite parent, DockItem tabItem, MongoConnectionInfo connectionProfile, String defaultDatabase, String defaultCollection) {
        ExportContext importUnit = new ExportContext();
        if (connectionProfile != null) {
            importUnit.setTargetConnectionId(connectionProfile.getId());
        }
        importUnit.setTargetDatabase(defaultDatabase);
        importUnit.setTargetCollection(defaultCollection);
        tabItem.setText("SQL Import");
        return new SqlImportTab(parent, tabItem, (t3.veltavio.jdbc.SqlConnection)null, importUnit, importUnit.getTargetConnectionId(), null);
    }

    /**
     * Sets the source id from the given connection so that the constructor's Validate check holds.
     * A null connection clears the id, and the check is then skipped.
     */
    private static SqlImportTab newTabForTask(Composite parent, DockItem tabItem, ExportContext importUnit, String taskName, t3.veltavio.jdbc.SqlConnection connection) {
        ExportContext _importUnit = (ExportContext)importUnit.copy();
        _importUnit.setSourceConnectionId(connection == null ? null : connection.getConfig().getId());
        return new SqlImportTab(parent, tabItem, connection, _importUnit, _importUnit.getTargetConnectionId(), taskName);
    }

    private SqlImportTab(Composite parent, DockItem tabItem, t3.veltavio.jdbc.SqlConnection connection, ExportContext importUnit, UUID connectionHandle, String taskName) {
        super(parent, 0, null);
        // A supplied connection must carry the same id as the import unit's source. Otherwise
        // Validate.isTrue throws IllegalArgumentException before any widget is built.
        if (connection != null) {
            Validate.isTrue(connection.getConfig().getId().equals(importUnit.getSourceConnectionId()));
        }
        this.sqlConnection = connection;
        this.importUnit = importUnit;
        this.setConnectionId(connectionHandle);
        this.tabHolder = new TabItemHolder(tabItem);
        // With two worker threads, a schema read and a preview run can proceed at the same time.
        this.executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(2, NamedThread.factory("SqlToMongoDocumentConverter")));
        this.buildUi(taskName);
        this.unsavedChanges = false;
    }

    /**
     * Rebuilds a tab from saved state. The UI is built with no source connection, and the saved
     * source id is opened later, once the panel is ready.
     */
    SqlImportTab(TabState state, StateParams context) {
        this(
        (Composite)context.get("parent"), 
        (DockItem)context.get("tabItem"), (t3.veltavio.jdbc.SqlConnection)null, 
        
        ExportContext.fromMap(
                    (Map)state.get("importUnit")), 
        null, 
        (String)state.get("taskName"));
        // Registers the restored tab with the tab manager under a task that carries the restored
        // task name and a copy of the import unit.
        TabManager.getInstance().putTab(this, new SqlImportTask(this.taskForm.getTaskName(), (ExportContext)this.importUnit.copy()));
        this.initialize();
        // The restored target connection is selected in the target selector.
        this.restoreConnection(state, connection -> {
            this.targetSelector.selectConnection(connection);
        });
        this.restoreUnsavedFlag(state);
        // Opening the source connection is deferred to runWhenReady. Both callbacks hop back to
        // the default display and do nothing if the tab has been disposed in the meantime.
        this.runWhenReady(() -> {
            AppWindow.current().openSqlConnection(this.importUnit.getSourceConnectionId(), 
                    connection -> {
                SwtHelper.runAsyncOnDefaultDisplay(() -> {
                    if (!this.isDisposed()) {
                        this.attachConnection(connection);
                        // The schema is loaded only when a source table was saved. If the
                        // connection fails to open, resetSource drops every source setting
                        // instead.
                        if (this.importUnit.getSourceTable() != null) {
                            this.loadSchema();
                        }
                    }
                });
            }, 
                    error -> {
                SwtHelper.runAsyncOnDefaultDisplay(() -> {
                    if (!this.isDisposed()) {
                        this.resetSource();
                    }
                });
            });
        });
    }

    /**
     * Any refresh request counts as an edit, so the target database and collection handlers mark
     * the tab dirty through this method.
     */
    @Override
    public void refresh() {
        this.markDirty();
    }

    /**
     * Records an edit. Nothing happens on a disposed panel.
     */
    final void markDirty() {
        if (this.isDisposed()) {
            return;
        }
        if (!this.unsavedChanges) {
            // The guard keeps the star from being added twice: "SQL Import" becomes "SQL Import*"
            // on the first edit and stays that way on later edits.
            this.unsavedChanges = true;
            DockItem tabItem = this.tabHolder.getTabItem();
            tabItem.setText(tabItem.getText() + "*");
        }
        // The state change is fired on every call, even when the tab was already dirty.
        this.updateStatus();
    }

    /**
     * Creates the toolbar, the source section, a separator and a two-column options area in that
     * order. SWT lays out children in creation order, so this order fixes the top-to-bottom
     * arrangement.
     */
    private void buildUi(String taskName) {
        this.setLayout(LayoutBuilder.swtDefaults().margins(5, -1).create());
        this.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        // The form's error list comes from the import unit's validation issues. Every task that is
        // looked up or saved is built on its own copy of the import unit.
        this.taskForm = new TaskControllerBuilder().withTaskName(taskName)
                .withErrors(scope -> this.importUnit.getValidationIssues().stream().map(problem -> problem.description).collect(Collectors.toList()))
                .withParentShell(this.getShell())
                .withTaskLookup(name -> new SqlImportTask((String) name, (ExportContext)this.importUnit.copy()))
                .withOnSaved((Consumer<Task>) savedTask -> {
            // After a save the tab title becomes the task name, which also removes the star, and
            // the tab is registered again under the saved task.
            DockItem tabItem = this.tabHolder.getTabItem();
            if (!tabItem.isDisposed()) {
                tabItem.setText(savedTask.getName());
            }
            this.unsavedChanges = false;
            TabManager.getInstance().putTab(this, savedTask);
            this.updateStatus();
        }).withOnExecute(() -> {
            // Execution first asks for confirmation. A refusal returns without starting the
            // import.
            if (!JobConfirmations.confirmImportExecution(this.getShell(), 1)) {
                return;
            }
            this.importUnit.runImport();
        }).build();
        new TaskToolbar(this, 0, this.taskForm);
        Composite sqlOptionComposite = new Composite(this, SWT.NONE);
        // The margin is scaled with SwtHelper.scaleX and then used on both sides of the options
        // composite.
        int margin = SwtHelper.scaleX(3);
        sqlOptionComposite.setLayout(LayoutBuilder.fillDefaults().margins(margin, margin).create());
        sqlOptionComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());
        this.createSourceSection(sqlOptionComposite);
        new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL)
                .setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        Composite importOptionsComposite = new Composite(this, SWT.NONE);
        importOptionsComposite.setLayout(LayoutBuilder.fillDefaults().spacing(0, 5).numColumns(2).equalWidth(true).margins(margin, margin).create());
        importOptionsComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        this.createOptionsSection(importOptionsComposite);
        this.createColumnTable(importOptionsComposite);
        this.createJsonPreview(importOptionsComposite);
        // Saved field specs become the viewer input right away, before any schema has been read.
        if (this.importUnit.getFieldSpecs() != null) {
            this.columnViewer.setInput(SavedColumns.toInput(this.importUnit.getFieldSpecs()));
        }
        // Applies the same preconditions as the assertions in loadSchema: a connection, a catalog
        // or schema name, and a table name. For example, catalog "" with schema "dbo" and table
        // "orders" passes, while empty catalog and schema names skip the load.
        if (this.sqlConnection != null
                && !(Strings.isNullOrEmpty(this.importUnit.getSourceCatalog()) && Strings.isNullOrEmpty(this.importUnit.getSourceSchema()))
                && !Strings.isNullOrEmpty(this.importUnit.getSourceTable())) {
            this.loadSchema();
        }
    }

    /**
     * Turns the included schema columns into the import unit's field specs. It runs after a schema
     * load, a conversion option change or a checkbox change.
     */
    final void updateColumns() {
        // Only columns marked as included are exported. With no schema loaded, saved column
        // settings are kept, and an absent column list becomes empty rather than null.
        List columns = this.schema == null ? Collections.emptyList() : this.schema
                .getColumns().stream()
                .filter(ColumnRow::isIncluded)
                .map(col -> new ImportFieldAdapter(this, col))
                .collect(Collectors.toList());
        if (this.schema != null || this.importUnit.getFieldSpecs() == null) {
            this.importUnit.setFieldSpecs(columns);
        }
        // Without a source connection nothing can be queried, so the specs are updated but no
        // preview starts.
        if (this.sqlConnection != null) {
            this.startPreview();
        }
    }

    /**
     * Runs the current import settings against the source table on the executor, collecting the
     * converted records in a RecordCollector. The UI learns the outcome only through
     * PreviewListener.
     */
    private void startPreview() {
        // The previous run's gate is disabled, but its task is not cancelled, before a new gate is
        // wired to this run's listener.
        if (this.previewTask != null) {
            this.previewTask.disable();
        }
        SqlQuerySource src = new SqlQuerySource(
                this.sqlConnection, 
                this.importUnit.getSourceCatalog(), 
                this.importUnit.getSourceSchema(), 
                this.importUnit.getSourceTable(), 
                this.importUnit.getFieldSpecs(), 
                this.importUnit.getRowToDocumentOptions(), 
                10);
        RecordCollector collector = new RecordCollector();
        TransferRunner runner = new TransferRunner(src, collector);
        this.previewTask = new CallbackGate(new PreviewListener(this, collector));
        runner.setCallbacks(this.previewTask);
        // The busy flag is set through asyncExecIfAlive on the preview panel rather than directly.
        SwtHelper.asyncExecIfAlive(this.previewText, () -> {
            this.previewText.setBusy(true);
        });
        // The returned future is discarded. Completion, cancellation and errors reach the tab
        // through the callbacks set on the runner.
        this.executor.submit(() -> {
            runner.run();
            return collector.getRecords();
        });
    }

    /**
     * Builds two label-and-selector rows. The connection selector shows either the connection that
     * was passed in or a disconnected state, and the table selector is bound to that same
     * connection, or to null.
     */
    private void createSourceSection(Composite parent) {
        this.sourceComposite = new Composite(parent, SWT.NONE);
        this.sourceComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        this.sourceComposite.setLayout(LayoutBuilder.fillDefaults().margin(0).numColumns(2).create());
        Label connectionLabel = new Label(this.sourceComposite, SWT.NONE);
        connectionLabel.setText("Source SQL connection:");
        connectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
        this.sourceConnectionSelector = new SqlConnectionSelector(
                this.sourceComposite, 
                new SourceEventListener(this));
        this.sourceConnectionSelector.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).create());
        if (this.sqlConnection != null) {
            this.sourceConnectionSelector.showConnection(this.sqlConnection.getConfig());
        } else {
            this.sourceConnectionSelector.showDisconnected();
        }
        Label tableLabel = new Label(this.sourceComposite, SWT.NONE);
        tableLabel.setText("Source Table:");
        tableLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
        this.sourceTableSelector = new SqlTableSelector(this.sourceComposite, new TableSelectionListener(this));
        this.sourceTableSelector.setConnection(this.sqlConnection);
    }

    /**
     * Stores a new source table and reloads its schema. Field specs are dropped only when the
     * table name differs: switching from "orders" to "customers" clears them, so loadSchema builds
     * the model from the table alone. Picking "orders" again keeps the saved column settings.
     */
    final void setSourceSelection(String catalog, String schema, String table) {
        String oldName = this.importUnit.getSourceTable();
        this.importUnit.setSourceCatalog(catalog);
        this.importUnit.setSourceSchema(schema);
        this.importUnit.setSourceTable(table);
        if (!Objects.equals(oldName, table)) {
            this.importUnit.setFieldSpecs(null);
        }
        this.loadSchema();
    }

    /**
     * Forgets the source table and its columns and empties the table selector, column viewer and
     * preview. The connection itself stays attached.
     */
    final void clearSource() {
        this.importUnit.setSourceCatalog(null);
        this.importUnit.setSourceSchema(null);
        this.importUnit.setSourceTable(null);
        this.importUnit.setFieldSpecs(null);
        this.sourceTableSelector.clear();
        this.columnViewer.setInput(null);
        this.previewText.clear();
        this.updateStatus();
    }

    /**
     * Reads the table metadata on the executor and then, on the UI thread, rebuilds the column
     * model and field specs. Callers must have set a table name and at least one of catalog or
     * schema. The assertions check this only when assertions are enabled.
     */
    private void loadSchema() {
        assert (Strings.isNullOrEmpty(this.importUnit.getSourceCatalog()) && Strings.isNullOrEmpty(this.importUnit.getSourceSchema())) == false;
        assert !Strings.isNullOrEmpty(this.importUnit.getSourceTable());
        this.sourceTableSelector.showTable(this.importUnit.getSourceCatalog(), this.importUnit.getSourceSchema(), this.importUnit.getSourceTable());
        // The viewer is emptied while the read runs, so columns from the previous table are not
        // left on screen.
        this.columnViewer.setInput(null);
        // For example, if request 1 is still running when request 2 starts and request 1 finishes
        // last, the counter reads 2. Both of request 1's callbacks then return without doing
        // anything.
        final int requestNo = this.schemaRequestCounter.incrementAndGet();
        // results of superseded requests are ignored
        FutureUtils.addCallback(this.executor.submit(() -> SchemaUtils.getSingleTableMetadata(this.sqlConnection, this.importUnit.getSourceCatalog(), this.importUnit.getSourceSchema(), this.importUnit.getSourceTable()).getDefinition()), t -> {
            if (this.schemaRequestCounter.get() != requestNo) {
                return;
            }
            SwtHelper.asyncExecIfAlive(this.getColumnTable(), () -> {
                // With no saved specs, the model is built from the table alone. Otherwise it is
                // built from the table together with the saved specs.
                if (this.importUnit.getFieldSpecs() == null) {
                    this.schema = ColumnModel.fromTable(t);
                } else {
                    this.schema = ColumnModel.fromTable(t, this.importUnit.getFieldSpecs());
                }
                this.columnViewer.setInput(this.schema);
                // updateColumns then writes the specs back from the new model and, when a
                // connection is attached, starts a preview.
                this.updateColumns();
                this.updateStatus();
            });
        }, error -> {
            if (this.schemaRequestCounter.get() != requestNo) {
                return;
            }
            // Cancellation and interruption are ignored. Any other failure from the current
            // request clears the viewer and shows an error dialog.
            if (error instanceof CancellationException || error instanceof InterruptedException) {
                return;
            }
            SwtHelper.asyncExecIfAlive(this.getColumnTable(), () -> {
                this.columnViewer.setInput(null);
                MessageDialogs.showErrorWithCause(this.getShell(), "SQL Table Schema", "Error reading schema", error);
            });
        });
    }

    /**
     * Asks the user for a connection suitable for SQL import. A null result changes nothing;
     * otherwise the connection is attached and the tab is marked dirty.
     */
    final void connectDefault() {
        t3.veltavio.jdbc.SqlConnection conn = AppWindow.current().getController().chooseSqlConnection(TransferMode.SQL_IMPORT);
        if (conn != null) {
            this.attachConnection(conn);
            this.markDirty();
        }
    }

    /**
     * Used on a disconnect and when a saved source fails to open. The source id is cleared before
     * clearSource fires the state change, so that change no longer refers to the old source.
     */
    final void resetSource() {
        this.closeConnection();
        this.sourceConnectionSelector.showDisconnected();
        this.sourceTableSelector.setConnection(null);
        this.importUnit.setSourceConnectionId(null);
        this.clearSource();
    }

    /**
     * A failure while closing is only logged as a warning. The field is set to null either way, so
     * a later call does nothing.
     */
    private void closeConnection() {
        if (this.sqlConnection != null) {
            try {
                this.sqlConnection.close();
            }
            catch (Exception e) {
                Logger.warn(e);
            }
            this.sqlConnection = null;
        }
    }

    /**
     * The field and the source id change immediately on the calling thread. The widget updates are
     * queued through asyncExecIfAlive on the connection selector.
     */
    private void attachConnection(t3.veltavio.jdbc.SqlConnection connection) {
        this.sqlConnection = connection;
        this.importUnit.setSourceConnectionId(connection.getConfig().getId());
        SwtHelper.asyncExecIfAlive(this.sourceConnectionSelector, () -> {
            this.sourceConnectionSelector.showConnection(connection.getConfig());
            this.sourceTableSelector.setConnection(connection);
            // Lays out the whole source section again, because the selector's content has just
            // changed.
            this.sourceComposite.layout(true, true);
        });
    }

    /**
     * Builds the target selector, the insertion mode combo and the row conversion options. Each
     * handler writes its value directly into the import unit.
     */
    private void createOptionsSection(Composite parent) {
        Composite transferOptionsComposite = new Composite(parent, SWT.NONE);
        transferOptionsComposite
                .setLayout(LayoutBuilder.swtDefaults().spacing(0, 3).numColumns(2).create());
        transferOptionsComposite
                .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        this.targetSelector = ConnectionSelector.create(
                transferOptionsComposite, 
                SelectorOptions.forRole(SelectorRole.TARGET), 0);
        // Keeps the import unit's target id and the panel's connection id in step. A null
        // connection clears both; otherwise both take the connection's server id.
        this.targetSelector.onConnectionChanged(connection -> {
            if (connection == null) {
                this.importUnit.setTargetConnectionId(null);
                this.setConnectionId(null);
            } else {
                UUID profileHandle = connection.getServerId();
                this.importUnit.setTargetConnectionId(profileHandle);
                this.setConnectionId(profileHandle);
            }
            this.setConnection(connection);
            this.updateStatus();
        });
        // The initial target connection is selected only when both ids are set. A new tab created
        // without a profile therefore starts with no target.
        if (this.getConnectionId() != null && this.importUnit.getTargetConnectionId() != null) {
            this.targetSelector.selectConnectionById(this.importUnit.getTargetConnectionId());
        }
        if (!Strings.isNullOrEmpty(this.importUnit.getTargetDatabase())) {
            this.targetSelector.selectDatabase(this.importUnit.getTargetDatabase());
        }
        if (!Strings.isNullOrEmpty(this.importUnit.getTargetCollection())) {
            this.targetSelector.selectCollection(this.importUnit.getTargetCollection());
        }
        // These two handlers are attached after the initial selections above. Each stores the name
        // and then calls refresh, which marks the tab dirty.
        this.targetSelector.onDatabaseChanged(dbName -> {
            this.importUnit.setTargetDatabase(dbName);
            this.refresh();
        });
        this.targetSelector.onCollectionChanged(collName -> {
            this.importUnit.setTargetCollection(collName);
            this.refresh();
        });
        this.targetSelector.onChange(this::markDirty);
        new Label(transferOptionsComposite, SWT.SEPARATOR | SWT.VERTICAL)
                .setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.FILL).span(1, 4).create());
        Composite transferModeComposite = new Composite(transferOptionsComposite, SWT.NONE);
        transferModeComposite
                .setLayout(LayoutBuilder.fillDefaults().margins(5, 0).numColumns(2).create());
        transferModeComposite
                .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());
        new Label(transferModeComposite, SWT.NONE).setText("Insertion mode:");
        EnumCombo<InsertionMode> insModeViewer = EnumCombo.forEnum(
                transferModeComposite, 
                InsertionMode.class, 
                this.importUnit.getInsertionMode(), 
                InsertionMode::toLongDescription);
        insModeViewer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // The insertion mode choice only marks the tab dirty. It does not trigger a new preview.
        insModeViewer.onSelect(m -> {
            this.importUnit.setInsertionMode(m);
            this.markDirty();
        });
        Composite optionsComposite = new Composite(parent, SWT.NONE);
        optionsComposite
                .setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());
        optionsComposite
                .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        new Label(optionsComposite, SWT.NONE).setText("SQL NULL values: ");
        EnumCombo<RowProcessor> nullPolicyViewer = EnumCombo.forEnum(
                optionsComposite, 
                RowProcessor.class, 
                this.importUnit.getRowToDocumentOptions().getRowProcessor(), 
                RowProcessor::getUserFriendlyDescription);
        nullPolicyViewer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // Every conversion option changes the documents that are produced, so each handler calls
        // updateColumns to rewrite the specs and rerun the preview when connected, then marks the
        // tab dirty.
        nullPolicyViewer.onSelect(policy -> {
            this.importUnit.getRowToDocumentOptions().setNullSqlFieldStrategy(policy);
            this.updateColumns();
            this.markDirty();
        });
        SwtHelper.addHelpIcon(optionsComposite, "How to handle SQL NULL values");
        new Label(optionsComposite, SWT.NONE).setText("On error: ");
        EnumCombo<BadFieldPolicy> badFldPolicyViewer = EnumCombo.forEnum(
                optionsComposite, 
                BadFieldPolicy.class, 
                this.importUnit.getRowToDocumentOptions().getBadFieldHandler(), 
                BadFieldPolicy::getUserFriendlyDescription);
        badFldPolicyViewer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        badFldPolicyViewer.onSelect(policy -> {
            this.importUnit.getRowToDocumentOptions().setBadFieldStrategy(policy);
            this.updateColumns();
            this.markDirty();
        });
        SwtHelper.addHelpIcon(optionsComposite, "How to handle errors on data import");
        new Label(optionsComposite, SWT.NONE).setText("Array creation: ");
        EnumCombo<ArrayMode> arrayModeViewer = EnumCombo.forEnum(
                optionsComposite, 
                ArrayMode.class, 
                this.importUnit.getRowToDocumentOptions().getArrayMode(), 
                ArrayMode::getUserFriendlyDescription);
        arrayModeViewer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        arrayModeViewer.onSelect(arrayMode -> {
            this.importUnit.getRowToDocumentOptions().setArrayMode(arrayMode);
            this.updateColumns();
            this.markDirty();
        });
        SwtHelper.addHelpIcon(optionsComposite, ArrayMode.getHelpText());

        Button embeddedDocsButton = new Button(optionsComposite, SWT.CHECK);
        embeddedDocsButton.setLayoutData(LayoutDataBuilder
                .swtDefaults().grab(true, false).span(2, 1)
                .create());
        embeddedDocsButton.setText("Enable embedded document creation");
        embeddedDocsButton.setSelection(this.importUnit
                .getRowToDocumentOptions()
                .isIncludeSubs());
        embeddedDocsButton.addSelectionListener(new SubDocsButtonListener(this, embeddedDocsButton));
        // Registers the checkbox with the panel's bound state under the key "allowSubDocsBtn".
        this.bindStateKey(embeddedDocsButton, "allowSubDocsBtn");

        SwtHelper.addHelpIcon(optionsComposite, 
                "Merge fields with names in the dot notation into embedded documents:\n\n"
                        + "e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
    }

    /**
     * Builds the four-column checkbox table that lists the source columns, together with its
     * editors and listeners.
     */
    private void createColumnTable(Composite previewLayoutComposite) {
        Composite columnListComposite = new Composite(previewLayoutComposite, SWT.NONE);
        columnListComposite
                .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        columnListComposite
                .setLayout(LayoutBuilder.fillDefaults().create());
        Composite columnListLabelComposite = new Composite(columnListComposite, SWT.NONE);
        columnListLabelComposite
                .setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        columnListLabelComposite
                .setLayout(PopupUtils.createGridLayout(2));
        Label labelTextLabel = new Label(columnListLabelComposite, SWT.LEFT);
        labelTextLabel.setText("Import options");
        labelTextLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        Composite columnTableComposite = new Composite(columnListComposite, SWT.NONE);
        columnTableComposite
                .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        this.columnTable = (Table)WidgetFactory.selectTable
                .createWidget(columnTableComposite);
        TableColumn nameColumn = new TableColumn(this.columnTable, SWT.NONE);
        nameColumn.setText("Column Name");
        TableColumn sqlTypeColumn = new TableColumn(this.columnTable, SWT.NONE);
        sqlTypeColumn.setText("SQL Type");
        TableColumn fieldNameColumn = new TableColumn(this.columnTable, SWT.NONE);
        fieldNameColumn.setText("Field name");
        TableColumn mongoTypeColumn = new TableColumn(this.columnTable, SWT.NONE);
        mongoTypeColumn.setText("Mongo Type");
        TableColumnLayout columnLayout = new TableColumnLayout();
        // Weights 30, 15, 30 and 15 out of 90 split the width into thirds and sixths. For example,
        // a 900-pixel table gives columns of about 300, 150, 300 and 150 pixels.
        columnLayout.setColumnData(nameColumn, new ColumnWeightData(30));
        columnLayout.setColumnData(sqlTypeColumn, new ColumnWeightData(15));
        columnLayout.setColumnData(fieldNameColumn, new ColumnWeightData(30));
        columnLayout.setColumnData(mongoTypeColumn, new ColumnWeightData(15));
        this.columnViewer = new CheckboxTableViewer(this.columnTable);
        this.columnViewer.setContentProvider(new ColumnContentProvider());
        this.columnViewer.setCheckStateProvider(new ColumnCheckStateProvider(this));
        // keeps rows that cannot be checked from being toggled
        this.columnViewer.getTable().addListener(SWT.Selection, event -> {
            if (event.detail == SWT.CHECK && !((ColumnRow)event.item.getData()).isCheckable()) {
                event.doit = false;
            }
        });
        // A row that is not checkable has its box flipped back. Only SqlColumnRow elements then
        // update their inclusion, rewrite the specs and mark the tab dirty.
        this.columnViewer.addCheckStateListener(event -> {
            if (!((ColumnRow)event.getElement()).isCheckable()) {
                event.getCheckable().setChecked(event.getElement(), !event.getChecked());
            }
            if (event.getElement() instanceof SqlColumnRow) {
                ((SqlColumnRow)event.getElement()).setIncluded(event.getChecked());
                this.updateColumns();
                this.markDirty();
            }
        });
        ColumnViewerToolTipSupport.enableFor(this.columnViewer, ToolTip.NO_RECREATE);
        new TableViewerColumn(this.columnViewer, nameColumn).setLabelProvider(new ColumnNameLabelProvider());
        new TableViewerColumn(this.columnViewer, sqlTypeColumn).setLabelProvider(new SqlTypeLabelProvider());
        TableViewerColumn fieldNameViewerColumn = new TableViewerColumn(this.columnViewer, fieldNameColumn);
        fieldNameViewerColumn.setLabelProvider(new FieldNameLabelProvider(this));
        // Only the field name and Mongo type columns have editing support. Both editors receive
        // the tab and the viewer.
        fieldNameViewerColumn.setEditingSupport(new FieldNameEditingSupport(this, this.columnViewer));
        TableViewerColumn mongoTypeViewerColumn = new TableViewerColumn(this.columnViewer, mongoTypeColumn);
        mongoTypeViewerColumn.setLabelProvider(new MongoTypeLabelProvider());
        mongoTypeViewerColumn.setEditingSupport(new MongoTypeEditingSupport(this, this.columnViewer));
        columnTableComposite.setLayout(columnLayout);
        // Editing is activated through TableEditorActivation. Tab moves the editor to the row
        // below in the same column, and editors can also be opened from the keyboard.
        TableViewerEditor.create(this.columnViewer, new TableEditorActivation(this.columnViewer), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        // A second, table-level listener also reacts to checkbox clicks by rebuilding the specs
        // and firing a state change, without marking the tab dirty.
        this.columnTable.addListener(SWT.Selection, event -> {
            if (event.detail == SWT.CHECK) {
                this.updateColumns();
                this.updateStatus();
            }
        });
        // The executor lives as long as the table: once the pool is shut down, new schema reads
        // and previews are rejected.
        this.columnTable.addDisposeListener(event -> {
            this.executor.shutdown();
        });
    }

    private void createJsonPreview(Composite previewLayoutComposite) {
        this.previewText = new PreviewPanel(previewLayoutComposite, 0, true);
        this.previewText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    }

    private Table getColumnTable() {
        return this.columnTable;
    }

    /**
     * The source connection is closed on a separate thread, so the dispose call does not wait for
     * it. The widget tree is disposed right away.
     */
    @Override
    public void dispose() {
        new Thread(this::closeConnection).start();
        super.dispose();
    }

    /**
     * With unsaved changes, this tab is brought to the front and the user is asked. OK allows
     * closing. Any other result still allows it if the flag was cleared meanwhile, for example by
     * a save through the task form, whose onSaved callback clears it.
     */
    @Override
    public boolean canClose() {
        if (this.unsavedChanges) {
            SwtHelper.selectTabOf(this);
            UnsavedChangesDialog dlg = new UnsavedChangesDialog(this.getShell(), this.taskForm);
            if (dlg.open() == Window.OK) {
                return true;
            }
            return !this.unsavedChanges;
        }
        return true;
    }

    /**
     * The allowCancel argument is ignored.
     */
    @Override
    public boolean canClose(boolean allowCancel) {
        return this.canClose();
    }

    /**
     * Gathers the connection info, import unit, unsaved flag, target selector and task name into a
     * new TabState, then passes it to writeState.
     */
    public final TabState saveState() {
        TabState state = new TabState();
        this.addConnectionInfo(state);
        this.saveImportUnit(state);
        this.saveUnsavedFlag(state);
        this.saveTargetSelector(state);
        this.saveTaskName(state);
        this.writeState(state);
        return state;
    }

    /**
     * Tells the session saving that this tab's state changed.
     */
    private void updateStatus() {
        this.fireStateChanged();
    }

    /**
     * The import unit is stored as a map, which the restoring constructor reads back with
     * ExportContext.fromMap.
     */
    private void saveImportUnit(TabState state) {
        state.put("importUnit", this.importUnit.toMap());
    }

    private void saveUnsavedFlag(TabState state) {
        state.put("unsavedChanges", this.unsavedChanges);
    }

    private void saveTargetSelector(TabState state) {
        state.putTargetSelector(this.targetSelector);
    }

    /**
     * A tab without a task name writes no "taskName" entry.
     */
    private void saveTaskName(TabState state) {
        if (this.taskForm.getTaskName() == null) {
            return;
        }
        state.put("taskName", this.taskForm.getTaskName());
    }

    /**
     * Reads back the flag that saveUnsavedFlag wrote under "unsavedChanges".
     */
    private void restoreUnsavedFlag(TabState state) {
        this.unsavedChanges = (Boolean)state.get("unsavedChanges");
    }

    /**
     * Every call builds a fresh TabState through saveState.
     */
    @Override
    public State getState() {
        return this.saveState();
    }
}

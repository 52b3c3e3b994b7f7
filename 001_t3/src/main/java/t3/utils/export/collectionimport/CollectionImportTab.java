/*
 * Edits a collection-to-collection import. The source is a collection on the connection bound
 * through the base class's source connection, the target comes from a ConnectionSelector, and the
 * insertion mode comes from a combo. A tab is built from a saved import unit, from a connection
 * preset or from saved UI state, and each path runs buildUi first because later steps use the
 * form, selector and picker it creates. Edits call markModified, which sets the unsaved flag,
 * appends "*" to the tab text and fires a state change, unless suppressDirty is raised during
 * loading. buildConfig snapshots the fields for saving, validation and execution.
 */
package t3.utils.export.collectionimport;

import t3.utils.state.ArchiveImportPage;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.task.CollectionImportTask;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.FocusableControl;
import t3.utils.FutureUtils;
import t3.utils.HighlightingDropTarget;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionClosedListener;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.InsertionMode;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CollectionReference;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.picker.SourcePickerBase;
import app.utils.gui.Closable;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.swt.dock.DockItem;
import t3.utils.al.tabs.DualConnectionComposite;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.SourceItem;

/**
 * Tab for importing a collection from a source connection into a target.
 */
public final class CollectionImportTab extends DualConnectionComposite implements Refreshable, ArchiveImportPage, FocusableControl, Closable {

    /**
     * Dock item showing this tab; the tab-change listener swaps in the new item, so later text
     * updates reach the item the tab now lives in.
     */
    private DockItem tabItem;

    /**
     * Set by markModified on the first edit and cleared by the constructors and the save callback;
     * while it is true, closing prompts through checkUnsaved.
     */
    private boolean unsavedChanges;

    /**
     * Built in buildUi; it validates, saves and runs the import, and it supplies the task name
     * written to saved state.
     */
    private TaskController form;

    /**
     * Registered on each bound source connection; when a connection with the same connection info
     * closes, the source is cleared and the tab is marked modified.
     */
    private ConnectionClosedListener connectionListener = conn -> {
        if (getConnection() != null && getConnection().getConnectionInfo().equals(conn.getConnectionInfo())) {
            clearSource();
        }
    };

    /**
     * Source names are kept apart from the bound connection, so loadConfig can set them before its
     * asynchronous connect completes and reloadSource can rebind them afterwards.
     */
    private String sourceDatabase;
    private String sourceCollection;
    /**
     * Read by buildConfig; written by the constructors and by ImportModeListener from the combo
     * text.
     */
    InsertionMode importMode;

    private ConnectionSelector targetSelector;

    /**
     * Package-visible so ColorForwardingComposite and ImportModeListener can reach them.
     */
    Label sourceLabel;
    Combo modeCombo;

    /**
     * Created in createSourceSection; the color-forwarding composites read these fields when a
     * color is set.
     */
    Composite sourceGroup;
    SourcePickerBase sourcePicker;

    /*
     * When true, changes do not mark the tab dirty and the tab text is not updated.
     */
    private boolean suppressDirty = true;

    private static final String TAB_TYPE = "CollectionImportTab";

    /**
     * Builds a tab from a saved import unit, then calls initialize on the finished tab.
     */
    public static CollectionImportTab fromSavedConfig(final Composite parent, final DockItem tabItem, final String tabName, final CollectionImportUnit config) {
        final CollectionImportTab csvImportTab = new CollectionImportTab(parent, tabItem, tabName, config);
        csvImportTab.initialize();
        return csvImportTab;
    }

    /**
     * Loads the unit with dirty tracking suppressed, then clears the flag and only afterwards
     * attaches the selector's change listener, so filling the fields leaves the tab clean.
     */
    private CollectionImportTab(final Composite parent, final DockItem tabItem, final String taskName, final CollectionImportUnit config) {
        this(parent, tabItem);

        // Must come before buildUi, which selects the combo entry from importMode.
        importMode = config.getTarget().getInsertionMode();

        buildUi(tabItem, taskName);

        loadConfig(config);

        unsavedChanges = false;
        targetSelector.setChangeListener(this::markModified);

        suppressDirty = false;
    }

    /**
     * Opens a tab with a preset target; a null connection, or a null or empty name, leaves that
     * part of the selector unset.
     */
    public static CollectionImportTab forConnection(final Composite parent, final DockItem tabItem, final MongoConnection connection, final String databaseName, final String collectionName) {
        final CollectionImportTab tab = new CollectionImportTab(parent, tabItem, null, connection, databaseName, collectionName);
        tab.initialize();
        return tab;
    }

    private CollectionImportTab(final Composite parent, final DockItem tabItem, final String taskName, final MongoConnection connection, final String databaseName, final String collectionName) {
        this(parent, tabItem);

        // New tabs default to overwriting documents with the same _id.
        importMode = InsertionMode.OVERWRITE_EXISTING;

        buildUi(tabItem, taskName);

        if (connection != null) {
            targetSelector.selectConnection(connection.getServerId());
        }
        if (databaseName != null && !databaseName.isEmpty()) {
            targetSelector.setDatabaseName(databaseName);
        }
        if (collectionName != null && !collectionName.isEmpty()) {
            targetSelector.setCollectionName(collectionName);
        }

        unsavedChanges = false;
        targetSelector.setChangeListener(this::markModified);

        suppressDirty = false;
    }

    /**
     * Shared first step: no source or target connection is passed to the base class, and the
     * tab-change listener keeps tabItem current.
     */
    private CollectionImportTab(final Composite parent, final DockItem tabItem) {
        super(parent, SWT.NONE, null, null);
        this.tabItem = tabItem;
        this.tabItem.setTabChangeListener((prev, current) -> setTabItem(current));
    }

    /**
     * Restores a tab from saved state: the parent and tab item come from the params and the task
     * name from the state, and the delegated constructor builds the UI with no preset connection.
     */
    CollectionImportTab(final ImportState state, final StateParams params) {
        this((Composite) params.get("parent"), (DockItem) params.get("tabItem"), (String) state.get("taskName"), null, null, null);
        suppressDirty = true;

        // Runs after the delegated constructor because createTask reads the form and selector that
        // constructor built.
        TabManager.getInstance().putTab(this, createTask(form.getTaskName()));

        initControls();
        restoreState(state);
        // Each callback raises suppressDirty around its own changes, so restoring stays clean
        // whenever the base class invokes it.
        restoreTarget(state, connection -> {
            suppressDirty = true;
            targetSelector.setConnection(connection);
            targetSelector.setDatabaseName((String) state.get("targetDatabase"));
            targetSelector.setCollectionName((String) state.get("targetCollection"));
            suppressDirty = false;
        });
        restoreSource(state, connection -> {
            suppressDirty = true;
            // Both names are required, which matches saveSource writing them only as a pair.
            if (state.get("sourceDatabase") != null && state.get("sourceCollection") != null) {
                setSource(connection, (String) state.get("sourceDatabase"), (String) state.get("sourceCollection"));
            }
            suppressDirty = false;
        });
        suppressDirty = false;
    }

    private void setTabItem(final DockItem tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * Any refresh counts as an edit and goes through markModified.
     */
    @Override
    public void refresh() {
        markModified();
    }

    /**
     * Returns early if the tab item is disposed or loading is in progress. The "*" is appended
     * only on the first change, so "Import" becomes "Import*" and later edits leave it unchanged.
     * The state-change event fires on every call that gets past the guards.
     */
    final void markModified() {
        if (tabItem.isDisposed()) {
            return;
        }
        if (suppressDirty) {
            return;
        }
        if (!unsavedChanges) {
            unsavedChanges = true;
            tabItem.setText(tabItem.getText() + "*");
        }
        notifyChanged();
    }

    /**
     * Resolves both saved connection ids. A missing connection shows a warning and leaves that
     * side unbound, but the target database and collection names are set either way.
     */
    private void loadConfig(CollectionImportUnit config) {
        final CollectionReference source = config.getSource();
        final MongoConnectionInfo srcInfo = ConnectionManager.getInstance().findConnection(source.getConnectionId());
        final MongoConnectionInfo tgtInfo = ConnectionManager.getInstance().findConnection(config.getTarget().getConnectionUuid());
        if (tgtInfo == null) {
            MessageDialogs.showWarning(getShell(),
                    "Failed to connect", "The saved target connection no longer exists. Please reconfigure your import.");
        } else {
            targetSelector.selectConnection(tgtInfo.getId());
        }
        targetSelector.setDatabaseName(config.getTarget().getTargetDatabase());
        targetSelector.setCollectionName(config.getTarget().getTargetCollection());
        if (srcInfo == null) {
            MessageDialogs.showWarning(getShell(), "Failed to connect to source", "The saved source connection no longer exists. Please reconfigure your import.");
        } else {
            // Names are stored before connecting, so reloadSource binds them when the connection
            // arrives.
            sourceDatabase = source.getDatabaseName();
            sourceCollection = source.getCollectionName();
            ListenableFuture<MongoConnection> future = AppWindow.current().getController().connectAsync(srcInfo.getId(), false);
            // With a null future no callback is registered and the source stays unbound.
            if (future != null) {
                // The result is handled on the display thread, since the widgets may be touched
                // only there.
                FutureUtils.onResult(future, (Consumer<MongoConnection>) connection -> SwtHelper.asyncExecOnDisplay(getDisplay(), () -> {
                    reloadSource(connection);
                    notifyChanged();
                }));
            }
        }
    }

    private CollectionImportTask createTask(String name) {
        return new CollectionImportTask(name, buildConfig());
    }

    /**
     * A missing connection on either side becomes a null id in the unit.
     */
    private CollectionImportUnit buildConfig() {
        return new CollectionImportUnit(new ImportTarget(targetSelector.getConnection() != null ? targetSelector.getConnection().getServerId() : null, targetSelector.getDatabaseName(), targetSelector.getCollectionName(), importMode), CollectionReference.create(getConnection() != null ? getConnection().getServerId() : null, sourceDatabase, sourceCollection));
    }

    /**
     * Starts from the target selector's errors and appends source problems; an empty list means no
     * problems were found. For example, with no source connection and an empty collection name,
     * two messages are added to the target's errors.
     */
    private List validateSource(TaskScope scope) {
        final List result = new ArrayList(targetSelector.getErrors());
        if (getConnection() == null) {
            result.add("No source connection selected");
        } else if (ConnectionManager.getInstance().findConnection(getConnection().getServerId()) == null) {
            result.add("The selected source connection no longer exists");
        }
        if (Strings.isNullOrEmpty(sourceCollection)) {
            result.add("No source collection selected");
        }
        return result;
    }

    private void buildUi(final DockItem tabItem, final String taskName) {
        // SWT.DEFAULT leaves that spacing value at the builder's default.
        setLayout(LayoutBuilder.newLayout().spacing(5, SWT.DEFAULT).build());
        setLayoutData(LayoutDataBuilder.newData().grab(true, true).build());

        // On save, the tab text is replaced by the task name, which also drops the "*"; the flag
        // is cleared and the tab is registered again with the saved task. On execute, confirmation
        // for one job is asked first, and the import then runs with a fresh config.
        form = new TaskControllerBuilder().withTaskName(taskName).withErrors(scope -> validateSource((TaskScope) scope)).withParentShell(getShell()).withTaskLookup(name -> createTask((String) name)).withOnSaved(savedTask -> { CollectionImportTask task = (CollectionImportTask) savedTask;
            if (!tabItem.isDisposed()) {
                tabItem.setText(task.getName());
            }
            unsavedChanges = false;
            TabManager.getInstance().putTab(this, task);
            notifyChanged();
        }).withOnExecute(() -> {
            if (!JobConfirmations.confirmImportExecution(getShell(), 1)) {
                return;
            }
            AppWindow.current().runCollectionImport(buildConfig());
        }).build();
        new TaskToolbar(this, SWT.NONE, form);
        // Color changes on this row are forwarded to the source picker, group and label.
        final Composite mainControlComposite = new ColorForwardingComposite(this, this, SWT.NONE);
        mainControlComposite.setLayout(LayoutBuilder.newGridLayout().numColumns(3).spacing(0, 0).margins(0, 0, 0, 0).build());
        mainControlComposite.setLayoutData(LayoutDataBuilder.newData().grab(true, false).build());
        DropTarget dropTarget;
        // Accepts text transfers for default, move and copy drops; the listener casts what
        // HighlightingDropTarget passes it to a list of SourceItem.
        dropTarget = new DropTarget(mainControlComposite, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        // Only the first dropped item is used, and only if it is a CollectionNode; other items are
        // ignored.
        dropTarget.addDropListener(new HighlightingDropTarget(mainControlComposite, dropped -> { final List items = (List) dropped;
            if (items.isEmpty()) {
                return;
            }
            final SourceItem item = (SourceItem) items.get(0);
            if (item instanceof CollectionNode) {
                // The connection is rebound only when the node comes from a different connection,
                // compared by connection info; the names are then overwritten with the node's and
                // shown in the picker.
                if (getConnection() == null || !item.getConnection().getConnectionInfo().equals(getConnection().getConnectionInfo())) {
                    reloadSource(item.getConnection());
                }

                final CollectionNode node = (CollectionNode) item;
                sourceDatabase = node.getParentDatabase().getName();
                sourceCollection = node.getName();
                sourcePicker.setSource(item.getConnection(), sourceDatabase, sourceCollection);
                markModified();
            }
        }));
        createSourceSection(mainControlComposite);

        final Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(LayoutDataBuilder.newData().grab(true, false).build());

        // Background changes here also reach the source group.
        final Composite targetComposite = new BackgroundComposite(this, this, SWT.NONE);
        targetComposite.setLayout(LayoutBuilder.newLayout().spacing(0, 0).margins(0, 0, 0, 0).build());
        targetComposite.setLayoutData(LayoutDataBuilder.newData().grab(true, false).build());
        targetSelector = ConnectionSelector.create(targetComposite, SelectorOptions.forRole(SelectorRole.TARGET), SWT.NONE);
        // Keeps the base class's target connection in step with the selector.
        targetSelector.addConnectionListener(conn -> {
            onTargetSelected(conn);
            notifyChanged();
        });

        modeCombo = (Combo) WidgetFactory.combo.create(this);
        // Entries follow InsertionMode declaration order, each shown by its long description.
        Stream.of(InsertionMode.values()).map(InsertionMode::toLongDescription).forEach(modeCombo::add);
        modeCombo.setLayoutData(LayoutDataBuilder.newData().grab(true, false).span(3, 1).build());
        // The unit's mode is selected by its long description, the entries' text.
        modeCombo.select(modeCombo.indexOf(importMode.toLongDescription()));
        modeCombo.addSelectionListener(new ImportModeListener(this));
        // Registers the combo with the base class under the key "comboMode".
        setWidgetKey(modeCombo, "comboMode");
        // Unregisters the close listener, so a later close of the source connection does not reach
        // a disposed tab.
        addDisposeListener(e -> {
            if (getConnection() != null) {
                getConnection().removeCloseListener(connectionListener);
            }
        });
    }

    private void createSourceSection(Composite mainControlComposite) {
        sourceGroup = new Composite(mainControlComposite, SWT.NONE);
        sourceGroup.setLayout(LayoutBuilder.newGridLayout().numColumns(3).margins(0, 0, 0, 0).build());
        sourceGroup.setLayoutData(LayoutDataBuilder.newHintData().hint(SWT.FILL, SWT.CENTER).grab(true, false).build());
        sourceLabel = new Label(sourceGroup, SWT.NONE);
        sourceLabel.setText("Source collection:");
        // CollectionPicker formats the label; SourcePickerListener handles pick and clear.
        sourcePicker = new CollectionPicker(this, sourceGroup, new SourcePickerListener(this), "Click here to select a collection ...", IconRegistry.getIconPath(IconKey.Collection));
    }

    /**
     * Unregisters the close listener, unbinds the connection, drops both names and resets the
     * picker, and the whole step counts as an edit.
     */
    final void clearSource() {
        final MongoConnection connection = getConnection();
        if (connection != null) {
            connection.removeCloseListener(connectionListener);
        }
        setBoundConnection(null);
        sourceDatabase = null;
        sourceCollection = null;
        sourceGroup.layout();
        sourcePicker.reset();
        markModified();
    }

    /**
     * Passes the current names as arguments, so they survive the clearSource inside setSource,
     * which nulls the fields.
     */
    private void reloadSource(MongoConnection connection) {
        setSource(connection, sourceDatabase, sourceCollection);
    }

    /**
     * Clears any bound source first, which itself marks the tab modified; with a null connection
     * nothing new is bound.
     */
    final void setSource(MongoConnection connection, String databaseName, String collectionName) {
        if (getConnection() != null) {
            clearSource();
        }
        if (connection != null) {
            listenTo(connection);
            setBoundConnection(connection);

            sourceDatabase = databaseName;
            sourceCollection = collectionName;
            sourcePicker.setSource(connection, databaseName, collectionName);
        }
    }

    private void listenTo(final MongoConnection connection) {
        connection.addCloseListener(connectionListener);
    }

    /**
     * Returns true when the tab may close: with no changes, when the dialog returns Window.OK, or when the
     * dialog saved and so cleared the flag.
     */
    public boolean checkUnsaved() {
        if (unsavedChanges) {
            // Brings this tab to the front before the dialog appears.
            SwtHelper.selectTabOf(this);
            if (new UnsavedChangesDialog(getShell(), form).open() == Window.OK) {
                return true;
            } else {
                return !unsavedChanges;
            }
        }
        return true;
    }

    @Override
    public boolean canClose(final boolean quit) {
        return checkUnsaved();
    }

    /**
     * Restores the unsaved-changes flag from a saved state.
     */
    private void restoreState(final ImportState state) {
        Boolean unsaved = (Boolean) state.get("unsavedChanges");
        // A state without the key keeps the current flag.
        if (unsaved == null) {
            return;
        }
        unsavedChanges = unsaved;
    }

    /**
     * Saves the UI to a state.
     *
     * @return the state
     */
    public final ImportState saveState() {
        // Collects the flag, source names, connection info, target panel and task name into a
        // fresh state, then hands it to writeState before returning it.
        final ImportState state = new ImportState();
        saveUnsaved(state);
        saveSource(state);
        saveConnectionState(state);
        saveTarget(state);
        // A null task name is left out, so the restoring constructor reads null.
        if (form.getTaskName() != null) {
            state.put("taskName", form.getTaskName());
        }
        saveSource(state);
        applyState(state);
        return state;
    }

    private void saveTarget(ImportState state) {
        state.putTargetPanel(targetSelector);
    }

    private void saveUnsaved(final ImportState state) {
        state.put("unsavedChanges", unsavedChanges);
    }

    private void saveSource(final ImportState state) {
        // Written only as a pair; if either name is null, neither key is stored.
        if (sourceDatabase != null && sourceCollection != null) {
            state.put("sourceDatabase", sourceDatabase);
            state.put("sourceCollection", sourceCollection);
        }
    }

    @Override
    public State getState() {
        return saveState();
    }


    /**
     * The source connection lives in the base class; these wrappers keep that link in one place.
     */
    MongoConnection getConnection() {
        return getSourceConnection();
    }

    private void setBoundConnection(MongoConnection connection) {
        setSourceConnection(connection);
    }

    private void onTargetSelected(MongoConnection connection) {
        setTargetConnection(connection);
    }

    private void notifyChanged() {
        fireStateChanged();
    }

    private void initControls() {
        restoreBaseState();
    }

    private void restoreTarget(State state, Consumer<MongoConnection> action) {
        withTarget(state, action);
    }

    private void restoreSource(State state, Consumer<MongoConnection> action) {
        withSource(state, action);
    }

    private void setWidgetKey(org.eclipse.swt.widgets.Control control, String key) {
        bindStateKey(control, key);
    }

    private void saveConnectionState(State state) {
        addConnectionInfo(state);
    }

    private void applyState(State state) {
        writeState(state);
    }
}

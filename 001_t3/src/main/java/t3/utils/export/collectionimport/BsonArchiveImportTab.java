/*
 * Builds a tab that configures and runs a mongorestore import from one archive file. The
 * constructor lays out the toolbar, the connection selector, the archive chooser, the database and
 * collection filter checkboxes with their text boxes, and the option panel. The checkboxes decide
 * which boxes are enabled, and their listeners re-run updateDatabaseControls and
 * updateCollectionControls. When a task is saved, looked up or executed, rebuildImportUnit reads
 * the widgets and makes a fresh BsonImportUnit whose arguments carry --archive, --gzip for a
 * gzipped file, and each selected option. buildSettings writes the tab to a state object, and the
 * package-private constructor reads the same keys back.
 */
package t3.utils.export.collectionimport;

import com.mongodb.ConnectionString;
import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.task.ConnectionBoundTask;
import app.task.ImportUnit;
import app.task.SourceObject;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.tools.RestoreTool;
import t3.utils.ArchiveUtils;
import t3.utils.CommandArgument;
import t3.utils.HighlightingDropTarget;
import t3.utils.PathMatcher;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.export.importunit.BsonImportUnit;
import app.utils.gui.FileChooser;
import app.utils.gui.HintTextBox;
import app.utils.gui.OptionBase;
import t3.utils.mongo.RestoreLocator;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.swt.dock.DockItem;
import t3.utils.export.collectionimport.DatabaseNode;
import t3.utils.tree.SourceItem;
import app.utils.gui.OptionBase;

/**
 * importUnit is replaced by a new instance on every rebuild rather than edited in place, so a
 * SourceObject built earlier is not updated by a later rebuild.
 */
public final class BsonArchiveImportTab extends RestoreOptionsPanel {
    private FileChooser archivePathInput;
    private HintTextBox databaseInput;
    private HintTextBox collectionInput;
    private Button databaseCheckbox;
    private Button collectionCheckbox;

    /**
     * Starts as the passed unit, or a default one when none is passed; saveImportUnit serialises
     * whichever instance is current.
     */
    private BsonImportUnit importUnit;
    private static final String TAG = "BsonArchiveImportTab";

    /**
     * Runs the private constructor and then finishCreate, which calls the inherited initialize;
     * the restore constructor does not go through here.
     */
    public static BsonArchiveImportTab create(Composite parent, DockItem heading, BsonImportUnit importUnit, String taskName, String dbName, String collName, UUID connectionId) {
        var tab = new BsonArchiveImportTab(parent, heading, importUnit, taskName, dbName, collName, connectionId);
        tab.finishCreate();
        return tab;
    }

    /**
     * Order matters: the connection id is set before buildUi so initConnection and
     * refreshConnection see it, and the names are written after buildUi because the text boxes
     * exist only then. modified is reset last, so nothing done while filling the fields counts as
     * an edit.
     */
    private BsonArchiveImportTab(Composite parent, DockItem heading, BsonImportUnit importUnit, String taskName, String dbName, String collName, UUID connectionId) {
        super(parent, null);
        this.titleItem = heading;
        titleItem.addItemChangeListener((src, value) -> setTitleItem(value));
        // buildImportSection reads this unit's source and URI, so a null argument is replaced with
        // a default unit rather than kept.
        this.importUnit = importUnit == null ? new BsonImportUnit() : importUnit;
        setConnectionUuid(connectionId);
        buildUi(taskName);
        setDatabaseName(dbName);
        setCollectionName(collName);
        modified = false;
    }

    /**
     * Restores a tab from saved state. The unit is loaded after the base constructor so the saved
     * one replaces the default. The checkboxes then get their saved states, and the options take
     * theirs from the checkboxes, not from the stored unit.
     */
    BsonArchiveImportTab(BsonArchiveImportTab2 state, StateParams params) {
        // No connection id is passed here; the saved connection is restored at the end through
        // restoreConnection.
        this((Composite) params.get("parent"), (DockItem) params.get("tabItem"), null,
                (String) state.get("taskName"),
                (String) state.get("database"), (String) state.get("collection"), null);
        // Registers the tab with a task built from the widgets as they stand right after
        // construction; createImportTask rebuilds importUnit first, and loadImportUnit then
        // overwrites that unit with the saved one.
        TabManager.getInstance().putTab(this, createImportTask(confirmDialogData.getTaskName()));
        loadImportUnit(state);
        updateControlStates();
        syncSelections();
        initializeControls();

        loadSelectedPath(state);
        loadOpLogText(state);
        // The saved flag is applied after the path and oplog text are loaded, and a true value
        // adds a trailing asterisk to the title.
        modified = (Boolean) state.get("unsavedChanges");
        titleItem.setText(titleOrDefault((String) state.get("taskName")) + (modified ? "*" : ""));
        // Once the saved connection is found, the tool lookup is refreshed and then the connection
        // selector is pointed at it.
        restoreConnection(state, conn -> {
            refreshConnection();
            connectionSource.setConnection(conn);
        });
    }

    /**
     * Resolves the mongorestore tool for the current connection into permissions, casting the
     * resolved value to RestoreTool, or clears it when no connection is selected.
     * getValidationErrors reports a missing executable while it is null, and refreshEnabledStates
     * runs on both paths.
     */
    private void refreshConnection() {
        var conn = getConnection();
        if (conn == null) {
            permissions = null;
        } else {
            permissions = (RestoreTool) new RestoreLocator(AppProperties.getInstance())
                    .lazyResolve(getShell(), conn.getConnectionInfo()).get();
        }
        refreshEnabledStates();
    }

    /**
     * Blank or null names fall back to the fixed heading, so a task with no name still gets a
     * readable tab title.
     */
    private static String titleOrDefault(String name) {
        return TextUtils.isBlank(name) ? "BSON Archive Import" : name;
    }

    /**
     * A null name leaves the box empty instead of failing.
     */
    private void setDatabaseName(String dbName) {
        databaseInput.setText(TextUtils.nullToEmpty(dbName));
    }

    private void setCollectionName(String collName) {
        collectionInput.setText(TextUtils.nullToEmpty(collName));
    }

    /**
     * An empty box gives an empty string, never null, so the task and the saved state never hold
     * null for this name.
     */
    public String getDatabaseName() {
        return databaseInput.getValueOptional().orElse("");
    }

    public String getCollectionName() {
        return collectionInput.getValueOptional().orElse("");
    }

    /**
     * Rebuilds importUnit from the widgets first, so the returned task carries the current
     * filters, archive and options, and binds it to the selected connection id. The task's own
     * database and collection names come from the raw text boxes even when a checkbox is off,
     * while the unit's filters follow the checkboxes.
     */
    private SourceObject createImportTask(String taskName) {
        rebuildImportUnit();
        SourceObject task = new SourceObject(taskName, null,
                getDatabaseName(), getCollectionName());
        task.setImportUnit(importUnit);
        task.setConnectionUUID(getConnectionId());
        return task;
    }

    /**
     * Lays out one column: toolbar, connection selector, import section, shared options, then the
     * BSON option panel. The task controller is built first because the toolbar takes it, and the
     * connection is set up before buildImportSection, whose drop handler selects connections.
     */
    private void buildUi(String taskName) {
        setLayout(LayoutBuilder.gridLayout().columns(1).margins(5, -1).build());
        setLayoutData(LayoutDataBuilder.layoutData()
                .grab(true, true).build());

        confirmDialogData = new TaskControllerBuilder()
                .withTaskName(taskName)
                .withErrors(scope -> getValidationErrors((TaskScope) scope))
                .withParentShell(getShell())
                .withTaskLookup(name -> createImportTask((String) name))
                .withOnSaved(savedTask -> { SourceObject task = (SourceObject) savedTask;
                    // The save callback can run after the heading has been disposed, and SWT
                    // throws when text is set on a disposed widget, so it is checked first.
                    if (!titleItem.isDisposed()) {
                        titleItem.setText(task.getName());
                    }
                    // A completed save clears the dirty flag, re-registers the tab with the saved
                    // task and notifies state listeners.
                    modified = false;
                    TabManager.getInstance().putTab(this, task);
                    notifyChanged();
                })
                .withOnExecute(() -> {
                    rebuildImportUnit();
                    // If the user declines the confirmation, nothing is run.
                    if (!JobConfirmations.confirmImportExecution(getShell(), 1)) {
                        return;
                    }
                    var task = createImportTask(confirmDialogData.getTaskName());
                    AppWindow.current().runConnectionTask((ConnectionBoundTask) task);
                })
                .build();
        restoreTarget = new TaskToolbar(this, SWT.NONE, confirmDialogData);
        restoreTarget.setItemsEnabled(true);

        initConnection(this, getConnectionId());
        refreshConnection();
        // A connection change updates the panel's connection, re-resolves the tool that validation
        // depends on, and notifies state listeners.
        connectionSource.addConnectionListener(conn -> {
            applyConnection(conn);
            refreshConnection();
            notifyChanged();
        });

        buildImportSection(this);
        createOptions();
        Label label = new Label(this, SWT.NONE);
        label.setText("BSON Options:");
        label.setLayoutData(LayoutDataBuilder.layoutData()
                .hint(0, 10).grab(true, false).build());
        Composite optionsPanel = createOptionsPanel(this);
        optionsPanel.setLayoutData(LayoutDataBuilder.layoutData()
                .padding(SWT.FILL,SWT.FILL).grab(true, false).build());

        // Sets the first title; the restore constructor later replaces it, adding an asterisk when
        // the saved state had unsaved changes.
        titleItem.setText(titleOrDefault(taskName));
    }

    /**
     * Keeps the rule that a collection filter applies only under a database filter. Unticking the
     * database checkbox disables and clears the collection checkbox, and the collection box is
     * enabled only when both are ticked. For example, with both ticked both boxes are enabled;
     * unticking the database then leaves both checkboxes off beyond the first and both boxes
     * disabled. Each call marks the tab modified, including calls made during setup.
     */
    void updateDatabaseControls() {
        boolean importToSpecificDatabase = databaseCheckbox.getSelection();
        databaseInput.setEnabled(importToSpecificDatabase);
        collectionCheckbox.setEnabled(importToSpecificDatabase);
        if (!importToSpecificDatabase && collectionCheckbox.getSelection()) {
            collectionCheckbox.setSelection(false);
        }
        collectionInput.setEnabled(
                collectionCheckbox.getSelection()
                && databaseCheckbox.getSelection());
        refreshEnabledStates();
        markModified();
    }

    /**
     * Enables the collection box from its own checkbox alone; that checkbox can be ticked only
     * while the database checkbox is, because updateDatabaseControls disables and clears it
     * otherwise.
     */
    void updateCollectionControls() {
        collectionInput.setEnabled(collectionCheckbox.getSelection());
        refreshEnabledStates();
        markModified();
    }

    /**
     * Builds the archive chooser and the two filter rows, wires their listeners, sets the starting
     * checkbox and box states from importUnit, and installs drag-and-drop so a database or
     * collection dropped on the filters fills them in.
     */
    private void buildImportSection(Composite parent) {
        Composite group = new Composite(parent, SWT.NONE);
        group.setLayout(LayoutBuilder.gridLayout().spacing(5, 5).build());
        group.setLayoutData(LayoutDataBuilder.layoutData().build());

        Label archiveTextLabel = new Label(group, SWT.NONE);
        archiveTextLabel.setLayoutData(LayoutDataBuilder.layoutData()
                .grab(true, false).span(2, 1).build());
        archiveTextLabel.setText("Select mongodump archive to import (mongorestore --archive):");

        archivePathInput = new FileChooser(
                group,
                value -> {
                    // A typed or chosen path goes only into restorePath; getArchivePath turns it
                    // into a Path when it is needed.
                    restorePath = value;
                    markModified();
                },
                this::chooseArchiveFile);
        archivePathInput.setLayoutData(LayoutDataBuilder.layoutData()
                .grab(true, false).build());

        DataSource source = importUnit.getSource();
        // A null source leaves the chooser empty.
        if (source != null) {
            archivePathInput.setPath(source.toString());
        }

        // The filter rows sit directly in parent as a two-column grid, a checkbox followed by its
        // text box in each row.
        Composite checksGroup = new FilterGroup(this, parent, SWT.NONE);
        checksGroup.setLayout(LayoutBuilder.compactGridLayout()
                .margins(0, 0)
                .columns(2).equalWidth(false).build());
        checksGroup.setLayoutData(LayoutDataBuilder.layoutData()
                .grab(true, false).build());
        databaseCheckbox = new Button(checksGroup, SWT.CHECK);
        databaseCheckbox.setText("Import data only for database ");
        registerCheckbox(databaseCheckbox, "filterDBCheck");
        databaseInput = new HintTextBox(checksGroup, "Type the database name or drag and drop");
        databaseInput.setLayoutData(LayoutDataBuilder.layoutData().grab(true, false).build());
        // Every edit recomputes the enabled states, marks the tab dirty and notifies state
        // listeners; the collection box below is wired the same way.
        databaseInput.addChangeListener(() -> {
            refreshEnabledStates();
            markModified();
            notifyChanged();
        });

        collectionCheckbox = new Button(checksGroup, SWT.CHECK);
        collectionCheckbox.setText("Import data only for collection ");
        registerCheckbox(collectionCheckbox, "filterCollectionCheck");
        collectionInput = new HintTextBox(checksGroup, "Type the collection name or drag and drop");
        collectionInput.setLayoutData(LayoutDataBuilder.layoutData().grab(true, false).build());
        collectionInput.addChangeListener(() -> {
            refreshEnabledStates();
            markModified();
            notifyChanged();
        });

        databaseCheckbox.addSelectionListener(new DatabaseCheckSelectionListener(this));
        collectionCheckbox.addSelectionListener(new OpenImportSelectionListener(this));

        // Holds true when the unit's URI option is blank.
        final boolean importUnitHasNoDbInUri = StringUtils.isBlank(importUnit.getOptions().getUri());
        // Starting states: the database checkbox is ticked only when the unit has a URI, and the
        // collection checkbox copies whether the collection box came out enabled, which needs an
        // empty database box, an empty collection box and a URI. The two update calls below then
        // reset each box's enablement from the checkboxes. For a default unit with a blank URI,
        // both checkboxes end unticked and both boxes and the collection checkbox end disabled.
        databaseInput.setEnabled(!databaseInput.getValueOptional().isPresent());
        collectionInput.setEnabled(databaseInput.isEnabled() && !collectionInput.getValueOptional().isPresent() && !importUnitHasNoDbInUri);
        databaseCheckbox.setSelection(!importUnitHasNoDbInUri);
        collectionCheckbox.setSelection(collectionInput.isEnabled());
        // Both updates mark the tab modified; the constructor resets modified afterwards.
        updateDatabaseControls();
        updateCollectionControls();

        // Only the first dropped item counts, and its connection becomes the selected target. A
        // database node ticks the database filter and fills its name; a collection node ticks both
        // filters and fills the parent database and the collection names. Any other node type
        // changes only the connection.
        Consumer<List> dropHandler = list -> {
            if (list.isEmpty()) {
                return;
            }
            SourceItem item = (SourceItem) list.get(0);
            connectionSource.selectConnection(item.getConnection().getConnectionInfo().getId());
            if (item instanceof t3.utils.tree.DatabaseNode) {
                databaseCheckbox.setSelection(true);
                updateDatabaseControls();
                databaseInput.setText(item.getName());
            } else if (item instanceof t3.utils.tree.CollectionNode) {
                String dbName = ((t3.utils.tree.CollectionNode) item).getParentDatabase().getName();
                String collName = item.getName();
                databaseCheckbox.setSelection(true);
                databaseInput.setText(dbName);
                updateDatabaseControls();
                collectionCheckbox.setSelection(true);
                updateCollectionControls();
                collectionInput.setText(collName);
            }
        };

        // Drops on the filter group use the text transfer type, and the HighlightingDropTarget
        // wrapper passes the dropped items to dropHandler.
        DropTarget dropTarget = new DropTarget(checksGroup, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
        dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
        dropTarget.addDropListener(new HighlightingDropTarget(checksGroup, dropHandler));

        // On Linux the text boxes also get the handler, so drops straight onto them are handled as
        // well as drops onto the group.
        if (Platform.isLinux()) {
            databaseInput.setDropHandler(dropHandler);
            collectionInput.setDropHandler(dropHandler);
        }
    }

    /**
     * Collects every problem rather than stopping at the first, and returns an empty list when
     * there is none. Names are checked only in enabled boxes, so a disabled filter is never
     * validated, and the namespace length check runs only when both enabled boxes have values. The
     * gzip check needs a resolved tool, so without one only the missing-executable message
     * appears.
     */
    private List getValidationErrors(TaskScope scope) {
        List messages = new ArrayList<>();
        if (getArchivePath() == null) {
            messages.add("No archive has been selected");
        }
        if (getConnectionUuid() == null) {
            messages.add("No target connection selected");
        }
        if (databaseInput.isEnabled()) {
            messages.addAll(PathMatcher.validateDatabaseName(databaseInput.getValueOptional().orElse("")));
        }
        if (collectionInput.isEnabled()) {
            messages.addAll(PathMatcher.validateCollectionName(collectionInput.getValueOptional().orElse("")));
        }
        if (databaseInput.isEnabled() && collectionInput.isEnabled()
                && databaseInput.getValueOptional().isPresent() && collectionInput.getValueOptional().isPresent()) {
            String ns = PathMatcher.validateNamespaceLength(databaseInput.getValueOptional().orElse(""), collectionInput.getValueOptional().orElse(""));
            // validateNamespaceLength gives an empty string when the combined name is acceptable,
            // and the message otherwise.
            if (!ns.isEmpty()) {
                messages.add(ns);
            }
        }
        if (permissions == null) {
            messages.add("No 'mongorestore' executable present");
        }
        if (supportsGzip() && permissions != null && !permissions.supportsFlag("--gzip")) {
            messages.add("The selected archive file is compressed but your mongodump executable does not support " +
                    " compression (the --gzip flag)");
        }
        return messages;
    }

    /**
     * Returns null for a blank restorePath or one that cannot be parsed. For example, with
     * user.home set to /home/u, the path dumps/a.agz becomes /home/u/dumps/a.agz, while an
     * absolute path is returned as parsed. Each call parses the text again.
     */
    private Path getArchivePath() {
        if (TextUtils.isBlank(restorePath)) {
            return null;
        }
        Path path = null;
        try {
            path = Paths.get(StringUtils.trimToEmpty(restorePath));
            // relative paths are resolved against the user's home directory
            if (!path.isAbsolute()) {
                String homeDir = System.getProperty("user.home");
                // Without a user.home property the relative path is returned as parsed.
                if (homeDir != null) {
                    path = Paths.get(homeDir, restorePath);
                }
            }
        } catch (Throwable e) {
            Logger.warn(e, "Illegal file path in BSON Import.");
        }
        return path;
    }

    @Override
    protected boolean supportsGzip() {
        // No archive path means no gzip; otherwise ArchiveUtils decides for the resolved file. The
        // result drives both the --gzip argument in rebuildImportUnit and the flag check in
        // validation.
        Path archivePath = getArchivePath();
        if (archivePath == null) {
            return false;
        }
        return ArchiveUtils.isGzipped(archivePath);
    }

    @Override
    public List getSourceSettingsList() {
        // A one-element list holding the current unit, so the tab always describes exactly one
        // import.
        return Collections.singletonList(importUnit);
    }

    /**
     * Returns the absolute path of the chosen file, or null when no file is chosen; the patterns
     * and labels are paired by position.
     */
    protected String chooseArchiveFile() {
        File file = SwtHelper.chooseFileDialog(getShell(),
                "Select mongodump archive to import",
                Optional.of(new String[] {"*.agz", "*.archive", "*"}),
                Optional.of(new String[] {"GZipped Archive File (*.agz)", "Archive File (*.archive)", "All Files (*.*)"}),
                Optional.empty());
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected boolean supportsUserRestore() {
        // Returns false while either collection widget is not yet built.
        if (collectionInput == null || collectionCheckbox == null) {
            return false;
        }
        // && binds tighter than ||, so this is true when the collection checkbox is unticked, or
        // when the box holds a value that is only whitespace. For example, ticked with orders
        // gives false, ticked with spaces gives true, and unticked gives true.
        return collectionInput.getValueOptional().isPresent()
                && collectionInput.getValueOptional().get().trim().isEmpty()
                || !collectionCheckbox.getSelection();
    }

    @Override
    protected boolean supportsOplogReplay() {
        // Returns false while any of the four widgets is not yet built.
        if (databaseInput == null || databaseCheckbox == null
                || collectionInput == null || collectionCheckbox == null) {
            return false;
        }
        // True only when neither filter restricts the restore: the database filter counts as off
        // when its box is empty or its checkbox unticked, and the collection filter when its box
        // is empty or its checkbox unticked or disabled. For example, database ticked with shop
        // gives false; database unticked gives true even with collection text left, because the
        // collection checkbox is then disabled.
        return (databaseInput.getValueOptional().orElse("").isEmpty() || !databaseCheckbox.getSelection())
                && (collectionInput.getValueOptional().orElse("").isEmpty()
                    || !collectionCheckbox.getSelection()
                    || !collectionCheckbox.isEnabled());
    }

    /**
     * The database named in the unit's --uri, or null when it names none.
     */
    private String getDefaultDatabaseName() {
        String uri = importUnit.getOptions().getUri();
        return StringUtils.isBlank(uri) ? null : new ConnectionString(uri).getDatabase();
    }

    /**
     * Starts from the URI's database and uses the typed one only when the database checkbox is
     * enabled and ticked; the collection is set under the same rule for its checkbox. A ticked
     * checkbox with an empty box gives null, which replaces the URI's database too. For example,
     * database ticked with shop, collection off and a gzipped archive at /d/x.agz give database
     * shop, no collection, and --archive /d/x.agz followed by --gzip after the unit's own
     * arguments.
     */
    private void rebuildImportUnit() {
        String db = getDefaultDatabaseName();
        if (databaseCheckbox.isEnabled() && databaseCheckbox.getSelection()) {
            db = databaseInput.getValueOptional().orElse(null);
        }
        String coll = null;
        if (collectionCheckbox.isEnabled() && collectionCheckbox.getSelection()) {
            coll = collectionInput.getValueOptional().orElse(null);
        }
        // Only the unit of this throwaway SourceObject is kept; its existing arguments are copied
        // and then extended.
        BsonImportUnit updatedUnit = new SourceObject("dummy", null, db, coll).getImportUnit();
        if (getArchivePath() != null) {
            updatedUnit.setSource(ExportFileLocation.fromPath(getArchivePath()));
        }
        List<CommandArgument> opts = new ArrayList<>(updatedUnit.getOptions().getArguments());
        if (getArchivePath() != null) {
            opts.add(new CommandArgument("--archive", getArchivePath().toString()));
        }
        if (supportsGzip()) {
            opts.add(new CommandArgument("--gzip"));
        }
        // Selected options are appended last, in the order allOptions yields them.
        allOptions().filter(OptionBase::isSelected)
                .forEach(item -> opts.add(item.getArgument()));
        // The new argument list replaces the unit's options, and the new unit then replaces
        // importUnit.
        updatedUnit.setOptions(new FormatArguments(opts));
        importUnit = updatedUnit;
    }

    /**
     * Writes the tab under the keys the restore constructor reads back, plus the base and
     * connection state. importUnit is saved as last rebuilt, not rebuilt here, so widget edits
     * made since then reach the state only through the other keys.
     */
    public final BsonArchiveImportTab2 buildSettings() {
        BsonArchiveImportTab2 settings = new BsonArchiveImportTab2();
        saveBaseState(settings);
        saveSelectedPath(settings);
        saveDatabase(settings);
        saveCollection(settings);
        saveImportUnit(settings);
        saveOpLogText(settings);
        // A null task name is left out, so a restored tab falls back to the default title.
        if (confirmDialogData.getTaskName() != null) {
            settings.put("taskName", confirmDialogData.getTaskName());
        }
        settings.put("unsavedChanges", modified);
        saveExtraState(settings);
        return settings;
    }

    private void saveSelectedPath(BsonArchiveImportTab2 settings) {
        // Guava's nullToEmpty stores a missing path as an empty string; the oplog text below is
        // stored the same way.
        settings.put("selectedPath", Strings.nullToEmpty(restorePath));
    }

    private void saveDatabase(BsonArchiveImportTab2 settings) {
        settings.put("database", getDatabaseName());
    }

    private void saveCollection(BsonArchiveImportTab2 settings) {
        settings.put("collection", getCollectionName());
    }

    private void saveOpLogText(BsonArchiveImportTab2 settings) {
        settings.put("opLogText", Strings.nullToEmpty(oplogLimitOption.getText()));
    }

    private void saveImportUnit(BsonArchiveImportTab2 settings) {
        // Stored as a map; loadImportUnit rebuilds it through ImportUnit.create with the
        // BSONImportUnit type name.
        settings.put("importUnit", importUnit.toMap());
    }

    private void loadImportUnit(BsonArchiveImportTab2 state) {
        Map map = (Map) state.get("importUnit");
        // A missing entry keeps the unit built during construction.
        if (map == null) {
            return;
        }
        importUnit = (BsonImportUnit) ImportUnit.create("BSONImportUnit", map);
    }

    private void loadSelectedPath(BsonArchiveImportTab2 state) {
        String path = (String) state.get("selectedPath");
        archivePathInput.setPath(path);
        // restorePath is set directly as well, since getArchivePath reads only that field.
        restorePath = path;
    }

    /**
     * Applies the same enablement rule as updateDatabaseControls, but without clearing the
     * collection checkbox or marking the tab modified, as a restore needs.
     */
    private void initializeControls() {
        databaseInput.setEnabled(databaseCheckbox.getSelection());
        collectionCheckbox.setEnabled(databaseCheckbox.getSelection());
        collectionInput.setEnabled(collectionCheckbox.getSelection() && databaseCheckbox.getSelection());
        refreshEnabledStates();
    }

    private void loadOpLogText(BsonArchiveImportTab2 state) {
        String text = (String) state.get("opLogText");
        oplogLimitOption.setText(text);
    }

    @Override
    public State getState() {
        // The state is rebuilt from the widgets on every call.
        return buildSettings();
    }

    private void finishCreate() {
        initialize();
    }

    private void setConnectionUuid(UUID connectionId) {
        setConnectionId(connectionId);
    }

    private void updateControlStates() {
        restoreBaseState();
    }

    private void notifyChanged() {
        fireStateChanged();
    }

    private void applyConnection(app.utils.connman.MongoConnection connection) {
        setConnection(connection);
    }

    private void registerCheckbox(org.eclipse.swt.widgets.Control control, String key) {
        bindStateKey(control, key);
    }

    private void saveBaseState(State state) {
        writeState(state);
    }

    private void saveExtraState(State state) {
        addConnectionInfo(state);
    }
}

package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.task.BSONFolderImportTask;
import app.task.ImportUnit;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.utils.CommandArgument;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import app.utils.connman.MongoConnection;
import t3.utils.export.BackupFolderScanner;
import t3.utils.export.DumpFile;
import t3.utils.export.ExportEntry;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.export.importunit.BsonImportUnit;
import app.utils.gui.FolderPicker;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.Severity;
import t3.utils.mongo.RestoreLocator;
import t3.tools.RestoreTool;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.swt.dock.DockItem;

/**
 * Represents a user interface that allows the user to restore an existing
 * MongoDB BSON backup folder. This is achieved by enumerating all BSON files
 * present in the folder and then showing them to the user as a list of
 * databases and collections.
 */
public final class BsonFolderImportTab extends RestoreOptionsPanel {

   /**
    * Holds swt components for source folder picking.
    */
   private FolderPicker folderPicker;

   /**
    * Holds all entries in the selected source folder.
    */
   List<ExportEntry> folderFiles = new ArrayList<>();

   /**
    * Indicates if the selected source folder contains compressed data.
    */
   private boolean compressed;

   /**
    * Shows the databases and collections found in the source folder.
    */
   private SourceTreePanel sourcesPanel;

   /**
    * An {@linkplain TabContainer} holding the sub-pages of this window.
    */
   private TabContainer tabFolder;

   /**
    * Holds an entry for every collection selected for restore along with the new
    * name it should have.
    */
   private List<BsonImportUnit> units;

   /**
    * Must match the type string returned by BsonFolderImportState.getType().
    */
   private static final String TYPE_NAME = "BsonFolderImportTab";

   /**
    * Creates a new import using the given preset values. To initialize the object
    * with a saved state, see {@linkplain #BsonFolderImportTab(BsonFolderImportState,
    * StateParams)}.
    *
    * @param parent           the swt parent component.
    * @param tabItem          the dock item this component belongs to.
    * @param importUnits      a list of import units to start with, or null.
    * @param taskName         a name for the import task, or null to use a default
    *                         name.
    * @param restoreFolder    the path of the folder holding the mongodump output.
    * @param targetConnection the id of the connection to import into.
    */
   public static BsonFolderImportTab create(final Composite parent, final DockItem tabItem,
         final List importUnits,
         final String taskName, final String restoreFolder, final UUID targetConnection) {
      // The constructor only builds widgets; initialize() is called on the finished tab here. The
      // state-restoring constructor does not go through this factory.
      final BsonFolderImportTab result = new BsonFolderImportTab(parent, tabItem, importUnits, taskName, restoreFolder,
            targetConnection);
      result.initialize();
      return result;
   }

   /**
    * Creates a new BSON import tab using the given values.
    *
    * @param parent           the swt parent component.
    * @param tabItem          the dock item this tab belongs to.
    * @param importUnits      a list of import units, or null.
    * @param taskName         a name to use for the import task.
    * @param restoreFolder    the folder holding the input files.
    * @param targetConnection the id of the connection to restore into.
    */
   private BsonFolderImportTab(final Composite parent, final DockItem tabItem, final List importUnits,
         final String taskName, final String restoreFolder, final UUID targetConnection) {
      super(parent, null);
      this.titleItem = tabItem;
      // Keeps titleItem pointing at the current dock item when the dock replaces it.
      this.titleItem.addItemChangeListener((s, item) -> this.setTitleItem(item));
      // A given list is assigned as is. A null list becomes an empty one, so later loops over
      // units need no null check.
      this.units = (importUnits == null) ? new ArrayList<>() : importUnits;

      // Set before buildUi(), which passes getTargetConnection() to initConnection().
      this.setConnectionId(targetConnection);

      // Must be set before buildUi(). That call puts this path into the folder picker and loads it
      // with setSourceFolder(..., true).
      this.restorePath = restoreFolder;

      buildUi(taskName);

      // setSourceFolder() inside buildUi() sets modified to true, so it is reset here and a fresh
      // tab starts unmodified.
      modified = false;
   }

   /**
    * Creates a new BSON folder import tab using the given state object.
    *
    * @param state  the state object to restore the unit from.
    * @param params initialization parameters for the unit.
    */
   BsonFolderImportTab(final BsonFolderImportState state, final StateParams params) {
      // Units and connection are passed as null here. readUnits() and loadConnection() below fill
      // them from the state.
      this((Composite) params.get("parent"), (DockItem) params.get("tabItem"), null,
            (String) state.get("taskName"), (String) state.get("sourceFolder"), null);

      // Registered before the saved units are read. createTask() therefore builds units from the
      // tree as buildUi() loaded it from "sourceFolder".
      TabManager.getInstance().putTab(this, createTask(this.confirmDialogData.getTaskName()));

      // readUnits() reloads the tree with triggerReset true, so check states and target names come
      // from the saved units.
      readUnits(state);
      rebuildView();

      syncSelections();
      // Runs after the tree is rebuilt. It only sets the picker and restorePath and does not
      // revalidate the folder.
      readSelectedPath(state);
      readTabIndex(state);

      // The state must hold "unsavedChanges"; a missing value unboxes null and throws
      // NullPointerException.
      modified = (Boolean) state.get("unsavedChanges");
      // A trailing "*" marks unsaved changes in the tab title.
      this.titleItem.setText(titleOrDefault((String) state.get("taskName")) + (modified ? "*" : ""));

      // The mongorestore lookup and the connection selector are refreshed only once the saved
      // connection has been resolved.
      loadConnection(state, connection -> {
         refreshRestoreTool();
         this.connectionSource.setConnection(connection);
      });
   }

   /**
    * Refreshes the cached {@linkplain #permissions} object.
    */
   private void refreshRestoreTool() {
      final MongoConnection connection = getConnection();
      // Without a connection there is no mongorestore to resolve. collectErrors() then reports the
      // missing executable.
      if (connection == null) {
         this.permissions = null;
      } else {
         this.permissions = (RestoreTool) new RestoreLocator(AppProperties.getInstance()).lazyResolve(this.getShell(),
               connection.getConnectionInfo()).get();
      }
      // Enabled states depend on permissions, so they are refreshed after every change to it.
      this.refreshEnabledStates();
   }

   /**
    * Creates a default title to use for a tab if a given name is blank.
    * 
    * @param name the user-defined name.
    * @return the resolved tab name.
    */
   private static String titleOrDefault(String name) {
      // Blank names fall back to the fixed default title.
      if (TextUtils.isBlank(name)) {
         name = "BSON Folder Import";
      }
      return name;
   }

   // -------------------------- UI methods

   /**
    * Builds the user interface of this tab.
    *
    * @param taskName the name for the task to show on the UI.
    */
   private void buildUi(final String taskName) {
      setLayout(LayoutBuilder.create().numColumns(1).spacing(5, SWT.DEFAULT).build());
      setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

      confirmDialogData = new TaskControllerBuilder()
            .withTaskName(taskName).withErrors(scope -> collectErrors((TaskScope) scope))
            .withParentShell(this.getShell()).withTaskLookup(name -> createTask((String) name))
            .withOnSaved(savedTask -> { BSONFolderImportTask task = (BSONFolderImportTask) savedTask;
               // The tab may already be closed when the save completes.
               if (!titleItem.isDisposed()) {
                  titleItem.setText(task.getName());
               }
               modified = false;
               // Re-registers the tab with the saved task so the tab manager holds the saved name.
               TabManager.getInstance().putTab(this, task);
               notifyChanged();
            }).withOnExecute(() -> {
               // Units are rebuilt first so the confirmation shows the count the task will
               // actually run.
               rebuildUnits();
               final int unitCount = units.size();
               if (!JobConfirmations.confirmImportExecution(this.getShell(), unitCount)) {
                  // A declined confirmation returns without starting the task.
                  return;
               }
               AppWindow.current().runConnectionTask(createTask(this.confirmDialogData.getTaskName()));
            }).build();
      restoreTarget = new TaskToolbar(this, SWT.NONE, confirmDialogData);
      restoreTarget.setItemsEnabled(true);

      initConnection(this, this.getTargetConnection());
      // Resolves mongorestore for the initial connection before any change listener exists.
      refreshRestoreTool();
      this.connectionSource.addConnectionListener(connection -> {
         applyConnection(connection);
         refreshRestoreTool();
         notifyChanged();
      });

      // The folder picker is built before the source tabs, but setSourceFolder() below needs both.
      // It clears the picker on error and reloads sourcesPanel.
      buildFolderSelector(this);

      createOptions();

      buildSourcesTabs(this);
      // With triggerReset true the tree takes its selection from the units passed to the
      // constructor instead of checking everything. An empty path is ignored.
      setSourceFolder(this.restorePath, true);

      this.titleItem.setText(titleOrDefault(taskName));
   }

   /**
    * Builds the upper part of the user interface.
    *
    * @param parent the swt parent component.
    */
   private void buildFolderSelector(final Composite parent) {
      final Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(LayoutBuilder.create().margins(5, 5).numColumns(1).build());
      composite.setLayoutData(LayoutDataBuilder.create().build());

      final Label label = new Label(composite, SWT.NONE);
      label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      label.setText("Select mongodump folder to import:");

      // A folder chosen here loads with triggerReset false, so every entry in it starts checked.
      folderPicker = new FolderPicker(composite, path -> notifyChanged(), path -> {
         setSourceFolder(path, false);
         markModified();
      }, this::pickSourceFolder);
      folderPicker.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
      folderPicker.setPath(this.restorePath);
   }

   /**
    * Performs a series of validation checks on the current user interface and
    * returns the resulting validation errors (if any);
    *
    * @param task not used.
    * @return a list of found errors, or no entry if no errors were found.
    */
   private List<String> collectErrors(final TaskScope task) {
      // Keeps units in step with the tree whenever errors are collected.
      rebuildUnits();
      final List<String> result = new ArrayList<>();

      if (this.getTargetConnection() == null) {
         result.add("No target connection selected");
      }
      if (this.permissions == null) {
         result.add("No 'mongorestore' executable present");
      }
      // Only checked when mongorestore was found; the missing executable is already reported
      // above.
      if (supportsGzip() && permissions != null) {
         if (!permissions.supportsFlag("--gzip")) {
            result.add(
                  "The selected archive file is compressed but your mongodump executable does not support  compression (the --gzip flag)");
         }
      }

      // This call also refills folderFiles and updates compressed, so gzip and oplog checks
      // elsewhere see the current folder.
      final String validSource = validateSourceFolder(this.restorePath);
      if (!validSource.isEmpty()) {
         result.add(validSource);
      }

      // Only the first problem found in the tree is reported.
      final String sourceError = this.sourcesPanel.validationError();
      if (!sourceError.isEmpty()) {
         result.add(sourceError);
      }
      return result;
   }

   /**
    * Resolves the {@linkplain Path} instance for the selected restore folder.
    *
    * @return a path reference, may not exist.
    */
   private Path resolveSourcePath() {
      Path result = Paths.get(this.restorePath);
      // Relative paths are resolved against the working directory, for example "dump" becomes
      // "<user.dir>/dump". Without that property the path stays relative.
      if (!result.isAbsolute()) {
         final String workDir = System.getProperty("user.dir");
         if (workDir != null) {
            result = Paths.get(workDir, this.restorePath);
         }
      }
      return result;
   }

   /**
    * Indicates if the selected source folder contains compressed data.
    */
   @Override
   protected boolean supportsGzip() {
      return this.compressed;
   }

   @Override
   public List getSourceSettingsList() {
      return this.units;
   }

   /**
    * Collects the source/target descriptors of all current units, keyed by their
    * source namespace.
    */
   final Map<String, SourceTargetDescriptor> collectSelectedFormats() {
      // Keeps unit order. If two descriptors share a source namespace, the later one replaces the
      // earlier.
      final Map<String, SourceTargetDescriptor> result = new LinkedHashMap<>();
      for (final BsonImportUnit unit : this.units) {
         for (final SourceTargetDescriptor desc : (List<SourceTargetDescriptor>) unit.getDescriptors()) {
            result.put(desc.getSourceNamespace(), desc);
         }
      }
      return result;
   }

   /**
    * Opens a directory picker and returns the selected folder.
    *
    * @return the absolute path to a directory on the local file system, or null.
    */
   protected String pickSourceFolder() {
      return SwtHelper.chooseDirectoryDialog(this.getShell(), "Select mongodump folder", Optional.empty());
   }

   /**
    * Checks the given folder and lists its dump entries into
    * {@linkplain #folderFiles}.
    *
    * @param folder the folder to check.
    * @return an error message, or an empty string if the folder is usable.
    */
   final String validateSourceFolder(final String folder) {
      // Cleared first, so any failure below leaves folderFiles empty. compressed keeps its
      // previous value on early returns.
      this.folderFiles.clear();
      // A null folder is treated as empty, and surrounding whitespace is ignored.
      final String folderPath = Strings.nullToEmpty(folder) //
            .trim();
      if (folderPath.isEmpty()) {
         return "Please select a directory";
      }

      // Resolved against the working directory and normalized; the messages below show this
      // normalized path.
      final Path sourceDirectory = Paths.get(new File(folderPath).getAbsolutePath()).normalize();
      final File dumpFolderFile = sourceDirectory.toFile();
      // Checks run in order existence, readability, directory, and only the first failure is
      // returned.
      if (!dumpFolderFile.exists()) {
         return "Directory does not exist: " + sourceDirectory;
      } else if (!dumpFolderFile.canRead()) {
         return "You don't have read permission for " + sourceDirectory;
      } else if (!dumpFolderFile.isDirectory()) {
         return "The selected path already exists and is not a directory.";
      }
      try {
         // The scanner gets the trimmed input path, not the normalized one.
         folderFiles.addAll(BackupFolderScanner.listEntries(folderPath));
      } catch (final IOException e) {
         return "Error reading directory: " + e.getMessage();
      }

      if (folderFiles.isEmpty()) {
         return "The selected folder does not seem to contain any " //
               + "mongodump exported data.\n\n" //
               + "mongodump folders have the following structure:\n\n" //
               + "|___ mongodump_root_folder\n" //
               + "       |\n" //
               + "       |___ first_database\n" //
               + "       |      |___ one_collection.bson\n" //
               + "       |      |___ one_collection.metadata.json\n" //
               + "       |\n" //
               + "       |___ second_database (optional)\n" //
               + "       |      |___ another_collection.bson\n" //
               + "       |      |___ another_collection.metadata.json\n" //
               + "       |\n" //
               + "       |___ oplog.bson (optional)\n\n" //
               + "Please select a mongodump root folder.";
      }

      // distinct() leaves one value when all entries agree. For example [true, true, false] gives
      // [true, false], size 2, and is rejected.
      final List<Boolean> compressionTypes = folderFiles.stream().map(ExportEntry::isPartitioned)
                                                        .distinct()
                                                        .collect(Collectors.toList());
      if (compressionTypes.size() != 1) {
         return "The selected directory contains both compressed and uncompressed data.";
      }
      // Only set once every entry agrees on compression.
      compressed = compressionTypes.get(0);

      // Skipped while permissions is null, since collectErrors() reports the missing executable on
      // its own.
      if (compressed && (permissions != null && !permissions.supportsFlag("--gzip") //
      )) {
         return "The selected directory has compressed data" //
               + " but your mongorestore executable does not support" //
               + " compression (the --gzip flag)";
      }

      return "";
   }

   @Override
   protected boolean supportsUserRestore() {
      // User restore needs at least one database that can be imported as a whole.
      return this.sourcesPanel.importableDatabases().count() > 0;
   }

   @Override
   protected boolean supportsOplogReplay() {
      // Oplog replay needs at least one folder entry and the entire tree checked and unchanged.
      return folderFiles.stream().anyMatch(ExportEntry::isFolder)
            && this.sourcesPanel.allSelectedValid();
   }

   /**
    * Indicates if the whole source folder can be restored as a single unit.
    *
    * @return true if users are not restored and all items are selected and
    *         unchanged.
    */
   private boolean allUnitsSelected() {
      return !this.restoreUsersOption.isSelected() && this.sourcesPanel.allSelectedValid();
   }

   /**
    * Creates the internal list of units using the currently selected format
    * options.<br>
    * This needs to be called to before any operation that requires a current list
    * of units, like validation or task generation.
    */
   private void rebuildUnits() {
      // In the whole-folder branch this list is extended directly. Each per-node unit below gets
      // its own copy, so the --db and --collection added by createUnit() stay with one unit.
      final List addArgs = getGeneralArgs();
      if (allUnitsSelected()) {
         addArgs.addAll(getUserArgs());
         addArgs.addAll(getOplogArgs());
         // Everything checked and unchanged, without user restore: a single unit restores the
         // whole folder, with user and oplog arguments.
         this.units = Collections
               .singletonList(createUnitForPath(resolveSourcePath(), new FormatArguments(addArgs),
                     sourcesPanel.selectedUnits().collect(Collectors.toList())));

      } else {
         final List<BsonImportUnit> result = new ArrayList<>();
         sourcesPanel.importableUnits().forEach(node -> {
            final FormatArguments args = new FormatArguments(new ArrayList<>(addArgs));
            final BsonImportUnit unit = createUnit(args, node);
            // User arguments are only appended for units that report themselves valid.
            if (unit.isValid()) {
               args.addAll(getUserArgs());
            }
            result.add(unit);
         });
         this.units = result;
      }
   }

   /**
    * Creates a unit that will restore the given ImportNode object.
    *
    * @param args the format args to use.
    * @param node the node to use.
    * @return a BSON import unit.
    */
   private BsonImportUnit createUnit(final FormatArguments args, final ImportNode node) {
      final Path source = node.getSource();
      List sources;
      // A database node restores all its children under --db <name>. A collection node adds --db
      // <parent> --collection <name>, for example --db shop --collection users. The names are the
      // node's current, possibly renamed, names.
      if (node instanceof DatabaseNode) {
         final String dbName = node.getName();
         sources = ((DatabaseNode) node).getChildren().stream() //
               .map(CollectionNode::toFormatOptions)
               .collect(Collectors.toList());
         args.add(new CommandArgument("--db", dbName));
      } else if (node instanceof CollectionNode) {
         final String dbName = node.getParent().getName();
         final String name = node.getName();
         sources = Collections.singletonList(((CollectionNode) node).toFormatOptions());
         args.add(new CommandArgument("--db", dbName));
         args.add(new CommandArgument("--collection", name));
      } else {
         // Only database and collection nodes can become units.
         throw new IllegalArgumentException("treeNode");
      }
      return new BsonImportUnit(source, args, sources);
   }

   /**
    * Sets the source folder for this restore operation to the given folder.
    *
    * @param path         the folder holding the backup's file entries.
    * @param triggerReset indicates if the tree element should be forcefully
    *                     reloaded.
    */
   private void setSourceFolder(final String path, final boolean triggerReset) {
      // A null or empty path keeps the previous folder and tree.
      if (Strings.isNullOrEmpty(path)) {
         return;
      }
      final String error = validateSourceFolder(path);
      if (!error.isEmpty()) {
         // On error restorePath and the tree keep their previous values and only the picker is
         // cleared.
         MessageDialogs.showSeverityMessage(this.getShell(), Severity.ERROR, "Error", error);
         folderPicker.clear();
         return;
      }

      this.restorePath = path;
      this.sourcesPanel.reloadTree(triggerReset);

      modified = true;
      this.markModified();
   }

   /**
    * Creates the {@linkplain BSONFolderImportTask} instance that will perform this
    * import action.
    *
    * @param taskName the task name to use.
    * @return a task instance that can perform the import.
    */
   private BSONFolderImportTask createTask(final String taskName) {
      // Units are rebuilt so the task always reflects the current tree and options.
      rebuildUnits();
      final BSONFolderImportTask result = new BSONFolderImportTask(taskName);
      result.setSourceFolder(this.restorePath);
      result.setImportUnits(this.units);
      result.setConnectionUUID(this.getTargetConnection());
      return result;
   }

   private BsonImportUnit createUnitForPath(final Path source, final FormatArguments args,
         final List<CollectionNode> selectedUnits) {
      final List units = new ArrayList<>();
      for (final CollectionNode unit : selectedUnits) {
         units.add(unit.toFormatOptions());
      }
      return new BsonImportUnit(source, args, units);
   }

   /**
    * Creates the tabs showing file selector and options.
    *
    * @param parent the swt parent for the two tabs.
    */
   private void buildSourcesTabs(final Composite parent) {
      this.tabFolder = new TabContainer(parent, true);
      this.tabFolder.setLayoutData(LayoutDataBuilder.createFill().minSize(4, 4).grab(true, true).build());

      // Switching tabs counts as a change so listeners refresh.
      this.tabFolder.addSelectionListener(new RefreshOnSelectListener(this));

      // sourcesPanel must exist before setSourceFolder() is called in buildUi().
      this.sourcesPanel = new SourceTreePanel(this, this.tabFolder);
      this.tabFolder.addItem("Import sources", this.sourcesPanel);
      this.tabFolder.addItem("BSON options", createOptionsPanel(this.tabFolder));

      this.sourcesPanel.setFocus();
   }

   // -------------------------- State management

   /**
    * Saves the current state of this restore unit to a state object.
    *
    * @return The state object for this panel.
    */
   public final BsonFolderImportState saveState() {
      final BsonFolderImportState stateMap = new BsonFolderImportState();
      // Units are rebuilt before writing so the saved units match the tree.
      rebuildUnits();
      writeGeneralOptions(stateMap);

      // Also copies the picker path into restorePath. It runs before "sourceFolder" is written, so
      // both keys hold the same path.
      writeSelectedPath(stateMap);
      writeUnits(stateMap);

      // A null task name is left out of the state.
      if (this.confirmDialogData.getTaskName() != null) {
         stateMap.put("taskName", this.confirmDialogData.getTaskName());
      }

      stateMap.put("unsavedChanges", this.modified);
      stateMap.put("sourceFolder", this.restorePath);

      writeOplogOptions(stateMap);
      writeTabIndex(stateMap);
      return stateMap;
   }

   /**
    * Writes all units this tab has configured to a state object.
    *
    * @param state the state object to fill.
    */
   private void writeUnits(final BsonFolderImportState state) {
      // No units means no "unit" key; readUnits() treats a missing key as no units.
      if (this.units == null || this.units.isEmpty()) {
         return;
      }
      final List units = new ArrayList<>();
      for (final BsonImportUnit unit : this.units) {
         units.add(unit.toMap());
      }
      state.put("unit", units);
   }

   /**
    * Reads and registers all units from a previous state.
    *
    * @param state the state object holding defined units.
    */
   private void readUnits(final BsonFolderImportState state) {
      final List<Map> units = (List<Map>) state.get("unit");
      if (units == null) {
         return;
      }
      final List<BsonImportUnit> result = new ArrayList<>();
      for (final Map unitData : units) {
         BsonImportUnit unit;
         try {
            // Entries that fail with IllegalStateException are logged and skipped. Other
            // exceptions propagate.
            unit = (BsonImportUnit) ImportUnit.create("BSONImportUnit", unitData);
         } catch (final IllegalStateException e) {
            Logger.error(e, "Cannot read Task Unit from map!");
            continue;
         }
         result.add(unit);
      }
      this.units = result;
      // Reloads with triggerReset true so the tree's checks and target names follow the units just
      // read.
      this.sourcesPanel.reloadTree(true);
   }

   /**
    * Extracts the currently selected file path from the folder selector that the
    * user must use.
    *
    * @param state the state map to store the path to.
    */
   private void writeSelectedPath(final BsonFolderImportState state) {
      this.restorePath = this.folderPicker.getPath();
      state.put("selectedPath", Strings.nullToEmpty(this.restorePath));
   }

   /**
    * Reads the selected import path from a given state.
    *
    * @param state the state to read from.
    */
   private void readSelectedPath(final BsonFolderImportState state) {
      final String input = (String) state.get("selectedPath");
      this.folderPicker.setPath(input);
      this.restorePath = input;
   }

   /**
    * Writes the index of the tab currently shown for the user interface to the
    * given state object.
    *
    * @param state the state to store the index to.
    */
   private void writeTabIndex(final BsonFolderImportState state) {
      state.put("tabSelectionIndex", this.tabFolder.getSelectionIndex());
   }

   /**
    * Reads the index of the user interface tab that should be active.
    *
    * @param state the state to read the index from.
    */
   private void readTabIndex(final BsonFolderImportState state) {
      // The state must hold "tabSelectionIndex"; a missing value unboxes null and throws
      // NullPointerException.
      this.tabFolder.setSelection((Integer) state.get("tabSelectionIndex"));
   }

   @Override
   public State getState() {
      return this.saveState();
   }


   private UUID getTargetConnection() {
      return getConnectionId();
   }

   private void rebuildView() {
      restoreBaseState();
   }

   private void loadConnection(State state, java.util.function.Consumer<app.utils.connman.MongoConnection> action) {
      withConnection(state, action);
   }

   void notifyChanged() {
      fireStateChanged();
   }

   private void applyConnection(app.utils.connman.MongoConnection connection) {
      setConnection(connection);
   }

   private void writeGeneralOptions(State state) {
      writeState(state);
   }

   private void writeOplogOptions(State state) {
      addConnectionInfo(state);
   }
}

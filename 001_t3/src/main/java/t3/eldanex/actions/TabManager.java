/*
 * Keeps at most one dock tab per saved task and opens the right kind of tab for each task type. A
 * bidirectional map links each task's name-and-type key to the panel showing it, so a repeat
 * request brings the existing tab forward instead of opening a second one. Most open methods
 * follow the same order. They check for an existing tab, then check a licence feature where one
 * applies, add a dock item in the focused folder, build the panel, set and select it, and finally
 * register a dispose listener and the key. The SQL-based tabs first try to reopen their saved SQL
 * connection asynchronously, then build the tab on the UI thread once that attempt succeeds or
 * fails.
 */
package t3.eldanex.actions;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Control;

import t3.compare2.ComparisonTab;
import t3.eldanex.sqlmigration.MigrationFromSqlTab;
import t3.eldanex.fieldtree.DataMaskingTab;
import t3.eldanex.fieldtree.MaskingJob;
import t3.eldanex.reschema.ReschemaEditor;
import t3.eldanex.editors.MigrationToSqlTab;
import t3.veltavio.jdbc.SqlConnection;
import app.task.CollectionImportTask;
import app.task.CsvImportTask;
import app.task.DataCompareTask;
import app.task.DataMaskingTask;
import app.task.ExportTask;
import app.task.BSONFolderImportTask;
import app.task.JsonImportTask;
import app.task.MigrationFromSqlObject;
import app.task.MigrationToSqlObject;
import app.task.SchemaObject;
import app.task.SourceObject;
import app.task.SqlImportTask;
import app.task.Task;
import t3.tasks.ui.RefreshableTab;
import t3.utils.AppLicense;
import t3.utils.Feature;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionManager;
import t3.utils.export.importunit.ExportContext;
import t3.utils.export.collectionimport.BsonArchiveImportTab;
import t3.utils.export.collectionimport.CollectionImportTab;
import t3.utils.export.collectionimport.CsvImportTab;
import t3.utils.export.collectionimport.BsonFolderImportTab;
import t3.utils.export.collectionimport.JsonImportTab;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.tab.ExportTab;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.dataset.SqlMigrationJob;
import t3.utils.widgets.SwtHelper;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.swt.dock.DockItem;
import t3.utils.al.tabs.DockManager;
import t3.utils.swtutil.widgets.EditorContext;
import app.utils.connman.ConnectionLogger;

public class TabManager {

  /**
   * The single shared manager, created lazily by getInstance and kept for the life of the class.
   */
  private static TabManager instance;
  /**
   * The window whose dock manager gets every tab this class opens, captured once at construction.
   */
  private AppWindow appWindow;
  /**
   * A raw BiMap from a task's getNameAndType() Pair to the ComposablePanel showing it. Because it
   * is a BiMap, each panel belongs to exactly one key, and inverse() finds an entry by panel.
   * Guava's HashBiMap throws if a value is put under a second key while still bound to another.
   */
  private BiMap tabsByKey;

  private TabManager() {
    appWindow = AppWindow.current();
    tabsByKey = HashBiMap.create();
  }

  /**
   * The first call builds the manager, so it binds to whatever AppWindow.current() returns at that
   * moment. Later calls return the same object.
   */
  public static TabManager getInstance() {
    if (instance == null) {
      instance = new TabManager();
    }
    return instance;
  }

  /**
   * True whenever a key equal to the task's pair is recorded, even if the dock no longer shows
   * that panel; focusExistingTab makes that second check.
   */
  public boolean hasTab(Task task){
    return tabsByKey.containsKey(task.getNameAndType());
  }

  /**
   * Brings a panel the dock still holds to the front by selecting its content and giving it focus.
   * A panel the dock cannot find is left untouched.
   */
  private void closeTab(ComposablePanel tab){
    DockItem item = appWindow.getWindowManager().findTab(tab);
    if(item != null){
      appWindow.getWindowManager().selectContent(tab);
      tab.setFocus();
    }
  }
  /**
   * Returns true when a tab for this task's key is already open and has been brought forward, so
   * the caller should stop. A tab the dock no longer holds (closed without being disposed) is
   * forgotten, so the task opens again.
   */
  public boolean focusExistingTab(Task task){
    if (hasTab(task)) {
      // The cast is needed because the map is raw, so get returns Object.
      ComposablePanel tab = (ComposablePanel) tabsByKey.get(task.getNameAndType());
      if (appWindow.getWindowManager().findTab(tab) != null) {
        closeTab(tab);
        return true;
      }
      tabsByKey.remove(task.getNameAndType());
    }
    return false;
  }

  // Registers a new tab, or re-keys a known tab whose task key has changed.
  public void putTab(ComposablePanel tab, Task task) {
    // Looks the panel up by value. A null key means this panel has never been registered.
    Pair key = (Pair) tabsByKey.inverse().get(tab);
    if(key == null){
      tabsByKey.put(task.getNameAndType(), tab);
      // The dispose listener is only added on first registration, so a re-keyed panel keeps
      // exactly one listener.
      removeOnDispose((Control)tab);
    } else{
      Pair newKey =  task.getNameAndType();
      // Example: a task whose key changes from K1 to K2 loses the K1 entry and gains K2 pointing
      // to the same panel. An equal key leaves the map untouched.
      if(!key.equals(newKey)){
        // The old entry is removed first, because putting the same panel under K2 while K1 still
        // holds it would bind one value to two keys, which HashBiMap rejects.
        tabsByKey.remove(key);
        tabsByKey.put(newKey, tab);
      }
    }
  }

  private void removeOnDispose(Control control) {
    // Removes the entry by panel when the control is disposed. Closing a tab therefore frees its
    // key, and a later request for that task builds a new tab.
    control.addDisposeListener(event -> tabsByKey.inverse().remove(control));
  }

  /**
   * Opens an ExportTab for the task. The panel loads the object returned by exportTask.copy(),
   * while the dock title and the map key come from the task passed in.
   */
  public void openTableTab(ExportTask exportTask) {
    if (focusExistingTab(exportTask)) {
      return;
    }

    DockManager windowManager = appWindow.getWindowManager();
    EditorContext editorContext = windowManager.getFocusedFolder();
    // The dock item must exist before the panel, because ExportTab.create takes it as an argument.
    DockItem tabItem = windowManager.addTab(editorContext, false);
    tabItem.setShowClose(true);

    ExportTab workspaceTab = null;
    Task config = exportTask.copy();

    workspaceTab = ExportTab.create(editorContext, tabItem, exportTask.getName());

    workspaceTab.loadTask((ExportTask)config);

    tabItem.setText(exportTask.getName());
    tabItem.setControl(workspaceTab);
    appWindow.getWindowManager().selectTab(tabItem);
    appWindow.updateActions(appWindow.getShell());

    // Registration comes last, so if any earlier step throws, no key is left pointing at a
    // half-built panel.
    removeOnDispose(workspaceTab);
    tabsByKey.put(exportTask.getNameAndType(), workspaceTab);
  }

  public void openSchemaTab(SchemaObject schemaObject) {
    if (focusExistingTab(schemaObject)) {
      return;
    }
    // This runs after the existing-tab lookup, so an editor that is already open is brought
    // forward without consulting the licence. A false result stops before any dock item is added.
    if (!AppLicense.requireFeature(appWindow.getShell(), Feature.RESCHEMA))
      return;

    DockManager windowManager = appWindow.getWindowManager();
    EditorContext editorContext = windowManager.getFocusedFolder();
    DockItem tabItem = windowManager.addTab(editorContext, false);
    tabItem.setShowClose(true);

    ReschemaEditor editor = null;
    // The editor loads the SchemaObject from getReschemaTask(), while the title and the key use
    // the outer schemaObject.
    SchemaObject schema = schemaObject.getReschemaTask();

    editor = ReschemaEditor.create(editorContext, tabItem, schemaObject.getName());

    editor.loadTask(schema);

    tabItem.setText(schemaObject.getName());
    tabItem.setControl(editor);
    appWindow.getWindowManager().selectTab(tabItem);
    appWindow.updateActions(appWindow.getShell());

    removeOnDispose(editor);
    tabsByKey.put(schemaObject.getNameAndType(), editor);
  }

  public void openScriptTab(CsvImportTask scriptTask) {
    if (focusExistingTab(scriptTask)) {
      return;
    }

    DockManager windowManager = appWindow.getWindowManager();
    EditorContext editorContext = windowManager.getFocusedFolder();
    DockItem tabItem = windowManager.addTab(editorContext, false);
    tabItem.setShowClose(true);

    CsvImportTab workspaceTab = null;
    CsvImportTask config = null;

    // The panel is built from the copy and that copy's CSV import unit; the dock title and the key
    // still use scriptTask.
    config = (CsvImportTask) scriptTask.copy();

    workspaceTab = CsvImportTab.create(editorContext, tabItem, config.getName(), config.getCsvImportUnit());

    tabItem.setText(scriptTask.getName());
    tabItem.setControl(workspaceTab);
    appWindow.getWindowManager().selectTab(tabItem);
    appWindow.updateActions(appWindow.getShell());

    removeOnDispose(workspaceTab);
    tabsByKey.put(scriptTask.getNameAndType(), workspaceTab);
  }

  public void openExportTab(CollectionImportTask importTask) {
    if (focusExistingTab(importTask)) {
      return;
    }

    EditorContext editorContext = appWindow.getWindowManager().getFocusedFolder();
    // Here the dock manager comes from the focused folder's context rather than straight from
    // appWindow, and that same manager both adds and selects the item.
    DockManager windowManager = editorContext.getDockManager();
    DockItem tabItem = windowManager.addTab(editorContext, false);
    tabItem.setShowClose(true);

    CollectionImportTab workspaceTab = CollectionImportTab.fromSavedConfig(editorContext, tabItem, importTask.getName(), importTask.getCollectionImportUnit());

    tabItem.setText(importTask.getName());
    tabItem.setControl(workspaceTab);
    windowManager.selectTab(tabItem);
    appWindow.updateActions(appWindow.getShell());

    removeOnDispose(workspaceTab);
    tabsByKey.put(importTask.getNameAndType(), workspaceTab);
  }

  public void openBulkTab(JsonImportTask importTask) {
    if (focusExistingTab(importTask)) {
      return;
    }

    EditorContext editorContext = appWindow.getWindowManager().getFocusedFolder();
    DockManager windowManager = editorContext.getDockManager();
    DockItem tabItem = windowManager.addTab(editorContext, false);
    tabItem.setShowClose(true);

    // The JSON import panel receives every import unit of the task at once, under the task's name.
    JsonImportTab workspaceTab = JsonImportTab.createFromSources(editorContext, tabItem, importTask.getName(), importTask.getImportUnits());

    tabItem.setText(importTask.getName());
    tabItem.setControl(workspaceTab);
    windowManager.selectTab(tabItem);
    appWindow.updateActions(appWindow.getShell());

    removeOnDispose(workspaceTab);
    tabsByKey.put(importTask.getNameAndType(), workspaceTab);
  }

  public void openDataMaskingTab(DataMaskingTask task) {
    if (focusExistingTab(task)) {
      return;
    }
    if (!AppLicense.requireFeature(appWindow.getShell(), Feature.DATA_MASKING))
      return;

    // The tab is given the job returned by copy() rather than the task's own job; the name and key
    // still come from the task.
    MaskingJob masker = task.getJob().copy();
    String name = task.getName();

    // A source connection missing from the connection manager only produces an error dialog; the
    // tab is still built afterwards.
    if (ConnectionManager.getInstance().findConnection(masker.getSourceConnectionId()) == null) {
      MessageDialogs.showError(appWindow.getShell(), "Failed to retrieve connection",
          "This connection is not saved in the connection manager.");
    }

    EditorContext editorContext = appWindow.getWindowManager().getFocusedFolder();
    DockItem tabItem = appWindow.getWindowManager().addTab(editorContext, false);
    tabItem.setShowClose(true);
    // The title is set before the panel is created, whereas the export, schema and CSV tabs set it
    // after building their panels.
    tabItem.setText(name);

    DataMaskingTab tab = DataMaskingTab.createFromJob(editorContext, tabItem, masker, name);
    t3.utils.telemetry.ConnectionLogger.INSTANCE.logDataMaskingOpened();
    tabItem.setControl(tab);
    appWindow.getWindowManager().selectTab(tabItem);

    removeOnDispose(tab);
    tabsByKey.put(task.getNameAndType(), tab);
  }

  public void openSourceTab(SourceObject sourceObject) {
    if (focusExistingTab(sourceObject)) {
      return;
    }

    // Building and placing the tab is left to the window's openArchiveImport. This method only
    // adds the existing-tab check and the key registration around it.
    BsonArchiveImportTab sourceFileTab = appWindow.openArchiveImport(sourceObject);

    removeOnDispose(sourceFileTab);
    tabsByKey.put(sourceObject.getNameAndType(), sourceFileTab);
  }

  public void openImportTab(BSONFolderImportTask importTask) {
    if (focusExistingTab(importTask)) {
      return;
    }

    // This has the same shape as openSourceTab, delegating construction to openFolderImport.
    BsonFolderImportTab importTab = appWindow.openFolderImport(importTask);

    removeOnDispose(importTab);
    tabsByKey.put(importTask.getNameAndType(), importTab);
  }

  public void openSqlImportTab(SqlImportTask task) {
    if (focusExistingTab(task)) {
      return;
    }
    // A false licence result stops before the telemetry event and before any connection attempt.
    if (!AppLicense.requireFeature(appWindow.getShell(), Feature.SQL_IMPORT))
      return;
    t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedSqlImportTab();
    // Check whether connection exists. If not, continue with <code>null<code/>.
    if (SqlConnectionManager.getInstance().findConnection(task.copyUnit().getSourceConnectionId()) == null) {
      // An id that is not found goes straight to the build with null, which asks the user whether
      // to open anyway.
      buildSqlImportTab(task, null);
    } else {
      // The connection opens asynchronously, and both callbacks go back to the default display
      // before building, since SWT widgets may only be used on the UI thread. A failure is handled
      // like a missing connection by passing null. No key is recorded until that callback runs, so
      // the existing-tab check cannot see a tab that is still waiting on its connection.
      appWindow.openSqlConnection(task.copyUnit().getSourceConnectionId(),
          (Consumer<SqlConnection>) connection -> SwtHelper.runAsyncOnDefaultDisplay(() -> buildSqlImportTab(task, connection)),
          (Consumer<Throwable>) e -> SwtHelper.runAsyncOnDefaultDisplay(() -> buildSqlImportTab(task, null)));
    }
  }

  private void buildSqlImportTab(SqlImportTask task, @Nullable SqlConnection sqlConnection) {
    // The unit returned by copyUnit() is what the tab edits, and what is changed below when there
    // is no connection.
    ExportContext context = task.copyUnit();
    String name = task.getName();

    if (sqlConnection == null) {
      // Without a connection the user must confirm. Declining returns before any dock item or key
      // is created.
      if (!MessageDialogs.confirm(appWindow.getShell(), "Failed to open SQL connection",
          "The SQL connection that was used when configuring this import cannot be reopened. This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.\n\nDo you wish to open the import screen with this configuration anyway? The functionality will be limited until you provide a working SQL connection.",
          "Open anyway"))
        return;
      // Accepting clears the source connection id on this ExportContext, so the tab opens with no
      // source connection selected.
      context.setSourceConnectionId(null);
    }
    t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedSqlImportTab();
    EditorContext editorContext = appWindow.getWindowManager().getFocusedFolder();
    DockItem tabItem = appWindow.getWindowManager().addTab(editorContext, false);
    tabItem.setShowClose(true);
    tabItem.setText(name);

    SqlImportTab tab = SqlImportTab.createForTask(editorContext, tabItem, context, name, sqlConnection);
    tabItem.setControl(tab);
    appWindow.getWindowManager().selectTab(tabItem);

    removeOnDispose(tab);
    tabsByKey.put(task.getNameAndType(), tab);
  }

  /**
   * Follows the same open-then-build flow as openSqlImportTab, keyed on the migration job's source
   * connection id.
   */
  public void openMigrationFromSqlTab(MigrationFromSqlObject token) {
    if (focusExistingTab(token)) {
      return;
    }
    if (!AppLicense.requireFeature(appWindow.getShell(), Feature.SQL_MIGRATION))
      return;
    // Check whether connection exists. If not, continue with <code>null<code/>.
    if (SqlConnectionManager.getInstance().findConnection(token.getMigrationJob().getSourceConnectionId()) == null) {
      buildMigrationFromSqlTab(token, null);
    } else {
      appWindow.openSqlConnection(token.getMigrationJob().getSourceConnectionId(),
          (Consumer<SqlConnection>) connection -> SwtHelper.runAsyncOnDefaultDisplay(() -> buildMigrationFromSqlTab(token, connection)),
          (Consumer<Throwable>) e -> SwtHelper.runAsyncOnDefaultDisplay(() -> buildMigrationFromSqlTab(token, null)));
    }
  }

  private void buildMigrationFromSqlTab(MigrationFromSqlObject token, @Nullable SqlConnection sqlConnection) {
    // The job from getMigrationJob() goes to the tab as returned, and its connection id is kept
    // even when sqlConnection is null.
    SqlMigrationJob context = token.getMigrationJob();
    String name = token.getName();

    if (sqlConnection == null) {
      if (!MessageDialogs.confirm(appWindow.getShell(), "Failed to open SQL connection",
          "The SQL connection that was used when configuring this import cannot be reopened. This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.\n\nDo you wish to open the import screen with this configuration anyway? The functionality will be limited until you provide a working SQL connection.",
          "Open anyway"))
        return;
    }
    t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedMigrationFromSqlTab();

    EditorContext editorContext = appWindow.getWindowManager().getFocusedFolder();
    DockItem tabItem = appWindow.getWindowManager().addTab(editorContext, false);
    tabItem.setShowClose(true);
    tabItem.setText(name);

    MigrationFromSqlTab tab = MigrationFromSqlTab.createForJob(editorContext, tabItem, context, name, sqlConnection);
    tabItem.setControl(tab);
    appWindow.getWindowManager().selectTab(tabItem);

    removeOnDispose(tab);
    tabsByKey.put(token.getNameAndType(), tab);
  }

  public void openMigrationToSqlTab(MigrationToSqlObject token) {
    if (focusExistingTab(token)) {
      return;
    }
    if (!AppLicense.requireFeature(appWindow.getShell(), Feature.SQL_MIGRATION))
      return;
    // Check whether connection exists. If not, continue with <code>null<code/>.
    if (SqlConnectionManager.getInstance().findConnection(token.getMigrationJob().getTargetConnectionId()) == null) {
      buildMigrationToSqlTab(token, null);
    } else {
      appWindow.openSqlConnection(token.getMigrationJob().getTargetConnectionId(),
          (Consumer<SqlConnection>) connection -> SwtHelper.runAsyncOnDefaultDisplay(() -> buildMigrationToSqlTab(token, connection)),
          (Consumer<Throwable>) e -> SwtHelper.runAsyncOnDefaultDisplay(() -> buildMigrationToSqlTab(token, null)));
    }
  }

  private void buildMigrationToSqlTab(MigrationToSqlObject token, @Nullable SqlConnection sqlConnection) {
    MigrationToSqlJob context = token.getMigrationJob();
    String name = token.getName();

    // The confirm dialog appears only when the job exports to a server and no connection is open.
    // A job that does not export to a server opens at once, possibly with a null sqlConnection.
    if (context.isExportToServer() && sqlConnection == null) {
      if (!MessageDialogs.confirm(appWindow.getShell(), "Failed to open SQL connection",
          "The SQL connection that was used when configuring this export cannot be reopened. This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.\n\nDo you wish to open the export screen with this configuration anyway? The functionality will be limited until you provide a working SQL connection.",
          "Open anyway"))
        return;
    }
    t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedMigrationToSqlTab();

    EditorContext editorContext = appWindow.getWindowManager().getFocusedFolder();
    DockItem tabItem = appWindow.getWindowManager().addTab(editorContext, false);
    tabItem.setShowClose(true);
    tabItem.setText(name);

    MigrationToSqlTab tab = MigrationToSqlTab.createFromJob(editorContext, tabItem, context, name, sqlConnection);
    tabItem.setControl(tab);
    appWindow.getWindowManager().selectTab(tabItem);

    removeOnDispose(tab);
    tabsByKey.put(token.getNameAndType(), tab);
  }

  public void openCompareSyncTab(DataCompareTask dataCompareTask) {
    if (focusExistingTab(dataCompareTask)) {
      return;
    }

    // Either lookup can give null when the id is not saved in the connection manager. Nothing is
    // checked here, and both values go to openComparisonSet as found.
    MongoConnectionInfo sourceConnection = ConnectionManager.getInstance().findConnection(dataCompareTask.getComparisonSet().getSourceConnectionId());
    MongoConnectionInfo targetConnection = ConnectionManager.getInstance().findConnection(dataCompareTask.getComparisonSet().getTargetConnectionId());
    t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedDataCompareAndSync();

    EditorContext editorContext = appWindow.getWindowManager().getFocusedFolder();
    DockItem tabItem = appWindow.getWindowManager().addTab(editorContext, false);
    tabItem.setShowClose(true);
    tabItem.setText(dataCompareTask.getName());

    ComparisonTab tab = ComparisonTab.create(editorContext, tabItem, dataCompareTask.getName(), appWindow.createCompareHost());
    tabItem.setControl(tab);
    appWindow.getWindowManager().selectTab(tabItem);

    // The comparison set is opened only after the panel is the item's control and its tab is
    // selected.
    tab.openComparisonSet(sourceConnection, targetConnection, dataCompareTask.getComparisonSet());

    removeOnDispose(tab);
    tabsByKey.put(dataCompareTask.getNameAndType(), tab);
  }

  /**
   * Refreshes the task's registered panel only if it implements RefreshableTab; otherwise, or when
   * no tab is recorded, nothing happens. A disposed panel is not reached, because its dispose
   * listener has already removed the key.
   */
  public void refreshTab(Task task){
    if(hasTab(task)){
      Control tab = (Control) tabsByKey.get(task.getNameAndType());
      if(tab instanceof RefreshableTab){
        ((RefreshableTab)tab).refresh();
      }
    }
  }
}

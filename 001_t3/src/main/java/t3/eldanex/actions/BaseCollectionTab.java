package t3.eldanex.actions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.ViewMode;
import app.utils.docsview.DocumentScope;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.GuiConstants;
import app.utils.gui.PopupUtils;
import t3.utils.TabRegistry;
import t3.utils.TabType;
import t3.eldanex.mongodb.filter.QueryBuilder;
import t3.utils.bookmarks.QueryEditor;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.State;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.dock.NamespacePanel;
import t3.utils.widgets.SwtHelper;

/**
 * A tab showing the documents of one collection (or view) of a connection: the info bar naming the
 * namespace, the query bar and the results of the query editor. Subclasses decide which editing
 * actions the tab offers.
 */
public abstract class BaseCollectionTab extends QueryEditor implements NamespacePanel {

  protected final AppWindow appWindow;
  protected final DockItem tabItem;
  protected String database;
  protected String collection;

  protected DatabaseInfoBar infoBar;
  protected Composite topArea;
  protected Composite toolbarArea;
  private ToolBar topToolBar;

  /** True until the first result has been shown; a restored tab sets it false itself. */
  protected boolean firstResult = true;
  public GuiConstants focusOrigin = GuiConstants.TOP_LEVEL_TAB;

  /** The cursor of the last query, kept for the query plan. */
  protected CollectionCursor lastCursor;

  private QueryBuilder queryBuilder;

  protected BaseCollectionTab(Composite parent, AppWindow appWindow, MongoConnection connection,
      DockItem tabItem, String database, String collection) {
    // The query host comes from the window's controller, so the window must have its controller
    // before any tab is made.
    super(parent, SWT.NONE, appWindow.getController().getQueryHost(), connection);
    this.appWindow = appWindow;
    this.tabItem = tabItem;
    this.database = database;
    this.collection = collection;
    // The fields and the editor's own names are both set; setNamespace keeps the two in step
    // afterwards.
    setDatabaseName(database);
    setCollectionName(collection);
  }

  /** Builds the controls: the top area with the info bar, the tool bar area and the results. */
  protected void initializeContent() {
    // Order matters: each area is added to the tab's layout after the one before, and
    // createToolbar needs toolbarArea to exist.
    createTopArea(this);
    toolbarArea = new Composite(this, SWT.NONE);
    toolbarArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    createToolbar();
    createQueryPanel(this, true);
    createControls(this);
    // A tab item disposed while the content was being built gets no control.
    if (tabItem != null && !tabItem.isDisposed()) {
      tabItem.setControl(this);
    }
  }

  protected void createTopArea(Composite composite) {
    topArea = new Composite(composite, SWT.NONE);
    topArea.setLayout(PopupUtils.createGridLayout(2));
    topArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    createInfoBar(topArea, Optional.ofNullable(collection));
    infoBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Right-aligned in the second column of the two-column top area, beside the info bar.
    topToolBar = new ToolBar(topArea, SWT.FLAT);
    topToolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
  }

  protected void createInfoBar(Composite composite, Optional collection) {
    infoBar = DatabaseInfoBar.create(composite, getConnection(), getDatabaseName(),
        (String) collection.orElse(null), ObjectKind.COLLECTION, Optional.empty());
  }

  protected ToolBar getTopToolBar() {
    return topToolBar;
  }

  /** The query tool bar of the collection; a view replaces it with its own. */
  protected void createToolbar() {
    // Starts with one column; each tool bar added by createResultToolbar adds one more.
    toolbarArea.setLayout(PopupUtils.createGridLayout(1));
    createToolBar(toolbarArea);
    createResultToolbar(getToolBar());
  }

  /** Adds, right of the given tool bar, the tool bar that refreshes and exports the results. */
  protected ToolBar createResultToolbar(ToolBar before) {
    // The new tool bar takes one more column of the tool bar area, right of the given one.
    ((GridLayout) toolbarArea.getLayout()).numColumns++;
    ToolBar tb = new ToolBar(toolbarArea, SWT.FLAT);
    ToolItem refreshItem = new ToolItem(tb, SWT.PUSH);
    refreshItem.setImage(IconRegistry.getImage(IconKey.Refresh));
    refreshItem.setToolTipText("Refresh");
    refreshItem.addListener(SWT.Selection, e -> refreshPage());
    ToolItem exportItem = new ToolItem(tb, SWT.PUSH);
    exportItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarExport));
    exportItem.setToolTipText("Export");
    exportItem.addListener(SWT.Selection, e -> export());
    return tb;
  }

  @Override
  protected void showCursor(CollectionCursor cursor) {
    // Once a result has been shown, firstResult stays false; nothing here sets it back.
    firstResult = false;
    setPlan(cursor);
  }

  /** Keeps the cursor of the last query for its plan. */
  protected void setPlan(CollectionCursor cursor) {
    lastCursor = cursor;
  }

  /** Shows the visual query builder when hidden, hides it when shown. */
  public void toggleQueryBuilder() {
    queryBuilderShown = !queryBuilderShown;
    updateQueryBuilder();
  }

  /**
   * Shows or hides the visual query builder under the query bar (made when first shown): the
   * query, projection and sort it builds go to the query bar, and its run button runs the query.
   */
  @Override
  public void updateQueryBuilder() {
    // Made once and lazily, and only when the options composite exists, since it is placed
    // directly below it.
    if (queryBuilderShown && queryBuilder == null && optionsComposite != null) {
      queryBuilder = QueryBuilder.create(this, this::setQueryText, this::setProjectionText, this::setSortText,
          this::executeQuery);
      queryBuilder.moveBelow(optionsComposite);
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
      // Fixed height of 200 pixels; the builder takes the full width but no extra height.
      data.heightHint = 200;
      queryBuilder.setLayoutData(data);
    }
    if (queryBuilder != null) {
      ((GridData) queryBuilder.getLayoutData()).exclude = !queryBuilderShown;
      // Excluded and hidden together: a hidden control that is not excluded would still keep its
      // 200 pixels in the grid.
      queryBuilder.setVisible(queryBuilderShown);
    }
    super.updateQueryBuilder();
    // Lays out the whole tab and all its descendants, so the results move up or down with the
    // builder.
    layout(true, true);
  }

  public AppWindow getAppWindow() {
    return appWindow;
  }

  public DockItem getTabItem() {
    return tabItem;
  }

  /** The enabled document actions for the current selection. */
  public DocsViewState getDocsViewState() {
    return currentMenuState();
  }

  @Override
  protected void buildContextMenu(Menu menu, DocsViewState state) {
    addMenuItems(menu, state);
  }

  protected void addMenuItems(Menu parent, DocsViewState viewState) {
    super.buildContextMenu(parent, viewState);
  }

  /**
   * The info bar is skipped until it has been built.
   */
  public void setNamespace(String database, String collection) {
    this.database = database;
    this.collection = collection;
    setDatabaseName(database);
    setCollectionName(collection);
    if (infoBar != null) {
      infoBar.setDatabase(database);
      infoBar.setCollection(collection);
    }
  }

  /**
   * Changes one part of the namespace and keeps the other.
   */
  public void setDatabase(String database) {
    setNamespace(database, collection);
  }

  public void setCollection(String collection) {
    setNamespace(database, collection);
  }

  public void setTitle(String title) {
    // A closed tab item is skipped, so setting a title after closing does nothing.
    if (!SwtHelper.isDisposed((Widget) tabItem)) {
      tabItem.setText(title);
    }
  }

  public void setQuery(String query) {
    setQueryText(query);
  }

  public void setPageSize(int pageSize, int start) {
    // The size is set before loading, so the page read uses it.
    setPageSize(pageSize);
    loadPage(pageSize, start);
  }

  public void loadPage(int size, int start, boolean updateHistory) {
    executeQuery(size, start, updateHistory);
  }

  public void refreshQuery(int size, int start, boolean updateHistory) {
    executeQuery(size, start, updateHistory);
  }

  /** Runs the current query from the first page. */
  public void executeQuery() {
    // Starts at 0 with the current page size; false leaves the query history unchanged.
    executeQuery(getPageSize(), 0, false);
  }

  public void loadResultDocument() {
    loadDocument();
  }

  public void refresh() {
    refreshPage();
  }

  /** Updates the info bar from the tab's connection. */
  protected void refreshContent() {
    // Skipped once the info bar is disposed, or while there is no connection yet, as on a restored
    // tab before it connects.
    if (infoBar != null && !infoBar.isDisposed() && getConnection() != null) {
      infoBar.updateConnection(getConnection());
    }
  }

  @Override
  public void onActivate() {
    refreshContent();
    appWindow.activate(getShell());
  }

  /** The colour the connection gives this collection, or null without a connection. */
  public Color getColor() {
    if (getConnection() == null) {
      return null;
    }
    // Looked up by database and collection under the "$Collections" group of the deployment info.
    return getConnection().getDeploymentInfo().getColor(getDatabaseName(), "$Collections", getCollectionName());
  }

  /**
   * A task cannot start from this tab while the tab is still busy with an operation; the user is
   * told so.
   */
  public boolean isDescriptionBlocked(String description) {
    // The dialog is shown before true is returned, so callers only have to stop.
    if (busy) {
      MessageDialogs.showInformation(getShell(), description, "Previous operation still running!");
      return true;
    }
    return false;
  }

  protected void runAsync(Runnable runnable) {
    runLater(runnable);
  }

  // The document editing actions of the tab, as hooks; a read-only tab turns them off. Those the
  // documents view has no single action for are left to subclasses.

  public void onFieldValueEdited(DocumentField key, List path, int level, String theme,
      FieldType ft, Object value, DocumentScope scope) {
    // Only the key, type and value are used; path, level, theme and scope are ignored here.
    setFieldValue(key, ft, value);
  }

  public void onFieldSelected(DocumentField key, String path) {
  }

  public void onFieldTypeChanged(DocumentField key, FieldType ft, Object value) {
    setFieldValue(key, ft, value);
  }

  public void onEditDocument() {
    editDocument();
  }

  public void onPasteDocument() {
    pasteJsonFromClipboard();
  }

  public void onInsertDocument() {
  }

  public void onCloneDocument() {
  }

  public void onAddField() {
  }

  public void onAddArrayElement() {
  }

  public void onPasteField() {
    pasteJsonFromClipboard();
  }

  /**
   * Both follow actions act on the focused reference, so following a value and following a field
   * behave the same.
   */
  public void onFollowValueReference() {
    followFocusedReference();
  }

  public void onFollowFieldReference() {
    followFocusedReference();
  }

  public void onCopyDocuments() {
    copyDocumentsToClipboard();
  }

  public void onImportDocuments() {
  }

  public void onPasteArrayElement() {
    pasteJsonFromClipboard();
  }

  public void setArrayWrapping(boolean isArrayWrappingEnabled) {
  }

  public void setLargeFieldExpansion(boolean isLargeFieldExpansionEnabled) {
  }

  // Saving and restoring the tab.

  protected void saveCommon(State state) {
    if (getConnection() != null) {
      // Saved as text so restoreConnection can parse it back with UUID.fromString; without a
      // connection no key is written.
      state.put("connection.uuid", getConnection().getServerId().toString());
    }
    state.put("query.collection", getCollectionName());
    state.apply(infoBar);
  }

  protected void saveQuery(State state) {
    saveState(state);
    saveQueryBuilderState(state);
  }

  protected void savePaging(State state) {
    savePageSize(state);
  }

  protected void saveColumns(State state) {
    // Saved by enum name and parsed back with valueOf, so renaming a ViewMode constant breaks
    // restoring older saved tabs.
    state.put("viewMode", getSelectedViewMode().name());
  }

  protected void saveSort(State state) {
    state.put("sort", getSortText());
  }

  protected void restoreQuery(State state) {
    // A restoring constructor that has not built the controls yet gets them here, before the
    // saved query is put into them.
    if (toolbarArea == null) {
      initializeContent();
    }
    restoreState(state);
    restoreQueryBuilderState(state);
  }

  protected void restorePaging(State state) {
    restorePageSize(state);
  }

  protected void restoreColumns(State state) {
    // A name that is not a ViewMode constant makes valueOf throw IllegalArgumentException, which
    // this method does not catch.
    String mode = (String) state.get("viewMode");
    if (mode != null) {
      // shows the saved view, not only its name in the combo; the default view stays as it is
      switch (ViewMode.valueOf(mode)) {
        case TABLE:
          showTable(false);
          break;
        case JSON:
          showJson(false);
          break;
        // Any mode other than TABLE and JSON shows the tree.
        default:
          showTree(false);
          break;
      }
    }
  }

  /**
   * Opens the saved connection of a restored tab, then hands it, on the UI thread, to the tab and
   * to the callback.
   */
  @SuppressWarnings("unchecked")
  protected void restoreConnection(State state, Consumer<MongoConnection> onConnected) {
    String uuid = (String) state.get("connection.uuid");
    // A tab saved without a connection stays unconnected, and the callback is never called.
    if (uuid == null) {
      return;
    }
    ListenableFuture<MongoConnection> future =
        appWindow.getController().connectAsync(UUID.fromString(uuid), false);
    // The controller may return no future; the tab then stays unconnected.
    if (future == null) {
      return;
    }
    // With the direct executor the listener runs on whichever thread completes the future, so the
    // UI work is posted through runAsync.
    future.addListener(() -> {
      final MongoConnection connection;
      try {
        // get() does not block here, since the listener runs only after the future has completed.
        connection = future.get();
      } catch (Exception e) {
        // A failed connect is only logged; the tab keeps no connection and the callback is
        // skipped.
        Logger.warn(e, "Could not restore the connection of tab {}", getCollectionName());
        return;
      }
      if (connection == null) {
        return;
      }
      runAsync(() -> {
        // The tab may have been closed while connecting; the connection is then neither set nor
        // passed on.
        if (isDisposed()) {
          return;
        }
        // Set on the tab before the callback runs, so the callback already sees getConnection()
        // return it.
        setConnection(connection);
        onConnected.accept(connection);
      });
    }, MoreExecutors.directExecutor());
  }

  protected void refreshCollectionTitle() {
    if (!SwtHelper.isDisposed((Widget) tabItem)) {
      // Registers the tab as a collection tab under its current names; a closed tab is left alone.
      TabRegistry.setTabInfo(tabItem, TabType.COLLECTION, getDatabaseName(), getCollectionName());
    }
  }
}

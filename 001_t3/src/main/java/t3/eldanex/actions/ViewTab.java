/*
 * Shows a database view in a read-only tab that reuses the collection tab's query, paging and
 * result display. A fresh tab is built through create, which runs initialize after construction. A
 * tab rebuilt from a saved ViewTabFactory gets its connection later through a callback, which
 * reloads the view definition, the title and the results. The editing callbacks are empty,
 * isReadOnly returns true, and every documents-view state the tab hands out is marked not
 * editable.
 */
package t3.eldanex.actions;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.TabType;
import app.utils.connman.MongoConnection;
import app.utils.connman.ViewDefinition;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.DocumentScope;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.PopupUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabHost;
import t3.utils.swt.dock.DockItem;

public final class ViewTab extends BaseCollectionTab implements TabHost {
  /**
   * The view's definition. Its name becomes the collection name passed to the superclass and the
   * tab title. After a restore it is replaced by whatever the live connection's findView returns.
   */
  ViewDefinition viewInfo;
  /**
   * Holds the same type string that ViewTabFactory.getType returns.
   */
  private static final String STATE_TYPE = "ViewTab";

  public static ViewTab create(Composite parent, AppWindow appWindow, MongoConnection connection,
      DockItem tabItem, String database, ViewDefinition viewInfo) {
    // Construction and initialize are split, so initialize runs only after the whole constructor,
    // including initializeContent, has finished.
    ViewTab tab = new ViewTab(parent, appWindow, connection, tabItem, database, viewInfo);
    tab.initialize();
    return tab;
  }

  private ViewTab(Composite parent, AppWindow appWindow, MongoConnection connection, DockItem tabItem,
      String database, ViewDefinition viewInfo) {
    // The parameter's name is read before the field is set, so a null viewInfo fails at this call.
    super(parent, appWindow, connection, tabItem, database, viewInfo.name);
    this.viewInfo = viewInfo;
    refreshTitle();

    initializeContent();
  }

  @SuppressWarnings("unchecked")
  ViewTab(ViewTabFactory state, StateParams params) {
    // The connection is null during a restore. The state keys query.database and viewInfo must
    // match those written by saveState.
    super((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null,
        (DockItem) params.get("tabItem"), (String) state.get("query.database"),
        ((ViewDefinition) state.get("viewInfo")).name);
    this.viewInfo = (ViewDefinition) state.get("viewInfo");
    this.refreshTitle();

    firstResult = false;

    // Query, paging and columns are restored before any connection exists, so results load only in
    // the callback below.
    restoreQuery(state);
    restorePaging(state);
    restoreColumns(state);

    // Runs once the saved connection is restored. It re-reads the view definition from the
    // connection by database and collection name. If that lookup gives null, refreshTitle leaves
    // the title unchanged.
    restoreConnection(state, (Consumer<MongoConnection>) connection -> {
      infoBar.setConnection(connection);

      viewInfo = connection.findView(getDatabaseName(), getCollectionName());
      refreshTitle();
      getParent().redraw();

      // Both loads are queued with runAsync rather than run inside the callback, with the query
      // queued before the result document.
      runAsync(this::executeQuery);
      runAsync(this::loadResultDocument);
    });
  }

  private void refreshTitle() {
    // Skips when the dock item is disposed or no definition is known, as after a restore whose
    // findView gave null.
    if (SwtHelper.isDisposed((Widget) tabItem) || viewInfo == null) {
      return;
    }
    t3.utils.TabRegistry.setTabTitle(tabItem, TabType.VIEW, database, viewInfo.name, false);
  }

  @Override
  protected void setPlan(CollectionCursor cursor) {
  }

  public ViewDefinition getViewInfo() {
    return viewInfo;
  }

  @Override
  public DocsViewState getDocsViewState() {
    // Every state leaving this tab has editable cleared, including the one ViewDocumentListener
    // reads.
    DocsViewState viewState = super.getDocsViewState();
    disableDocumentActions(viewState);
    return viewState;
  }

  @Override
  protected void addMenuItems(Menu parent, DocsViewState viewState) {
    // Cleared before the superclass builds the menu, so the menu is built from a non-editable
    // state.
    disableDocumentActions(viewState);
    super.addMenuItems(parent, viewState);
  }

  // Views are read-only, so all document editing actions are turned off.
  private void disableDocumentActions(DocsViewState viewState) {
    viewState.setEditable(false);
  }

  @Override
  protected void createInfoBar(Composite composite, Optional collection) {
    // The info bar is marked as a VIEW object. The collection argument is ignored and
    // Optional.empty() is passed instead.
    infoBar = DatabaseInfoBar.create(composite, getConnection(), getDatabaseName(), getCollectionName(), ObjectKind.VIEW, Optional.empty());
  }

  @Override
  protected void createToolbar() {
    // Two columns hold a vertical separator, then a toolbar with the View Document item followed
    // by whatever createResultToolbar adds to it.
    toolbarArea.setLayout(PopupUtils.createGridLayout(2));
    Label filler = new Label(toolbarArea, SWT.SEPARATOR | SWT.VERTICAL);
    filler.setLayoutData(LayoutDataBuilder.fillDefaults()
      .hint(8, 16)
      .align(SWT.FILL, SWT.CENTER)
      .grab(false, false)
      .create());

    ToolBar vtb = new ToolBar(toolbarArea, SWT.FLAT);
    vtb.setLayoutData(LayoutDataBuilder.defaults()
      .align(SWT.FILL, SWT.CENTER)
      .grab(false, false)
      .create());

    ToolItem viewItem = new ToolItem(vtb, SWT.PUSH);
    viewItem.setImage(IconRegistry.getImage(IconKey.DocumentView));
    viewItem.setToolTipText("View Document (F3)");
    viewItem.addSelectionListener(new ViewDocumentListener(this));

    ToolBar rtb = createResultToolbar(vtb);
    // The result toolbar is enabled explicitly once built.
    rtb.setEnabled(true);
  }

  @Override
  protected void createTopArea(Composite composite) {
    super.createTopArea(composite);
    ToolBar tb = getTopToolBar();
    // Index 0 puts the Edit view item ahead of the items the superclass placed on the top toolbar.
    ToolItem item = new ToolItem(tb, SWT.PUSH, 0);
    item.setImage(IconRegistry.getImage(IconKey.ViewEdit));
    item.setToolTipText("Edit view");
    item.addSelectionListener(new EditViewListener(this));
  }

  @Override
  public void onActivate() {
    refreshContent();
    this.getAppWindow().activate(this.getShell());
  }

  @Override
  public Color getColor() {
    // Returns null while no connection is set, as during a restore before the callback. Otherwise
    // the colour comes from the deployment info, looked up with the database, $Views and the view
    // name.
    if (getConnection() == null) {
      return null;
    } else {
      return getConnection().getDeploymentInfo().getColor(getDatabaseName(), "$Views", getCollectionName());
    }
  }

  /**
   * This callback and the editing, pasting, reference-following and display callbacks below have
   * empty bodies, so requests routed through them change nothing in a view.
   */
  @Override
  public void onFieldValueEdited(DocumentField key, List path, int level, String theme,
      FieldType ft, Object value, DocumentScope scope) {
  }

  @Override
  public void onFieldSelected(DocumentField key, String path) {
  }

  @Override
  public void onFieldTypeChanged(DocumentField key, FieldType ft, Object value) {
  }

  @Override
  public void onEditDocument() {
  }

  @Override
  public void onPasteDocument() {
  }

  @Override
  public void onInsertDocument() {
  }

  @Override
  public void onCloneDocument() {
  }

  @Override
  public void onAddField() {
  }

  @Override
  public void onAddArrayElement() {
  }

  @Override
  public void onPasteField() {
  }

  @Override
  public void onFollowValueReference() {
  }

  @Override
  public void onFollowFieldReference() {
  }

  @Override
  public void onCopyDocuments() {
  }

  @Override
  public void onImportDocuments() {
  }

  @Override
  public void onPasteArrayElement() {
  }

  @Override
  public void setArrayWrapping(boolean isArrayWrappingEnabled) {
  }

  @Override
  public void setLargeFieldExpansion(boolean isLargeFieldExpansionEnabled) {
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  public final ViewTabFactory saveState() {
    ViewTabFactory state = new ViewTabFactory();
    saveCommon(state);
    saveQuery(state);
    savePaging(state);
    saveColumns(state);
    saveSort(state);
    writeState(state);

    // These two keys are read back by the restoring constructor; viewInfo is stored as the
    // definition object itself.
    state.put("query.database", getDatabaseName());
    state.put("viewInfo", viewInfo);

    return state;
  }

  @Override
  public State getState() {
    return saveState();
  }
}

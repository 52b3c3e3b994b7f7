/*
 * Displays a caller-supplied list of documents in the shared documents panel as preloaded, paged
 * results. showDocumentsFor stores the list, wraps it in a QueryTask with offset and row count
 * zero and passes it to onResults, which clears filters, lets the base panel render, expands a
 * lone document and moves focus to a pending control. showResults and setNavEnabled keep the
 * last-page button in step with isLastPage, and showResults also enables the find item built in
 * initToolBar. The context menu routes copy actions through listener objects, export sends the
 * selected entries and the full list to the export wizard, and editing hooks are empty.
 */
package app.utils.docsview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.GuiUtil;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.eldanex.actions.AppWindow;
import t3.utils.QueryTask;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import t3.utils.export.nodes.CursorNode;
import t3.utils.export.nodes.SelectedDocumentsExportSource;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import t3.utils.export.wizard.QueryResultExportWizard;
import t3.utils.export.wizard2.ExportOptions;
import t3.utils.export.wizard2.ExportPresets;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class StaticDocumentsView extends DocsViewPanel implements Exportable {
  /**
   * Control to focus after the next onResults; it is cleared once it has taken focus, so it
   * applies to a single result set.
   */
  protected Control focusControl = null;

  /**
   * Holds the list last given to showDocumentsFor by reference, not a copy, and starts empty;
   * export passes it on as the full document set.
   */
  protected List documents = new ArrayList();

  /**
   * Off by default; gates the Export Documents item at the end of the context menu.
   */
  protected boolean exportEnabled = false;

  private String caption = "";

  /**
   * lastPageItem is built in createNavItems and toolBarItem in initToolBar; each later use checks
   * SwtHelper.isWidgetNullOrDisposed first.
   */
  private ToolItem lastPageItem;
  private ToolItem toolBarItem;

  private static final String TYPE_NAME = "StaticDocumentsView";

  public void setExportEnabled(boolean exportEnabled) {
    this.exportEnabled = exportEnabled;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public StaticDocumentsView(Composite parent,
                             QueryHost host,
                             DisplayMode mode) {
    super(parent, SWT.NONE, host);

    // configure the container
    operationFactory = host.getSettings();
    // The initial page size comes from the application properties and is set before any results
    // are shown.
    pageSize = AppProperties.getInstance().getInitNumDocsInDocsView();

    setLayout(LayoutBuilder.builder()
                           .marginHeight(0, 0)
                           .marginWidth(0, 0)
                           .margins(0, 0, 0, 0)
                           .build());

    // build the top bar
    buildTopBar(this);
    // Called right after buildTopBar and before the results view exists, so the find item is in
    // place before any results arrive.
    initToolBar();

    // build the tree/table container
    viewHolder = new CollectionResultsView(this, this, appContext);
    viewHolder.setLayoutData(LayoutDataBuilder.builder()
                                              .alignment(SWT.FILL, SWT.FILL)
                                              .span(1, 1)
                                              .grab(true, true)
                                              .build());

    // Key sorting and the JSON export format are read from the global application properties once,
    // here at construction.
    viewHolder.initialize(false,
                          true,
                          mode,
                          AppProperties.getInstance().isKeysSortAlpha(),
                          AppProperties.getInstance()
                                       .getJsonExportFormat());

    // The results view is created and initialized before these calls, so they find it in place.
    viewHolder.setFocusListener(focusAdapter);
    selectViewTab(mode);
    attachViewListeners();

    buildContentArea(this);
  }

  @Override
  protected void createNavItems() {
    // The spacer and last-page button follow the base navigation items; the button starts disabled
    // until setNavEnabled or showResults turns it on.
    super.createNavItems();
    navSeparators.add(SwtHelper.createSpacerItem(topToolBar, 4));
    lastPageItem = new ToolItem(topToolBar, SWT.PUSH);
    lastPageItem.setImage(IconRegistry.getIcon(IconKey.LastPage));
    lastPageItem.setToolTipText("Skip to last page");
    lastPageItem.addSelectionListener(new StaticDocumentsViewSkipListener(this));
    lastPageItem.setEnabled(false);
  }

  @Override
  public void setNavEnabled(boolean value) {
    // The button follows the base navigation state but stays off on the last page; for example,
    // value true while isLastPage is true leaves it disabled.
    super.setNavEnabled(value);

    if (!SwtHelper.isWidgetNullOrDisposed(lastPageItem)) {
      lastPageItem.setEnabled(value && !isLastPage());
    }
  }

  protected void initToolBar() {
    // rightComposite gets a two-column grid: a vertical separator with an 8 by 16 size hint, then
    // a flat tool bar.
    Composite comp = rightComposite;
    comp.setLayout(GuiUtil.createGridLayout(2));

    Label sep = new Label(comp, SWT.SEPARATOR | SWT.VERTICAL);
    sep.setLayoutData(LayoutDataBuilder.newBuilder()
                                       .sizeHint(8, 16)
                                       .alignment(SWT.FILL, SWT.CENTER)
                                       .grab(false, false)
                                       .build());

    ToolBar toolBar = new ToolBar(comp, SWT.FLAT);
    toolBar.setLayoutData(LayoutDataBuilder.builder()
                                           .alignment(SWT.FILL, SWT.CENTER)
                                           .grab(false, false)
                                           .build());

    // Kept in a field so showResults can enable it once results are shown.
    toolBarItem = createFindItem(toolBar);
  }

  public void showDocumentsFor(List entries,
                               Duration queryDuration) {
    documents = entries;

    QueryTask queryTask = new QueryTask();
    // A null duration falls back to the panel's own queryDuration.
    queryTask.setTimeout(queryDuration == null ?
                             this.queryDuration :
                             queryDuration);
    // Row count and start offset are zero and the entries are set directly as results, so no query
    // runs; the task only carries the list to onResults.
    queryTask.setRowCount(0);
    queryTask.setStartOffset(0);
    queryTask.getResults().setItems(entries);

    // The second argument is true; onResults passes it unchanged to the base panel.
    onResults(queryTask, true);
  }

  /**
   * Same as showDocumentsFor with the panel's default timeout.
   */
  public void showDocuments(List entries) {
    showDocumentsFor(entries, null);
  }

  /**
   * Menu contents follow the selection state: a single value gets four copy items, otherwise a
   * multi-value selection gets one; then a single document or several documents get a copy item,
   * and an export item comes last only when export is enabled. Items sharing an accelerator sit in
   * exclusive branches, so one menu never binds it twice.
   */
  @Override
  protected void buildContextMenu(Menu menu, DocsViewState state) {
    if (state.isCopyValue()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Value As Text");
      pieItem.setAccelerator(SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new DocumentsCopyValueAsTextListener(this));

      pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Value");
      pieItem.setAccelerator(SWT.SHIFT | SWT.ALT | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new DocumentsCopyValueListener(this));

      pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Field");
      pieItem.setAccelerator(SWT.ALT | SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new DocumentsCopyFieldListener(this));

      pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Field Name");
      pieItem.setAccelerator(SWT.MOD3 | SWT.MOD2 | SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new DocumentsCopyFieldNameListener(this));

      // Separates the copy-value items from the document items that may follow.
      new AcceleratorMenuItem(menu, SWT.SEPARATOR);

    } else if (state.isCopyMultipleValues()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Selected Items");
      pieItem.setAccelerator(SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new DocumentsCopySelectedItemsListener(this));

      new AcceleratorMenuItem(menu, SWT.SEPARATOR);
    }

    if (state.isCopyDoc()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Document");
      pieItem.setAccelerator(SWT.MOD2 | SWT.MOD1 | 'C');
      pieItem.setImage(duplicateIcon);
      pieItem.addSelectionListener(new DocumentsCopyDocumentListener(this));
    } else if (state.isCopyMultipleDocs()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Selected Documents");
      pieItem.setAccelerator(SWT.MOD2 | SWT.MOD1 | 'C');
      pieItem.setImage(duplicateIcon);
      pieItem.addSelectionListener(new DocumentsCopySelectedDocumentsListener(this));
    }

    if (exportEnabled) {
      // The export item always gets its own separator, even when no copy items precede it.
      new MenuItem(menu, SWT.SEPARATOR);
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Export Documents");
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new DocumentsExportListener(this));
    }
  }

  @Override
  public void export() {
    // The options hold two sources: the currently selected entries as filter and the whole stored
    // list as output, both tagged with this panel's connection id, database and collection.
    ExportOptions options = ExportPresets.createOptionsWithDAndE();
    options.filter =
        new SelectedDocumentsExportSource(viewHolder.getSelectedEntries(),
                                          getConnectionId(),
                                          database,
                                          collection);

    // The CursorNode gets an empty name, the stored list and null as its third argument.
    options.output = new CursorNode("",
                                    documents,
                                    null,
                                    getConnectionId(),
                                    database, collection);

    QueryResultExportWizard wizard = new QueryResultExportWizard(options);
    ExportWizardDialog dialog = new ExportWizardDialog(getShell(), wizard);
    // Only an OK close starts the export in the application window; cancelling discards the
    // wizard's choices.
    int res = dialog.open();
    if (res == Window.OK) {
      AppWindow.current()
               .openExport(wizard.getSelectedItems(),
                           wizard.getTargetFactory());
    }
  }

  /**
   * Stores a control for onResults to focus once results are shown.
   */
  public void setFocusControl(Control newControl) {
    focusControl = newControl;
  }

  @Override
  public void onResults(QueryTask task, boolean saveResults) {
    // Only filters are cleared here, on the panel and on the task, so earlier filtering doesn't
    // narrow the new results; unlike the array view, no resetResults call comes first.
    setFilter((DocumentChange) null);
    task.setFilter((DocumentChange) null);

    super.onResults(task, saveResults);

    // A single document is expanded in the tree so its fields show at once.
    if (task.getResults().size() == 1) {
      viewHolder.getTreeView().getViewer().setExpandedState(
          task.getResults().firstDocument(),
          true);
    }

    // A disposed control is skipped and stays stored; a live one takes focus and is then
    // forgotten.
    if (focusControl != null) {
      if (!focusControl.isDisposed()) {
        focusControl.setFocus();
        focusControl = null;
      }
    }
  }

  /**
   * These editing and selection hooks are required by the panel but left empty, so the matching
   * actions have no effect in this view.
   */
  @Override
  public void openUpdateDialog(boolean value) {
  }

  @Override
  public void openRemoveDialog(boolean value) {
  }

  @Override
  public void addFieldValue(DocumentField parent,
                            List path,
                            int pos,
                            String name,
                            FieldType type,
                            Object value,
                            DocumentScope scope) {
  }

  @Override
  public void renameNode(DocumentField node, String newName) {
  }

  @Override
  public void setFieldValue(DocumentField node, FieldType type, Object value) {
  }

  @Override
  public void reloadSelectedDocument() {
  }

  @Override
  public void addSelectedColumnField() {
  }

  @Override
  public void openInsertDialog() {
  }

  @Override
  public void removeSelectedDocument() {
  }

  @Override
  public void refreshDocument() {
  }

  @Override
  public void renameFocusedField() {
  }

  @Override
  public void removeFocusedField() {
  }

  @Override
  public void removeSelectedFields() {
  }

  @Override
  public void pasteJsonFromClipboard() {
  }

  @Override
  public void onEditStarted() {
  }

  @Override
  public void onFocusGained() {
  }

  @Override
  public void addNewValue() {
  }

  @Override
  public void addElementToSelectedArray() {
  }

  @Override
  public void addToFocusedNode() {
  }

  /**
   * Runs the base logic first, then sets the last-page button from isLastPage and enables the find
   * item; the base return value is passed through unchanged.
   */
  @Override
  protected int showResults(int resultsCount, int totalCount) {
    int val = super.showResults(resultsCount, totalCount);

    if (!SwtHelper.isWidgetNullOrDisposed(lastPageItem)) {
      lastPageItem.setEnabled(!isLastPage());
    }

    if (!SwtHelper.isWidgetNullOrDisposed(toolBarItem)) {
      toolBarItem.setEnabled(true);
    }

    return val;
  }

  /**
   * Final and built fresh on each call, so this view always reports the type string
   * StaticDocumentsView.
   */
  @Override
  public final State getState() {
    return new StaticDocumentsViewType(this);
  }
}

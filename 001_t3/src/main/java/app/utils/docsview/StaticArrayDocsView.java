/*
 * Displays a single ArrayValue in the shared documents panel without running a query. showDocument
 * wraps the array in an ArrayDocument, attaches it to a fresh QueryTask and hands that task to
 * onResults, which clears old results and filters, lets the base panel render, expands a lone
 * result and moves focus to a pending control. The context menu, rebuilt from the selection state,
 * sends copy actions through small listener objects back to copySelection or
 * copyDocumentsToClipboard, and export builds an ArrayNode from the current model. Editing hooks
 * of the panel have empty bodies, so those actions do nothing in this view.
 */
package app.utils.docsview;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.document.ArrayDocument;
import app.utils.document.ArrayValue;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.eldanex.actions.AppWindow;
import t3.utils.DocumentRenderer;
import t3.utils.QueryTask;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import t3.utils.export.nodes.ArrayNode;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import t3.utils.export.wizard.QueryResultExportWizard;
import t3.utils.export.wizard2.ExportOptions;
import t3.utils.export.wizard2.ExportPresets;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class StaticArrayDocsView extends DocsViewPanel implements Exportable {
  /**
   * Control to focus after the next onResults; it is cleared once it has taken focus, so it
   * applies to a single result set.
   */
  protected Control focusControl = null;

  protected String caption;

  /**
   * Replaced by every showDocument call; export reads its root field, so showDocument must have
   * run before export is used.
   */
  private ArrayDocument documentModel = null;

  /**
   * Off by default; only when set does the context menu end with an Export Documents item.
   */
  private boolean exportEnabled = false;

  /**
   * Created disabled by createNavItems; when clicked it opens the last page through
   * StaticArrayViewSkipListener.
   */
  private ToolItem lastPageItem;

  private static final String TYPE_NAME = "StaticArrayView";

  public void setExportEnabled(boolean exportEnabled) {
    this.exportEnabled = exportEnabled;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  protected StaticArrayDocsView(Composite parent,
                                QueryHost host,
                                DisplayMode mode,
                                DocumentRenderer renderer) {
    // The renderer goes both to the base panel and to the results view built below.
    super(parent, SWT.NONE, host, renderer);

    // configure the container
    operationFactory = host.getSettings();
    // A single column without margins, so the top bar and the results view stack vertically and
    // reach the panel's edges.
    setLayout(LayoutBuilder.builder()
                           .numColumns(1)
                           .makeColumnsEqualWidth(false)
                           .marginWidth(0, 0).marginHeight(0, 0)
                           .margins(0, 0, 0, 0)
                           .build());

    // build the top bar
    buildTopBar(this);

    // build the tree/table container
    viewHolder = new CollectionResultsView(this, this, renderer);
    // Filling and grabbing in both directions lets the results view take all the space below the
    // top bar.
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
    // The spacer and the last-page button are appended after the base navigation items.
    super.createNavItems();
    navSeparators.add(SwtHelper.createSpacerItem(topToolBar, 4));
    lastPageItem = new ToolItem(topToolBar, SWT.PUSH);
    lastPageItem.setImage(IconRegistry.getIcon(IconKey.LastPage));
    lastPageItem.setToolTipText("Skip to last page");
    lastPageItem.addSelectionListener(new StaticArrayViewSkipListener(this));
    lastPageItem.setEnabled(false);
  }

  public void showDocument(ArrayValue array) {
    // An array with a null or empty name is renamed "Values" in place, so the caller's object is
    // changed as well. A null array is shown as an empty one.
    if (array == null) {
      array = new ArrayValue("Values");
    }
    if (Strings.isNullOrEmpty(array.getName())) {
      array.setName("Values");
    }
    // A new model replaces the old one on each call, so export always follows the most recently
    // shown array.
    documentModel = new ArrayDocument(array);

    // No query runs: the task only carries the model as listener and the panel's queryDuration as
    // timeout before going straight to onResults, with appendResults false.
    QueryTask task = new QueryTask();
    task.setTimeout(queryDuration);
    task.addListener(documentModel);

    onResults(task, false);

    // Arrays of documents are shown without the table header.
    if (array.isDocumentArray()) {
      viewHolder.getTableView().setHeaderVisible(false);
    }
  }

  /**
   * Menu contents follow the selection state: a single value gets four copy items, otherwise a
   * multi-value selection gets one; then a single document or several documents get a copy item,
   * and an export item comes last only when export is enabled. Items sharing an accelerator, such
   * as MOD1+C, sit in exclusive branches, so one menu never binds it twice.
   */
  @Override
  protected void buildContextMenu(Menu menu, DocsViewState state) {
    if (state.isCopyValue()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Value As Text");
      pieItem.setAccelerator(SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new ArrayCopyValueAsTextListener(this));

      pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Value");
      pieItem.setAccelerator(SWT.SHIFT | SWT.ALT | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new ArrayCopyValueListener(this));

      pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Field");
      pieItem.setAccelerator(SWT.ALT | SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new ArrayCopyFieldListener(this));

      pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Field Name");
      pieItem.setAccelerator(SWT.MOD3 | SWT.MOD2 | SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new ArrayCopyFieldNameListener(this));

      // Separates the copy-value items from the document items that may follow.
      new AcceleratorMenuItem(menu, SWT.SEPARATOR);

    } else if (state.isCopyMultipleValues()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Selected Items");
      pieItem.setAccelerator(SWT.MOD1 | 'C');
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new ArrayCopySelectedItemsListener(this));

      new AcceleratorMenuItem(menu, SWT.SEPARATOR);
    }

    if (state.isCopyDoc()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Document");
      pieItem.setAccelerator(SWT.MOD2 | SWT.MOD1 | 'C');
      pieItem.setImage(duplicateIcon);
      pieItem.addSelectionListener(new ArrayCopyDocumentListener(this));
    } else if (state.isCopyMultipleDocs()) {
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Copy Selected Documents");
      pieItem.setAccelerator(SWT.MOD2 | SWT.MOD1 | 'C');
      pieItem.setImage(duplicateIcon);
      pieItem.addSelectionListener(new ArrayCopySelectedDocumentsListener(this));

    }

    if (exportEnabled) {
      // The export item always gets its own separator, even when no copy items precede it.
      new MenuItem(menu, SWT.SEPARATOR);
      MenuItem pieItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      pieItem.setText("Export Documents");
      pieItem.setImage(copyIcon);
      pieItem.addSelectionListener(new ArrayExportDocumentsListener(this));
    }
  }

  /**
   * Stores a control for onResults to focus once results are shown.
   */
  public void setFocusControl(Control newControl) {
    focusControl = newControl;
  }

  @Override
  public void onResults(QueryTask task, boolean appendResults) {
    // Old results and both the panel's and the task's filters are cleared before the base panel
    // handles the task, so no earlier filter narrows the new results.
    resetResults();
    setFilter((DocumentChange) null);
    task.setFilter((DocumentChange) null);

    super.onResults(task, appendResults);
    // A lone result is expanded in the tree so its contents show at once.
    if (task != null && task.getResults().size() == 1) {
      viewHolder.getTreeView().getViewer().setExpandedState(
          task.getResults().firstDocument(),
          true);
    }

    // A disposed control is skipped and remains stored; a live one takes focus and is then
    // forgotten.
    if (focusControl != null && !focusControl.isDisposed()) {
      focusControl.setFocus();
      focusControl = null;
    }
  }

  @Override
  public void export() {
    // The output is the root field of the current model, tagged with this panel's connection id,
    // database and collection.
    ExportOptions options = ExportPresets.createOptionsWithD();
    options.output = new ArrayNode(documentModel.getRootField(),
                                   getConnectionId(),
                                   database,
                                   collection);

    QueryResultExportWizard wizard = new QueryResultExportWizard(options);
    Shell shell = getShell();
    ExportWizardDialog dialog = new ExportWizardDialog(shell, wizard);
    // Only an OK close hands the chosen items and target factory to the application window;
    // cancelling discards the wizard's choices.
    int res = dialog.open();
    if (res == Window.OK) {
      AppWindow.current()
               .openExport(wizard.getSelectedItems(),
                           wizard.getTargetFactory());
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

  @Override
  public void updateSelectionStatus() {
  }

  /**
   * Final and built fresh on each call, so this view always reports the type string
   * StaticArrayView.
   */
  @Override
  public final State getState() {
    return new StaticArrayViewType(this);
  }
}

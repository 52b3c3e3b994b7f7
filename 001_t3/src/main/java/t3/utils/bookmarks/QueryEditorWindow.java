package t3.utils.bookmarks;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.TextUtils;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.swt.SplitPane;

/**
 * A floating window anchored to a parent shell that allows the user to pick from
 * the records in a collection view.
 *
 * This class builds the layout of the UI and orchestrates the wiring of event-handling callbacks.
 * Business logic (state) is stored in a presenter held by this class.
 */
public class QueryEditorWindow {

  /**
   * the presenter for the query editor
   */
  final QueryPresenter presenter;

  /**
   * Created once and shared by all windows for the life of the display; it is never disposed here.
   */
  private static Optional<Font> boldFont = Optional.empty();

  /**
   * singleton instance - prevents double-opens
   */
  private static QueryEditorWindow instance;

  /**
   * An appropriate entry point from the model layer that shows a view of the window
   *
   * @param parentShell parent shell
   * @param presenter the presenter that handles events for the window
   */
  public static void show(Shell parentShell, QueryPresenter presenter) {
    // Only one window may be open; a new show closes the earlier one through its presenter.
    if (instance != null) {
      // close the previous window
      instance.presenter.close();
      instance = null;
    }
    instance = new QueryEditorWindow(parentShell, presenter);
  }

  private QueryEditorWindow(Shell parentShell, QueryPresenter presenter) {
    this.presenter = presenter;
    // The presenter is initialised and its selection cleared before any widgets read from it.
    presenter.init();
    presenter.setSelected(null);

    buildWindow(parentShell);
  }

  /**
   * Layout and initialization of an SWT window
   *
   * @param parentShell parent shell
   */
  private void buildWindow(Shell parentShell) {

    // setup for position/size memory
    String bounds = QueryEditorWindow.class.getSimpleName();

    // build window
    Shell window =
        new Shell(parentShell, SWT.NO_TRIM | SWT.RESIZE);

    // execute tasks from background threads in UI thread
    presenter.setUiExecutor(r -> Display.getDefault().asyncExec(() -> {
      // Tasks that arrive after the window is disposed are dropped instead of touching dead
      // widgets.
      if (!window.isDisposed()) {
        r.run();
      }
    }));

    //
    // Size and location
    //

    window.setSize(SwtHelper.scaleX(640), SwtHelper.scaleY(480));
    // Without trim the window has no title bar, so the header acts as the drag handle.
    window.setLayout(new FillLayout(SWT.VERTICAL));
    window.setMinimumSize(SwtHelper.scaleX(400), SwtHelper.scaleY(200));

    //
    // Header
    //

    Composite root = new Composite(window, SWT.BORDER);
    root.setLayout(LayoutBuilder.create().columns(1).build());

    /*
     * Outer header
     */
    createHeader(root);

    //
    // Item(s) panel and JSON view for selected item
    //

    Text itemHeader = createEditor(root);

    // The split pane must exist before the table and JSON pane, which are created inside it.
    SplitPane pane = new SplitPane(root, SWT.VERTICAL);

    // sash panels fill the available space
    setFullLayout(pane);

    // create table for search results
    createTable(itemHeader, pane);

    // create console-esque window for JSON contents for selected table row
    createJsonPane(pane);

    //
    // Show window
    //

    // set size/location
    Monitor containingMonitor = SwtHelper.getShellMonitor(window);
    // Centred first as a default; restored saved bounds then override it.
    SwtHelper.centerShellOnParent(window);
    // Both saved keys share the class-name prefix, so all windows of this type share one
    // remembered size and position.
    SwtHelper.restoreShellState(window, bounds + "_SizeLoc_", (Consumer) null);

    // part of size/location
    SwtHelper.restoreSashWeights(window, bounds + "_Sash_", pane);

    // if it is not on the containing monitor, re-center
    if (!SwtHelper.isControlOnMonitor(window, containingMonitor)) {
      // Saved bounds may lie on another monitor; re-centring keeps the window on the parent's
      // monitor.
      SwtHelper.centerShellOnParent(window);
    }

    // close this window when it is deactivated
    linkShells(window, parentShell);

    // set up listeners
    presenter.addListener(new EditorCloseHook(this, window));

    // show outer window
    window.open();
  }

  /**
   * Creates a {@link Text} control for the user to type a query/predicate
   */
  private Text createEditor(Composite root) {

    // The search field is created above the split pane, so it stays at the top.
    Text editor = (Text) WidgetFactory.SEARCH_TEXT.create(root);
    String q = TextUtils.nullToEmpty(presenter.getQueryText());
    editor.setText(q);
    // All text is selected so typing replaces the previous query.
    editor.setSelection(0, q.length()); // all selected by default
    editor.forceFocus();

    // Each keystroke pushes the text into the presenter.
    editor
        .addModifyListener(e -> presenter.setQueryText(editor.getText()));

    // fill
    setPadding(editor);

    return editor;
  }

  /**
   * crude JSON view that uses a console
   */
  private void createJsonPane(Composite pane) {

    // The console shows the selected item as JSON; it is refreshed through the listener added
    // below.
    ConsoleModel console = new ConsoleModel(pane, SWT.BORDER,
        ScriptLanguage.JAVA_JSON, 1);

    presenter.addListener(new JsonPaneListener(this, console));

    // populate the view with current JSON document (may be none)
    fillJsonPane(console);
  }

  /**
   * Fill the contents of the JSON pane for the selected item
   */
  void fillJsonPane(ConsoleModel console) {
    // With no selection the pane is cleared rather than left showing an old item.
    Object selectedItem = presenter.getSelected();
    if (selectedItem != null) {
      String formattedJson = presenter.formatJson(selectedItem);
      console.setText(formattedJson);
    } else {
      console.setText("");
    }
  }

  /**
   * Create the window's header
   */
  private void createHeader(Composite root) {
    // header does not stretch in the vertical direction
    Composite header = new Composite(root, SWT.NONE);
    header.setLayout(LayoutBuilder.create().columns(3).equalWidth(false).build());
    // The move cursor marks the header as the drag area for the untrimmed window.
    Cursor headerCursor = new Cursor(header.getDisplay(), SWT.CURSOR_SIZEALL);
    header.setCursor(headerCursor);
    // The cursor is an OS resource and is disposed together with its widget.
    header.addDisposeListener(event -> headerCursor.dispose());

    // fill horizontally
    setPadding(header);

    // header title
    Label queryError = new Label(header, SWT.NONE);
    queryError.setText(presenter.getEmptyMessage());
    queryError.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.LEFT, SWT.CENTER).build());

    // shown or hidden depending on whether a match is found
    Label emptySpace1 = new Label(header, SWT.NONE);
    emptySpace1.setText("No matches found.");
    // Visibility is toggled by EmptyResultsHook whenever the selection changes.
    emptySpace1.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.RIGHT, SWT.CENTER).build());

    // tool bar aligned to edge
    ToolBar windowToolbar = new ToolBar(header, SWT.FLAT);
    windowToolbar.setLayoutData(LayoutDataBuilder.create().grab(false, false).align(SWT.RIGHT, SWT.CENTER).build());
    // The toolbar gets a normal arrow so buttons don't inherit the header's move cursor.
    Cursor buttonCursor = new Cursor(header.getDisplay(), SWT.CURSOR_ARROW);
    windowToolbar.setCursor(buttonCursor);
    windowToolbar.addDisposeListener(event -> buttonCursor.dispose());

    // close button
    ToolItem closeButton = new ToolItem(windowToolbar, SWT.PUSH);
    closeButton.setImage(IconRegistry.getIcon(IconKey.ClosePanel));
    closeButton.addSelectionListener(new CloseButtonListener(this));

    // bold text for the headline
    queryError.setFont(boldFont(queryError.getFont()));

    // handlers for dragging window from between widgets in the header
    SwtHelper.installDragHandler(header, root.getShell());
    // The title label also accepts drags, since it covers most of the header.
    SwtHelper.installDragHandler(queryError, root.getShell());

    // if no matches, show text; if any matches exist, don't show text
    presenter.addListener(new EmptyResultsHook(this, emptySpace1));
  }

  /**
   * Creates an arbitrary bold font based on a specified input
   */
  private static Font boldFont(Font base) {

    // execute once
    if (boldFont.isPresent()) {
      // all futures hit here and returned cached font
      return boldFont.get();
    }

    // only called once the first time a font instance is needed
    org.eclipse.jface.resource.FontDescriptor headerFont =
        org.eclipse.jface.resource.FontDescriptor.createFrom(base).setStyle(SWT.BOLD);
    boldFont = Optional.of(headerFont.createFont(Display.getDefault()));

    return boldFont.get();
  }

  /**
   * Sets up message passing between the two shells
   */
  private static void linkShells(Shell floatingShell, Shell parentShell) {
    // auto-close this window when it is deactivated
    floatingShell.addShellListener(new ShellDeactivateListener(floatingShell, parentShell));
  }

  /**
   * define layout of the control to fill horizontally, centered vertically
   */
  private static void setPadding(Control control) {
    // Fills horizontally, centred vertically, without taking extra height.
    control.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
  }

  /**
   * define layout of the control to fill all available space
   */
  private static void setFullLayout(Control control) {
    // Grabs space in both directions.
    control.setLayoutData(LayoutDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
  }

  private void createTable(Text searchText, Composite pane) {
    Composite borderContainer = new Composite(pane, SWT.NONE);
    Table table = (Table) WidgetFactory.LIST_TABLE.create(borderContainer);
    TableColumn column = new TableColumn(table, SWT.NONE);
    TableColumnLayout layout = new TableColumnLayout();
    // One column with weight 1 that takes the whole table width.
    layout.setColumnData(column, new ColumnWeightData(1, false));
    borderContainer.setLayout(layout);

    table.addSelectionListener(new TableSelectListener(this, table));
    table.addMouseListener(new TableMouseListener(this, table));

    table.setToolTipText("");

    // insert key listener
    table.addKeyListener(createKeyListener(table));
    // The same keys work from the search field, so the user can move through results without
    // leaving the text.
    searchText.addKeyListener(createKeyListener(table));

    // subscribe to model changes
    presenter.addListener(new ResultsTableHook(this, table));

    // populate table for the first time
    presenter.refreshResults();
  }

  /**
   * Updates the presenter's selection state
   */
  final void selectRow(Table table) {

    Object selectedData = selectedData(table);

    // Cases: a row is selected; the table is empty; rows exist but none is selected.
    if (selectedData != null) {
      // Setting the same object again would fire listeners that refill the table and loop.
      if (selectedData != presenter.getSelected()) {
        // trivially guard against loops from model update
        presenter.setSelected(selectedData);
      }
    } else if (table.getItemCount() == 0) {
      // reset selection
      presenter.setSelected(null);
    } else {
      // nothing selected; select the first row
      table.setSelection(0);
      // Selects the first row so the JSON pane always has something when results exist.
      presenter.setSelected(selectedData(table));
    }
  }

  private static Object selectedData(Table table) {
    return Arrays.stream(table.getSelection()).map(s -> s.getData()).findAny().orElse(null);
  }

  /**
   * completely overwrites the contents of the table with the specified list
   */
  void fillTable(List items, Table table) {

    // Existing rows are reused and surplus ones removed, which keeps the table from being fully
    // rebuilt.
    int i, amt = table.getItemCount();
    for (i = 0; i < items.size(); i++) {

      TableItem row;
      if (i < amt) {
        row = table.getItem(i);
      } else {
        row = new TableItem(table, SWT.NONE);
      }

      Object document = items.get(i);
      // Line breaks are stripped so every row shows on one line.
      row.setText(0, presenter.formatRow(document).replaceAll("\r", "").replaceAll("\n", ""));
      row.setData(document);
    }
    // Counting down, so removal does not shift rows still to be checked.
    for (i = table.getItemCount() - 1; i >= items.size(); i--) {
      table.remove(i);
    }

    // After every refill the first row is selected, e.g. 3 results become 3 rows with row 0
    // selected.
    table.setSelection(0);
    selectRow(table);
  }

  private KeyAdapter
      createKeyListener(Table table) {

    return new TableKeyListener(this, table);
  }
}

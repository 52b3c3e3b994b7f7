/*
 * Shared base for server status tabs. It lays out a single column holding a tool bar, a panel with
 * a title label, and a collection results view. Results are shown through the inherited ResultsTab
 * logic after the view is cleared and any document filter is reset. The context menu offers a
 * refresh item plus copy actions chosen from the docs view state; single-item and multi-item
 * variants are never shown together. Every editing, paste, import/export and paging hook is an
 * empty override, and the field capability checks all return false.
 */
package t3.eldanex.serverstatus;

import t3.utils.appprops.AppProperties;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.actions.AppWindow;
import t3.utils.QueryTask;
import t3.utils.bookmarks.ResultsTab;
import app.utils.connman.MongoConnection;
import app.utils.docsview.CollectionResultsView;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.DocumentScope;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Viewer for server status information via tabular format
 */

public abstract class ServerStatusTabBase extends ResultsTab
{
  protected final AppWindow appWindow;
  protected Label titleLabel;
  
  /**
   * Takes the query host from the app window's controller and stores the result key and owner name
   * in inherited fields before the layout is built.
   */
  ServerStatusTabBase(Composite parent,
          AppWindow appWindow, MongoConnection connection,
          String qResDepKey, String who, Optional scrollPortHint)
  {
    super(parent, SWT.NONE, appWindow.getController().getQueryHost(), connection);
    this.resultKey = qResDepKey;
    this.ownerName = who;
    this.appWindow = appWindow;
    // Runs inside the constructor, so titleLabel already exists when a subclass constructor body
    // runs; ServerStatusTab sets the title text right after super returns.
    buildLayout(scrollPortHint);
  }
  
  protected ServerStatusTabBase(Composite parent, 
                           AppWindow appWindow,
                           MongoConnection connection)
  {
    // Used by ServerStatusTab, which has no result key, no owner name and no scroll hint.
    this(parent, appWindow, connection, null, null, Optional.empty());
  }
  
  /**
   * Grid children are placed in the order they are created, giving rows of tool bar, title panel,
   * then results view. The results view is a child of the tab itself, not of the title panel. It
   * takes all the spare height because only it grabs vertically, while the title panel grabs only
   * horizontally.
   */
  private void buildLayout(Optional scrollPortHint)
  {
    // -- container:
    // --------------------------------------------------------------
    setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false)
        .margins(0, 0)
        .spacing(0, 0)
        .extendedMargins(0, 0, 0, 0)
        .build());

    // -- tool bar:
    // --------------------------------------------------------------
    createToolBar(this, scrollPortHint);

    // -- content:
    // -------------------------------------------------------------
    Composite contentPanel = new Composite(this, SWT.NONE);
    contentPanel.setLayoutData(LayoutDataBuilder.createFilled()
        .align(SWT.FILL, SWT.FILL).grab(true, false).build());

    contentPanel.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false)
        .spacing(0, 5)
        .extendedMargins(0, 0, 0, 0)
        .build());
    
    // -- title:
    // ------------------------------------------------------------
    titleLabel = new Label(contentPanel, SWT.NONE);
    
    // -- Resultset view:
    // --------------------------------------------------------------
    resultsView = new CollectionResultsView(this, this,  viewSettings);
    // Document view mode, alphabetical key sorting and JSON export format all come from the
    // application-wide properties at construction time, not per tab.
    resultsView.initialize(false, true, AppProperties.getInstance().getDefaultDocumentsView(),
        AppProperties.getInstance().isKeysSortAlpha(), AppProperties.getInstance().getJsonExportFormat());
    resultsView.setLayoutData(LayoutDataBuilder.createFilled()
        .align(SWT.FILL, SWT.FILL)
        .span(1, 1)
        .grab(true, true).build());
    // completeLayout is called only after every child control has been created.
    completeLayout();
    registerControl(this);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void onFocus()
  {
    super.onFocus();
    // Activates the app window's shell after the inherited focus handling, so focusing this tab
    // also brings its window forward.
    appWindow.activate(this.getShell());
  }
  /**
   * {@inheritDoc}
   */

  @Override
  protected void fillContextMenu(Menu treePopup, DocsViewState state)
  {
    MenuItem menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
    menuItem.setText("Refresh View");
    menuItem.setAccelerator(SWT.MOD1 + 'R');
    menuItem.setImage(menuImage);
    // Refresh is always added but disabled when the view state reports it is not available.
    menuItem.setEnabled(state.isRefresh());
    menuItem.addSelectionListener(new RefreshAction(this));

    new MenuItem(treePopup, SWT.SEPARATOR);
   
    // -- Value menu:
    // -------------------------------------------------------------
    if (state.isCopyValue())
    {
      menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
      menuItem.setText("Copy Value As Text");
      menuItem.setAccelerator(SWT.MOD1 + 'C');
      menuItem.setImage(textImage);
      menuItem.addSelectionListener(new CopyValueAsTextAction(this));
      menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
      menuItem.setText("Copy Value");
      menuItem.setAccelerator(SWT.SHIFT + SWT.ALT + 'C');
      menuItem.setImage(menuImage);
      menuItem.addSelectionListener(new CopyValueAction(this));
      menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
      menuItem.setText("Copy Field");
      menuItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
      menuItem.setImage(menuImage);
      menuItem.addSelectionListener(new CopyFieldAction(this));
      menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
      menuItem.setText("Copy Field Name");
      menuItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + SWT.ALT + 'C');
      menuItem.setImage(menuImage);
      menuItem.addSelectionListener(new CopyFieldNameAction(this));
      menuItem = new AcceleratorMenuItem(treePopup, SWT.SEPARATOR);
    } 
    else if (state.isCopyMultipleValues())
    {
      menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
      menuItem.setText("Copy Selected Items");
      menuItem.setAccelerator(SWT.MOD1 + 'C');
      menuItem.setImage(textImage);
      menuItem.addSelectionListener(new CopySelectedItemsAction(this));
      menuItem = new AcceleratorMenuItem(treePopup, SWT.SEPARATOR);
    }
    
    // -- Document menu:
    // --------------------------------------------------------
    if (state.isCopyDoc())
    {
      // Copy Document and Copy Selected Documents share Shift+MOD1+C for the same reason: only one
      // of the two branches adds an item.
      menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
      menuItem.setText("Copy Document");
      menuItem.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
      menuItem.setImage(documentImage);
      menuItem.addSelectionListener(new CopyDocumentAction(this));
    }  
    else if (state.isCopyMultipleDocs())
    {
      menuItem = new AcceleratorMenuItem(treePopup, SWT.PUSH);
      menuItem.setText("Copy Selected Documents");
      menuItem.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
      menuItem.setImage(documentImage);
      menuItem.addSelectionListener(new CopySelectedDocumentsAction(this));
    }    
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public void showResult(QueryTask queryRes, boolean cursorQuery)
  {
    // Old results are cleared and the filter reset on both the tab and the incoming task before
    // delegating. Each new status result is therefore shown in full, not through a filter left
    // over from earlier.
    clearResults();

    // -- Reset doc filter
    // ----------------------------------------------------
    setFilter((DocumentChange)null);
    queryRes.setFilter((DocumentChange)null);
    super.showResult(queryRes, cursorQuery);
  }

  /**
   * Paging calls are accepted and ignored here, as are the page navigation methods further down.
   */
  @Override
  public void setPagingEnabled(boolean singlePage)
  {
  }

  @Override
  public void setPagingVisible(boolean singlePage)
  {
  }
  
  /**
   * This and the following field, document, clipboard and import/export hooks are empty, so any
   * call that reaches them from the results view changes nothing.
   */
  @Override
  public void updateField(DocumentField field, List path, int index,
                String textValue, FieldType fieldType,
                Object typedValue, DocumentScope atScope)
  {    
  }

  @Override
  public void renameField(DocumentField field, String textValue)
  {
  }

  @Override
  public void changeFieldType(DocumentField field, FieldType ft, Object typedValue)
  {
  }

  @Override
  public void insertDocument()
  {
  }

  @Override
  public void editDocument()
  {
  }

  @Override
  public void pasteClipboardDocuments()
  {
  }

  @Override
  public void duplicateDocument()
  {
  }

  @Override
  public void exportDocuments()
  {
  }

  @Override
  public void importDocuments()
  {
  }

  @Override
  public void pasteDocuments()
  {
  }

  @Override
  public void cutDocuments()
  {
  }

  @Override
  public void addField()
  {
  }

  @Override
  public void removeField()
  {
  }

  @Override
  public void editField()
  {
  }

  @Override
  public void nextPage()
  {
  }

  @Override
  public void previousPage()
  {
  }

  @Override
  public void firstPage()
  {
  }

  @Override
  public void lastPage()
  {
  }

  /**
   * Field editing, adding and removing are reported as unavailable whatever the argument.
   */
  @Override
  public boolean canEditFields(boolean includeEditableFields)
  {
    return false;
  }

  @Override
  public boolean canAddFields(boolean includeEditableFields)
  {
    return false;
  }

  @Override
  public boolean canRemoveFields(boolean b)
  {
    return false;
  }
  
 
}

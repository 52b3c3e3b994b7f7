/*
 * Shows the files of one GridFS bucket as a paged, sortable table inside a dock tab, and hands
 * file actions to the application's GridFS controller, passing this tab in as the FileListView
 * that receives results. The search bar picks a search kind, and each kind keeps its own
 * remembered text. runSearch turns that text, plus the skip and limit fields, into one controller
 * find call. Each started operation marks the tab busy through startStatusThread. The controller
 * then calls back through showFileListPage, setProgress, selectFile, removeFile, addFile and
 * endOperation to update the table and status bar. A generation counter shared by
 * startStatusThread and endOperation retires stale progress threads and queued updates, and
 * collectState and restoreState carry search text, paging and options across sessions.
 */
package t3.eldanex.gridfs;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.Action;
import t3.utils.DocumentRenderer;
import t3.utils.NamedThread;
import t3.utils.TabContent;
import t3.utils.TabRegistry;
import t3.utils.TabType;
import t3.utils.TextUtils;
import t3.utils.ValueFormat;
import t3.utils.appprops.AppProperties;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsFocusStrategy;
import app.utils.docsview.DocsTableViewer;
import t3.utils.docsview.editors.EditorFactory;
import t3.utils.docsview.fieldeditor.ValueEditor;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.FileListPage;
import t3.utils.gridfs.FileListView;
import t3.utils.gridfs.GridFsFileInfo;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.NumericFieldSupport;
import app.utils.gui.PopupUtils;
import app.utils.gui.TableEditorActivation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.validation.DigitOnlyVerifier;
import t3.utils.validation.IntegerFieldParser;
import t3.utils.json.DocumentParseException;
import t3.utils.json.JsonEditDialog;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.BaseTab;
import t3.utils.swt.dock.DockItem;

/**
 * Built through create for a new tab, or through the settings constructor when a saved tab is
 * restored; the widget tree is search bar, toolbars, table holder and status bar, stacked in a
 * one-column grid.
 */
public final class GridFsViewTab extends BaseTab implements TabContent, Action, FileListView {
   private static final int FLAG_OFF = 0;
   private static final int FLAG_ON = 1;
   private static final int MODE_NONE = 0;
   private static final int MODE_SET = 1;
   final AppWindow appWindow;
   protected final DocumentRenderer renderer;
   private Composite searchInputHolder;
   private ValueEditor searchInput;
   /**
    * One remembered search text per search kind, swapped into the editor by rebuildSearchInput and
    * kept current by saveSearchText; both date kinds share lastDateSearch and both size kinds
    * share lastSizeSearch.
    */
   private String lastNameSearch;
   private String lastTypeSearch;
   private String lastDateSearch;
   private String lastSizeSearch;
   private String lastIdSearch;
   private String lastMd5Search;
   protected DatabaseInfoBar bucket;
   private ToolItem sortDirectionItem;
   /**
    * Option flags seeded from the application's instruction flags in the constructor, overwritten
    * by restoreState and written back by saveSettingsState.
    */
   boolean absolutePath;
   boolean replaceFiles;
   boolean confirmView;
   Text skipText;
   Text limitText;
   protected Label statusLabel;
   protected ProgressBar progressBar;
   ToolBar cancelBar;
   protected Composite statusBar;
   /**
    * Metadata key names currently shown as extra columns; null until the first updateColumns call,
    * so that first call always builds the table.
    */
   private Set extraColumns;
   /**
    * Column widths keyed by column title, captured before each table rebuild so resized widths
    * survive; its insertion order also decides the left-to-right order of extra metadata columns.
    */
   private final HashMap columnWidths;
   private Composite tableHolder;
   Table table;
   DocsTableViewer viewer;
   private FileTableSorter sorter;
   protected Image fileIcon;
   protected Image cancelIcon;
   /**
    * Static, so every GridFS tab shares it: the folder of the last added batch, offered as the
    * start folder of the next add-files dialog.
    */
   private static String lastDirectory;
   /**
    * Page most recently passed to showFileListPage; its files list is the viewer input, so
    * selectFile and removeFile edit what the table shows on the next refresh.
    */
   protected FileListPage currentPage;
   /**
    * Set by startStatusThread and cleared by endOperation; the search, add, remove, save, view,
    * rename and metadata actions show a "Busy" error instead of starting while it is true.
    */
   protected boolean busy;
   private Thread statusThread;
   /**
    * Incremented by each startStatusThread and each endOperation; a status thread, or a UI update
    * it queued, does something only while its captured number still equals this field.
    */
   int statusGeneration;
   /**
    * Volatile because setProgress stores the controller's progress here and the runnables that the
    * status thread posts read it on the UI thread.
    */
   private volatile int progressValue;
   /**
    * Set by dispose while an operation is running, so late controller callbacks (endOperation,
    * showFileListPage, refreshList) leave the disposed widgets alone.
    */
   private boolean closing;
   /**
    * 1 or -1, shown by setSortOrder's icon and passed with sortField to every find call; sortField
    * null means no sort order is requested.
    */
   protected int sortOrder;
   SearchType searchType;
   protected FileField sortField;
   /**
    * Fallbacks for when the skip or limit field cannot be parsed; they start at 0 and 100,
    * matching the initial field texts.
    */
   int lastSkip;
   int lastLimit;
   private ToolItem firstPageItem;
   private ToolItem prevPageItem;
   private ToolItem nextPageItem;
   private ToolItem lastPageItem;
   private final DockItem tabItem;
   /**
    * Maps each fixed column's FileField to its title; getFocusedColumn uses the inverse view to
    * turn a focused column title back into a field.
    */
   private final BiMap columnTitles;
   private static final String TAB_NAME = "GridFsViewTab";
   
   /**
    * Callers get a tab whose base-class initialize has run after every widget was built by the
    * constructor.
    */
   public static GridFsViewTab create(Composite parent, AppWindow appWindow, MongoConnection connection, String database, String bucket, DockItem tabItem) {
      GridFsViewTab tab = new GridFsViewTab(parent, appWindow, connection, database, bucket, tabItem);
      tab.initialize();
      return tab;
   }
   
   /**
    * The build order matters: the bucket bar must exist before the search bar, the table before
    * updateStatusLabel reads its selection, and the status bar before setStatusText lays it out.
    */
   private GridFsViewTab(Composite body, AppWindow appWindow, MongoConnection connection, String database, String bucket, DockItem tabItem) {
      super(body, 0, connection);
      this.searchInput = null;
      this.lastNameSearch = "";
      this.lastTypeSearch = "";
      this.lastDateSearch = "";
      this.lastSizeSearch = "";
      this.lastIdSearch = "";
      this.lastMd5Search = "";
      this.extraColumns = null;
      this.columnWidths = new LinkedHashMap();
      this.tableHolder = null;
      this.table = null;
      this.viewer = null;
      this.sorter = null;
      this.fileIcon = null;
      this.cancelIcon = null;
      this.currentPage = null;
      this.busy = false;
      this.statusThread = null;
      this.statusGeneration = 0;
      this.progressValue = 0;
      this.closing = false;
      this.sortOrder = 1;
      this.sortField = null;
      this.lastSkip = 0;
      this.lastLimit = 100;
      // The titles must stay unique, because the immutable BiMap rejects a duplicate value when it
      // is built and getFocusedColumn relies on the inverse lookup; the seven entries also define
      // the seven fixed columns.
      this.columnTitles = ImmutableBiMap.builder()
         .put(FileField.NAME, "Name")
         .put(FileField.SIZE, "Size")
         .put(FileField.TYPE, "Type")
         .put(FileField.UPLOAD_DATE, "Uploaded on")
         .put(FileField.MD5, "MD5")
         .put(FileField.ID, "ID")
         .put(FileField.METADATA, "Meta Data")
         .build();
      this.fileIcon = IconRegistry.getIcon(IconKey.File);
      this.cancelIcon = IconRegistry.getIcon(IconKey.Cancel);
      this.appWindow = appWindow;
      this.renderer = appWindow.getController().createDefaultRenderer();
      this.tabItem = tabItem;
      // An instruction flag value of exactly 1 turns each option on, so a flag with any other
      // value leaves it off.
      this.absolutePath = AppProperties.getInstance().getInstructionFlags().getValue("gridfs_add_abs_path") == 1;
      this.replaceFiles = AppProperties.getInstance().getInstructionFlags().getValue("gridfs_replace") == 1;
      // Viewing is confirmed unless the gridfs_confirm_view flag is set at all, whatever its
      // value.
      this.confirmView = !AppProperties.getInstance().getInstructionFlags().isSet("gridfs_confirm_view");
      this.setLayout(LayoutBuilder.builder().columns(1).equalWidth(false).margins(0, 0).spacing(0, 0).build());
      this.initBucket(database, bucket);
      this.createSearchBar();
      this.createToolbars(this);
      this.createTableHolder(this);
      // An empty set differs from the null extraColumns, so this builds the table with only the
      // fixed columns.
      this.updateColumns(new HashSet());
      this.createStatusBar();
      this.updateStatusLabel();
      // Registered once, on the table built by the updateColumns call above.
      this.table.addFocusListener(new TableFocusListener(this));
      tabItem.setControl(this);
   }
   
   /**
    * Rebuilds a saved tab: settings supply the database and bucket, and stateParams supply the
    * parent, window and dock item.
    */
   GridFsViewTab(TabSettings settings, StateParams stateParams) {
      // Starts with no connection; the withConnection callback below supplies it to the bucket bar
      // later.
      this((Composite)stateParams.get("parent"), (AppWindow)stateParams.get("appWindow"), null, (String)settings.get("database"), (String)settings.get("bucket"), (DockItem)stateParams.get("tabItem"));
      settings.saveBar(this.bucket);
      // Base state is restored before restoreState, which then sets this tab's own fields and
      // rebuilds the search editor for the saved search kind.
      this.restoreBaseState();
      this.restoreState(settings);
      this.registerTab();
      // When a connection becomes available for these settings, it is handed to the bucket bar and
      // the parent is redrawn so the bar shows it.
      this.withConnection(settings, conn -> {
         this.bucket.setConnection(conn);
         this.getParent().redraw();
      });
   }
   
   /**
    * Activates the tab first, then brings its window to the front.
    */
   public void showInAppWindow() {
      this.onActivate();
      this.appWindow.activate(this.getShell());
   }
   
   @Override
   public void dispose() {
      if (this.statusThread != null) {
         this.statusThread.interrupt();
      }
      
      // While an operation is running, closing is set before cancelling, so the controller's later
      // endOperation or page callbacks return without touching disposed widgets.
      if (this.busy) {
         this.closing = true;
         this.appWindow.getController().getGridFsController().cancelOperation(this);
      }
      
      super.dispose();
   }
   
   private void initBucket(String database, String bucket) {
      // The bar is created with no extra option (Optional.empty()) and holds the database and
      // bucket names that getDatabaseName and getBucketName read back.
      this.bucket = DatabaseInfoBar.create(this, this.getConnection(), database, bucket, ObjectKind.BUCKET, Optional.empty());
   }
   
   private void createSearchBar() {
      // Six grid columns, in order: search kind combo, search input holder, run button bar, "Sort
      // by" label, sort combo and sort direction bar.
      Composite searchBar = new Composite(this, SWT.NONE);
      searchBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
      searchBar.setLayout(LayoutBuilder.builder().columns(6).equalWidth(false).margins(2, 0).spacing(0, 0).padding(3, 3, 5, 5).build());
      Combo searchType = (Combo)WidgetFactory.COMBO.create(searchBar);
      searchType.add("File search");
      searchType.add("ID search");
      searchType.add("Type search");
      searchType.add("Uploaded before");
      searchType.add("Uploaded after");
      searchType.add("File size smaller");
      searchType.add("File size larger");
      searchType.add("MD5 search");
      // Selecting index 0 and setting FILE_NAME below keep the combo and the searchType field in
      // step at start.
      searchType.select(0);
      searchType.addSelectionListener(new SearchTypeListener(this, searchType));
      this.searchType = SearchType.FILE_NAME;
      // Binds the combo to the "searchType" state key so its selection is part of the tab's saved
      // state; sortBy is bound the same way below.
      this.bindStateKey(searchType, "searchType");
      this.searchInputHolder = new Composite(searchBar, SWT.NONE);
      this.searchInputHolder.setLayoutData(LayoutDataBuilder.createExpanding().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.searchInputHolder.setLayout(PopupUtils.createGridLayout(1));
      ToolBar runBar = new ToolBar(searchBar, SWT.FLAT);
      runBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
      ToolItem run = new ToolItem(runBar, SWT.PUSH);
      run.setImage(IconRegistry.getIcon(IconKey.Run));
      run.setToolTipText("(Re-)Run query (" + SwtHelper.keyCodeToString(SWT.MOD1 + 82) + ")");
      run.addSelectionListener(new RunQueryAction(this));
      (new Label(searchBar, SWT.NONE)).setText("Sort by");
      Combo sortCombo = (Combo)WidgetFactory.COMBO.create(searchBar);
      sortCombo.add("No Sort");
      sortCombo.add("File Name");
      sortCombo.add("Size");
      sortCombo.add("File ID");
      sortCombo.add("File Type");
      sortCombo.add("Upload Date");
      sortCombo.add("MD5");
      sortCombo.addSelectionListener(new SortFieldListener(this, sortCombo));
      sortCombo.select(0);
      this.bindStateKey(sortCombo, "sortBy");
      // No sort field until SortFieldListener sets one, so the first search runs with no sort
      // field.
      this.sortField = null;
      ToolBar sortBar = new ToolBar(searchBar, SWT.FLAT);
      sortBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
      this.sortDirectionItem = new ToolItem(sortBar, SWT.PUSH);
      this.sortDirectionItem.addSelectionListener(new SortOrderAction(this));
      // Has to run after sortDirectionItem exists, because setSortOrder sets its image and
      // tooltip.
      this.setSortOrder(1);
      // Needs searchInputHolder and searchType set above; it creates the first editor inside the
      // holder.
      this.rebuildSearchInput();
   }
   
   /**
    * Stores the editor's current text in the slot for the given kind and marks state changed;
    * called on every edit through the modify listener from rebuildSearchInput.
    */
   private void saveSearchText(SearchType searchType) {
      switch(searchType) {
      case FILE_NAME:
         this.lastNameSearch = this.searchInput.getText().getText();
         break;
      case ID:
         this.lastIdSearch = this.searchInput.getText().getText();
         break;
      case MD5:
         this.lastMd5Search = this.searchInput.getText().getText();
         break;
      case UPLOADED_AFTER:
      case UPLOADED_BEFORE:
         this.lastDateSearch = this.searchInput.getText().getText();
         break;
      case LARGER:
      case SMALLER:
         this.lastSizeSearch = this.searchInput.getText().getText();
         break;
      case TYPE:
         this.lastTypeSearch = this.searchInput.getText().getText();
         break;
      // Any kind not listed falls back to the file-name slot, the same slot rebuildSearchInput
      // uses by default.
      default:
         this.lastNameSearch = this.searchInput.getText().getText();
      }
      
      this.fireStateChanged();
   }
   
   /**
    * Replaces the search editor with one suited to the current kind (object id, date, long number
    * or plain text) and fills it with that kind's remembered text.
    */
   final void rebuildSearchInput() {
      // Null only on the first call from createSearchBar.
      if (this.searchInput != null) {
         this.searchInput.dispose();
      }
      
      switch(this.searchType) {
      case FILE_NAME:
      default:
         this.searchInput = EditorFactory.createDefaultEditor(this.searchInputHolder);
         this.searchInput.getText().setText(this.lastNameSearch);
         break;
      case ID:
         this.searchInput = EditorFactory.createEditorWrapper(FieldType.OBJECT_ID, this.searchInputHolder);
         this.searchInput.getText().setText(this.lastIdSearch);
         break;
      case MD5:
         this.searchInput = EditorFactory.createDefaultEditor(this.searchInputHolder);
         this.searchInput.getText().setText(this.lastMd5Search);
         break;
      case UPLOADED_AFTER:
      case UPLOADED_BEFORE:
         this.searchInput = EditorFactory.createEditorWrapper(FieldType.DATE, this.searchInputHolder);
         this.searchInput.getText().setText(this.lastDateSearch);
         break;
      case LARGER:
      case SMALLER:
         this.searchInput = EditorFactory.createEditorWrapper(FieldType.NUMBER_LONG, this.searchInputHolder);
         this.searchInput.getText().setText(this.lastSizeSearch);
         break;
      case TYPE:
         this.searchInput = EditorFactory.createDefaultEditor(this.searchInputHolder);
         this.searchInput.getText().setText(this.lastTypeSearch);
      }
      
      // Listeners are attached after the remembered text is set, so restoring that text does not
      // run saveSearchText or raise a state change.
      this.searchInput.getText().addModifyListener((event -> {
         this.saveSearchText(this.searchType);
      }));
      this.searchInput.getText().addKeyListener(new SearchKeyListener(this));
      this.searchInput.getText().addFocusListener(new SearchFocusListener(this));
      this.searchInput.setLayoutData(LayoutDataBuilder.createExpanding().grab(true, false).build());
      this.searchInput.setReadOnly(true);
      // Lays out the holder and everything inside it, so the new editor gets its size.
      this.searchInputHolder.layout(true, true);
   }
   
   /**
    * Only 1 and -1 update the icon and tooltip; any other value is stored, but the button keeps
    * its previous look.
    */
   final void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
      if (this.sortOrder == 1) {
         this.sortDirectionItem.setImage(IconRegistry.getIcon(IconKey.SortDescending));
         this.sortDirectionItem.setToolTipText("Current order: ascending");
      } else if (this.sortOrder == -1) {
         this.sortDirectionItem.setImage(IconRegistry.getIcon(IconKey.SortAscending));
         this.sortDirectionItem.setToolTipText("Current order: descending");
      }
   }
   
   protected void createToolbars(Composite body) {
      // Nine grid columns, in order: page-back bar, "Skip" label, skip field, page-forward bar,
      // "Limit" label, limit field, separator, action bar and options bar.
      Composite toolbarHolder = new Composite(body, SWT.NONE);
      toolbarHolder.setLayout(LayoutBuilder.builder().columns(9).equalWidth(false).margins(5, 0).spacing(0, 0).padding(0, 5, 5, 5).build());
      toolbarHolder.setLayoutData(LayoutDataBuilder.createExpanding().grab(true, false).build());
      ToolBar navToolBar = new ToolBar(toolbarHolder, SWT.FLAT);
      navToolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
      this.firstPageItem = new ToolItem(navToolBar, SWT.PUSH);
      this.firstPageItem.setImage(IconRegistry.getIcon(IconKey.FirstPage));
      this.firstPageItem.setToolTipText("Show first page of files");
      this.firstPageItem.addSelectionListener(new FirstPageAction(this));
      this.prevPageItem = new ToolItem(navToolBar, SWT.PUSH);
      this.prevPageItem.setImage(IconRegistry.getIcon(IconKey.PrevPage));
      this.prevPageItem.setToolTipText("Show previous page of files");
      this.prevPageItem.addSelectionListener(new PrevPageAction(this));
      Label l = new Label(toolbarHolder, SWT.NONE);
      l.setText("Skip");
      l.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
      l.setToolTipText("Skip this number of files");
      this.skipText = (Text)WidgetFactory.TEXT.create(toolbarHolder);
      this.skipText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).size(50, SWT.DEFAULT).build());
      this.skipText.setToolTipText("Skip this number of files");
      // Starts at "0", matching lastSkip; the limit field below starts at "100", matching
      // lastLimit.
      this.skipText.setText("0");
      this.skipText.addFocusListener(new SkipFocusListener(this));
      this.skipText.addKeyListener(new FirstFieldEnterListener(this));
      // The digit-only verifier and numeric support keep both paging fields to plain digits, which
      // runSearch and onRemoveFailed parse back with their last values as fallbacks.
      this.skipText.addVerifyListener(new DigitOnlyVerifier());
      NumericFieldSupport.install(this.skipText);
      ToolBar pageToolBar = new ToolBar(toolbarHolder, SWT.FLAT);
      pageToolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
      this.nextPageItem = new ToolItem(pageToolBar, SWT.PUSH);
      this.nextPageItem.setImage(IconRegistry.getIcon(IconKey.NextPage));
      this.nextPageItem.setToolTipText("Show next page of files");
      this.nextPageItem.addSelectionListener(new SumSelectionListener(this));
      this.lastPageItem = new ToolItem(pageToolBar, SWT.PUSH);
      this.lastPageItem.setImage(IconRegistry.getIcon(IconKey.LastPage));
      this.lastPageItem.setToolTipText("Show last page of files");
      this.lastPageItem.addSelectionListener(new StepBackSelectionListener(this));
      Label limitLabel = new Label(toolbarHolder, SWT.NONE);
      limitLabel.setText("Limit");
      limitLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
      limitLabel.setToolTipText("Number of files to display");
      this.limitText = (Text)WidgetFactory.TEXT.create(toolbarHolder);
      this.limitText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).size(40, SWT.DEFAULT).build());
      this.limitText.setToolTipText("Number of files to display");
      this.limitText.setText("100");
      this.limitText.addFocusListener(new SecondFieldFocusListener(this));
      this.limitText.addKeyListener(new SecondFieldEnterListener(this));
      this.limitText.addVerifyListener(new DigitOnlyVerifier());
      NumericFieldSupport.install(this.limitText);
      (new Label(toolbarHolder, SWT.SEPARATOR | SWT.VERTICAL)).setLayoutData(LayoutDataBuilder.createExpanding().size(8, 16).alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());
      ToolBar actionBar = new ToolBar(toolbarHolder, SWT.FLAT);
      actionBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
      ToolItem addFiles = new ToolItem(actionBar, SWT.PUSH);
      addFiles.setImage(IconRegistry.getIcon(IconKey.Add));
      addFiles.setToolTipText("Add files (" + SwtHelper.keyCodeToString(SWT.MOD1 + 79) + ")");
      addFiles.addSelectionListener(new AddFilesSelectionListener(this));
      ToolItem remove = new ToolItem(actionBar, SWT.PUSH);
      remove.setImage(IconRegistry.getIcon(IconKey.Remove));
      remove.setToolTipText("Delete files (" + SwtHelper.keyCodeToString(127) + ")");
      remove.addSelectionListener(new RemoveFilesSelectionListener(this));
      ToolItem saveToDisk = new ToolItem(actionBar, SWT.PUSH);
      saveToDisk.setImage(IconRegistry.getIcon(IconKey.Save));
      saveToDisk.setToolTipText("Save to disk (" + SwtHelper.keyCodeToString(SWT.MOD1 + 83) + ")");
      saveToDisk.addSelectionListener(new SaveToDiskSelectionListener(this));
      ToolItem viewInApp = new ToolItem(actionBar, SWT.PUSH);
      viewInApp.setImage(IconRegistry.getIcon(IconKey.Search));
      viewInApp.setToolTipText("View file (" + SwtHelper.keyCodeToString(16777228) + ")");
      viewInApp.addSelectionListener(new ViewFileSelectionListener(this));
      ToolItem metaData = new ToolItem(actionBar, SWT.PUSH);
      metaData.setImage(IconRegistry.getIcon(IconKey.DocumentEdit));
      metaData.setToolTipText("Edit meta data (" + SwtHelper.keyCodeToString(SWT.MOD1 + 69) + ")");
      metaData.addSelectionListener(new EditMetaDataSelectionListener(this));
      // The options menu belongs to the shell rather than to this tab, so the dispose listener
      // below removes it together with the tab.
      Menu optionsMenu = new Menu(this.getShell(), SWT.POP_UP);
      this.addDisposeListener((event -> {
         optionsMenu.dispose();
      }));
      optionsMenu.addMenuListener(new OptionsMenuShownListener(this, optionsMenu));
      ToolBar optionsBar = new ToolBar(toolbarHolder, SWT.FLAT);
      optionsBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
      ToolItem dropdownItem = new ToolItem(optionsBar, SWT.PUSH);
      dropdownItem.setImage(IconRegistry.getIcon(IconKey.CogWheel));
      dropdownItem.setToolTipText("Settings");
      // The settings button opens optionsMenu; OptionsMenuShownListener is attached to the menu
      // itself.
      dropdownItem.addSelectionListener(new DropdownSelectionListener(this, dropdownItem, optionsBar, optionsMenu));
   }
   
   protected Composite createStatusBar() {
      // Three grid columns: the cancel button bar, the progress bar and the status label.
      this.statusBar = new Composite(this, SWT.BORDER);
      this.statusBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
      this.statusBar.setLayout(LayoutBuilder.builder()
            .columns(3)
            .margins(5, 0)
            .spacing(3, 2)
            .build());
      this.cancelBar = new ToolBar(this.statusBar, SWT.FLAT);
      // Hidden until an operation runs; endOperation hides it again. Its only button is wired to
      // ReleaseTabSelectionListener.
      this.cancelBar.setVisible(false);
      ToolItem showPopup = new ToolItem(this.cancelBar, SWT.PUSH);
      showPopup.setImage(this.cancelIcon);
      showPopup.addSelectionListener(new ReleaseTabSelectionListener(this));
      this.progressBar = new ProgressBar(this.statusBar, SWT.HORIZONTAL);
      this.progressBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
      // The range is 0 to 100, so progress values passed to setProgress are meant to fall in that
      // range.
      this.progressBar.setMinimum(0);
      this.progressBar.setMaximum(100);
      // Collapses the bar to zero width until an operation needs it; see setProgressVisible.
      this.setProgressVisible(false);
      this.statusLabel = new Label(this.statusBar, SWT.NONE);
      this.statusLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
      return this.statusBar;
   }
   
   private void createTableHolder(Composite body) {
      // The table itself is created later by rebuildTable, which may dispose and recreate it
      // inside this holder many times.
      this.tableHolder = new Composite(body, SWT.NONE);
      this.tableHolder.setLayout(LayoutBuilder.builder()
            .columns(1)
            .equalWidth(false)
            .spacing(0, 0)
            .padding(0, 0, 0, 0)
            .build());
      this.tableHolder.setLayoutData(LayoutDataBuilder.createExpanding().grab(true, true).build());
   }
   
   private void updateColumns(Set extraFields) {
      // Rebuilds only when the set of metadata keys changes, so paging through files with the same
      // keys keeps the existing table, its sort column and its widths.
      if (this.extraColumns == null || !this.extraColumns.equals(extraFields)) {
         this.rebuildTable(extraFields);
         this.extraColumns = extraFields;
      }
   }
   
   /**
    * Disposes any existing table and builds a new one with the seven fixed columns, then one
    * column per key in extraFields, and then reattaches all listeners, sorting, drag and drop,
    * editing and the context menu.
    */
   private void rebuildTable(Set extraFields) {
      if (this.table != null && !this.table.isDisposed()) {
         // Widths are saved by title before disposal; they are restored below with getOrDefault,
         // so each fixed column falls back to its default width only the first time.
         for (TableColumn column : this.table.getColumns()) {
            this.columnWidths.put(column.getText(), column.getWidth());
         }
         
         this.table.dispose();
      }
      
      this.table = (Table)WidgetFactory.TABLE.create(this.tableHolder);
      this.table.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      this.viewer = new DocsTableViewer(this.table);
      TableViewerColumn nameCol = new TableViewerColumn(this.viewer, SWT.NONE);
      TableColumn col = nameCol.getColumn();
      String colName = (String)this.columnTitles.get(FileField.NAME);
      col.setText(colName);
      // Default widths in pixels: Name 250, Size, Type 100, Uploaded on 150, MD5, ID 125, Meta
      // Data 300.
      col.setWidth((Integer)this.columnWidths.getOrDefault(colName, 250));
      nameCol.setLabelProvider(new FileNameLabelProvider(this));
      col.addSelectionListener(new NameSortListener(this, col));
      // Only the Name column gets editing support, which is what editSelectedCell opens through
      // column index 0.
      nameCol.setEditingSupport(new NameEditingSupport(this, this.viewer));
      TableViewerColumn sizeCol = new TableViewerColumn(this.viewer, SWT.NONE);
      col = sizeCol.getColumn();
      colName = (String)this.columnTitles.get(FileField.SIZE);
      col.setText(colName);
      col.setWidth((Integer)this.columnWidths.getOrDefault(colName, 100));
      sizeCol.setLabelProvider(new SizeLabelProvider(this));
      col.addSelectionListener(new SizeSortListener(this, col));
      TableViewerColumn typeCol = new TableViewerColumn(this.viewer, SWT.NONE);
      col = typeCol.getColumn();
      colName = (String)this.columnTitles.get(FileField.TYPE);
      col.setText(colName);
      col.setWidth((Integer)this.columnWidths.getOrDefault(colName, 100));
      typeCol.setLabelProvider(new TypeLabelProvider(this));
      col.addSelectionListener(new TypeSortListener(this, col));
      TableViewerColumn uploadDateCol = new TableViewerColumn(this.viewer, SWT.NONE);
      col = uploadDateCol.getColumn();
      colName = (String)this.columnTitles.get(FileField.UPLOAD_DATE);
      col.setText(colName);
      col.setWidth((Integer)this.columnWidths.getOrDefault(colName, 150));
      uploadDateCol.setLabelProvider(new UploadDateLabelProvider(this));
      col.addSelectionListener(new UploadDateSortListener(this, col));
      TableViewerColumn md5Col = new TableViewerColumn(this.viewer, SWT.NONE);
      col = md5Col.getColumn();
      colName = (String)this.columnTitles.get(FileField.MD5);
      col.setText(colName);
      col.setWidth((Integer)this.columnWidths.getOrDefault(colName, 125));
      md5Col.setLabelProvider(new Md5LabelProvider(this));
      col.addSelectionListener(new Md5SortListener(this, col));
      TableViewerColumn idCol = new TableViewerColumn(this.viewer, SWT.NONE);
      col = idCol.getColumn();
      colName = (String)this.columnTitles.get(FileField.ID);
      col.setText(colName);
      col.setWidth((Integer)this.columnWidths.getOrDefault(colName, 125));
      idCol.setLabelProvider(new IdLabelProvider(this));
      col.addSelectionListener(new IdSortListener(this, col));
      TableViewerColumn metaDataCol = new TableViewerColumn(this.viewer, SWT.NONE);
      col = metaDataCol.getColumn();
      colName = (String)this.columnTitles.get(FileField.METADATA);
      col.setText(colName);
      col.setWidth((Integer)this.columnWidths.getOrDefault(colName, 300));
      // The Meta Data column has no sort listener, unlike the six columns before it.
      metaDataCol.setLabelProvider(new MetadataLabelProvider(this));
      
      for (String name : (Set<String>)extraFields) {
         // New keys get a default width of 150 and are appended to the map's order; keys seen
         // before keep both their place and their width.
         this.columnWidths.putIfAbsent(name, 150);
      }
      
      // one extra column per metadata key, in the order the widths were first remembered
      for (String name : (Set<String>)this.columnWidths.keySet()) {
         if (!extraFields.contains(name)) {
            continue;
         }
         
         TableViewerColumn column = new TableViewerColumn(this.viewer, SWT.NONE);
         TableColumn tableColumn = column.getColumn();
         tableColumn.setText(name);
         // Each extra column's label provider is given its key name and shows that key for each
         // file.
         tableColumn.setWidth((Integer)this.columnWidths.get(name));
         column.setLabelProvider(new MetadataKeyLabelProvider(this, name));
      }
      
      // Tooltips are turned on for the new viewer; label providers may supply tooltip text.
      ColumnViewerToolTipSupport.enableFor(this.viewer, ToolTip.NO_RECREATE);
      this.viewer.setContentProvider(new ArrayContentProvider());
      // The comparator sorts only the rows of the current page on the client; sortByColumn changes
      // its field and direction.
      this.sorter = new FileTableSorter(this.renderer);
      this.viewer.setComparator(this.sorter);
      this.table.addMouseListener(new TableMouseListener(this));
      this.table.addSelectionListener(new TableSelectionListener(this));
      this.table.addKeyListener(new TableKeyListener(this));
      // Drag from the table offers text as a move, and the drop target accepts files from outside to
      // upload.
      int operations = DND.DROP_MOVE;
      Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};
      this.viewer.addDragSupport(operations, transferTypes, new TableDragListener(this));
      DropTarget dropTarget = new DropTarget(this.table, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
      FileTransfer transfer = FileTransfer.getInstance();
      dropTarget.setTransfer(new Transfer[]{transfer});
      dropTarget.addDropListener(new FileDropListener(this, transfer));
      // Focus is tracked per cell, so getFocusedColumn can report which column the user is on; the
      // activation strategy is given SWT.CR as its key and starts the editor.
      TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(this.viewer, new DocsFocusStrategy(this.viewer));
      TableEditorActivation activationStrategy = new TableEditorActivation(this.viewer, false, false, SWT.CR);
      this.viewer.setFocusCellManager(focusCellManager);
      TableViewerEditor.create(this.viewer, focusCellManager, activationStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
      // The menu belongs to the new table, so each rebuild creates its own menu, and
      // ContextMenuListener fills it through fillContextMenu.
      Menu contextMenu = new Menu(this.table);
      contextMenu.addMenuListener(new ContextMenuListener(this, contextMenu));
      this.table.setMenu(contextMenu);
      this.tableHolder.layout();
   }
   
   /**
    * Text for a fixed column: name, type and MD5 as stored, size, upload date and id through the
    * renderer, and metadata as a shell-style JSON value. Any other field gives null.
    */
   String cellText(GridFsFileInfo info, FileField field) {
      switch(field) {
      case NAME:
         return info.getName();
      case SIZE:
         return this.renderer.formatSimple(info.getLength());
      case TYPE:
         return info.getType();
      case UPLOAD_DATE:
         return this.renderer.formatSimple(info.getUploadDate());
      case MD5:
         return info.getMd5();
      case ID:
         return this.renderer.formatSimple(info.getId());
      case METADATA:
         // When the stored metadata could not be read, the cell shows the error text instead of a
         // value.
         return info.isMetadataInvalid() ? info.getMetadataError() : this.formatJsonValue(info.getMetadata());
      default:
         return null;
      }
   }
   
   private String formatValue(Object value) {
      if (value == null) {
         return "";
      } else {
         String text;
         if (value instanceof DocumentField) {
            DocumentField f = (DocumentField)value;
            text = this.renderer.renderDocument(f);
         } else {
            text = this.renderer.forFormat(ExportFormat.JSON_MONGOEXPORT).format(value).text;
         }
         
         return TextUtils.truncate(text, 256);
      }
   }
   
   /**
    * Renders a value alone, with no field name, in shell JSON form; null gives null, which
    * copySelectedValues treats as "nothing to copy".
    */
   private String formatJsonValue(Object value) {
      return value != null ? this.renderer.forFormat(ExportFormat.JSON_MONGO_SHELL).format(value, ValueFormat.FIELD_VALUE_ONLY).text : null;
   }
   
   /**
    * Turns a cell value into text of at most 256 characters. Null stays null. Scalar document
    * fields use renderField, while objects, documents and arrays are formatted value-only, and any
    * other value goes through the default formatter.
    */
   String formatCellValue(Object value) {
      if (value == null) {
         return null;
      } else {
         String text;
         if (value instanceof DocumentField) {
            text = this.renderer.renderDocument((DocumentField)value);
            DocumentField field = (DocumentField)value;
            if (field.getFieldType() != FieldType.OBJECT && field.getFieldType() != FieldType.DOCUMENT && field.getFieldType() != FieldType.ARRAY) {
               text = this.renderer.renderField(field);
            } else {
               text = this.renderer.getFormatter().format(field, ValueFormat.FIELD_VALUE_ONLY).text;
            }
         } else {
            text = this.renderer.getFormatter().format(value, ValueFormat.NONE).text;
         }
         
         return TextUtils.truncate(text, 256);
      }
   }
   
   /**
    * The sorter keeps the chosen field and decides the direction, and the header arrow is set to
    * match; the refresh re-sorts only the rows already loaded.
    */
   void sortByColumn(TableColumn column, FileField field) {
      this.sorter.setSortField(field);
      this.table.setSortColumn(column);
      this.table.setSortDirection(this.sorter.getDirection());
      this.viewer.refresh();
   }
   
   protected void handleShortcut(KeyEvent e) {
      // With the primary modifier held, key code 102 moves focus to the search editor and selects
      // its text; doit is cleared so the key press does nothing else.
      if (e.keyCode == 102 && (e.stateMask & SWT.MOD1) > 0) {
         e.doit = false;
         if (this.searchInput != null) {
            this.searchInput.getText().selectAll();
            this.searchInput.getText().setFocus();
         }
      }
      
   }
   
   /**
    * Decides which menu entries apply. Add always does; save and remove need at least one selected
    * row; rename needs exactly one row; view and edit-metadata need exactly one row holding a
    * GridFsFileInfo.
    */
   public SelectionState getSelectionState() {
      SelectionState state = new SelectionState();
      TableItem[] selection = this.table.getSelection();
      if (selection != null && selection.length > 0) {
         state.canSave = true;
         state.canRemove = true;
      }
      
      state.canAdd = true;
      if (selection != null && selection.length == 1) {
         state.canRename = true;
         state.canEditMeta = selection[0].getData() instanceof GridFsFileInfo;
         if (selection[0].getData() instanceof GridFsFileInfo) {
            state.canView = true;
         }
      }
      
      return state;
   }
   
   /**
    * Adds the entries allowed by getSelectionState in a fixed order (add, remove, save, rename,
    * view, edit metadata), then always adds Refresh View and Copy.
    */
   public void fillContextMenu(Menu contextMenu) {
      SelectionState state = this.getSelectionState();
      boolean hadPrev = false;
      if (state.canAdd) {
         hadPrev = true;
         AcceleratorMenuItem addCell = new AcceleratorMenuItem(contextMenu, SWT.NONE);
         addCell.setText("Add Files...");
         addCell.setImage(IconRegistry.getIcon(IconKey.Add));
         addCell.addSelectionListener(new AddFilesAction(this));
      }
      
      if (state.canRemove) {
         hadPrev = true;
         AcceleratorMenuItem removeFile = new AcceleratorMenuItem(contextMenu, SWT.NONE);
         removeFile.setText("Remove File(s)");
         removeFile.setImage(IconRegistry.getIcon(IconKey.Remove));
         removeFile.setAccelerator(SWT.DEL);
         removeFile.addSelectionListener(new RemoveFilesAction(this));
      }
      
      if (state.canSave) {
         hadPrev = true;
         AcceleratorMenuItem saveFiles = new AcceleratorMenuItem(contextMenu, SWT.NONE);
         saveFiles.setText("Save To Disk...");
         saveFiles.setImage(IconRegistry.getIcon(IconKey.Save));
         saveFiles.setAccelerator(SWT.MOD1 + 83);
         saveFiles.addSelectionListener(new SaveToDiskAction(this));
      }
      
      if (state.canRename) {
         hadPrev = true;
         AcceleratorMenuItem renameFile = new AcceleratorMenuItem(contextMenu, SWT.NONE);
         renameFile.setText("Rename File...");
         renameFile.setImage(IconRegistry.getIcon(IconKey.Blank));
         renameFile.setAccelerator(SWT.F2);
         renameFile.addSelectionListener(new RenameFileAction(this));
      }
      
      if (state.canView) {
         hadPrev = true;
         AcceleratorMenuItem viewFile = new AcceleratorMenuItem(contextMenu, SWT.NONE);
         viewFile.setText("View File");
         viewFile.setImage(IconRegistry.getIcon(IconKey.Search));
         viewFile.setAccelerator(SWT.F3);
         viewFile.addSelectionListener(new ViewFileAction(this));
      }
      
      if (state.canEditMeta) {
         hadPrev = true;
         AcceleratorMenuItem editDocument = new AcceleratorMenuItem(contextMenu, SWT.NONE);
         editDocument.setText("Edit Meta Data...");
         editDocument.setImage(IconRegistry.getIcon(IconKey.DocumentEdit));
         editDocument.setAccelerator(SWT.MOD1 + 69);
         editDocument.addSelectionListener(new EditMetaDataAction(this));
      }
      
      if (hadPrev) {
         hadPrev = false;
         new MenuItem(contextMenu, SWT.SEPARATOR);
      }
      
      if (hadPrev) {
         new MenuItem(contextMenu, SWT.SEPARATOR);
      }
      
      AcceleratorMenuItem runQuery = new AcceleratorMenuItem(contextMenu, SWT.NONE);
      runQuery.setText("Refresh View");
      runQuery.setImage(IconRegistry.getIcon(IconKey.Run));
      runQuery.setAccelerator(SWT.MOD1 + 82);
      runQuery.addSelectionListener(new RefreshAction(this));
      new MenuItem(contextMenu, SWT.SEPARATOR);
      AcceleratorMenuItem copyValue = new AcceleratorMenuItem(contextMenu, SWT.NONE);
      copyValue.setText("Copy");
      copyValue.setAccelerator(SWT.MOD1 + 67);
      copyValue.setImage(IconRegistry.getIcon(IconKey.Copy));
      copyValue.addSelectionListener(new CopyAction(this));
   }
   
   /**
    * Opens the Name cell editor (column 0) for a single selected file; with no selection or
    * several rows it does nothing.
    */
   public void editSelectedCell() {
      TableItem[] selection = this.table.getSelection();
      if (selection != null && selection.length == 1) {
         if (!(selection[0].getData() instanceof GridFsFileInfo)) {
            return;
         }
         
         this.viewer.editElement(selection[0].getData(), 0);
      }
   }
   
   /**
    * Lets the user edit one file's metadata as JSON. The dialog is reopened until the text parses,
    * the user cancels, or the dialog's remove button is used. Only then is the update sent to the
    * controller.
    */
   public void editMetaData() {
      if (this.busy) {
         MessageDialogs.showError(this.getShell(), "Busy", "Previous operation still running!");
      } else {
         TableItem[] selection = this.table.getSelection();
         if (selection != null && selection.length == 1) {
            if (!(selection[0].getData() instanceof GridFsFileInfo)) {
               return;
            }
            
            GridFsFileInfo fileInfo = (GridFsFileInfo)selection[0].getData();
            String metaDataText;
            // A file without metadata starts from the empty document text "{ }".
            if (fileInfo.getMetadata() == null) {
               metaDataText = "{ }";
            } else {
               metaDataText = this.renderer.getFormatter().format(fileInfo.getMetadata(), ValueFormat.NONE).text;
            }
            
            int cursorPosition = 0;
            int errorPosition = 0;
            
            // reopen the editor until the text parses or the dialog is closed
            while(true) {
               // The dialog gets a check that reports whether the controller can parse the text;
               // each reopening starts with the cursor and error marker at the last parse error's
               // offset.
               JsonEditDialog dialog = new MetaDataEditDialog(this.getShell(), (json) -> {
                  return this.appWindow.getController().parseDocument(json) != null;
               }, cursorPosition, errorPosition);
               dialog.setTitleOnOpen(fileInfo.getName() + " - Meta Data");
               dialog.setOkLabel("Update");
               dialog.setDocumentText(metaDataText);
               int returnCode = dialog.open();
               if (returnCode != Window.OK) {
                  // A close that is neither OK nor remove leaves the metadata unchanged; remove
                  // sends null metadata text to the controller.
                  if (returnCode != MetaDataEditDialog.REMOVE_ID) {
                     return;
                  }
                  
                  metaDataText = null;
                  break;
               }
               
               metaDataText = dialog.getText();
               
               try {
                  // The text is parsed again here so a parse error can be shown with its line and
                  // column; the loop then continues with the user's edited text instead of the
                  // original.
                  this.appWindow.getController().parseDocument(metaDataText);
                  break;
               } catch (DocumentParseException ex) {
                  MessageDialogs.showError(this.getShell(), "JSON Parse Error", ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
                  // Both positions point at the error's offset, so the next dialog opens with the
                  // cursor on the problem.
                  errorPosition = ex.getOffset();
                  cursorPosition = errorPosition;
               }
            }
            
            // The status thread starts only when the controller accepts the update; if it returns
            // false, the tab does not become busy.
            if (this.appWindow.getController().getGridFsController().updateMetadata(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, fileInfo, metaDataText)) {
               this.startStatusThread("Update meta data...", false);
            }
            
         }
      }
   }
   
   public void applySortQuery(String newQuery) {
      this.bucket.setDatabase(newQuery);
      this.fireStateChanged();
   }
   
   /**
    * Registers the dock item as a GridFS tab for this database and bucket name.
    */
   public void registerTab() {
      TabRegistry.register(this.tabItem, TabType.GRID_FS, this.getDatabaseName(), this.getBucketName());
   }
   
   public String getBucketName() {
      return this.bucket.getCollection();
   }
   
   public void applyFilterQuery(String newQuery) {
      this.bucket.setCollection(newQuery);
      this.fireStateChanged();
   }
   
   /**
    * Writes the selected files into a folder the user picks. The whole save is cancelled if any
    * selected file has a null or empty name, because such a file has no name to write to disk.
    */
   public void saveSelectedToDisk() {
      if (this.busy) {
         MessageDialogs.showError(this.getShell(), "Busy", "Previous operation still running!");
      } else {
         TableItem[] selection = this.table.getSelection();
         if (selection != null && selection.length != 0) {
            DirectoryDialog dialog = new DirectoryDialog(this.getShell(), 0);
            dialog.setText("Save To Disk");
            dialog.setMessage("Select the target directory");
            String targetDir = dialog.open();
            // A null result means the folder dialog was cancelled, so nothing is saved.
            if (targetDir == null) {
               return;
            }
            
            List files = new ArrayList();
            
            for (TableItem item : selection) {
               Object element = item.getData();
               // Rows whose data is not a GridFsFileInfo are skipped instead of being passed to
               // the controller.
               if (element instanceof GridFsFileInfo) {
                  GridFsFileInfo file = (GridFsFileInfo)element;
                  if (Strings.isNullOrEmpty(file.getName())) {
                     MessageDialogs.showError(this.getShell(), "Save To Disk", "A file in your selection does not have a file name.\n\nPlease rename it first.");
                     return;
                  }
                  
                  files.add(file);
               }
            }
            
            // Unlike the other actions, no status thread is started here, so busy stays as it was.
            this.appWindow.getController().getGridFsController().writeOutFiles(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, files, targetDir);
         }
      }
   }
   
   /**
    * Asks for confirmation and then removes every selected file through the controller; the status
    * thread is started with refresh set to true.
    */
   public void removeSelectedFiles() {
      if (this.busy) {
         MessageDialogs.showError(this.getShell(), "Busy", "Previous operation still running!");
      } else {
         TableItem[] selection = this.table.getSelection();
         if (selection != null && selection.length != 0) {
            // The button at index 0 is "Remove files", so any other result (Cancel or closing the
            // dialog) aborts the removal.
            boolean go = MessageDialogs.open(this.getShell(), "Remove files", "Remove selected file(s) ?", MessageDialog.QUESTION, new String[]{"&Remove files", "&Cancel"}, 0) == 0;
            if (!go) {
               return;
            }
            
            List files = new ArrayList();
            
            for (TableItem item : selection) {
               Object element = item.getData();
               if (element instanceof GridFsFileInfo) {
                  files.add((GridFsFileInfo)element);
               }
            }
            
            this.appWindow.getController().getGridFsController().removeFiles(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, files);
            this.startStatusThread("Removing files", true);
         }
      }
   }
   
   /**
    * Asks two questions, absolute paths and replacing same-named files, and returns their answers
    * as a Pair of 0 or 1. Cancelling either question, or any result other than 0 or 1, returns
    * null.
    */
   final Pair askAddOptions() {
      // The dialog key "gridfs_add_abs_path" is the same name that the constructor reads to seed
      // absolutePath; "gridfs_replace" below matches replaceFiles in the same way.
      int absMode = MessageDialogs.open(this.getShell(), "Add Files", "Add file(s) with absolute paths?", MessageDialog.QUESTION, "gridfs_add_abs_path", new String[]{"Add without path", "Add with path", IDialogConstants.CANCEL_LABEL}, 0, 2);
      if (absMode != 0 && absMode != 1) {
         return null;
      } else {
         int replaceMode = MessageDialogs.open(this.getShell(), "Add Files", "MongoDB allows you to store multiple files of the same name.\n\nDo you want to replace existing files with the same name?", MessageDialog.QUESTION, "gridfs_replace", new String[]{"Add as new files", "Replace existing files", IDialogConstants.CANCEL_LABEL}, 0, 2);
         if (replaceMode != 0 && replaceMode != 1) {
            return null;
         } else {
            return new Pair(absMode, replaceMode);
         }
      }
   }
   
   /**
    * Lets the user choose files, asks the add options, then uploads through the controller; it
    * returns early when no file is chosen or the options dialog is cancelled.
    */
   public void addFiles() {
      if (this.busy) {
         MessageDialogs.showError(this.getShell(), "Busy", "Previous operation still running!");
      } else {
         String[] ANY = new String[]{"*"};
         List files = SwtHelper.chooseFilesDialog(this.getShell(), "Add Files", ANY, new String[]{"All files"}, Optional.ofNullable(lastDirectory));
         if (!files.isEmpty()) {
            Pair addOptions = this.askAddOptions();
            if (addOptions == null) {
               return;
            }
            
            // The folder is remembered only after the options were confirmed, taken from the first
            // chosen file; a cancelled add leaves the previous folder in place.
            lastDirectory = ((File)files.get(0)).getParent();
            // Answer 1 means "with path" for the first option and "replace existing" for the
            // second, and each is passed to the controller as a boolean.
            this.appWindow.getController().getGridFsController().uploadFiles(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, files, (Integer)addOptions.getFirst() == 1, (Integer)addOptions.getSecond() == 1);
            this.startStatusThread("Adding files", true);
         }
      }
   }
   
   /**
    * Opens one selected file through the controller after a confirmation dialog; several selected
    * rows, or a row that is not a file, do nothing.
    */
   public void viewSelectedFile() {
      if (this.busy) {
         MessageDialogs.showError(this.getShell(), "Busy", "Previous operation still running!");
      } else {
         TableItem[] selection = this.table.getSelection();
         if (selection != null && selection.length == 1) {
            if (!(selection[0].getData() instanceof GridFsFileInfo)) {
               return;
            }
            
            GridFsFileInfo fileInfo = (GridFsFileInfo)selection[0].getData();
            // The button at index 0 is "View file"; the dialog key "gridfs_confirm_view" is the
            // same name the constructor reads for confirmView.
            int result = MessageDialogs.open(this.getShell(), "View File", fileInfo.getName() + "\n\nOpen with default viewer?", MessageDialog.QUESTION, "gridfs_confirm_view", new String[]{"View file", IDialogConstants.CANCEL_LABEL}, 0, 1);
            if (result != 0) {
               return;
            }
            
            this.appWindow.getController().getGridFsController().openFile(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, fileInfo);
            this.startStatusThread("Opening file", false);
         }
      }
   }
   
   /**
    * The status bar is laid out again after each change because the label's width follows its
    * text.
    */
   void setStatusText(String message) {
      this.statusLabel.setText(message);
      this.statusBar.layout(true, true);
   }
   
   /**
    * With exactly one selected file the status shows its name. With any other count it shows the
    * count with a pluralized "file", for example "3 files selected". A single selected row that is
    * not a file leaves the text unchanged.
    */
   final void updateStatusLabel() {
      TableItem[] selection = this.table.getSelection();
      if (selection.length == 1) {
         if (selection[0].getData() instanceof GridFsFileInfo) {
            this.setStatusText(((GridFsFileInfo)selection[0].getData()).getName());
         }
      } else {
         this.setStatusText(String.format("%d " + TextUtils.pluralize("file", selection.length) + " selected", selection.length));
      }
   }
   
   /**
    * Copies the focused column's value of every selected file to the clipboard, one value per
    * line. Fixed columns use cellText, and extra metadata columns use the shell JSON of that key.
    */
   public void copySelectedValues() {
      TableItem[] selection = this.table.getSelection();
      if (selection != null && selection.length != 0) {
         Pair columnInfo = this.getFocusedColumn();
         if (columnInfo == null) {
            return;
         }
         
         FileField field = (FileField)columnInfo.getFirst();
         String name = (String)columnInfo.getSecond();
         StringBuilder builder = new StringBuilder();
         boolean first = true;
         
         for (TableItem item : selection) {
            if (item.getData() instanceof GridFsFileInfo) {
               GridFsFileInfo fileInfo = (GridFsFileInfo)item.getData();
               String value;
               if (field != null) {
                  value = this.cellText(fileInfo, field);
               } else {
                  value = this.formatJsonValue(fileInfo.getExtraField(name));
               }
               
               // Null values are left out without adding an empty line; for example, three files
               // where only two have the focused key give two lines.
               if (value != null) {
                  if (first) {
                     first = false;
                  } else {
                     builder.append('\n');
                  }
                  
                  builder.append(value);
               }
            }
         }
         
         // The clipboard is written only when the first selected row is a file and at least one
         // value was collected; any failure while writing is shown to the user instead of being
         // thrown.
         if (selection[0].getData() instanceof GridFsFileInfo && builder.length() > 0) {
            try {
               TextTransfer textTransfer = TextTransfer.getInstance();
               Clipboard clipboard = new Clipboard(this.getDisplay());
               clipboard.setContents(new Object[]{builder.toString()}, new Transfer[]{textTransfer});
               clipboard.dispose();
            } catch (Throwable e) {
               MessageDialogs.showError(this.getShell(), "Copy Value", "Could not copy value:\n\n" + e.getMessage());
            }
         }
         
      }
   }
   
   /**
    * Returns the focused cell's column as a Pair of (FileField, title), or null when no cell has
    * focus; extra metadata columns give a null field with their key as the title.
    */
   private Pair getFocusedColumn() {
      ViewerCell cell = this.viewer.getColumnViewerEditor().getFocusCell();
      if (cell == null) {
         return null;
      } else {
         int index = cell.getColumnIndex();
         String columnTitle = this.viewer.getTable().getColumn(index).getText();
         // The seven fixed columns come first, so an index below columnTitles.size() is a fixed
         // column. For example, index 2 has the title "Type" and maps to FileField.TYPE, while
         // index 8 is an extra column and gives (null, its key).
         return index < this.columnTitles.size() ? new Pair(this.columnTitles.inverse().get(columnTitle), columnTitle) : new Pair((Object)null, columnTitle);
      }
   }
   
   final FileField getFocusedField() {
      Pair pair = this.getFocusedColumn();
      return pair != null ? (FileField)pair.getFirst() : null;
   }
   
   // Shows the status after a short delay, then keeps the progress bar updated until the operation ends.
   void startStatusThread(String message, boolean refresh) {
      // A thread from an earlier operation is interrupted; the generation bump below also retires
      // it if it misses the interrupt.
      if (this.statusThread != null) {
         this.statusThread.interrupt();
      }
      
      this.progressValue = 0;
      this.progressBar.setSelection(0);
      Display display = this.getDisplay();
      // Captures this operation's number; endOperation or the next startStatusThread changes the
      // field, and this thread and its queued updates then stop acting.
      final int generation = ++this.statusGeneration;
      
      Runnable thread = () -> {
         try {
            // The status waits half a second before it appears; an operation that ends sooner
            // bumps the generation, so the status never flashes.
            Thread.sleep(500L);
            if (Thread.currentThread().isInterrupted()) {
               Logger.debug("Status thread terminated");
               return;
            }
         
            if (this.statusGeneration != generation) {
               Logger.debug("Status thread terminated");
               return;
            }
         
            // StatusUpdateTask receives the generation, the message and the refresh flag, and runs
            // on the UI thread.
            display.asyncExec(new StatusUpdateTask(this, generation, message, refresh));
         
            while(true) {
               // Every 250 ms, a UI update is queued that copies the latest progressValue into the
               // bar.
               Thread.sleep(250L);
               if (Thread.currentThread().isInterrupted()) {
                  Logger.debug("Status thread terminated");
                  return;
               }
            
               if (this.statusGeneration != generation) {
                  Logger.debug("Status thread terminated");
                  return;
               }
            
               display.asyncExec(() -> {
                  // The runnable can run after the tab was disposed, so it checks this first.
                  if (this.isDisposed()) {
                     return;
                  }
               
                  // Zero is not pushed, so the bar keeps the 0 set at start until the first real
                  // progress arrives; an update queued for an older generation does nothing.
                  if (this.statusGeneration == generation && this.progressValue > 0) {
                     this.progressBar.setSelection(this.progressValue);
                  }
               });
            }
         } catch (InterruptedException e) {
            Logger.debug("Status thread terminated");
         }
      };
      // busy is set before the thread starts; from here until endOperation, the guarded actions
      // refuse to start.
      this.busy = true;
      this.statusThread = new NamedThread(thread, "DelayedStatusPresenter-GridFS " + generation);
      this.statusThread.start();
   }
   
   /**
    * Asks the controller to cancel the running operation; it does nothing when the tab is idle.
    */
   final void releaseTab() {
      if (this.busy) {
         this.appWindow.getController().getGridFsController().cancelOperation(this);
      }
      
   }
   
   /**
    * Sends a rename to the controller and starts the status without refresh; a null file is
    * ignored, and while busy an error is shown instead.
    */
   void renameFile(GridFsFileInfo fileInfo, String newName) {
      if (this.busy) {
         MessageDialogs.showError(this.getShell(), "Busy", "Previous operation still running!");
      } else if (fileInfo != null) {
         this.appWindow.getController().getGridFsController().renameFile(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, fileInfo, newName);
         this.startStatusThread("Renaming file", false);
      }
   }
   
   @Override
   public void endOperation() {
      // Ignored after disposal or while closing, because the widgets below may be gone.
      if (!this.isDisposed() && !this.closing) {
         if (this.statusThread != null) {
            this.statusThread.interrupt();
         }
         
         // Bumping the generation makes the running status thread and any already queued progress
         // updates stop, even if the interrupt arrives late.
         ++this.statusGeneration;
         this.busy = false;
         this.setProgressVisible(false);
         this.cancelBar.setVisible(false);
         this.updateStatusLabel();
         this.statusBar.layout(true);
      }
   }
   
   @Override
   public void showFileListPage(FileListPage page) {
      if (!this.isDisposed() && !this.closing) {
         this.currentPage = page;
         this.skipText.setText(String.valueOf(page.skipped));
         this.limitText.setText(String.valueOf(page.limit));
         // The extra columns are the union of all files' extra field names; for example, files
         // with keys {a} and {a, b} give columns a and b.
         this.updateColumns(((List<GridFsFileInfo>) page.files).stream().map(GridFsFileInfo::getExtraFieldNames).reduce(new HashSet(), (all, each) -> {
            all.addAll(each);
            return all;
         }));
         // First and previous are enabled only when rows were skipped; next and last only when the
         // page reports more files.
         this.firstPageItem.setEnabled(page.skipped > 0);
         this.prevPageItem.setEnabled(page.skipped > 0);
         this.nextPageItem.setEnabled(page.hasMore());
         this.lastPageItem.setEnabled(page.hasMore());
         // Runs before the table is filled, so the warning dialog appears while the previous rows
         // are still shown.
         this.warnDeprecatedFields(page.files);
         this.viewer.setInput(page.files);
         this.updateStatusLabel();
         this.table.setFocus();
      }
   }
   
   /**
    * Shows a single warning when any file on the page has a non-blank MD5 or content type; the
    * loop stops at the first such file.
    */
   private void warnDeprecatedFields(List infos) {
      boolean foundDeprecatedUse = false;
      
      for (GridFsFileInfo info : (List<GridFsFileInfo>)infos) {
         String md5Value = info.getMd5();
         String typeValue = info.getType();
         if (!StringUtils.isBlank(md5Value) || !StringUtils.isBlank(typeValue)) {
            foundDeprecatedUse = true;
            break;
         }
      }
      
      if (!foundDeprecatedUse) {
         return;
      }
      
      String docUrl = "https://docs.mongodb.com/manual/core/gridfs/#files.md5";
      int selection = MessageDialogs.open(this.getShell(), "Deprecated usage detected", "Use of md5 and content type have been deprecated since MongoDB server version 3.4.\nPlease use metadata to store those fields. Once you make sure the information is in metadata, you may remove deprecated fields from " + this.getBucketName() + ".files collection.\nFor more details, please visit:\n" + docUrl, MessageDialog.WARNING, "gridfs_deprecated_use", new String[]{"OK", "Go to web page"}, 0, -1);
      // Button index 1, "Go to web page", opens the reference page with the desktop's default
      // program.
      if (selection == 1) {
         Program.launch(docUrl);
      }
   }
   
   @Override
   public void selectFile(GridFsFileInfo fileInfo, boolean isReplace) {
      if (this.currentPage != null) {
         if (isReplace) {
            this.currentPage.removeFileNamed(fileInfo.getName());
         }
         
         this.currentPage.files.add(fileInfo);
      }
   }
   
   @Override
   public void refreshList() {
      if (!this.isDisposed() && !this.closing) {
         this.viewer.refresh(true);
      }
   }
   
   @Override
   public void addFile(GridFsFileInfo fileInfo) {
      this.refreshList();
      if (fileInfo != null) {
         this.viewer.setSelection(new StructuredSelection(fileInfo), true);
      }
      
   }
   
   @Override
   public void onRemoveFailed() {
      int skip = IntegerFieldParser.parseIntOrDefault(this.skipText, this.lastSkip);
      this.lastSkip = skip;
      this.runSearch(skip);
   }
   
   @Override
   public void perform() {
      this.onRemoveFailed();
   }
   
   /**
    * Chooses the controller find call for the current search kind: ID, upload date, size, content
    * type, MD5, and file name for any other kind. The status starts only when the controller
    * accepts the input.
    */
   final void runSearch(int skip) {
      if (this.busy) {
         MessageDialogs.showError(this.getShell(), "Busy", "Previous operation still running!");
      } else {
         // An unparsable limit falls back to the last good one; for example, with lastLimit 100, a
         // field that cannot be parsed searches with 100.
         int limit = IntegerFieldParser.parseIntOrDefault(this.limitText, this.lastLimit);
         this.lastLimit = limit;
         this.fireStateChanged();
         if (this.searchType == SearchType.ID) {
            // Each find call returns false when it rejects the search text; the error is shown,
            // focus goes back to the editor, and the tab is not marked busy.
            if (!this.appWindow.getController().getGridFsController().findById(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, this.searchInput.getText().getText(), skip, limit, this.sortField, this.sortOrder)) {
               MessageDialogs.showError(this.getShell(), "Find Files", "Invalid file object id.");
               this.searchInput.getText().setFocus();
               return;
            }
         } else if (this.searchType != SearchType.UPLOADED_AFTER && this.searchType != SearchType.UPLOADED_BEFORE) {
            if (this.searchType != SearchType.SMALLER && this.searchType != SearchType.LARGER) {
               if (this.searchType == SearchType.TYPE) {
                  if (!this.appWindow.getController().getGridFsController().findByContentType(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, this.searchInput.getText().getText(), skip, limit, this.sortField, this.sortOrder)) {
                     MessageDialogs.showError(this.getShell(), "Find Files", "Invalid file type.");
                     this.searchInput.getText().setFocus();
                     return;
                  }
               } else if (this.searchType == SearchType.MD5) {
                  if (!this.appWindow.getController().getGridFsController().findByMd5(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, this.searchInput.getText().getText(), skip, limit, this.sortField, this.sortOrder)) {
                     MessageDialogs.showError(this.getShell(), "Find Files", "Invalid MD5.");
                     this.searchInput.getText().setFocus();
                     return;
                  }
               } else if (!this.appWindow.getController().getGridFsController().findByName(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, this.searchInput.getText().getText(), skip, limit, this.sortField, this.sortOrder)) {
                  MessageDialogs.showError(this.getShell(), "Find Files", "Invalid partial filename.");
                  this.searchInput.getText().setFocus();
                  return;
               }
            } else if (!this.appWindow.getController().getGridFsController().findBySize(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, this.searchInput.getText().getText(), this.searchType == SearchType.LARGER, skip, limit, this.sortField, this.sortOrder)) {
               MessageDialogs.showError(this.getShell(), "Find Files", "Invalid file size format");
               this.searchInput.getText().setFocus();
               return;
            }
         } else if (!this.appWindow.getController().getGridFsController().findByUploadDate(this.getConnection(), this.getDatabaseName(), this.getBucketName(), this, this.searchInput.getText().getText(), this.searchType == SearchType.UPLOADED_AFTER, skip, limit, this.sortField, this.sortOrder)) {
            MessageDialogs.showError(this.getShell(), "Find Files", "Invalid date format");
            this.searchInput.getText().setFocus();
            return;
         }
         
         // The refresh flag is true for searches, like the add and remove actions, while rename,
         // view and metadata updates pass false.
         this.startStatusThread("Retrieving files...", true);
      }
   }
   
   @Override
   public void setProgress(int value) {
      this.progressValue = value;
   }
   
   @Override
   public void removeFile(GridFsFileInfo info) {
      if (this.currentPage != null) {
         this.currentPage.files.remove(info);
      }
   }
   
   @Override
   public String getDatabaseName() {
      return this.bucket.getDatabase();
   }
   
   /**
    * The layout data is cast to GridData; a width hint of 0 removes the hidden bar's space from
    * the status bar, and SWT.DEFAULT gives it back.
    */
   final void setProgressVisible(boolean visible) {
      ((GridData)this.progressBar.getLayoutData()).widthHint = visible ? SWT.DEFAULT : 0;
      this.progressBar.setVisible(visible);
      this.statusBar.layout();
   }
   
   /**
    * Gathers the base state, the bucket bar, this tab's options, paging and search texts, and the
    * database and bucket names; null names are saved as empty strings.
    */
   public final TabSettings collectState() {
      TabSettings settings = new TabSettings();
      this.writeState(settings);
      this.saveBucketState(settings);
      this.saveSettingsState(settings);
      settings.put("database", Strings.nullToEmpty(this.getDatabaseName()));
      settings.put("bucket", Strings.nullToEmpty(this.getBucketName()));
      return settings;
   }
   
   private void saveBucketState(TabSettings settings) {
      settings.saveBar(this.bucket);
   }
   
   /**
    * restoreState reads back each key written here, with the same types, so a new key needs to be
    * added to both.
    */
   private void saveSettingsState(TabSettings settings) {
      settings.put("sortOrder", this.sortOrder);
      settings.put("absolutePath", this.absolutePath);
      settings.put("replaceFiles", this.replaceFiles);
      settings.put("confirmView", this.confirmView);
      settings.put("skip", this.skipText.getText());
      settings.put("limit", this.limitText.getText());
      settings.put("lastSkip", this.lastSkip);
      settings.put("lastLimit", this.lastLimit);
      settings.put("prevDate", this.lastDateSearch);
      settings.put("prevId", this.lastIdSearch);
      settings.put("prevMD5", this.lastMd5Search);
      settings.put("prevName", this.lastNameSearch);
      settings.put("prevSize", this.lastSizeSearch);
      settings.put("prevType", this.lastTypeSearch);
      settings.put("lastSearchType", this.searchType.name());
   }
   
   /**
    * Every key must be present with the type written by saveSettingsState; a missing number or
    * flag fails when it is unboxed, and a missing "lastSearchType" fails in valueOf.
    */
   private void restoreState(TabSettings settings) {
      this.setSortOrder((Integer)settings.get("sortOrder"));
      this.absolutePath = (Boolean)settings.get("absolutePath");
      this.replaceFiles = (Boolean)settings.get("replaceFiles");
      this.confirmView = (Boolean)settings.get("confirmView");
      this.skipText.setText((String)settings.get("skip"));
      this.limitText.setText((String)settings.get("limit"));
      this.lastSkip = (Integer)settings.get("lastSkip");
      this.lastLimit = (Integer)settings.get("lastLimit");
      this.lastDateSearch = (String)settings.get("prevDate");
      this.lastIdSearch = (String)settings.get("prevId");
      this.lastMd5Search = (String)settings.get("prevMD5");
      this.lastNameSearch = (String)settings.get("prevName");
      this.lastSizeSearch = (String)settings.get("prevSize");
      this.lastTypeSearch = (String)settings.get("prevType");
      this.searchType = SearchType.valueOf((String)settings.get("lastSearchType"));
      // Runs last so the new editor shows the remembered text for the restored search kind.
      this.rebuildSearchInput();
   }
   
   @Override
   public State getState() {
      return this.collectState();
   }
}

/*
 * Builds the main window's SWT menu bar, with File, Edit, Database, Collection, Index, Document,
 * GridFS, View and Help drop-downs, and wires each item to a listener that is handed this builder.
 * create() makes a fresh bar on the session's shell, runs every build method in a fixed order and
 * installs the bar; the createXxx methods instead append single menus to a bar supplied through
 * the three-argument constructor. Every build method creates its cascade item on menuBar, so that
 * field must be set before any of them runs. Items that other code toggles later are kept in
 * fields; the rest stay local and are passed to the menu listener attached to their drop-down. The
 * builder also answers which results view is active (findDocsView) and whether any connection is
 * open (isConnected).
 */
package t3.eldanex.actions;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.aggregation.AggregationComposite;
import t3.eldanex.actions.currentop.ChartHandler;
import t3.eldanex.mapreduce.MapReduceTab;
import t3.eldanex.serverstatus.ServerStatusTabBase;
import t3.eldanex.shell.IntelliShellComposite;
import t3.eldanex.actions2.SqlTabPanel;
import t3.utils.AppLicense;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.registry.PathStrings;
import app.utils.docsview.DocsViewPanel;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.osx.CocoaUIEnhancer;
import t3.utils.state.StateManager;
import t3.utils.widgets.SwtHelper;
import t3.utils.al.tabs.DockManager;

public class MainMenuBuilder
{
    /**
     * Owning window; used to look up the active tabs, open the server tabs, reach the shell and
     * controller, and confirm closing on macOS quit.
     */
    final AppWindow appWindow;

    /**
     * Parent of every cascade item. It stays null after the two-argument constructor until
     * create() assigns it, so calling a build method before then fails on its first dereference.
     */
    private Menu menuBar;
    
    /**
     * Dock manager that supplies the shell, the focused folder and the tabs; listeners that read
     * it through a lambda see whatever value the field holds when they fire, not the value at
     * build time.
     */
    DockManager session;
    
    /**
     * Items kept as fields so code outside the build methods can enable, disable or relabel them
     * after the menus exist; each stays null until its build method has run.
     */
    AcceleratorMenuItem intelliShellItem;
    AcceleratorMenuItem sqlItem;
    AcceleratorMenuItem tasksItem;
    AcceleratorMenuItem server3TItem;
    AcceleratorMenuItem openScriptItem;
    AcceleratorMenuItem saveScriptItem;
    AcceleratorMenuItem saveScriptAsItem;

    AcceleratorMenuItem openCollectionTabItem;
    AcceleratorMenuItem aggregationEditorItem;
    AcceleratorMenuItem mapReduceItem;
    AcceleratorMenuItem visualQueryBuilderItem;
    AcceleratorMenuItem spareCollectionItem;

    AcceleratorMenuItem refreshViewItem;
    AcceleratorMenuItem treeViewItem;
    AcceleratorMenuItem tableViewItem;
    AcceleratorMenuItem jsonViewItem;

    AcceleratorMenuItem nextTabItem;
    AcceleratorMenuItem previousTabItem;
    AcceleratorMenuItem closeTabItem;
    AcceleratorMenuItem closeTabNoPromptItem;
    AcceleratorMenuItem closeOtherTabsItem;
    AcceleratorMenuItem closeAllTabsItem;
    MenuItem addDocumentItem;
    MenuItem editDocumentItem;
    MenuItem removeDocumentItem;
    MenuItem exportCollectionItem;
    MenuItem copyDocumentItem;

    AcceleratorMenuItem splitHorizontallyItem;
    AcceleratorMenuItem splitVerticallyItem;
    AcceleratorMenuItem historyManagerItem;

    AcceleratorMenuItem serverStatusChartsItem;
    AcceleratorMenuItem serverStatusItem;
    AcceleratorMenuItem serverBuildInfoItem;

    AcceleratorMenuItem featureGalleryItem;
    AcceleratorMenuItem quickstartItem;
    AcceleratorMenuItem whatsNewItem;
    
    Boolean lastPreferencesFlag = null;
    
    /**
     * Leaves menuBar null, so create() must run before any build or createXxx method is called.
     */
    public MainMenuBuilder(AppWindow aw, DockManager sessionArg)
    {
        appWindow = aw;
        session = sessionArg;
    }

    /**
     * Adopts an existing bar so the createXxx methods can add menus to it one at a time; calling
     * create() afterwards would replace it with a new bar.
     */
    public MainMenuBuilder(AppWindow aw, DockManager sessionArg, Menu menuArg)
    {
        this(aw, sessionArg);
        this.menuBar = menuArg;
    }

    /** Closes the other tabs of the focused tab folder, as the tab's context menu does. */
    private void closeOtherTabs()
    {
        // Both the folder and the selected tab come from the session at click time; if either is
        // missing, nothing is closed.
        t3.utils.swtutil.widgets.EditorContext folder = session.getFocusedFolder();
        t3.utils.swt.dock.DockItem tab = session.getSelectedTab();
        if (folder != null && tab != null)
        {
            // Filters by reference, so every tab of the folder except the selected one is passed
            // on. Example: a folder holding A, B and C with B selected closes A and C in one call.
            DockManager.closeTabs(Arrays.stream(folder.getAllTabs()).filter(t -> t != tab)
                    .toArray(t3.utils.swt.dock.DockItem[]::new));
        }
    }

    /**
     * Later lookups, lambdas and isConnected use the new manager, but the shell of an already
     * built bar is not changed.
     */
    public void setSession(DockManager sessionArg)
    {
        this.session = sessionArg;
    }

    /**
     * The main window's bar is built menu by menu; its File menu starts with Connect enabled and,
     * on macOS, hooks up the application menu.
     */
    private boolean mainWindow;

    /**
     * Must be called before createFileMenu to have effect; the field defaults to false, which
     * leaves Connect disabled and skips the macOS application-menu hooks.
     */
    void setMainWindow(boolean mainWindow)
    {
        this.mainWindow = mainWindow;
    }

    void createFileMenu()
    {
        // Passes the main-window flag through as the File menu's parameter, unlike create(), which
        // always passes false.
        buildFileMenu(mainWindow);
    }

    void createEditMenu()
    {
        buildEditMenu();
    }

    void createViewMenu()
    {
        buildViewMenu();
    }

    void createDatabaseMenu()
    {
        buildDatabaseMenu();
    }

    void createCollectionMenu()
    {
        buildCollectionMenu();
    }

    /**
     * The index, document and GridFS menus.
     */
    void createToolsMenu()
    {
        buildIndexMenu();
        buildDocumentMenu();
        buildGridFsMenu();
    }

    void createHelpMenu()
    {
        buildHelpMenu();
    }

    /**
     * The call order fixes the left-to-right order of menus on the bar, because each build method
     * appends its cascade item to the end. session must be non-null here, since the shell is taken
     * from it.
     */
    public void create()
    {
        Shell sh = session.getShell();

        menuBar = new Menu(sh, SWT.BAR);

        // false means Connect starts disabled and, on macOS too, the Exit item is added instead of
        // the application-menu handlers.
        buildFileMenu(false);
        buildEditMenu();
        buildDatabaseMenu();
        buildCollectionMenu();
        buildIndexMenu();
        buildDocumentMenu();
        buildGridFsMenu();
        buildViewMenu();
        buildHelpMenu();

        // Installing the bar only after all menus are built means the shell never shows a partly
        // built bar.
        sh.setMenuBar(menuBar);
    }

    /**
     * The parameter drives two things: whether Connect starts enabled, and whether on macOS the
     * application-menu handlers are installed instead of an Exit item. The local named editMenu is
     * the File drop-down.
     */
    void buildFileMenu(boolean dummy)
    {
        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("&File");

        Menu editMenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(editMenu);

        AcceleratorMenuItem connectItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        connectItem.setText("Co&nnect...");
        // MOD1 is the platform's command key in SWT: Ctrl on Windows and Linux, Command on macOS.
        connectItem.applyAcceleratorText(SWT.MOD1 + 'N', true);
        connectItem.addSelectionListener(new ActionShowConnectDialog(this));
        connectItem.setEnabled(dummy);

        new MenuItem(editMenu, SWT.SEPARATOR);

        // This add-database item is local; it reaches its menu listener through the constructor
        // call at the end of this method.
        AcceleratorMenuItem addDatabaseItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        addDatabaseItem.setText("&Add Database...");

        addDatabaseItem.addSelectionListener(new FileMenuAddDatabaseListener(this));

        new MenuItem(editMenu, SWT.SEPARATOR);

        // The script and tool items below are stored in fields so code elsewhere can update them
        // after the menu is built.
        intelliShellItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        intelliShellItem.setText("Open Inte&lliShell");
        intelliShellItem.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
        intelliShellItem.applyAcceleratorText(SWT.MOD1 + 'L', true);

        intelliShellItem.addSelectionListener(new OpenIntelliShellListener(this));

        sqlItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        sqlItem.setText("Open S&QL");
        sqlItem.setImage(IconRegistry.getIcon(IconKey.SQL));
        // The Shift variant keeps the SQL shortcut apart from IntelliShell's MOD1+L.
        sqlItem.applyAcceleratorText(SWT.MOD1 + SWT.SHIFT + 'L', true);

        sqlItem.addSelectionListener(new OpenSqlListener(this));

        tasksItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        tasksItem.setText("Open &Tasks");
        tasksItem.setImage(IconRegistry.getIcon(IconKey.Tasks));
        tasksItem.applyAcceleratorText(SWT.MOD1 + SWT.SHIFT + 'T', true);

        tasksItem.addSelectionListener(new OpenTasksListener(this));

        // The only tool item in this group with no keyboard shortcut.
        server3TItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        server3TItem.setText("Open Ser&ver 3T");
        server3TItem.setImage(IconRegistry.getIcon(IconKey.Server3T));

        server3TItem.addSelectionListener(new ActionOpenServerTab(this));

        new MenuItem(editMenu, SWT.SEPARATOR);

        openScriptItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        openScriptItem.setText("&Open Script");
        openScriptItem.setImage(IconRegistry.getIcon(IconKey.Open));
        openScriptItem.applyAcceleratorText(SWT.MOD1 + 'O', true);

        openScriptItem.addSelectionListener(new OpenScriptListener(this));

        saveScriptItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        saveScriptItem.setText("&Save Script");
        saveScriptItem.setImage(IconRegistry.getIcon(IconKey.Save));
        saveScriptItem.applyAcceleratorText(SWT.MOD1 + 'S', true);

        saveScriptItem.addSelectionListener(new SaveScriptListener(this));

        saveScriptAsItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        saveScriptAsItem.setText("Save Script &As...");
        saveScriptAsItem.setImage(IconRegistry.getIcon(IconKey.SaveAs));
        saveScriptAsItem.applyAcceleratorText(SWT.MOD1 + SWT.SHIFT + 'S', true);

        saveScriptAsItem.addSelectionListener(new SaveScriptAsListener(this));

        new MenuItem(editMenu, SWT.SEPARATOR);

        // These three items open the server tabs of the connection selected in the tree.
        serverStatusChartsItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        serverStatusChartsItem.setText("Server Status &Charts");
        // The lambda calls the window when the item is chosen, so it acts on whatever connection
        // is selected at that moment.
        serverStatusChartsItem.addListener(SWT.Selection, e -> appWindow.openServerStatusChartsTab());

        serverStatusItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        serverStatusItem.setText("Server Stat&us");
        serverStatusItem.addListener(SWT.Selection, e -> appWindow.openServerStatusTab());

        serverBuildInfoItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
        serverBuildInfoItem.setText("Server &Build Info");
        serverBuildInfoItem.addListener(SWT.Selection, e -> appWindow.openServerInfoTab());

        // Both conditions must hold; on macOS with a false flag the else branch still adds an Exit
        // item to this menu.
        if (Platform.isMac() && dummy)
        {
            // Quit, About and Preferences come from the macOS application menu
            CocoaUIEnhancer en = new CocoaUIEnhancer("Studio 3T for MongoDB");
            // The quit handler threads the single ev.doit flag through three gates; each runs only
            // if the previous one left doit true. Example: if the confirmation returns false, no
            // areas are closed and exiting is not marked.
            en.installMenuHandlers(appWindow.getShell().getDisplay(), (ev)->{
                if(ev.doit)
                {
                    ev.doit = appWindow.confirmCloseWithOperations();
                }

                if(ev.doit)
                {
                    // When state is persistent, the areas are not closed here and the quit goes
                    // ahead on the confirmation alone.
                    if (!StateManager.getInstance().isPersistent())
                    {
                        // A false result from closing the areas cancels the quit.
                        ev.doit = DockManager.closeAllAreas();
                    }
                }
                        
                if(ev.doit)
                {
                    // Reached only when every earlier gate passed, so the window is marked as
                    // exiting only for a quit that will proceed.
                    appWindow.markExiting();
                }
            },
            new MacAboutHandler(this),
            new MacPreferencesHandler(this));
        }
        else
        {
            // This separator and Exit appear on every non-macOS platform and on macOS whenever the
            // flag is false.
            new MenuItem(editMenu, SWT.SEPARATOR);

            AcceleratorMenuItem exitItem = new AcceleratorMenuItem(editMenu, SWT.PUSH);
            exitItem.setText("E&xit");
            // Windows gets Alt+X; every other platform gets MOD1+Q, which is Ctrl+Q on Linux and
            // Command+Q on macOS.
            exitItem.applyAcceleratorText(Platform.isWindows() ? SWT.ALT + 'X' : SWT.MOD1 + 'Q', true);
    
            exitItem.addSelectionListener(new ExitListener(this));
        }

        // The listener is attached last so it receives the add-database item and the complete
        // drop-down.
        editMenu.addMenuListener(new FileMenuListener(this, addDatabaseItem, editMenu));
    }

    /**
     * Builds the clipboard items and, except on macOS, a Preferences item; every item is passed to
     * one menu listener.
     */
    void buildEditMenu()
    {

        MenuItem editMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        editMenuItem.setText("&Edit");

        Menu editMenuMenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        editMenuItem.setMenu(editMenuMenu);

        MenuItem copyValueAsTextItem = new AcceleratorMenuItem(editMenuMenu, SWT.PUSH);
        copyValueAsTextItem.setText("&Copy Value As Text");

        copyValueAsTextItem.addSelectionListener(new CopyValueAsTextListener(this));

        MenuItem copyCellValueItem = new AcceleratorMenuItem(editMenuMenu, SWT.PUSH);
        copyCellValueItem.setText("Copy Val&ue");

        copyCellValueItem.addSelectionListener(new CopyValueListener(this));

        MenuItem copyFieldItem = new AcceleratorMenuItem(editMenuMenu, SWT.PUSH);
        copyFieldItem.setText("Copy &Field");

        copyFieldItem.addSelectionListener(new CopyFieldListener(this));

        MenuItem copyFieldNameItem = new AcceleratorMenuItem(editMenuMenu, SWT.PUSH);
        copyFieldNameItem.setText("Copy Field &Name");

        copyFieldNameItem.addSelectionListener(new CopyFieldNameListener(this));

        // This local shadows the field of the same name and is copied into it just below, so code
        // outside sees the same widget the listener receives.
        MenuItem copyDocumentItem = new AcceleratorMenuItem(editMenuMenu, SWT.PUSH);
        copyDocumentItem.setText("Copy &Document");

        copyDocumentItem.addSelectionListener(new CopyDocumentListener(this));
        this.copyDocumentItem = copyDocumentItem;

        MenuItem pasteDocumentItem = new AcceleratorMenuItem(editMenuMenu, SWT.PUSH);
        pasteDocumentItem.setText("&Paste Document(s)");

        pasteDocumentItem.addSelectionListener(new PasteDocumentsListener(this));

        AcceleratorMenuItem preferencesItem;

        // On macOS, Preferences comes from the application menu set up in buildFileMenu.
        if (!Platform.isMac())
        {
            new MenuItem(editMenuMenu, SWT.SEPARATOR);

            preferencesItem = new AcceleratorMenuItem(editMenuMenu, SWT.PUSH);
            preferencesItem.setText("&Preferences...");
            // Uses SWT.CTRL rather than MOD1, so the shortcut is Ctrl+P on every platform where
            // this item exists.
            preferencesItem.applyAcceleratorText(SWT.CTRL + 'P', true);

            preferencesItem.addSelectionListener(new PreferencesListener(this));
        }
        else
        {
            // Set explicitly so the listener below receives null in place of the item on macOS.
            preferencesItem = null;
        }

        editMenuMenu.addMenuListener(new EditMenuListener(this, editMenuMenu, preferencesItem, copyValueAsTextItem, copyCellValueItem, copyFieldItem, copyFieldNameItem, copyDocumentItem,
                                          pasteDocumentItem));
    }

    /**
     * Picks the one results view the document actions should act on. All seven lookups run first;
     * the result is the first non-null one in a fixed priority: collection tab, chart handler,
     * server status tab, aggregation's active results, SQL results, map-reduce results, then
     * IntelliShell results. Example: with both an SQL tab and an IntelliShell present, the SQL
     * results view is returned. Returns null when none is found.
     */
    final DocsViewPanel findDocsView()
    {
        BaseCollectionTab collTab = appWindow.getCollectionTab(session);

        ChartHandler chartHandler = appWindow.getChartHandler(session);

        ServerStatusTabBase serverStatus = appWindow.getServerStatusTab(session);

        AggregationComposite aggregationTab = appWindow.getAggregationComposite(session);

        SqlTabPanel sql = appWindow.getSqlTab(session);

        IntelliShellComposite shell = appWindow.getIntelliShell(session);

        MapReduceTab mapReducePage = appWindow.getMapReduceTab(session);

        if (collTab != null)
        {
            // The first three are returned as they are, so each of those types is itself a docs
            // view; the later ones hand out a results panel they contain.
            return collTab;
        }

        if (chartHandler != null)
        {
            return chartHandler;
        }

        if (serverStatus != null)
        {
            return serverStatus;
        }

        if (aggregationTab != null)
        {
            return aggregationTab.getActiveResults();
        }

        if (sql != null)
        {
            return sql.getResultsView();
        }

        if (mapReducePage != null)
        {
            return mapReducePage.getResultsDocument();
        }

        // The shell is checked last even though it was looked up before map-reduce, so map-reduce
        // wins when both exist.
        if (shell != null)
        {
            return shell.getResultsView();
        }

        return null;
    }

    /**
     * Every database item is a local and all fifteen of them go to one menu listener; only the
     * separators are left out.
     */
    void buildDatabaseMenu()
    {

        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("&Database");

        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(menu);

        AcceleratorMenuItem addDatabaseItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        addDatabaseItem.setText("&Add Database...");

        // This add-database item has its own listener type, distinct from the one on the File
        // menu's item.
        addDatabaseItem.addSelectionListener(new AddDatabaseListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem copyAllCollsViewsBucketsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        copyAllCollsViewsBucketsItem.setText("&Copy All Collections/Views/Buckets");

        copyAllCollsViewsBucketsItem.addSelectionListener(new CopyAllCollectionsListener(this));

        AcceleratorMenuItem pasteCollectionItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        pasteCollectionItem.setText("&Paste Collection");

        pasteCollectionItem.addSelectionListener(new PasteCollectionListener(this));

        AcceleratorMenuItem exportCollectionsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        exportCollectionsItem.setText("&Export Collections...");
        exportCollectionsItem.addSelectionListener(new ExportCollectionsListener(this));

        AcceleratorMenuItem importCollectionsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        importCollectionsItem.setText("&Import Collections...");
        importCollectionsItem.addSelectionListener(new ImportCollectionsListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem dropDatabaseItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        dropDatabaseItem.setText("&Drop Database");

        dropDatabaseItem.addSelectionListener(new DropDatabaseListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem addCollectionItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        addCollectionItem.setText("Add C&ollection...");

        addCollectionItem.addSelectionListener(new AddCollectionListener(this));

        AcceleratorMenuItem addViewItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        addViewItem.setText("Add &View...");

        addViewItem.addSelectionListener(new AddViewListener(this));

        AcceleratorMenuItem addBucket = new AcceleratorMenuItem(menu, SWT.PUSH);
        addBucket.setText("Add GridFS &Bucket...");

        addBucket.addSelectionListener(new AddBucketListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem manageUsersItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        manageUsersItem.setText("Manage &Users");

        manageUsersItem.addSelectionListener(new ManageUsersListener(this));

        AcceleratorMenuItem manageRolesItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        manageRolesItem.setText("Manage &Roles");

        // The only item here whose listener receives the window rather than this builder.
        manageRolesItem.addSelectionListener(new ActionDelegate(appWindow));

        // A plain MenuItem, unlike its neighbours, so no accelerator text can be applied to it.
        MenuItem manageFunctionsItem = new MenuItem(menu, SWT.PUSH);
        manageFunctionsItem.setText("Add / Edit Stored Functions");

        manageFunctionsItem.addSelectionListener(new StoredFunctionsListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem dbStatsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        dbStatsItem.setText("Database &Statistics");

        dbStatsItem.addSelectionListener(new DatabaseStatsListener(this));

        AcceleratorMenuItem collStatsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        collStatsItem.setText("Collection S&tatistics");

        collStatsItem.addSelectionListener(new CollectionStatsListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem currentOpsItem = new MenuItem(menu, SWT.PUSH);
        currentOpsItem.setText("Current &Operations");

        currentOpsItem.addSelectionListener(new CurrentOperationsListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        menu.addMenuListener(new DatabaseMenuListener(this, addDatabaseItem, copyAllCollsViewsBucketsItem, pasteCollectionItem, exportCollectionsItem, importCollectionsItem, dropDatabaseItem,
                                   addCollectionItem, addViewItem, addBucket, manageUsersItem, manageRolesItem, manageFunctionsItem, dbStatsItem, collStatsItem, currentOpsItem));
    }

    /**
     * The three tab-opening items are stored in fields and are not given to the menu listener; the
     * remaining items are locals handed to it along with the menu.
     */
    void buildCollectionMenu()
    {

        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("Co&llection");

        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(menu);

        openCollectionTabItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        openCollectionTabItem.setText("&Open Collection Tab");
        // F10 and F4 below are plain function keys with no modifier, the same on every platform.
        openCollectionTabItem.applyAcceleratorText(SWT.F10, true);

        openCollectionTabItem.addSelectionListener(new ActionOpenFromSelection(this));
        openCollectionTabItem.setImage(IconRegistry.getIcon(IconKey.Collection));

        aggregationEditorItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        aggregationEditorItem.setText("Open &Aggregation Editor");
        aggregationEditorItem.setImage(IconRegistry.getIcon(IconKey.Aggregation));

        aggregationEditorItem.applyAcceleratorText(SWT.F4, true);

        aggregationEditorItem.addSelectionListener(new OpenAggregationListener(this));

        mapReduceItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        mapReduceItem.setText("Open &Map-Reduce");
        mapReduceItem.applyAcceleratorText(SWT.MOD1 + 'M', true);

        mapReduceItem.addSelectionListener(new OpenMapReduceListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem insertDocumentItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        insertDocumentItem.setText("Insert &Document...");
        // Starts disabled; other code reaches it through the addDocumentItem field assigned below.
        insertDocumentItem.setEnabled(false);

        insertDocumentItem.addSelectionListener(new InsertDocumentListener(this));
        addDocumentItem = insertDocumentItem;

        MenuItem updateDialog = new AcceleratorMenuItem(menu, SWT.PUSH);
        updateDialog.setText("Update Dialog...");

        updateDialog.addSelectionListener(new UpdateDialogListener(this));

        MenuItem deleteDialog = new AcceleratorMenuItem(menu, SWT.PUSH);
        deleteDialog.setText("Remove Dialog...");

        deleteDialog.addSelectionListener(new RemoveDialogListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        visualQueryBuilderItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        visualQueryBuilderItem.setText("&Show Visual Query Builder");
        visualQueryBuilderItem.applyAcceleratorText(SWT.MOD1 + 'B', true);
        // Starts disabled until enabled through its field elsewhere.
        visualQueryBuilderItem.setEnabled(false);

        visualQueryBuilderItem.addSelectionListener(new VisualQueryBuilderListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem exportItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        exportItem.setText("&Export...");

        exportItem.addSelectionListener(new ExportListener(this));
        // Stored in a field and also passed to the listener, so two holders share this one widget.
        exportCollectionItem = exportItem;

        AcceleratorMenuItem importItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        importItem.setText("&Import...");

        importItem.addSelectionListener(new ImportListener(this));

        AcceleratorMenuItem copyCollItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        copyCollItem.setText("Cop&y Collection");

        copyCollItem.addSelectionListener(new CopyCollectionListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem addIndexItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        addIndexItem.setText("Add &Index...");

        addIndexItem.addSelectionListener(new AddIndexListener(this));

        AcceleratorMenuItem addValidatorItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        addValidatorItem.setText("Add/Edit &Validator...");

        addValidatorItem.addSelectionListener(new ValidatorListener(this));

        AcceleratorMenuItem addViewItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        addViewItem.setText("Add Vie&w Here...");

        addViewItem.addSelectionListener(new AddViewHereListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem showCollStatsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        showCollStatsItem.setText("S&how Collection Statistics");

        showCollStatsItem.addSelectionListener(new ShowCollectionStatsListener(this));

        AcceleratorMenuItem dataMaskingItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        dataMaskingItem.setText("&Mask Collection/View");
        dataMaskingItem.setImage(IconRegistry.getIcon(IconKey.DataMasking));

        dataMaskingItem.addSelectionListener(new MaskCollectionListener(this));

        AcceleratorMenuItem schemaExplorerItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        schemaExplorerItem.setText("&Analyze Schema...");
        schemaExplorerItem.setImage(IconRegistry.getIcon(IconKey.SchemaExplorer));

        schemaExplorerItem.addSelectionListener(new AnalyzeSchemaListener(this));

        AcceleratorMenuItem reschemaItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        reschemaItem.setText("Reschema...");
        reschemaItem.setImage(IconRegistry.getIcon(IconKey.Reschema));

        reschemaItem.addSelectionListener(new ReschemaListener(this));

        AcceleratorMenuItem dcsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        dcsItem.setText("&Compare To...");
        dcsItem.setImage(IconRegistry.getIcon(IconKey.DCS));

        dcsItem.addSelectionListener(new CompareToListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AcceleratorMenuItem renameItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        renameItem.setText("Rena&me Collection...");

        renameItem.addSelectionListener(new RenameCollectionListener(this));

        AcceleratorMenuItem dupItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        dupItem.setText("D&uplicate Collection");

        dupItem.addSelectionListener(new DuplicateCollectionListener(this));

        AcceleratorMenuItem clearItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        clearItem.setText("C&lear Collection");

        // Clear and Drop use two distinct listener classes; their behaviour is decided there, not
        // in this builder.
        clearItem.addSelectionListener(new ActionApplyToSelectedFirst(this));

        AcceleratorMenuItem dropItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        dropItem.setText("D&rop Collection");

        dropItem.addSelectionListener(new ActionApplyToSelectedSecond(this));

        menu.addMenuListener(new CollectionMenuListener(this, insertDocumentItem, updateDialog, deleteDialog, exportItem, importItem, copyCollItem, addIndexItem, addValidatorItem, addViewItem,
                                   showCollStatsItem, dataMaskingItem, schemaExplorerItem, reschemaItem, dcsItem, renameItem, dupItem, clearItem, dropItem, menu));
    }

    /**
     * The Index menu holds three items, all passed to its menu listener.
     */
    void buildIndexMenu()
    {

        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("&Index");

        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(menu);

        AcceleratorMenuItem modifyIndexItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        modifyIndexItem.setText("&Modify Index...");

        modifyIndexItem.addSelectionListener(new ActionOpenSelectedIndexTab(this));

        AcceleratorMenuItem showPropsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        showPropsItem.setText("&Show Properties");

        showPropsItem.addSelectionListener(new ActionOpenSelectedIndexProperties(this));

        AcceleratorMenuItem dropIndexItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        dropIndexItem.setText("&Drop Index");

        dropIndexItem.addSelectionListener(new DropIndexListener(this));

        menu.addMenuListener(new MenuDropIndexHandler(this, modifyIndexItem, showPropsItem, dropIndexItem));
    }

    /**
     * Field-editing and whole-document items; Edit Document and Remove Document are also stored in
     * fields.
     */
    void buildDocumentMenu()
    {

        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("Docu&ment");

        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(menu);

        MenuItem editValue = new AcceleratorMenuItem(menu, SWT.PUSH);
        editValue.setText("&Edit Value / Type...");

        editValue.addSelectionListener(new EditValueListener(this));

        MenuItem removeField = new AcceleratorMenuItem(menu, SWT.PUSH);
        removeField.setText("Re&move Field");

        removeField.addSelectionListener(new RemoveFieldListener(this));

        MenuItem renameField = new AcceleratorMenuItem(menu, SWT.PUSH);
        renameField.setText("Re&name Field...");

        renameField.addSelectionListener(new RenameFieldListener(this));

        MenuItem addField = new AcceleratorMenuItem(menu, SWT.PUSH);
        addField.setText("&Add Field/Value...");

        addField.addSelectionListener(new AddFieldListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem viewDocument = new AcceleratorMenuItem(menu, SWT.PUSH);
        viewDocument.setText("Vie&w Document (JSON)...");

        viewDocument.addSelectionListener(new ViewDocumentListener(this));

        MenuItem editDocument = new AcceleratorMenuItem(menu, SWT.PUSH);
        editDocument.setText("Edit Document (&JSON)...");

        editDocument.addSelectionListener(new EditDocumentListener(this));
        editDocumentItem = editDocument;

        new MenuItem(menu, SWT.SEPARATOR);

        // Shadows the field of the same name; the assignment below publishes it.
        MenuItem removeDocumentItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        removeDocumentItem.setText("&Remove Document");

        removeDocumentItem.addSelectionListener(new ActionDocsDelete(this));
        this.removeDocumentItem = removeDocumentItem;

        // The menu comes first here, unlike most other listeners, which take the menu last.
        menu.addMenuListener(new DocumentMenuListener(this, menu, removeDocumentItem, removeField, editDocument, viewDocument, addField, renameField, editValue));
    }

    /**
     * The GridFS items are all locals; their state is left to the listener attached at the end.
     */
    void buildGridFsMenu()
    {
        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("&GridFS");

        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(menu);

        AcceleratorMenuItem openGridFsViewItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        openGridFsViewItem.setText("Open &GridFS View");

        openGridFsViewItem.addSelectionListener(new OpenGridFsViewListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem viewFileItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        viewFileItem.setText("&View File");

        viewFileItem.addSelectionListener(new ActionDataRun(this));

        MenuItem renameDoc = new AcceleratorMenuItem(menu, SWT.PUSH);
        renameDoc.setText("Re&name File...");

        renameDoc.addSelectionListener(new ActionDataEdit(this));

        MenuItem editMetaData = new AcceleratorMenuItem(menu, SWT.PUSH);
        editMetaData.setText("Edit &Meta Data...");

        editMetaData.addSelectionListener(new ActionDataInsert(this));

        MenuItem saveToDisk = new AcceleratorMenuItem(menu, SWT.PUSH);
        saveToDisk.setText("&Save To Disk...");

        saveToDisk.addSelectionListener(new ActionDataDuplicate(this));

        MenuItem removeFileItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        removeFileItem.setText("Re&move File(s)");

        removeFileItem.addSelectionListener(new ActionDataDelete(this));

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem addFile = new AcceleratorMenuItem(menu, SWT.PUSH);
        addFile.setText("&Add File(s)...");

        addFile.addSelectionListener(new ActionDataExport(this));

        menu.addMenuListener(new GridFsMenuListener(this, openGridFsViewItem, viewFileItem, renameDoc, editMetaData, saveToDisk, removeFileItem, addFile, menu));
    }

    /**
     * Builds refresh, navigation, view-mode, tab and layout items; most start disabled and stay in
     * fields so other code can enable them once a suitable tab is active.
     */
    void buildViewMenu()
    {
        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("&View");

        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(menu);

        refreshViewItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        refreshViewItem.setText("&Refresh View");
        refreshViewItem.applyAcceleratorText(SWT.MOD1 + 'R', true);
        refreshViewItem.setEnabled(false);

        refreshViewItem.addSelectionListener(new ActionDocsRefresh(this));

        // Style SWT.NONE is zero, which SWT treats as a push item, so it behaves like the PUSH
        // items around it.
        MenuItem refreshDocumentItem = new AcceleratorMenuItem(menu, SWT.NONE);
        refreshDocumentItem.setText("Refres&h Document");

        refreshDocumentItem.addSelectionListener(new RefreshDocumentListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem stepIntoField = new AcceleratorMenuItem(menu, SWT.NONE);
        stepIntoField.setText("&Step Into Column");

        stepIntoField.addSelectionListener(new StepIntoColumnListener(this));

        MenuItem stepIntoCell = new AcceleratorMenuItem(menu, SWT.NONE);
        stepIntoCell.setText("Step Into &Cell");

        stepIntoCell.addSelectionListener(new StepIntoCellListener(this));

        MenuItem stepOutItem = new AcceleratorMenuItem(menu, SWT.NONE);
        stepOutItem.setText("Step &Out");

        stepOutItem.addSelectionListener(new StepOutListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        // The three RADIO items are adjacent, so SWT treats them as one group and selecting one
        // clears the others.
        treeViewItem = new AcceleratorMenuItem(menu, SWT.RADIO);
        treeViewItem.setEnabled(false);
        treeViewItem.setText("&Tree View");
        treeViewItem.applyAcceleratorText(SWT.MOD1 + SWT.ALT + '1', true);

        tableViewItem = new AcceleratorMenuItem(menu, SWT.RADIO);
        tableViewItem.setText("Ta&ble View");
        tableViewItem.setEnabled(false);
        tableViewItem.applyAcceleratorText(SWT.MOD1 + SWT.ALT + '2', true);

        jsonViewItem = new AcceleratorMenuItem(menu, SWT.RADIO);
        jsonViewItem.setText("&JSON View");
        jsonViewItem.setEnabled(false);
        jsonViewItem.applyAcceleratorText(SWT.MOD1 + SWT.ALT + '3', true);

        // Listeners are attached after all three radio items exist, which keeps the group
        // contiguous with no other item in between.
        treeViewItem.addSelectionListener(new ActionViewTree(this));

        tableViewItem.addSelectionListener(new ActionViewTable(this));

        jsonViewItem.addSelectionListener(new ActionViewJson(this));

        new MenuItem(menu, SWT.SEPARATOR);

        nextTabItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        nextTabItem.setText("Ne&xt Tab");
        nextTabItem.setEnabled(false);

        // Next and previous tab use a different shortcut per platform: Ctrl+] and Ctrl+[ on Linux,
        // Ctrl+Tab and Ctrl+Shift+Tab on Windows, MOD1+Alt+arrow elsewhere.
        if (Platform.isLinux())
        {
            nextTabItem.applyAcceleratorText(SWT.CTRL + ']', true);
        }
        else if (Platform.isWindows())
        {
            // Windows and the fallback branch call setAccelerator directly instead of
            // applyAcceleratorText, unlike the Linux branch.
            nextTabItem.setAccelerator(SWT.CTRL + SWT.TAB);
        }
        else
        {
            nextTabItem.setAccelerator(SWT.MOD1 + SWT.ALT + SWT.ARROW_RIGHT);
        }

        nextTabItem.addSelectionListener(new ActionSendKeyDown(this));

        previousTabItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        previousTabItem.setText("&Previous Tab");
        previousTabItem.setEnabled(false);

        if (Platform.isLinux())
        {
            previousTabItem.applyAcceleratorText(SWT.CTRL + '[', true);
        }
        else if (Platform.isWindows())
        {
            previousTabItem.setAccelerator(SWT.CTRL + SWT.SHIFT + SWT.TAB);
        }
        else
        {
            previousTabItem.setAccelerator(SWT.MOD1 + SWT.ALT + SWT.ARROW_LEFT);
        }

        previousTabItem.addSelectionListener(new ActionSendKeyUp(this));

        closeTabItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        closeTabItem.setText("C&lose Tab");

        // Windows closes with MOD1+F4; other platforms use MOD1+W.
        if (Platform.isWindows())
        {
            closeTabItem.applyAcceleratorText(SWT.MOD1 + SWT.F4, true);
        }
        else
        {
            closeTabItem.applyAcceleratorText(SWT.MOD1 + 'W', true);
        }

        closeTabItem.setEnabled(false);

        closeTabItem.addSelectionListener(new CloseTabListener(this));

        closeTabNoPromptItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        closeTabNoPromptItem.setText("C&lose Tab (No Pro&mpt)");

        // The no-prompt variant adds Shift to the same key as Close Tab on each platform.
        if (Platform.isWindows())
        {
            closeTabNoPromptItem.applyAcceleratorText(SWT.MOD1 + SWT.SHIFT + SWT.F4, true);
        }
        else
        {
            closeTabNoPromptItem.applyAcceleratorText(SWT.MOD1 + SWT.SHIFT + 'W', true);
        }

        closeTabNoPromptItem.setEnabled(false);

        closeTabNoPromptItem.addSelectionListener(new CloseTabNoPromptListener(this));

        closeOtherTabsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        closeOtherTabsItem.setText("Close &Other Tabs");
        closeOtherTabsItem.setEnabled(false);
        closeOtherTabsItem.addListener(SWT.Selection, e -> closeOtherTabs());

        closeAllTabsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        closeAllTabsItem.setText("Close &All Tabs");
        closeAllTabsItem.setEnabled(false);
        // The session field is read when the item is chosen, so a manager swapped in through
        // setSession is used.
        closeAllTabsItem.addListener(SWT.Selection, e -> DockManager.closeTabs(session.getAllTabs()));

        new MenuItem(menu, SWT.SEPARATOR);

        splitVerticallyItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        splitVerticallyItem.setEnabled(false);
        splitVerticallyItem.setText("Split Vertically");

        splitVerticallyItem.addSelectionListener(new SplitVerticallyListener(this));

        splitHorizontallyItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        splitHorizontallyItem.setEnabled(false);
        splitHorizontallyItem.setText("Split Horizontally");

        splitHorizontallyItem.addSelectionListener(new SplitHorizontallyListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        historyManagerItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        historyManagerItem.setEnabled(false);
        historyManagerItem.setText("History Manager...");

        historyManagerItem.addSelectionListener(new ActionRefreshAll(this));

        new MenuItem(menu, SWT.SEPARATOR);

        // Unlike the items above, this one is explicitly enabled at creation.
        AcceleratorMenuItem hideToolbarItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        hideToolbarItem.setEnabled(true);
        hideToolbarItem.setText("Hide Global Toolbar");
        hideToolbarItem.applyAcceleratorText(SWT.MOD1 + SWT.ALT + 'B', true);

        hideToolbarItem.addSelectionListener(new ActionShowHelp(this));

        // Only the local items and the menu go to this listener; the field-held items are left to
        // other code.
        menu.addMenuListener(new ViewMenuListener(this, menu, hideToolbarItem, refreshDocumentItem, stepIntoField, stepIntoCell, stepOutItem));
    }

    /**
     * Builds license, gallery, update and help-link items; About is added here only off macOS,
     * where it otherwise comes from the application menu.
     */
    void buildHelpMenu()
    {
        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText("&Help");

        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        item.setMenu(menu);

        AcceleratorMenuItem myLicenseItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        myLicenseItem.setText("My &License");

        myLicenseItem.addSelectionListener(new MyLicenseListener(this));

        if (!Platform.isMac())
        {
            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem aboutItem = new MenuItem(menu, SWT.PUSH);
            aboutItem.setText("&About...");

            aboutItem.addSelectionListener(new ActionAboutDialog(this));
        }

        new MenuItem(menu, SWT.SEPARATOR);

        featureGalleryItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        featureGalleryItem.setText("Feature Gallery");

        featureGalleryItem.addSelectionListener(new FeatureGalleryListener(this));

        quickstartItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        quickstartItem.setText("Quickstart");

        quickstartItem.addSelectionListener(new QuickstartListener(this));

        // Must follow quickstartItem's creation; called earlier, the null guard inside would skip
        // it and the item would keep its default enabled state.
        refreshPreferencesItem();

        whatsNewItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        whatsNewItem.setText("What's New");

        whatsNewItem.addSelectionListener(new WhatsNewListener(this));

        AcceleratorMenuItem checkForUpdates = new AcceleratorMenuItem(menu, SWT.PUSH);
        checkForUpdates.setText("Check for Updates...");
        checkForUpdates.addSelectionListener(new CheckForUpdatesListener(this, checkForUpdates));

        // The edition check comes first, so when both conditions hold only the edition suffix is
        // appended. Example: an edition without update checks and an administrator setting both
        // true gives "Check for Updates... (not available in this edition)".
        if (AppLicense.getAppMetadata().isUpdateCheckUnavailable())
        {
            checkForUpdates.setEnabled(false);
            checkForUpdates.setText(checkForUpdates.getText() + " (not available in this edition)");
        }
        else if (Boolean.TRUE.equals(PathStrings.getSetting("DisableManualUpdate")))
        {
            checkForUpdates.setText(checkForUpdates.getText() + " (Disabled by Administrator)");
            checkForUpdates.setEnabled(false);
        }

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem registerOnlineItem = new MenuItem(menu, SWT.PUSH);
        registerOnlineItem.setText("How to Install a Studio 3T License");
        registerOnlineItem.addSelectionListener(new InstallLicenseHelpListener(this));

        MenuItem gettingStartedItem = new MenuItem(menu, SWT.PUSH);
        gettingStartedItem.setText("Getting Started with Studio 3T");

        gettingStartedItem.addSelectionListener(new GettingStartedListener(this));

        MenuItem queryByExampleItem = new MenuItem(menu, SWT.PUSH);
        queryByExampleItem.setText("How to Query MongoDB with SQL");

        queryByExampleItem.addSelectionListener(new SqlQueryHelpListener(this));

        MenuItem migrationItem = new MenuItem(menu, SWT.PUSH);
        migrationItem.setText("Migration From SQL");

        migrationItem.addSelectionListener(new MigrationFromSqlListener(this));
    }

    /**
     * Enables the Quickstart item only when the preferences allow it
     */
    public void refreshPreferencesItem()
    {
        // Returns quietly before the Help menu exists or after it is disposed, so callers may
        // invoke this at any time.
        if (SwtHelper.isWidgetNullOrDisposed(quickstartItem))
        {
            return;
        }

        // Reads the preference on each call, so calling again after the preference changes updates
        // the item.
        quickstartItem.setEnabled(AppProperties.getInstance().isWelcomePageEnabled());
        if (!quickstartItem.getEnabled())
        {
            quickstartItem.setToolTipText("Disabled in Preferences");
        }
    }

    /**
     * Sets every direct item of the menu, separators included, except those listed. Matching uses
     * List.contains, so an item is skipped only if it is one of the excluded widgets; with no
     * exclusions every item changes. Submenus are not entered.
     */
    private static void setItemsEnabledExcept(Menu menu, boolean enabled, MenuItem... excludedItems)
    {
        for (MenuItem item : menu.getItems())
        {
            if (!Arrays.asList(excludedItems).contains(item))
            {
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * An accelerator of 0 removes the key binding in SWT; excluded items keep theirs. Only the
     * menu's direct items are visited.
     */
    private static void clearAcceleratorsExcept(Menu menu, MenuItem... excludedItems)
    {
        for (MenuItem item : menu.getItems())
        {
            if (!Arrays.asList(excludedItems).contains(item))
            {
                item.setAccelerator(0);
            }
        }
    }

    /**
     * The guard makes this a no-op before the Help menu is built or after it is disposed.
     */
    public void disableFeatureGalleryItem()
    {
        if (SwtHelper.isWidgetNullOrDisposed(featureGalleryItem))
        {
            return;
        }

        featureGalleryItem.setEnabled(false);
    }

    /**
     * Same guard as disableFeatureGalleryItem, for the What's New item.
     */
    public void disableWhatsNewItem()
    {
        if (SwtHelper.isWidgetNullOrDisposed(whatsNewItem))
        {
            return;
        }

        whatsNewItem.setEnabled(false);
    }

    public boolean isConnected()
    {
        // True only with a session and a controller reporting at least one connection. Example: a
        // session with zero connections gives false; a null session gives false without consulting
        // the controller.
        return session != null && appWindow.getController().getConnectionCount() > 0;
    }
}

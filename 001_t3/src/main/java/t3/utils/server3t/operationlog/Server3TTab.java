/*
 * Builds the top-level Server 3T panel: a toolbar with Refresh, Open task manager, a quota link
 * and a tutorial button, above a tab folder. The folder holds an optional tutorial tab, the
 * connection settings tab and, only while the useServer3t property is on, the operation log tab.
 * Every tab selection goes through updateOperationLogState, which ties the log's auto-refresh and
 * the Refresh button to whether the log tab is active. A properties-save listener calls
 * syncOperationLog to add, reload or remove the log tab when Server 3T settings change. saveState
 * records tutorial visibility and the log's state for the restore constructor.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.eldanex.actions.AppWindow;
import t3.utils.Action;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.tutorial.TutorialListener;
import t3.utils.tutorial.TutorialPage;

public class Server3TTab
extends ComposablePanel
implements TutorialListener, Action
{
    /**
     * Icons are looked up once when the class loads and shared by every instance.
     */
    private static final Image refreshImage=IconRegistry.getIcon(IconKey.Refresh);
    private static final Image migrationImage=IconRegistry.getIcon(IconKey.SQLMigration);
    private static final Image taskImage=IconRegistry.getIcon(IconKey.Tasks);
    private static final Image documentationImage=IconRegistry.getIcon(IconKey.GenerateDocumentation);

    /**
     * Enabled only while the operation log tab is active; updateOperationLogState and
     * syncOperationLog keep it in step.
     */
    private ToolItem refreshItem;
    private ToolItem tutorialItem;

    private TabContainer tabFolder;
    private TutorialPage tutorialDialog;
    /**
     * Package-private so that TutorialButtonListener can check whether the tutorial tab has been
     * disposed and must be rebuilt.
     */
    CTabItem tutorialTab;
    private Server3TConfigurationTab connectionSettingsPanel;
    private CTabItem connectionSettingsTab;
    /**
     * This field and operationLogTab stay null while Server 3T use is off; syncOperationLog
     * creates and clears the two together.
     */
    private OperationLogTab operationLogPanel;
    private CTabItem operationLogTab;

    /**
     * Matches the type string that Server3TTabState.getType returns.
     */
    private static final String TAB_TYPE="Server3TTab";

    /**
     * Runs the inherited initialize step after the constructor has built the widgets, so callers
     * receive a fully set-up panel.
     */
    public static Server3TTab create(Composite parent)
    {
        Server3TTab server3TTab = new Server3TTab(parent);
        server3TTab.initialize();
        return server3TTab;
    }

    public Server3TTab(Composite parent)
    {
        super(parent, SWT.NONE);
        this.buildLayout(this);

        // One save may report several keys. The panel syncs only if a key is exactly "useServer3T"
        // or starts with "server3t"; for example, "server3tHost" triggers a sync while "theme"
        // does not. The work runs synchronously on the default display because syncOperationLog
        // creates and disposes widgets.
        PropertiesSavedListener listener = (changedKeys) -> {
            SwtHelper.runSyncOnDefaultDisplay(() -> {
                if (changedKeys.stream().anyMatch(key -> key.equals("useServer3T") || ((String) key).startsWith("server3t")))
                {
                    syncOperationLog();
                }
            });
        };
        AppProperties.getInstance().addSaveListener(listener);
        // Removing the listener on dispose stops later saves from reaching a disposed panel.
        this.addDisposeListener(e -> AppProperties.getInstance().removeSaveListener(listener));
    }

    /**
     * Restore path used by Server3TTabState. The parent comes from the params under "parent", and
     * a saved isTutorialDisplayed of true reopens the tutorial. showTutorial returns early if
     * buildTabs already opened it, so no second tutorial tab appears.
     */
    public Server3TTab(Server3TTabState state, StateParams params)
    {
        this((Composite) params.get("parent"));
        Object o = state.get("isTutorialDisplayed");
        if (o != null && (boolean)o)
        {
            showTutorial();
        }
        restoreBaseState();
        // The first log refresh is deferred through runWhenReady instead of running inside the
        // constructor.
        runWhenReady(() -> this.refreshOperationLog());
    }

    public void buildLayout(Composite parent)
    {
        parent.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        parent.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());

        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        panel.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());

        // The toolbar must exist before buildTabs runs. The initial tab selection calls
        // updateOperationLogState, which sets refreshItem's enabled state.
        this.buildToolbar(panel);
        this.buildTabs(panel);
    }

    private void buildToolbar(Composite parent)
    {
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        bar.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).spacing(5, 5).create());

        Composite itemBar = new Composite(bar, SWT.NONE);
        itemBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        // The three columns hold, from left to right, the main toolbar, the quota link and the
        // tutorial toolbar.
        itemBar.setLayout(LayoutBuilder.swtDefaults().spacing(0, 0).numColumns(3).create());

        // Toolbar itself.
        ToolBar toolbar = new ToolBar(itemBar, SWT.FLAT | SWT.RIGHT);
        // On macOS the toolbar text takes the theme's "text" color, falling back to system black.
        if(Platform.isMac()) {
            toolbar.setForeground(Theme.getColorOrDefault("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        toolbar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, false).create());

        // Item: Refresh.
        refreshItem = new ToolItem(toolbar, SWT.PUSH);
        refreshItem.setImage(refreshImage);
        refreshItem.setText("Refresh");
        refreshItem.addSelectionListener(new ServerTabRefreshListener(this));
        // Starts disabled; selecting the operation log tab enables it.
        refreshItem.setEnabled(false);

        new ToolItem(toolbar, SWT.SEPARATOR);
        // Item: Open task manager.
        ToolItem item = new ToolItem(toolbar, SWT.PUSH);
        item.setImage(taskImage);
        item.setText("Open task manager");
        item.addSelectionListener(new OpenTaskManagerListener(this));
        new QuotaLinkComposite(itemBar, false);

        ToolBar tutorialToolBar = new ToolBar(itemBar, SWT.RIGHT);
        if(Platform.isMac()) {
            tutorialToolBar.setForeground(Theme.getColorOrDefault("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        tutorialToolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.END, SWT.FILL).create());
        // Item: Tutorial button.
        tutorialItem = new ToolItem(tutorialToolBar, SWT.PUSH);
        tutorialItem.setImage(documentationImage);
        tutorialItem.setText("Show tutorial");
        tutorialItem.setToolTipText("Show a quick tutorial on how to use Server 3T");
        tutorialItem.addSelectionListener(new TutorialButtonListener(this));
    }

    final void showTutorial() {
        // Returns while a tutorial page is still alive, so repeated calls never add a second
        // tutorial tab.
        if(!SwtHelper.isWidgetNullOrDisposed(tutorialDialog))
        {
            return;
        }
        String title = "Welcome to your Server 3T dashboard";
        String introduction = "Run MongoDB jobs remotely on your existing server. Here’s how to get started.";

        tutorialDialog = TutorialPage.create(tabFolder, this, title)
                .withSubtitle(introduction)
                .withSteps(
                        TutorialPage.newStep("Connect Studio 3T to Server 3T:", "After <a href=\"https://help.example/knowledge-base/articles/run-mongodb-jobs-remote-server/?utm_source=server-3t&utm_medium=dashboard&utm_campaign=inapp\">installing Server 3T</a>, configure your Server 3T connection under the \"Connection settings\" tab."),
                        TutorialPage.newStep("Run your first remote export or migration:", "Set up and <a href=\"https://help.example/knowledge-base/articles/mongodb-export-csv-json-sql-bson/?utm_source=server-3t&utm_medium=dashboard&utm_campaign=inapp\">run your export</a> or your migration from <a href=\"https://help.example/knowledge-base/articles/sql-to-mongodb-migration/?utm_source=server-3t&utm_medium=dashboard&utm_campaign=inapp\">SQL to MongoDB</a> or <a href=\"https://help.example/knowledge-base/articles/mongodb-to-sql-migration/?utm_source=server-3t&utm_medium=dashboard&utm_campaign=inapp\">MongoDB to SQL</a>."),
                        TutorialPage.newStep("Keep track of server operations:", "The Operation log shows the status of your own and your team’s jobs."),
                        TutorialPage.newStep("Schedule long-running or repeat jobs as tasks:", "Save your exports and migrations as tasks, and click on \"Open task manager\" to view and schedule them.")
                ).withOrigin("server3t").build();
        tutorialTab = tabFolder.addItem("Server 3T tutorial", tutorialDialog, true, 0);
        // Re-lays out the panel so the newly added tutorial tab is shown.
        this.layout();
    }

    private void buildTabs(Composite parent)
    {
        this.tabFolder = SwtHelper.createTabFolder(parent);
        this.tabFolder.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
        this.tabFolder.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());

        // Tutorial
        if(AppProperties.getInstance().getInstructionFlags().getValue("server_3t_tutorial") != 1)
        {
            showTutorial();
        }

        // Connection settings.
        connectionSettingsPanel = Server3TConfigurationTab.getInstance(tabFolder);
        this.connectionSettingsTab = this.tabFolder.addTab("Connection settings", connectionSettingsPanel);

        // Operation log.
        if (AppProperties.getInstance().isUseServer3t())
        {
            operationLogPanel = OperationLogTab.getInstance(tabFolder);
            operationLogTab = this.tabFolder.addTab("Operation log", operationLogPanel);
        }

        // Current tab.
        if(AppProperties.getInstance().getInstructionFlags().getValue("server_3t_tutorial") != 1)
        {
            this.selectTutorialTab();
        }
        else
        {
            // Without the tutorial, the log tab is preferred when it exists, and the connection
            // settings tab is selected otherwise.
            if (AppProperties.getInstance().isUseServer3t())
            {
                this.selectOperationLogTab();
            }
            else
            {
                this.selectConnectionSettingsTab();
            }
        }

        // Added after the initial selection; each select method calls updateOperationLogState
        // itself.
        tabFolder.addSelectionListener(new TabSelectionListener(this));
    }

    /**
     * Compares activeItem with the log tab item by identity. For example, selecting the connection
     * settings tab stops auto-refresh and disables Refresh. Does nothing while no log panel
     * exists.
     */
    void updateOperationLogState(Widget activeItem)
    {
        if (operationLogPanel != null)
        {
            if (activeItem == operationLogTab)
            {
                operationLogPanel.enableAutoRefresh();
                refreshItem.setEnabled(true);
            }
            else
            {
                operationLogPanel.disableAutoRefresh();
                refreshItem.setEnabled(false);
            }
        }
    }

    public void selectTutorialTab()
    {
        tabFolder.setSelection(tutorialTab);
        updateOperationLogState(tutorialTab);
    }

    public void selectConnectionSettingsTab()
    {
        tabFolder.setSelection(connectionSettingsTab);
        updateOperationLogState(connectionSettingsTab);
    }

    public void selectOperationLogTab()
    {
        tabFolder.setSelection(operationLogTab);
        updateOperationLogState(operationLogTab);
    }

    public void refreshOperationLog()
    {
        // Does nothing while the log panel is absent.
        if (operationLogPanel != null)
        {
            operationLogPanel.perform();
        }
    }

    /**
     * Brings the log tab in line with the useServer3t property. Enabled and absent: creates the
     * tab and refreshes it. Enabled and present: reloads the existing panel. Disabled and present:
     * tears it down. Disabled and absent: nothing changes.
     */
    public void syncOperationLog()
    {
        if (AppProperties.getInstance().isUseServer3t())
        {
            if (operationLogPanel == null)
            {
                operationLogPanel = OperationLogTab.getInstance(tabFolder);
                operationLogTab = tabFolder.addTab("Operation log", operationLogPanel);
                refreshOperationLog();
            }
            else
            {
                operationLogPanel.reload();
            }
        }
        else
        {
            if (operationLogPanel != null)
            {
                // Auto-refresh is stopped before disposal. The fields are cleared afterwards so
                // later null checks treat the log as gone.
                operationLogPanel.disableAutoRefresh();
                operationLogPanel.dispose();
                operationLogTab.dispose();
                operationLogPanel = null;
                operationLogTab = null;
                refreshItem.setEnabled(false);
            }
        }
    }

    /**
     * Reached from the Refresh button. Refreshes only while the log tab is selected; with no log
     * tab, equals(null) is false and nothing happens.
     */
    @Override
    public void perform()
    {
        if (tabFolder.getSelection().equals(operationLogTab))
        {
            refreshOperationLog();
        }
    }


    @Override
    public void onGetStarted() {
        AppWindow.current().openServer3TTabAndStart();
    }

    /**
     * The tutorial's "don't show again" choice is read from and written to the server3tTutorial
     * application property.
     */
    @Override
    public boolean isDontShowAgain() {
        return AppProperties.getInstance().isServer3tTutorial();
    }

    @Override
    public void onDontShowAgainChanged(boolean isTutorialShown) {
        AppProperties.getInstance().setServer3tTutorial(isTutorialShown);
    }

    /**
     * Adds the log panel's state when the panel exists and records whether the tutorial page is
     * still open, then lets writeState add the inherited state. The restore constructor reads the
     * tutorial flag back.
     */
    public Server3TTabState saveState() {
        Server3TTabState state = new Server3TTabState();
        if(this.operationLogPanel != null) {
            state.apply(this.operationLogPanel);
        }
        state.put("isTutorialDisplayed", !SwtHelper.isWidgetNullOrDisposed(tutorialDialog));
        writeState(state);
        return state;
    }

    /**
     * Builds a fresh state object on every call.
     */
    @Override
    public State getState()
    {
        return saveState();
    }
}

package t3.eldanex.actions;

import com.google.common.primitives.Ints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.function.Consumer;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.analysis.ui.AnalysisController;
import t3.common.crash.CrashReporter;
import t3.common.license.License;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.dialog.EnterpriseLicenseDialog;
import t3.common.lic.dialog.NonCommercialDialog;
import t3.common.lic.ui.AboutDialogs;
import t3.eldanex.license.notice.LicenseNotices;
import t3.eldanex.license.notice.NoticeBar;
import t3.eldanex.license.notice.Notifier;
import eldanex.mongodb.app.AppController;
import t3.utils.AppLicense;
import t3.utils.NestedMap;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionLogger;
import t3.utils.connman.storage.ConnectionStore;
import app.utils.document.DiffStatus;
import app.utils.gui.ColorUtils;
import app.utils.gui.RotatedLabel;
import t3.utils.gui.dialogs.CrashReportDialog;
import t3.utils.gui.dialogs.RenewalReminderDialog;
import t3.utils.gui.icons.BaseIconRegistry;
import t3.utils.gui.icons.DarkIconTheme;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.ops.OpController;
import t3.utils.taskview.TaskTreeView;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.swt.WeightedSash;
import t3.utils.swt.docking.DockManager;
import t3.utils.swt.docking.DockedWindows;
import t3.utils.swt.docking.DocumentManager;
import t3.utils.swt.docking.EditorContext;

/**
 * The main application window with its menu bar, toolbar and connections pane.
 */
public final class AppWindow implements ArchiveImportPage
{
	private static AppWindow instance;

	/** My window */
	final Shell shell;
	private MainMenuBuilder menus;

	AppController controller;

	OpController mainToolbarHelper;

	private AnalysisController reportHost;

	private boolean exiting;

	private boolean temporarilyLocked = false;

	final List<Image> images = new ArrayList<>();

	protected HashMap shellHolders = new HashMap();
	protected ToolBar toolBar;
	ToolItem connectItem;
	private ToolItem collectionItem;
	private ToolItem aggregateItem;
	private ToolItem mapReduceItem;
	private ToolItem intelliShellItem;
	private ToolItem sqlItem;
	private ToolItem importItem;
	private ToolItem exportItem;
	private ToolItem reschemaItem;
	ToolItem sqlMigrationItem;
	private ToolItem usersItem;
	private ToolItem rolesItem;
	private ToolItem schemaItem;
	private ToolItem compareItem;
	private ToolItem tasksItem;
	private ToolItem server3TItem;
	private ToolItem dataMaskingItem;

	private Notifier connectionsView;

	DocumentManager tabFolder;

	private OpenConnectionsTreeView navigatorTree = null;

	private Timer notificationTimer;

	private Composite collapsedBar;

	TaskTreeView layoutHelper;
	Label operationsLabel = null;

	/**
	 * Top-level sash that manages left-right: <br>
	 * left: the stack host holding the expanded or the hidden pane, <br>
	 * right: the document area.
	 */
	private WeightedSash connectionsSash;

	// Holds the expanded and the hidden pane
	private Composite stackHost;

	// Page of the stack host holding the tree sash
	private Composite expandedPane;

	// Alternate page of the stack host
	private Composite hiddenPane;

	private WeightedSash treeSash;

	private int[] expandedWeights;
	private boolean collapsed;

	private Listener resizeListener;

	private Sash sash;
	private Listener sashListener;

	private static final int MIN_SASH_WIDTH = 25;
	private static final String SASH_PREFIX = "AppWindow.shell.";

	static final int TOOLBAR_MARGIN = Platform.isWindows() ? 0 : 4;

	private static final String WINDOW_KEY = "AppWindow";

	//
	//
	//      Factory methods
	//
	//

	public static AppWindow create(Shell shell)
	{
		State state = StateManager.getInstance().get(WINDOW_KEY);
		StateParams params = new StateParams("shell", shell);
		// Restore returns null when no saved state can be applied; only then is a fresh window
		// built and its state checked.
		AppWindow window = (AppWindow) ArchiveImportPage.restore(AppWindow.class, state, params);
		if (window == null)
		{
			window = new AppWindow(shell);
			window.verifyState();
		}

		// The static instance is set only after construction finishes, so current() returns null
		// while the constructor is still running.
		instance = window;
		return instance;
	}

	private AppWindow(Shell shell)
	{
		this.shell = shell;

		// load images
		AppLicense.addWindowIcons(this.images);
		// The icons are set as JFace defaults first, so that every dialog opened later inherits
		// them, and the shell then takes the same array back from Window.
		Window.setDefaultImages(this.images.toArray(new Image[0]));

		// limit shell size relative to its monitor
		Rectangle bounds = SwtHelper.getShellMonitor(shell).getBounds();
		// The minimum size is one third of the monitor in each dimension, but never below 400. On
		// a 1920x1080 monitor that gives 640x400.
		shell.setMinimumSize(Math.max(bounds.width / 3, 400), Math.max(bounds.height / 3, 400));

		shell.setImages(Window.getDefaultImages());
		shell.addShellListener(new CollationConverter(this));
		// The theme must be loaded before the icon registry is chosen, because isDarkTheme decides
		// between the dark and light icon sets. Both must be in place before buildMenuAndToolbar
		// asks for icons.
		ThemeManager.instance.loadTheme(shell.getDisplay());
		BaseIconRegistry iconTheme = ThemeManager.instance.isDarkTheme() ? new DarkIconTheme() : new LightIconTheme();
		IconRegistry.INSTANCE.setTheme(iconTheme);
		iconTheme.verifyIcons();

		// This builds the toolbar, the sashes and connectionsView, so every step below that uses
		// them must come after it.
		buildMenuAndToolbar();

		// restore shell state or position it in default location
		if (StateManager.getInstance().isEmpty())
			SwtHelper.restoreShellState(shell, SASH_PREFIX,
					key -> {
						// remember whether the user hid the toolbar
						if (toolBar.isDisposed())
							return;
						// The stored flag is true when the toolbar is hidden. buildMenuAndToolbar
						// reads it under the same key with a default of false, so a missing entry
						// shows the toolbar.
						boolean hidden = !toolBar.isVisible();
						AppProperties.getInstance().getSecondarySettings().putBoolean(SASH_PREFIX, hidden);
					});

		DiffStatus.initColours(shell.getDisplay());

		scheduleLicenseNotices();
		// connectionsView is the NoticeBar created in buildMenuAndToolbar, so this call has to run
		// after the toolbar is built.
		LicenseNotices.update(connectionsView, AppLicense.getLicenseState());

		// number format or timezone changed?
		AppProperties.getInstance().addSaveListener(changedProperties -> {

			if (changedProperties.contains("dateDisplayTimeZone") || changedProperties.contains("dateDisplayFormat"))
				refreshDateDisplay();

		});
	}

	AppWindow(AppWindowComponent c, StateParams p)
	{
		// This runs the full private constructor first, so the widgets exist before the saved
		// weights are applied to them.
		this((Shell) p.get("shell"));

		NestedMap props = c.getProperties();
		// With no saved properties the default layout from the private constructor stays as it is.
		if (props.isEmpty())
			return;

		// restore top-level sash positions
		List<Integer> weights;
		// The saved entries are cast without checks. A missing key would throw on unboxing or in
		// Ints.toArray, so all of these keys are expected to be present whenever the map is
		// non-empty.
		weights = (List<Integer>) props.get("window.openConnectionsTree.weights");
		connectionsSash.setWeights(Ints.toArray(weights));

		// restore tool bar visible state
		boolean visible = (boolean) props.get("window.toolBar.visible");
		// A visible toolbar needs no call, because it starts visible unless the stored setting hid
		// it.
		if (!visible)
			setToolBarVisible(visible);

		// restore the remaining layout later
		runDeferred(() -> {

			boolean isCollapsed = (boolean) props.get("window.openConnectionsTree.collapsed");
			if (isCollapsed)
				showCollapsedPane();

			// This is assigned after showCollapsedPane, so it replaces whatever weights that call
			// stored with the saved expanded sizes.
			expandedWeights = Ints.toArray((List<Integer>) props.get("window.openConnectionsTree.expandedWeights"));

			List<Integer> treeWeights = (List<Integer>) props.get("window.openConnectionsTree.treeViewWeights");
			treeSash.setWeights(Ints.toArray(treeWeights));

			boolean minimized = (boolean) props.get("window.taskBar.minimized");
			if (!minimized)
				restoreOperations();
		});

	}

	//
	//
	//   API
	//
	//

	public static AppWindow current()
	{
		return instance;
	}

	public Shell getShell()
	{
		return shell;
	}


	public ConnectionLogger newConnectionManager()
	{
		return new ConnectionContext(getShell());
	}


	public DocumentManager getWindowManager()
	{
		return tabFolder;
	}

	public AppController getMainPanel()
	{
		return controller;
	}

	public OpController getMainToolbarHelper()
	{
		return mainToolbarHelper;
	}

	public TaskTreeView getLayoutHelper()
	{
		return layoutHelper;
	}

	public boolean isLicensed()
	{
		// This returns the exiting flag, so isUnlocked is true only while exiting is false and no
		// temporary lock is set.
		return exiting;
	}

	public boolean isTemporarilyLocked()
	{
		return temporarilyLocked;
	}

	public boolean isUnlocked()
	{
		return !isLicensed() && !isTemporarilyLocked();
	}

	public void setTemporarilyLocked(boolean temporarilyLocked)
	{
		this.temporarilyLocked = temporarilyLocked;
	}

	/**
	 * Opens and activates the window.
	 */
	public void show()
	{
		shell.open();
		shell.setActive();
		// forceActive is added after setActive so the window is raised even when another
		// application has focus, where the platform allows it.
		shell.forceActive();
	}

	/**
	 * If the license check passes, runs the startup checks and dialogs.
	 */
	public void open()
	{
		// A true result means the user closed the window from the license dialog, so none of the
		// startup dialogs run.
		if (!checkLicense())
		{
			checkCrashAndRegistration();
			RenewalReminderDialog.showIfDue(shell);

			// show the crash dialog if a crash file was left behind
			if (CrashReporter.getInstance().removeCrashFile())
			{
				// syncExec makes the crash dialog finish before the connection manager is queued
				// below.
				shell.getDisplay().syncExec(() -> new CrashReportDialog(shell).open());
			}
			if (AppProperties.getInstance().isStartupWithConnectionManager())
				shell.getDisplay().asyncExec(() -> controller.findHandle(true));
		}
	}

	/**
	 * Keeps showing the license dialog until the license is valid.
	 *
	 * @return true if the user chose to close the window instead
	 */
	private boolean checkLicense()
	{
		if (AppLicense.getAppMetadata().isLicenseRequired())
		{
			// This loops until the license is valid. A dialog result of 0 opens the About dialog,
			// refreshes the state and checks again. A result of 1 closes the shell. Any other
			// result shows the dialog again.
			while (!activeLicense().isValid())
			{
				EnterpriseLicenseDialog dlg = new EnterpriseLicenseDialog(shell, AppLicense.getDefaultLicense() instanceof AccountLicense);
				int result = dlg.open();
				if (result == 0)
				{
					AboutDialogs.open(shell, true);
					AppLicense.refreshLicenseState();
					continue;
				}
				if (result == 1)
				{
					shell.close();
					return true;
				}
			}
		}
		return false;
	}

	private License activeLicense()
	{
		// Metadata decides whether the live license state or the default license is checked.
		if (AppLicense.getAppMetadata().usesLicenseState())
			return AppLicense.getLicenseState();
		else return AppLicense.getDefaultLicense();
	}

	/**
	 * Shows the non-commercial reminder dialog once there are at least 3 stored connections.
	 */
	private void checkCrashAndRegistration()
	{
		License license = AppLicense.getLicenseState();
		if (!license.isNonCommercial())
			return;

		// The reminder appears only once at least 3 connections are stored, so users with 0 to 2
		// connections are never prompted.
		if (new ConnectionStore(false).loadConnections().size() < 3)
			return;

		if (AppProperties.getInstance().shouldShowNonCommReminder())
		{
			NonCommercialDialog dlg = new NonCommercialDialog(shell);
			int result = dlg.open();
			// Any result other than 0 goes on to the About dialog.
			if (result != 0)
				AboutDialogs.open(shell, false);
		}
	}

	public void resetLayout()
	{
		DockManager.resetAll();
	}

	protected void buildMenuAndToolbar()
	{
		shell.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).spacing(0, 0)
				.margins(0, 0).extendedMargins(0, 0, 0, 0).create());

		boolean mac = Platform.isMac();

		// setup main menus holding global actions
		Menu mm = new Menu(shell, SWT.BAR);
		shell.setMenuBar(mm);

		menus = new MainMenuBuilder(this, null, mm);
		menus.setMainWindow(true);
		menus.createFileMenu();
		menus.createEditMenu();
		menus.createViewMenu();
		menus.createDatabaseMenu();
		menus.createCollectionMenu();
		menus.createToolsMenu();
		menus.createWindowMenu();
		menus.createHelpMenu();
		shellHolders.put(shell, menus);

		// setup toolbar
		final int smallerSpacerWidth = 5;
		final int spacerWidth = Platform.isWindows() ? 25 : 10;
		final boolean windows = Platform.isWindows();
		final boolean premium = AppLicense.getLicenseState().isPremium();
		final boolean valid = AppLicense.getLicenseState().isValid();


		// Some platforms supply a native shell toolbar. Only when there is none is a header
		// composite built to hold an SWT toolbar.
		toolBar = shell.getShell().getToolBar();
		if (null == toolBar)
		{
			Composite header = new Composite(shell, SWT.NONE);
			header.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
			header.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 4, 4).create());
			header.addPaintListener(e -> {
				// border below the toolbar on Windows
				if (Platform.isWindows())
				{
					Color borderColour = Theme.getColor("global-toolbar-border", ColorUtils.rgb(203, 202, 203));
					// While the toolbar is hidden, the border is painted in the header's own
					// background colour so that no line shows.
					Color toolbarBackgroundColour = toolBar.isVisible() ? borderColour : header.getBackground();
					SwtHelper.drawControlBorder(e.gc, header, toolbarBackgroundColour, false, true, false, false);
				}
			});

			toolBar = new ToolBar(header, SWT.FLAT);
			toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		}
		else
			toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());

		connectItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		connectItem.setData("SWTBOT_ID_KEY_TOOLBAR_CONNECT_BUTTON", 1);
		connectItem.setText("Connect");
		connectItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarConnect));
		connectItem.addSelectionListener(new RecentConnectionsListener(this, toolBar));

		if (mac)
			new ToolItem(toolBar, SWT.SEPARATOR);

		SwtHelper.createSpacerItemWithControl(toolBar, spacerWidth, true);

		collectionItem = new ToolItem(toolBar, SWT.PUSH);
		collectionItem.setText("Collection");
		collectionItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarCollection));
		collectionItem.addSelectionListener(new WindowSelectionListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		intelliShellItem = new ToolItem(toolBar, SWT.PUSH);
		intelliShellItem.setText("IntelliShell");
		intelliShellItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarIntelliShell));
		intelliShellItem.setEnabled(false);
		intelliShellItem.addSelectionListener(new ToolbarActionListenerE(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		sqlItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(sqlItem, "SQL");
		sqlItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarSQL));
		sqlItem.setEnabled(false);
		sqlItem.addSelectionListener(new ToolbarActionListenerD(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		aggregateItem = new ToolItem(toolBar, SWT.PUSH);
		aggregateItem.setText("Aggregate");
		aggregateItem.setEnabled(false);
		aggregateItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarAggregation));
		aggregateItem.addSelectionListener(new ToolbarActionListenerB(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		mapReduceItem = new ToolItem(toolBar, SWT.PUSH);
		mapReduceItem.setText("Map-Reduce");
		mapReduceItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarMapReduce));
		mapReduceItem.setEnabled(false);
		mapReduceItem.addSelectionListener(new ToolbarActionListenerC(this));

		// This spacer appears only for premium or valid licenses. Every other spacer depends on
		// the platform or is always added.
		if (premium || valid)
			SwtHelper.createSpacerItemWithControl(toolBar, spacerWidth, true);

		compareItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(compareItem, "Compare");
		compareItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarDCS));
		compareItem.setToolTipText("Compare and synchronize collections");
		compareItem.addSelectionListener(new ToolbarActionListenerJc(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		schemaItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(schemaItem, "Schema");
		schemaItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarSchema));
		schemaItem.setEnabled(false);
		schemaItem.addSelectionListener(new ToolbarActionListenerJd(this));

		reschemaItem = new ToolItem(toolBar, SWT.NONE);
		setPlatformText(reschemaItem, "Reschema");
		reschemaItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolbarReschema));
		reschemaItem.addSelectionListener(new ReschemaSelectionListener(this));

		SwtHelper.createSpacerItemWithControl(toolBar, spacerWidth, true);

		tasksItem = new ToolItem(toolBar, SWT.PUSH);
		tasksItem.setText("Tasks");
		tasksItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarTasks));
		tasksItem.setToolTipText("View and manage your saved Tasks");
		tasksItem.addSelectionListener(new TasksSelectionListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		exportItem = new ToolItem(toolBar, SWT.NONE);
		setPlatformText(exportItem, "Export");
		exportItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarExport));
		exportItem.addSelectionListener(new MetadataException(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		importItem = new ToolItem(toolBar, SWT.NONE);
		setPlatformText(importItem, "Import");
		importItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarImport));
		importItem.addSelectionListener(new ImportSelectionListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		dataMaskingItem = new ToolItem(toolBar, SWT.PUSH);
		dataMaskingItem.setText("Data Masking");
		dataMaskingItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarDataMasking));
		dataMaskingItem.addSelectionListener(new DataMaskingSelectionListener(this));

		sqlMigrationItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		sqlMigrationItem.setText("SQL Migration");
		sqlMigrationItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarSQLMigration));
		sqlMigrationItem.addSelectionListener(new HelpRegistry(this, toolBar));


		SwtHelper.createSpacerItemWithControl(toolBar, spacerWidth, true);

		usersItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(usersItem, "Users");
		usersItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarUsers));
		usersItem.setEnabled(false);
		usersItem.addSelectionListener(new UsersSelectionListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		rolesItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(rolesItem, "Roles");
		rolesItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarRoles));
		rolesItem.setEnabled(false);
		rolesItem.addSelectionListener(new ActionDelegate(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);


		server3TItem = new ToolItem(toolBar, SWT.PUSH);
		server3TItem.setText("Server 3T");
		server3TItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarServer3T));
		server3TItem.setToolTipText("Configure Server 3T and monitor running operations");
		server3TItem.addSelectionListener(new AppWindowActionListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		SwtHelper.createSpacerItemWithControl(toolBar, spacerWidth, true);

		ToolItem helpItem = new ToolItem(toolBar, SWT.PUSH);
		helpItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarFeedback));
		helpItem.setText("Feedback");
		helpItem.addSelectionListener(new OpenHelpListener(this));

		// hide the toolbar if the user hid it last time
		if (StateManager.getInstance().isEmpty())
		{
			// SASH_PREFIX is used here as the key for the toolbar-hidden flag, the same key the
			// shell-state callback writes.
			if (AppProperties.getInstance().getSecondarySettings().getBoolean(SASH_PREFIX, false))
				setToolBarVisible(false);
		}

		connectionsView = new NoticeBar(shell, SWT.NONE);
		connectionsSash = new WeightedSash(shell, SWT.NONE);

		// layout for an area holding one page: the expanded pane or the hidden pane
		stackHost = new Composite(connectionsSash, SWT.NONE);
		StackLayout sl = new StackLayout();
		stackHost.setLayout(sl);
		stackHost.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		stackHost.addListener(SWT.Resize, event -> markStateChanged());

		expandedPane = new Composite(stackHost, SWT.NONE);
		expandedPane.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 0, mac ? 0 : 8, 3).spacing(0, 0).create());

		hiddenPane = new Composite(stackHost, SWT.BORDER);
		hiddenPane.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).create());
		hiddenPane.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.FILL).grab(false, false).create());
		// hidden pane: expand button
		{
			Composite p = new Composite(hiddenPane, SWT.NONE);
			p.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
			p.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.FILL).grab(true, false).create());

			ToolBar buttonbar = new ToolBar(p, SWT.FLAT);
			buttonbar.setBackground(p.getBackground());
			ToolItem expandButton = new ToolItem(buttonbar, SWT.PUSH);
			expandButton.setToolTipText("Expands the connections pane");
			expandButton.setImage(IconRegistry.getIcon(IconKey.ExpandRight));
			expandButton.addSelectionListener(new ExpandPaneSelectionListener(this));
		}

		Composite wrap = new Composite(hiddenPane, SWT.NONE);
		wrap.setLayout(LayoutBuilder.fillDefaults().create());
		wrap.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		RotatedLabel banner = new RotatedLabel(wrap, "Connections", -90.0F);
		banner.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		banner.addMouseListener(new ExpandPaneMouseListener(this));

		treeSash = new WeightedSash(expandedPane, SWT.VERTICAL);
		treeSash.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		OpenConnectionsTreeView oldTree = navigatorTree;
		navigatorTree = OpenConnectionsTreeView.create(treeSash, this);

		navigatorTree.addListener(new ConnectionTreeSelectionListener(this));
		navigatorTree.getControl().addListener(SWT.Resize, e -> markStateChanged());

		// The collapsed bar and the operations panel are added inside expandedPane after treeSash,
		// which sets their order there.
		setControlsVisible(treeSash);
		createCollapsedBar(expandedPane, treeSash);
		createOperationsPanel();

		// init weights
		treeSash.setWeights(new int[]{70, 30});
		expandedWeights = new int[]{2, 5};

		this.navigatorTree.getModel().refresh();

		// register the window menu for each new document
		Consumer<EditorContext> c = p -> {
			MainMenuBuilder b = new MainMenuBuilder(AppWindow.this, p.getDockWindow());
			b.create();
			shellHolders.put(p.getShell(), b);
		};
		tabFolder = DocumentManager.create(connectionsSash, c);
		menus.setSession(tabFolder);

		connectionsSash.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL).indent(0, 0).span(1, 1).grab(true, true).create());
		// The connections pane gets 25 and the documents 75 by default. The restore call below may
		// replace these with per-monitor saved weights.
		connectionsSash.setWeights(new int[]{25, 75});
		resizeListener = event -> {
			int[] weights2 = computeSplitWeights();
			connectionsSash.setWeights(weights2);
		};

		if (StateManager.getInstance().isEmpty())
		{
			String k = "AppWindow.lhs_rhs_sash.";
			SwtHelper.restoreSashWeightsWithListener(shell, k, connectionsSash, event -> {
				if (connectionsSash.isDisposed())
					return;
				// While collapsed, the sash shows the narrow bar, so the remembered expanded
				// weights are saved instead. Otherwise a later start would open with the pane
				// squeezed.
				if (collapsed) // while collapsed, store the expanded sizes
					AppProperties.getInstance().getSecondarySettings().putIntArray(k + SwtHelper.getMonitorSignature(shell), expandedWeights);
				else
					AppProperties.getInstance().getSecondarySettings().putIntArray(k + SwtHelper.getMonitorSignature(shell), connectionsSash.getWeights());
			});
		}
		// This captures the weights after any restore, so a later expand returns to the restored
		// split.
		expandedWeights = connectionsSash.getWeights();

		// show expanded panel (that contains the sash)
		sl.topControl = expandedPane;
		connectionsSash.setWeights(expandedWeights);
		stackHost.layout(true, true);

		// when the sash is released while collapsed, expand again with the new sizes
		shell.getDisplay().asyncExec(() -> {
			if (shell.isDisposed())
				return;
			// The sash child exists only after DocumentManager has filled connectionsSash, so the
			// lookup is deferred past the async run and a 10 ms timer.
			shell.getDisplay().timerExec(10, () -> {
				if (shell.isDisposed())
					return;
				final Control[] children;
				try
				{
					children = connectionsSash.getChildren();
				}
				catch (SWTException exception)
				{
					// happens if the widget was disposed in the meantime
					if (exception.code == SWT.ERROR_WIDGET_DISPOSED)
						return;
					throw exception;
				}
				for (Control control : children)
					if (control instanceof Sash)
					{
						sash = (Sash) control;
						// This assumes the sash already has at least one Selection listener. Index
						// 0 would throw if it had none.
						sashListener = control.getListeners(SWT.Selection)[0];
						control.addListener(SWT.MouseUp, e -> {
							if (collapsed)
							{
								Control[] sashChildren = connectionsSash.getChildren();
								Control leftControl = sashChildren[0];
								Control rightControl = sashChildren[1];
								Rectangle left = leftControl.getBounds();
								Rectangle right = rightControl.getBounds();
								Rectangle sash1 = control.getBounds();
								int minimumSize = 125;
								Point point = Display.getCurrent().getCursorLocation();
								Point controlPoint = Display.getCurrent().getFocusControl().toControl(point);
								// totalSize is the span from the left control's edge to the right
								// control's end. For example, left.x=0 and a right control at
								// x=300 with width 700 give 1000.
								int totalSize = (right.x + right.width) - left.x;

								// The cursor x in focus-control coordinates is used as the drag
								// shift added to the left width.
								int shift = controlPoint.x;
								left.width += shift;
								right.x += shift;
								right.width -= shift;

								// Each side is clamped to at least 125 px. For example, with
								// totalSize 1000 and a 5 px sash, a right side below 125 gives
								// left = 1000-125-5 = 870.
								if (left.width < minimumSize)
								{
									left.width = minimumSize;
									right.x = (left.x + left.width) + sash1.width;
									right.width = totalSize - right.x;
								}
								if (right.width < minimumSize)
								{
									left.width = totalSize - minimumSize - sash1.width;
									right.x = (left.x + left.width) + sash1.width;
									right.width = minimumSize;
								}
								// Pixel widths are used directly as weights, because only their
								// ratio matters to the sash.
								expandedWeights = new int[]{left.width, right.width};
								showExpandedPane();
							}
						});
					}
			});
		});

		updateTitle();
		AppLicense.getLicenseObserver().addListener((o, arg) -> {
			updateTitle();
		});

		// The window icons are disposed with the shell. Null entries are skipped.
		shell.addDisposeListener(event -> images.forEach(i -> {
			if (i != null)
				i.dispose();
		}));

		runDeferred(() -> {

			// Docked windows are registered only after construction finishes, and the what's-new
			// check waits one more deferral after that.
			DockedWindows.register(tabFolder, c);

			runDeferred(AppWindow.this::maybeShowWhatsNew);
		});
	}

}

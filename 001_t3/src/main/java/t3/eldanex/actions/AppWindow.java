/*
 * Builds and runs the application's main SWT window: a menu bar and toolbar, a license notice bar,
 * a left pane with the connections tree above a background-operations panel, and a dock-based
 * document area on the right. create() makes the single static instance, either restored from
 * saved State or built fresh, and tabs created later reach it back through current(). Most methods
 * open one kind of tab in the focused editor context of the DocumentManager, taking the namespace
 * from the active tab or from the tree selection. updateActions() maps the active tab's type to an
 * InfoBarOptions set that enables the menu items of that tab's shell and the main toolbar. Copies,
 * imports and exports go to the controller and are tracked as BackgroundOp entries in the
 * operations tree. saveLayout() captures sash weights and pane states, and the restoring
 * constructor reads them back.
 */
package t3.eldanex.actions;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;
import app.analysis.ui.AnalysisController;
import app.analysis.ui.AnalysisTab;
import app.task.BSONFolderImportTask;
import app.task.ConnectionBoundTask;
import app.task.SourceObject;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionLogger;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ViewDefinition;
import app.utils.docsview.DocumentsView;
import app.utils.document.DiffStatus;
import app.utils.gui.ColorUtils;
import app.utils.gui.RotatedLabel;
import eldanex.mongodb.app.AppController;
import t3.analysis.AnalysisRoot;
import t3.analysis.model.AnalysisModel;
import t3.dump.DumpTool;
import t3.common.crash.CrashReporter;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.account.LicenseManager;
import t3.common.lic.dialog.EnterpriseLicenseDialog;
import t3.common.lic.dialog.NonCommercialDialog;
import t3.common.lic.ui.AboutDialogs;
import t3.common.license.License;
import t3.common.license.LicenseNotifier;
import t3.compare2.ComparisonExecutor;
import t3.compare2.ComparisonTab;
import t3.compare2.EditorFactoryBase;
import t3.eldanex.actions.currentop.ChartHandler;
import t3.eldanex.actions.stats.IndexPropertiesTab;
import t3.eldanex.actions.stats.AllStatsTab;
import t3.eldanex.actions.stats.CollectionStatsTab;
import t3.eldanex.actions.stats.DatabaseStatsTab;
import t3.eldanex.actions.stats.ServerInfoTab;
import t3.utils.shell2.ShellStatement;
import t3.eldanex.serverstatus.StatusChartsView;
import t3.eldanex.actions2.SqlTabPanel;
import t3.eldanex.aggregation.AggregationComposite;
import t3.eldanex.editors.MigrationToSqlTab;
import t3.eldanex.fieldedit.ScanWizard;
import t3.eldanex.fieldtree.DataMaskingTab;
import t3.eldanex.function.StoredFunctionManager;
import t3.eldanex.gridfs.GridFsViewTab;
import t3.eldanex.index.IndexEditorTab;
import t3.eldanex.license.notice.LicenseNotices;
import t3.eldanex.license.notice.NoticeBar;
import t3.eldanex.license.notice.Notifier;
import t3.eldanex.mapreduce.MapReduceTab;
import t3.eldanex.quickstart.AbstractWelcomeTab;
import t3.eldanex.reschema.CollectionSource;
import t3.eldanex.reschema.ReschemaEditor;
import t3.eldanex.roles.RolesTab;
import t3.eldanex.roles.UserManagementTab;
import t3.eldanex.serverstatus.ServerStatusTab;
import t3.eldanex.serverstatus.ServerStatusTabBase;
import t3.eldanex.shell.IntelliShellComposite;
import t3.eldanex.sqlmigration.MigrationFromSqlTab;
import t3.eldanex.ui.ExportParams;
import t3.eldanex.ui.collection.ValidatorDialog;
import t3.eldanex.ui.collection.ValidatorSettings;
import t3.eldanex.whatsnew.WhatsNewTab;
import t3.f.scheduling.TaskType;
import t3.f.scheduling.TasksTab;
import t3.utils.AppLicense;
import t3.utils.DataContext;
import t3.utils.DocumentConverter;
import t3.utils.DocumentType;
import t3.utils.Feature;
import t3.utils.FileType;
import t3.utils.FutureUtils;
import t3.utils.NamedThread;
import t3.utils.NestedMap;
import t3.utils.Platform;
import t3.utils.ReportModel;
import t3.eldanex.shell.ScriptEditor;
import t3.utils.TabRegistry;
import t3.utils.appprops.TabType;
import t3.utils.TextUtils;
import t3.utils.TreeItems;
import t3.utils.al.tabs.BaseTab;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.al.tabs.DockManager;
import t3.eldanex.reschema.MigrationTab;
import t3.utils.al.tabs.DocumentManager;
import t3.utils.appprops.AppProperties;
import t3.utils.bookmarks.QueryEditor;
import t3.utils.codegen.shell.ScriptGenerator;
import t3.utils.registry.PathStrings;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.storage.ConnectionStore;
import t3.utils.connman.version.ServerVersion;
import t3.utils.executable.Executable;
import t3.utils.executable.ExecutableException;
import t3.utils.executable.ExecutableSource;
import t3.utils.export.ExportDialog;
import t3.utils.export.ExportSpec;
import t3.utils.export.collectionimport.BsonArchiveImportTab;
import t3.utils.export.collectionimport.CollectionImportTab;
import t3.utils.export.collectionimport.CsvImportTab;
import t3.utils.export.collectionimport.ImportType;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import t3.utils.export.collectionimport.BsonFolderImportTab;
import t3.utils.export.collectionimport.JsonImportTab;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.tab.ExportTab;
import t3.utils.export.tab.ExportTargetFactory;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.gui.wizard.AppWizardDialog;
import t3.utils.export.wizard2.ExportType;
import t3.utils.bson2.schema.SchemaScannerImpl;
import t3.utils.gui.dialogs.AboutDialog;
import t3.utils.gui.dialogs.CrashReportDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.RenewalReminderDialog;
import t3.utils.gui.dialogs.ServerVersionDialog;
import t3.utils.gui.icons.BaseIconRegistry;
import t3.utils.gui.icons.DarkIconTheme;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencesDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.index.IndexDefinition;
import t3.utils.mongo.DumpLocator;
import t3.utils.background.OpStatus;
import t3.utils.progress.OpController;
import t3.utils.jsonio.ServiceProvider;
import t3.utils.jsonio.ServiceFactory;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.server3t.operationlog.Server3TTab;
import t3.utils.ssh.SshTunnelException;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.swt.WeightedSash;
import t3.utils.swt.docking.DockedWindows;
import t3.utils.swtutil.dock.NamespacePanel;
import t3.utils.taskview.TaskTreeView;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.ReplicaSetMemberNode;
import t3.utils.tree.SourceItem;
import t3.utils.tree.IndexNode;
import t3.utils.tree.folders.ConnectionTreeLeaf;
import t3.utils.tree.TreeFolderNode;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabHost;
import t3.veltavio.connection.SqlConnection;

import t3.eldanex.ui.collection.AddCollectionDialog;
import t3.utils.ExceptionFormatter;
import app.utils.docsview.DocumentChange;
import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CollectionOperation;
import t3.utils.export.InsertionMode;
import t3.utils.export.CollectionCopyMode;
import t3.utils.gui.dialogs.ViewCollectionDialog;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.TaskOption;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;
/**
 * The main application window with its menu bar, toolbar and connections pane.
 */
public final class AppWindow implements ArchiveImportPage
{
	/**
	 * The one window of the process. The private constructor sets it before building any widget so
	 * that tabs created during construction can reach the window through current(); create()
	 * assigns it again to the window it returns.
	 */
	private static AppWindow instance;

	/** My window */
	final Shell shell;
	/**
	 * Menu builder of the main shell; buildMenuAndToolbar also stores it in shellHolders under the
	 * main shell, so getMenuFor(shell) and getMenus() return the same object for that shell.
	 */
	private MainMenuBuilder menus;

	/**
	 * Injected through setController after construction; refreshDateDisplay tests it for null,
	 * while most other methods here call it directly and need it set before they run.
	 */
	AppController controller;

	/**
	 * Built in createOperationsPanel; its cancel callback forwards a cancelled BackgroundOp's
	 * owner to controller.cancelTask, and every collection, view and bucket copy here creates its
	 * progress entries through it.
	 */
	OpController opController;

	/**
	 * Set by bindReportHost, which also routes the host's results to openAnalysisModel;
	 * openSchemaExplorer(String, AnalysisRoot) hands it to each new AnalysisTab.
	 */
	private AnalysisController reportHost;

	/**
	 * Set by markExiting when shutdown begins; isActive returns its negation and isLicensed
	 * returns it unchanged.
	 */
	private boolean exiting;

	/**
	 * Changed only through setTemporarilyLocked; isUnlocked requires it to be false.
	 */
	private boolean temporarilyLocked = false;

	/**
	 * Window icons filled by AppLicense.addWindowIcons; they become the JFace default images and
	 * are disposed together when the shell is disposed.
	 */
	final List<Image> images = new ArrayList<>();

	/**
	 * Maps each Shell, the main one and every docked window's, to its MainMenuBuilder; the map is
	 * raw, which is why getMenuFor casts what it finds.
	 */
	protected HashMap shellHolders = new HashMap();
	/**
	 * Either the toolbar the shell itself provides, when Shell.getToolBar() returns one, or a flat
	 * ToolBar inside a header composite; setToolBarVisible tells the two apart by the parent's
	 * layout data.
	 */
	protected ToolBar toolBar;
	ToolItem connectItem;
	/**
	 * The tool items below are created in buildMenuAndToolbar. Several start disabled,
	 * enableAllItems turns most of them on whenever an action state is applied to the main shell,
	 * and nothing here disables them again.
	 */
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

	/**
	 * A NoticeBar placed between the toolbar and the main sash; refreshLicenseNotice writes
	 * license notices into it, and scheduleLicenseNotices starts its timer only when it exists.
	 */
	private Notifier connectionsView;

	/**
	 * The document area on the right side of connectionsSash; most open methods add their tab to
	 * its focused editor context and select it there.
	 */
	DocumentManager tabFolder;

	/**
	 * Tree of open connections, created in buildMenuAndToolbar; many actions fall back to its
	 * selection when no suitable tab is active or when it has focus.
	 */
	private OpenConnectionsTreeView navigatorTree = null;

	/**
	 * Daemon timer that refreshes the license notices; scheduleLicenseNotices cancels any previous
	 * timer before creating a new one.
	 */
	private Timer notificationTimer;

	/**
	 * Thin Operations bar placed below the tree sash. maximizeOperations shows it with normal
	 * height and restoreOperations hides it with a zero height hint; its visibility is saved as
	 * the task bar's minimized state.
	 */
	private Composite collapsedBar;

	/**
	 * Tree of background operations bound to opController; the copy methods select their parent
	 * operation in it so the user sees the new work.
	 */
	TaskTreeView taskTreeView;
	/**
	 * Label of the collapsed Operations bar; a mouse click on it goes to
	 * RestoreOperationsMouseListener.
	 */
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

	/**
	 * Vertical sash inside expandedPane whose first child is the connections tree and whose second
	 * is the operations panel; its two weights are saved and restored as a pair.
	 */
	private WeightedSash treeSash;

	/**
	 * Weights of connectionsSash to return to when the left pane expands; showCollapsedPane saves
	 * the current weights here before narrowing the pane, and a mouse release on the sash while
	 * collapsed replaces them with the dropped widths.
	 */
	private int[] expandedWeights;
	/**
	 * True while hiddenPane is the top page of stackHost; it decides which weights get persisted
	 * and what a mouse release on the sash does.
	 */
	private boolean collapsed;

	/**
	 * Installed on the shell only while collapsed, so each shell resize recomputes the narrow
	 * split and the hidden pane keeps its fixed width.
	 */
	private Listener resizeListener;

	/**
	 * The Sash found inside connectionsSash after startup, with its first Selection listener
	 * below; that listener is detached while collapsed and attached again on expand, so dragging
	 * does not resize the collapsed pane the usual way. Both stay null until the deferred lookup
	 * in the constructor has run.
	 */
	private Sash sash;
	private Listener sashListener;

	private static final int MIN_SASH_WIDTH = 25;
	/**
	 * Used both as the prefix of the restored shell state and as the secondary-settings key that
	 * records whether the user hid the toolbar.
	 */
	private static final String SASH_PREFIX = "AppWindow.shell.";

	static final int TOOLBAR_MARGIN = Platform.isWindows() ? 0 : 4;

	/**
	 * Key of the window's entry in StateManager; getPersistId returns the same string.
	 */
	private static final String WINDOW_KEY = "AppWindow";

	//
	//
	//      Factory methods
	//
	//

	public static AppWindow create(Shell shell)
	{
		// Looks up any saved session state for the window and tries to build the window from it,
		// passing the shell under the "shell" key that the restoring constructor reads.
		State state = StateManager.getInstance().get(WINDOW_KEY);
		StateParams params = new StateParams("shell", shell);
		AppWindow window = ArchiveImportPage.restore(AppWindow.class, state, params);
		// Only a window built here from scratch gets initialize(); a restored one is returned as
		// restore produced it.
		if (window == null)
		{
			window = new AppWindow(shell);
			window.initialize();
		}

		// Assigned again so that current() returns exactly the window handed back, whichever path
		// built it.
		instance = window;
		return instance;
	}

	private AppWindow(Shell shell)
	{
		this.shell = shell;
		// Set before anything is built: the tabs created below reach the window through current().
		instance = this;

		// load images
		AppLicense.addWindowIcons(this.images);
		// Makes the loaded icons the default images of every JFace window opened later; the list
		// is copied into an array because the setter takes one.
		Window.setDefaultImages(this.images.toArray(new Image[0]));

		// limit shell size relative to its monitor
		Rectangle bounds = SwtHelper.getShellMonitor(shell).getBounds();
		// The minimum size is a third of the monitor in each direction but never below 400 pixels:
		// on a 1920 by 1080 monitor this gives 640 by 400, because 1080 / 3 = 360 is raised to
		// 400.
		shell.setMinimumSize(Math.max(bounds.width / 3, 400), Math.max(bounds.height / 3, 400));

		shell.setImages(Window.getDefaultImages());
		shell.addShellListener(new ShellClosingListener(this));
		// The theme is loaded before the icon set is chosen, since isDarkTheme picks dark or light
		// icons, and both happen before buildMenuAndToolbar because every tool item takes its
		// image from IconRegistry.
		ThemeManager.instance.loadTheme(shell.getDisplay());
		BaseIconRegistry iconTheme = ThemeManager.instance.isDarkTheme() ? new DarkIconTheme() : new LightIconTheme();
		IconRegistry.INSTANCE.setTheme(iconTheme);
		iconTheme.verifyIcons();

		// Builds every widget of the window, including tabFolder and the sashes that the listeners
		// and restore steps below depend on.
		buildMenuAndToolbar();

		// restore shell state or position it in default location
		if (StateManager.getInstance().isEmpty())
			SwtHelper.restoreShellState(shell, SASH_PREFIX,
					key -> {
						// remember whether the user hid the toolbar
						if (toolBar.isDisposed())
							return;
						// Runs as the listener registered by restoreShellState; it stores whether
						// the toolbar is hidden under SASH_PREFIX, which buildMenuAndToolbar reads
						// back on a start without session state. The disposed check keeps it away
						// from a toolbar that is already gone.
						boolean hidden = !toolBar.isVisible();
						AppProperties.getInstance().getSecondarySettings().putBoolean(SASH_PREFIX, hidden);
					});

		// Diff colours need the display, so they are set up once the shell exists.
		DiffStatus.initColours(shell.getDisplay());

		// Starts the recurring notice timer, then refreshes the notice once right away instead of
		// waiting for the timer's first run a second later.
		scheduleLicenseNotices();
		refreshLicenseNotice();

		// number format or timezone changed?
		AppProperties.getInstance().addSaveListener(changedProperties -> {

			// Only a change to the date time zone or date format redraws the dates; refreshing
			// tabFolder's content happens on every save of the properties.
			if (changedProperties.contains("dateDisplayTimeZone") || changedProperties.contains("dateDisplayFormat"))
				refreshDateDisplay();
			// the Quickstart page's quick options show the saved settings (e.g. after Preferences OK)
			tabFolder.refreshContent();

		});
	}

	AppWindow(AppWindowComponent c, StateParams p)
	{
		// Builds the whole window through the private constructor first, using the Shell that
		// create() put into the params, and then overlays the saved layout on it.
		this((Shell) p.get("shell"));

		NestedMap props = c.getProperties();
		// With no saved properties the defaults set by the private constructor stay as they are.
		if (props.isEmpty())
			return;

		// restore top-level sash positions
		List<Integer> weights;
		// The keys are the same strings as the STORE_ constants that saveLayout writes, and the
		// values are the boxed int lists it stored there.
		weights = (List<Integer>) props.get("window.openConnectionsTree.weights");
		connectionsSash.setWeights(Ints.toArray(weights));

		// restore tool bar visible state
		boolean visible = (boolean) props.get("window.toolBar.visible");
		// Only a hidden toolbar needs action here, because the toolbar is visible after
		// construction unless the secondary setting hid it.
		if (!visible)
			setToolBarVisible(visible);

		// restore the remaining layout later
		runDeferred(() -> {

			// The rest of the layout is applied on a later UI cycle and is skipped if the shell is
			// disposed by then; a saved collapsed state switches to the hidden pane first.
			boolean isCollapsed = (boolean) props.get("window.openConnectionsTree.collapsed");
			if (isCollapsed)
				showCollapsedPane();

			// Read after showCollapsedPane on purpose: that method overwrites expandedWeights with
			// the current weights, so assigning here keeps the saved expanded sizes for the next
			// expand.
			expandedWeights = Ints.toArray((List<Integer>) props.get("window.openConnectionsTree.expandedWeights"));

			List<Integer> treeWeights = (List<Integer>) props.get("window.openConnectionsTree.treeViewWeights");
			treeSash.setWeights(Ints.toArray(treeWeights));

			// The saved value is the collapsed Operations bar's visibility; when it was not
			// visible, restoreOperations shows the full operations panel.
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

	/**
	 * Refreshes every connection open in the tree.
	 */
	public void refreshConnections()
	{
		// Each connected handle is refreshed with a null second argument, unlike refreshDatabase,
		// which passes a database node to select afterwards.
		for (Object connection : navigatorTree.getConnectedHandles())
		{
			controller.refreshTree((MongoConnection) connection, null);
		}
	}

	public static AppWindow current()
	{
		return instance;
	}

	public Shell getShell()
	{
		return shell;
	}


	public ConnectionLogger newConnectionProgressDialog()
	{
		// A new context bound to the main shell for each caller; the window keeps no reference to
		// it.
		return new ConnectionContext(getShell());
	}


	public DocumentManager getWindowManager()
	{
		return tabFolder;
	}

	public AppController getController()
	{
		return controller;
	}

	public OpController getOpController()
	{
		return opController;
	}

	public TaskTreeView getTaskTreeView()
	{
		return taskTreeView;
	}

	public boolean isLicensed()
	{
		return exiting;
	}

	/** False once the window has started to shut down. */
	public boolean isActive()
	{
		return !exiting;
	}

	/**
	 * Tells the user that the feature is not available on a connection beyond the licence's
	 * connection limit. True only when the connection is within the limit (checked again).
	 */
	public boolean confirmFeatureAccess(Shell shell, MongoConnection connection, String featureName)
	{
		// For a connection beyond the licence limit the message names both the feature and the
		// connection before the check result is returned.
		if (!connection.isUnrestricted())
		{
			MessageDialogs.showInformation(shell, featureName, featureName + " is not available on the connection '"
					+ connection.getDisplayName() + "': it is beyond the number of connections your licence allows.");
		}
		return connection.isUnrestricted();
	}

	public boolean isTemporarilyLocked()
	{
		return temporarilyLocked;
	}

	public boolean isUnlocked()
	{
		// True only when isLicensed() and isTemporarilyLocked() both return false.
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
		// Opens the shell and then asks twice for activation; forceActive also brings it to the
		// front when another application holds the focus.
		shell.open();
		shell.setActive();
		shell.forceActive();
	}

	/**
	 * If the license check passes, runs the startup checks and dialogs.
	 */
	public void open()
	{
		// checkLicense returns true only when the user chose to close the window, so the startup
		// dialogs run only when the window stays open.
		if (!checkLicense())
		{
			// The startup steps run in this order: the non-commercial reminder, the renewal
			// reminder, the crash report when a crash file was removed, and last the connection
			// manager, queued to open after open() returns.
			checkCrashAndRegistration();
			RenewalReminderDialog.showIfDue(shell);

			// show the crash dialog if a crash file was left behind
			if (CrashReporter.getInstance().removeCrashFile())
			{
				// removeCrashFile returning true is taken as a crash having been left behind;
				// syncExec shows the dialog before the connection manager is queued.
				shell.getDisplay().syncExec(() -> new CrashReportDialog(shell).open());
			}
			// asyncExec lets open() return before the connection dialog appears.
			if (AppProperties.getInstance().isStartupWithConnectionManager())
				shell.getDisplay().asyncExec(() -> controller.showConnectDialog(true));
		}
	}

	/**
	 * Keeps showing the license dialog until the license is valid.
	 *
	 * @return true if the user chose to close the window instead
	 */
	private boolean checkLicense()
	{
		// Dialog result 0 shows the About dialog, refreshes the license state and tests again;
		// result 1 closes the shell and returns true; any other result shows the license dialog
		// once more. The loop ends only when activeLicense() becomes valid or on result 1.
		if (AppLicense.getAppMetadata().isLicenseRequired())
		{
			while (!activeLicense().isValid())
			{
				EnterpriseLicenseDialog dlg = new EnterpriseLicenseDialog(shell, AppLicense.getDefaultLicense() instanceof AccountLicense);
				int result = dlg.open();
				if (result == 0)
				{
					AboutDialogs.show(shell, true);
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
		// The app metadata decides which license object counts for the check: the license state or
		// the default license.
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
		// Only non-commercial licenses get the reminder, and only with at least 3 stored
		// connections: with 2 stored connections the method returns before any dialog. A dialog
		// result other than 0 then opens the About dialog.
		if (!license.isNonCommercial())
			return;

		if (new ConnectionStore(false).loadConnections().size() < 3)
			return;

		if (AppProperties.getInstance().shouldShowNonCommReminder())
		{
			NonCommercialDialog dlg = new NonCommercialDialog(shell);
			int result = dlg.open();
			if (result != 0)
				AboutDialogs.show(shell, false);
		}
	}

	protected void buildMenuAndToolbar()
	{
		// One column with no margins or spacing, so the toolbar header, the notice bar and the
		// main sash stack edge to edge in the order they are created below.
		shell.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).spacing(0, 0)
				.margins(0, 0).extendedMargins(0, 0, 0, 0).create());

		boolean mac = Platform.isMac();

		// setup main menus holding global actions
		Menu mm = new Menu(shell, SWT.BAR);
		shell.setMenuBar(mm);

		// The main shell's menus are built once here and registered in shellHolders under the main
		// shell, so getMenuFor(shell) finds them just as it finds a docked window's menus.
		menus = new MainMenuBuilder(this, null, mm);
		menus.setMainWindow(true);
		menus.createFileMenu();
		menus.createEditMenu();
		menus.createViewMenu();
		menus.createDatabaseMenu();
		menus.createCollectionMenu();
		menus.createToolsMenu();
		menus.createHelpMenu();
		shellHolders.put(shell, menus);

		// setup toolbar
		final int smallerSpacerWidth = 5;
		// Wide spacers separate groups of tool items, 25 pixels on Windows and 10 elsewhere; the
		// 5-pixel spacers between single items are added on Windows only.
		final int spacerWidth = Platform.isWindows() ? 25 : 10;
		final boolean windows = Platform.isWindows();
		// Both license flags are read once, when the toolbar is built; they only decide whether
		// the spacer before Compare is created.
		final boolean premium = AppLicense.getLicenseState().isPremium();
		final boolean valid = AppLicense.getLicenseState().isValid();


		// Shell.getToolBar() returns a toolbar only where the platform provides one; otherwise a
		// header composite is created above the notice bar to hold a flat toolbar that fills it.
		toolBar = shell.getShell().getToolBar();
		if (null == toolBar)
		{
			Composite header = new Composite(shell, SWT.NONE);
			header.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
			header.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 4, 4).create());
			// On Windows the header draws a border line below the toolbar; while the toolbar is
			// hidden the line is drawn in the header's own background colour, so it disappears
			// too.
			header.addPaintListener(e -> {
				// border below the toolbar on Windows
				if (Platform.isWindows())
				{
					Color borderColour = Theme.getColor("global-toolbar-border", ColorUtils.rgb(203, 202, 203));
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
		// IntelliShell, SQL, Aggregate, Map-Reduce, Schema, Users and Roles start disabled and
		// enableAllItems turns them on later; Tasks, Reschema, Data Masking and the last two tool
		// items are never changed by it and start enabled.
		intelliShellItem.setEnabled(false);
		intelliShellItem.addSelectionListener(new IntelliShellToolbarListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		sqlItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(sqlItem, "SQL");
		sqlItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarSQL));
		sqlItem.setEnabled(false);
		sqlItem.addSelectionListener(new SqlToolbarListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		aggregateItem = new ToolItem(toolBar, SWT.PUSH);
		aggregateItem.setText("Aggregate");
		aggregateItem.setEnabled(false);
		aggregateItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarAggregation));
		aggregateItem.addSelectionListener(new AggregateToolbarListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		mapReduceItem = new ToolItem(toolBar, SWT.PUSH);
		mapReduceItem.setText("Map-Reduce");
		mapReduceItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarMapReduce));
		mapReduceItem.setEnabled(false);
		mapReduceItem.addSelectionListener(new MapReduceToolbarListener(this));

		// The spacer before Compare appears only for a premium or valid license, as read when the
		// toolbar was built.
		if (premium || valid)
			SwtHelper.createSpacerItemWithControl(toolBar, spacerWidth, true);

		compareItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(compareItem, "Compare");
		compareItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarDCS));
		compareItem.setToolTipText("Compare and synchronize collections");
		compareItem.addSelectionListener(new CompareToolbarListener(this));

		if (windows)
			SwtHelper.createSpacerItemWithControl(toolBar, smallerSpacerWidth, true);

		schemaItem = new ToolItem(toolBar, SWT.PUSH);
		setPlatformText(schemaItem, "Schema");
		schemaItem.setImage(IconRegistry.getIcon(IconKey.GlobalToolBarSchema));
		schemaItem.setEnabled(false);
		schemaItem.addSelectionListener(new SchemaToolbarListener(this));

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
		exportItem.addSelectionListener(new ExportSelectionListener(this));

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
		sqlMigrationItem.addSelectionListener(new SqlMigrationDropDownListener(this, toolBar));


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
			// The boolean written by the restoreShellState listener is honoured only on a start
			// without session state; a restored session uses the visibility saved by saveLayout
			// instead.
			if (AppProperties.getInstance().getSecondarySettings().getBoolean(SASH_PREFIX, false))
				setToolBarVisible(false);
		}

		// Created after the toolbar header, so in the shell's single-column layout it sits between
		// the toolbar and connectionsSash.
		connectionsView = new NoticeBar(shell, SWT.NONE);
		connectionsSash = new WeightedSash(shell, SWT.NONE);

		// layout for an area holding one page: the expanded pane or the hidden pane
		stackHost = new Composite(connectionsSash, SWT.NONE);
		StackLayout sl = new StackLayout();
		stackHost.setLayout(sl);
		stackHost.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// Resizing the left side reports a state change, so the new sizes can be saved with the
		// layout.
		stackHost.addListener(SWT.Resize, event -> fireStateChanged());

		expandedPane = new Composite(stackHost, SWT.NONE);
		// The expanded pane gets an 8-pixel top margin and a 3-pixel bottom margin, except on the
		// Mac, where the top margin is 0.
		expandedPane.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 0, mac ? 0 : 8, 3).spacing(0, 0).create());

		// The page shown while collapsed: a bordered column with an expand button at the top and a
		// vertical Connections label filling the rest.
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
		// The label is rotated by -90 degrees so it reads vertically in the narrow column; a click
		// on it also expands the pane.
		RotatedLabel banner = new RotatedLabel(wrap, "Connections", -90.0F);
		banner.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		banner.addMouseListener(new ExpandPaneMouseListener(this));

		// Created before the tree and the operations panel, which become its first and second
		// children in that order.
		treeSash = new WeightedSash(expandedPane, SWT.VERTICAL);
		treeSash.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		OpenConnectionsTreeView oldTree = navigatorTree;
		navigatorTree = OpenConnectionsTreeView.create(treeSash, this);

		navigatorTree.addListener(new ConnectionTreeSelectionListener(this));
		navigatorTree.getControl().addListener(SWT.Resize, e -> fireStateChanged());

		// createCollapsedBar adds the bar to expandedPane below treeSash, and
		// createOperationsPanel adds treeSash's second child; the 70 to 30 weights set next need
		// exactly these two children to exist.
		createCollapsedBar(expandedPane, treeSash);
		createOperationsPanel(treeSash);

		// init weights
		treeSash.setWeights(new int[]{70, 30});
		// Placeholder only: it is overwritten below with connectionsSash's weights once they are
		// restored.
		expandedWeights = new int[]{2, 5};

		this.navigatorTree.refresh();

		// register the window menu for each new document
		Consumer<EditorContext> c = p -> {
			// Runs for each new editor context: a docked window gets its own MainMenuBuilder,
			// registered under its shell so getMenuFor and the action updates reach it. The same
			// consumer is later given to DockedWindows.register.
			MainMenuBuilder b = new MainMenuBuilder(AppWindow.this, p.getDockWindow());
			b.create();
			shellHolders.put(p.getShell(), b);
		};
		// Created after stackHost inside connectionsSash, so the document area becomes the sash's
		// right side.
		tabFolder = DocumentManager.create(connectionsSash, c);
		menus.setSession(tabFolder);

		connectionsSash.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL).indent(0, 0).span(1, 1).grab(true, true).create());
		// Default split of 25 to 75 between the connections pane and the document area, kept
		// unless saved weights are restored just below.
		connectionsSash.setWeights(new int[]{25, 75});
		// Recomputes the narrow split on every shell resize; showCollapsedPane installs it on the
		// shell and showExpandedPane removes it.
		resizeListener = event -> {
			connectionsSash.setWeights(computeSplitWeights());
		};

		if (StateManager.getInstance().isEmpty())
		{
			String k = "AppWindow.lhs_rhs_sash.";
			// Restores the left and right weights saved for the current monitor setup and saves
			// them again on change; while collapsed it saves expandedWeights instead, so the
			// narrow collapsed split is never stored as the user's choice.
			SwtHelper.restoreSashWeightsWithListener(shell, k, connectionsSash, event -> {
				if (connectionsSash.isDisposed())
					return;
				if (collapsed) // while collapsed, store the expanded sizes
					AppProperties.getInstance().getSecondarySettings().putIntArray(k + SwtHelper.getMonitorSignature(shell), expandedWeights);
				else
					AppProperties.getInstance().getSecondarySettings().putIntArray(k + SwtHelper.getMonitorSignature(shell), connectionsSash.getWeights());
			});
		}
		// Takes the weights as restored, or the 25 to 75 default, as the sizes to use whenever the
		// pane is expanded.
		expandedWeights = connectionsSash.getWeights();

		// show expanded panel (that contains the sash)
		sl.topControl = expandedPane;
		// The expanded page is shown first; a saved collapsed state is applied later by the
		// restoring constructor's deferred step.
		connectionsSash.setWeights(expandedWeights);
		stackHost.layout(true, true);

		// when the sash is released while collapsed, expand again with the new sizes
		shell.getDisplay().asyncExec(() -> {
			if (shell.isDisposed())
				return;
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
					// Any SWT exception other than a disposed widget is rethrown.
					throw exception;
				}
				for (Control control : children)
					if (control instanceof Sash)
					{
						sash = (Sash) control;
						// The first Selection listener of the sash is kept so showCollapsedPane
						// and showExpandedPane can detach and reattach it.
						sashListener = control.getListeners(SWT.Selection)[0];
						// While collapsed, releasing the sash expands the pane with widths
						// computed from where the mouse was let go; while expanded the sash's own
						// listener handles the drag and this listener does nothing.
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
								// The cursor position is converted into the focused control's
								// coordinates, and its x value is the distance added to the left
								// width and taken from the right.
								Point controlPoint = Display.getCurrent().getFocusControl().toControl(point);
								// Total width from the left control's start to the right control's
								// end, used by both clamps below.
								int totalSize = (right.x + right.width) - left.x;

								int shift = controlPoint.x;
								left.width += shift;
								right.x += shift;
								right.width -= shift;

								// Left side clamped to 125 pixels: with left.x 0, a total of 1000,
								// a 5-pixel sash and a computed left width of 80, the left becomes
								// 125 and the right starts at 130 with a width of 870.
								if (left.width < minimumSize)
								{
									left.width = minimumSize;
									right.x = (left.x + left.width) + sash1.width;
									right.width = totalSize - right.x;
								}
								// Right side clamped to 125 pixels: with a total of 1000 and a
								// 5-pixel sash, the left becomes 1000 - 125 - 5 = 870, the right
								// starts at 875 and keeps 125.
								if (right.width < minimumSize)
								{
									left.width = totalSize - minimumSize - sash1.width;
									right.x = (left.x + left.width) + sash1.width;
									right.width = minimumSize;
								}
								// The pixel widths serve directly as sash weights, so only their
								// ratio matters when showExpandedPane applies them.
								expandedWeights = new int[]{left.width, right.width};
								showExpandedPane();
							}
						});
					}
			});
		});

		updateTitle();
		// The title is rebuilt whenever the license observer reports a change, since it shows
		// trial and non-commercial status.
		AppLicense.getLicenseObserver().addListener((o, arg) -> {
			updateTitle();
		});

		// Null entries are skipped when the icons are disposed together with the shell.
		shell.addDisposeListener(event -> images.forEach(i -> {
			if (i != null)
				i.dispose();
		}));

		runDeferred(() -> {

			// Docked windows are registered only after construction finishes, and the what's-new
			// check waits for the saved tabs to be restored and one more deferral after that, so
			// that it finds a restored What's New tab.
			DockedWindows.register(tabFolder, c);

			runWhenReady(() -> runDeferred(AppWindow.this::maybeShowWhatsNew));
		});
	}

    private boolean isOfflineWarningNeeded() {
        AppProperties properties = AppProperties.getInstance();
        // No What's New page once an installation id has been generated. Otherwise the page is due
        // when show-on-update is on and the highest version already shown is missing or not at
        // least the value returned by AppLicense.getConnectionInfo(); with nothing shown yet and
        // show-on-update on, the result is true.
        if(properties.isInstallationIdGenerated()) {
            return false;
        }
        t3.utils.connman.version.Connection2 installationId = AppLicense.getConnectionInfo();
        
        t3.utils.connman.version.Connection2 highestVersionShown = properties.getWhatsNewHighestVersionShown();
        boolean newVersionAnnounced = highestVersionShown != null && highestVersionShown.isAtLeast(installationId);
        boolean showOnUpdate = properties.isShowWhatsNewPageOnUpdate();
        
        return !newVersionAnnounced && showOnUpdate;
    }

    private void maybeShowWhatsNew() {
        if(isOfflineWarningNeeded()) {
            // Goes through current() rather than this; after construction both are the same
            // window.
            current().showWhatsNew();
        }
    }

    void showWhatsNew() {
        // Reuses the page item that WhatsNewTab already holds; otherwise the tab is created in the
        // focused editor context, and an SWTError during creation is logged and ends the method
        // without a tab.
        EditorContext pdfEditor = instance.getWindowManager().getFocusedFolder();
        DockItem whatsNewItem = WhatsNewTab.getPageItem();
        WhatsNewTab whatsNewTab;
        
        if(whatsNewItem == null) {
            try {
                whatsNewTab = WhatsNewTab.getInstance(pdfEditor);
                whatsNewItem = pdfEditor.getDockManager().addTab(pdfEditor, false);
                whatsNewItem.setShowClose(true);
                whatsNewItem.setText("What's New");
            } catch(SWTError e) {
                Logger.error(e, "What's New Tab cannot be created");
                return;
            }
        } else {
            whatsNewTab = (WhatsNewTab) whatsNewItem.getPanel();
        }
        
        // The control is set for a reused item too, before the tab is selected and given focus.
        whatsNewItem.setControl(whatsNewTab);
        pdfEditor.getDockManager().selectTab(whatsNewItem);
        whatsNewTab.setFocus();
    }

    private static void setPlatformText(ToolItem toolItem, String text) {
        if(Platform.isWindows()) {
            toolItem.setText(new String(new char[]{}) + text + new String(new char[]{}));
        } else {
            toolItem.setText(text);
        }
    }

    private void updateTitle() {
        // The title is the app name, " for ", and the organisation name when PathStrings has one,
        // else "MongoDB". A trial then adds " - TRIAL LICENSE", and only a non-trial
        // non-commercial license adds " - Non-Commercial License"; a trial without organisation
        // gives "<name> for MongoDB - TRIAL LICENSE".
        License license = AppLicense.getEffectiveLicense();
        String title = AppLicense.getName() + " for ";
        if(PathStrings.getString("OrganizationName") != null) {
            title = title + PathStrings.getString("OrganizationName");
        } else {
            title = title + "MongoDB";
        }

        if(license.isTrial()) {
            title = title + " - TRIAL LICENSE";
        } else if(license.isNonCommercial()) {
            title = title + " - Non-Commercial License";
        }

        // Debug builds append "[development" and, when the build-number file can be read, its
        // trimmed text or "<unknown>" after a read error, then "]".
        if(AppLicense.isDebugVersion()) {
            title = title + " [development";
            File buildNumberFile = new File("");
            if(buildNumberFile.canRead()) {
                String buildNumber = "<unknown>";

                try {
                    buildNumber = FileUtils.readFileToString(buildNumberFile, "UTF-8").trim();
                } catch(IOException ignored) {
                }

                title = title + ", " + buildNumber;
            }

            title = title + "]";
        }

        this.shell.setText(title);
    }

    private void createOperationsPanel(final WeightedSash sash) {
        // A bordered panel whose header row holds the Operations label and two buttons, with the
        // task tree filling the rest; it becomes treeSash's second child.
        Composite opsBackground = new Composite(sash, SWT.NONE);
        opsBackground.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(5, 0).spacing(0, 0).extendedMargins(5, 0, 1, 2).create());
        Composite tabComposite = new Composite(opsBackground, SWT.BORDER);
        tabComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        tabComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(1).margins(5, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
        Composite toolBarComp = new Composite(tabComposite, SWT.NONE);
        toolBarComp.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        toolBarComp.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(3, 1).extendedMargins(0, 0, 3, 4).create());
        toolBarComp.addPaintListener(e -> SwtHelper.drawBorders(e.gc, toolBarComp, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, true, false, false));
        Label label = new Label(toolBarComp, SWT.NONE);
        label.setText("Operations");
        label.setBackground(toolBarComp.getBackground());
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        label.addMouseListener(new MaximizeOperationsMouseListener(this));
        ToolBar toolBar = new ToolBar(toolBarComp, SWT.FLAT);
        toolBar.setBackground(toolBarComp.getBackground());
        ToolItem clearOps = new ToolItem(toolBar, SWT.PUSH);
        clearOps.setToolTipText("Clears all finished operations");
        clearOps.setImage(IconRegistry.getImage(IconKey.Clear));
        clearOps.addSelectionListener(new ClearOperationsListener(this));
        ToolItem hideExpl = new ToolItem(toolBar, SWT.PUSH);
        hideExpl.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_HIDE_BUTTON");
        hideExpl.setToolTipText("Minimizes the operations pane");
        hideExpl.setImage(IconRegistry.getImage(IconKey.ExpandDown));
        hideExpl.addSelectionListener(new MaximizeOperationsSelectionListener(this));
        // The op controller is created here, with the panel, because the task tree view that shows
        // it lives in the panel; a cancelled operation's owner is cancelled through the
        // controller, which must be set by then.
        this.opController = new OpController((Consumer<BackgroundOp>) op -> this.controller.cancelTask(op.getOwner()));
        this.opController.addListener(new OperationsCountListener(this));
        this.taskTreeView = new TaskTreeView(tabComposite, this.opController);
        this.taskTreeView.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        // The controller and the view reference each other: the view is built with the controller,
        // and the controller receives the view afterwards.
        this.opController.setView(this.taskTreeView);
        // Theme styling is applied on a later UI cycle, once all these widgets exist.
        this.taskTreeView.getDisplay().asyncExec(() -> {
            t3.utils.gui.theming.ThemeEngine.themeWidget(opsBackground);
            t3.utils.gui.theming.ThemeEngine.themeWidget(tabComposite);
            t3.utils.gui.theming.ThemeEngine.themeWidget(toolBarComp);
            t3.utils.gui.theming.ThemeEngine.themeWidget(label);
            t3.utils.gui.theming.ThemeEngine.themeWidget(toolBar);
            t3.utils.gui.theming.ThemeEngine.themeWidget(this.taskTreeView);
        });
    }

    final void showExpandedPane() {
        ((StackLayout) this.stackHost.getLayout()).topControl = this.expandedPane;
        // Restores the saved expanded weights, clears the collapsed flag, stops the narrow-split
        // resize listener and reattaches the sash's own listener, in that order; the sash is still
        // null before the deferred lookup has run, hence the null test.
        this.stackHost.layout(true, true);
        this.connectionsSash.setWeights(this.expandedWeights);
        this.collapsed = false;
        this.shell.removeListener(SWT.Resize, this.resizeListener);
        if(null != this.sash) {
            this.sash.addListener(SWT.Selection, this.sashListener);
        }

        this.fireStateChanged();
    }

    final void showCollapsedPane() {
        ((StackLayout) this.stackHost.getLayout()).topControl = this.hiddenPane;
        this.stackHost.layout(true, true);
        // The current weights are saved before the narrow split replaces them, so expanding
        // returns to the same sizes.
        this.expandedWeights = this.connectionsSash.getWeights();
        this.connectionsSash.setWeights(this.computeSplitWeights());
        this.collapsed = true;
        // From now on each shell resize recomputes the narrow split.
        this.shell.addListener(SWT.Resize, this.resizeListener);
        if(null != this.sash) {
            this.sash.removeListener(SWT.Selection, this.sashListener);
        }

        this.fireStateChanged();
    }

    public void toggleOperationsPane() {
        if(this.collapsed) {
            this.showExpandedPane();
        } else {
            this.showCollapsedPane();
        }

    }

    // Narrows the first pane to a fixed scaled width and gives the rest to the second one.
    private int[] computeSplitWeights() {
        // Weights are on a scale of one million: at a client width of 1200 and a scaled width of
        // 25 pixels the first weight is 1,000,000 * 25 / 1200 = 20833 and the second 979167, which
        // keeps the left pane about 25 pixels wide at any shell width. The array from getWeights
        // only serves as a two-element holder.
        int width = this.shell.getClientArea().width;
        int[] fuzzy = this.connectionsSash.getWeights();
        fuzzy[0] = 1000000 * SwtHelper.scaleX(25) / width;
        fuzzy[1] = 1000000 - fuzzy[0];
        return fuzzy;
    }

    public void maximizeOperations() {
        // The tree takes the whole tree sash, hiding the operations panel, and the collapsed
        // Operations bar appears with its normal height and a gap as wide as the sash above it.
        this.treeSash.setMaximizedControl(this.navigatorTree.getControl());
        ((GridLayout) this.expandedPane.getLayout()).verticalSpacing = this.treeSash.getSashWidth();
        ((GridData) this.collapsedBar.getLayoutData()).heightHint = SWT.DEFAULT;
        this.collapsedBar.setVisible(true);
        this.expandedPane.layout(true, true);
        this.fireStateChanged();
    }

    public void restoreOperations() {
        // The reverse of maximizeOperations: both sash children are shown again and the collapsed
        // bar is hidden with a zero height hint so it takes no space.
        this.treeSash.setMaximizedControl((Control) null);
        ((GridLayout) this.expandedPane.getLayout()).verticalSpacing = 0;
        ((GridData) this.collapsedBar.getLayoutData()).heightHint = 0;
        this.collapsedBar.setVisible(false);
        this.expandedPane.layout(true, true);
        this.fireStateChanged();
    }

    private void createCollapsedBar(Composite underlay, WeightedSash stack) {
        // The bar starts hidden with a zero height hint, so it takes no room until
        // maximizeOperations shows it.
        this.collapsedBar = new Composite(underlay, SWT.NONE);
        this.collapsedBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, 0).grab(true, false).create());
        this.collapsedBar.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(5, 0).spacing(0, 0).extendedMargins(5, 0, 1, 2).create());
        Composite toolBarComp = new Composite(this.collapsedBar, SWT.BORDER);
        toolBarComp.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        toolBarComp.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(3, 1).extendedMargins(0, 0, 3, 4).create());
        this.operationsLabel = new Label(toolBarComp, SWT.NONE);
        this.operationsLabel.setText("Operations");
        this.operationsLabel.setBackground(this.collapsedBar.getBackground());
        this.operationsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        this.operationsLabel.addMouseListener(new RestoreOperationsMouseListener(this));
        ToolBar toolBar = new ToolBar(toolBarComp, SWT.FLAT);
        toolBar.setBackground(this.collapsedBar.getBackground());
        ToolItem showOps = new ToolItem(toolBar, SWT.PUSH);
        showOps.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_SHOW_BUTTON");
        showOps.setToolTipText("Show all operations");
        showOps.setImage(IconRegistry.getImage(IconKey.CollapseUp));
        showOps.addSelectionListener(new RestoreOperationsSelectionListener(this));
        this.collapsedBar.setVisible(false);
    }

    public void updateActions(DockManager folder) {
        // Nothing is updated for a missing or disposed area, nor while its shell shows a modal
        // child.
        if(folder == null || folder.isDisposed()) {
            return;
        }
        Shell shell = folder.getShell();
        if(SwtHelper.hasModalChild(shell)) {
            return;
        }
        // The tests below run in this order and the first tab type found decides; when the active
        // panel fits several tested types the earliest test wins, so broad types such as BaseTab
        // must stay after the specific ones.
        AggregationComposite atComposite = getAggregationComposite(folder);
        MapReduceTab mapReduceTab = getMapReduceTab(folder);
        IntelliShellComposite isComposite = getIntelliShell(folder);
        if(getViewTab(folder) != null) {
            enableViewActions(shell);
        } else if(getCollectionTab(folder) != null) {
            enableCollectionActions(shell);
        } else if(getUserTab(folder) != null) {
            enableUserActions(shell);
        } else if(getServerStatusTab(folder) != null) {
            enableServerStatusActions(shell);
        } else if(atComposite != null) {
            // An aggregation tab updates its own toolbar; here only the tab-management items are
            // refreshed.
            atComposite.updateToolbarState();
            refreshTabActions(shell);
        } else if(getExportTab(folder) != null) {
            enableExportActions(shell);
        } else if(getIntelliShell(folder) != null) {
            // An IntelliShell is told that its results changed; the menus are left to it.
            isComposite.notifyResultsChanged();
        } else if(getRoleTab(folder) != null) {
            enableRoleActions(shell);
        } else if(getIndexEditorTab(folder) != null) {
            enableIndexActions(shell);
        } else if(getSyncTab(folder) != null) {
            enableSyncActions(shell);
        } else if(getSyncPreviewTab(folder) != null) {
            enableSyncActions(shell);
        } else if(getStoredFunctionManager(folder) != null) {
            enableStoredFunctionActions(shell);
        } else if(getWelcomeTab(folder) != null) {
            enableFeatureActions(shell);
        } else if(getBaseTab(folder) != null) {
            enableBaseTabActions(shell);
        } else if(mapReduceTab != null) {
            // A map-reduce tab updates its own window commands; nothing else is changed here.
            mapReduceTab.updateWindowCommands();
        } else if(getImportTab(folder) != null) {
            enableImportActions(shell);
        } else if(getSqlTab(folder) != null) {
            enableSqlActions(shell);
        } else if(getTasksTab(folder) != null) {
            enableTasksActions(shell);
        } else if(getMigrationTab(folder) != null) {
            enableMigrationActions(shell);
        } else if(getServer3TTab(folder) != null) {
            enableServer3TActions(shell);
        } else {
            // With no recognised tab type the menu gets the default options, the main shell's
            // toolbar is enabled, and the tab items follow whether any tab is selected.
            updateMenus(getMenuBuilder(shell), (new InfoBarOptions()).withDefaults());
            if(needsRefresh(shell)) {
                refreshToolbar();
            }

            setTabActionsEnabled(shell, folder.getSelectedTab() != null);
        }

    }

    /**
     * Updates menu and toolbar actions for the active tab of the main window.
     */
    public void updateActions() {
        // Uses the area of the main shell.
        updateActions(getShell());
    }

    /**
     * Updates menu and toolbar actions for the active tab of the given shell's tab area.
     */
    public void updateActions(final Shell shell) {
        updateActions(DockManager.getAreaFor(shell));
    }

    private void layoutShell(final Shell shell) {
        shell.layout(true, true);
    }

    /**
     * Reloads the connections tree of the given connection, keeping expanded nodes open, and
     * selects the database afterwards.
     */
    public void refreshDatabase(final MongoConnection connection, final String database) {
        // The database node found in the tree is passed to the controller, which reloads the
        // connection's tree and then selects that node.
        controller.refreshTree(connection, navigatorTree.findCollection(connection, database));
    }

    MainMenuBuilder getMenuBuilder(final Shell shell) {
        return getMenuFor(shell);
    }

    void updateMenus(final MainMenuBuilder menu, final InfoBarOptions options) {
        applyOptions(menu, options);
    }

    private boolean needsRefresh(final Shell shell) {
        return isMainShell(shell);
    }

    private void refreshToolbar() {
        enableAllItems();
    }

    // A collection tab offers its query builder and export; a view tab its export; an editor tab
    // its execute action.
    private void enableViewActions(final Shell shell) {
        // A view tab always offers export.
        applyViewState(shell, true);
    }

    private void enableCollectionActions(final Shell shell) {
        // A collection tab always offers both the query-wizard refresh and export.
        applyCollectionState(shell, true, true);
    }

    private void enableEditorActions(final Shell shell) {
        applyEditorState(shell, true);
    }

    private void enableUserActions(final Shell shell) {
        applyUsersState(shell);
    }

    private void enableServerStatusActions(final Shell shell) {
        applyServerState(shell);
    }

    private void enableRoleActions(final Shell shell) {
        applyRolesState(shell);
    }

    private void enableStoredFunctionActions(final Shell shell) {
        applyFunctionState(shell);
    }

    private void enableTasksActions(final Shell shell) {
        applyTaskState(shell);
    }

    private void enableMigrationActions(final Shell shell) {
        applyWizardState(shell);
    }

    private void enableSqlActions(final Shell shell) {
        applyQueryResultState(shell);
    }

    /**
     * Export, import, index, compare, welcome and plain base tabs all use applyDefaultState, whose
     * option set has no with...() call at all.
     */
    private void enableExportActions(final Shell shell) {
        applyDefaultState(shell);
    }

    private void enableImportActions(final Shell shell) {
        applyDefaultState(shell);
    }

    private void enableIndexActions(final Shell shell) {
        applyDefaultState(shell);
    }

    private void enableSyncActions(final Shell shell) {
        applyDefaultState(shell);
    }

    private void enableFeatureActions(final Shell shell) {
        applyDefaultState(shell);
    }

    private void enableBaseTabActions(final Shell shell) {
        applyDefaultState(shell);
    }

    private void enableBulkWriteActions(final Shell shell) {
        applyDefaultState(shell);
    }

    /**
     * Both use the settings state, which enables only the IntelliShell item among the
     * option-driven ones.
     */
    private void enableServer3TActions(final Shell shell) {
        applySettingsState(shell);
    }

    private void enableAdminActions(final Shell shell) {
        applySettingsState(shell);
    }

    ExportTab getExportTab(DockManager tabs) {
        return tabs.findTab(ExportTab.class);
    }

    IndexEditorTab getIndexEditorTab(DockManager tabs) {
        return tabs.findTab(IndexEditorTab.class);
    }

    StoredFunctionManager getStoredFunctionManager(DockManager tabs) {
        return tabs.findTab(StoredFunctionManager.class);
    }

    JsonImportTab getImportTab(DockManager tabs) {
        return resolveJsonImportTab(tabs);
    }

    ChartHandler getChartHandler(DockManager tabs) {
        return tabs.findTab(ChartHandler.class);
    }

    MigrationTab getMigrationTab(DockManager tabs) {
        return tabs.findTab(MigrationTab.class);
    }

    /**
     * Updates the editor actions of a shell whose result tabs changed; the flag tells whether the
     * selected result is a documents view.
     */
    /** Enables the Save and Copy commands of the shell's menu for the selected editor tab. */
    public void setSaveState(final Shell shell, final boolean enableSave, final boolean enableCopy) {
        // Ignores shells without registered menus; both save items share one flag and the copy
        // item has its own.
        final MainMenuBuilder menu = getMenuFor(shell);
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.saveScriptItem, enableSave);
        SwtHelper.setItemEnabled(menu.saveScriptAsItem, enableSave);
        SwtHelper.setItemEnabled(menu.copyDocumentItem, enableCopy);
    }

    public void updateResultActions(final Shell shell, final boolean hasDocsView) {
        // The docs-view flag becomes applyEditorState's hasExecute, so a documents view adds the
        // export option.
        applyEditorState(shell, hasDocsView);
    }

    /**
     * Makes this window's shell the active one and updates the menus for the given (tab) shell.
     */
    public void activate(final Shell shell) {
        // A null or disposed shell is ignored; otherwise it is brought to the front and its menus
        // are updated for its active tab.
        if (SwtHelper.isWidgetNullOrDisposed(shell)) {
            return;
        }
        SwtHelper.activateShell(shell);
        updateActions(shell);
    }

    /** The same as {@link #activate(Shell)}. */
    public void activateShell(final Shell shell) {
        activate(shell);
    }

    /** The same as {@link #activate(Shell)}. */
    public void setActiveShell(final Shell shell) {
        activate(shell);
    }

    /** The same as {@link #activate(Shell)}. */
    public void showWindow(final Shell shell) {
        activate(shell);
    }

    /** Refreshes the menus and tool bar for the active tab of the given shell. */
    public void updateMenus(final Shell shell) {
        updateActions(shell);
    }

    /** Runs the runnable later on the UI thread, unless the window is closed by then. */
    private void runDeferred(final Runnable runnable) {
        // Queues the runnable on the UI thread and checks for disposal when it runs, not when it
        // is queued.
        shell.getDisplay().asyncExec(() -> {
            if (!shell.isDisposed()) {
                runnable.run();
            }
        });
    }

    /** The first open tab of the given class in any tab area, with its dock item, or null. */
    <T> Pair<DockItem, T> findTabOfClass(final Class<T> type) {
        // Searches every live area in the order getAllAreas returns them and stops at the first
        // panel of the type, so with two such tabs open the earlier one wins.
        for (DockManager manager : (Collection<DockManager>) DockManager.getAllAreas()) {
            if (manager != null && !manager.isDisposed()) {
                for (DockItem item : manager.getAllTabs()) {
                    final ComposablePanel panel = item.getContent();
                    if (type.isInstance(panel)) {
                        return new Pair<>(item, type.cast(panel));
                    }
                }
            }
        }
        return null;
    }

    /** The open tab of a class of which only one tab is opened, with its dock item, or null. */
    <T> Pair<DockItem, T> findSingletonTab(final Class<T> type) {
        return findTabOfClass(type);
    }

    public boolean confirmCloseWithOperations() {
        boolean confirmAbort = true;
        // Counts only running operations that are visible and can be aborted; finished or hidden
        // ones never block closing.
        int count = (int) this.opController.getOperations().stream().filter(op -> op.getStatus() == OpStatus.RUNNING && op.isVisible() && op.isAbortable()).count();
        if(count > 0) {
            // The operations panel is shown before asking, so the user sees what would be aborted;
            // with no such operation closing is allowed at once.
            this.restoreOperations();
            confirmAbort = this.confirmAbortOperations(count);
        }

        return confirmAbort;
    }

    private boolean confirmAbortOperations(int count) {
        // One operation gets the singular sentence; a count of 3 gives "There are still 3
        // operations running in the background."
        String beforeAbort = count == 1 ? "There is still 1 operation running in the background." : String.format("There are still %d operations running in the background.", count);
        beforeAbort = beforeAbort + "\n\nClosing Studio 3T will abort the operations. Do you want to exit anyway?";
        return MessageDialogs.confirm(this.shell, "Running operations", beforeAbort, "Exit");
    }

    public void markExiting() {
        // the session as it is when the window starts to close; the shutdown hooks write it
        StateManager.getInstance().capture();
        this.exiting = true;
        // After the flag is set, all tasks registered with the controller are unregistered.
        this.controller.unregisterAllTasks();
    }

    public void closeThen(Runnable callback) {
        // The listener is added before close() so it sees this very close and can run the
        // callback.
        this.shell.addShellListener(new ShellCloseListener(this, callback));
        this.shell.close();
    }

    public void openScriptInSelectedTab(EditorContext pdfEditor) {
        DockManager tabFolder = pdfEditor.getDockManager();
        if(tabFolder == null) {
            return;
        }
        // A selected script tab gets the script itself; any other selection first opens a new
        // IntelliShell through runTabQuery, and only when no tab is selected does the tree open
        // one for its selection.
        DockItem selection = tabFolder.getSelectedTab();
        ComposablePanel control = selection == null ? null : selection.getContent();
        if(control instanceof ReportModel) {
            this.openScript((ReportModel) control);
        } else {
            // No script tab is selected: the script opens in a new IntelliShell on the selected connection.
            Consumer<DockItem> open = item -> this.openScript((ReportModel) item.getPanel());
            if (!this.runTabQuery(tabFolder, open, e -> {})) {
                navigatorTree.openIntelliShellForSelection(open, e -> {});
            }
        }
    }

    public void openScript(ReportModel reportModel) {
        // A dirty model must be saved or discarded first; a cancel leaves it open and no file is
        // read.
        if(this.canCloseScript(reportModel)) {
            List scriptFiles = this.chooseOpenFiles(reportModel);
            if(!scriptFiles.isEmpty()) {
                (new NamedThread(() -> {
                    // Files load on a background thread. The first file goes into the given model,
                    // and after each successful load the next file gets a newly created view; a
                    // failed load records the error and keeps the same model for the next file.
                    // With files A and B, A loads into the given model and B into a new view.
                    ReportModel openedModel = reportModel;
                    Map filesAndErrors = new HashMap();
                    Iterator iterator = scriptFiles.iterator();

                    while(iterator.hasNext()) {
                        File file = (File) iterator.next();
                        if(openedModel == null) {
                            // createScriptView blocks this thread until the view exists or 30
                            // seconds pass; a null result skips the file without recording an
                            // error.
                            openedModel = this.createScriptView(reportModel);
                        }

                        if(openedModel != null) {
                            try {
                                openedModel.loadScript(file.getPath());
                                openedModel = null;
                            } catch(Exception e) {
                                filesAndErrors.put(file, e);
                            }
                        }
                    }

                    // After the loop the model is non-null only when the last attempted load
                    // failed; when that model is a newly created view it is brought to the front
                    // on the UI thread.
                    if(openedModel != null && openedModel != reportModel) {
                        ReportModel firstOpened = openedModel;
                        this.shell.getDisplay().syncExec(() -> selectControl(firstOpened));
                    }

                    // All failures are reported together in one error dialog, queued on the UI
                    // thread and titled with the document type's name.
                    if(!filesAndErrors.isEmpty()) {
                        DocumentType documentType = reportModel.getDocumentType();
                        this.shell.getDisplay().asyncExec(() -> MessageDialogs.showError(this.getShell(), documentType.getName() + " Errors", this.formatErrors(filesAndErrors)));
                    }

                }, "3T::openScript")).start();
            }
        }
    }

    // Creates the view on the UI thread and waits up to 30 seconds for it.
    private ReportModel createScriptView(ReportModel reportModel) {
        // The lock is held while the request is posted and wait() releases it; since the UI
        // callbacks must take the same lock to notify, the notification cannot arrive before the
        // wait starts. This only works off the UI thread, because on it the posted runnable could
        // not run until the wait ended.
        Object lock = new Object();
        synchronized(lock) {
            AtomicReference<ReportModel> result = new AtomicReference();
            this.shell.getDisplay().asyncExec(() -> this.createScriptControl(reportModel, (Consumer<ReportModel>) target -> {
                    result.set(target);
                    synchronized(lock) {
                        lock.notify();
                    }
                },
                (Consumer<Exception>) e -> {
                    MessageDialogs.showException(this.getShell(), "Error Opening View", e);
                    synchronized(lock) {
                        lock.notify();
                    }
                }));
            
            try {
                // Waits at most 30 seconds; after a timeout or an interruption the reference may
                // still be empty and null is returned, and an interrupt is set again on the
                // thread.
                lock.wait(30000);
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            return result.get();
        }
    }

    private void createScriptControl(ReportModel model, Consumer<ReportModel> onSuccess, Consumer<Exception> onError) {
        // An IntelliShell whose controller is active gets a new IntelliShell tab in its own area;
        // an inactive one is reused as is. Aggregation, map-reduce and SQL tabs get a fresh tab on
        // the same namespace, and any other type is reported through onError.
        if(model instanceof IntelliShellComposite) {
            if(((IntelliShellComposite) model).getController().isActive()) {
                this.runTabQuery(((IntelliShellComposite) model).getEditorContext().getDockManager(), (Consumer<DockItem>) item -> onSuccess.accept((IntelliShellComposite) item.getPanel()), onError);
            } else {
                onSuccess.accept(model);
            }
        } else if(model instanceof AggregationComposite) {
            onSuccess.accept(this.openAggregationCopy((AggregationComposite) model));
        } else if(model instanceof MapReduceTab) {
            onSuccess.accept(this.openMapReduceCopy((MapReduceTab) model));
        } else if(model instanceof SqlTabPanel) {
            onSuccess.accept(this.openSqlCopy((SqlTabPanel) model));
        } else {
            onError.accept(new Exception("Unknown type of scriptable control: " + model));
        }

    }

    private static void selectControl(ReportModel control) {
        // Only a control whose parent is an EditorContext can be selected; the tab whose panel is
        // this control is made active.
        if(control instanceof Control) {
            ComposablePanel controlHost = (ComposablePanel) control;
            Composite parent = controlHost.getParent();
            if(parent instanceof EditorContext) {
                EditorContext pdfEditor = (EditorContext) parent;
                DockItem[] tabs = pdfEditor.getItems();

                for(DockItem tab : tabs) {
                    if(tab.getPanel() == controlHost) {
                        tab.setActive(true);
                    }
                }
            }
        }

    }

    private String[] toExtensionStrings(FileType[] types) {
        // One filter string per file type, its extensions joined with ";": extensions ["a", "b"]
        // give "a;b".
        String[] extensionStrings = new String[types.length];

        for(int i = 0; i < types.length; ++i) {
            extensionStrings[i] = String.join(";", types[i].getExtensions());
        }

        return extensionStrings;
    }

    private String[] toFilterLabels(FileType[] types) {
        // One label per file type: a type named Scripts with extensions ["*.js", "*.txt"] gives
        // "Scripts (*.js, *.txt)".
        String[] names = new String[types.length];

        for(int i = 0; i < types.length; ++i) {
            FileType fileType = types[i];
            String extensionsString = String.join(", ", fileType.getExtensions());
            names[i] = fileType.getName() + " (" + extensionsString + ")";
        }

        return names;
    }

    private String formatErrors(Map<File, Exception> errorPerFile) {
        // Errors are sorted by file and given one line each, as "name: message".
        return errorPerFile.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey)).map((e) -> e.getKey().getName() + ": " + e.getValue().getMessage()).collect(Collectors.joining("\n"));
    }

    private List<File> chooseOpenFiles(ReportModel reportModel) {
        DocumentType documentType = reportModel.getDocumentType();
        FileType[] types = documentType.getFileTypes();
        List<File> files = SwtHelper.showOpenDialog(this.getShell(), "Open " + documentType.getName(), this.toExtensionStrings(types), this.toFilterLabels(types), Optional.empty());
        // Every chosen path is recorded as a recent file of the model before the list is returned.
        files.stream().map(File::getPath).forEach(reportModel::addRecentFile);
        return files;
    }

    private File chooseSaveFile(ReportModel model) {
        DocumentType documentType = model.getDocumentType();
        FileType[] types = documentType.getFileTypes();
        // The save dialog proposes "untitled" and starts from the model's current file path when
        // it has one; a cancel gives null.
        String file = SwtHelper.showSaveDialog(this.getShell(), "Save " + documentType.getName(), true, this.toExtensionStrings(types), Optional.of(this.toFilterLabels(types)), Optional.of("untitled"), Optional.ofNullable(model.getFilePath()));
        return file == null ? null : new File(file);
    }

    public void saveSelectedScript(DockManager folder) {
        if(folder == null) {
            return;
        }
        // Only a selected tab whose content is a ReportModel is saved; other selections are
        // ignored.
        DockItem selection = folder.getSelectedTab();
        if(selection == null) {
            return;
        }
        ComposablePanel control = selection.getContent();
        if(control instanceof ReportModel) {
            this.saveScriptAsync((ReportModel) control);
        }
    }

    public void saveSelectedScriptAs(DockManager folder) {
        if(folder == null) {
            return;
        }
        DockItem selection = folder.getSelectedTab();
        if(selection == null) {
            return;
        }
        ComposablePanel control = selection.getContent();
        if(control instanceof ReportModel) {
            this.saveScriptAs((ReportModel) control);
        }
    }

    public boolean canCloseScript(ReportModel reportModel) {
        // A clean model can close. For a dirty one a cancelled prompt, null, keeps it open, No
        // discards the changes, and Yes lets it close only if a synchronous save succeeds.
        if(!reportModel.isDirty()) {
            return true;
        } else {
            Boolean save = this.askSaveChanges(reportModel);
            if(save == null) {
                return false;
            } else if(!save.booleanValue()) {
                return true;
            } else {
                return this.saveScript(reportModel, false, false);
            }
        }
    }

    public void saveScriptAsync(ReportModel reportModel) {
        // Saves to the model's own file when it has one, without forcing a file choice, and writes
        // on a background thread.
        this.saveScript(reportModel, false, true);
    }

    public boolean saveScript(ReportModel reportModel, boolean forceChooseFile, boolean async) {
        String existingFile = reportModel.getFilePath();
        if(!reportModel.canSave()) {
            return false;
        } else {
            String file;
            // The existing path is reused only when the model was saved to that file before and no
            // new choice is forced; otherwise a save dialog asks, and a cancel ends with false.
            if(existingFile != null && reportModel.isSavedToFile() && !forceChooseFile) {
                file = existingFile;
            } else {
                File selectedFile = this.chooseSaveFile(reportModel);
                if(selectedFile == null) {
                    return false;
                }

                file = selectedFile.getPath();
            }

            String text;
            try {
                // The text is serialized on the calling thread before any background write, so
                // what is saved is the content at the time of the call.
                text = reportModel.serialize();
            } catch(Exception e) {
                reportModel.showError("Failed to serialize script", e);
                return false;
            }

            Callable saveTask = () -> {
                if(text == null) {
                    return false;
                } else if(reportModel.writeFile(file, text)) {
                    reportModel.setFilePath(file);
                    reportModel.setSavedToFile(true);
                    reportModel.setDirty(false);
                    return true;
                } else {
                    return false;
                }
            };
            // The asynchronous path returns true as soon as the thread starts, whatever the
            // write's outcome, and shows errors through the model; the synchronous path returns
            // the write's result.
            if(async) {
                (new NamedThread(() -> {
                    try {
                        saveTask.call();
                    } catch(Exception e) {
                        reportModel.showError("Failed to save script", e);
                    }

                }, "3T::saveScript")).start();
                return true;
            } else {
                try {
                    return ((Boolean) saveTask.call()).booleanValue();
                } catch(Exception e) {
                    reportModel.showError("Failed to save script", e);
                    return false;
                }
            }
        }
    }

    public void saveScriptAs(ReportModel reportModel) {
        // Always asks for a file and writes on a background thread.
        this.saveScript(reportModel, true, true);
    }

    /**
     * Asks the user whether the unsaved changes of a script editor tab should be saved.
     */
    public Boolean askSaveChanges(final ReportModel editor) {
        // Anything that is not a Control, or a control without a tab item, gets true, which
        // canCloseScript treats as Yes. Otherwise the tab is revealed and the prompt names it, or
        // says "Current script" when its title is blank.
        if (editor instanceof Control) {
            final Control control = (Control) editor;
            final CTabItem item = SwtHelper.findTabItem(control);
            if (item == null) {
                return true;
            }
            SwtHelper.revealTab(control);
            final String text = item.getText();
            final String subject = TextUtils.isBlank(text) ? "Current script" : "Script '" + text + "'";
            final StringBuilder message = new StringBuilder();
            message.append(subject);
            message.append(" contains unsaved changes.\n\n");
            message.append("Would you like to save the changes now?\n\n");
            message.append("(Use ");
            // The shortcut shown is Control+Shift+F4 on Windows, Command+Shift+W on the Mac and
            // Control+Shift+W elsewhere.
            if (Platform.isWindows()) {
                message.append("Control+Shift+F4");
            } else if (Platform.isMac()) {
                message.append("\u2318+Shift+W");
            } else {
                message.append("Control+Shift+W");
            }
            message.append(" to close a tab without being prompted to save.)");
            // On the Mac the editor takes focus before the prompt opens.
            if (Platform.isMac()) {
                control.setFocus();
            }
            return MessageDialogs.showYesNoCancel(control.getShell(), editor.getFileName(), message.toString());
        }
        return true;
    }

    // Option numbers, worked out from the states that set them: 3 = IntelliShell (the only one a
    // connection, navigation or settings state offers); 9 = refresh (the users, roles, tasks, wizard
    // and tree-selection states set only it); 10 = visual query builder (collection, view and
    // editor tabs, never the tree's full/read-only states); 5 = document actions (read-only lacks
    // only it); 11 = export (comes with hasExport / a docs view); 6 = aggregation editor (the
    // view tab's only other one: views aggregate but refuse map-reduce); 1 and 2 = open collection
    // tab and map-reduce (1, 2, 7, 8 are always set together, so which is which changes nothing).
    public void applyOptions(final MainMenuBuilder menu, final InfoBarOptions options) {
        // Each setter called below ignores a null menu, so options for a shell without registered
        // menus change nothing.
        setOpenCollectionTabEnabled(menu, options.optionOne);
        setAggregationEditorEnabled(menu, options.optionSix);
        setIntelliShellEnabled(menu, options.optionThree);
        setMapReduceEnabled(menu, options.optionTwo);
        setVisualQueryBuilderEnabled(menu, options.optionTen);
        setRefreshEnabled(menu, options.optionNine);
        setDocumentActionsEnabled(menu, options.optionFive);
        setExportActionsEnabled(menu, options.optionEleven);
    }

    /**
     * All these setters follow one pattern: nothing happens without a menu builder, otherwise the
     * named menu items are enabled or disabled through SwtHelper.
     */
    private void setOpenCollectionTabEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.openCollectionTabItem, enabled);
    }

    private void setAggregationEditorEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.aggregationEditorItem, enabled);
    }

    private void setIntelliShellEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.intelliShellItem, enabled);
    }

    private void setSqlEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.sqlItem, enabled);
    }

    private void setTasksEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.tasksItem, enabled);
    }

    private void setMapReduceEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.mapReduceItem, enabled);
    }

    public void setVisualQueryBuilderEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.visualQueryBuilderItem, enabled);
    }

    private void setDocumentActionsEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        // One flag governs adding, editing and removing documents together.
        SwtHelper.setItemEnabled(menu.addDocumentItem, enabled);
        SwtHelper.setItemEnabled(menu.editDocumentItem, enabled);
        SwtHelper.setItemEnabled(menu.removeDocumentItem, enabled);
    }

    private void setExportActionsEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.exportCollectionItem, enabled);
    }

    private void setRefreshEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.refreshViewItem, enabled);
    }

    /**
     * Get menu items for the shell or null.
     *
     * @param shell The shell to get menu items for.
     */
    public MainMenuBuilder getMenuFor(final Shell shell) {
        // Returns null for a null or disposed shell and for any shell without registered menus.
        if (SwtHelper.isWidgetNullOrDisposed(shell)) {
            return null;
        }
        return (MainMenuBuilder) shellHolders.get(shell);
    }

    public void exportActiveTab() {
        // Tree focus takes priority over the selected tab: a focused tree exports its selection.
        // An Exportable tab exports itself; anything else goes through the export wizard.
        final ComposablePanel tab = tabFolder.getSelectedContent();
        if (navigatorTree.isTreeFocused()) {
            navigatorTree.exportSelectedItems();
            return;
        }
        if (tab instanceof app.utils.docsview.Exportable) {
            ((app.utils.docsview.Exportable) tab).export();
            return;
        }
        final ExportSettings settings = new ExportSettings();
        // Only a dialog result of Window.OK goes on to the export, using the sources and target chosen in
        // the wizard; any other result does nothing.
        if (new ExportWizardDialog(getShell(), settings).open() == Window.OK) {
            openExport(settings.getSources(), settings.getTargetFactory());
        }
    }

    /**
     * Run a given task type on the active selection.
     *
     * @param type Task type enumeration constant
     * @return false if the active collection tab blocks the task or the task was not started.
     */
    public boolean runTaskType(final TaskType type) {
        final BaseCollectionTab tab = getCollectionTab(tabFolder);
        final DataContext data;
        // The namespace comes from the tree when it has focus, from the active tab only when its
        // class is exactly CollectionTab, and from the tree otherwise. A CollectionTab that blocks
        // the task's description makes the method return false before anything opens.
        if (navigatorTree.isTreeFocused()) {
            data = navigatorTree.getSelectedConnectionTarget();
        } else if (tab != null && tab.getClass().equals(CollectionTab.class)) {
            if (tab.isDescriptionBlocked(type.getDescription())) {
                return false;
            }
            data = new DataContext(tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName());
        } else {
            data = navigatorTree.getSelectedConnectionTarget();
        }

        // Selected tree nodes grouped as a connection with its database and collection pairs; it
        // may be null.
        final Pair<MongoConnection, List<Pair<String, String>>> stringListPair =
                navigatorTree.getSelectedConnectionGroups();

        // Without a target the connection and server id are null and both names are empty strings.
        final MongoConnection connection = data == null ? null : data.connection;
        final UUID connId = connection == null ? null : connection.getServerId();
        final String dbName = data == null ? "" : data.database;
        final String colName = data == null ? "" : data.collection;
        boolean ret = true;
        switch (type) {
            case JSON_IMPORT:
                openJsonImport(connection, dbName, colName);
                break;
            case CSV_IMPORT:
                openCsvImport(connection, dbName, colName);
                break;
            case COLLECTION_IMPORT:
                openCollectionImport(connection, dbName, colName);
                break;
            case SQL_IMPORT:
                // SQL import, the SQL migrations, compare and reschema report whether their tab
                // opened, since their feature checks can refuse.
                ret = openSqlImport(connection, dbName, colName);
                break;
            case MIGRATION_FROM_SQL:
                ret = openSqlMigrationFrom();
                break;
            case MIGRATION_TO_SQL: {
                MongoConnection target = null;
                List<Pair<String, String>> selectedNodes = Collections.emptyList();
                // Without selected groups the migration opens with no connection and an empty
                // list.
                if (stringListPair != null) {
                    target = stringListPair.getFirst();
                    selectedNodes = stringListPair.getSecond();
                }
                ret = openSqlMigrationTo(target, selectedNodes);
                break;
            }
            // as the toolbar's Export does for the tree's selection
            case EXPORT:
                // Export ignores the namespace found above and exports the tree's selection.
                navigatorTree.exportSelectedItems();
                break;
            case BSON_ARCHIVE_IMPORT:
                // Archive import gets a source object built from the connection and namespace;
                // folder import needs only the server id.
                openArchiveImport(new SourceObject("", connection, dbName, colName));
                break;
            case BSON_FOLDER_IMPORT:
                openFolderImport(new BSONFolderImportTask("", connId));
                break;
            case DCS:
                ret = openCompareAndSync(connection, dbName, colName);
                break;
            case RESCHEMA:
                // The first selected group's database and collection win; without groups the
                // namespace found above is used.
                if (stringListPair != null) {
                    final List<Pair<String, String>> groups = stringListPair.getSecond();
                    if (!groups.isEmpty()) {
                        ret = openReschema(connection, groups.get(0).getFirst(), groups.get(0).getSecond());
                        break;
                    }
                }
                ret = openReschema(connection, dbName, colName);
                break;
            case DATA_MASKING: {
                MongoConnection target = null;
                List<Pair<String, String>> selectedNodes = new ArrayList<>();
                // With the tree focused the selected groups are used, or else the first selected
                // node's connection with no namespaces; without focus the single namespace found
                // above is used.
                if (navigatorTree.isTreeFocused()) {
                    if (stringListPair != null) {
                        target = stringListPair.getFirst();
                        selectedNodes = stringListPair.getSecond();
                    } else {
                        final List<SourceItem> nodes = navigatorTree.getSelectedNodes();
                        if (!nodes.isEmpty()) {
                            target = nodes.get(0).getConnection();
                        }
                    }
                } else if (data != null) {
                    target = data.connection;
                    selectedNodes.add(Pair.create(data.database, data.collection));
                }
                ret = openDataMasking(target, selectedNodes);
                break;
            }
            // Task types without a case do nothing and still report true.
            default:
                break;
        }
        return ret;
    }

    /**
     * Lets the user pick an import/export type and runs its task.
     */
    void chooseAndRunTask() {
        // All import/export types are offered. Only a dialog result of Window.OK runs the chosen type's
        // task, so a cancel starts nothing.
        final ExportDialog dialog = new ExportDialog(getShell(), new ArrayList<>(EnumSet.allOf(ImportType.class)));
        if (dialog.open() == Window.OK) {
            runTaskType(((ImportType) dialog.getSelectedFormat()).getTaskType());
        }
    }

    private void setTabActionsEnabled(final Shell shell, final boolean any) {
        final MainMenuBuilder menu = getMenuFor(shell);
        if (menu == null) {
            return;
        }
        // The close items follow whether any tab exists; next, previous and the split items also
        // need more than one tab in the active editor context.
        SwtHelper.setItemEnabled(menu.closeOtherTabsItem, any);
        SwtHelper.setItemEnabled(menu.closeAllTabsItem, any);
        SwtHelper.setItemEnabled(menu.closeTabItem, any);
        SwtHelper.setItemEnabled(menu.closeTabNoPromptItem, any);
        // switching tabs and splitting them need more than one tab
        final boolean split = any && canSplitTabs();
        SwtHelper.setItemEnabled(menu.nextTabItem, split);
        SwtHelper.setItemEnabled(menu.previousTabItem, split);
        SwtHelper.setItemEnabled(menu.splitVerticallyItem, split);
        SwtHelper.setItemEnabled(menu.splitHorizontallyItem, split);
    }

    private boolean canSplitTabs() {
        // Looks at the area of this window's own shell: an active context holding one tab gives
        // false, two tabs give true.
        final DockManager manager = DockManager.getAreaFor(shell);
        if (manager == null) {
            return false;
        }
        final EditorContext ec = manager.getActiveContext();
        if (SwtHelper.isWidgetNullOrDisposed(ec)) {
            return false;
        }
        return ec.getItemCount() > 1;
    }

    public void enableAllItems() {
        // Turns the main toolbar items and their matching main-menu items on; it never disables
        // anything and leaves Tasks, Reschema, Data Masking and the last two tool items alone.
        SwtHelper.setItemEnabled(connectItem, true);
        SwtHelper.setItemEnabled(collectionItem, true);
        setOpenCollectionTabEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(intelliShellItem, true);
        setIntelliShellEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(sqlItem, true);
        setSqlEnabled(getMenus(), true);
        setTasksEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(aggregateItem, true);
        setAggregationEditorEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(mapReduceItem, true);
        setMapReduceEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(exportItem, true);
        SwtHelper.setItemEnabled(importItem, true);
        SwtHelper.setItemEnabled(sqlMigrationItem, true);
        SwtHelper.setItemEnabled(usersItem, true);
        SwtHelper.setItemEnabled(rolesItem, true);
        SwtHelper.setItemEnabled(schemaItem, true);
        SwtHelper.setItemEnabled(compareItem, true);
    }

    MainMenuBuilder getMenus() {
        return menus;
    }

    /**
     * Show about dialog.
     *
     * @param shell The originating shell.
     */
    void showAboutDialog(final Shell shell) {
        new AboutDialog(shell, AppLicense.getAppMetadata().getDisplayName()).open();
    }

    public boolean isMainShell(final Shell shell) {
        // Identity comparison with this window's shell.
        return shell == this.shell;
    }

    public void applyFullAccess(final Shell shell) {
        // Each apply method follows one pattern: the shell's menu gets an option set, the main
        // shell also gets its toolbar enabled, and the tab items are enabled. Full access differs
        // from read-only only by option five, the document actions.
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionOne().withOptionTwo().withOptionThree()
                .withOptionFive().withOptionSix().withOptionSeven().withOptionEight()
                .withOptionNine().withOptionEleven());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyReadOnly(final Shell shell) {
        // Same as full access without option five, so adding, editing and removing documents stay
        // disabled.
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionOne().withOptionTwo().withOptionThree()
                .withOptionSix().withOptionSeven().withOptionEight()
                .withOptionNine().withOptionEleven());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyLimited(final Shell shell) {
        // Only IntelliShell and the visual query builder stay enabled among the option-driven
        // items.
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionTen());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyCollectionState(final Shell shell, final boolean hasQueryWizard,
                                     final boolean hasExport) {
        final MainMenuBuilder menu = getMenuFor(shell);
        // Collection tabs always get IntelliShell and the visual query builder; the two flags add
        // refresh and export.
        InfoBarOptions opts = new InfoBarOptions().withOptionThree().withOptionTen();
        if (hasQueryWizard) {
            opts = opts.withOptionNine();
        }
        if (hasExport) {
            opts = opts.withOptionEleven();
        }
        applyOptions(menu, opts);
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyViewState(final Shell shell, final boolean hasExport) {
        final MainMenuBuilder menu = getMenuFor(shell);
        // View tabs also get the aggregation editor and refresh, and export when asked.
        final InfoBarOptions opts = new InfoBarOptions().withOptionThree().withOptionTen()
                .withOptionSix().withOptionNine();
        if (hasExport) {
            opts.withOptionEleven();
        }
        applyOptions(menu, opts);
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyDatabaseState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionFour().withOptionTen().withOptionNine()
                .withOptionEleven());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyDocumentState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyConnectionState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyNavigationState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyEmptyState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyEditorState(final Shell shell, final boolean hasExecute) {
        final MainMenuBuilder menu = getMenuFor(shell);
        // Editor tabs get document actions and the visual query builder; hasExecute adds export.
        final InfoBarOptions opts = new InfoBarOptions().withOptionFive().withOptionTen();
        if (hasExecute) {
            opts.withOptionEleven();
        }
        applyOptions(menu, opts);
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyFunctionState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionTwelve());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void refreshTabActions(final Shell shell) {
        // Only the tab items are touched; the menu options and the toolbar keep their state.
        setTabActionsEnabled(shell, true);
    }

    private void applyUsersState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applyRolesState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyQueryResultState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyTreeState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyServerState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyDefaultState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyTaskState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applyWizardState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applySettingsState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applyCloseState(final Shell shell) {
        // Like the default state, but the tab items are first all disabled; closing the tab and
        // all tabs is then allowed again, and closing the others only with more than one tab.
        final MainMenuBuilder menu = getMenuFor(shell);
        applyOptions(menu, new InfoBarOptions());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        if (menu == null) {
            return;
        }
        setTabActionsEnabled(shell, false);
        final boolean split = canSplitTabs();
        SwtHelper.setItemEnabled(menu.closeOtherTabsItem, split);
        SwtHelper.setItemEnabled(menu.closeAllTabsItem, true);
        SwtHelper.setItemEnabled(menu.closeTabItem, true);
    }

    /**
     * Panel of the active tab, or null while the navigator tree has the selection.
     */
    private NamespacePanel getActiveNamespacePanel(final DockManager manager) {
        // While the tree has focus it is the source, so no panel is returned.
        return navigatorTree.isTreeFocused() ? null : findNamespacePanel(manager);
    }

    /** The active tab of the manager when it shows a namespace, else null. */
    private NamespacePanel findNamespacePanel(final DockManager manager) {
        return manager.findTab(NamespacePanel.class);
    }

    /**
     * Opens the aggregation editor for the namespace of the active panel, else for the tree selection.
     */
    void openAggregationForSelection(final EditorContext context) {
        final DockManager manager = context.getDockManager();
        // The active panel is used only when it supplies a connection and non-empty database and
        // collection names; anything less opens the editor from the tree selection.
        if (manager != null && !manager.isDisposed()) {
            final NamespacePanel panel = getActiveNamespacePanel(manager);
            MongoConnection connection = null;
            String database = null;
            String collection = null;
            if (panel != null) {
                connection = panel.getConnection();
                database = panel.getDatabaseName();
                collection = panel.getCollectionName();
            }
            if (connection != null && !Strings.isNullOrEmpty(database) && !Strings.isNullOrEmpty(collection)) {
                openAggregationEditor(context, connection, database, collection);
            } else {
                navigatorTree.openAggregationEditor();
            }
        }
    }

    AggregationComposite openAggregationEditor(final EditorContext context, final MongoConnection connection,
                                               final String database, final String collection) {
        final DockManager manager = context.getDockManager();
        if (manager != null && !manager.isDisposed()) {
            // For a connection beyond the licence limit, confirmFeatureAccess shows its message
            // and returns false, so no tab opens and null is returned.
            if (!connection.isUnrestricted()
                    && !confirmFeatureAccess(context.getDockManager().getShell(), connection, "Aggregation Editor")) {
                return null;
            }
            t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedAggregationScreen();
            return createAggregationTab(context, database, collection, connection);
        }
        return null;
    }

    void createView(final MongoConnection connection, final String database, final String collection) {
        // A new aggregation tab in view-creation mode, titled "View on: " plus the collection and
        // selected; the same licence check as the aggregation editor applies first.
        if (tabFolder != null && !tabFolder.isDisposed()) {
            if (!connection.isUnrestricted() && !confirmFeatureAccess(tabFolder.getShell(), connection, "Create View")) {
                return;
            }
            t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedCreateView();
            final EditorContext context = tabFolder.getActiveContext();
            final AggregationComposite composite = AggregationComposite.createForNewView(context, 0, true, connection,
                    database, collection, true, this);
            final DockItem item = tabFolder.addTab(context);
            item.setShowClose(true);
            item.setText("View on: " + collection);
            item.setControl(composite);
            tabFolder.selectTab(item);
        }
    }

    void editView(final ViewNode node) {
        editView(node.getConnection(), node.getDatabaseName(), node.getConnectionNode());
    }

    void editView(final MongoConnection connection, final String database, final ViewDefinition view) {
        // Opens an existing view's definition in an aggregation tab titled "View: " plus the view
        // name.
        if (tabFolder != null && !tabFolder.isDisposed()) {
            if (!connection.isUnrestricted() && !confirmFeatureAccess(tabFolder.getShell(), connection, "Create View")) {
                return;
            }
            t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedEditView();
            final EditorContext context = tabFolder.getActiveContext();
            final AggregationComposite composite = AggregationComposite.createForView(context, 0, connection, database,
                    view, this);
            final DockItem item = tabFolder.addTab(context);
            item.setShowClose(true);
            item.setText("View: " + view.name);
            item.setControl(composite);
            tabFolder.selectTab(item);
        }
    }

    /**
     * Finds the first open tab whose panel is of the given type.
     */
    private Pair findOpenTabOfType(final Class<?> type) {
        // Like findTabOfClass, but returns null once the main shell is disposed.
        if (shell.isDisposed()) {
            return null;
        }
        for (DockManager manager : (Collection<DockManager>) DockManager.getAllAreas()) {
            if (manager != null && !manager.isDisposed()) {
                for (DockItem item : manager.getAllTabs()) {
                    final ComposablePanel panel = item.getContent();
                    if (type.isInstance(panel)) {
                        return new Pair<>(item, (ComposablePanel) type.cast(panel));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds an open collection tab of the given type showing the given namespace on the same server.
     */
    private Pair findOpenTab(final Class<?> type, final MongoConnection connection, final String database,
                             final String collection) {
        // Matches by server id, database and collection name; a connection without a server id
        // matches nothing, and tabs whose connection is null never match. Every tab of the given
        // type is cast to BaseCollectionTab, so the type must be one of its subclasses.
        if (shell.isDisposed()) {
            return null;
        }
        final UUID serverId = connection.getServerId();
        if (serverId == null) {
            return null;
        }
        for (DockManager manager : (Collection<DockManager>) DockManager.getAllAreas()) {
            if (manager != null && !manager.isDisposed()) {
                for (DockItem item : manager.getAllTabs()) {
                    final ComposablePanel panel = item.getContent();
                    if (type.isInstance(panel)) {
                        final BaseCollectionTab tab = (BaseCollectionTab) panel;
                        UUID tabServerId = null;
                        if (tab.getConnection() != null) {
                            tabServerId = tab.getConnection().getServerId();
                        }
                        if (Objects.equals(tabServerId, serverId) && Objects.equals(database, tab.getDatabaseName())
                                && Objects.equals(collection, tab.getCollectionName())) {
                            return new Pair<>(item, tab);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the view or collection of the active panel, else lets the navigator tree open its selection.
     */
    void openCollectionView() {
        final NamespacePanel panel = getActiveNamespacePanel(tabFolder);
        MongoConnection connection = null;
        String database = null;
        String collection = null;
        if (panel != null) {
            connection = panel.getConnection();
            database = panel.getDatabaseName();
            collection = panel.getCollectionName();
        }
        if (connection != null && !Strings.isNullOrEmpty(database) && !Strings.isNullOrEmpty(collection)) {
            // A name the connection knows as a view opens a view tab; any other name opens a
            // collection tab.
            final ViewDefinition view = connection.findView(database, collection);
            if (view != null) {
                openViewTab(connection, database, view);
            } else {
                openCollectionTab(connection, database, collection);
            }
            return;
        }
        navigatorTree.openCollectionFromSelection();
    }

    CollectionTab openCollectionTab(final MongoConnection connection, final String database, final String collection) {
        t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedCollectionView();
        // Unless the preferences ask for a new tab each time, an open tab on the same server and
        // namespace is selected, its shell activated, and it is returned without reloading. A new
        // tab loads its first page with the default page size.
        if (!AppProperties.getInstance().alwaysOpenNewTab()) {
            final Pair pair = findOpenTab(CollectionTab.class, connection, database, collection);
            if (pair != null) {
                ((DockItem) pair.getFirst()).getTabFolder().setSelection((CTabItem) pair.getFirst());
                SwtHelper.activateShell(((CollectionTab) pair.getSecond()).getShell());
                return (CollectionTab) pair.getSecond();
            }
        }
        final CollectionTab tab = openCollectionTab(database, collection, connection);
        tab.loadPage(AppProperties.getInstance().getDefaultPageSize(), 0, false);
        return tab;
    }

    ViewTab openViewTab(final MongoConnection connection, final String database, final ViewDefinition view) {
        return openViewTab(tabFolder, connection, database, view);
    }


	ViewTab openViewTab(DockManager m, MongoConnection connection, String db, ViewDefinition viewDef)
	{
		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedViewView();

		// Reuse here follows the multiple-collection-tabs setting rather than alwaysOpenNewTab; a
		// reused view tab runs its query again through perform().
		if (!AppProperties.getInstance().isAllowMultipleCollectionTabs())
		{//--- reuse an already opened tab
			Pair tabPair = findOpenTab(ViewTab.class, connection, db, viewDef.name);
			if (tabPair != null)
			{
				((DockItem) tabPair.getFirst()).getTabFolder().setSelection((CTabItem) tabPair.getFirst());

				SwtHelper.activateShell(((ViewTab) tabPair.getSecond()).getShell());
				((ViewTab) tabPair.getSecond()).perform();

				return (ViewTab) tabPair.getSecond();
			}
		}

		// A new view tab loads the initial docs-view count of documents from offset 0.
		ViewTab tab = createViewTab(m, db, viewDef, connection);
		tab.refreshQuery(AppProperties.getInstance().getInitNumDocsInDocsView(), 0, false);

		return tab;
	}

	public CollectionTab openReferenceView(MongoConnection conn, Object id, String db, String collection)
	{
		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedReferenceView();

		// Always a new tab; the query selects the referenced document by _id using the default
		// renderer's formatter, so a formatted text X gives "{ _id: X }", and a page of one
		// document is loaded.
		CollectionTab tab = openCollectionTab(db, collection, conn);

		tab.setQueryText("{ _id: " + controller.createDefaultRenderer().getQueryFormatter().format(id).text + " }");
		tab.loadPage(1, 0);

		return tab;
	}


	/**
	 * Opens the index editor. A CollectionNode opens it in create mode with an empty index name; an
	 * IndexNode opens its existing index for editing. Any other object, a GridFS item, or a
	 * cancelled version prompt returns null.
	 */
	public IndexEditorTab openIndexTab(Object obj)
	{
		CollectionNode node;
		boolean createMode;
		String indexName;
		if (obj instanceof CollectionNode)
		{
			createMode = true;//means creates a new index
			node = (CollectionNode) obj;
			indexName = "";
		}
		else if (obj instanceof IndexNode)
		{
			IndexNode wnode = (IndexNode) obj;
			createMode = false;
			node = wnode.getCollection();
			indexName = wnode.getName();
		}
		else
		{
			return null;
		}

		// GridFS collections get no index editor.
		if (node.isGridFsItem())
		{
			return null;
		}

		String db = node.getDatabaseName();
		String collection = node.getName();
		MongoConnection conn = node.getConnection();

		// The version prompt appears only when the connection has no server version yet; a cancel
		// returns null.
		if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "Index Management"))
		{
			return null;
		}

		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedIndexTab();

		// The tab is added and titled before the editor is built, because create() receives the
		// dock item.
		EditorContext cxtab = tabFolder.getFocusedFolder();
		DockItem dockItem = tabFolder.addTab(cxtab);
		dockItem.setShowClose(true);
		if (createMode)
		{
			dockItem.setText("Add Index");
		}
		else
		{
			dockItem.setText(indexName);
		}

		final IndexEditorTab tab = IndexEditorTab.create(
				cxtab,
				this,
				createMode,
				conn, db, collection,
				createMode ? null : indexName,
				dockItem
		);
		tab.registerHelpContext();

		// In edit mode the index definition is fetched asynchronously and set on the tab when it
		// arrives; create mode starts empty.
		if (!createMode)
		{
			controller.fetchIndexDefinition(conn, node.getDatabaseName(), node.getName(), indexName, (Function<IndexDefinition, Object>) (doc) ->
			{
				tab.setModel(doc);
				return null;
			});
		}
		// Scans as many sample documents as the initial docs-view count and hands the result to
		// the tab.
		new SchemaScannerImpl().scanColumns(
				conn, node.getDatabaseName(), node.getName(),
				AppProperties.getInstance().getInitNumDocsInDocsView(),
				tab
		);
		dockItem.setControl(tab);

		tabFolder.selectTab(dockItem);

		return tab;
	}

	public boolean openDataMasking(MongoConnection conn, List items)
	{
		// Without the data masking feature nothing opens and false is returned.
		if(!AppLicense.requireFeature(shell, Feature.DATA_MASKING))
			return false;

		t3.utils.telemetry.ConnectionLogger.INSTANCE.logDataMaskingOpened();

		final EditorContext cxtab = tabFolder.getFocusedFolder();
		final DockItem dockItem = cxtab.getManager().addTab(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Data Masking");

		DataMaskingTab tab = DataMaskingTab.createForConnection(cxtab, dockItem, conn, items);
		dockItem.setControl(tab);

		tabFolder.selectTab(dockItem);
		// The menus are updated right away so they match the new tab.
		updateMenus(getShell());

		return true;
	}


	IndexEditorTab openSelectedIndexTab()
	{
		// Only the first selected tree item is used.
		TreeItem[] selection = navigatorTree.getSelection();
		if (selection == null || selection.length == 0)
		{
			return null;
		}

		return openIndexTab(selection[0].getData());
	}

	void openValidatorForSelection()
	{
		TreeItem[] selection = navigatorTree.getSelection();
		if (selection == null || selection.length == 0)
		{
			return;
		}

		Object obj = selection[0].getData();
		if (obj instanceof CollectionNode)
		{
			CollectionNode node = (CollectionNode) obj;
			// Only non-GridFS collections get a validator here.
			if (node.isGridFsItem())
			{
				return;
			}

			final String db = node.getDatabaseName();
			final String collection = node.getName();
			MongoConnection conn = node.getConnection();

			if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "Validator"))
			{
				return;
			}
			final Shell shell = getShell();
			// Validator settings load asynchronously. The callback ends quietly if the window is
			// disposed, reports a read error, and otherwise opens the dialog and saves its
			// settings only on OK, reporting any save error.
			controller.loadValidatorSettings(
					conn, db, collection, (Function<ValidatorSettings, Object>) (settings) ->
					{
						if (shell.isDisposed())
						{
							return null;
						}

						if (settings.lastError != null)
						{
							MessageDialogs.showException(shell, "Validator",
									"Could not read validation information",
									settings.lastError
							);
							return null;
						}

						ValidatorDialog dlg = new ValidatorDialog(shell, conn, collection);
						dlg.setDatabase(db);
						dlg.setSettings(settings);

						if (dlg.open() != Window.OK)
						{
							return null;
						}

						controller.saveValidatorSettings(conn, db, collection, dlg.getSettings(), (Consumer<Throwable>) (err) ->
						{
							if (err != null)
							{
								MessageDialogs.showException(shell, "Validator",
										"Could not add validator", err
								);
							}
						});

						return null;
					}
			);

		}
	}

	private boolean checkServerVersion(Shell parent, MongoConnection conn, String titleText)
	{
		// False for a missing or disposed parent and for a cancelled dialog; on OK the chosen
		// version is stored on the connection, so later checks skip the prompt.
		if (SwtHelper.isWidgetNullOrDisposed(parent))
		{
			return false;
		}

		ServerVersionDialog dlg = new ServerVersionDialog(parent, titleText);
		if (dlg.open() == Window.OK)
		{
			conn.setServerVersion(dlg.getVersion());
			Logger.debug("Server version set to: " + conn.getServerVersionString());
		}
		else
		{//canceled
			return false;
		}

		return true;
	}


	UserManagementTab openUsersTab(MongoConnection conn, String db)
	{
		// Telemetry is logged before the checks, even when no tab ends up opening.
		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedUsersTab();

		if (conn == null)
		{
			return null;
		}

		if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "User Management"))
		{
			return null;
		}

		// User management needs server version 3.0 or later; older servers get a notice and null.
		if (!conn.isVersionOrLater(ServerVersion.of(3, 0, 0)))
		{
			MessageDialog.openInformation(getShell(), "User Management",
					"We are very sorry!\n\n" + AppLicense.getName()
							+ " currently supports user management for MongoDB 3.0 and later."
			);
			return null;
		}

		EditorContext cxtab = tabFolder.getFocusedFolder();
		DockItem dockItem = tabFolder.addTab(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Users: " + db);

		controller.getRoleManager();
		UserManagementTab tab = UserManagementTab.create(cxtab, this, conn, db);
		dockItem.setControl(tab);

		tabFolder.selectTab(dockItem);

		tab.perform();

		return tab;
	}

	UserManagementTab openUsersTabForSelection()
	{
		MongoConnection conn = null;
		String db = null;

		// The active tab's connection and database are used unless the connection is missing or
		// the name is bad; then a database must be selected in the tree.
		BaseTab tab = getBaseTab(tabFolder);
		if (tab != null)
		{
			conn = tab.getConnection();
			db = tab.getDatabaseName();
		}

		if (conn == null || isBadName(db))
		{
			TreeItem[] arr = navigatorTree.getSelection();
			if (arr == null || arr.length == 0)
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Users Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			Object data = arr[0].getData();
			if (!(data instanceof DatabaseNode))
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Users Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			conn = ((DatabaseNode) data).getConnection();
			// A null database name becomes an empty string.
			db = Strings.nullToEmpty(((DatabaseNode) data).getName());
		}

		//could be null
		return openUsersTab(conn, db);
	}


	RolesTab openRolesTab(MongoConnection conn, String db)
	{
		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedRolesTab();

		if (conn == null)
		{
			return null;
		}

		if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "Roles Management"))
		{
			return null;
		}

		if (!conn.isVersionOrLater(ServerVersion.of(3, 0, 0)))
		{
			MessageDialog.openInformation(getShell(), "Roles Management",
					"We are very sorry!\n\n" + AppLicense.getName()
							+ " currently supports roles management for MongoDB 3.0 and later."
			);
			return null;
		}

		EditorContext cxtab = tabFolder.getFocusedFolder();
		DockItem dockItem = tabFolder.addTab(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Roles: " + db);

		RolesTab tab = RolesTab.create(cxtab, this, conn, controller.getRoleManager(), db);
		dockItem.setControl(tab);

		tabFolder.selectTab(dockItem);

		tab.perform();

		return tab;
	}

	RolesTab openRolesTabForSelection()
	{
		MongoConnection conn = null;
		String db = null;

		BaseTab tab = getBaseTab(tabFolder);
		if (tab != null)
		{
			conn = tab.getConnection();
			db = tab.getDatabaseName();
		}

		if (conn == null || isBadName(db))
		{
			TreeItem[] arr = navigatorTree.getSelection();
			if (arr == null || arr.length == 0)
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Roles Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			Object data = arr[0].getData();
			if (!(data instanceof DatabaseNode))
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Roles Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			conn = ((DatabaseNode) data).getConnection();
			db = Strings.nullToEmpty(((DatabaseNode) data).getName());

			// The $external database is refused for roles with a notice, and focus returns to the
			// tree.
			if (DatabaseNode.isExternalName(db))
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Roles Tab",
						"This operation is not available on $external."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}
		}

		//could be null
		return openRolesTab(conn, db);
	}


	public TasksTab openTasksTab()
	{
		// Only one Tasks tab is kept: an open one is selected and shows its task list, a new one
		// loads the scheduled tasks.
		Pair pair = findSingletonTab(TasksTab.class);
		if (pair != null)
		{
			//already opened
			((DockItem) pair.getFirst()).getTabFolder().setSelection((CTabItem) pair.getFirst());

			SwtHelper.activateShell(((TasksTab) pair.getSecond()).getShell());
			((TasksTab) pair.getSecond()).showTaskList();

			return (TasksTab) pair.getSecond();
		}

		EditorContext editorContext = tabFolder.getFocusedFolder();

		DockItem dockItem = tabFolder.addTab(editorContext, false);
		dockItem.setShowClose(true);
		dockItem.setText("Tasks");

		TasksTab tasksTab = TasksTab.create(editorContext);
		dockItem.setControl(tasksTab);
		tasksTab.refreshScheduled();

		tabFolder.selectTab(dockItem);
		return tasksTab;
	}

	public Server3TTab openServer3TTab()
	{
		// Without the add-on license a notice is shown and null returned.
		if (!AppLicense.hasAddOnLicense())
		{
			MessageDialogs.showLicenseRequired(getShell(), "global-toolbar");
			return null;
		}

		Pair pair = findSingletonTab(Server3TTab.class);
		if (pair != null)
		{
			//already opened
			((DockItem) pair.getFirst()).getTabFolder().setSelection((CTabItem) pair.getFirst());

			SwtHelper.activateShell(((Server3TTab) pair.getSecond()).getShell());
			((Server3TTab) pair.getSecond()).refreshOperationLog();

			return (Server3TTab) pair.getSecond();
		}

		EditorContext editorContext = tabFolder.getFocusedFolder();

		DockItem dockItem = tabFolder.addTab(editorContext, false);
		dockItem.setShowClose(true);
		dockItem.setText("Server 3T");

		Server3TTab server3TTab = Server3TTab.create(editorContext);
		dockItem.setControl(server3TTab);
		server3TTab.refreshOperationLog();

		tabFolder.selectTab(dockItem);
		return server3TTab;
	}

	public TasksTab openTasksTabAndRefresh()
	{
		TasksTab tasksTab = openTasksTab();
		// openTasksTab always returns a tab, so showScheduled needs no null check.
		tasksTab.showScheduled();

		return tasksTab;
	}

	public Server3TTab openServer3TTabAndStart()
	{
		Server3TTab server3TTab = openServer3TTab();
		if (server3TTab != null)
		{
			server3TTab.selectConnectionSettingsTab();
		}

		return server3TTab;
	}

	public Server3TTab openServer3TTabAndStop()
	{
		Server3TTab server3TTab = openServer3TTab();
		if (server3TTab != null)
		{
			server3TTab.selectOperationLogTab();
		}

		return server3TTab;
	}


	ServerStatusTabBase openSelectedCollectionStats()
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		Object obj = items[0].getData();
		// On a database they are the statistics of all its collections.
		if (obj instanceof DatabaseNode)
		{
			return openAllStats();
		}
		if (!(obj instanceof CollectionNode))
		{
			return null;
		}

		CollectionNode node = (CollectionNode) obj;
		if (node.isGridFsItem())
		{
			return null;
		}

		DatabaseNode clNode = node.getDatabase();

		MongoConnection connection = node.getConnection();
		ServerStatusTabBase tab = CollectionStatsTab.create(
				tabFolder.getFocusedFolder(),
				this,
				connection
		);

		// The tab is added and shown before its namespace is set and the statistics are fetched.
		openTab("Stats: " + clNode.getName() + "." + node.getName(), tab);

		tab.setDatabaseName(clNode.getName());
		tab.setCollectionName(node.getName());
		tab.refresh();

		return tab;
	}

	ServerStatusTabBase openDatabaseStats()
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		Object obj = items[0].getData();
		DatabaseNode clNode;

		// A database, a folder node's parent database or a collection's database gives the target;
		// the $external database gets no statistics.
		if (obj instanceof DatabaseNode)
		{
			clNode = (DatabaseNode) obj;
		}
		else if (obj instanceof TreeFolderNode)
		{
			TreeFolderNode dbNode = (TreeFolderNode) obj;

			clNode = dbNode.getParentDatabase();
		}
		else if (obj instanceof CollectionNode)
		{
			clNode = ((CollectionNode) obj).getDatabase();
		}
		else
		{
			return null;
		}

		if (clNode.isExternal())
		{
			return null;
		}

		// The connection comes from the database's server node.
		MongoConnection connection = clNode.getServer().getConnection();
		ServerStatusTabBase tab = DatabaseStatsTab.create(
				tabFolder.getFocusedFolder(),
				this,
				connection
		);

		openTab("Stats: " + clNode.getName(), tab);

		tab.setDatabaseName(clNode.getName());
		tab.refresh();
		return tab;
	}

	ServerStatusTabBase openAllStats()
	{
		// Only a selected database node is accepted.
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		Object obj = items[0].getData();
		DatabaseNode clNode;

		if (obj instanceof DatabaseNode)
		{
			clNode = (DatabaseNode) obj;
		}
		else
		{
			return null;
		}

		if (clNode.isExternal())
		{
			return null;
		}

		MongoConnection connection = clNode.getServer().getConnection();
		ServerStatusTabBase tab = AllStatsTab.create(
				tabFolder.getFocusedFolder(),
				this,
				connection
		);

		openTab("All Stats: " + clNode.getName(), tab);

		tab.setDatabaseName(clNode.getName());
		tab.refresh();
		return tab;
	}

	ChartHandler openCurrentOperations(DockManager m, MongoConnection connection, String host, String port)
	{
		EditorContext cxtab = m.getFocusedFolder();
		// No focused editor context means no tab; otherwise the chart panel is built first, then
		// the tab is added and selected.
		if (cxtab == null)
		{
			return null;
		}

		ChartHandler chartHandler = ChartHandler.create(cxtab, this, connection, host, port);

		DockItem dockItem = m.addTab(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Current Operations");
		dockItem.setControl(chartHandler);

		m.selectTab(dockItem);

		// The chart starts only after its tab is selected.
		chartHandler.perform();

		return chartHandler;
	}

	/**
	 * Opens the server info tab of the connection in the given tab area, on the database and
	 * collection when they are given (the admin database otherwise).
	 */
	public void showServerInfo(DockManager folder, MongoConnection connection, String database, String collection)
	{
		ServerInfoTab tab = ServerInfoTab.create(folder.getFocusedFolder(), this, connection);

		openTab("Server Info", tab);

		// Without a database the admin database is used; the collection may be null.
		tab.setDatabaseName(database != null ? database : "admin");
		tab.setCollectionName(collection);
		tab.refresh();

		tab.addDisposeListener(new ServerInfoDisposeListener(this, connection, null));
	}

	ServerStatusTabBase openServerInfoTab()
	{
		return openServerInfo((DBServerDescription) null);
	}

	ServerStatusTabBase openServerInfo(DBServerDescription server)
	{
		MongoConnection connection = resolveServerConnection(server);//could be null

		ServerInfoTab tab = ServerInfoTab.create(
				tabFolder.getFocusedFolder(),
				this,
				connection
		);

		openTab("Server Info", tab);

		tab.setDatabaseName("admin");
		tab.refresh();

		tab.addDisposeListener(new ServerInfoDisposeListener(this, connection, server));

		return tab;
	}

	Composite openServerStatusChartsTab()
	{
		return openServerStatusCharts((DBServerDescription) null);
	}

	Composite openServerStatusCharts(DBServerDescription serverDescription)
	{
		MongoConnection connection = resolveServerConnection(serverDescription);//could be null

		StatusChartsView tab = StatusChartsView.create(
				tabFolder.getFocusedFolder(),
				connection
		);

		openTab("Server Status Charts", tab);

		tab.addDisposeListener(new ServerChartsDisposeListener(this, connection, serverDescription));

		return tab;
	}

	ServerStatusTabBase openServerStatusTab()
	{
		return openServerStatus((DBServerDescription) null);
	}

	ServerStatusTabBase openServerStatus(DBServerDescription server)
	{
		MongoConnection connection = resolveServerConnection(server);//could be null

		ServerStatusTab tab = ServerStatusTab.create(
				tabFolder.getFocusedFolder(),
				this,
				connection
		);

		openTab("Server Status", tab);

		tab.setDatabaseName("admin");
		tab.refresh();

		tab.addDisposeListener(new ServerStatusDisposeListener(this, connection, server));

		return tab;
	}

	private MongoConnection resolveServerConnection(DBServerDescription server)
	{
		// Null without a selection or when the first selected item is not a SourceItem. With a
		// server description, a separate direct connection to that server is opened; if that fails
		// the tree item's own connection is returned.
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}


		Object obj = items[0].getData();
		if (obj instanceof SourceItem)
		{
			SourceItem item = (SourceItem) obj;
			MongoConnection connection = item.getConnection();

			if (server != null)
			{
				MongoConnectionInfo connectionInfo = connection.getConnectionInfo();

				Logger.info("Showing server status for single shard server: " + connection.getServerDescriptions());

				connectionInfo = connectionInfo.withServer(server);

				try
				{
					connection = MongoConnector.getInstance().connectSimple(connectionInfo);
				}
				catch (ConnectionException e)
				{
					Logger.error("Error during establishing connection to dedicated server. Showing default status charts.\n" + e);
				}
			}

			return connection;
		}

		return null;
	}


	ServerStatusTabBase openIndexProperties(Object obj)
	{
		IndexPropertiesTab statTab = null;

		// Only IndexNode selections open a tab; anything else returns null.
		if (obj instanceof IndexNode)
		{
			IndexNode wnode = (IndexNode) obj;
			CollectionNode node = wnode.getCollection();
			// The tab is created with the index's own namespace and then given the collection
			// node's database and collection names before perform() runs.
			statTab = openSessionTab(
					"Index Properties: " + wnode.getName(),
					node.getConnection(),
					wnode.getDatabaseName(), wnode.getCollectionName(),
					wnode.getName()
			);
			statTab.setDatabaseName(node.getDatabaseName());
			statTab.setCollectionName(node.getName());
			statTab.perform();
			statTab.registerHelpContext();
		}

		return statTab;
	}

	ServerStatusTabBase openSelectedIndexProperties()
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		return openIndexProperties(items[0].getData());
	}

	CollectionTab openCollectionViewCustomPageSize(final MongoConnection conn, final String db, final String collection)
	{
		// The dialog proposes the initial docs-view count; a cancel, a non-number, or a value of 0
		// or less returns null. Entering "50" opens a new tab with page size 50 loaded from offset
		// 0.
		InputDialog dlg = new InputDialog(getShell(), "Collection View Page Size",
				"Initial Page Size:",
				String.valueOf(AppProperties.getInstance().getInitNumDocsInDocsView()),
				new DocumentCountValidator(this)
		);

		if (dlg.open() != Window.OK)
		{
			return null;
		}

		int bsize;
		try
		{
			bsize = Integer.parseInt(dlg.getValue());
			if (bsize <= 0)
			{
				return null;
			}
		}
		catch (NumberFormatException ex)
		{
			return null;
		}

		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedCollectionViewCustomPageSize();

		// Always a new collection tab; the page size is set before the query runs.
		CollectionTab tab = openCollectionTab(db, collection, conn);
		tab.setPageSize(bsize);
		tab.refreshQuery(bsize, 0, false);

		return tab;
	}

	ViewTab openViewTabCustomPageSize(final MongoConnection conn, final String db, final ViewDefinition view)
	{
		InputDialog dlg = new InputDialog(getShell(), "View Tab Page Size",
				"Initial Page Size:",
				String.valueOf(AppProperties.getInstance().getInitNumDocsInDocsView()),
				new DocumentCountValidator(this)
		);

		if (dlg.open() != Window.OK)
		{
			return null;
		}

		int bsize;
		try
		{
			bsize = Integer.parseInt(dlg.getValue());
			if (bsize <= 0)
			{
				return null;
			}
		}
		catch (NumberFormatException ex)
		{
			return null;
		}

		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedViewView();
		// The view variant also always opens a new tab.
		ViewTab tab = createViewTab(tabFolder, db, view, conn);
		tab.setPageSize(bsize);
		tab.refreshQuery(bsize, 0, false);

		return tab;
	}

	void openGridFsTab(final MongoConnection conn, final String db, final String objectName)
	{
		t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedGridFsTab();

		// The GridFS tab opens through openTextEditor and then gets its sort and filter queries
		// from the database and bucket names before it registers itself.
		GridFsViewTab tab = openTextEditor(db, objectName, conn);
		tab.applySortQuery(db);
		tab.applyFilterQuery(objectName);
		tab.onRemoveFailed();
		tab.registerTab();
	}

	void dropSelectedDatabases()
	{
		List list = navigatorTree.getSelectedDatabases();
		// When the selection includes the $external database nothing is dropped.
		if (DatabaseNode.containsExternal(list))
		{
			return;
		}

		controller.dropDatabases(list);
	}

	void clearSelectedCollections()
	{
		List list = navigatorTree.getSelectedCollections();

		controller.clearCollections(list);
	}

	void dropSelectedCollections()
	{
		List list = navigatorTree.getSelectedCollections();

		controller.dropCollections(list);
	}

	void dropSelectedViews()
	{
		List list = navigatorTree.getSelectedViews();

		controller.dropCollections(list);
	}

    
    void openFromSelection() {
        MongoConnection conn = null;
        String db = null;
        String coll = null;

        // The active base tab supplies the namespace; without one the first selected tree node
        // supplies as much as it has. The compare tab opens even when no connection was found.
        BaseTab selectedTab = this.getBaseTab(tabFolder);
        if (selectedTab != null) {
            conn = selectedTab.getConnection();
            db = selectedTab.getDatabaseName();
            coll = selectedTab.getCollectionName();
        } else {
            TreeItem[] selection = this.navigatorTree.getSelection();
            // take the connection, database and collection from the selected
            // tree node, as far as it has them
            if (selection == null || selection.length == 0) {
                conn = null;
            } else {
                Object selectionBit = selection[0].getData();
                if (selectionBit instanceof ConnectionNode) {
                    conn = ((ConnectionNode) selectionBit).getConnection();
                } else if (selectionBit instanceof DatabaseNode) {
                    conn = ((DatabaseNode) selectionBit).getConnection();
                    // For a DatabaseNode, db gets the node's own name and coll stays null.
                    db = ((DatabaseNode) selectionBit).getName();
                } else if (selectionBit instanceof CollectionNode) {
                    conn = ((CollectionNode) selectionBit).getConnection();
                    db = ((CollectionNode) selectionBit).getDatabaseName();
                    coll = ((CollectionNode) selectionBit).getName();
                }
            }
        }
        this.openCompareAndSync(conn, db, coll);
    }

    private boolean isBadName(String bt) {
        return (StringUtils.isBlank(bt) || bt.contains("<") || bt.contains(">"));
    }

    /**
     * Opens a schema analysis for the active tab's collection, or else (and always for the tree's own
     * menu, fromTree) for the collection or view selected in the tree; without a licensed feature it
     * does nothing.
     */
    void openSchemaExplorer(boolean fromTree) {
        if (!AppLicense.requireFeature(this.shell, Feature.SCHEMA_EXPLORER)) {
            return;
        }
        AnalysisRoot ar = null;
        BaseTab selectedTab = this.getBaseTab(tabFolder);
        // The tab is used only when it has good database and collection names and a connection;
        // otherwise the tree selection decides.
        if (!fromTree && selectedTab != null && !this.isBadName(selectedTab.getDatabaseName())
                && !this.isBadName(selectedTab.getCollectionName()) && selectedTab.getConnection() != null) {
            ar = AnalysisRoot.create(selectedTab.getConnection(), true, selectedTab.getDatabaseName(), selectedTab.getCollectionName());
            if (selectedTab instanceof QueryEditor) {
                ar.setFilter(((QueryEditor) selectedTab).getQueryText());
                ar.setProjection(((QueryEditor) selectedTab).getProjectionText());
            }
        } else {
            TreeItem[] selection = this.navigatorTree.getSelection();
            if (selection == null || selection.length == 0) {
                MessageDialogs.showInfo(
                        this.navigatorTree.getTree().getShell(),
                        "Schema Explorer",
                        "Please select a collection or view in the connection tree in the left-hand pane.");
                this.navigatorTree.getTree().setFocus();
                return;
            }
            Object data = selection[0].getData();
            if (data instanceof CollectionItemNode) {
                CollectionItemNode node = (CollectionItemNode) data;
                // ViewNode is tested first because it is also a CollectionItemNode and needs
                // createForSchema, not create.
                if (node instanceof ViewNode) {
                    ar = AnalysisRoot.createForSchema(node.getConnection(), true, node.getDatabaseName(), node.getName());
                } else {
                    ar = AnalysisRoot.create(node.getConnection(), true, node.getDatabaseName(), node.getName());
                }
            } else {
                MessageDialogs.showInfo(
                        this.navigatorTree.getTree().getShell(),
                        "Schema Explorer",
                        "Please select a collection or view in the connection tree in the left-hand pane.");
                this.navigatorTree.getTree().setFocus();
                return;
            }
        }
        AnalysisTab schemaEditor = this.openSchemaExplorer("Schema: " + ar.getName(), ar);
        schemaEditor.setFocus();
    }

    private void openAnalysisModel(AnalysisModel model, String tabname) {
        AnalysisRoot ar = model.getModel();
        // The list of views or collections is fetched asynchronously. A non-null return is taken
        // as the list being ready and opens the tab now; otherwise the callback opens it later on
        // the UI thread, with or without an error, and the existence check there decides.
        MongoConnection connection = ar.getConnectionSupplier().get();
        // a non-null result opens the tab right away, otherwise the callback
        // opens it later on the UI thread
        if (ar.isView()) {
            if (connection.getViewsAsync(ar.getDatabaseName(), (Consumer<Throwable>) t -> {
                Display.getDefault().asyncExec(() -> this.openAnalysisModelInTab(model, tabname));
            }) != null) {
                this.openAnalysisModelInTab(model, tabname);
            }
        } else {
            if (connection.getCollectionsAsync(ar.getDatabaseName(), true, (Consumer<Throwable>) t -> {
                Display.getDefault().asyncExec(() -> this.openAnalysisModelInTab(model, tabname));
            }) != null) {
                this.openAnalysisModelInTab(model, tabname);
            }
        }
    }

    private void openAnalysisModelInTab(AnalysisModel model, String tabname) {
        AnalysisRoot ar = model.getModel();
        MongoConnection connection = ar.getConnectionSupplier().get();
        if (ar.isView()) {
            // The report's view must still exist; a missing view gets an error and no tab.
            ViewDefinition vd = ((List<ViewDefinition>) connection.getViews(ar.getDatabaseName())).stream()
                    .filter(v -> Objects.equals(v.name, ar.getName()))
                    .findFirst()
                    .orElse(null);
            if (vd == null) {
                MessageDialogs.showError(
                        this.getShell(),
                        "View could not be found.",
                        "The view '" + ar.getDatabaseName() + "." + ar.getName() + "' on which this report is based, does no longer exist.");
                return;
            }
            ViewTab tab = openViewTab(tabFolder, model.getDatabaseName(), vd, ar.getConnectionSupplier().get());
            tab.setDatabase(model.getDatabaseName());
            tab.setCollection(model.getName());
            tab.setTitle(tabname);
            // The report's filter becomes the tab's query; without one the query is "{}".
            if (model.getFilter() != null) {
                tab.setQuery(model.getFilter().toString());
            } else {
                tab.setQuery("{}");
            }
            tab.setPageSize(AppProperties.getInstance().getInitNumDocsInDocsView(), 0);
        } else {
            // The report's collection must still exist in the current list, fetched with the same
            // flag as above.
            List<String> collections = connection.getCollections(ar.getDatabaseName(), true);
            if (!collections.stream().filter(coll -> Objects.equals(coll, ar.getName())).findFirst().isPresent()) {
                MessageDialogs.showError(
                        this.getShell(),
                        "Collection could not be found.",
                        "The collection '" + ar.getDatabaseName() + "." + ar.getName() + "' on which this report is based, does no longer exist.");
                return;
            }

            CollectionTab tab = openCollectionTab(model.getDatabaseName(), model.getName(), ar.getConnectionSupplier().get());
            tab.setDatabase(model.getDatabaseName());
            tab.setCollection(model.getName());
            tab.setTitle(tabname);
            // A Document filter is converted to JSON, any other non-null filter is used through
            // toString().
            if (model.getFilter() instanceof Document) {
                tab.setQuery(DocumentConverter.toJson((Document) model.getFilter()));
            } else if (model.getFilter() != null) {
                tab.setQuery(model.getFilter().toString());
            } else {
                tab.setQuery("{}");
            }
            tab.setPageSize(AppProperties.getInstance().getInitNumDocsInDocsView(), 0);
        }
    }

    ComparisonTab getSyncTab(DockManager tabs) {
        // These finders each ask an area for a tab of one class; updateActions tests them in a
        // fixed order.
        return tabs.findTab(ComparisonTab.class);
    }

    EditorFactoryBase getSyncPreviewTab(DockManager tabs) {
        return tabs.findTab(EditorFactoryBase.class);
    }

    IntelliShellComposite getIntelliShell(DockManager tabs) {
        return tabs.findTab(IntelliShellComposite.class);
    }

    AggregationComposite getAggregationComposite(DockManager tabs) {
        return tabs.findTab(AggregationComposite.class);
    }

    BaseCollectionTab getCollectionTab(DockManager tabs) {
        return tabs.findTab(BaseCollectionTab.class);
    }

    ViewTab getViewTab(DockManager tabs) {
        return tabs.findTab(ViewTab.class);
    }

    MapReduceTab getMapReduceTab(DockManager tabs) {
        return tabs.findTab(MapReduceTab.class);
    }

    ServerStatusTabBase getServerStatusTab(DockManager tabs) {
        return tabs.findTab(ServerStatusTabBase.class);
    }

    JsonImportTab resolveJsonImportTab(DockManager tabs) {
        return tabs.findTab(JsonImportTab.class);
    }

    GridFsViewTab getGridFsTab(DockManager tabs) {
        return tabs.findTab(GridFsViewTab.class);
    }

    UserManagementTab getUserTab(DockManager tabs) {
        return tabs.findTab(UserManagementTab.class);
    }

    RolesTab getRoleTab(DockManager tabs) {
        return tabs.findTab(RolesTab.class);
    }

    AnalysisTab resolveAnalysisTab(DockManager tabs) {
        return tabs.findTab(AnalysisTab.class);
    }

    SqlTabPanel getSqlTab(DockManager tabs) {
        return tabs.findTab(SqlTabPanel.class);
    }

    TasksTab getTasksTab(DockManager tabs) {
        return tabs.findTab(TasksTab.class);
    }

    ReschemaEditor resolveReschemaEditor(DockManager tabs) {
        return tabs.findTab(ReschemaEditor.class);
    }

    Server3TTab getServer3TTab(DockManager tabs) {
        return tabs.findTab(Server3TTab.class);
    }

    DataMaskingTab resolveDataMaskingTab(DockManager tabs) {
        return tabs.findTab(DataMaskingTab.class);
    }

    BaseTab getBaseTab(DockManager tabs) {
        return tabs.findTab(BaseTab.class);
    }

    AbstractWelcomeTab getWelcomeTab(DockManager tabs) {
        return tabs.findTab(AbstractWelcomeTab.class);
    }

    public OpenConnectionsTreeView getTreeView() {
        return this.navigatorTree;
    }

    public void bindReportHost(AnalysisController analysisController) {
        this.reportHost = analysisController;
        // Results of the analysis host open as collection or view tabs through openAnalysisModel.
        this.reportHost.setResultsCallback((tuMap, coll) -> {
            this.openAnalysisModel(tuMap, coll);
        });
    }

    public AnalysisController getReportHost() {
        return this.reportHost;
    }

    public void setController(AppController controller) {
        this.controller = controller;
    }

    public void setTreeInput(List connections) {
        this.navigatorTree.getViewer().setInput(connections);
    }

    public void setTreeVisible(boolean b) {
        this.navigatorTree.refreshView(b);
    }

    private void openCsvImport(MongoConnection selectedConnection, String db, String coll) {
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        // Import tabs are added with false as addTab's second argument, then selected, and the
        // shell is laid out again.
        DockItem dockItem = ctx.getDockManager().addTab(ctx, false);
        dockItem.setShowClose(true);
        dockItem.setControl(CsvImportTab.create(ctx, dockItem, null, selectedConnection, db, coll));
        this.tabFolder.selectTab(dockItem);
        this.layoutShell(this.getShell());
    }

    private void openCollectionImport(MongoConnection conn, String db, String coll) {

        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem dockItem = ctx.getDockManager().addTab(ctx, false);
        dockItem.setShowClose(true);

        CollectionImportTab editor = CollectionImportTab.forConnection(ctx, dockItem, conn, db, coll);

        dockItem.setText("Collection Import");
        dockItem.setControl(editor);

        this.tabFolder.selectTab(dockItem);
        this.layoutShell(this.getShell());
    }

    public BsonArchiveImportTab openArchiveImport(SourceObject unit) {
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem dockItem = ctx.getDockManager().addTab(ctx, false);
        dockItem.setShowClose(true);
        BsonArchiveImportTab editor = BsonArchiveImportTab.create(ctx, dockItem, unit.getImportUnit(), unit.getName(),
                unit.getTargetDatabase(), unit.getTargetCollection(), unit.getConnectionUUID());
        dockItem.setControl(editor);
        this.tabFolder.selectTab(dockItem);
        this.layoutShell(this.getShell());
        return editor;
    }

    BsonFolderImportTab openFolderImport(BSONFolderImportTask unit) {
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem dockItem = ctx.getDockManager().addTab(ctx, false);
        dockItem.setShowClose(true);
        BsonFolderImportTab editor = BsonFolderImportTab.create(ctx, dockItem, unit.getImportUnits(), unit.getName(), unit.getSourceFolder(), unit.getConnectionUUID());
        dockItem.setControl(editor);
        this.tabFolder.selectTab(dockItem);
        this.layoutShell(this.getShell());
        return editor;

    }

    public void openExport(List<ExportSource> selectedSources, ExportTargetFactory targetFactory) {
        // A mongodump export needs a dump tool for every source; when one cannot be resolved
        // nothing opens.
        if (ExportType.MONGODUMP.equals(targetFactory.getFormat()) && hasMissingConnection(selectedSources)) {
            return;
        }
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem exportItem = ctx.getDockManager().addTab(ctx);
        exportItem.setShowClose(true);
        ExportTab exportTab = ExportTab.create(ctx, exportItem);
        exportTab.addUnits(selectedSources, targetFactory);
        exportItem.setText("Export");
        exportItem.setControl(exportTab);
        this.tabFolder.selectTab(exportItem);
        this.layoutShell(this.getShell());
    }

    private boolean hasMissingConnection(List<ExportSource> selectedSources) {
        boolean missing = false;
        // Each source must be a SerializableExportSource; resolving a tool may prompt on the main
        // shell, and the loop stops at the first source without one.
        for (ExportSource selectedSource : selectedSources) {
            SerializableExportSource ses = (SerializableExportSource) selectedSource;
            DumpTool dumpTool = (DumpTool) new DumpLocator(AppProperties.getInstance()).lazyResolve(
                    this.getShell(),
                    ses.getConnection()
            ).get();
            if (dumpTool == null) {
                missing = true;
                break;
            }
        }
        return missing;
    }

    public void openJsonImport(MongoConnection conn, String db, String coll) {
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem dockItem = ctx.getDockManager().addTab(ctx, false);
        dockItem.setShowClose(true);
        JsonImportTab editor = JsonImportTab.createFromConnection(ctx, dockItem, conn, db, coll);
        dockItem.setText("JSON Import");
        dockItem.setControl(editor);
        this.tabFolder.selectTab(dockItem);
        this.layoutShell(this.getShell());
    }

    private boolean openSqlImport(MongoConnection c, String db, String coll) {
        // Without the SQL import feature false is returned; a missing connection opens the tab
        // without connection info.
        if (AppLicense.requireFeature(this.shell, Feature.SQL_IMPORT)) {

            t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedSqlImportTab();

            EditorContext ctx = this.tabFolder.getFocusedFolder();
            DockItem dockItem = ctx.getDockManager().addTab(ctx, false);
            dockItem.setShowClose(true);
            SqlImportTab editor = SqlImportTab.create(ctx, dockItem, c != null ? c.getConnectionInfo() : null, db, coll);
            dockItem.setControl(editor);
            this.tabFolder.selectTab(dockItem);
            this.layoutShell(this.getShell());
            return true;
        }
        return false;
    }

    private boolean openReschema(final MongoConnection c, final String db, final String coll) {
        if (AppLicense.requireFeature(this.shell, Feature.RESCHEMA)) {
            EditorContext ctx = this.tabFolder.getFocusedFolder();
            DockItem dockItem = ctx.getDockManager().addTab(ctx, false);
            dockItem.setShowClose(true);
            dockItem.setText("Reschema");
            final ReschemaEditor editor = ReschemaEditor.create(ctx, dockItem);
            dockItem.setControl(editor);
            this.tabFolder.selectTab(dockItem);

            // A reschema unit is proposed only when the connection and both names are present.
            if (c != null && !Strings.isNullOrEmpty(db) && !Strings.isNullOrEmpty(coll)) {
                ScanWizard newScanWizard = new ScanWizard("Add new reschema unit");
                AppWizardDialog dialog = new AppWizardDialog(this.getShell(), newScanWizard);
                // A return value of Window.OK from open() is taken as the wizard being finished; any other
                // value adds no unit.
                if (dialog.open() == Window.OK) {
                    // The unit refers to the connection by its id, not by the live MongoConnection
                    // object.
                    editor.addUnit(newScanWizard.getScanSettings(), new CollectionSource(c.getConnectionInfo().getId(), db, coll));
                }
            }

            return true;
        }
        return false;
    }

    private boolean openSqlMigrationFrom() {
        if (AppLicense.requireFeature(this.shell, Feature.SQL_MIGRATION)) {
            t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedMigrationFromSqlTab();
            EditorContext ctx = this.tabFolder.getFocusedFolder();
            DockItem dockItem = this.tabFolder.addTab(ctx, false);
            dockItem.setShowClose(true);
            dockItem.setText("Migration From SQL");
            MigrationFromSqlTab editor = MigrationFromSqlTab.create(ctx, dockItem, null, null);
            dockItem.setControl(editor);
            this.tabFolder.selectTab(dockItem);
            return true;
        }
        return false;
    }

    private boolean openSqlMigrationTo(MongoConnection c, List<Pair<String, String>> migrateTo) {

        if (AppLicense.requireFeature(this.shell, Feature.SQL_MIGRATION)) {
            t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedMigrationToSqlTab();
            EditorContext ctx = this.tabFolder.getFocusedFolder();
            DockItem dockItem = this.tabFolder.addTab(ctx, false);
            dockItem.setShowClose(true);
            dockItem.setText("Migration To SQL");
            MigrationToSqlTab editor = MigrationToSqlTab.createFromConnections(ctx, dockItem, c, migrateTo);
            dockItem.setControl(editor);
            this.tabFolder.selectTab(dockItem);
            // The tab's data reloads on a later UI cycle if the editor is still alive.
            SwtHelper.asyncExecIfAlive(editor, editor::reload);
            return true;
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    ListenableFuture connectSql(final SqlConnection connection) {
        // Connects through the shared SQL connection manager with a progress dialog on the main
        // shell.
        SqlConnectionManager mgr = SqlConnectionManager.getInstance();
        ConnectionContext connectionContext = new ConnectionContext(this.getShell());
        // Cancelling from the connection dialog shuts down the whole SqlConnectionManager.
        connectionContext.setCancelCallback(mgr::shutdown);

        // A null future from the manager gives a null result. Otherwise the result is wrapped so
        // that a null connection becomes a failure with a NullPointerException rather than a
        // success.
        ListenableFuture connectWithUpdate = mgr.connectWithUpdate(connection, ConnectionAction.CONNECT, connectionContext);
        if (connectWithUpdate == null) {
            return null;
        }
        SettableFuture settable = SettableFuture.create();
        FutureUtils.addCallbacks(connectWithUpdate, (Consumer<t3.veltavio.jdbc.SqlConnection>) con -> {
            if (con != null) {
                settable.set(con);
            } else {
                settable.setException(new NullPointerException("Connection is null"));
            }
        }, (Consumer<Throwable>) t -> {
            settable.setException(t);
        });
        return settable;
    }

    public void openSqlConnection(UUID connectionUUID, Consumer<t3.veltavio.jdbc.SqlConnection> success, Consumer<Throwable> error) {
        // A null id or an unknown connection logs a warning and reports failure with a null
        // throwable.
        if (connectionUUID == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            error.accept(null);
        } else {
            SqlConnection connection = (SqlConnection) SqlConnectionManager.getInstance().findConnection(connectionUUID);
            if (connection == null) {
                Logger.warn("Tried to open SQL connection with an unknown UUID.");
                error.accept(null);
            } else {
                ListenableFuture connectFuture = connectSql(connection);
                FutureUtils.addCallbacks(connectFuture, success, error);
            }
        }
    }

    public CollectionTab openCollectionTab(String db, String coll, MongoConnection c) {
        // Always adds a new tab; the dock item goes to create(), and this method neither calls
        // setControl nor loads data, which callers do.
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem dockItem = this.tabFolder.addTab(ctx);
        dockItem.setShowClose(true);
        CollectionTab editor = CollectionTab.create(ctx, this, c, dockItem, db, coll);
        this.tabFolder.selectTab(dockItem);
        return editor;
    }

    public ViewTab openViewTab(DockManager tabs, String db, ViewDefinition view, MongoConnection c) {
        EditorContext ctx = tabs.getFocusedFolder();
        DockItem dockItem = tabs.addTab(ctx);
        dockItem.setShowClose(true);
        ViewTab editor = ViewTab.create(ctx, this, c, dockItem, db, view);
        tabs.selectTab(dockItem);
        return editor;
    }

    /** The same as {@link #openViewTab(DockManager, String, ViewDefinition, MongoConnection)}. */
    ViewTab createViewTab(DockManager tabs, String db, ViewDefinition view, MongoConnection c) {
        return openViewTab(tabs, db, view, c);
    }

    public Notifier getSessionState() {
        return this.connectionsView;
    }

    /**
     * Unlike the other openers here, the editor is made before close and title are set.
     */
    private IndexPropertiesTab openSessionTab(String title, MongoConnection c, String db, String coll, String chosenSession) {
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem dockItem = this.tabFolder.addTab(ctx, false);
        IndexPropertiesTab statusTab = IndexPropertiesTab.create(ctx, this, c, db, coll, chosenSession, dockItem);
        dockItem.setShowClose(true);
        dockItem.setText(title);
        dockItem.setControl(statusTab);
        this.tabFolder.selectTab(dockItem);
        return statusTab;
    }

    private DockItem openTab(String tabTitle, ComposablePanel tab) {
        // The shared pattern for simple tabs: add to the focused context, make it closable, title
        // it, set the control and select it.
        EditorContext ctx = this.tabFolder.getFocusedFolder();
        DockItem dockItem = this.tabFolder.addTab(ctx);
        dockItem.setShowClose(true);
        dockItem.setText(tabTitle);
        dockItem.setControl(tab);
        this.tabFolder.selectTab(dockItem);
        return dockItem;
    }

    public void onMapReduceRequested(EditorContext context) {
        DockManager docManager = context.getDockManager();
        if (docManager == null || docManager.isDisposed())
            return;
        BaseTab tab = getBaseTab(docManager);
        // The tree's selection wins when it has focus, and a tab without valid database and
        // collection names also defers to it; a query editor passes its query as the filter.
        if (navigatorTree.isTreeFocused())
            navigatorTree.openMapReduce();
        else if (tab == null || isBadName(tab.getDatabaseName()) || isBadName(tab.getCollectionName())) {
            navigatorTree.openMapReduce();
        }else {
            if (tab instanceof QueryEditor) {
                // A collection query editor has no map or reduce text: only its query is passed.
                openMapReduce(context, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName(), ((QueryEditor) tab).getQueryText(), null, null);
            } else
                openMapReduce(context, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName(), null, null, null);
        }
    }

    public MapReduceTab openMapReduce(EditorContext context, MongoConnection connection, String dbName, String collName,
                                      String filterText, String mapText, String reduceText) {
        t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedMapReduceScreen();

        DockManager docManager = context.getDockManager();

        // The tab is created and titled before the map-reduce panel, which then becomes its
        // control.
        DockItem dbStatsTab = docManager.addTab(context);
        dbStatsTab.setShowClose(true);
        dbStatsTab.setText("Map-Reduce: " + dbName);

        MapReduceTab mr = MapReduceTab.create(context, this, connection, dbName, collName, filterText, mapText, reduceText);

        dbStatsTab.setControl(mr);

        docManager.selectTab(dbStatsTab);
        return mr;
    }

    public void openStoredFunctionsForSelection() {
        TreeItem[] items = navigatorTree.getSelection();
        if (items == null || items.length == 0)
            return;
        openStoredFunctions(items[0].getData());
    }

    public void openStoredFunctions(Object data) {
        if (data == null)
            return;


        DatabaseNode cn;
        // A database node, a tree leaf's database or a collection's database decides which stored
        // functions open; any other data does nothing.
        if (data instanceof DatabaseNode)
            cn = (DatabaseNode) data;
        else if (data instanceof ConnectionTreeLeaf)
            cn = ((ConnectionTreeLeaf) data).getDatabaseNode();
        else if (data instanceof CollectionNode)
            cn = ((CollectionNode) data).getDatabaseNode();
        else
            return;

        t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedStoredJsManager();

        MongoConnection connection = cn.getServer().getConnection();
        EditorContext context = tabFolder.getFocusedFolder();

        DockItem dbStatsTab = tabFolder.addTab(context);
        dbStatsTab.setShowClose(true);
        dbStatsTab.setText("Stored Functions: " + cn.getName());

        dbStatsTab.setControl(StoredFunctionManager.create(context, this, connection, cn.getName()));

        tabFolder.selectTab(dbStatsTab);
    }

    GridFsViewTab openTextEditor(String dbName, String collName, MongoConnection connection) {
        EditorContext context = tabFolder.getFocusedFolder();

        // Always a new tab titled with the collection name; GridFsViewTab.create receives the dock
        // item.
        DockItem tab = tabFolder.addTab(context);
        tab.setShowClose(true);
        tab.setText(collName);

        GridFsViewTab vnd = GridFsViewTab.create(context, this, connection, dbName, collName, tab);
        tabFolder.selectTab(tab);
        return vnd;
    }

    public void deleteFunction(CollectionNode gridFsNode) {
        MongoConnection c = gridFsNode.getConnection();
        if (c == null)
            return;

        DatabaseNode cn = gridFsNode.getDatabaseNode();
        if (cn == null)
            return;

        // Refreshes every open collection tab showing this node's database and collection on the
        // same connection settings, then drops the cached statistics of that namespace.
        for (DockManager f : (Collection<DockManager>) DockManager.getAllAreas()) {
            if (f == null || f.isDisposed())
                continue;

            DockItem[] items = f.getAllTabs();
            for (DockItem item : items) {
                ComposablePanel o = item.getContent();
                if (o instanceof BaseCollectionTab) {
                    BaseCollectionTab panel = (BaseCollectionTab) o;
                    if (panel.getConnection() != null &&
                            c.getConnectionInfo().equals(panel.getConnection().getConnectionInfo()) &&
                            cn.getName().equals(panel.getDatabaseName()) &&
                            gridFsNode.getName().equals(panel.getCollectionName()))
                        panel.refresh();
                }
            }
        }

        c.getCache().invalidateStats(cn.getName(), gridFsNode.getName());
    }

    public void removeItems(List nodes) {
        if (shell.isDisposed())
            return;
        // Affected databases are gathered in a set, so each is refreshed once after all nodes are
        // handled.
        Set<DatabaseNode> cns = new HashSet<DatabaseNode>();
        for (CollectionItemNode cin : (List<CollectionItemNode>) nodes) {
            DatabaseNode cn = cin.getDatabaseNode();
            // A node without database, server or connection ends the whole method at once; nodes
            // handled before it stay removed, and the tree refresh at the end does not run.
            if (cn == null)
                return;
            ConnectionNode serverNode = cn.getServer();
            if (serverNode == null)
                return;
            MongoConnection connection = serverNode.getConnection();
            if (connection == null || connection.getConnectionInfo() == null)
                return;
            cns.add(cn);
            // Collection nodes leave the connection's collection cache, view nodes its view cache.
            if (cin instanceof CollectionNode) {
                connection.removeCollection(cn.getName(), cin.getName());
            } else if (cin instanceof ViewNode)
                connection.removeView(cn.getName(), cin.getName());

            MongoConnectionInfo mci = connection.getConnectionInfo();
            for (DockManager dockManager : (Collection<DockManager>) DockManager.getAllAreas()) {
                if (dockManager == null || dockManager.isDisposed())
                    continue;

                for (DockItem tab : dockManager.getAllTabs()) {
                    ComposablePanel pane = tab.getContent();
                    // Collection nodes close collection and GridFS tabs; view nodes close view
                    // tabs and aggregation tabs that edit that view.
                    if ((cin instanceof CollectionNode && (pane instanceof CollectionTab ||
                            pane instanceof GridFsViewTab)) || (cin instanceof ViewNode &&
                            (pane instanceof ViewTab || pane instanceof AggregationComposite))) {
                        BaseTab panel = (BaseTab) pane;
                        if (panel.getConnection() != null && mci.equals(panel.getConnection().getConnectionInfo()) &&
                                cn.getName().equals(panel.getDatabaseName())) {
                            // GridFS tabs are keyed by bucket name, the others by collection name
                            String curTabCollName = panel instanceof GridFsViewTab
                                    ? cin.getBucketName() : cin.getName();
                            if (curTabCollName == null)
                                curTabCollName = "";
                            // An aggregation tab closes only when it edits this very view.
                            if (cin instanceof ViewNode && pane instanceof AggregationComposite) {
                                AggregationComposite aggcomp = (AggregationComposite) panel;
                                if (aggcomp.isViewEditor() && curTabCollName.equals(aggcomp.getViewName()))
                                    tab.dispose();
                            } else if (curTabCollName.equals(panel.getCollectionName())) {
                                tab.dispose();
                            }
                        }
                    }
                }
            }

            // A bucket collection also removes its bucket node from the database.
            if (cin.isBucketCollection()) {
                BucketNode trCn = cn.getUser(cin.getBucketName());
                if (trCn != null)
                    trCn.remove();
            }

            cin.remove();
        }

        TreeViewer tv = navigatorTree.getViewer();
        for (DatabaseNode cn : cns) {
            tv.refresh(cn, true);
            tv.update(cn, null);
        }
    }

    public void removeSubItems(List nodes) {
        if (shell.isDisposed())
            return;
        for (IndexNode wn : (List<IndexNode>) nodes) {
            // Index nodes without a parent collection are skipped.
            CollectionNode nd = wn.getParentCollection();
            if (nd == null)
                continue;
            nd.removeChild(wn);
            navigatorTree.getViewer().refresh(nd, true);
            navigatorTree.getViewer().update(nd, null);
        }
    }

    private void refreshOpenTabs() {
        for (DockManager md : (Collection<DockManager>) DockManager.getAllAreas()) {
            if (md == null || md.isDisposed())
                continue;

            DockItem[] items = md.getAllTabs();
            for (DockItem item : items) {
                ComposablePanel pane = item.getContent();
                if (pane instanceof BaseCollectionTab) {
                    BaseCollectionTab tab = (BaseCollectionTab) pane;
                    tab.refresh();
                }
            }
        }
    }

    public void renameItem(CollectionItemNode cin, String newName) {
        if (shell.isDisposed())
            return;
        DatabaseNode cn = cin.getDatabaseNode();
        if (cn == null)
            return;
        String dbName = cn.getName();
        ConnectionNode serverNode = cn.getServer();
        if (serverNode == null)
            return;
        MongoConnection connection = serverNode.getConnection();
        if (connection == null || connection.getConnectionInfo() == null)
            return;

        // Only CollectionNode items are renamed on the connection; other item types get only their
        // tabs and tree node relabelled.
        if (cin instanceof CollectionNode)
            connection.renameCollection(cn.getName(), cin.getName(), newName);
        // Tabs are matched by connection settings, database and the old name; matching tabs get
        // the new title, registry entry and namespace.
        MongoConnectionInfo mci = connection.getConnectionInfo();

        for (DockManager dockManager : (Collection<DockManager>) DockManager.getAllAreas()) {
            if (dockManager == null || dockManager.isDisposed())
                continue;

            for (DockItem dockItem : dockManager.getAllTabs()) {
                ComposablePanel pane = dockItem.getContent();
                if (pane instanceof BaseCollectionTab) {
                    BaseCollectionTab tab = (BaseCollectionTab) pane;

                    if (tab.getConnection() != null && mci.equals(tab.getConnection().getConnectionInfo()) &&
                            cn.getName().equals(tab.getDatabaseName()) && cin.getName().equals(tab.getCollectionName())) {
                        dockItem.setText(newName);
                        if (tab instanceof ViewTab) {
                            // A view tab keeps in its registry entry the collection it is a view
                            // on.
                            TabRegistry.setTabInfo(dockItem, t3.utils.TabType.VIEW, dbName, newName, ((ViewTab) tab).getViewInfo().viewOn);
                        } else TabRegistry.setTabInfo(dockItem, t3.utils.TabType.COLLECTION, dbName, newName);
                        tab.setNamespace(dbName, newName);
                    }
                } else if (pane instanceof AggregationComposite) {
                    AggregationComposite tab = (AggregationComposite) pane;
                    if (tab.isViewEditor() && tab.getConnection() != null && mci.equals(tab.getConnection().getConnectionInfo()) &&
                            cn.getName().equals(tab.getDatabaseName()) && cin.getName().equals(tab.getViewName())) {
                        dockItem.setText("View: " + newName);
                        tab.setViewName(newName);
                    }
                }

            }
        }

        // The tree node is renamed last, after the tabs were matched against its old name.
        cin.setName(newName);
        navigatorTree.getViewer().refresh(cin, true);
        navigatorTree.getViewer().update(cin, null);
    }

    public void showCollectionError(Throwable error) {
        if (shell.isDisposed())
            return;
        MessageDialogs.showException(shell, "Collection operation failed", error);
    }

    public void addCollection(DatabaseNode dbNode, String collName) {
        if (shell.isDisposed())
            return;
        // The tree and the collection cache get the new collection only when the database's
        // children are loaded; the tab opens either way.
        if (dbNode.isLoaded()) {
            CollectionNode gfn = new CollectionNode(collName, dbNode.getCollectionsFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            navigatorTree.select(gfn, true);
            MongoConnection c = dbNode.getConnection();
            if (c != null)
                c.putCollections(dbNode.getName(), collName, new ArrayList<>());
        }
        openCollectionTab(dbNode.getConnection(), dbNode.getName(), collName);
    }

    public void addViewItem(DockManager docManager, MongoConnection connection, String dbName, ViewDefinition viewDefinition, boolean openTabAfterAdd) {
        if (shell.isDisposed())
            return;
        DatabaseNode dbNode = navigatorTree.findCollection(connection, dbName);
        // Nothing happens when the database is not in the tree. The node and cache entry are added
        // only if the folder is loaded; the database is then refreshed, and the view opens if
        // asked.
        if (dbNode == null)
            return;
        if (dbNode.getFunctionsFolder().isLoaded()) {
            ViewNode gfn = new ViewNode(viewDefinition, dbNode.getFunctionsFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            navigatorTree.select(gfn, true);
            if (connection != null)
                connection.addView(dbNode.getName(), viewDefinition);
        }
        refreshDatabase(connection, dbName);
        if (openTabAfterAdd)
            openViewTab(docManager, connection, dbName, viewDefinition);
    }

    public void updateView(DockManager docManager, MongoConnection connection, String dbName, ViewDefinition viewDefinition, boolean openTabAfterAdd) {
        if (shell.isDisposed())
            return;
        DatabaseNode dbNode = navigatorTree.findCollection(connection, dbName);
        if (dbNode == null)
            return;
        // Replaces the view's node and cache entry with the new definition; nothing happens if the
        // node is not found. A true argument means the database was just loaded and is refreshed
        // first.
        Consumer<Boolean> r = b -> {
            if (b)
                dbNode.refresh();
            ViewNode gfn = dbNode.getFunction(viewDefinition.name);
            if (gfn == null)
                return;
            gfn.remove();
            connection.removeView(dbName, viewDefinition.name);
            connection.addView(dbName, viewDefinition);
            gfn = new ViewNode(viewDefinition, dbNode.getFunctionsFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            if (openTabAfterAdd)
                openViewTab(docManager, connection, dbName, viewDefinition);
        };

        Consumer<Throwable> er = e -> MessageDialogs.showError(getShell(), "Update Operation Failed",
                "Failed to retrieve the view");

        // A loaded folder is updated at once; otherwise the database loads asynchronously first,
        // and a load error shows a message instead.
        if (dbNode.getFunctionsFolder().isLoaded()) {
            r.accept(false);
        } else {
            connection.loadDatabaseAsync(dbName, (Consumer<Throwable>) e -> {
                if (e != null)
                    er.accept(e);
                else
                    r.accept(true);
            });
        }
    }

    public void addGridFsBucket(DatabaseNode dbNode, String bucketName) {
        if (shell.isDisposed())
            return;
        // When the folder is loaded, the bucket is registered with the connection and its .chunks
        // and .files collections and the bucket node are added to the tree; the GridFS tab opens
        // either way.
        if (dbNode.getUsersFolder().isLoaded()) {
            dbNode.getConnection().addGridFsBucket(dbNode.getName(), bucketName);
            new CollectionNode(bucketName + ".chunks", dbNode.getCollectionsFolder());
            new CollectionNode(bucketName + ".files", dbNode.getCollectionsFolder());
            BucketNode bucket = new BucketNode(bucketName, dbNode.getUsersFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            navigatorTree.select(bucket, true);
        }
        openGridFsTab(dbNode.getConnection(), dbNode.getName(), bucketName);
    }

    public void addDatabase(ConnectionNode cn, String dbName) {
        if (shell.isDisposed())
            return;
        // The name is cached on the connection when there is one, and the database node is added
        // and shown.
        if (cn.getConnection() != null) {
            cn.getConnection().addDatabaseName(dbName);
        }
        new DatabaseNode(dbName, cn);
        navigatorTree.getViewer().refresh(cn, true);
        navigatorTree.getViewer().update(cn, null);
    }

    public void showAddDatabaseError(Throwable error) {
        if (shell.isDisposed())
            return;
        MessageDialogs.showException(shell, "Failed to add database", error);
    }

    public void dropDatabases(List nodes) {
        if (shell.isDisposed())
            return;
        // For each database its open collection tabs close, its name leaves the connection and its
        // node leaves the tree. A database without server or connection ends the method, leaving
        // later ones untouched.
        for (DatabaseNode cn : (List<DatabaseNode>) nodes) {
            ConnectionNode serverNode = cn.getServer();
            if (serverNode == null)
                return;
            MongoConnection connection = serverNode.getConnection();
            if (connection == null || connection.getConnectionInfo() == null)
                return;
            MongoConnectionInfo mci = connection.getConnectionInfo();
            for (DockManager dockManager : (Collection<DockManager>) DockManager.getAllAreas()) {
                if (dockManager == null || dockManager.isDisposed())
                    continue;

                for (DockItem tab : dockManager.getAllTabs()) {
                    ComposablePanel pane = tab.getContent();
                    if (pane instanceof BaseCollectionTab) {
                        BaseCollectionTab panel = (BaseCollectionTab) pane;
                        if (panel.getConnection() != null && mci.equals(panel.getConnection().getConnectionInfo()) &&
                                cn.getName().equals(panel.getDatabaseName())) {
                            tab.dispose();
                        }
                    }
                }
            }
            if (serverNode.getConnection() != null)
                serverNode.getConnection().removeDatabaseName(cn.getName());
            serverNode.removeDatabase(cn);
            navigatorTree.getViewer().refresh(serverNode, true);
            navigatorTree.getViewer().update(serverNode, null);
        }
    }

    public void showDropDatabaseError(Throwable error) {
        if (shell.isDisposed())
            return;
        MessageDialogs.showException(shell, "Failed to drop database", error);
    }

    void onSqlTabRequested(EditorContext context) {
        DockManager docManager = context.getDockManager();
        if (docManager == null || docManager.isDisposed())
            return;
        // Same fallbacks as map-reduce: a focused tree, a missing tab, a bad database name or a
        // missing connection defer to the tree.
        if (navigatorTree.isTreeFocused()) {
            navigatorTree.openSqlTab();
        }else {
            BaseTab tab = getBaseTab(docManager);
            if (tab == null || isBadName(tab.getDatabaseName()) || tab.getConnection() == null)
                navigatorTree.openSqlTab();
            else {
                openSqlTab(context, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName());
            }
        }
    }

    void openSqlTab(EditorContext context, MongoConnection connection, String dbName, String collName) {
        DockManager docManager = context.getDockManager();
        if (docManager == null || docManager.isDisposed())
            return;
        // Without the SQL query feature no tab opens; if SQL was the default collection view, the
        // default switches to the collection view, is saved, and the user is told.
        if (!AppLicense.checkFeature(shell, Feature.SQL_QUERY)) {
            if (AppProperties.getInstance().getDefaultCollectionViewType() == TabType.SQL) {
                AppProperties props = AppProperties.getInstance();
                props.setDefaultCollectionViewType(TabType.COLLECTION_VIEW);
                props.save();
                MessageDialogs.showInfo(getShell(), "Default View", "You currently have the SQL tab configured as your " +
                        "default collection view.\n\n" +
                        "Unfortunately, the SQL tab is not available in your current edition of Acme Data Workbench.\n\n" +
                        "We have activated the default collection view tab for you. " +
                        "You can change this setting at any time in the 'General' section of your preferences.");
            }
            return;
        }

        t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedSqlTab();
        createSqlTab(context, connection, dbName, collName);
    }

    private SqlTabPanel createSqlTab(EditorContext context, MongoConnection connection, String dbName, String collName) {
        DockManager docManager = context.getDockManager();

        // The panel is created before its tab and then set as the tab's control.
        SqlTabPanel iTab = SqlTabPanel.create(context, 0 , connection, dbName, collName, this);

        DockItem tab = docManager.addTab(context);
        tab.setShowClose(true);
        tab.setText("SQL: " + dbName);

        tab.setControl(iTab);

        docManager.selectTab(tab);

        return iTab;
    }

    public void onSelectionOpened(EditorContext context) {
        // A focused tree opens IntelliShell for its selection; otherwise the active tab decides,
        // and the tree is used only when no tab is selected.
        if (navigatorTree.isTreeFocused()) {
            navigatorTree.openIntelliShellForSelection();
        } else if (!runTabQuery(context.getDockManager(), tb -> {}, e -> {})) {
            navigatorTree.openIntelliShellForSelection();
        }
    }

    public boolean runTabQuery(DockManager docManager, Consumer onNewTabOpened, Consumer onFailure) {
        // False when no tab is selected, or when a base tab has a bad database name, after
        // reporting an IllegalArgumentException to onFailure. A base tab opens IntelliShell on its
        // namespace with the tab's colour; other content lets the tree open one; both give true.
        DockItem item = docManager.getSelectedTab();
        if (SwtHelper.isWidgetNullOrDisposed((Widget) item)) {
            return false;
        }
        ComposablePanel control = item.getContent();
        if (control instanceof BaseTab) {
            BaseTab tab = (BaseTab) control;

            if (isBadName(tab.getDatabaseName())) {
                onFailure.accept(new IllegalArgumentException("Invalid database name: " + tab.getDatabaseName()));
                return false;
            }
            openIntelliShell(docManager, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName(), null, item::getColor, onNewTabOpened, onFailure);
        }else {
            navigatorTree.openIntelliShellForSelection(onNewTabOpened, onFailure);
        }
        return true;
    }

    /**
     * Layout keys written by saveLayout; the restoring constructor reads the same strings as
     * literals, so both places must change together.
     */
    static final String STORE_OPEN_CONNECTIONS_TREE_WEIGHTS = "window.openConnectionsTree.weights";
    static final String STORE_OPEN_CONNECTIONS_TREE_EXPANDED_WEIGHTS = "window.openConnectionsTree.expandedWeights";
    static final String STORE_OPEN_CONNECTIONS_TREE_DEPLOYMENTS_WEIGHTS = "window.openConnectionsTree.treeViewWeights";
    static final String STORE_OPEN_CONNECTIONS_TREE_COLLAPSED = "window.openConnectionsTree.collapsed";
    static final String STORE_TOOLBAR_VISIBLE = "window.toolBar.visible";
    static final String STORE_TASKBAR_MINIMIZED = "window.taskBar.minimized";

    public void openIntelliShell(
            DockManager dockManager,
            MongoConnection connection,
            String database,
            String collection,
            Supplier script,
            TabHost tabHost,
            Consumer onSuccess,
            Consumer onFailure
    ) {
        // Without connection info the method returns without calling either callback.
        if (connection == null || connection.getConnectionInfo() == null) return;

        Logger.debug("Opening IntelliShell on " + connection.getConnectionInfo().toDetailedString() + "...");

        final MongoConnectionInfo info = connection.getConnectionInfo();

        // Wraps onFailure: the caller's callback runs first, then the user gets a message chosen
        // by the exception's type. Rethrowing inside try lets the catch clauses pick the case; a
        // null exception shows nothing.
        Consumer<Exception> failureCallback = ex -> {
            onFailure.accept(ex);

            String text = "Unable to open shell";
            String detailedMessage = null;
            try {
                if (ex != null) throw ex;
                return;
            } catch (SshTunnelException ex2) {
                detailedMessage = "Unable to open SSH session.\n\n" + ex2.getMessage() + "\n\nPlease select review your connection settings.";
                Logger.error(ex2);
            } catch (Exception ex2) {

                // A cause that is an IllegalArgumentException with the message "X509" shows the
                // exception's own message in an information dialog and nothing more.
                if (ex2.getCause() instanceof IllegalArgumentException && "X509".equals(ex2.getCause().getMessage())) {
                    shell.getDisplay()
                            .syncExec(() -> {
                                String content = ex2.getMessage();
                                MessageDialog.openInformation(dockManager.getShell(), "IntelliShell", content);
                            });

                    Logger.error(ex2);
                    return;

                } else {
                    detailedMessage = "The 'mongo' shell executable, cannot be run due to the following reason:\n\n" + ex2.getMessage();
                    Logger.error(ex2);
                }
            }

            if (detailedMessage != null) {
                // With default tool paths the user can open the IntelliShell preferences through
                // Configure; otherwise a warning points to the connection settings.
                if (info.isUseDefaultToolPaths()) {
                    String fText = text;
                    String fDetailedMessage = detailedMessage + "\n\nPlease select 'Configure' below if you wish to update the settings.";
                    shell.getDisplay().syncExec(() -> {
                        int res = MessageDialogs.askChoice(dockManager.getShell(), fText, fDetailedMessage, MessageDialog.QUESTION, new String[]{"Configure", "Cancel"}, 0);
                        if (res == 0) {
                            PreferencesDialog.open(dockManager.getShell(), MongoToolKind.INTELLISHELL);
                        }
                    });
                } else {
                    detailedMessage += "Please update the settings in the 'Connection Settings' dialog,\n" +
                            "which is accessible from the 'Connection Manager'";
                    MessageDialogs.showWarning(shell, text, detailedMessage);
                }

            } else {
                Logger.error("Something went wrong but NO error message was set. Report to developers");
            }
        };

        Executable shell = info.getMongoShell();
        // The bundled shell with Kerberos or LDAP authentication gets a notice with a download
        // link and a failure report.
        if (shell != null && shell.getSource().equals(ExecutableSource.BUNDLED)) {
            switch (connection.getConnectionInfo().getAuthenticationMode()) {
                case KERBEROS:
                case LDAP:
                    LinkMessageDialog linkMessageDialog = new LinkMessageDialog(AppWindow.this,
                            dockManager.getShell(), "Unsupported Authentication Method", null,
                            "KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
                                    "You can download the Enterprise 'mongo' shell from", MessageDialog.INFORMATION,
                            new String[]{"OK"}, 0, "https://www.mongodb.com/download-center?jmp=nav#enterprise");
                    linkMessageDialog.open();
                    failureCallback.accept(new Exception("KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
                            "Please configure " + AppLicense.getName() + " to use the Enterprise 'mongo' shell."));
                    break;
            }
        }

        t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedIntelliShell();
        openIntelliShellInTab(dockManager.getFocusedFolder(), connection, database, collection, script, tabHost, onSuccess, failureCallback);
    }

    public void openIntelliShellInTab(EditorContext context, MongoConnection connection, String database, String collection, Supplier script, TabHost tabHost, Consumer onSuccess, Consumer onFailure) {
        DockManager dockManager = context.getDockManager();
        // The composite is built on the UI thread and waited for; an ExecutableException is shown
        // and leaves null, which ends the method without either callback.
        IntelliShellComposite composite = (IntelliShellComposite) SwtHelper.syncGetFromUi(() -> {
            IntelliShellComposite result = null;
            try {
                result = IntelliShellComposite.create(context, connection, database, collection, script, tabHost);
            } catch (ExecutableException ex) {
                MessageDialogs.showException(getShell(), "Error", ex);
            }
            return result;
        });

        if (composite == null) return;

        // The tab is added only after the shell controller has started: on success a later UI
        // cycle adds, titles and selects it and passes its item to onSuccess; a start failure goes
        // to onFailure.
        composite.getController().runThen(() ->
                        shell.getDisplay().asyncExec(() -> {
                            DockItem item = dockManager.addTab(context);
                            item.setShowClose(true);
                            item.setText("IntelliShell: " + connection.getConnectionInfo().getName());
                            item.setControl(composite);
                            dockManager.selectTab(item);
                            onSuccess.accept(item);
                        }),
                onFailure);
    }

    public void runScriptInTab(DockManager dockManager, DockItem item, CollectionCursor cursor) {
        IntelliShellComposite control = (IntelliShellComposite) item.getControl();
        dockManager.selectTab(item);
        try {
            final ScriptGenerator scriptGenerator = new ScriptGenerator();
            String script = scriptGenerator.generate(cursor);
            // A leading marker line is removed: "// Requires official MongoShell
            // 3.6+\ndb.c.find()" becomes "db.c.find()". Errors while generating or applying the
            // script are only logged.
            if (script.startsWith("// Requires official MongoShell 3.6+\n")) {
                script = script.substring(script.indexOf("\n") + 1);
            }
            control.applyQuery(new ShellStatement(script), true);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure load script from string.");
        }
    }

    private AggregationComposite openAggregationCopy(AggregationComposite composite) {

        String dbName = composite.getDatabaseName();
        String collName = composite.getCollectionName();
        MongoConnection connection = composite.getConnection();
        // The copy opens in the original tab's own editor context when its parent is one, else in
        // the focused context.
        EditorContext context = tabFolder.getFocusedFolder();
        Composite parent = composite.getParent();
        if (parent instanceof EditorContext) {
            context = (EditorContext) parent;
        }
        return createAggregationTab(context, dbName, collName, connection);
    }

    private MapReduceTab openMapReduceCopy(MapReduceTab composite) {

        String dbName = composite.getDatabaseName();
        String collName = composite.getCollectionName();
        MongoConnection connection = composite.getConnection();
        EditorContext context = tabFolder.getFocusedFolder();
        Composite parent = composite.getParent();
        if (parent instanceof EditorContext) {
            context = (EditorContext) parent;
        }
        return openMapReduce(context, connection, dbName, collName, null, null, null);
    }

    private SqlTabPanel openSqlCopy(SqlTabPanel composite) {

        String dbName = composite.getDatabaseName();
        String collName = composite.getCollectionName();
        MongoConnection connection = composite.getConnection();
        EditorContext context = tabFolder.getFocusedFolder();
        Composite parent = composite.getParent();
        if (parent instanceof EditorContext) {
            context = (EditorContext) parent;
        }
        return createSqlTab(context, connection, dbName, collName);
    }

    private AggregationComposite createAggregationTab(EditorContext dockManager, String dbName, String collName, MongoConnection connection) {
        // The parameter named dockManager is the editor context; its dock manager adds, titles and
        // selects the tab, and the editor then takes focus.
        AggregationComposite composite = AggregationComposite.create(dockManager, 0, false, connection,
                dbName, collName, true, this);
        DockManager dockManager2 = dockManager.getDockManager();

        DockItem item = dockManager2.addTab(dockManager);
        item.setShowClose(true);
        item.setText("Aggregation: " + collName);
        item.setControl(composite);
        dockManager2.selectTab(item);
        composite.setFocus();
        return composite;
    }

    public ComparisonExecutor createCompareHost() {
        return new ComparisonRunner(this);
    }

    private boolean openCompareAndSync(
            MongoConnection connection,
            String db,
            String collection
    ) {
        // Without the compare feature false is returned; the local variable named tabFolder
        // shadows the field, which is why the field is reached through this.
        if (!AppLicense.isFeatureEnabled(shell, Feature.COMPARE_AND_SYNC)) return false;

        t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedDataCompareAndSync();
        EditorContext dockManager = tabFolder.getFocusedFolder();
        DockItem tabItem = tabFolder.addTab(dockManager, false);
        tabItem.setShowClose(true);
        tabItem.setText("Compare/Sync");
        Composite tabFolder;
        MongoConnectionInfo connectionInfo = null;
        if (connection != null) {
            connectionInfo = connection.getConnectionInfo();
        }
        tabFolder = ComparisonTab.create(dockManager, tabItem, null, connectionInfo, createCompareHost());
        tabItem.setControl(tabFolder);
        this.tabFolder.selectTab(tabItem);
        return true;
    }

    public AnalysisTab openSchemaExplorer(String title, AnalysisRoot info) {
        t3.utils.telemetry.ConnectionLogger.INSTANCE.logOpenedSchemaExplorer();
        // The analysis tab is bound to reportHost, so bindReportHost should have run before.
        EditorContext context = tabFolder.getFocusedFolder();
        AnalysisTab composite = AnalysisTab.create(context, reportHost, info);
        DockItem item = tabFolder.addTab(context);
        item.setShowClose(true);
        item.setText(title);

        item.setControl(composite);
        tabFolder.selectTab(item);
        return composite;
    }

    public boolean selectTreeItem(ConnectionNode connectionNode, boolean force) {
        Tree tree = navigatorTree.getViewer().getTree();
        // False when the connection has no tree item; otherwise it is expanded, scrolled into
        // view, selected, and the view refreshed.
        TreeItem item = TreeItems.findItem(tree.getItems(), connectionNode);
        if (item == null) return false;
        item.setExpanded(true);
        tree.showItem(item);
        tree.setSelection(item);
        navigatorTree.refreshView(force);
        return true;
    }

    // Returns false when a modified tab bound to the connection could not be closed
    public boolean closeTabsFor(MongoConnection connection) {

        // Compares connections by identity. A dirty tab on the connection whose item is still
        // alive makes the method return false; clean analysis tabs have their results reset.
        // Exceptions are logged and true is returned.
        if (shell.isDisposed()) {
            return true;
        }

        if (connection == null) return true;

        try {
            List<DockItem> items = collectOpenTabs();

            for (DockItem item : items) {
                BaseTab baseTab = (BaseTab) item.getControl();
                if (baseTab.getConnection() != connection) continue;

                if (baseTab.isDirty()) {
                    if (SwtHelper.isWidgetNullOrDisposed(item)) {
                        item.dispose();
                    } else {
                        return false;
                    }
                } else {

                    if (baseTab instanceof AnalysisTab) {
                        ((AnalysisTab) baseTab).resetResults();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return true;
    }

    // Releases the tabs that have no live connection but still belong to the given server
    public void releaseTabsForHost(MongoConnection connection) {
        // Tabs whose connection is null and whose server id equals the given connection's get that
        // connection; tabs that have a connection are left alone.
        List<DockItem> tabs = collectOpenTabs();
        for (DockItem tab : tabs) {
            BaseTab baseTab = (BaseTab) tab.getControl();
            if (baseTab.getConnection() != null) {
                // Do nothing
            } else if (!Objects.equals(baseTab.getServerId(), connection.getServerId())) {

            } else {
                baseTab.setConnection(connection);
            }
        }
    }

    // Gathers the tabs of all live dock managers whose control is a BaseTab
    private List collectOpenTabs() {
        // Each live area's tabs with a BaseTab control are streamed and concatenated; with no
        // areas the list is empty.
        List<DockManager> lookups = new ArrayList<>(DockManager.getAllAreas());
        Stream stream = lookups.stream()
                .filter(c -> c != null)
                .filter(c -> !c.isDisposed())
                .map(c -> Arrays.stream(c.getAllTabs())
                        .filter(o -> o.getControl() instanceof BaseTab))
                .reduce(Stream::concat)
                .orElse(Stream.empty());

        List<DockItem> items = (List<DockItem>) stream.collect(Collectors.toList());
        return items;
    }

    public void openDirectConnection() {
        TreeItem[] selectedItems = navigatorTree.getSelection();
        // Acts only on exactly one selected replica set member; the connection settings are
        // pointed at that member, keep its colour, and the controller connects them.
        if (selectedItems == null || selectedItems.length != 1) return;
        Object userData = selectedItems[0].getData();
        if (userData instanceof ReplicaSetMemberNode) {
            ReplicaSetMemberNode node = (ReplicaSetMemberNode) userData;
            DBServerDescription desc = new DBServerDescription(node.getMember());
            MongoConnectionInfo info = node.getTaskPool()
                    .withServer(desc);
            info.getColorStore().setColor(node.getColor());
            ConnectionContext ictx = new ConnectionContext(getShell());
            ictx.setTaskInfo("Direct connection to Replica Member", node.getMember().toString());
            controller.onConnectRequested(info, ictx, node.getMember(), ConnectionAction.CONNECT);
        }
    }

    private void scheduleLicenseNotices() {
        if (notificationTimer != null)
            notificationTimer.cancel();
        if (connectionsView != null) {
            // A daemon timer, so it never keeps the process alive; the first refresh runs after
            // one second, then every 24 hours.
            notificationTimer = new Timer("LegacyLicenseManager: Notifications", true);
            notificationTimer.scheduleAtFixedRate(new ScheduledRefreshTask(this), Duration.of(1, ChronoUnit.SECONDS).toMillis(), Duration.of(1, ChronoUnit.DAYS).toMillis());
        }
    }

    /** Applies a changed date display time zone and redraws the open tabs with it. */
    private void refreshDateDisplay() {
        if (controller != null) {
            // The controller gets the new time zone when it is set; all areas then redraw.
            controller.applyDateDisplayTimeZone();
        }
        DockManager.redrawAll();
    }

    public void refreshLicenseNotice() {
        try {
            // Builds a notifier from the current license states that writes into the notice bar;
            // any Throwable is logged, so a failure cannot break the caller.
            LicenseNotifier notifier = new LicenseNotifier(
                    AppLicense.getLicenseState(),
                    AppLicense.getDefaultLicense(),
                    AppLicense.createLicenseStore(),
                    LicenseManager.getInstance().getLicenseState(),
                    connectionsView
            );
            notifier.notifyLicenseState();

        } catch (Throwable th) {
            Logger.error(th, "Failed to update the notification area.");
        }
    }

    public void runExport(ExportSpec exportOptions) {
        // Each of these run methods hands its work to the controller's task factory and shows the
        // operations panel.
        controller.getConnectionTaskFactory().exportAll(exportOptions, createExportProgress());
        restoreOperations();
    }

    public void runCsvImport(CsvImportUnit importOptions) {
        // Once the task finishes, the finalizer refreshes the target connection's tree by id, on the UI
        // thread.
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.refreshTreeById(importOptions.getTarget().getConnectionUuid())
                );
        controller.getConnectionTaskFactory().importCsv(importOptions, finalizer, createExportProgress());
        restoreOperations();
    }

    public void runExportList(List listImport) {
        // The tree refreshed is that of the first import unit's target, so the list needs at least
        // one unit by then.
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.refreshTreeById(((JsonImportUnit) listImport.get(0)).getTarget().getConnectionUuid())
                );
        controller.getConnectionTaskFactory().importJson(listImport, finalizer, createExportProgress());
        restoreOperations();
    }

    public void runConnectionTask(ConnectionBoundTask importOptions) {
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.refreshTreeById(importOptions.getConnectionUUID())
                );
        controller.getConnectionTaskFactory().importBson(importOptions, finalizer, createExportProgress());
        restoreOperations();
    }

    public void runCollectionImport(CollectionImportUnit importOptions) {
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.refreshTreeById(importOptions.getTarget().getConnectionUuid())
                );
        controller.getConnectionTaskFactory().importCollection(importOptions, finalizer, createExportProgress());
        restoreOperations();
    }

    private ServiceProvider createExportProgress() {
        // A new ServiceFactory for each task.
        return new ServiceFactory();
    }

    public void toggleToolBar() {
        if (toolBar.isDisposed()) return;
        setToolBarVisible(!toolBar.isVisible());
    }

    private void setToolBarVisible(boolean visible) {
        // When hidden, the header keeps a small scaled height, 5 pixels or 0 on the Mac, where its
        // layout data is GridData; the shell is laid out again and a state change reported.
        Object layout = toolBar.getParent().getLayoutData();
        toolBar.setVisible(visible);
        if (layout instanceof GridData) {
            ((GridData) layout).heightHint = visible ? SWT.DEFAULT : SwtHelper.scaleX(Platform.isMac() ? 0 : 5);
        }
        toolBar.getParent().redraw();
        shell.layout(true, true);

        fireStateChanged();
    }

    public boolean isToolBarVisible() {
        if (toolBar.isDisposed()) return false;
        return toolBar.isVisible();
    }

    /** Brings the tab area up to date after tasks or connections changed; the open tabs stay. */
    public void closeAllTabs() {
        tabFolder.refreshFocused();
    }


    public void showCpDialog() {
        // Refreshes the focused area, then the task list of an open Tasks tab.
        closeAllTabs();
        Pair<DockItem, TasksTab> pair = findTabOfClass(TasksTab.class);
        if (pair != null) {
            pair.getSecond().refreshTaskList();
        }
    }

    public boolean isPersistable() {
        return true;
    }

    public String getPersistId() {
        return "AppWindow";
    }

    public final AppWindowComponent saveLayout() {
        // Stores six values under the STORE_ keys; the task bar's minimized flag is the collapsed
        // Operations bar's visibility.
        AppWindowComponent result = new AppWindowComponent(this);
        NestedMap data = result.getSettings();
        data.set(STORE_OPEN_CONNECTIONS_TREE_WEIGHTS, Arrays.stream(connectionsSash.getWeights()).boxed().collect(Collectors.toList()));
        data.set(STORE_OPEN_CONNECTIONS_TREE_EXPANDED_WEIGHTS, Arrays.stream(expandedWeights).boxed().collect(Collectors.toList()));
        data.set(STORE_OPEN_CONNECTIONS_TREE_DEPLOYMENTS_WEIGHTS, Arrays.stream(treeSash.getWeights()).boxed().collect(Collectors.toList()));
        data.set(STORE_OPEN_CONNECTIONS_TREE_COLLAPSED, collapsed);
        data.set(STORE_TOOLBAR_VISIBLE, toolBar.isVisible());
        data.set(STORE_TASKBAR_MINIMIZED, collapsedBar.isVisible());
        return result;
    }

    @Override
    public State getState() {
        return saveLayout();
    }


	void dropSelectedBuckets() {
		List<CollectionNode> files = new ArrayList<>();

		// find selected buckets and related files/chunk collections
		final List<BucketNode> buckets = navigatorTree.getSelectedBuckets();
		for (final BucketNode bucket : buckets) {
			final DatabaseNode n = bucket.getDatabase();
			if (n == null) {
				continue;
			}

			// Each bucket contributes its .files and .chunks collection nodes when the database
			// has them; buckets without a database are skipped.
			final CollectionNode files_n = n.getCollection(bucket.getName() + ".files");
			final CollectionNode chunks_n = n.getCollection(bucket.getName() + ".chunks");
			if (files_n != null) {
				files.add(files_n);
			}
			if (chunks_n != null) {
				files.add(chunks_n);
			}
		}

		if (buckets.isEmpty()) {
			return;
		}

		// The first bucket's connection is named in the confirmation for all buckets.
		final MongoConnection conn = buckets.get(0).getConnection();
		if (conn == null) {
			return;
		}

		final int ret;

		if (buckets.size() == 1) {
			ret = MessageDialogs.openMessageDialog(this.getShell(), "Drop Bucket",
					"Drop bucket\n" + buckets.get(0).getDatabaseName() + "." + buckets.get(0).getName() + "\non\n"
							+ conn.getDisplayName() + " ?"
							+ "\n\nThis operation cannot be undone.",
					3, new String[] { "&Drop Bucket", "&Cancel" }, 0);
		} else {
			ret = MessageDialogs.openMessageDialog(this.getShell(), "Drop Buckets",
					"Drop " + buckets.size() + " buckets\non\n" + conn.getDisplayName() + " ?"
							+ "\n\nThis operation cannot be undone.",
					3, new String[] { "&Drop Buckets", "&Cancel" }, 0);
		}
		// Only the first button, Drop, continues.
		if (ret != 0) {
			return;
		}

		// drop gridfs files and chunks collections
		buckets.forEach(n -> n.getConnection().removeGridFsBucket(n.getDatabaseName(), n.getName()));

		// clean up collections
		controller.dropCollectionsInBackground(files);
	}


	void renameSelectedCollection() {
		final TreeItem[] selection = navigatorTree.getSelection();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		if (!(data instanceof CollectionNode)) {
			return;
		}

		// CHECK: read-only collection?
		if (((CollectionNode) data).isReadOnly()) {
			return;
		}

		controller.renameCollection((CollectionNode) data);
	}

	void renameSelectedView() {
		final TreeItem[] selection = navigatorTree.getSelection();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		if (!(data instanceof ViewNode)) {
			return;
		}

		// CHECK: read-only view?
		if (((ViewNode) data).isReadOnly()) {
			return;
		}

		controller.renameView((ViewNode) data);
	}

	void copyCollections(final DatabaseNode source, final DatabaseNode target) {
		// GUARD: are neither of the two arguments NULL?
		if ((source == null) || (target == null)) {
			return;
		}

		// CHECK: are we connected to source and target databases?
		if ((source.getConnection() == null) || (target.getConnection() == null)) {
			return;
		}

		// CHECK: would copying schema items unto itself
		if (source.getName().equals(target.getName()) &&
				source.getConnection().isSameConnection(target.getConnection())) {
			// A database copied onto the same name on the same connection is refused with an
			// error.
			MessageDialogs.showError(this.getShell(), "Copy Collections",
					"Cannot copy database '" + source.getName() + "' onto itself.");
			return;
		}


		// --------------------------------------------------------------------
		// first: load source database schema tree, THEN show dialogs and copy!
		// --------------------------------------------------------------------
		source.getConnection().loadDatabase(source.getName(), (err) -> {
			// handle arrival of Throwable 'err' while we were reading descendants
			if (this.getShell().isDisposed()) {
				return;
			}

			if (err != null) {
				this.getShell().getDisplay().asyncExec(() -> {
					MessageDialogs.showException(this.getShell(), "Copy Database",
							"Failed to read source collection names", (Throwable) err);
				});
				return;
			}

			// successfully loaded source children....
			// now go to the UI thread and start copy dialogs....
			this.getShell().getDisplay().asyncExec(() -> {
				// force descendants to update
				source.invalidate();
				// The source node's cached children are invalidated and the tree refreshed before
				// collections are read from it.
				this.navigatorTree.getViewer().refresh(source, true);

				final List items = new ArrayList<>();
				items.addAll(source.getCollections());
				// Only system collections that can be copied as collections join the collection
				// list. All schema nodes (views) are still passed separately to be copied as views.
				for (final SystemCollectionNode n : (List<SystemCollectionNode>) source.getViews()) {
					if (n.isCopyableAsCollection()) {
						items.add(n);
					}
				}

				// Collections and copyable system collections go to the collection copy; the
				// node's functions are passed as the views.
				copyItems(items, source.getFunctions(), target);
			});
		});
	}

	void duplicateSelectedCollection() {
		final TreeItem[] selection = navigatorTree.getSelection();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		if (!(data instanceof CollectionNode)) {
			return;
		}

		// CHECK: read-only collection?
		if (((CollectionNode) data).isReadOnly()) {
			return;
		}

		final CollectionNode files = (CollectionNode) data;
		final List<CollectionNode> sources = new ArrayList<>();
		sources.add(files);
		// Copies into the collection's own database with copy-into-self handling off, so a name
		// clash offers a duplicate; a single item whose database object is the target starts in
		// create-new mode.
		copyItems(sources, null, files.getDatabase(), false);
	}

	boolean copyItems(final List items, final List views,
			final DatabaseNode target) {
		// Copying into the same database is treated as a copy into self.
		return copyItems(items, views, target, true);
	}

	/**
	 * Loads the target database, then copies the given collections and afterwards the given views into it.
	 *
	 * @return False if there is no usable target, otherwise true.
	 */
	boolean copyItems(final List items, final List views,
			final DatabaseNode target, final boolean handleCopyIntoSelf) {
		// GUARD: no usable target?
		if ((target == null) || target.isExternal()) {
			// A missing or external target is refused at once with false; otherwise true is
			// returned once the target's load has started, before any copy runs.
			return false;
		}

		// The lists are copied so later changes to the caller's lists do not affect the delayed
		// copy.
		final List<Object> cp_items = new ArrayList<>();
		final List<Object> cp_views = new ArrayList<>();

		if (items != null) {
			cp_items.addAll(items);
		}

		if (views != null) {
			cp_views.addAll(views);
		}

		// load descendants of target database
		target.getConnection().loadDatabase(target.getName(), (err) -> {
			// handle arrival of Throwable 'err' while we were reading descendants
			if (this.getShell().isDisposed()) {
				return;
			}

			if (err != null) {
				this.getShell().getDisplay().asyncExec(() -> {
					MessageDialogs.showException(this.getShell(), "Copy Collections / Views",
							"Failed to read target collection/view names", (Throwable) err);
				});
				return;
			}

			// successfully loaded target children....
			// now go to the UI thread and start copy dialogs....
			this.getShell().getDisplay().asyncExec(() -> {
				// force descendants refresh for target node
				target.invalidate();
				// A refresh failure is logged and does not stop the copy.
				try {
					this.navigatorTree.getViewer().refresh(target, true);
				} catch (final Throwable ex) {
					Logger.error(ex);
				}

				// step 1: copy the collections; stops if the user cancels a dialog
				if (copyCollectionsInto(cp_items, target, handleCopyIntoSelf)) {

					// step 2: copy the views
					copyViewsInto(cp_views, target);
				}
			});
		});
		return true;
	}

	/**
	 * Copy the given collections into the target collection.
	 *
	 * @param sources Source collections
	 * @param target Target collection
	 */
	public void copyGridFsTo(final List sources, final CollectionNode target) {
		// GUARD: nothing to copy?
		if ((sources == null) || sources.isEmpty()) {
			// Nothing to copy or no target ends the method quietly.
			return;
		}

		// GUARD: did we come up with a copy target?
		if (target == null) {
			return;
		}

		final DatabaseNode target_collection = target.getDatabase();
		final MongoConnection target_connection = target.getConnection();
		final String target_bucketName = target.getName();

		ExportParams cachedParams = null;
		// Names already in the target database, used to propose a free copy name.
		final List<String> existingNames = target_connection
				.listCollectionNames(target_collection.getName(), true);

		for (final CollectionNode n : (List<CollectionNode>) sources) {
			// actual target collection name
			String actualTargetBucketName = target_bucketName;

			// actual source collection for loading documents
			final DatabaseNode source_collection = n.getDatabase();
			final MongoConnection source_connection = source_collection.getConnection();

			CollectionCopyMode target_action;
			InsertionMode insert_method;

			boolean overwrite = true;

			if (cachedParams == null) {
				// generate default copy name
				String copyName = "";
				// The first free name of "Copy_of_x", "Copy(1)_of_x", "Copy(2)_of_x" and so on: if
				// "Copy_of_a" exists, "Copy(1)_of_a" is proposed.
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0) {
						copyName = "Copy_of_" + n.getName();
					} else {
						copyName = String.format("Copy(%d)_of_%s", i, n.getName());
					}

					// is generated duplicate 'copyName' present in node children?
					if (!existingNames.contains(copyName)) {
						break;
					}
				}

				// create dialog for user selection
				CollectionOperation copyPolicy = CollectionOperation.DEFAULT;

				// More than one source, or a source that is the target itself, is offered as a
				// copy into self.
				if (sources.size() > 1) {
					copyPolicy = CollectionOperation.COPY_INTO_SELF;
				}
				// NOTE: is the source the target collection itself?
				if (n.getDatabaseName().equals(target.getDatabaseName()) &&
						n.getName().equals(target.getName()) &&
						target_connection.isSameConnection(n.getConnection())) {
					copyPolicy = CollectionOperation.COPY_INTO_SELF;
				}

				final CopyCollectionDialog dialog = new CopyCollectionDialog(this.getShell(), copyName, sources.size() > 1,
						sources.size() == 1, copyPolicy);
				dialog.setSourceAndTarget(source_connection, source_collection.getName(), n.getName(),
						target_connection, target_collection.getName(), target_bucketName);

				// GUARD: did user cancel?
				if (dialog.open() != Window.OK) {
					// A cancel ends the method, but copies already started for earlier sources
					// keep running.
					return;
				}
				target_action = dialog.getCopyMode();
				insert_method = dialog.getDocumentCopyMode();
				overwrite = dialog.isCopyIndices();

				// A new target is filled by appending under the name typed in the dialog, giving
				// clashing documents new ids; replacing the target overwrites existing documents.
				if (target_action == CollectionCopyMode.CREATE_NEW_TARGET) {
					actualTargetBucketName = dialog.getNewName();

					// a newly created target is filled like any other collection:
					// append, inserting with a new _id on clash
					insert_method = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
					target_action = CollectionCopyMode.APPEND;
				}

				// replacing the target overwrites existing documents
				else
				if (target_action == CollectionCopyMode.REPLACE_TARGET) {
					insert_method = InsertionMode.OVERWRITE_EXISTING;
				}

				// GUARD: should we cache user selection for the next items?
				if (!dialog.isApplyToAll()) {
					cachedParams = null;
				} else {
					// With apply-to-all, later sources skip the dialog and reuse these choices.
					cachedParams = new ExportParams(n, target_action, insert_method, actualTargetBucketName, overwrite);
				}

			}
			else {
				// reuse the cached user selection
				target_action = cachedParams.exportOptions;
				insert_method = cachedParams.exporter;
				overwrite = cachedParams.overwrite;
			}

			// prepare operation for tree
			final BackgroundOp op_copy = opController.newBuilder()
					.title("Copy Collection - ")
					.options(TaskOption.PROGRESS_IN_TITLE)
					.details(String.format("Source DB: %s @ %s", source_collection.getName(), source_connection.getSettings().getName()),
							String.format("Target DB: %s @ %s", target_collection.getName(), target_connection.getSettings().getName()))
					.build();

			// Kept in an array so the callbacks can update it; each source gets its own parent
			// operation with one step.
			final int[] progress = { 0, 1 };
			op_copy.setProgress(progress[0], progress[1]);

			// Success and error, the latter formatted by handleError, both count as one finished
			// step; the parent finishes when all are done, and the target database's tree is
			// refreshed on the UI thread.
			final Function<String, Void> opDone = s -> {
				SwtHelper.runOnUi(() -> {
					progress[0]++;
					if (progress[0] >= progress[1]) {
						op_copy.finish();
					} else {
						op_copy.setProgress(progress[0], progress[1]);
					}

					// update subtree in UI thread
					this.navigatorTree.refreshDatabase(target_collection);
				});
				return null;
			};
			final Consumer<Throwable> handleError = e -> opDone
					.apply(ExceptionFormatter.format(
							"",
							e));

			final BackgroundOp op_copyItem = opController.newBuilder()
					.parent(op_copy)

					// ui subtree refresh
					.onDone(opDone)

					// problem/error reporting
					.onError(handleError)

					// end user friendly source -> target names
					.title(n.getName() + " \u2192 " + actualTargetBucketName)
					.options(TaskOption.ADD_PROGRESS_AT_END)
					.build();


			// The copy mode becomes a replace flag, and the dialog's copy-indices choice is passed
			// last.
			final DocumentChange change = controller.getDocumentViewModel()
					.copyCollection(
							source_connection,
							source_collection.getName(),
							n.getName(),
							op_copyItem,
							target_connection,
							target_collection.getName(),
							actualTargetBucketName,
							insert_method,
							target_action == CollectionCopyMode.REPLACE_TARGET,
							overwrite);

			// The same change is registered with both the item and its parent operation.
			op_copyItem.addTask(change);
			op_copy.addTask(change);

			// The new operation is selected and the operations panel shown.
			taskTreeView.selectItem(op_copy);
			restoreOperations();
		}
	}

	/**
	 * Copy a list of collections into the target database.
	 *
	 * @param items Collections to copy
	 * @param target Target database node
	 * @param handleCopyIntoSelf Whether copying a collection onto itself is offered as copy into self, else as duplicate
	 *
	 * @return False if the user cancelled a dialog, otherwise true.
	 */
	private boolean copyCollectionsInto(final List items, final DatabaseNode target,
			final boolean handleCopyIntoSelf) {
		// GUARD: nothing to copy?
		if (items == null) {
			// Missing items, target or target connection count as done rather than cancelled.
			return true;
		}

		if (target == null) {
			return true;
		}

		if (target.getConnection() == null) {
			return true;
		}

		final List<ExportParams> exports = new ArrayList<>();

		final MongoConnection target_connection = target.getConnection();

		final List<String> existingNames = target_connection
				.listCollectionNames(target.getName(), true);

		// cache for state reuse on next copy selection
		CollectionCopyMode cachedTargetAction = CollectionCopyMode.APPEND;
		InsertionMode cachedInsertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
		boolean cachedOverwrite = true;

		boolean cacheUserSelection = false;

		for (int i = 0; i < items.size(); i++) {
			final CollectionItemNode n = (CollectionItemNode) items.get(i);

			CollectionCopyMode target_action = CollectionCopyMode.APPEND;
			InsertionMode insert_method = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
			boolean overwrite = true;
			// Items whose name does not clash keep it and are appended, clashing documents getting
			// new ids, without any dialog.
			String actualTargetBucketName = n.getName();

			// enter dialog flow when target already contains a collection with such name
			if (existingNames.contains(n.getName())) {
				// no cached user selection yet?
				if (!cacheUserSelection) {
					// actual source collection for loading documents
					final DatabaseNode source_collection = n.getDatabase();
					final MongoConnection source_connection = source_collection.getConnection();

					// find alternative copy name
					String copyName = "";
					// The proposed name avoids both the target's names and output names planned
					// for earlier items: with "a" and "Copy_of_a" in the target, "Copy(1)_of_a" is
					// proposed.
					for (int j = 0; j < Integer.MAX_VALUE; j++) {
						if (j == 0) {
							copyName = "Copy_of_" + n.getName();
						} else {
							copyName = String.format("Copy(%d)_of_%s", j, n.getName());
						}

						// is generated duplicate 'copyName' present in node children?
						boolean v = existingNames.contains(copyName);

						// also is generated duplicate 'copyName' present in export parameter cache?
						for (final ExportParams p : exports) {
							if (copyName.equals(p.outputName)) {
								v = true;
								break;
							}
						}

						// OK, copy name is acceptable, break loop
						if (!v) {
							break;
						}
					}

					// create dialog for user selection
					CollectionOperation copyPolicy = CollectionOperation.DEFAULT;

					// views can only be replaced
					if ((n instanceof ViewNode)) {
						copyPolicy = CollectionOperation.REPLACE_ONLY;
					}
					// NOTE: is the source collection in the target database?
					else if (n.getDatabaseName().equals(target.getName()) &&
							target_connection.isSameConnection(n.getConnection())) {
						if (handleCopyIntoSelf) {
							copyPolicy = CollectionOperation.COPY_INTO_SELF;
						} else {
							copyPolicy = CollectionOperation.DUPLICATE;
						}
					}

					// The third argument tells the dialog whether more items follow this one.
					final CopyCollectionDialog dialog = new CopyCollectionDialog(this.getShell(), copyName, i < items.size() - 1, true,
							copyPolicy);
					dialog.setSourceAndTarget(source_connection, source_collection.getName(), n.getName(),
							target_connection, target.getName(), n.getName());
					// A single item whose database object is the target starts in create-new mode.
					if ((items.size() == 1) && (source_collection == target)) {
						dialog.setCopyMode(CollectionCopyMode.CREATE_NEW_TARGET);
					}

					// GUARD: did user cancel?
					if (dialog.open() != Window.OK) {
						// A cancel returns false before any copy has started, since the operations
						// are created only after every choice is made.
						return false;
					}

					target_action = dialog.getCopyMode();
					insert_method = dialog.getDocumentCopyMode();
					overwrite = dialog.isCopyIndices();

					if (target_action == CollectionCopyMode.CREATE_NEW_TARGET) {
						actualTargetBucketName = dialog.getNewName();

						// a newly created target is filled like any other collection:
						// append, inserting with a new _id on clash
						insert_method = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
						target_action = CollectionCopyMode.APPEND;
					}
					// replacing the target overwrites existing documents
					else
					if (target_action == CollectionCopyMode.REPLACE_TARGET) {
						insert_method = InsertionMode.OVERWRITE_EXISTING;
					}

					// GUARD: should we cache user selection for the next items?
					if (!dialog.isApplyToAll()) {
						// do not use cache at all
					} else {
						// dialogs for next items will use same setting
						cacheUserSelection = true;

						cachedTargetAction = target_action;
						cachedInsertionMode = insert_method;
						cachedOverwrite = overwrite;
					}
				}
				else {
					// reuse the cached user selection
					target_action = cachedTargetAction;
					insert_method = cachedInsertionMode;
					overwrite = cachedOverwrite;
				}
			}

			// Every item, clashing or not, gets an entry, in item order.
			final ExportParams p = new ExportParams(n, target_action, insert_method, actualTargetBucketName, overwrite);
			exports.add(p);
		}

		// GUARD: run copy operations?
		if (exports.isEmpty()) {
			return true;
		}

		// create parent entry in operations tree
		final DatabaseNode source_collection = exports.get(0).collection.getDatabase();
		final MongoConnection source_connection = source_collection.getConnection();

		final BackgroundOp op_copy = opController.newBuilder()
				.title("Copy Collections - ")
				.options(TaskOption.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", source_collection.getName(), source_connection.getSettings().getName()),
						String.format("Target DB: %s @ %s", target.getName(), target_connection.getSettings().getName()))
				.build();

		// One step per item; the parent finishes when all have reported done or failed.
		final int[] progress = { 0, exports.size() };
		op_copy.setProgress(progress[0], progress[1]);

		// export all collections
		for (final ExportParams p : exports) {
			final Function<String, Void> opDone = s -> {
				SwtHelper.runOnUi(() -> {
					progress[0]++;
					if (progress[0] >= progress[1]) {
						op_copy.finish();
					} else {
						op_copy.setProgress(progress[0], progress[1]);
					}

					// update subtree in UI thread
					this.navigatorTree.refreshDatabase(target);
				});
				return null;
			};
			final Consumer<Throwable> handleError = e -> opDone
					.apply(ExceptionFormatter.format(
							"",
							e));

			final BackgroundOp op_copyItem = opController.newBuilder()
					.parent(op_copy)

					// ui subtree refresh
					.onDone(opDone)

					// problem/error reporting
					.onError(handleError)

					.title(p.collection.getName() + " \u2192 " + p.outputName)
					.options(TaskOption.ADD_PROGRESS_AT_END)
					.build();


			final DocumentChange change = controller.getDocumentViewModel()
					.copyCollection(
							source_connection,
							source_collection.getName(),
							p.collection.getName(),
							op_copyItem,
							target_connection,
							target.getName(),
							p.outputName,
							p.exporter,
							p.exportOptions == CollectionCopyMode.REPLACE_TARGET,
							p.overwrite);

			op_copyItem.addTask(change);
			op_copy.addTask(change);
		}

		// select operation on result tree / show task pane
		taskTreeView.selectItem(op_copy);
		restoreOperations();
		return true;
	}

	/**
	 * Pastes copied collections and views into the target database; the views follow only when
	 * the user did not cancel the collections.
	 */
	void pasteCollections(final List collections, final List views, final DatabaseNode target) {
		// Views are pasted only when the collection step was not cancelled.
		if (copyCollectionsInto(collections, target, true)) {
			copyViewsInto(views, target);
		}
	}

	/**
	 * Copy a list of views into the target database.
	 *
	 * @param views Views to copy
	 * @param target Target database node
	 */
	private void copyViewsInto(final List views, final DatabaseNode target) {
		// GUARD: are there any views in here?
		if (views == null) {
			return;
		}

		final List<ImportSource> exports = new ArrayList<>();

		final MongoConnection target_connection = target.getConnection();

		// Step 1/3) determine target name for each view
		for (final ViewNode n : (List<ViewNode>) views) {
			// A view whose name clashes with a collection, view or function in the target gets the
			// first free copy name, also skipping names planned for earlier views; there is no
			// dialog.
			String targetView = n.getName();
			final ImportSource options;

			// find alternative copy name
			if (target.hasCollectionOrView(n.getName()) || target.hasFunction(n.getName())) {
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0) {
						targetView = "Copy_of_" + n.getName();
					} else {
						targetView = String.format("Copy(%d)_of_%s", i, n.getName());
					}

					// is generated duplicate 'copyName' present in node children?
					boolean v = target.hasCollectionOrView(targetView) || target.hasFunction(targetView);

					// also is generated duplicate 'copyName' already taken by a previous view?
					for (final ImportSource p : exports) {
						if (targetView.equals(p.name)) {
							v = true;
							break;
						}
					}

					// OK, copy name is acceptable, break loop
					if (!v) {
						break;
					}
				}
			}

			options = new ImportSource(n, targetView);

			// enqueue single job within export job queue
			exports.add(options);
		}

		// GUARD: run copy operations?
		if (exports.isEmpty()) {
			return;
		}

		// Every view is read from the first view's database and connection.
		final DatabaseNode source_collection = exports.get(0).source.getDatabase();
		final MongoConnection source_connection = source_collection.getConnection();

		final BackgroundOp op_copy = opController.newBuilder()
				.title("Copy Views - ")
				.options(TaskOption.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", source_collection.getName(), source_connection.getSettings().getName()),
						String.format("Target DB: %s @ %s", target.getName(), target_connection.getSettings().getName()))
				.build();

		final int[] progress = { 0, exports.size() };
		op_copy.setProgress(progress[0], progress[1]);

		for (final ImportSource opt : exports) {

			final Function<String, Void> opDone = s -> {
				SwtHelper.runOnUi(() -> {
					progress[0]++;
					if (progress[0] >= progress[1]) {
						op_copy.finish();
					} else {
						op_copy.setProgress(progress[0], progress[1]);
					}

					// update subtree in UI thread
					this.navigatorTree.refreshDatabase(target);
				});
				return null;
			};
			final Consumer<Throwable> handleError = e -> opDone
					.apply(ExceptionFormatter.format(
							"",
							e));

			// View copies show indeterminate progress.
			final BackgroundOp op_copyItem = opController.newBuilder()
					.parent(op_copy)

					// ui subtree refresh
					.onDone(opDone)
					// problem/error reporting
					.onError(handleError)

					.title(opt.source.getName() + " \u2192 " + opt.name)
					.options(TaskOption.INDETERMINATE_PROGRESS, TaskOption.ADD_PROGRESS_AT_END)
					.build();


			// The argument order here is source connection, operation, target connection, then
			// source database and view, then target database and name.
			final DocumentChange change = controller.getDocumentViewModel()
					.copyViews(
							source_connection,
							op_copyItem,
							target_connection,
							source_collection.getName(),
							opt.source.getName(),
							target.getName(),
							opt.name);

			op_copyItem.addTask(change);
			op_copy.addTask(change);
		}

		// select operation on result tree / show task pane
		taskTreeView.selectItem(op_copy);
		restoreOperations();
	}

	void addViewFromCollection() {
		final TreeItem[] selection = navigatorTree.getSelection();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		final DatabaseNode collection;
		// A database, a folder's parent database or a collection's database is where the view will
		// be created.
		if (data instanceof DatabaseNode) {
			collection = (DatabaseNode) data;
		} else if (data instanceof TreeFolderNode) {
			collection = ((TreeFolderNode) data).getParentDatabase();
		} else if (data instanceof CollectionNode) {
			collection = ((CollectionNode) data).getDatabase();
		} else {	// no collection? get out of here!
			return;
		}

		final ViewCollectionDialog dlg = new ViewCollectionDialog(this.getShell(), collection.getConnection(), collection.getName(),
				"Add View",
				"Please enter the collection you want to create a view on:", false);

		// GUARD: did user cancel the dialog?
		if (dlg.open() != Window.OK) {
			return;
		}

		final List<String> names = dlg.getSelectedCollections();

		// NOTE: a view is created on exactly one collection
		if (names.size() != 1) {
			return;
		}

		// The view is created through createView, which applies the licence check again.
		this.createView(collection.getConnection(), collection.getName(), names.get(0));
	}

	void openAddCollection() {
		final TreeItem[] selection = navigatorTree.getSelection();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		final DatabaseNode collection;
		// Only a database or a folder node gives the target database.
		if (data instanceof DatabaseNode) {
			collection = (DatabaseNode) data;
		}
		else if (data instanceof TreeFolderNode) {
			collection = ((TreeFolderNode) data).getParentDatabase();
		} else {	// no collection? get out of here!
			return;
		}

		final AddCollectionDialog dlg = new AddCollectionDialog(this.getShell(),
				collection.getConnection(), collection.getName());
		if (dlg.open() != Window.OK) {
			return;
		}

		// The dialog's settings go unchanged to the controller, which creates the collection.
		this.controller.createCollection(
				collection,
				dlg.getCollectionName(),
				dlg.isCapped(),
				dlg.getMaxSize(),
				dlg.getMaxDocuments(),
				dlg.isAutoIndexId(),
				dlg.isUsePowerOf2(),
				dlg.getStorageEngineText(),
				dlg.getOptions(),
				dlg.getCollation());
	}

	public void closeConnectionTabs(final MongoConnection connection, final String databaseChoice) {
		// Nothing happens before the tree exists.
		if (this.navigatorTree == null) {
			return;
		}

		this.navigatorTree.closeConnectionTabs(connection, databaseChoice);
	}

	void addGridFsBucketItem() {
		final TreeItem[] selection = navigatorTree.getSelection();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		DatabaseNode collection = null;
		if (data instanceof DatabaseNode) {
			collection = (DatabaseNode) data;
		} else if (data instanceof TreeFolderNode) {
			collection = ((TreeFolderNode) data).getParentDatabase();
		}

		// External databases get no bucket.
		if ((collection == null) || collection.isExternal()) {
			return;
		}

		controller.addGridFsBucket(collection);
	}

	void addDatabaseItem() {
		final TreeItem[] selection = navigatorTree.getSelection();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();

		// Only a connection node can get a new database.
		if (data instanceof ConnectionNode) {
			final ConnectionNode n = (ConnectionNode) data;
			controller.createDatabase(n);
		}
	}

	void dropSelectedIndexes() {
		// An empty selection or any read-only item ends the method without dropping anything.
		final List selected = this.navigatorTree.getSelectedIndexes();

		// GUARD: nothing selected?
		if (selected.isEmpty()) {
			return;
		}

		// CHECK: any read-only items?
		if (OpenConnectionsTreeView.anyViewIsReadOnly(selected)) {
			return;
		}

		// delegate deletion to controller
		controller.dropIndexes(selected);
	}
}

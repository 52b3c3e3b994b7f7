/*
 * An SWT editor tab for building, running and saving MongoDB aggregation pipelines one stage at a
 * time. Two parallel lists, stages and stageTabs, hold the pipeline and one editor per stage, and
 * tab folder item i+1 shows stage i because item 0 is the Pipeline tab. Edits go through
 * insertStage, removeStage and moveStage, which renumber stageNum and call refreshAfterChange;
 * that rebuilds the query with buildQuery, redraws the flow view and regenerates the Query Code
 * tab. Runs open a cursor on a worker thread in executePipeline and hand it back to the UI thread,
 * keyed by a stamp in pendingRuns so that cancelled runs are dropped. The pipeline round-trips as
 * shell text through buildQueryText and loadScript, and as saved workspace state through
 * buildState and the state-restoring constructor.
 */
package t3.eldanex.aggregation;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Collation;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.CollationOptionsComposite;
import t3.eldanex.codegen.QueryCodePanel;
import t3.eldanex.dropdowns.DatabaseInfoDropDowns;
import t3.eldanex.dropdowns.DropDownsHost;
import t3.eldanex.history.HistoryItem;
import t3.eldanex.license.notice.NoticeKind;
import t3.utils.Action;
import t3.utils.DocumentConverter;
import t3.utils.DocumentType;
import t3.utils.ExceptionFormatter;
import t3.utils.AppLicense;
import t3.utils.FocusableControl;
import t3.utils.MongoStrings;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.ReportModel;
import t3.utils.ScriptException;
import t3.utils.TextUtils;
import t3.utils.ValueFormat;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.bson2.DocumentFactory;
import t3.utils.command.CommandResults;
import app.utils.connman.MongoConnection;
import app.utils.connman.ViewDefinition;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.Exportable;
import app.utils.queryplan.ExplainRequest;
import t3.utils.explain.ui.ExplainPanel;
import t3.utils.export.ExportRequest;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ClosableTabs;
import app.utils.gui.EditorLifecycle;
import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.json.DocumentParseException;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swtutil.SashPane;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.al.tabs.BaseTab;
import t3.utils.al.tabs.DockManager;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.history.ui.dialog.HistoryDialog;
import t3.utils.tools.history.ui.HistoryMode;
import t3.utils.tools.history.ui.ManagedTool;

public final class AggregationComposite extends BaseTab
		implements DropDownsHost, FocusableControl, Action, ReportModel, Exportable, ClosableTabs, EditorLifecycle
{
	private static final int              DEFAULT_INDEX    = 1;
	/**
	 * Title of the first tab; perform and updateToolbarState compare the selected tab's text with
	 * it to recognise the Pipeline tab.
	 */
	private static final String           pipelineTabTitle = "Pipeline";

	/**
	 * Set to STAGES when the tab folder activates or a stage is selected, and back to
	 * TOP_LEVEL_TAB by reset; isModified and isValid only page through the tab folder while it is
	 * STAGES.
	 */
	GuiConstants focusMode = GuiConstants.TOP_LEVEL_TAB;

	CTabItem                              pipelineTab;
	CTabItem                              explainTab;
	/**
	 * Ordered pipeline: the element at index i carries stageNum i+1, stageTabs holds its editor at
	 * the same index, and tab folder item i+1 shows it.
	 */
	List<Stage>                           stages           = new ArrayList<>();
	List<AggregationStageTab>             stageTabs        = new ArrayList<>();
	/**
	 * Bold and italic fonts for each stage tab item, created in createStageTab and disposed and
	 * removed with the item; having a key here is also how isStageTab recognises a stage tab.
	 */
	Map<CTabItem, Pair<Font, Font>>       stageTabFonts    = new HashMap<>();

	private DatabaseInfoDropDowns         queryEditor;
	// name of view if this is created from a saved view
	private String                        viewName;
	/**
	 * Shared by every editor: createHistoryButtons reassigns both stores from their singletons
	 * each time an editor is built.
	 */
	static AggregationHistoryStore        historyStore;
	static AggregationBookmarkStore       bookmarkStore;

	ToolItem 							  bookmarkItem;

	AppWindow                             appWindow;
	final TabContainer                    tabFolder;
	ToolItem                              addStageItem;
	private final boolean                 viewEditor;

	/**
	 * True while the editor creates a view that does not exist on the server yet; a successful
	 * create in saveViewDefinition clears it, and from then on saves update the view.
	 */
	boolean                               creatingView;

	Button                                allowDiskUseButton;
	ToolItem                              viewItem;

	protected SashPane                    splitter;
	private ToolItem                      duplicateItem;
	private ToolItem                      moveUpItem;
	private ToolItem                      moveDownItem;
	private ToolItem                      deleteItem;
	/**
	 * Mirrors the Allow disk use checkbox; buildAggregationOptions and buildQueryText read it, and
	 * syncDiskUseCheckbox pushes it back to the button after a load.
	 */
	boolean                               allowDiskUse;

	private String filePath = null;

	/**
	 * Returned by isSavedToFile and set by setSavedToFile; isDirty combines it with filePath, and
	 * setFilePath and onQueryChanged consult it.
	 */
	private boolean unsaved = false;
	private boolean modified = false;

	private ToolItem                  runItem;
	private AggregationPanel          resultsPanel;
	/**
	 * Query shown in the Query Code tab; it is replaced whenever buildQuery succeeds in
	 * refreshStageTabs or runPipeline, and its namespace follows the database and collection
	 * drop-downs.
	 */
	private AggregateQuery            resultsTarget;
	/**
	 * Set once explainPlan has shown a plan; setDirty(true) clears it, and perform clears it
	 * before explaining again.
	 */
	volatile boolean                        planRequested;
	/**
	 * Set by refreshResults after it shows the out-of-date notice; setDirty(true) clears it.
	 */
	volatile boolean                        resultsOutOfDate;
	private ExplainPanel      queryPlanner;

	private CollationOptionsComposite collationPanel;
	protected PipelineFlowView         pipelineView;
	protected PipelineOutputComposite         outputView;
	private TimerTask         pendingTask;
	/**
	 * Starts at -1 so the first stamp handed out by ++ is 0; every run in executePipeline and
	 * every view save takes the next stamp as its key in pendingRuns.
	 */
	private volatile int      executionCounter = -1;
	/**
	 * Maps each stamp to whether its outcome is still wanted: true when started, false after the
	 * user cancels. Worker threads and UI callbacks both remove entries, hence the concurrent map.
	 */
	private Map<Integer, Boolean> pendingRuns      = new ConcurrentHashMap<>();
	/**
	 * Extra sleep in milliseconds that the worker adds after opening the cursor; set from a system
	 * property in the constructor, and 0 adds none.
	 */
	private int               executionDelayMs;

	private static final String compositeTitle         = "AggregationComposite";

	/**
	 * The constructor builds the widgets and initialize runs before the editor is returned, so
	 * callers get it fully set up.
	 */
	public static AggregationComposite create(Composite parent, int style, boolean viewEditor, MongoConnection connection, String databaseName, String viewName, boolean isNew, AppWindow appWindow)
	{
		AggregationComposite composite = new AggregationComposite(parent,
																style, viewEditor, connection, databaseName, viewName, isNew, appWindow);
		composite.initialize();
		return composite;
	}

	/** A new editor for creating a view; the same as create. */
	public static AggregationComposite createForNewView(Composite parent, int style, boolean viewEditor, MongoConnection connection, String databaseName, String viewName, boolean isNew, AppWindow appWindow)
	{
		return create(parent, style, viewEditor, connection, databaseName, viewName, isNew, appWindow);
	}

	/**
	 * Opens an editor on an existing view definition, with the pipeline already loaded as stages.
	 */
	public static AggregationComposite createForView(Composite   parent,
																				  int         style,
																				  MongoConnection connection,
																				  String      databaseName,
																				  ViewDefinition  viewDefinition,
																				  AppWindow   appWindow)
	{
		AggregationComposite composite = new AggregationComposite(parent, style, connection,
																databaseName, viewDefinition, appWindow);
		composite.initialize();
		return composite;
	}

	/**
	 * Delegates with viewEditor true, the view's source collection as the collection and
	 * creatingView false. It then turns the view's pipeline into shell text and parses it back
	 * with the same parser used for script files, so the stages are built just as if a file had
	 * been opened.
	 */
	private AggregationComposite(Composite   parent,
								 int         style,
								 MongoConnection connection,
								 String      databaseName,
								 ViewDefinition  viewDefinition,
								 AppWindow   appWindow)
	{
		this(parent, style, true, connection, databaseName,
				viewDefinition.viewOn, false, appWindow);
		viewName = viewDefinition.name;
		String queryText = buildQueryFromConnection(viewDefinition);
		try
		{
			AggregateRequest request =
					new AggregationScriptParser(queryText).getAggregation();
			// applyQueryFile is called with false, so the drop-down also selects the collection
			// named in the parsed script.
			applyQueryFile(request, false);
		}
		catch (Exception e)
		{
			// A parse failure is only logged, which leaves the editor open with an empty pipeline.
			Logger.error(e, "Unable to parse default aggregate script.");
		}
		// applyQueryFile marks the editor dirty; clearing the flag here means a freshly opened
		// view does not ask to discard changes on close.
		setDirty(false);
	}

	private AggregationComposite(Composite   parent,
								 int         style,
								 boolean     viewEditor,
								 MongoConnection connection,
								 String      databaseName,
								 String      initialCollectionName,
								 boolean     creatingView,
								 AppWindow   appWindow)
	{
		super(parent, style, connection);
		this.viewEditor = viewEditor;
		this.creatingView = creatingView;
		// The listener is removed when the editor is disposed, so the tree view does not keep
		// calling a dead editor.
		AppWindow.current().getTreeView().addListener(this);
		addDisposeListener(e ->
		{
			AppWindow.current().getTreeView().removeListener(this);
		});
		this.appWindow = appWindow;

		setLayout(LayoutBuilder.create().margins(0, 0).build());
		// createCaption must run first because it assigns queryEditor, which the listeners,
		// buildQuery and the tab creators below rely on.
		createCaption(this, connection, databaseName,
					  initialCollectionName);
		createToolbar(this);
		Composite main = new Composite(this, SWT.NONE);
		main.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		main.setLayout(LayoutBuilder.create().margins(0, 0).build());
		tabFolder = new TabContainer(main, true);
		tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		tabFolder.setLayout(LayoutBuilder.create().margins(0, 0).build());
		// The Pipeline tab is added first so it sits at index 0; stage tabs are later inserted at
		// positions 1..n, ahead of Query Code, Explain and Options.
		pipelineTab = tabFolder
												   .addTab(pipelineTabTitle,
														   createPipelineTab(tabFolder));

		CTabItem queryTab =
									 tabFolder.addItem("Query Code", "The equivalent query code in the selected language.", createQueryCodeTab(tabFolder));

		explainTab = tabFolder
												   .addItem("Explain", "See query explanation", createExplainTab(tabFolder));
		tabFolder.addTab("Options",
							   createOptionsTab(tabFolder));
		tabFolder.addSelectionListener(new TabSelectionListener(this, queryTab));
		tabFolder.setSelection(0);
		// Runs with an empty pipeline, so the Query Code tab gets an empty aggregation and the
		// flow view shows its empty state.
		refreshStageTabs(0, true);
		tabFolder.addSelectionListener(new StagesModeAdapter(this));

		// Activating the tab folder puts focus handling into STAGES mode, so later page-traversal
		// requests move between its tabs.
		tabFolder.addListener(SWT.Activate,
				event ->
					{
						if (event.type == SWT.Activate)
							focusMode = GuiConstants.STAGES;
					});

		updateStageButtons();

		// read the delay from system properties
		if (System.getProperties().containsKey("3t.aggExecDelay"))
		{
			String value = TextUtils.asText(System
					.getProperty("3t.aggExecDelay"));
			try
			{
				executionDelayMs = Integer.parseInt(value);
			}
			catch (NumberFormatException nfe)
			{
				executionDelayMs = 0;
			}
		}

	}

	/**
	 * Rebuilds an editor from a saved state template; the connection is passed as null here and is
	 * applied later through the withConnection callback. Stages must be restored before stage tabs
	 * because restoreStageTabs pairs each saved tab with a stage by position.
	 */
	AggregationComposite(CompositeAggregationFactory item, StateParams ownr)
	{
		this((Composite)ownr.get("parent"),
			 (Integer)item.get("style"),
			 (Boolean)item.get("isViewEditor"),
			 null,
			 (String)item.get("database"),
			 (String)item.get("collectionOrView"),
			 (Boolean)item.get("creatingView"),
			 (AppWindow)ownr.get("appWindow"));

		if (item.get("viewName") != null)
		{
			this.viewName = (String)item.get("viewName");
		}
		this.restoreBaseState();
		// Copies the checkbox selection into the field after the base state restore, so the field
		// matches what the checkbox shows.
		this.allowDiskUse = this.allowDiskUseButton.getSelection();

		this.restoreBaseState();

		this.restoreStages(item);

		this.restoreStageTabs(item);

		this.withConnection(item, c ->
		{
			this.queryEditor.updateConnection(c);

			// With a connection available, each stage tab reruns its query and refills its
			// operator list.
			for (AggregationStageTab stageTab : stageTabs)
			{
				stageTab.runQuery();
				stageTab.populateOperators();
			}

			getParent().redraw();
		});

		try
		{
			// A missing or non-integer weight or tab index throws (for example when unboxing a
			// null Integer) and is caught below, which leaves the default 30/70 split and the
			// first tab selected.
			int[] weights = new int[2];
			weights[0] = (Integer)item.get("pipelineWeight");
			weights[1] = (Integer)item.get("outputWeight");
			this.splitter.setWeights(weights);
			int tabIndex = (Integer)item.get("selTabIdx");
			// The selection is applied only when the saved index names an existing tab; for
			// example, index 5 with 5 tabs is skipped.
			if ((tabIndex >= 0) && (tabIndex < this.tabFolder.getItemCount()))
			{
				this.tabFolder.setSelection(tabIndex);
				refreshResults();
				updateStageButtons();
			}
		}
		catch (Exception e)
		{
		}

	}

	@Override
	public void setOpenConnections(List connections)
	{
		// Guards against calls that arrive before createCaption has assigned the drop-downs.
		if (this.queryEditor == null) {
			return;
		}

		this.queryEditor.setOpenConnections(connections);
		setConnection(this.queryEditor.getConnection());
	}

	@Override
	public int refreshTab(MongoConnection connectionConfig, String query)
	{
		if (this.queryEditor == null) {
			return 0;
		}

		// The drop-downs decide the outcome; the title passed in is a fixed string, not the query
		// argument.
		final int result = this.queryEditor.refreshTab(connectionConfig, "Aggregation Editor");

		// A result of 1 only points the Query Code target at the current namespace; any other
		// result is treated as a query change, which marks the editor dirty and refreshes the
		// stages.
		if (result == 1)
		{
			this.resultsTarget.setNamespace(this.queryEditor.getDatabase(),
					this.queryEditor.getCollection());
		}
		else
		{
			onQueryChanged();
		}

		return result;
	}

	/**
	 * createOptionsTab calls this with 3.4 to decide whether the collation panel is built.
	 */
	public boolean onConnectionEvent(ServerVersion newVersion)
	{
		return super.matchesVersion(newVersion);
	}

	public boolean isViewEditor()
	{
		return this.viewEditor;
	}

	public boolean isCreatingView()
	{
		return this.creatingView;
	}

	/**
	 * Uses the last path component as the tab title, for example "/home/u/q/sales.js" gives
	 * "sales.js".
	 */
	public void setTabTitleFromPath(String filePath)
	{
		final String tabTitle = new File(filePath).getName();
		setTabTitle(tabTitle);
	}

	private void setTabTitle(String tabTitle)
	{
		// Finds the tab item hosting this editor; when there is none the title is left alone.
		final CTabItem item = SwtHelper.findTabItem(this);
		if (item != null)
			item.setText(tabTitle);
	}

	@Override
	public String getDatabaseName()
	{
		return this.queryEditor.getDatabase();
	}

	@Override
	public String getCollectionName()
	{
		return this.queryEditor.getCollection();
	}

	public String getViewName()
	{
		return this.viewName;
	}

	public void setViewName(String name)
	{
		this.viewName = name;
	}

	/**
	 * Picks the document view behind the selected tab: the pipeline output on the Pipeline tab,
	 * the active panel of a stage tab, otherwise null, which export reports as nothing to export.
	 */
	public DocsViewPanel getActiveResults()
	{
		final CTabItem selectedItem = this.tabFolder.getSelection();
		if (selectedItem == null) {
			return null;
		}

		if (selectedItem.getText().equals("Pipeline"))
		{
			return this.outputView.getOutputView();
		}
		else if (selectedItem.getControl() instanceof AggregationStageTab)
		{
			return ((AggregationStageTab)selectedItem.getControl()).getActiveDocument();
		}

		return null;
	}

	/**
	 * Maps the tab selection to a stage. With two stages the tabs are Pipeline, 1, 2, Query Code,
	 * Explain, Options: index 2 gives stages[1], while Query Code at index 3 becomes 2, which is
	 * not below the size, so it gives null.
	 */
	final Stage getSelectedStage()
	{
		// selection index of 0 = pipeline
		int selectionIndex = this.tabFolder.getSelectionIndex();

		if (selectionIndex == 0)
		{
			return this.pipelineView.getSelectedStage();
		}

		// Catches -1, which the tab folder returns when nothing is selected.
		if (selectionIndex < 1) {
			return null;
		}

		selectionIndex -= 1;
		if (selectionIndex < this.stages.size()) {
			return this.stages.get(selectionIndex);
		}

		return null;
	}

	/**
	 * Action behind the run command: it runs whatever the selected tab shows, whether the full
	 * pipeline, the active panel of a stage, the Query Code refresh or a fresh explain plan.
	 */
	@Override
	public void perform()
	{
		final CTabItem selectedItem = this.tabFolder.getSelection();
		if (selectedItem == null) {
			return;
		}
		if (selectedItem.getText().equals(pipelineTabTitle))
		{
			this.outputView.onOutputRequested();
		}
		else if (selectedItem.getControl() instanceof AggregationStageTab)
		{
			((AggregationStageTab)selectedItem.getControl()).runActivePanel();
		}
		else if (selectedItem.getControl() == this.resultsPanel)
		{
			refreshResults();
		}
		else if (selectedItem.getControl() == this.queryPlanner)
		{
			// Cleared before explaining so the Explain tab gets a new plan rather than counting as
			// already done.
			this.planRequested = false;
			explainPlan();
		}
	}

	/**
	 * Works out, from the selected tab, whether Save and Copy apply, and passes both to the app
	 * window. Save follows whether output exists and Copy whether results are shown; the Query
	 * Code and Explain tabs allow Save but not Copy.
	 */
	public void updateToolbarState()
	{
		if (isDisposed()) {
			return;
		}

		boolean enableSave = false;
		boolean enableCopy = false;
		final CTabItem selectedItem = this.tabFolder.getSelection();
		if (selectedItem == null) {
			enableSave = false;
			enableCopy = false;
		}
		else if (selectedItem.isDisposed())
		{
			// A disposed tab item returns without touching the app window's save state.
			return;
		}
		else if (selectedItem.getText().equals(pipelineTabTitle))
		{
			enableSave = this.outputView.hasExecuted();
			enableCopy = this.outputView.hasResults();
		}
		else if (selectedItem.getControl() instanceof AggregationStageTab)
		{
			final AggregationStageTab stageTab = (AggregationStageTab)selectedItem.getControl();
			enableSave = stageTab.isActivePanelReady();
			enableCopy = stageTab.isActiveShowingResults();
		}
		else if (selectedItem.getControl() == this.resultsPanel)
		{
			enableSave = true;
			enableCopy = false;
		}
		else if (selectedItem.getControl() == this.queryPlanner)
		{
			enableSave = true;
			enableCopy = false;
		}
		this.appWindow.setSaveState(getShell(), enableSave, enableCopy);
	}

	@Override
	public void export()
	{
		DocsViewPanel active = getActiveResults();
		if (!(active instanceof Exportable)) {
			MessageDialogs.showWarning(getShell(), "Export", "No exportable results");
		} else {
			// A result panel without a connection is given this editor's connection first so the
			// export can reach the server.
			if (active.getConnection() == null) {
				active.setConnection(getConnection());
			}
			((Exportable)active).export();
		}
	}

	@Override
	public void exportTo(ExportRequest request)
	{
		DocsViewPanel active = getActiveResults();
		if ((active instanceof Exportable)) {
			((Exportable)active).exportTo(request);
		}
		// Runs even when the selected tab had nothing to export.
		this.appWindow.restoreOperations();
	}

	/**
	 * Builds the top row: database and collection drop-downs, then history, bookmark, copy and
	 * paste buttons. Each drop-down listener marks the query changed, points the Query Code target
	 * at the new namespace and refreshes it; connection and database changes also recheck which
	 * stage operators the server supports, while a collection change does not.
	 */
	private void createCaption(Composite parent,
						   MongoConnection connection,
						   String databaseName,
						   String collectionName)
	{
		Composite caption = new Composite(parent, SWT.NONE);
		caption.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		caption.setLayout(LayoutBuilder.create().padding(0, 5, 0, 0).columns(2).build());
		this.queryEditor = DatabaseInfoDropDowns.open(caption,
															connection,
															databaseName,
															collectionName,
															ObjectKind.COLLECTION);
		this.queryEditor.addConnectionListener(() ->
											   {
												   setConnection(queryEditor.getConnection());
												   onQueryChanged();
												   this.resultsTarget.setNamespace(this.queryEditor.getDatabase(),
														   this.queryEditor.getCollection());
												   refreshResults();
												   revalidateStages();
											   });
		this.queryEditor.addDatabaseListener(() ->
											 {
												 onQueryChanged();
												 this.resultsTarget.setNamespace(this.queryEditor.getDatabase(),
														 this.queryEditor.getCollection());
												 refreshResults();
												 revalidateStages();
											 });
		this.queryEditor.addCollectionListener(() ->
											   {
												   onQueryChanged();
												   this.resultsTarget.setNamespace(this.queryEditor.getDatabase(),
														   this.queryEditor.getCollection());
												   refreshResults();
											   });

		// Copy and paste move the whole query as shell text through the clipboard, using copyQuery
		// and pasteQuery.
		ToolBar toolbar = new ToolBar(caption,
												SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		toolbar.setLayoutData(LayoutDataBuilder
												   .create()
												   .align(SWT.BEGINNING, SWT.CENTER)
												   .indent(0, 2)
												   .build());
		SwtHelper.createSpacerItem(toolbar, 16);

		createHistoryButtons(toolbar);

		ToolItem copyButton = new ToolItem(toolbar,
													 SWT.PUSH);
		copyButton.setImage(IconRegistry
												   .getIcon(IconKey.Copy));
		copyButton.setToolTipText("Copies the current aggregate query to the clipboard");
		copyButton.addSelectionListener(new CopyQueryAdapter(this));

		ToolItem pasteButton = new ToolItem(toolbar,
												  SWT.PUSH);
		pasteButton.setImage(IconRegistry
												 .getIcon(IconKey.Paste));
		pasteButton
				   .setToolTipText("Pastes an aggregate query from the clipboard");
		pasteButton.addSelectionListener(new PasteQueryAdapter(this));
	}

	/**
	 * Fetches the operators supported by the current server version, database and collection, has
	 * each stage tab rerun its query and narrow its operator list to them, then warns about stages
	 * that cannot run.
	 */
	private void revalidateStages()
	{
		MongoConnection connection = getConnection();
		final List<AggregationStage> compatibleOperators = AggregationStage
																		   .getCompatibleOperators(connection.getEffectiveVersion(),
																								   getDatabaseName(),
																								   getCollectionName());
		this.stageTabs.forEach(tab -> {
			tab.runQuery();
			tab.refreshOperators(compatibleOperators);
		});

		warnUnsupportedStages();
	}

	/**
	 * Collects the stage numbers whose operator is unknown or missing from the compatible list and
	 * shows one warning that lists them as a bracketed list such as [2, 4]; when every stage is
	 * supported no dialog appears.
	 */
	private void warnUnsupportedStages()
	{
		MongoConnection connection = getConnection();
		final List<AggregationStage> compatibleOperators = AggregationStage
																		   .getCompatibleOperators(connection.getEffectiveVersion(),
																								   getDatabaseName(),
																								   getCollectionName());
		final List<Integer> unsupported = new ArrayList<>();
		this.stages.forEach(stage -> {
			final AggregationStage opStage = AggregationStage
																   .fromOperatorName(stage.getOperator());
			if ((opStage == null) || (!compatibleOperators.contains(opStage)))
				unsupported.add(stage.stageNum);
		});
		if (unsupported.isEmpty())
			return;

		final String message = TextUtils.countLabel("Stage", unsupported.size())
						   + ": " + unsupported
						   + " cannot be executed in this server due to version. Please revise your pipeline.\n" + "For more details, https://docs.mongodb.com/manual/reference/operator/aggregation-pipeline/";
		MessageDialogs.showWarning(getShell(),
								  "Unsupported Stages",
								  message);
	}

	/**
	 * Always marks the editor dirty. While isSavedToFile is true it stops there; otherwise a
	 * script editor is retitled after the collection and every stage tab is refreshed from the
	 * first.
	 */
	private void onQueryChanged()
	{
		setDirty(true);
		if (isSavedToFile()) {
			return;
		}
		if (!isViewEditor()) {
			setTabTitle("Aggregation: " + this.queryEditor.getCollection());
		}
		refreshStageTabs(0, true);
	}

	/**
	 * Builds the main toolbar: open, a save drop-down whose items depend on whether this is a view
	 * editor, run, add-stage drop-down, duplicate, move up, move down, delete, then a filler label
	 * and a separate help toolbar on the right.
	 */
	private void createToolbar(Composite parent)
	{
		Composite controls = new Composite(parent, SWT.NONE);
		controls.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		controls.setLayout(LayoutBuilder.create().columns(5).margins(0, 0)
			   .padding(0, 5, 0, 3).build());

		ToolBar toolbar = new ToolBar(controls,
												SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		toolbar.setLayoutData(LayoutDataBuilder
												   .create()
												   .align(SWT.BEGINNING,
														  SWT.CENTER)
												   .indent(0,
														   Platform
																	   .isMac() ? 4 : 2)
												   .build());

		if (Platform.isMac())
		{
			toolbar.setForeground(Theme.getColor("text",
												  Display.getCurrent()
													 .getSystemColor(SWT.COLOR_BLACK)));
		}

		ToolItem loadButton = new ToolItem(toolbar,
												 SWT.PUSH);
		loadButton.setImage(IconRegistry
												  .getIcon(IconKey.Open));
		loadButton.setToolTipText("&Open an aggregate query");
		loadButton.addSelectionListener(new OpenQueryAdapter(this));

		// Script editors get a Save drop-down offering save, save as, and create a view from the
		// query.
		if (!isViewEditor())
		{
			Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
			addDisposeListener( e -> saveMenu.dispose());

			AcceleratorMenuItem menuUpdateScript = new AcceleratorMenuItem(saveMenu, SWT.PUSH);
			menuUpdateScript.setText("Save the current Aggregate Query");
			menuUpdateScript.addSelectionListener(new SaveQueryAdapter(this));

			AcceleratorMenuItem menuSaveAsScript = new AcceleratorMenuItem(saveMenu, SWT.PUSH);
			menuSaveAsScript.setText("Save the current Aggregate Query as...");
			menuSaveAsScript.addSelectionListener(new SaveQueryAsAdapter(this));

			AcceleratorMenuItem menuCreateView = new AcceleratorMenuItem(saveMenu, SWT.PUSH);
			menuCreateView.setImage(IconRegistry
													.getIcon(IconKey.ViewAdd));
			menuCreateView.setText("Create View from this Aggregate Query");
			menuCreateView.addSelectionListener(new CreateViewAdapter(this));

			ToolItem saveButton = new ToolItem(toolbar,
													 SWT.DROP_DOWN);
			saveButton.setImage(IconRegistry
													  .getIcon(IconKey.Save));
			saveButton.setToolTipText("Save the current Aggregate Query");
			saveButton.addSelectionListener(new DropDownSelectionListener(this, saveButton, toolbar, saveMenu));

			SwtHelper.createSpacerItem(toolbar, 16);
		}
		else
		{
			// View editors get a drop-down whose first item creates or updates the view;
			// MenuTextUpdater adjusts that item when the menu opens.
			Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
			addDisposeListener( e -> saveMenu.dispose());

			AcceleratorMenuItem menuUpdateView = new AcceleratorMenuItem(saveMenu, SWT.PUSH);
			menuUpdateView.setText("Create this view");
			menuUpdateView.addSelectionListener(new SaveThisViewListener(this));

			AcceleratorMenuItem menuSaveAsScript = new AcceleratorMenuItem(saveMenu, SWT.PUSH);
			menuSaveAsScript.setText("Save the current Aggregate Query as...");
			menuSaveAsScript.addSelectionListener(new SaveQueryAsAdapter(this));

			saveMenu.addMenuListener(new MenuTextUpdater(this, menuUpdateView));
			this.viewItem = new ToolItem(toolbar,
										  SWT.DROP_DOWN);
			this.viewItem.setImage(IconRegistry
													   .getIcon(IconKey.ViewAdd));
			// The label depends on whether the view is still being created or already exists on
			// the server.
			if (isCreatingView())
			{
				this.viewItem.setText("Create View");
				this.viewItem.setToolTipText("Creates a read-only view based on the current aggregate query");
				this.viewItem.setImage(IconRegistry
														   .getIcon(IconKey.ViewAdd));
			}
			else
			{
				setUpdateViewLabel();
				this.viewItem.setImage(IconRegistry
														   .getIcon(IconKey.ViewEdit));
			}
			this.viewItem.addSelectionListener(new DropdownSelectionAdapter(this, toolbar, saveMenu));

			SwtHelper.createSpacerItem(toolbar, 16);
		}

		runItem = new ToolItem(toolbar,
												  SWT.PUSH);
		runItem.setImage(IconRegistry
												 .getIcon(IconKey.Run));
		runItem.setToolTipText("Execute full pipeline (F5)");
		runItem.addSelectionListener(new ActionAdapter(this));
		SwtHelper.createSpacerItem(toolbar, 16);

		// The add-stage menu offers append, insert before and insert after; MenuStateUpdater sets
		// the state of the before and after items when the menu is shown.
		Menu stagesMenu = new Menu(getShell(),
								   SWT.POP_UP);
		addDisposeListener(e -> stagesMenu.dispose());
		final AcceleratorMenuItem pipelineAddStage = new AcceleratorMenuItem(stagesMenu, SWT.PUSH);
		pipelineAddStage.setText("&Add New Stage");
		pipelineAddStage.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'N');
		pipelineAddStage.addSelectionListener(new AddStageAtEndAdapter(this));
		final AcceleratorMenuItem pipelineAddStageBefore = new AcceleratorMenuItem(stagesMenu, SWT.PUSH);
		pipelineAddStageBefore.setText("Add New Stage &Before Selected Stage");
		pipelineAddStageBefore.addSelectionListener(new InsertBeforeAdapter(this));
		final AcceleratorMenuItem pipelineAddStageAfter = new AcceleratorMenuItem(stagesMenu, SWT.PUSH);
		pipelineAddStageAfter.setText("Add New Stage A&fter Selected Stage");
		pipelineAddStageAfter.addSelectionListener(new InsertAfterAdapter(this));

		addStageItem = new ToolItem(toolbar,
												   SWT.DROP_DOWN);
		addStageItem.setImage(IconRegistry
													  .getIcon(IconKey.Add));
		addStageItem.setToolTipText("Add a new stage to the pipeline");
		addStageItem.addSelectionListener(new AddStageDropdownAdapter(this, toolbar, stagesMenu));

		stagesMenu.addMenuListener(new MenuStateUpdater(this, pipelineAddStageBefore, pipelineAddStageAfter));

		SwtHelper.createSpacerItem(toolbar, 16);

		this.duplicateItem = new ToolItem(toolbar,
												 SWT.PUSH);
		this.duplicateItem.setImage(IconRegistry
														   .getIcon(IconKey.Duplicate));
		this.duplicateItem.setToolTipText("Duplicate the selected stage");
		this.duplicateItem.addSelectionListener(new EditStageAdapter(this));

		SwtHelper.createSpacerItem(toolbar, 16);
		this.moveUpItem = new ToolItem(toolbar, SWT.PUSH);
		this.moveUpItem.setImage(IconRegistry
													   .getIcon(IconKey.MoveUp));
		this.moveUpItem.setToolTipText("Move the selected stage up to earlier in the pipeline (" + SwtHelper.keyCodeToString(SWT.F8) + ")");
		this.moveUpItem.addSelectionListener(new MoveUpAdapter(this));
		this.moveDownItem = new ToolItem(toolbar, SWT.PUSH);
		this.moveDownItem.setImage(IconRegistry
														 .getIcon(IconKey.MoveDown));
		this.moveDownItem.setToolTipText("Move the selected stage down to later in the pipeline (" + SwtHelper.keyCodeToString(SWT.SHIFT + SWT.F8) + ")");
		this.moveDownItem.addSelectionListener(new MoveDownAdapter(this));

		SwtHelper.createSpacerItem(toolbar, 16);
		this.deleteItem = new ToolItem(toolbar,
												  SWT.PUSH);
		this.deleteItem.setImage(IconRegistry
														.getIcon(IconKey.Delete));
		this.deleteItem.setToolTipText("Delete the selected stage from the pipeline");
		this.deleteItem.addSelectionListener(new DeleteStageAdapter(this));

		SwtHelper.createSpacerItem(toolbar, 16);

		Label filler = new Label(controls,
												  SWT.NONE);
		filler
			  .setLayoutData(LayoutDataBuilder
												  .create()
												  .align(SWT.BEGINNING,
														 SWT.CENTER)
												  .grab(true, false)
												  .build());

		// Help sits in its own toolbar so the filler label can push it to the right edge.
		ToolBar helpToolbar = new ToolBar(controls,
													SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		helpToolbar.setLayoutData(LayoutDataBuilder
														   .create()
														   .align(SWT.BEGINNING,
																  SWT.CENTER)
														   .indent(0,
																   Platform
																			   .isMac() ? 4 : 2)
														   .build());
		if (Platform.isMac())
		{
			helpToolbar.setForeground(Theme.getColor("text",
													 Display.getCurrent()
															.getSystemColor(SWT.COLOR_BLACK)));
		}

		Menu helpMenu = new Menu(getShell(),
								 SWT.POP_UP);
		addDisposeListener(e -> helpMenu.dispose());

		MenuItem quickRefItem = new MenuItem(helpMenu, SWT.PUSH);
		quickRefItem.setText("&Operator Quick Reference");
		quickRefItem.addSelectionListener(new OpenDocsAdapter(this));

		MenuItem tutorialItem = new MenuItem(helpMenu, SWT.PUSH);
		tutorialItem.setText("&Aggregation Tutorial");
		tutorialItem.addSelectionListener(new OpenSupportAdapter(this));

		ToolItem helpButton = new ToolItem(helpToolbar,
												 SWT.DROP_DOWN);
		helpButton.setImage(IconRegistry
												  .getIcon(IconKey.Help));
		helpButton.setToolTipText("Show Aggregation Help");
		helpButton.addSelectionListener(new DropDownSelectionListener(this, helpButton, helpToolbar, helpMenu));
	}


	/**
	 * Relies on stageTabFonts, so a stage tab whose font yielded no font data, and therefore got
	 * no entry, is not recognised here.
	 */
	private boolean isStageTab(CTabItem item)
	{
		return this.stageTabFonts.containsKey(item);
	}

	private boolean isPipelineTab(CTabItem item)
	{
		return this.pipelineTab == item;
	}


	public void openHistory()
	{
		HistoryDialog dialog = createHistoryDialog(true);
		dialog.open();
	}

	/**
	 * Creates the history buttons.
	 */
	private void createHistoryButtons(ToolBar toolbar)
	{
		// Both stores are shared singletons; assigning them to the static fields here makes them
		// available to every editor once any editor has been built.
		historyStore = AggregationHistoryStore.getInstance();
		bookmarkStore = AggregationBookmarkStore.getInstance();

		Menu historyMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener( e -> historyMenu.dispose());
		MenuItem historyItem = new MenuItem(historyMenu, SWT.NONE);
		historyItem.setText("Aggregation History");
		historyItem.addSelectionListener(new ActionSelectionListener(this));
		MenuItem clearItem = new MenuItem(historyMenu, SWT.NONE);
		clearItem.setText("Clear Aggregation History");
		clearItem.addSelectionListener(new ClearHistoryListener(this));

		ToolItem historyButton = new ToolItem(toolbar, SWT.DROP_DOWN);
		historyButton.setImage(IconRegistry.getIcon(IconKey.History));
		historyButton.setToolTipText("Aggregation History");

		historyButton.addSelectionListener(new DropDownArrowListener(this, historyButton, toolbar, historyMenu));

		Menu bookmarkMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> bookmarkMenu.dispose());

		bookmarkMenu.addMenuListener(new BookmarkMenuShownListener(this, bookmarkMenu));

		bookmarkItem = new ToolItem(toolbar, SWT.DROP_DOWN);
		bookmarkItem.setToolTipText("Bookmark current aggregation pipeline");

		bookmarkItem.addSelectionListener(new BookmarkAdapter(this, toolbar, bookmarkMenu));

		// Sets the initial star icon according to whether the current query text is already
		// bookmarked.
		updateBookmarkIcon();
	}

	/**
	 * Only adds: when an identical pipeline is already bookmarked it shows that bookmark's name
	 * instead. The icon is refreshed either way.
	 */
	void toggleBookmark(final BookmarkedQuery item)
	{
		if (bookmarkStore.containsItem(item))
		{
			final HistoryItem bookmarkedItem = bookmarkStore.findItem(item);
			MessageDialogs.showInfo(getShell(),
								"Existing bookmark",
								"Given aggregation pipeline already bookmarked as '"
										+bookmarkedItem.getName()
										+ "'.");
		}
		else
		{
			addBookmark(item);
		}
		updateBookmarkIcon();
	}

	/**
	 * Keeps reopening the same name dialog while the user enters a blank name; Cancel ends the
	 * loop without saving. Surrounding whitespace is stripped, so "  top  " is stored as "top",
	 * and the timestamp is set when the bookmark is saved.
	 */
	private void addBookmark(BookmarkedQuery aggregateRequest)
	{
		final InputDialog dialog = new InputDialog(getShell(),
												   "Bookmark Query",
												   "Enter a name for this bookmark:",
												   "",
												   null);
		while (dialog.open() == Dialog.OK)
		{
			String name = Strings.nullToEmpty(dialog.getValue()).strip();
			if (name.isEmpty())
			{
				MessageDialogs.showInfo(getShell(),
									"Blank bookmark name",
									"Given aggregation pipeline bookmark name is blank, please enter a non-blank name.");
			}
			else
			{
				aggregateRequest.setName(name);
				aggregateRequest.setTimestamp(Instant.now());
				bookmarkStore.addItem(aggregateRequest );
			}
			// Leaves the loop once a non-blank name has been stored; a blank name goes back to the
			// dialog.
			if (!name.isEmpty())
				break;
		}
	}

	/**
	 * Creates a history dialog.
	 */
	HistoryDialog createHistoryDialog(final boolean history)
	{
		// The first callback loads the chosen entry into the editor, the second only refreshes the
		// star icon, and the last toggles a bookmark for BookmarkedQuery entries and ignores any
		// other item type.
		HistoryDialog dialog = new HistoryDialog(getShell(),
														   ManagedTool.AGGREGATION_EDITOR,
														   (history ? HistoryMode.HISTORY : HistoryMode
																						 .BOOKMARK),
														   Optional.empty(),
														   historyStore,
														   bookmarkStore,
														   item ->
														   {
															   restoreFromHistory(item);
															   updateBookmarkIcon();
														   },
														   v ->
														   {
															   updateBookmarkIcon();
														   },
														   null,
														   item ->
														   {
															   if (!(item instanceof BookmarkedQuery))
																   return;
															   toggleBookmark((BookmarkedQuery)item);
														   });
		return dialog;
	}

	final void restoreFromHistory(final HistoryItem item)
	{
		try
		{
			// Passing the manager tool's name as the source makes applyQuery describe it as the
			// history view and makes updateTabTitle treat it as having no file path.
			if (!loadScript(ManagedTool.AGGREGATION_EDITOR
										 .name(),
							  item.toString()))
				return;
			// The saved-to-file flag is cleared first because setFilePath ignores null while it is
			// set; afterwards the editor is detached from any file, so a later save cannot
			// overwrite the file it came from.
			setSavedToFile(false);
			setDirty(false);
			setFilePath(null);
		}
		catch (Exception sre)
		{
			reportError("Failed to use aggregation from history",
						new ScriptException(sre.getMessage(),
											sre.getCause(),
											item.toString()));
		}
		// Runs even when loading failed, so listeners still see the current state.
		refreshState();
	}

	final void updateBookmarkIcon()
	{
		// Compares a fresh BookmarkedQuery built from the current text with the store; the store
		// is null until some editor has created its history buttons.
		String currentAggregationText = buildQueryText();
		if (currentAggregationText.isEmpty() || bookmarkStore == null)
			return;
		BookmarkedQuery builtAggregation = new BookmarkedQuery(currentAggregationText, null);
		if (bookmarkStore.containsItem(builtAggregation))
		{
			bookmarkItem
					    .setImage(IconRegistry
													   .getIcon(IconKey.FavoriteSelected));
		}
		else
		{
			bookmarkItem.setImage(IconRegistry.getIcon(IconKey.Favorite));
		}
	}

	private void setUpdateViewLabel()
	{
		// Only view editors create viewItem, so in script editors this does nothing.
		if ((SwtHelper
								  .isWidgetNullOrDisposed(this.viewItem))) {
			return;
		}
		this.viewItem.setText("Update View");
		this.viewItem.setToolTipText("Updates the read-only view to use the current aggregate query");
	}

	/**
	 * stageNum is 1-based, so stage 2 of 3 calls moveStage(1, 2) and ends up last; the last stage,
	 * whose number equals the size, is not moved.
	 */
	void moveStageDown(Stage item, boolean cloneStage)
	{
		if (item.stageNum < this.stages.size())
			moveStage(item.stageNum - 1,
					  item.stageNum,
					  cloneStage);
	}

	/**
	 * Stage 3 calls moveStage(2, 0), which places it after index 0, that is at index 1; stage 2
	 * calls moveStage(1, -1) and becomes first. Stage 1 is not moved.
	 */
	void moveStageUp(Stage item, boolean cloneStage)
	{
		if (item.stageNum > 1)
			moveStage(item.stageNum - 1,
					  item.stageNum - 3,
					  cloneStage);
	}

	/**
	 * Removes the stage at fromIndex and reinserts it directly after the stage that was at
	 * toIndex, so -1 means the front. The stage's tab item is recreated at the new position with
	 * the same editor control, the affected stages are renumbered, and the stages are refreshed
	 * from the first changed position.
	 */
	void moveStage(int fromIndex, int toIndex, boolean cloneStage)
	{
		if (fromIndex == toIndex) {
			return;
		}

		if (fromIndex >= this.stages.size())
		{
			Logger.error("Trying to move non-existing stage entry");
			return;
		}

		// First index whose number can change: moving 2 to 0 gives min(2, 1) = 1, and moving 1 to
		// 2 gives min(1, 3) = 1.
		int unionStart = Math.min(fromIndex, toIndex + 1);

		// Redraw is suspended while a tab item is disposed and rebuilt, and the finally block
		// turns it back on even if a step throws.
		this.tabFolder.setRedraw(false);
		try
		{
			Stage item = this.stages.remove(fromIndex);
			AggregationStageTab tab = this.stageTabs.remove(fromIndex);
			// The tab item is one position right of the stage index because of the Pipeline tab;
			// its control is detached so the same editor can be attached to the recreated item.
			CTabItem stageTabItem = this.tabFolder.getItem(fromIndex + 1);
			stageTabItem.setControl(null);
			stageTabItem.dispose();

			// After the removal every later index shifts down by one, so a forward move targets
			// one slot less: moving 1 to 2 inserts at index 2, not 3.
			int index = toIndex + 1;
			if (toIndex > fromIndex) {
				index--;
			}
			this.stages.add(index, item);
			this.stageTabs.add(index, tab);
			final CTabItem newTabItem = createStageTab(index, item);
			newTabItem.setControl(tab);

			for (int i = unionStart;
				 i < this.stages.size();
				 i++)
			{
				// Renumbers from unionStart and updates both the editor's label and the tab text.
				this.stages.get(i).stageNum = (i + 1);
				this.stageTabs.get(i).updateStageLabel();
				updateStageLabel(i);
			}
			// Only when cloneStage is true does the moved stage's tab become selected.
			if (cloneStage) {
				selectStage(index);
			}
		}
		finally
		{
			this.tabFolder.setRedraw(true);
		}
		refreshAfterChange(unionStart);
		refreshState();
		setDirty(true);
	}

	private void setResultsTarget(AggregateQuery query)
	{
		this.resultsTarget = query;
	}

	void runPipeline()
	{
		// Logs the run, with the stage count and whether this is a view editor, before anything
		// executes.
		ConnectionLogger.INSTANCE.logExecutedEntirePipelineInAggregationScreen(this.stages.size(),
				  false, AppProperties.getInstance().getDefaultDocumentsView().toString(), this.viewEditor || this.creatingView);

		this.tabFolder.setSelection(0);

		int enabledStage;
		// Scans back from the end to find the last enabled stage; -1 means no stage is enabled.
		for (enabledStage = this.stages.size() - 1; (enabledStage >= 0) && (!this.stages.get(enabledStage).isEnabled()); enabledStage--) {
		}

		if (enabledStage < 0)
		{
			// With no enabled stage, an empty query runs, and the worker replaces it with a
			// match-all stage.
			runAllStages();
		}
		else
		{
			// Uses every enabled stage; a JSON error in any of them shows a dialog and returns
			// null, which ends the run here.
			AggregateQuery query = buildQuery(this.stages.size(), false, false);
			if (query == null) {
				return;
			}
			setResultsTarget(query);

			Stage stage = this.stages.get(enabledStage);
			// The last enabled stage is passed only for completeness, because in FullPipeline mode
			// results go to the output view and not to a stage tab.
			executePipeline(query, stage, ExecutionMode.FullPipeline);

			// History is recorded as soon as the run starts, but only when at least one stage is
			// enabled and the query was built.
			historyStore.addItem(new BookmarkedQuery(buildQueryText(), Instant
																			     .now()));
		}
	}

	final void explainPlan()
	{
		// The plan covers the enabled stages, just like a full run; the flag is set only when the
		// query was built.
		AggregateQuery query = buildQuery(this.stages.size(), false, false);
		if (query != null)
		{
			this.queryPlanner.showPlan(query, ExplainRequest.QUERY_PLANNER);
			this.planRequested = true;
		}
	}

	void runAllStages()
	{
		AggregateQuery query = buildQuery(0, false, false);
		if (query != null) {
			executePipeline(query, null, ExecutionMode.FullPipeline);
		}
	}

	/**
	 * Covers stages 0..index, and forceDisconnect keeps the stage at index even when disabled, so
	 * a disabled stage can still be previewed. For index 2 this means stages 0, 1 and 2, with the
	 * output sent to stage 2's tab.
	 */
	void runOutput(int index)
	{
		AggregateQuery query = buildQuery(index + 1, true, false);
		if (query != null)
		{
			Stage startStage = this.stages.get(index);
			executePipeline(query, startStage, ExecutionMode.Output);
		}
	}

	/**
	 * Covers only the stages before index, that is the documents entering it; for index 0 that is
	 * no stages, which runs as match-all.
	 */
	void runInput(int index)
	{
		AggregateQuery query = buildQuery(index, false, false);
		if (query != null) {
			executePipeline(query, this.stages.get(index), ExecutionMode.Input);
		}
	}

	private Composite createExplainPanel(Composite tabFolder)
	{
		this.queryPlanner = new ExplainPanel(tabFolder);
		return this.queryPlanner;
	}

	/**
	 * The Query Code tab is an AggregationPanel wrapping a QueryCodePanel; refreshResults later
	 * casts the wrapped control back to QueryCodePanel to generate the code.
	 */
	private AggregationPanel createResultsPanel(Composite parent)
	{
		final AggregationPanel resultsPanel = new AggregationPanel(parent);
		final QueryCodePanel compilerPanel = new QueryCodePanel(resultsPanel, SWT.NONE);
		compilerPanel
						.setLayout(LayoutBuilder
													   .createGrid()
													   .columns(1)
													   .equalColumns(false)
													   .margins(0, 0)
													   .spacing(0, 0)
													   .padding(0, 0, 0, 0)
													   .build());
		compilerPanel
			   .setLayoutData(LayoutDataBuilder
													   .createFill()
													   .align(SWT.FILL,
															  SWT.FILL)
													   .span(1, 1)
													   .grab(true, true)
													   .build());
		compilerPanel.setEditorLayoutData(LayoutDataBuilder
														   .createFill()
														   .align(SWT.FILL,
																  SWT.FILL)
														   .span(1, 1)
														   .grab(true, true)
														   .build());
		compilerPanel
			   .setLayoutData(LayoutDataBuilder
													   .create()
													   .grab(true, true)
													   .build());
		resultsPanel.setControl(compilerPanel);

		compilerPanel.createIntelliShellItem();

		return resultsPanel;
	}

	void refreshStageTabs(int fromIndex, boolean updateInput)
	{
		// allowError is true so invalid JSON typed mid-edit does not pop up dialogs; on a parse
		// error the previous target stays in place.
		final AggregateQuery target = buildQuery(this.stages.size(), false, true);
		if (target != null)
			setResultsTarget(target);
		this.outputView.setLoading(ExecutionMode.FullPipeline, false);
		// For example, with fromIndex 1 and four tabs, tab 1 resets its output (and its input when
		// updateInput is true) and tabs 2 and 3 reset both, because their data depends on the
		// changed stage.
		if (fromIndex < this.stageTabs.size())
		{
			this.stageTabs.get(fromIndex)
						  .setLoading(ExecutionMode.Output, false);
			if (updateInput) {
				this.stageTabs.get(fromIndex)
							  .setLoading(ExecutionMode.Input, false);
			}

			for (int i = fromIndex + 1; i < this.stageTabs.size(); i++)
			{
				this.stageTabs.get(i)
							  .setLoading(ExecutionMode.Input, false);
				this.stageTabs.get(i)
							  .setLoading(ExecutionMode.Output, false);
			}
		}
		refreshStageViewers();
		updateBookmarkIcon();
	}

	/**
	 * Regenerates the query code from resultsTarget in the last chosen language, then shows a
	 * dismissible notice that the results need a new run.
	 */
	final void refreshResults()
	{
		((QueryCodePanel)this.resultsPanel
														   .getControl()).setQueryAndGenerate(this.resultsTarget,
																							  true);
		((QueryCodePanel)this.resultsPanel
														   .getControl()).restoreLanguage();
		this.resultsPanel.getResultsView()
						 .showDismissibleWarning(NoticeKind.RESULTS_OUT_OF_DATE, "Run the pipeline to update the results.");
		this.resultsOutOfDate = true;
	}

	/**
	 * Starts a run on a worker thread and shows the outcome in the output view (FullPipeline) or
	 * in the triggering stage's tab (Input or Output). Each run gets a stamp in pendingRuns; the
	 * UI callback takes the entry out and acts only when it is still true, so a cancelled run or a
	 * disposed editor discards the late result.
	 */
	private void executePipeline(final AggregateQuery finalQuery,
								 final Stage triggeredStage,
								 final ExecutionMode mode)
	{
		try
		{
			final Display display = getDisplay();
			final int pendingIndex = ++this.executionCounter;
			this.pendingRuns.put(pendingIndex, true);
			final PipelineOutputListener target = (mode == ExecutionMode.FullPipeline) ? this.outputView : findStageTab(
					triggeredStage);
			// Stops when the triggering stage has no tab, before the run button is disabled or any
			// loading state is shown.
			if (target == null) {
				return;
			}
			if (mode == ExecutionMode.FullPipeline) {
				disableRunButton();
			}
			target.setLoading(mode, true);
			// The placeholder's cancel action confirms with the user, marks the stamp false so the
			// worker's result is dropped, clears the output and, for a full run, re-enables Run.
			target.showPlaceholder(mode, () -> {
				if (!SwtHelper.confirmCancelOperation(getShell())) {
					return;
				}
				this.pendingRuns.put(pendingIndex, false);
				target.clearOutput(mode);
				if (mode == ExecutionMode.FullPipeline) {
					enableRunButton();
				}
			});

			// Taken before the thread starts, so the reported duration includes thread start-up,
			// opening the cursor and any configured delay.
			final Instant construction = Instant.now();
			Runnable worker = () ->
			{
				try
				{
					// The editor may have closed before the thread ran; the entry is dropped and
					// nothing touches the widgets.
					if (isDisposed())
					{
						this.pendingRuns.remove(pendingIndex);
						return;
					}

					final MongoCollection<Document> collection = this.queryEditor
																			   .getConnection()
																			   .getDatabase(getDatabaseName())
																			   .getCollection(getCollectionName());
					// Copied into a new list so the placeholder stage never changes the query's
					// own stages; an empty pipeline becomes a single match on an empty filter,
					// which passes every document.
					final List<Document> bson = new LinkedList<>(finalQuery.getStages());
					if (bson.isEmpty()) {
						bson.add(new Document("$match", new Document()));
					}
					final AggregationOptions options = finalQuery.getOptions();
					// The cursor is opened here on the worker thread and handed to the target on
					// the UI thread.
					final MongoCursor<Document> result = AggregateQuery.applyOptions(collection.aggregate(bson), options)
																	   .iterator();

					if (this.executionDelayMs > 0) {
						Thread.sleep(this.executionDelayMs);
					}

					final Duration duration = Duration.between(construction, Instant
																					 .now());
					display.asyncExec(() ->
					{
						// remove returns null when the entry is already gone and false when the
						// run was cancelled; both cases skip the display.
						Boolean isStillPending = this.pendingRuns.remove(pendingIndex);

						if (isDisposed())
						{
							return;
						}
						if (null == isStillPending || !isStillPending
								.booleanValue())
						{
							return;
						}

						target.showResults(getConnection(),
										   result,
										   duration,
										   finalQuery,
										   mode);

						if (mode == ExecutionMode.FullPipeline)
							enableRunButton();
					});
				}
				catch (Exception e)
				{
					// Failures follow the same stamp check, so an error from a cancelled run shows
					// no dialog.
					display.asyncExec(() ->
					{
						Boolean isStillPending = this.pendingRuns.remove(pendingIndex);
						if (isDisposed())
						{
							return;
						}

						if (null == isStillPending || !isStillPending
								.booleanValue())
						{
							return;
						}

						MessageDialogs.showException(getShell(),
											 "Unable to execute aggregate",
											 "The following error occurred while attempting to execute the aggregate query",
											 e);

						target.clearOutput(mode);
						if (mode == ExecutionMode.FullPipeline)
							enableRunButton();
					});
				}
			};

			Thread workerThread = new NamedThread(worker,
													   "AggregationComposite::showResults");

			workerThread.start();
		}
		catch (Throwable e)
		{
			Logger.warn(e);
			MessageDialogs
					  .showException(getShell(),
								 "Unable to execute query",
								 "Unable to execute query",
								 e);
		}
	}

	AggregationStageTab findStageTab(Stage item)
	{
		if (item == null) {
			return null;
		}
		for (AggregationStageTab tab : this.stageTabs) {
			// Compares by identity, so only the tab built for this exact Stage object matches.
			if (tab.stage == item) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the editor from an already built AggregateQuery: options first, then one stage per
	 * pipeline document, taking the document's first key as the operator and its value, turned
	 * into JSON, as the specification.
	 */
	private void loadQuery(AggregateQuery query)
	{
		// Disk use falls back to false unless the query's options say otherwise; a query without a
		// collation leaves the collation panel as it was.
		this.allowDiskUse = false;
		AggregationOptions options = query.getOptions();
		Boolean useDisk = options.getAllowDiskUse();
		if (useDisk != null) {
			this.allowDiskUse = useDisk.booleanValue();
		}
		if (this.collationPanel != null)
		{
			Collation collation = options.getCollation();
			if (collation != null)
			{
				this.collationPanel.setCollationDocument(Document.parse(collation.asDocument()
																		 .toJson()));
			}
		}

		clearStages();

		final DocumentFactory jsonWriter = new DocumentFactory();

		for (final Document stage : query.getStages())
		{
			final Iterator<String> iterator = stage.keySet()
												   .iterator();
			// A pipeline document with no keys is skipped, so stage numbers stay consecutive.
			if (!iterator.hasNext())
				continue;
			String operator = iterator.next();
			Object bodyObject = stage.get(operator);
			String definition = jsonWriter.toJson(bodyObject);
			final AggregationStage opStage = AggregationStage
																   .fromOperatorName(operator);
			// A body identical to the operator's template text is flagged as still needing the
			// user's edit; unknown operators are never flagged.
			boolean requiresUpdate = opStage != null
							   ? opStage.isTemplateDescription(definition)
							   : false;
			Stage item = Stage.create(this.stages.size() + 1,
												operator,
												definition,
												requiresUpdate,
												true,
												false);
			this.stages.add(item);
			AggregationStageTab tab = AggregationStageTab.create(this.tabFolder,
														  this,
														  item);
			insertStageTab(tab);
		}
		refreshAfterChange(0);
		syncDiskUseCheckbox();
		refreshState();
	}

	/**
	 * Replaces the pipeline with the stages and options of a parsed script. When clearCollection
	 * is false the drop-down also switches to the collection named in the script; when it is true
	 * the current collection is kept.
	 */
	private void applyQueryFile(AggregateRequest request,
								boolean clearCollection)
	{
		Map<String, Object> optionsMap = request.getOptions();
		if (optionsMap.containsKey("cursor")) {
			Object cursor = optionsMap.get("cursor");
			if ((cursor instanceof Map) && ((Map)cursor).containsKey("batchSize"))
			{
			}
		}

		boolean useDiskUse = false;
		// Parsed as text with Boolean.parseBoolean, so "true" in any case enables disk use and any
		// other value disables it.
		if (optionsMap.containsKey("allowDiskUse")) {
			useDiskUse = Boolean.parseBoolean(TextUtils.asText(optionsMap
																 .get("allowDiskUse")));
		}
		if ((this.collationPanel != null) && (optionsMap.containsKey("collation"))) {
			// The collation map from the script is turned into JSON with Gson and parsed into a
			// Document for the panel.
			this.collationPanel.setCollationDocument(Document
													 .parse(new Gson().toJson(optionsMap
														 .get("collation"))));
		}
		// Redraw is off while the tabs are rebuilt and is restored in the finally block even if a
		// step throws.
		setRedraw(false);
		try
		{
			clearStages();
			for (Stage stage : request.getStages())
			{
				// Stages from the parser are renumbered 1..n in order, whatever numbers they
				// carried.
				stage.stageNum = this.stages.size() + 1;
				this.stages.add(stage);
				insertStageTab(AggregationStageTab.create(this.tabFolder,
														  this,
														  stage));
			}
			setDirty(true);
			if (this.tabFolder.getSelection() == this.explainTab) {
				explainPlan();
			}
			if (!clearCollection) {
				this.queryEditor.selectCollection(request.getName());
			}
			refreshAfterChange(0);
			this.allowDiskUse = useDiskUse;
			syncDiskUseCheckbox();
		}
		finally
		{
			setRedraw(true);
		}
		refreshState();
	}

	/**
	 * Chooses how to save: a view being created asks for a name; a script editor asks whether to
	 * update the view named by getViewName, create a new one or cancel; an editor on an existing
	 * view updates it in place under the same name.
	 */
	void saveViewDefinition()
	{
		if (this.creatingView)
		{
			saveViewDefinition(true, this.viewEditor, false);
		}
		else if (!this.viewEditor)
		{
			int result = MessageDialogs
											.open(getShell(),
													   "Create View",
													   "Update previous view '"
															   + getViewName()
															   + "' ?",
													   3,
													   new String[]{
															   "Update View",
															   "Create New View",
															   "Cancel"},
													   0);

			// Update keeps the current view name and drops the existing view first; Create New
			// View asks for a name; Cancel, or closing the dialog, does nothing.
			if (result == 0)
				saveViewDefinition(false, false, true);
			else if (result == 1)
				saveViewDefinition(true, false, false);
		}
		else
		{
			saveViewDefinition(false, true, true);
		}
	}


	/**
	 * Creates or replaces a view named from the dialog or from getViewName, on the currently
	 * selected collection, using the enabled stages and any valid collation. The server work runs
	 * on a worker thread; failures show a dialog only while the stamp is still pending, and
	 * success updates the app window's tree and this editor's title on the UI thread.
	 */
	private void saveViewDefinition(boolean showDialog, boolean removeExisting, boolean createOrUpdateView)
	{
		String source = this.queryEditor.getCollection();
		String viewNameInput;
		if (!showDialog)
		{
			viewNameInput = getViewName();
		}
		else
		{
			InputDialog dialog = new InputDialog(this.appWindow
												   .getShell(),
												 "Create View",
												 "Enter view name:",
												 source + "_view",
												 null);

			// A result other than Dialog.OK means the dialog was cancelled.
			if (dialog.open() != Dialog.OK)
				return;
			viewNameInput = dialog.getValue();
		}
		final String viewName = viewNameInput;

		final Display display = getDisplay();
		final Shell shell = getShell();
		final int execStamp = ++this.executionCounter;
		this.pendingRuns.put(execStamp, true);
		// allowError is true, so a stage with invalid JSON returns null without a dialog and
		// nothing is saved.
		final AggregateQuery aggregation = buildQuery(this.stages.size(), false, true);
		if (aggregation == null)
		{
			return;
		}
		// The stage documents are copied here on the UI thread before the worker starts.
		final ArrayList<Document> pipeline = new ArrayList<>(aggregation.getStages());
		Runnable task = () ->
		{
			final ViewDefinition viewDefinition = new ViewDefinition();
			viewDefinition.name = viewName;
			viewDefinition.viewOn = source;
			viewDefinition.pipeline = pipeline;
			if (this.collationPanel != null) {
				this.collationPanel.getValidatedDocument()
								   .ifPresent(value -> viewDefinition.options
											  .put("collation", value));
			}
			try
			{
				if (!this.queryEditor.getConnection()
									.isEffectiveVersionOrLater(ServerVersion
															   .of(3, 4)))
				{
				}
				MongoDatabase database = this.queryEditor.getConnection()
														 .getDatabase(getDatabaseName());
				if (createOrUpdateView) {
					try {
						// A failed drop is only logged; the create command is still attempted.
						database.getCollection(viewName).drop();
					} catch (Exception e) {
						Logger.error(e);
					}
				}

				final Document command = new Document().append("create",
															viewName)
													   .append("viewOn",
															   source)
													   .append("pipeline",
															   pipeline);
				if (this.collationPanel != null) {
					this.collationPanel.getValidatedDocument()
									   .ifPresent(value -> command.put("collation", value));
				}
				// A reply the server marks as not ok is turned into an exception carrying its
				// error text, so it takes the same failure path as a thrown error.
				Document result = database.runCommand(command);
				if (!CommandResults.isOk(result))
					throw new Exception(DocumentConverter.toErrorText(result));
			}
			catch (Exception e1)
			{
				// The entry is removed before the display checks, so it is gone even when no
				// dialog can be shown.
				Boolean isStillPending = this.pendingRuns.remove(execStamp);
				if (display.isDisposed())
				{
					return;
				}
				display.asyncExec(() ->
				{
					if (isDisposed())
						return;
					if (shell.isDisposed()) {
						return;
					}
					if ((isStillPending == null)
							   || (!isStillPending.booleanValue())) {
						return;
					}

					MessageDialogs.showInfo(shell,
											this.viewEditor ? "Update View"
															: "Create View",
											"Could not "
													+ (this.viewEditor ? "update"
																	   : "create")
													+ " view:\n\n"
													+ e1.getMessage());
				});
				return;
			}

			this.pendingRuns.remove(execStamp);
			if (display.isDisposed())
				return;
			display.asyncExec(() ->
			{
				if (this.creatingView)
				{
					// A newly created view is added to the app window; otherwise the existing
					// entry is updated, and removeExisting is passed through.
					this.appWindow
								.addViewItem(DockManager.getAreaFor(shell),
											 getConnection(),
											 getDatabaseName(),
											 viewDefinition,
											 true);
				}
				else
				{
					this.appWindow
								.updateView(DockManager.getAreaFor(shell),
											getConnection(),
											getDatabaseName(),
											viewDefinition,
											removeExisting);
				}
				if (isDisposed())
					return;
				setViewName(viewName);
				if (this.viewEditor) {
					setUpdateViewLabel();
					CTabItem tab = SwtHelper.findTabItem(this);
					if (tab != null)
						tab.setText("View: " + viewName);
				}
				// Once the view exists, later saves take the update path.
				this.creatingView = false;
				// No success message is shown when removeExisting is true.
				if (!removeExisting)
				{
					MessageDialogs.showInfo(getShell(),
											"View Creation",
											"View '"
													+ viewName
													+ "' successfully "
													+ (createOrUpdateView
														? "updated"
														: "created"));
				}
			});
			// Runs on the worker thread after the UI update has been queued.
			setDirty(false);
		};

		new NamedThread(task,
							 "AggregationComposite:executePipelineWorker").start();
	}



	public void addStageAtEnd()
	{
		// Stage numbers are 1-based, so size+1 places the new stage after the last one.
		addStage(this.stages.size() + 1);
	}

	public void addStage(int index)
	{
		insertStage(index, null);
	}

	/**
	 * Inserts a new stage at a 1-based position: a fresh match stage from the server's template,
	 * or a copy of copiedStage with its operator, specification and flags. The position goes
	 * through Stage.toIndex and is clamped to 0..size, so with 3 stages any larger result appends
	 * at index 3.
	 */
	private void insertStage(int stageNumber, Stage copiedStage)
	{
		int index = Math.min(Math.max(Stage.toIndex(stageNumber), 0), this.stages
																						 .size());

		Stage item;
		if (copiedStage == null)
		{
			final AggregationStage operator = AggregationStage.MATCH;
			final String definition = operator
												   .getTemplateDescription(getConnection().getEffectiveVersion(),
																		   getDatabaseName(),
																		   getCollectionName());
			item = Stage.create(index + 1,
												operator.getOperatorName(),
												definition,
												true,
												true,
												false);
			// Marks the new stage as still holding template text.
			item.setSpecificationTemplate(true);
		}
		else
		{
			item = Stage.create(index + 1,
												copiedStage
																   .getOperator(),
												copiedStage
																	   .getSpecification(),
												copiedStage
																	   .isSpecificationTemplate(),
												copiedStage.isEnabled(),
												copiedStage
																	   .isFailedRestore());
		}
		this.stages.add(index, item);
		AggregationStageTab tab = AggregationStageTab.create(this.tabFolder,
													  this,
													  item);
		insertStageTab(tab);
		// Refreshes from the new stage's index, since it and every later stage now see different
		// input.
		refreshAfterChange(tab.stage.getIndex());
		setDirty(true);
		selectStage(index);
		refreshState();
	}

	/**
	 * Precondition: the tab's stage is already in stages at its index. The tab goes into stageTabs
	 * at that index, its tab item is created, and each later stage is renumbered up by one;
	 * inserting at index 1 into stages 1, 2, 3 gives the new stage 2 and turns the old 2 and 3
	 * into 3 and 4.
	 */
	private void insertStageTab(AggregationStageTab tab)
	{
		int index = tab.stage.getIndex();
		CTabItem item = createStageTab(index, tab.stage);
		this.stageTabs.add(index, tab);
		item.setControl(tab);
		int stagesCount = this.stages.size();
		// Appends done by loaders put the stage at the end, so this loop does not run for them.
		for (int i = index + 1; i < stagesCount; i++)
		{
			this.stages.get(i).stageNum += 1;
			this.stageTabs.get(i).updateStageLabel();
			updateStageLabel(i);
		}
		updateStageLabel(index);
	}

	void updateStageLabel(int index)
	{
		Stage item = this.stages.get(index);
		// Tab text is the number and operator, for example "2: $match", at folder position
		// index+1.
		this.tabFolder.getItem(index + 1).setText(item.stageNum + ": " + item
																					   .getOperator());
	}

	public void insertStageAfter(Stage item)
	{
		// Places a copy of the stage directly after it.
		insertStage(item.getStageNum() + 1, item);
	}

	/**
	 * Callers pass the zero-based index of the first affected stage; that stage's tab and all
	 * later ones reset their state, then the flow view, toolbar buttons and Query Code are
	 * refreshed.
	 */
	public void refreshAfterChange(int stageNumber)
	{
		refreshStageTabs(stageNumber, true);
		refreshStageViewers();
		updateStageButtons();
		refreshResults();
	}

	public void updateStageButtons()
	{
		final Stage selectedStage = getSelectedStage();
		final CTabItem item = this.tabFolder.getSelection();
		// On Query Code, Explain and Options every stage button is disabled.
		if (!isPipelineTab(item) && !isStageTab(item))
		{
			this.moveUpItem.setEnabled(false);
			this.moveDownItem.setEnabled(false);
			this.duplicateItem.setEnabled(false);
			this.deleteItem.setEnabled(false);
		}
		else
		{

			// Move up is off for stage 1 and move down is off for the last stage (stageNum equals
			// the tab count); duplicate and delete only need a selected stage.
			this.moveUpItem.setEnabled(selectedStage != null && selectedStage.stageNum != 1);
			this.moveDownItem.setEnabled(selectedStage != null && selectedStage.stageNum < this.stageTabs
																											 .size());
			this.duplicateItem.setEnabled(selectedStage != null);
			this.deleteItem.setEnabled(selectedStage != null);
		}
	}

	/**
	 * Creates the folder item at index+1 labelled with the stage number and operator. Enabled
	 * stages use a bold font and disabled ones an italic font, and both fonts are disposed with
	 * the item.
	 */
	private CTabItem createStageTab(int index, Stage item)
	{
		final CTabItem tabItem = SwtHelper.createTabItemWithStyle(this.tabFolder, SWT.NONE, index + 1);
		tabItem.setText(item.stageNum + ": " + item.getOperator());
		tabItem.setShowClose(false);
		tabItem.setToolTipText("Edit stage details");

		FontData[] fd = tabItem.getFont()
								.getFontData();
		// Fonts are created only when the item's font has font data; without it the item is not
		// registered in stageTabFonts.
		if (fd.length > 0)
		{
			Font bold = new Font(Display.getDefault(),
								 fd[0].getName(),
								 fd[0].getHeight(),
								 SWT.BOLD);
			Font regular = new Font(Display.getDefault(),
											  fd[0].getName(),
											  fd[0].getHeight(),
											  SWT.ITALIC);

			this.stageTabFonts.put(tabItem, new Pair<>(bold, regular));

			tabItem.setFont(item.isEnabled() ? bold : regular);
			tabItem.addDisposeListener(ev -> {
				bold.dispose();
				regular.dispose();
				this.stageTabFonts.remove(tabItem);
			});
		}

		return tabItem;
	}

	void setStageEnabled(Stage stage, boolean enabled)
	{
		// Setting the current value does nothing, not even marking the editor dirty.
		if (stage.isEnabled() == enabled) {
			return;
		}
		stage.setEnabled(enabled);

		setDirty(true);
		// Resets the tabs from the following stage onward, whose input changes when this stage is
		// skipped or included.
		refreshStageTabs(stage.getIndex() + 1, true);

		// The font is swapped to show the new state, bold for enabled and italic for disabled.
		CTabItem sItem = this.tabFolder.getItem(stage.getIndex() + 1);
		Pair<Font, Font> fonts = this.stageTabFonts.get(sItem);
		if (fonts != null) {
			sItem.setFont(enabled ? fonts.getFirst() : fonts.getSecond());
		}
		refreshStageViewers();
		refreshState();
	}

	/**
	 * Removes the stage and its editor, disposes its tab item and renumbers the stages after it
	 * down by one.
	 */
	public void removeStage(Stage stage, boolean selectAnother)
	{
		this.stages.remove(stage.getIndex());
		this.stageTabs.remove(stage.getIndex());
		// Before renumbering, stageNum equals index+1, which is exactly the stage's tab position.
		this.tabFolder.getItem(stage.stageNum).dispose();
		int i = stage.getIndex();
		for (int stagesCount = this.stages.size();
			 i < stagesCount;
			 i++)
		{
			this.stages.get(i).stageNum -= 1;
			this.stageTabs.get(i).updateStageLabel();
			updateStageLabel(i);
		}
		if ((selectAnother) && (!this.stages.isEmpty())) {
			// Selects the stage now at the removed index, or the new last one; removing stage 3 of
			// 3 selects index 1.
			selectStage(stage.getIndex() < this.stages.size() ? stage.getIndex() : this.stages
																								 .size() - 1);
		}
		setDirty(true);
		refreshAfterChange(stage.getIndex());

		refreshState();
	}

	/**
	 * Disposes the stage tab items, clears both lists and refreshes; if the Explain tab is
	 * showing, it is explained again for the empty pipeline.
	 */
	private void clearStages()
	{
		for (int i = 0;
			 i < this.stageTabs.size();
			 i++) {
			// Item 1 is disposed each time because the next stage tab moves into that slot; the
			// count is fixed by stageTabs, which this loop does not change.
			this.tabFolder.getItem(1).dispose();
		}
		this.stages.clear();
		this.stageTabs.clear();
		refreshAfterChange(0);
		if (this.tabFolder.getSelection() == this.explainTab) {
			explainPlan();
		}

		refreshState();
	}

	public void syncDiskUseCheckbox()
	{
		this.allowDiskUseButton.setSelection(this.allowDiskUse);
	}

	/**
	 * Serialises the pipeline as shell script text: disabled stages as a commented array assigned
	 * to a fixed marker variable, then db.getCollection("name").aggregate( with the enabled stages
	 * in an array, an options object when disk use is on or the collation panel exists, a trailing
	 * signature comment with the application version, and ");".
	 */
	final String buildQueryText()
	{
		StringBuilder query = new StringBuilder();

		final List<Stage> disabledStages = stages.stream()
													 .filter(stage -> !stage.isEnabled())
													 .collect(Collectors.toList());
		if (!disabledStages.isEmpty())
		{
			query.append("// Stages that have been excluded from the aggregation pipeline query\n");
			query.append("__3tsoftwarelabs_disabled_aggregation_stages");
			query.append(" = [");
			disabledStages.forEach(stage -> {
				// Each disabled stage is written as an object with its stage number and its
				// operator and body under source, for example stage: 2, source: { $sort: ... }.
				query.append("\n\n\t{\n").append("\t\t// Stage ").append(stage.stageNum)
					 .append(" - excluded").append("\n").append("\t\t").append("stage")
					 .append(": ").append(stage.stageNum).append(",")
					 .append("  ").append("source").append(": {\n\t\t\t");
				query.append(stage.getOperator()).append(": ");
				appendStageBody(query, stage);
				query.append("\t\t}\n\t}").append(",");
			});
			query.append("\n").append("]\n\n");
		}
		final List<Stage> enabledStages = stages.stream()
													.filter(stage -> stage.isEnabled())
													.collect(Collectors.toList());
		final boolean noneEnabled = enabledStages.isEmpty();
		query.append(getCollectionReference(this.queryEditor.getCollection()));
		// With no enabled stage the opening bracket is left out here; the options or closing
		// branch below then supplies "[ ]" or nothing.
		query.append(".aggregate(\n\n").append(noneEnabled ? "" : "\t// Pipeline\n\t[");
		enabledStages.forEach(stage -> {
			query.append("\n").append("\t\t// Stage ").append(stage.stageNum)
				 .append("\n");
			query.append("\t\t").append("{\n").append("\t\t\t").append(stage
																				 .getOperator())
				 .append(": ");
			appendStageBody(query, stage);
			query.append("\t\t},\n");
		});
		final String signature = "// Created with DataForge, the IDE for MongoDB - " + AppLicense.getAppMetadata().getVersion();
		// The options block appears whenever the collation panel exists, even when it holds no
		// valid collation, so that case produces an empty options object.
		if ((this.allowDiskUse) || (this.collationPanel != null))
		{
			query.append("\t");
			if (enabledStages.isEmpty()) {
				query.append("[ ");
			}
			query.append("],\n").append("\n\t// Options\n").append("\t{\n");
			List<String> options = new ArrayList<>();
			if (this.allowDiskUse) {
				options.add("\t\tallowDiskUse: true");
			}
			if (this.collationPanel != null)
			{
				this.collationPanel.getValidatedDocument()
								   .ifPresent(value -> {
									   // Only collation fields that are set are written;
									   // string-like fields are quoted, numbers and booleans are
									   // bare, and strength is written as its integer value.
									   final Collation collation = DocumentConverter.toCollation((Document)value);
									   final StringBuilder collationBuilder = new StringBuilder();
									   Optional.ofNullable(collation.getLocale())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tlocale: \"")
																			 .append(arg)
																			 .append("\","));
									   Optional.ofNullable(collation.getStrength())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tstrength: ")
																			 .append(arg.getIntRepresentation())
																			 .append(","));
									   Optional.ofNullable(collation.getCaseLevel())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tcaseLevel: ")
																			 .append(arg)
																			 .append(","));
									   Optional.ofNullable(collation.getCaseFirst())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tcaseFirst: \"")
																			 .append(arg.getValue())
																			 .append("\","));
									   Optional.ofNullable(collation.getNumericOrdering())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tnumericOrdering: ")
																			 .append(arg)
																			 .append(","));
									   Optional.ofNullable(collation.getAlternate())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\talternate: \"")
																			 .append(arg.getValue())
																			 .append("\","));
									   Optional.ofNullable(collation.getMaxVariable())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tmaxVariable: \"")
																			 .append(arg.getValue())
																			 .append("\","));
									   Optional.ofNullable(collation.getBackwards())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tbackwards: ")
																			 .append(arg)
																			 .append(","));
									   Optional.ofNullable(collation.getNormalization())
											   .ifPresent(arg -> collationBuilder.append(
															   "\n\t\t\tnormalization: ")
																			 .append(arg)
																			 .append(","));
									   options.add("\t\tcollation: {\n\t\t\t" + collationBuilder + "\n" + "\t\t}");
								   });
			}
			// Options are separated by a comma and a blank line, for example allowDiskUse followed
			// by collation.
			query.append(Joiner.on(",\n\n").join(options)).append("\n")
				 .append("\t}\n").append("\n\t").append(signature);
		}
		else
		{
			if (!enabledStages.isEmpty()) {
				query.append("\n\t");
			}
			query.append(noneEnabled ? "\t" : "]\n\n\t")
				 .append(signature);
		}
		query.append("\n\n").append(");\n");
		return query.toString();
	}

	private void appendStageBody(final StringBuilder query, final Stage stage) {
		// Lines are joined with three tabs, so every line after the first lines up under the
		// operator; lines "{" and "}" become "{\n\t\t\t}\n".
		query.append(String.join("\t\t\t", stage.getLines().stream().map(x -> (x.text + "\n")).collect(Collectors.toList())));
	}

	private static String getCollectionReference(String collection) {
		// The collection name is escaped before it goes inside the double quotes of
		// db.getCollection.
		String escaped = MongoStrings.escape(collection);
		return "db.getCollection(\"" + escaped+ "\")";
	}

	private void enableRunButton()
	{
		this.runItem.setEnabled(true);
	}

	private void disableRunButton()
	{
		this.runItem.setEnabled(false);
	}

	/**
	 * Builds an AggregateQuery from the first length stages. Each enabled stage is included, and
	 * with forceDisconnect so is the last stage in the range. Any parse error ends the build with
	 * null; allowError only decides whether the error dialog is shown.
	 */
	private AggregateQuery buildQuery(int length,
									  boolean forceDisconnect,
									  boolean allowError)
	{
		final AggregateQuery aggregation = AggregateQuery
																 .create(getDatabaseName(),
																		 getCollectionName());
		aggregation.setDescription("Aggregation Pipeline");
		aggregation.setConnection(this.queryEditor.getConnection());
		aggregation.setOptions(buildAggregationOptions());
		ExtendedJsonParser parser = new ExtendedJsonParser();
		for (int stageIndex = 0;
			 stageIndex < length;
			 stageIndex++)
		{
			Stage item = this.stages.get(stageIndex);
			if ((item.isEnabled())
							  || ((forceDisconnect)
										  && (stageIndex >= length - 1)))
			{
				try
				{
					Document bson = BsonConverter.toDocument(parser.parseDocument("{spec:\n" + item
																				.getSpecification() + "\n}", false));
					aggregation.addStage(item.getOperator(), bson.get("spec"));
				}
				catch (DocumentParseException e)
				{
					if (!allowError)
					{
						final String title = "Stage " + item.stageNum
											 + " specification contains errors";
						final String message = "The specification of Stage "
										   + item.stageNum
										   + " contains invalid JSON:\n" + e
																					  .getMessage()
										   + " at line " + (e.getLine() - 1)
										   + ", col " + e.getColumn();
						final int line = e.getLine() - 1;
						final int column = e.getColumn();
						// The dialog is queued so building the query is not blocked; Go To Error
						// selects the stage and moves the cursor to the error.
						getDisplay().asyncExec(() ->
						{
							int buttonId = MessageDialogs.open(getShell(),
																	title,
																	message,
																	1,
																	new String[]{
																			"Go To &Error",
																			"&Cancel"},
																	0);
							if (buttonId == 0) {
								editStageAt(item.stageNum,
											line,
											column);
							}
						});
					}
					return null;
				}
			}
		}
		return aggregation;
	}

	private void refreshStageViewers()
	{
		// The flow view's tree is fed the current stages, and an empty pipeline shows the empty
		// state instead of the tree.
		this.pipelineView.stageTree.setInput(this.stages.toArray());
		if (stages.isEmpty()) {
			this.pipelineView.showEmptyState();
		} else {
			this.pipelineView.showTree();
		}
	}

	private AggregationOptions buildAggregationOptions()
	{
		AggregationOptions.Builder builder = AggregationOptions.builder();
		// The collation is added only when the panel exists and holds a valid document; disk use
		// is always set explicitly, false included.
		if (this.collationPanel != null) {
			this.collationPanel.getValidatedDocument()
							   .ifPresent(value -> builder.collation(DocumentConverter
															 .toCollation((Document)value)));
		}

		builder.allowDiskUse(this.allowDiskUse);
		return builder.build();
	}

	public void editStageAt(int stageNumber, int line, int column)
	{
		int index = Stage.toIndex(stageNumber);
		// Stage numbers past the last tab are ignored.
		if (index < this.stageTabs.size())
		{
			selectStage(index);
			this.stageTabs.get(index).goToPosition(line, column);
		}
	}

	private Composite createQueryCodeTab(CTabFolder folder)
	{
		this.resultsPanel = createResultsPanel(folder);
		return this.resultsPanel;
	}

	private Composite createPipelineTab(CTabFolder folder)
	{
		this.splitter = new SashPane(folder, SWT.VERTICAL);
		this.pipelineView = new PipelineFlowView(this.splitter, this);
		this.outputView = new PipelineOutputComposite(this.splitter, this);
		// Resizing the output pane fires a state change, so the saved splitter weights stay
		// current.
		this.outputView.addListener(SWT.Resize, event -> refreshState());
		this.splitter.setWeights(new int[]{30, 70});
		return this.splitter;
	}

	void selectStage(int index)
	{
		focusMode = GuiConstants.STAGES;
		// Stage index i is tab i+1; the editor gets keyboard focus and the toolbar buttons follow
		// the selection.
		this.tabFolder.setSelection(index + 1);
		this.stageTabs.get(index).focusEditor();
		updateStageButtons();
	}

	private Composite createExplainTab(CTabFolder folder)
	{
		return createExplainPanel(folder);
	}

	/**
	 * Builds the scrollable Options tab. The disk-use checkbox is bound to the "allowDiskUse"
	 * state key. The collation panel is built only when the server version check for 3.4 passes;
	 * otherwise collationPanel stays null, which every collation path in this class checks.
	 */
	private Composite createOptionsTab(CTabFolder folder)
	{
		ScrolledComposite scroller = new ScrolledComposite(folder, SWT.V_SCROLL);
		scroller.setLayoutData(LayoutDataBuilder.createFill().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		Composite optionsPanel = new Composite(scroller, SWT.NONE);
		optionsPanel.setLayout(LayoutBuilder.create().spacing(10, 10).margins(10, 5).build());
		optionsPanel.setLayoutData(LayoutDataBuilder.createFill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		StagesFocusListener focusListener = new StagesFocusListener(this);
		StagesSelectListener selectionListener = new StagesSelectListener(this);
		this.allowDiskUseButton = SwtHelper.createButton(optionsPanel);
		this.allowDiskUseButton.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(0, 7).build());
		this.allowDiskUseButton.setText("Allow disk use");
		this.allowDiskUseButton.addSelectionListener(new CollectionSelectListener(this));
		this.allowDiskUseButton.addFocusListener(focusListener);
		this.allowDiskUseButton.addSelectionListener(selectionListener);
		bindStateKey(this.allowDiskUseButton, "allowDiskUse");
		Label description = new Label(optionsPanel, SWT.WRAP);
		description.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		description.setText("Enables writing to temporary files. When selected, aggregation operations can write data to the _tmp subdirectory in the dbPath directory. ");
		new Label(optionsPanel, SWT.NONE);
		if (onConnectionEvent(ServerVersion.of(3, 4)))
		{
			this.collationPanel = CollationOptionsComposite.create(optionsPanel, SWT.NONE, null);
			// Any collation change marks the editor dirty and refreshes every stage tab.
			this.collationPanel.addChangeListener(optional -> {
				setDirty(true);
				refreshStageTabs(0, true);
				refreshState();
			});
		}
		scroller.setContent(optionsPanel);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// The minimum size is fixed from the panel's preferred size so the vertical scrollbar
		// appears once the tab is smaller than that.
		scroller.setMinSize(optionsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scroller;
	}

	/**
	 * Produces script text that the script parser can read back:
	 * db.getCollection("source").aggregate([...]) with the pipeline formatted as plain values, and
	 * a second options argument holding the collation when the view has options.
	 */
	private String buildQueryFromConnection(ViewDefinition viewDefinition)
	{
		StringBuilder query = new StringBuilder();
		StringBuilder pipelineText = new StringBuilder();
		pipelineText.append(new DocumentFactory().format(viewDefinition.pipeline, ValueFormat.FIELD_VALUE_ONLY).text);
		query.append(getCollectionReference(viewDefinition.viewOn)).append(".aggregate(").append(pipelineText.toString());
		if (viewDefinition.options.isEmpty())
		{
			query.append(");");
			return query.toString();
		}
		query.append(",").append(System.getProperty("line.separator")).append("{");
		if (viewDefinition.options.containsKey("collation"))
		{
			query.append("collation: ").append(((Document)viewDefinition.options.get("collation")).toJson());
		}
		query.append("});");
		return query.toString();
	}

	@Override
	public boolean canClose()
	{
		// A dirty view editor asks whether to discard changes, naming the platform's shortcut for
		// closing without a prompt; only Discard, button 0, lets it close. Script editors leave
		// the decision to the app window.
		if (isViewEditor())
		{
			if (!isDirty()) {
				return true;
			}
			StringBuilder message = new StringBuilder();
			message.append("Your view definition contains unsaved changes.\n\n");
			message.append("Would you like to discard the changes?\n\n");
			message.append("(Use ");
			if (Platform.isWindows()) {
				message.append("Control+Shift+F4");
			} else if (Platform.isMac()) {
				message.append("Cmd+Shift+W");
			} else {
				message.append("Control+Shift+W");
			}
			message.append(" to close a tab without being prompted to save.)");
			return MessageDialogs.open(getShell(),
											this.creatingView ? "Creating View" : "Editing View",
											message.toString(),
											3,
											new String[]{"Discard", "Cancel"},
											0) == 0;
		}
		return AppWindow.current().canCloseScript(this);
	}

	@Override
	public DocumentType getDocumentType()
	{
		return DocumentType.AGGREGATION_QUERY;
	}

	@Override
	public String getFilePath()
	{
		return this.filePath;
	}

	@Override
	public void setFilePath(String path)
	{
		// A null path is ignored while isSavedToFile is true, so that flag must be cleared first
		// to detach the file.
		if (isSavedToFile() && path == null) {
			return;
		}
		this.filePath = path;
	}

	@Override
	public String getFileName()
	{
		if (this.filePath != null) {
			return new File(this.filePath).getName();
		}
		return ReportModel.super.getFileName();
	}

	@Override
	public boolean isSavedToFile()
	{
		return this.unsaved;
	}

	@Override
	public void setSavedToFile(boolean unsaved)
	{
		this.unsaved = unsaved;
	}

	@Override
	public boolean isDirty()
	{
		// True when the editor is modified, or when the flag set through setSavedToFile is on and
		// no file exists at filePath.
		return this.modified || this.unsaved && !new File(this.filePath).exists();
	}

	@Override
	public void setDirty(boolean dirty)
	{
		this.modified = dirty;
		// Marking dirty also clears planRequested and resultsOutOfDate; marking clean leaves them
		// as they are.
		if (dirty)
		{
			this.planRequested = false;
			this.resultsOutOfDate = false;
		}
	}

	@Override
	public void reportError(String title, Exception e)
	{
		// The error is logged even when the editor is disposed; the dialog, which includes the
		// script text for a ScriptException, is shown later on the UI thread.
		Logger.error(e, title);
		if (isDisposed()) {
			return;
		}

		final String script = (e instanceof ScriptException) ? ((ScriptException)e).getScript() : null;
		String details = ExceptionFormatter.format(title, e);
		getDisplay()
					.asyncExec(() -> new SqlEditDialog(getShell(),
													   "Aggregation Query Script Error",
													   details,
													   script).open());
	}

	/**
	 * Parses every specification in the same wrapper buildQuery uses. The first invalid stage
	 * queues a dialog offering Go To Error and the method returns false; no stages, or all valid,
	 * gives true.
	 */
	public boolean validateStages()
	{
		if (isDisposed()) {
			return false;
		}
		ExtendedJsonParser parser = new ExtendedJsonParser();
		for (Stage item : this.stages)
		{
			try
			{
				parser.parseDocument("{spec:\n" + item.getSpecification() + "\n}",
									 false);
			}
			catch (DocumentParseException e)
			{
				final String title = "Stage " + item.stageNum
									 + " specification contains errors";
				final String message = "The aggregation query cannot be saved as the specification of " + "Stage "
								   + item.stageNum
								   + " contains invalid JSON:\n\n" + e
																		  .getMessage()
								   + " at line " + (e.getLine() - 1) + ", col "
								   + e.getColumn() + "\n\n"
								   + "Please correct any errors and then try saving again.";
				final int line = e.getLine() - 1;
				final int column = e.getColumn();
				getDisplay().asyncExec(() ->
				{
					if (isDisposed()) {
						return;
					}
					int buttonId = MessageDialogs
													.open(getShell(),
															   title,
															   message,
															   1,
															   new String[]{
																	   "Go To &Error",
																	   "&Cancel"},
															   0);
					if (buttonId == 0) {
						editStageAt(item.stageNum, line, column);
					}
				});
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean loadScript(String source, String queryText)
			throws
			Exception
	{
		if (isDisposed()) {
			return false;
		}
		// The text is normalised before parsing; a parse failure throws to the caller, and
		// restoreFromHistory and pasteQuery report it.
		queryText = TextUtils.normalize(queryText);
		AggregationScriptParser parser =
																	 new AggregationScriptParser(queryText);
		AggregateRequest request = parser.getAggregation();
		// applyQuery runs on the UI thread with syncExec, so this method can be called from any
		// thread.
		applyQuery(source, request);
		SwtHelper.asyncExecOnDisplay(getDisplay(),
									 () -> {
										 refreshResults();
										 updateBookmarkIcon();
									 });

		// Returns true whenever parsing succeeds, including when the user declines the collection
		// prompt in applyQuery.
		return true;
	}

	public void applyExecutedQuery(String source, AggregateQuery query)
	{
		// syncExec lets a caller on another thread wait until the editor shows the executed query.
		getDisplay().syncExec(() -> {
			loadQuery(query);
			updateTabTitle(source);
		});
	}

	private void applyQuery(String source,
								  AggregateRequest request)
	{
		// The collection list is fetched on the calling thread, before switching to the UI thread.
		final List<String> collections = this.queryEditor.listCollections();
		getDisplay().syncExec(() -> {
			boolean clearCollection = false;
			String stateDescription;
			// The source is described as the clipboard when it is null, as the history view when
			// it is the manager tool's name, and as a file otherwise.
			if (source == null)
			{
				stateDescription = "clipboard";
			}
			else
			{
				if (source
						.equals(ManagedTool.AGGREGATION_EDITOR.name()))
				{
					stateDescription = ManagedTool.AGGREGATION_EDITOR.getManagerTabTitle();
				}
				else
				{
					stateDescription = "file '" + source + "'";
				}
			}
			// If the script names a collection missing from the current database, the user may
			// apply it to the current collection (clearCollection true) or stop; a different
			// existing collection is switched to after an informational message.
			if (!collections.contains(request.getName()))
			{
				if (!MessageDialogs.confirm(
																	 getShell(),
																	 "Collection does not exist",
																	 "The aggregation query from " + stateDescription + " contains a collection name ("
																	 + request.getName()
																	 + ") that does not exist in current database ("
																	 + this.queryEditor.getDatabase()
																	 + ")\n\nWould you like to apply the aggregation on current collection ("
																	 + this.queryEditor.getCollection() + ")?")) {
					return;
				}
				clearCollection = true;
			}
			else if (!getCollectionName().equals(request.getName()))
			{
				MessageDialogs.showInfo(getShell(),
									"Collection Change",
									"The aggregation query from " + stateDescription + " contains a collection name ("
									+ request.getName() + ") that exists in current database ("
									+ this.queryEditor.getDatabase() + ")\n\n"
									+ "Collection is now set to: "
									+ request.getName());
			}
			applyQueryFile(request,
						   clearCollection);
			updateTabTitle(source);
			warnUnsupportedStages();
		});
	}

	private void updateTabTitle(String source)
	{
		// The manager tool's name is not a path, so it is treated like having no source.
		if (ManagedTool.AGGREGATION_EDITOR.name()
													   .equals(source))
			source = null;
		if (!isViewEditor()) {
			// A file path sets the title; with no source and no file, a script editor is titled
			// after its collection. View editors keep their title.
			if (source != null) {
				setTabTitleFromPath(source);
			} else if (this.filePath == null) {
				setTabTitle("Aggregation: " + Strings.nullToEmpty(
						getCollectionName()));
			}
		}
	}

	@Override
	public String serialize() throws Exception
	{
		if (isDisposed()) {
			return null;
		}

		return buildQueryText();
	}

	@Override
	public boolean writeFile(String targetFile, String queryText) throws Exception
	{
		if (isDisposed()) {
			return false;
		}
		// The file is written on the calling thread; retitling and refocusing then run on the UI
		// thread.
		TextUtils.writeFile(targetFile,
							queryText);
		getDisplay().syncExec(() -> {
			if (!isViewEditor()) {
				setTabTitleFromPath(targetFile);
			}
			this.tabFolder.setFocus();
		});

		return true;
	}

	@Override
	public void logOpenedFile(String fileFullPath) {
		ConnectionLogger.INSTANCE.logOpenedFileInAggregationScreen(fileFullPath);
	}



	@Override
	public CTabFolder getTabFolder() {
		return null;
	}

	@Override
	public void reset() {
		focusMode = GuiConstants.TOP_LEVEL_TAB;
	}

	@Override
	public boolean isModified() {
		if (isDisposed())
			return false;
		// Returns false outside STAGES mode; in STAGES mode it moves the tab folder to the next
		// page and returns true.
		if (focusMode == GuiConstants.TOP_LEVEL_TAB)
			return false;
		if (focusMode == GuiConstants.STAGES)
			this.tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		return true;
	}

	@Override
	public boolean isValid() {
		if (isDisposed())
			return false;
		// Mirrors isModified, but moves to the previous page.
		if (focusMode == GuiConstants.TOP_LEVEL_TAB)
			return false;
		if (focusMode == GuiConstants.STAGES)
			tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		return true;
	}

	// Save state to template
	public CompositeAggregationFactory buildState()
	{
		// Collects everything the state-restoring constructor reads: base state, collation,
		// drop-downs, view flags, namespace, style, selected tab, view name, splitter weights,
		// stages and stage tabs, plus connection information.
		CompositeAggregationFactory template = new CompositeAggregationFactory();
		this.writeState(template);

		if (this.collationPanel != null)
		{
			template.apply(this.collationPanel);
		}

		// Query pane
		template.apply(this.queryEditor);

		template.put("creatingView", creatingView);
		template.put("isViewEditor", viewEditor);
		template.put("database", getDatabaseName());
		template.put("collectionOrView", getCollectionName());
		template.put("style", getStyle());
		template.put("selTabIdx", this.tabFolder.getSelectionIndex());

		if (null != this.viewName)
		{
			template.put("viewName", this.viewName);
		}

		int[] currentWeights = this.splitter.getWeights();

		// Weights are saved only as a pair; the restoring constructor expects both keys or keeps
		// its defaults.
		if ((null != currentWeights) && (currentWeights.length == 2))
		{
			template.put("pipelineWeight", currentWeights[0]);
			template.put("outputWeight", currentWeights[1]);
		}

		saveStages(template);
		saveStageTabs(template);
		addConnectionInfo(template);
		return template;
	}

	private void saveStages(CompositeAggregationFactory template) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (final Stage stage : this.stages) {
			Map<String, Object> item = stage.toStateMap(template);
			item.put("text", stage.formatLabel(true));
			// Stores the 1-based stage number, which the restore falls back on for a placeholder
			// stage.
			item.put("index", stage.getStageNum());
			list.add(item);
		}
		template.put("stages", list);
	}

	private void saveStageTabs(CompositeAggregationFactory template)
	{
		List<Map<String, Object>> list = new ArrayList<>();
		for (AggregationStageTab tab : this.stageTabs) {
			Map<String, Object> item = tab.toStateMap(template);
			// Unlike the stage entries, the tab entries store the zero-based index.
			item.put("index", tab.stage.getIndex());
			list.add(item);
		}
		template.put("stageTabs", list);
	}

	/**
	 * Restores each saved stage in order. A stage that cannot be restored becomes a disabled
	 * placeholder with operator "Error" and a failed-restore flag, so positions stay aligned with
	 * the saved tabs; numbers are reassigned 1..n in order.
	 */
	@SuppressWarnings("unchecked")
	private void restoreStages(CompositeAggregationFactory template) {
		final List<Map<String, Object>> elementList = (List<Map<String, Object>>)template.get("stages");
		for (Map<String, Object> item : elementList) {
			final StateParams params = new StateParams();
			Stage stage = ArchiveImportPage.restore(Stage.class,
									 item,
									 params);
			if (stage == null) {
				stage = Stage.create((Integer)(item.get("index")),
									 "Error",
									 "Failed to restore from state",
									 false,
									 false,
									 true);
			}
			stage.stageNum = this.stages.size() + 1;
			this.stages.add(stage);
		}
	}

	/**
	 * Pairs each saved tab entry with the stage at the same position and stops once the stages run
	 * out. A tab that fails to restore is recreated fresh for its stage, and each tab item is
	 * created at its stage's position.
	 */
	@SuppressWarnings("unchecked")
	private void restoreStageTabs(CompositeAggregationFactory template)
	{
		final List<Map<String, Object>> elementList = (List<Map<String, Object>>)template
																							  .get("stageTabs");
		int stageIndex = 0;
		for (Map<String, Object> item : elementList)
		{
			if (stageIndex >= this.stages.size()) {
				return;
			}
			final StateParams params = new StateParams();
			params.put("parent", this.tabFolder);
			params.put("aggregationBuilder", this);
			params.put("stageEntry", this.stages.get(stageIndex));
			AggregationStageTab tab = ArchiveImportPage
																	   .restore(AggregationStageTab.class,
																			   item,
																			   params);
			if (tab == null) {
				tab = AggregationStageTab
												 .create(this.tabFolder, this, this.stages.get(stageIndex));
			}
			CTabItem newItem = createStageTab(stageIndex, tab.stage);

			this.stageTabs.add(stageIndex, tab);
			newItem.setControl(tab);
			stageIndex++;
		}
		refreshAfterChange(0);
	}

	@Override
	public State getState() {
		final CompositeAggregationFactory desiredState = buildState();
		return desiredState;
	}

	void promptSaveView()
	{
		saveViewDefinition();
	}

	void refreshState()
	{
		fireStateChanged();
	}

	void notifyChanged()
	{
		fireStateChanged();
	}

	void refresh()
	{
		refreshResults();
	}

	void reload()
	{
		revalidateStages();
	}

	void expandAllStages()
	{
		this.pipelineView.stageTree.expandAll();
	}

	void collapseAllStages()
	{
		this.pipelineView.stageTree.collapseAll();
	}

	/** Copies the whole aggregate query as shell text to the clipboard. */
	void copyQuery()
	{
		Clipboard clipboard = new Clipboard(getDisplay());
		try
		{
			clipboard.setContents(new Object[]{buildQueryText()}, new Transfer[]{TextTransfer.getInstance()});
		}
		finally
		{
			clipboard.dispose();
		}
	}

	/** Replaces the pipeline with the aggregate query text on the clipboard. */
	void pasteQuery()
	{
		Clipboard clipboard = new Clipboard(getDisplay());
		String text;
		try
		{
			// Non-text clipboard content yields null, which is ignored below along with empty
			// text.
			text = (String)clipboard.getContents(TextTransfer.getInstance());
		}
		finally
		{
			clipboard.dispose();
		}
		if (Strings.isNullOrEmpty(text))
			return;
		try
		{
			// A null source makes applyQuery describe the script as coming from the clipboard and
			// leaves the tab title unchanged.
			loadScript(null, text);
		}
		catch (Exception e)
		{
			reportError("Failed to paste aggregate query", e);
		}
	}

	@Override
	public boolean isAlive()
	{
		return !isDisposed();
	}
}

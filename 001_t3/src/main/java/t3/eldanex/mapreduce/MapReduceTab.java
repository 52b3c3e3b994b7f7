/*
 * A map-reduce job editor tab. It shows a namespace bar and a toolbar, then a vertical sash with
 * options panels (output, query, map, reduce, finalize, scope) above and result tabs below.
 * Running gathers options from the panels into one map, checks them, and hands them to jobRunner
 * with a new ResultsTab. Copy, save and load turn the panels into text and back through
 * collectState, jobRunner.buildState/parseState and applyState, which rebuilds every panel.
 * Session restore uses createSnapshot and the state constructor, while the shared focusLevel field
 * records which folder last had focus and drives getTabFolder, isModified and isValid.
 */
package t3.eldanex.mapreduce;

import t3.utils.codec.query.Query;
import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.FocusableControl;
import t3.utils.Platform;
import t3.utils.ReportModel;
import t3.utils.DocumentType;
import t3.utils.TextUtils;
import t3.utils.telemetry.ConnectionLogger;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.Exportable;
import app.utils.docsview.LiveCollectionView;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ClosableTabs;
import app.utils.gui.EditorLifecycle;
import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.mapreduce.CommandRegistry;
import t3.utils.mapreduce.OutputAction;
import t3.utils.appprops.AppProperties;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SashPanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.al.tabs.BaseTab;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.swt.dock.DockItem;

/**
 * The overridden members below serve these interfaces; getTabFolder, reset, isModified and isValid
 * all read or set focusLevel.
 */
public final class MapReduceTab extends BaseTab implements FocusableControl, ReportModel, Exportable, ClosableTabs, EditorLifecycle {

    public static final String MAP_REDUCE_NAME = "Map-Reduce";

    /**
     * Fallback that getLimit returns when the output panel's limit field is missing or doesn't
     * parse as an int.
     */
    public final static int DEFAULT_LIMIT = 50;

    final AppWindow appWindow;
    /**
     * Taken from the controller in the constructor; every run, preview, parse and buildState call
     * goes through it.
     */
    protected CommandRegistry jobRunner;

    /**
     * Holds the database and collection the job runs against; getDatabase and getCollection read
     * from it, so it must exist before any run or serialize.
     */
    private DatabaseInfoBar namespaceBar;
    private ToolItem showInputItem;
    private ToolItem showOutputItem;

    ToolItem retainTabsItem;
    private OutputOptions outputOptions;
    private MapOptions mapOptions;
    private ReduceOptions reduceOptions;
    private FinalizeOptions finalizeOptions;
    private ScopeOptions scopeOptions;
    private QueryOptions queryOptions;

    /**
     * Null until a file path is set through setFilePath; getFileName and isDirty read it.
     */
    private String sourcePath = null;
    /**
     * Backs isSavedToFile; together with sourcePath it feeds isDirty.
     */
    private boolean readOnly = false;
    private boolean dirty = false;

    /**
     * Starts from the app property, follows retainTabsItem and is restored from a snapshot's
     * retainResults; each full run logs it.
     */
    protected boolean retainResults = AppProperties.getInstance().isRetainPrevMapReduceResultTabs();

    protected TabContainer topTabFolder;
    protected TabContainer resultsTabFolder;
    /**
     * TOP_LEVEL_TAB at start and after reset, STAGES when the options folder gains focus or is
     * activated, RESULTS_TAB for the results folder.
     */
    protected GuiConstants focusLevel = GuiConstants.TOP_LEVEL_TAB;
    /**
     * All run, collect and find methods walk this map. A Hashtable keeps no insertion order, so
     * panels are visited in no fixed order, and it rejects null keys and values.
     */
    protected Map<String, OptionsPanel> optionsPanels = new Hashtable<>();

    private final static String TAB_ID = "MapReduceTab";

    /**
     * Builds the tab and then runs initialize, which the constructor itself doesn't call.
     */
    public static MapReduceTab create(Composite parent, AppWindow appWindow, MongoConnection connection, String dbName, String colName, 
    		String query, String sort, String limit) {
        MapReduceTab tab = new MapReduceTab(parent, appWindow, connection, dbName, colName, query, sort, limit);
        tab.initialize();
        return tab;
    }

    /**
     * Steps run in a fixed order: namespace bar, toolbar, tabs. createTabs disables showInputItem
     * and showOutputItem, which createToolBar assigns, so swapping the two calls would fail with a
     * NullPointerException.
     */
    public MapReduceTab(Composite parent, AppWindow appWindow, MongoConnection connection, String dbName, String colName, 
                                                String query, String sort, String limit) {
        super(parent, SWT.NONE, connection);

        this.appWindow = appWindow;
        this.jobRunner = appWindow.getController().getMapReduceRunner();

        setLayout(LayoutBuilder.gridLayout().setMargins(0,  0).buildLayout());
        setLayoutData(LayoutDataBuilder.gridData().grab(true, true).buildData());

        initNamespaceBar(this, dbName, colName);
        createToolBar(this);
        createTabs(this);

        // With all three null the output panel is selected. Otherwise the query panel takes them:
        // e.g. query "{a:1}", sort null and limit "0" set the query and a null sort, while "0"
        // (after trimming) is not copied, so the panel keeps its own limit.
        if(query == null && sort == null && limit == null) {
        	topTabFolder.setSelection(findTab(OutputOptions.class).tabItem);
        } else {
            QueryOptions queryOptions = (QueryOptions)findTab(QueryOptions.class);
            // findTab only sees panels in optionsPanels; when none is a QueryOptions a new one is
            // built from the given values instead of being updated.
            if(queryOptions == null) 
            	queryOptions = new QueryOptions(this, query, sort, limit);
            else {  
            	queryOptions.setQuery(query);
            	queryOptions.setSort(sort);
            	if(limit != null && !limit.trim().equals("0")) 
            		queryOptions.setLimit(limit);
            }
            topTabFolder.setSelection(queryOptions.tabItem);
        }
        // Syncs the toolbar buttons to the selected panel without a relayout, then starts clean.
        updateToolbar(false);
        setDirty(false);
    }
    
    /**
     * Builds with no connection and the snapshot's database, collection, query, sort and limit,
     * then overlays the rest. The state must hold retainResults, dirty and selectedTab, since they
     * are unboxed and a missing one throws.
     */
    MapReduceTab(MapReduceState state, StateParams params) {
    	this((Composite)params.get("parent"),
   			 (AppWindow)params.get("appWindow"), 
			 null,
			 (String)state.get("database"),
         	 (String)state.get("collection"),
			 (String)state.get("query"),
			 (String)state.get("sort"),
			 (String)state.get("limit"));
    	
    	retainResults = (Boolean)state.get("retainResults");
        // setSelection sends no selection event, so the toggle's listener does not run here.
        retainTabsItem.setSelection(retainResults);
        
    	restoreBaseState();
    	// The job comes back as its panels held it, texts as typed (see createSnapshot), and so do
    	// the documents shown and whether it had unsaved changes.
    	applyState(state);
    	// Written after applyState because applyState replaces outputOptions with a new panel, so
    	// a value set earlier would land on the discarded one.
    	outputOptions.limitField.setText((String) state.get("documentsShown"));
    	// Overrides the false that the main constructor set.
    	setDirty((Boolean) state.get("dirty"));
    	
    	// Selects by the index captured in the snapshot, after applyState has already reselected
    	// by class.
    	topTabFolder.setSelection((int)state.get("selectedTab"));
		// The connection is only available inside this callback, so the namespace bar is updated
		// there, as a new tab names its server, and laid out again for the name it was built without.
		// Activating the selected panel is deferred with runAsync so it runs after the restore
		// finishes.
		withConnection(state, connection -> {
			namespaceBar.setConnection(connection, 22);
			namespaceBar.layout(true, true);
			getParent().redraw();
			SwtHelper.runAsync(() -> {
				this.activateTab(topTabFolder.getSelection());
			});
		});
    }

    /**
     * A null collection name becomes "". Any collection edit marks the tab dirty, and once the bar
     * is ready focus moves to its collection field through resetNamespace.
     */
    private void initNamespaceBar(Composite parent, String dbName, String collectionName) {
        namespaceBar = DatabaseInfoBar.create(parent, getConnection(), dbName, Strings.nullToEmpty(collectionName),
                        		ObjectKind.COLLECTION_MODIFIABLE, Optional.empty());
        namespaceBar.setConnection(getConnection(), 22);

        namespaceBar.addCollectionModifyListener(e -> setDirty(true));
         
        namespaceBar.runWhenReady(this::resetNamespace);
    }

    void resetNamespace() {
    	namespaceBar.requestCollectionFocus();
    }

    /**
     * Enables the input and output buttons only when the selected panel's control is an
     * IndexState, and takes their tooltips from it. A TabPanel is told it is active, with layout
     * passed through. With no selection nothing changes, not even the window commands.
     */
    protected void updateToolbar(boolean layout) {
    	boolean isIndexVisible = false;
        CTabItem activeTab = topTabFolder.getSelection();
        if(activeTab != null) {
            Control control = activeTab.getControl();
			isIndexVisible = control instanceof IndexState;
			if(isIndexVisible){
				IndexState iControl = (IndexState)control;
				showInputItem.setToolTipText(iControl.getRunTooltipText());
				showOutputItem.setToolTipText(iControl.getExportTooltipText());				
			}
			showInputItem.setEnabled(isIndexVisible);
	        showOutputItem.setEnabled(isIndexVisible);
			if(control instanceof TabPanel)
				((TabPanel) control).setActive(layout);
			
			refreshState();
        }
    }
    
    /**
     * Shared hook called on selection and focus changes in both folders.
     */
    protected void refreshState() {    	
		updateWindowCommands();
	}

    /**
     * With 500 pixels of height, the sash weights of 2:3 give the options about 200 and the
     * results 300. The options folder sets STAGES and refreshes commands on focus or activation.
     * The results folder only sets RESULTS_TAB, while its selection changes refresh commands.
     */
    protected void createTabs(Composite parent) {
        SashPanel sashForm = new SashPanel(parent, SWT.VERTICAL | SWT.SMOOTH);
        sashForm.setLayout(LayoutBuilder.gridLayout().setMargins(0, 0).buildLayout());
        sashForm.setLayoutData(LayoutDataBuilder.gridData().grab(true, true).buildData());

        topTabFolder = new TabContainer(sashForm, true);
        topTabFolder.setLayout(LayoutBuilder.gridLayout().setMargins(0, 0).buildLayout());
        topTabFolder.setLayoutData(LayoutDataBuilder.gridData().grab(true, true).buildData());

        topTabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateToolbar(true);
            }
        });

        topTabFolder.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                focusLevel = GuiConstants.STAGES;
                refreshState();
            }
        });
        topTabFolder.addListener(SWT.Activate, event -> {
    		if(event.type == SWT.Activate) {
                focusLevel = GuiConstants.STAGES;
                refreshState();
            }
    	});

        resultsTabFolder = SwtHelper.createTabFolder(sashForm);
        resultsTabFolder.setLayoutData(LayoutDataBuilder.gridData().grab(true, true).buildData());

        resultsTabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	refreshState();
            }
        });

        resultsTabFolder.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                focusLevel = GuiConstants.RESULTS_TAB;
            }
        });
        resultsTabFolder.addListener(SWT.Activate, event -> {
    		if(event.type == SWT.Activate) 
    			focusLevel = GuiConstants.RESULTS_TAB;
    	});
        
        sashForm.setWeights(new int[] { 2, 3 });

        // now create the sub modes
        outputOptions = OutputOptions.create(this);          
        // The query panel starts empty; the constructor fills it afterward when any of query, sort
        // or limit was given. applyState later replaces all six panels the same way.
        queryOptions = QueryOptions.create(this, null, null, null);  
        mapOptions = MapOptions.create(this);        
        reduceOptions = ReduceOptions.create(this);
        finalizeOptions = FinalizeOptions.create(this);
        scopeOptions = ScopeOptions.create(this);
        
        // Kept disabled until updateToolbar finds an IndexState panel selected.
        showInputItem.setEnabled(false);
        showOutputItem.setEnabled(false);
    }
    
    /**
     * Only a ComposablePanel control is notified; any other control is left alone.
     */
    final void activateTab(CTabItem tabItem) {
		Control control = tabItem.getControl();
		if (control instanceof ComposablePanel) {
			((ComposablePanel)control).onActivated();
		}
	}

    /**
     * Builds the row above the option tabs, whose handlers call back into runJob, serializeState,
     * loadScript and appWindow's script methods.
     */
    protected void createToolBar(Composite parent) {
        Composite firstToolbar = new Composite(parent, SWT.NONE);
        firstToolbar.setLayoutData(LayoutDataBuilder.gridData().grab(true, false).buildData());
        firstToolbar.setLayout(LayoutBuilder.gridLayout().setSpacing(5).setMargins(0, 0).margins(0, 0, 0, 3).buildLayout());

        ToolBar toolBar = new ToolBar(firstToolbar, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.gridData().alignHorizontal(SWT.BEGINNING, SWT.CENTER).alignVertical(0, Platform.isMac()?4:2).buildData());
        
        final ToolItem openItem = new ToolItem(toolBar, SWT.PUSH);
        openItem.setToolTipText("Load map-reduce file...");
        openItem.setImage(IconRegistry.getIcon(IconKey.Open));
        openItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                appWindow.openScript(MapReduceTab.this);
            }
        });

        // The menu's parent is the shell, not this tab, so it is disposed explicitly when the tab
        // goes away.
        Menu mainSaveMenu = new Menu(getShell(), SWT.POP_UP);
        
        addDisposeListener(event -> mainSaveMenu.dispose());
        
        final AcceleratorMenuItem saveItem = new AcceleratorMenuItem(mainSaveMenu, SWT.PUSH);
        saveItem.setText("Save map-reduce file");
        saveItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // With no file yet, the save passes true as the second argument, the same as Save
                // as; once a path is known it passes false.
                if(sourcePath == null)
                    appWindow.saveScript(MapReduceTab.this, true, false);
                else
                    appWindow.saveScript(MapReduceTab.this, false, false);
            }
        });

        final AcceleratorMenuItem saveAsItem = new AcceleratorMenuItem(mainSaveMenu, SWT.PUSH);
        saveAsItem.setText("Save map-reduce file as...");
        saveAsItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                appWindow.saveScript(MapReduceTab.this, true, false);
            }
        });
        
        ToolItem saveToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        saveToolItem.setImage(IconRegistry.getIcon(IconKey.Save));
        saveToolItem.setToolTipText("Save map-reduce file");
        saveToolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a click on the drop-down arrow opens the save menu, placed just below the
				// tool item. A click on the button body hides it and saves like the Save item.
				if(e.detail == SWT.ARROW) {
					ToolItem toolItem = (ToolItem) e.widget;
					Rectangle bounds = toolItem.getBounds();
					// Example: an item at x=40, y=0 with height 24 gives toolbar point (40, 24),
					// turned into screen coordinates, so the menu opens under the item's
					// lower-left corner.
					Point point = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
					mainSaveMenu.setLocation(point);
					mainSaveMenu.setVisible(true);
				}
				else {
					mainSaveMenu.setVisible(false);
					appWindow.saveScript(MapReduceTab.this, sourcePath == null, false);
				}
			}
		});

        SwtHelper.createSpacerItem(toolBar, 16);
        
        ToolItem runToolItem = new ToolItem(toolBar, SWT.PUSH);
        runToolItem.setImage(IconRegistry.getIcon(IconKey.Run));
        runToolItem.setToolTipText("Validate and execute the map-reduce job");
        runToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// runAsync lets the click handler return before the job is checked and started;
            	// runJob's boolean result is dropped.
            	SwtHelper.runAsync(() -> { runJob(); });
            }
        });

        showInputItem = new ToolItem(toolBar, SWT.PUSH);
        showInputItem.setImage(IconRegistry.getIcon(IconKey.ShowInput));
        showInputItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // updateToolbar enables this button only while an IndexState panel is selected,
                // and the check below repeats that test.
                Control control = topTabFolder.getSelection().getControl();
                if (control instanceof IndexState)
                    ((IndexState) control).run();
            }
        });

        showOutputItem = new ToolItem(toolBar, SWT.PUSH);
        showOutputItem.setImage(IconRegistry.getIcon(IconKey.ShowOutput));
        showOutputItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Control control = topTabFolder.getSelection().getControl();
                if (control instanceof IndexState)
                    ((IndexState) control).export();
            }
        });

        ToolItem deleteResultsTabs = new ToolItem(toolBar, SWT.PUSH);
        deleteResultsTabs.setImage(IconRegistry.getIcon(IconKey.ClearTabs));
        deleteResultsTabs.setToolTipText("Clear Result Tabs");
        deleteResultsTabs.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // getItems returns an array, so disposing items inside the loop doesn't disturb
                // the iteration. Only LiveCollectionView and ResultsTab items close; other result
                // tabs stay.
                CTabItem[] items = resultsTabFolder.getItems();
                for(CTabItem item : items) {
                    if(!item.isDisposed()) {
                        Control c = item.getControl();
                        if (c instanceof LiveCollectionView)
                            item.dispose();
                        else if (c instanceof ResultsTab)
                            item.dispose();
                    }
                }
            }
        });

        retainTabsItem = new ToolItem(toolBar, SWT.CHECK);
        // The tooltip names a shortcut formatted from SWT.MOD3 + SWT.SHIFT + 'P'.
        retainTabsItem.setToolTipText("Retain previous result tabs (" + SwtHelper.keyCodeToString(
        							  SWT.MOD3 + SWT.SHIFT + 'P') + ")");
        retainTabsItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Keeps retainResults and the icon in step with the check state.
            	retainResults = retainTabsItem.getSelection();
            	retainTabsItem.setImage(retainResults ? 
            							IconRegistry.getIcon(IconKey.RetainTabsToggled) :
            		                    IconRegistry.getIcon(IconKey.RetainTabs));
            }
        });
        // setSelection sends no event, so the matching icon is also set here by hand.
        retainTabsItem.setSelection(retainResults);
        retainTabsItem.setImage(retainResults ? 
        						IconRegistry.getIcon(IconKey.RetainTabsToggled) :
        		                IconRegistry.getIcon(IconKey.RetainTabs));
        
        SwtHelper.createSpacerItem(toolBar, 16);
        
        ToolItem copyButton = new ToolItem(toolBar, SWT.PUSH);
        copyButton.setImage(IconRegistry.getIcon(IconKey.Copy));
        copyButton.setToolTipText("Copies the current map-reduce job to the clipboard");
        copyButton.addSelectionListener(new SelectionAdapter() {
           @Override
           public void widgetSelected(SelectionEvent e) {
               // The whole job as serializeState builds it goes to the clipboard as plain text;
               // the Clipboard holds native resources, so it is disposed at once.
               String jobString = serializeState();
               Clipboard clipboard = new Clipboard(getDisplay());
               clipboard.setContents(new Object[] { jobString }, new Transfer[] { TextTransfer.getInstance() });
               clipboard.dispose();
           }
        });

        ToolItem pasteButton = new ToolItem(toolBar, SWT.PUSH);
        pasteButton.setImage(IconRegistry.getIcon(IconKey.Paste));
        pasteButton.setToolTipText("Pastes a map-reduce job from the clipboard");
        pasteButton.addSelectionListener(new SelectionAdapter() {
           @Override
           public void widgetSelected(SelectionEvent e) {
              Clipboard clipboard = new Clipboard(getDisplay());
              String jobString = (String) clipboard.getContents(TextTransfer.getInstance());
              clipboard.dispose();
              // getContents returns null when no text is on the clipboard, and then nothing
              // happens.
              if(jobString == null)
                  return;
              try {
                  // A null source path leaves the tab's file untouched. Parse errors and the "No
                  // valid map-reduce job found" exception are logged and shown.
                  loadScript(null, jobString);
              }
              catch(Exception ex) {
                  Logger.error(ex);
                  showError(ex.toString());
              }
           }
        });

        Link link = new Link(firstToolbar, SWT.NONE);
        link.setLayoutData(LayoutDataBuilder.gridData().alignHorizontal(SWT.BEGINNING, SWT.CENTER).alignVertical(17, Platform.isMac()?4:2).buildData());
        link.setText("<a>Map-Reduce Documentation</a>");
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Delegates to OpenHelpListener, with this tab as its argument.
                new OpenHelpListener(MapReduceTab.this).widgetSelected(event);
            }
        });
    }

    /**
     * Every non-disposed, active panel adds its options to one map and returns its problems, and
     * any problem aborts with all of them listed. Then map and reduce must be present. Returns
     * true once the job is handed to jobRunner with a ResultsTab built from the same options;
     * failures, including a null value the Hashtable rejects, are logged, shown, and return false.
     */
    protected boolean runJob() {
        try {
            // get all tab selections
            Map<String, Object> options = new Hashtable<>();
            List<String> problems = new ArrayList<>();

            optionsPanels.forEach((title, options2) -> {
                if(!options2.isDisposed() && options2.isActiveOption())
                    problems.addAll( options2.collectOptions(options) );
            });

            if(!problems.isEmpty()) {
                showError("Options missing or invalid:\n\n" + String.join("\n", problems));
                return false;
            }

            Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);

            // Checked after the panel checks, because an inactive map panel, or one that put no
            // "map" key, passes those without a problem.
            if(!options.containsKey("map")) {
                showError("A valid map() function is missing");
                return false;
            }

            if(!options.containsKey("reduce")) {
                showError("A valid reduce(key, values) function is missing");
                return false;
            }
            
            // Telemetry records the retain flag and the default documents view before the run.
            ConnectionLogger.INSTANCE.logExecutedFullJobInMapReduceScreen(
            		retainResults, 
            		AppProperties.getInstance().getDefaultDocumentsView().toString());            

            //run the job
            jobRunner.runMapReduce(getConnection(), getDatabase(), getCollection(), 
                                   (String)options.get("map"),
                                   (String)options.get("reduce"),
                                   options, new ResultsTab(this, options));

            return true;
        }
        catch(Exception e) {
            Logger.error(e);
            showError(e.toString());
        }
        return false;
    }
    
    /**
     * The output panel is skipped. Map, reduce and any other panel types are collected even when
     * inactive, query and scope only when active, and finalize only when inline is true. Example:
     * inline false with an active query panel collects map, reduce and query. returnVar goes to
     * the ResultsTab.
     */
    protected boolean runInlineJob(final String returnVar, final boolean inline) {
        try {
            // get all tab selections
            Map<String, Object> options = new Hashtable<>();
            List<String> problems = new ArrayList<>();
            
            optionsPanels.forEach((title, options2) -> { //Not OutputOptions; FinalizeOptions only when inline
            	if( !options2.isDisposed() && 
            		!(options2 instanceof OutputOptions) && 
            	   (!(options2 instanceof FinalizeOptions) || inline) &&
            	   (!(options2 instanceof QueryOptions) || options2.isActiveOption()) &&
            	   (!(options2 instanceof ScopeOptions) || options2.isActiveOption()) )
            		problems.addAll( options2.collectOptions(options) );
            });
            
            if(!problems.isEmpty()) {
                showError("Options missing or invalid:\n\n" + String.join("\n", problems));
                return false;
            }

            Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);

            if(!options.containsKey("map")) {
                showError("A valid map() function is missing");
                return false;
            }

            if(!options.containsKey("reduce")) {
                showError("A valid reduce(key, values) function is missing");
                return false;
            }
            
            // Set after the checks, so these overwrite whatever a panel put under outAction or
            // limit.
            options.put("outAction", OutputAction.INLINE);
            options.put("limit", getLimit());
            
            jobRunner.runMapReduce(getConnection(), getDatabase(), getCollection(), 
            					    (String)options.get("map"), 
            					    (String)options.get("reduce"), 
            					    options, new ResultsTab(this, options, returnVar));
            return true;
        }
        catch(Exception e) {
            Logger.error(e);
            showError(e.toString());
        }
        return false;
    }
    
    /**
     * Previews the map step alone: reduce, finalize and output panels are skipped, the others
     * count only when active, and only map is required. The namespace goes in as mapReduce and
     * inputDB, with inline output and the limit from getLimit. The collection argument only
     * reaches the ResultsTab, and cache passes through to runMapPreview.
     */
    protected boolean runPreviewJob(final String collection, final boolean cache) {
        try {
            // get all tab selections
            Map<String, Object> options = new Hashtable<>();
            List<String> problems = new ArrayList<>();
            
            optionsPanels.forEach((title, options2) -> { //Not ReduceOptions, FinalizeOptions nor OutputOptions
            	if( !(options2 instanceof ReduceOptions) && 
            		!(options2 instanceof FinalizeOptions) && 
            		!(options2 instanceof OutputOptions) && 
            		!options2.isDisposed() && 
            		options2.isActiveOption() )
            		problems.addAll( options2.collectOptions(options) );
            });

            if(!problems.isEmpty()) {
                showError("Options missing or invalid:\n\n" + String.join("\n", problems));
                return false;
            }
                        
            // Put before the map check, so the debug log below already shows them.
            options.put("outAction", OutputAction.INLINE);
            options.put("mapReduce", getCollection());
            options.put("inputDB", getDatabase());
            
            Logger.debug("MapReduceTab.asyncRunPreviewJob(): options:\n\t" + options);

            if(!options.containsKey("map")) {
                showError("A valid map() function is missing");
                return false;
            }

            options.put("limit", getLimit());
            jobRunner.runMapPreview(getConnection(), getDatabase(), getCollection(), 
                                    (String)options.get("map"), 
                                    options, 
                                    new ResultsTab(this, options, collection),
                                    cache);
            return true;
        }
        catch(Exception e) {
            Logger.error(e);
            showError(e.toString());
        }
        return false;
    }

    /** Updates the tab item (file name, changed mark) after the file or dirty state changed. */
    private void refreshView() {
        CTabItem item = SwtHelper.findTabItem(this);
        if (item instanceof DockItem)
            ((DockItem) item).refresh();
    }

    /**
     * Uses only the last name component, e.g. "jobs/count.js" shows "count.js".
     */
    public void setTitleFromFile(String file) {
        File f = new File(file);
        setTabText(f.getName());
    }

    /**
     * Does nothing when the tab isn't inside a tab item; getTabText returns null in the same case.
     */
    private void setTabText(String title) {
        CTabItem tab = SwtHelper.findTabItem(this);
        if(tab != null)
            tab.setText(title);
    }

    private String getTabText() {
        CTabItem tab = SwtHelper.findTabItem(this);
        if(tab == null)
            return null;
        return tab.getText();
    }

    /**
     * Reads through the namespace bar, so the result reflects edits there, not the values the tab
     * was created with.
     */
    public String getDatabase() {
        return namespaceBar.getDatabase();
    }

    public String getCollection() {
        return namespaceBar.getCollection();
    }

    /**
     * Builds the text used for copy and save. Panel options go into one map, editor
     * texts into another, and any key present in options is dropped from state, so each key ends
     * up in only one of the two. That includes mapReduce, which therefore ends up only in options.
     */
    protected String serializeState() {
        // get all tab selections
        Map<String, Object> options = new HashMap<>();
        // collectState also fills options as a side effect.
        Map<String, Object> state = collectState(options);

        // this is copied to both
        options.put("mapReduce", getCollection());

        // remove option keys from the state
        options.keySet().forEach(state::remove);

        // jobRunner turns the two maps into the text that paste and loadScript parse back with
        // parseState.
        return jobRunner.buildState(options, state);
    }

    /**
     * The job as the panels hold it, under the keys applyState reads: editor texts as typed (also
     * unfinished ones), for the used panels only; the options they make go into options. The
     * session keeps this map (see createSnapshot).
     */
    private Map<String, Object> collectState(Map<String, Object> options) {
        Map<String, Object> state = new HashMap<>();

        // gather the options and the job state
        state.put("inputDB", getDatabase());
        // inputDB and mapReduce are always written, even when no panel is active.
        state.put("mapReduce", getCollection());

        optionsPanels.values().forEach(tab -> {
            // Inactive panels add neither state nor options, so their texts aren't saved, and
            // applyState later treats the missing keys as unused.
            if (!tab.isActiveOption()) return;

            // The returned problem list is ignored, so an incomplete job can still be copied,
            // saved or snapshotted.
            tab.collectOptions(options);

            if (tab instanceof MapOptions)
                state.put("map", ((MapOptions)tab).mapText.getText());
            else if (tab instanceof ReduceOptions)
                state.put("reduce", ((ReduceOptions)tab).reduceText.getText());
            else if (tab instanceof FinalizeOptions)
                state.put("finalize", ((FinalizeOptions)tab).finalizeText.getText());
            else if (tab instanceof QueryOptions) {
                QueryOptions qTab = (QueryOptions)tab;
                state.put("query", qTab.queryText.getText());
                state.put("sort", qTab.sortText.getText());
                state.put("limit", qTab.limitText.getText());
            }
            else if (tab instanceof ScopeOptions)
                state.put("scope", ((ScopeOptions)tab).scopeText.getText());
            else if (tab instanceof OutputOptions) {
                OutputOptions oTab = (OutputOptions)tab;
                state.put("out", oTab.outText.getText());
                // Stored as the OutputAction value itself, which applyState casts back.
                state.put("outAction", oTab.outAction);
                state.put("db", oTab.getDb());
                // Stored as Booleans; applyState reads these through toString, so string values
                // from a parsed file work too.
                state.put("sharded", Boolean.valueOf(oTab.shardedButton.getSelection()));
                state.put("nonAtomic", Boolean.valueOf(oTab.nonAtomicButton.getSelection()));
            }
        });

        return state;
    }

    /**
     * Replaces all panels with new ones filled from state and returns true. It returns false with
     * nothing changed if the user declines the database warning. A panel must be selected on
     * entry, since its control's class is read to reselect afterward.
     */
    @SuppressWarnings("unchecked")
    protected boolean applyState(Map<String, Object> state) {
        // only warn if the operations go against different databases
        if(!TextUtils.toStringOrEmpty(state.get("mapReduce")).isEmpty() &&
                state.containsKey("inputDB") &&
                !getDatabase().equals(state.get("inputDB"))) {
            Logger.warn("Loading/pasting for different database");
            if (MessageDialogs.open(getShell(),
                            "Warning",
                            "Job was for database '" + state.get("inputDB") + "' "
                                    + "while this job will run on database '" + getDatabase() + "'\n\n"
                                    + "Do you want to continue?",
                            2,
                            "MapReduceTab.loadStateFromString.different_database",
                            new String[]{"Yes", "No"},
                            0,
                            1) != 0)
                return false;
        }

        // cache the selected tab so we can re-select now
        CTabItem selectedTab = topTabFolder.getSelection();
        Class<? extends Control> selectedClass = selectedTab.getControl().getClass();

        // clear out the current options panels
        Iterator<OptionsPanel> iterator = new ArrayList<>(optionsPanels.values()).iterator();
        while(iterator.hasNext()) {
            OptionsPanel tab = iterator.next();
            tab.close();
        }

        // add the default tabs
        outputOptions = OutputOptions.create(this);

        // A missing query, sort or limit becomes "".
        queryOptions = QueryOptions.create(this,
                TextUtils.toStringOrEmpty( state.get("query")), 
                TextUtils.toStringOrEmpty( state.get("sort")), 
                TextUtils.toStringOrEmpty( state.get("limit")));
        
        mapOptions = MapOptions.create(this);
        reduceOptions = ReduceOptions.create(this);
        finalizeOptions = FinalizeOptions.create(this);     
        scopeOptions = ScopeOptions.create(this);

        // update any state parameters
        if(state.containsKey("mapReduce"))
            namespaceBar.setCollection(TextUtils.toStringOrEmpty(state.get("mapReduce")));
        if(state.containsKey("map"))
            mapOptions.mapText.setText(TextUtils.toStringOrEmpty(state.get("map")));
        if(state.containsKey("reduce"))
            reduceOptions.reduceText.setText(TextUtils.toStringOrEmpty(state.get("reduce")));

        // A missing outAction passes null; a missing out passes "".
        outputOptions.setOutput((OutputAction) state.get("outAction"), 
        						TextUtils.toStringOrEmpty(state.get("out")));

        if(state.containsKey("db"))
            outputOptions.setDb(TextUtils.toStringOrEmpty(state.get("db")));
        if(state.containsKey("sharded")) {
            outputOptions.shardedButton.setSelection(Boolean.parseBoolean(state.get("sharded").toString()));
            // Firing Selection after setSelection lets the panel's listeners react as if clicked,
            // since setSelection sends no event. The combo is fired the same way so the output
            // controls match the output type.
            outputOptions.shardedButton.notifyListeners(SWT.Selection, null);
        }
        if(state.containsKey("nonAtomic")) {
            outputOptions.nonAtomicButton.setSelection(Boolean.parseBoolean(state.get("nonAtomic").toString()));
            outputOptions.nonAtomicButton.notifyListeners(SWT.Selection, null);
        }
        outputOptions.outTypeCombo.notifyListeners(SWT.Selection, null);

        if(state.containsKey("finalize"))
            finalizeOptions.setFinalize(TextUtils.toStringOrEmpty(state.get("finalize")));
        if(state.containsKey("scope"))
            scopeOptions.setScope(TextUtils.toStringOrEmpty(state.get("scope")));

        // The key's presence decides use, not its value, so a saved empty finalize text still
        // marks that panel used. The map and reduce panels keep whatever state create gave them.
        queryOptions.setUsed(state.containsKey("query") ||
                state.containsKey("sort") ||
                state.containsKey("limit"));
        finalizeOptions.setUsed(state.containsKey("finalize"));
        scopeOptions.setUsed(state.containsKey("scope"));

        // refresh all the tabs
        outputOptions.refreshView();
        queryOptions.refreshView();
        mapOptions.refreshView();
        reduceOptions.refreshView();
        finalizeOptions.refreshView();
        scopeOptions.refreshView();

        // re-select the previous tab
        topTabFolder.setSelection(findTab(selectedClass).tabItem);
        updateToolbar(true);
        
        return true;
    }

    /**
     * Parses the output panel's limit field after trimming, e.g. " 200 " gives 200. A blank or
     * non-numeric field, or no output panel, falls back to 50, and zero or negative values are
     * returned as parsed.
     */
    public int getLimit() {
        int value = DEFAULT_LIMIT;
        try {
            OutputOptions outOptions = (OutputOptions) findTab(OutputOptions.class);
            return Integer.parseInt(outOptions.limitField.getText().trim());
        }
        catch (Exception e)
        {
            //ignored
        }
        return value;
    }

    /**
     * Adds a closable results view with the given title and selects it; the caller fills the
     * returned view.
     */
    protected LiveCollectionView addResultTab(String title) {
        LiveCollectionView resultsTab = new ResultDocumentsView(this, resultsTabFolder, appWindow.getController().getQueryHost(), getConnection(),
                            AppProperties.getInstance().getDefaultDocumentsView());
        CTabItem resultsItem = SwtHelper.createTabItem(resultsTabFolder, SWT.NONE);
        resultsItem.setText(title);
        resultsItem.setShowClose(true);
        resultsItem.setControl(resultsTab);
        resultsTab.setLayoutData(LayoutDataBuilder.gridData().grab(true, true).buildData());
        resultsTabFolder.setSelection(resultsItem);
        return resultsTab;
    }

    @Override
    public void export() {
        // Only a selected ResultsTab exports; a LiveCollectionView, or no results at all, shows
        // the info message.
        CTabItem activeTab = resultsTabFolder != null ? resultsTabFolder.getSelection() : null;
        Control control;
        if(activeTab != null && (control = activeTab.getControl()) instanceof ResultsTab) {
        	((ResultsTab)control).export();
        }
        else
            MessageDialogs.showInfo(getShell(), "Export", "No exportable results");
    }
    
    /**
     * Returns the first panel, in the map's order, that is an instance of clazz, so a subclass
     * matches too; null when none does.
     */
    protected OptionsPanel findTab(Class<?> clazz) {
        for(OptionsPanel tabPanel : optionsPanels.values()) 
            if(clazz.isInstance(tabPanel))
                return tabPanel;
        
        return null;
    }

    /**
     * For a ResultsTab the A view is preferred over B, with false passed, while a
     * LiveCollectionView is returned itself. Anything else, no selection, or an exception gives
     * null.
     */
    public DocsViewPanel getResultsDocument() {        
        CTabItem oResultsItem = resultsTabFolder.getSelection();
        
        if(oResultsItem == null || oResultsItem.isDisposed())
        	return null;
        
        try {
        	if(oResultsItem.getControl() instanceof ResultsTab) {
        		ResultsTab oResultsTab = (ResultsTab)oResultsItem.getControl();
        		if(oResultsTab.resultsDocA != null) 
        			return oResultsTab.getResultsView(false);
        		else if(oResultsTab.resultsDocB != null)
        			return oResultsTab.getResultsViewAlt(false);
                else
                	return null;
            }
            else if( oResultsItem.getControl() instanceof LiveCollectionView ) {
            	return (LiveCollectionView)oResultsItem.getControl();
            }
            else
            	return null;
        } catch(Exception e){
			Logger.error(e);
			return null;
		}        
    }
    
    protected void showMessage(String msg, String title) {
		MessageDialogs.showMessage(getShell(), title, msg);
	}
	
	protected void showError(String msg) {
	    showMessage(msg, "Error");
	}

	@Override
	public boolean canClose() {
		// Whether the tab may close is left entirely to appWindow.
		return appWindow.canCloseScript(this);
	}

	@Override
	public DocumentType getDocumentType() {
		return DocumentType.MAP_REDUCE;
	}
	
	@Override
	public String getFilePath() {
		return sourcePath;
	}

	@Override
	public void setFilePath(String sourcePath) {
		// While the script is marked saved to file, a null path is ignored and the known path
		// kept.
		if(isSavedToFile() && sourcePath == null)
			return;
		
		this.sourcePath = sourcePath;
		// syncExec runs the tab refresh on the UI thread and waits for it, so callers on other
		// threads see it done.
		getDisplay().syncExec(this::refreshView);
	}

	@Override
	public String getFileName() {
		// The file name part of the path when one is set, otherwise the interface default.
		if(sourcePath != null)
			return new File(sourcePath).getName();
		
		return ReportModel.super.getFileName();
	}

	@Override
	public boolean isSavedToFile() {
		return readOnly;
	}

	@Override
	public void setSavedToFile(boolean readOnly) {
		this.readOnly = readOnly;
		getDisplay().syncExec(this::refreshView);
	}

	@Override
	public boolean isDirty() {
		// True after edits, or when marked saved to file but the file at sourcePath no longer
		// exists: a saved script deleted from disk counts as dirty with no edits.
		return dirty || (readOnly && !(new File(sourcePath).exists()));
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		getDisplay().syncExec(this::refreshView);
	}

	@Override
	public void reportError(String message, Exception exception) {
		// Always logged. The dialog is skipped once the tab is disposed, and asyncExec posts it so
		// callers on other threads don't wait.
		Logger.error(exception, message);
		if(isDisposed())
			return;

		getDisplay().asyncExec(() -> {
			MessageDialogs.showErrorWithCause(getShell(), 
					"Map-Reduce Query Script Error", message, exception);
		});
	}

	@Override
	public boolean isAlive() {
		return !isDisposed();
	}

	@Override
	public boolean loadScript(String sourcePath, String stateString) throws Exception {
		if(isDisposed())
			return false;
		
		// Each key is then logged with its value's class, for debugging loads.
		Map<String, Object> state = jobRunner.parseState(stateString);
		
		StringBuilder stringBuilder = new StringBuilder("Loading state:\n");
		state.forEach((k, v) -> { 
			stringBuilder.append("\tkey=" + k + "   value=(" + v.getClass() + ") " + v.toString() + "\n"); 
		});
		Logger.debug(stringBuilder.toString());		
		
		// An empty parse result throws, which the paste handler shows as an error.
		if(!state.isEmpty()) {
			getDisplay().syncExec(() -> {
				// If the state is accepted, the title becomes the file name, or "Map-Reduce:
				// <database>" when the tab has no file at all. loadScript still returns true when
				// the user declines the database warning; only disposal returns false.
				if(applyState(state)) {
					if(sourcePath != null)
						setTitleFromFile(sourcePath);
					else if(this.sourcePath == null)
						setTabText(MAP_REDUCE_NAME + ": " + Strings.nullToEmpty(getDatabase()));
				}
				
				((DockItem)SwtHelper.findTabItem(this)).refresh();
			});
		} else {
			throw new Exception("No valid map-reduce job found");
		}		
		
		return true;
	}

	@Override
	public String serialize() throws Exception {
		// A disposed tab yields null rather than text.
		if(isDisposed())
			return null;
		
		return serializeState();
	}

	@Override
	public boolean writeFile(String filePath, String stateString) throws Exception {
		if(isDisposed())
			return false;

		// Writes the text, then retitles on the UI thread; sourcePath and dirty are not changed
		// here.
		TextUtils.writeFile(filePath, stateString);
		
		getDisplay().syncExec(() -> {
			setTitleFromFile(filePath);
		});
		
		return true;
	}

	@Override
	public void logOpenedFile(String fileType) {
		// Telemetry only, with the given file type.
		ConnectionLogger.INSTANCE.logOpenedFileInMapReduceScreen(fileType);		
	}

	@Override
	public CTabFolder getTabFolder() {
		// Offers the results folder only while it has focus and holds tabs; otherwise null,
		// including when the options folder has focus.
		if (focusLevel == GuiConstants.RESULTS_TAB) {
            if(resultsTabFolder.getItemCount() == 0)
                return null;
            return resultsTabFolder;
        }
        return null;
	}

	@Override
	public void reset() {
		// After this, getTabFolder returns null, and isModified and isValid do nothing and return
		// false.
		focusLevel = GuiConstants.TOP_LEVEL_TAB;
	}
	
	@Override
	public boolean isModified() {
		// Moves to the next page of the folder that focusLevel names and returns true. It returns
		// false without moving when disposed, at TOP_LEVEL_TAB, or when the results folder is
		// empty; any other level returns true without moving.
		if(isDisposed())
			return false;
		
		if (focusLevel == GuiConstants.TOP_LEVEL_TAB)
			return false;
        else {
            if (focusLevel == GuiConstants.RESULTS_TAB) {
                if(resultsTabFolder.getItemCount() == 0)
                    return false;
                
                resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
            }
            else if (focusLevel == GuiConstants.STAGES)
            	topTabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
		
		return true;
	}
	
	@Override
	public boolean isValid() {
		// Mirrors isModified but moves to the previous page.
		if(isDisposed())
			return false;
		
		if (focusLevel == GuiConstants.TOP_LEVEL_TAB)
			return false;
        else {
            if (focusLevel == GuiConstants.RESULTS_TAB) {
                if(resultsTabFolder.getItemCount() == 0)
                    return false;
                
                resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
            }
            else if (focusLevel == GuiConstants.STAGES)
            	topTabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }

		return true;
	}
	
	public void updateWindowCommands() {
		if(isDisposed())
			return;
		
		// Export is offered for a ResultsTab holding either results document, or for any
		// LiveCollectionView.
		boolean activateExport = false;
        CTabItem selectedItem = resultsTabFolder.getSelection();

        if (selectedItem == null) {
        	appWindow.updateResultActions(getShell(), activateExport);
            return;
        }
        // A disposed item, or one without a control, returns without telling appWindow, so the
        // earlier setting stays.
        if (selectedItem.isDisposed() || selectedItem.getControl() == null) {
            return;
        }

        if (selectedItem.getControl() instanceof ResultsTab) {
            ResultsTab tab = (ResultsTab) selectedItem.getControl();
            boolean hasA = tab.resultsDocA != null;
            boolean hasB = tab.resultsDocB != null;
            activateExport = hasA || hasB;
        }
        else if (selectedItem.getControl() instanceof LiveCollectionView)
        	activateExport = true;
        
        appWindow.updateResultActions(getShell(), activateExport);
	}
	
	/**
	 * The snapshot captures the panel and namespace components plus the keys read back by the
	 * state constructor: database, collection, retainResults, selectedTab, the job (as collectState
	 * gathers it, texts as typed), the documents shown, whether it is dirty and the connection.
	 */
	public final MapReduceState createSnapshot() {
		MapReduceState mapReduceState = new MapReduceState();
		// Base state and components come first, then the keys the state constructor reads back.
		writeState(mapReduceState);
		mapReduceState.addComponent(namespaceBar);
		addComponentStates(mapReduceState);
		
		mapReduceState.put("database", getDatabase());
		mapReduceState.put("collection", getCollection());
		mapReduceState.put("retainResults", retainResults);
		// Index in the options folder, which the state constructor selects directly.
		mapReduceState.put("selectedTab", topTabFolder.getSelectionIndex());
		// The option map is thrown away. collectState's keys (inputDB, mapReduce, map, query,
		// limit and the rest) don't clash with the ones put around it, so nothing is overwritten.
		mapReduceState.putAll(collectState(new HashMap<>()));
		// The output panel's field, kept apart from the query panel's limit that collectState
		// stores.
		mapReduceState.put("documentsShown", outputOptions.limitField.getText());
		mapReduceState.put("dirty", dirty);
		addConnectionInfo(mapReduceState);
		
		
		return mapReduceState;
	}
	
	/**
	 * Registers the six current panels. applyState swaps these fields for new panels, so a
	 * snapshot taken after a load records the new ones.
	 */
	private void addComponentStates(MapReduceState mapReduceState) {
		mapReduceState.addComponent(outputOptions);
		mapReduceState.addComponent(mapOptions);
		mapReduceState.addComponent(reduceOptions);
		mapReduceState.addComponent(finalizeOptions);
		mapReduceState.addComponent(scopeOptions);		
		mapReduceState.addComponent(queryOptions);
	}
	
	@Override
	public State getState() {
		// Builds a fresh snapshot on every call.
		return createSnapshot();
	}
}

/*
 * Hosts a MongoDB shell session inside a tab, pairing script editors with a results pane and a
 * status bar that tracks the live connection, database and user. The controller decides the layout
 * once: with allowsScripts() true there is a single ScriptEditor placed directly in the sash, and
 * otherwise a tab folder holds a "Shell" terminal tab at index 0 followed by closable script tabs,
 * indexed by name and by file. Editor creation, results pane and toolbar must be built in that
 * order, because the results pane binds to the first editor in script mode and the split toggle
 * needs the toolbar button. saveState writes a flat key map that the package-private restore
 * constructor reads back, with a separate branch for version-1 keys. Script history and bookmarks
 * are static fields shared by every instance and reassigned whenever a toolbar is built.
 */
package t3.eldanex.shell;

import t3.eldanex.app.shell.ShellTerminal;
import t3.utils.m.console.ErrorEntry;
import t3.utils.shell2.ShellStatement;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.history.HistoryItem;
import t3.eldanex.gui.shell.util.FocusHelper;
import t3.tools.MongoTools;
import t3.utils.FocusableControl;
import t3.utils.MongoStrings;
import t3.utils.NameUtils;
import t3.utils.ReportModel;
import t3.utils.TextUtils;
import t3.utils.DocumentType;
import t3.utils.appprops.AppProperties;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.model.MongosServerDescription;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.Exportable;
import t3.utils.m.console.ConsoleModel;
import t3.utils.executable.ExecutableException;
import t3.utils.export.ExportRequest;
import app.utils.gui.ClosableTabs;
import app.utils.gui.EditorLifecycle;
import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.tools.history.ui.HistoryMode;
import t3.utils.tools.history.ui.ManagedTool;
import t3.utils.history.ui.dialog.HistoryDialog;
import t3.utils.mongo.ToolsLocator;
import t3.utils.shell.ShellStatus;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.ai.widgets.EditorState;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SashPanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TabHost;
import t3.utils.al.tabs.BaseTab;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.telemetry.ConnectionLogger;

/**
 * Most public methods branch on controller.allowsScripts(); in script mode stagesFolder and
 * shellEditor are null, so the tab-mode branches are the only places that touch them.
 */
public class IntelliShellComposite extends BaseTab implements TabHost, FocusableControl, ReportModel, Exportable, ClosableTabs, EditorLifecycle {
    /**
     * Owns the shell process and session status; its allowsScripts() answer selects the layout for
     * the whole lifetime of this panel.
     */
    private final IntelliShellController controller;
    /**
     * Besides the connection links, this panel's grid also receives the toolbar, which adds one
     * column to it.
     */
    private LinkStackPanel statusBar;
    /**
     * Connection title last shown; updateConnectionStatus keeps the old value when the shell
     * reports no host.
     */
    private String previousConnection;
    /**
     * Database reported by the shell; it is also returned as the collection name and saved as
     * "currentDatabaseName".
     */
    private String currentDatabase;
    private String currentUser;
    /**
     * Region that last took focus; isModified and isValid use it to pick which folder to page
     * through, and reset() puts it back to TOP_LEVEL_TAB.
     */
    GuiConstants focusArea;
    /**
     * Used only to supply getColor(); may be null, and then no color is saved.
     */
    private final TabHost colorSource;
    /**
     * Splits the editor area from the results pane; its orientation is saved as
     * "horizontalResultSash".
     */
    private final SashPanel sashForm;
    /**
     * Null in script mode; otherwise tab 0 holds the shell terminal and later tabs hold script
     * editors.
     */
    private final TabContainer stagesFolder;
    private final ShellTerminal shellEditor;
    /**
     * In script mode this holds at most one editor, because openEditor reuses index 0 instead of
     * adding another.
     */
    private final List<ScriptEditor> editors;
    private ResultTabFolder resultsPane;
    /**
     * Maps each editor's file to its tab in tab mode; rebuildFileTabMap replaces it wholesale, so
     * it is not final.
     */
    private Map<File, CTabItem> fileTabs;
    /**
     * Keyed by editor name and filled only in tab mode, so in script mode it stays empty and
     * nextScriptName always yields "Script (1)".
     */
    private final Map<String, CTabItem> tabsByName;
    /**
     * Tab that focusActiveEditor returns to; cleared when that tab is closed so a disposed item is
     * never selected.
     */
    private CTabItem lastSelectedTab;
    /**
     * Shared by all instances and reassigned from TabLevel.getInstance() each time a toolbar is
     * built.
     */
    static TabLevel scriptHistory;
    static ScriptBookmarkStore bookmarks;
    /**
     * Its image shows whether the active script text is already bookmarked; see
     * updateBookmarkIcon.
     */
    ToolItem bookmarkButton;
    protected ToolItem splitButton;

    private static final String COMPOSITE_NAME = "IntelliShellComposite";

    /**
     * The private constructor may already call controller.initialize() when a connection is given;
     * initialize() on the base tab runs after the widget tree exists. Any ExecutableException from
     * the controller reaches the caller and no panel is returned.
     */
    public static IntelliShellComposite create(
            Composite parent, MongoConnection connection, String databaseName,
            String intelliScript, Supplier supplier, TabHost colorSource) throws ExecutableException {
        IntelliShellComposite result = new IntelliShellComposite(parent, connection, databaseName, intelliScript, supplier, colorSource);
        result.initialize();
        return result;
    }

    /**
     * Builds the widgets first, then attaches the connection and starts the controller only when
     * one is supplied; a null connection leaves the shell uninitialised.
     */
    private IntelliShellComposite(Composite parent, MongoConnection connection, String databaseName, String intelliScript, Supplier supplier, TabHost colorSource) throws ExecutableException {
        this(parent, databaseName, intelliScript, supplier, colorSource);
        if (connection != null) {
            this.setConnection(connection);
            this.controller.initialize();
        }
    }

    /**
     * Lays out a full-size host holding the status bar above the sash. Children of the sash appear
     * in creation order, so the editor area is always created before the results pane. When an
     * archive import is pending, editors, results and toolbar are left for the restore constructor
     * to build.
     */
    private IntelliShellComposite(Composite parent, String databaseName, String intelliScript, Supplier supplier, TabHost colorSource) {
        super(parent, 0, null);
        this.controller = new IntelliShellController(this, databaseName, supplier);
        this.colorSource = colorSource;
        this.editors = new ArrayList<>();
        this.fileTabs = new HashMap<>();
        this.tabsByName = new HashMap<>();
        this.focusArea = GuiConstants.TOP_LEVEL_TAB;
        this.setLayout(LayoutBuilder.create().margins(0, 0).build());
        Composite contentHost = new Composite(this, SWT.NONE);
        contentHost.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        contentHost.setLayout(LayoutBuilder.createGrid().margins(0, 0).spacing(0, 0).build());
        this.createStatusBar(contentHost);
        this.sashForm = new SashPanel(contentHost, SWT.VERTICAL | SWT.SMOOTH);
        this.sashForm.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        this.sashForm.setLayout(LayoutBuilder.create().margins(0, 0).build());
        this.sashForm.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // While an archive import is pending, editors, results and toolbar are set up by the state constructor.
        boolean restoredState = ArchiveImportPage.pendingImport() != null;
        // Script mode: one editor lives directly in the sash, so there is no tab folder and no
        // shell terminal.
        if (this.controller.allowsScripts()) {
            this.stagesFolder = null;
            this.shellEditor = null;
            if (!restoredState) {
                // The passed script text is used as a collection name; a blank value leaves the
                // new editor empty.
                this.insertFindQuery(this.newEditor("", false), TextUtils.normalize(intelliScript));
            }
        } else {
            // Tab mode: the folder refocuses the active editor on selection and forwards close
            // events to its own listener.
            this.stagesFolder = SwtHelper.createTabFolder(this.sashForm);
            this.stagesFolder.setLayout(LayoutBuilder.create().margins(0, 0).build());
            this.stagesFolder.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
            this.stagesFolder.addSelectionListener(new FocusActiveEditorListener(this));
            this.stagesFolder.addCTabFolder2Listener(new TabFolderListener(this));
            FocusHelper.addFocusListener(this.stagesFolder, createFocusAdapter(GuiConstants.STAGES));
            // The shell terminal always takes tab 0; resetLayout and focusEditorArea rely on that
            // index.
            this.shellEditor = ShellTerminal.getOrCreate(this.stagesFolder, this.controller);
            this.shellEditor.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
            CTabItem shellTab = SwtHelper.createTabItem(this.stagesFolder, 0);
            shellTab.setText("Shell");
            shellTab.setControl(this.shellEditor);
        }

        if (!restoredState) {
            // In script mode the results pane binds to editors.get(0), so it must follow the
            // editor creation above.
            this.initResultsView();
        }

        if (!this.controller.allowsScripts()) {
            if (!restoredState) {
                // In tab mode the editor becomes a tab inside stagesFolder, so creating it after
                // the results pane does not change the sash order.
                this.insertFindQuery(this.newEditor("", false), TextUtils.normalize(intelliScript));
            }

            // Selects the Shell tab and resets the terminal so the panel opens on the shell, not
            // on the script tab just added.
            this.resetLayout();
        }

        if (!restoredState) {
            // Placed last because it widens the status bar grid by one column and needs the
            // bookmark state of the active editor.
            this.createToolbar(this.statusBar);
        }

    }

    /**
     * Restores a saved panel: the layout constructor runs with the saved current database and an
     * empty script, after which editors, results pane and toolbar are built here. A state of
     * version 1 carries older flat keys that are translated into one ScriptEditorState; later
     * versions carry a "scriptEditors" list.
     */
    IntelliShellComposite(IntelliShellComposite2 state, StateParams params) {
        this((Composite)params.get("parent"), (String)state.get("currentDatabaseName"), "", state.createServerFactory(), state.colorSupplier());
        this.initialize();
        boolean autorun;
        boolean horizontalSash = false;
        String initialDatabaseName;
        // Version 1 stored a single editor under different keys; each is copied to its newer name
        // so restoreState can read it.
        if (state.getVersion() == 1) {
            ScriptEditorState scriptEditorState = new ScriptEditorState();
            // The old shell text lived in a separate state object referenced by id; it is copied
            // only when that object is an EditorState.
            State shellInput = StateManager.getInstance().get((String)((Map)state.get("shellInput")).get("id"));
            if (shellInput instanceof EditorState) {
                scriptEditorState.put("content", shellInput.get("text"));
            }
            String location = (String)state.get("scriptableControl.location");
            // Without a saved location the editor keeps its generated name and no file.
            if (location != null) {
                File file = new File(location);
                scriptEditorState.put("name", file.getName());
                scriptEditorState.put("file", file.getAbsolutePath());
            }
            scriptEditorState.put("modified", state.get("scriptableControl.modified"));
            scriptEditorState.put("persisted", state.get("scriptableControl.persisted"));
            scriptEditorState.put("intellishellWeight", state.get("intellishellWeight"));
            scriptEditorState.put("visQueryWeight", state.get("visQueryWeight"));
            scriptEditorState.put("showAutomaticProposals", state.get("intelliShellAutoActivationStatus"));
            // Caret is reset to the start and the query builder collapsed, because version 1 kept
            // neither value.
            scriptEditorState.put("caretOffset", 0);
            scriptEditorState.put("queryBuilder.collapsed", true);
            this.newEditor("", false).restoreState(scriptEditorState);
            // The old flag had the opposite sense: rawShellMode true means queries are not
            // redirected, so autorun is false.
            autorun = !(boolean)state.get("rawShellMode");
            initialDatabaseName = (String)state.get("database");
            this.currentDatabase = initialDatabaseName;
        } else {
            // Closes any editors built so far and rebuilds them from the saved list.
            this.restoreEditors(state);
            // Restores the value that saveState wrote from controller.isActive().
            autorun = (boolean)state.get("redirectQueries");
            initialDatabaseName = (String)state.get("initialDatabaseName");
            this.currentDatabase = (String)state.get("currentDatabaseName");
            // The toggle flips from the default vertical layout, so it must run at most once
            // per restore; it uses splitButton, so it runs after createToolbar below.
            horizontalSash = Boolean.TRUE.equals(state.get("horizontalResultSash"));
        }

        // Must come after the editors exist, because script mode binds the results pane to
        // editors.get(0).
        this.initResultsView();
        this.createToolbar(this.statusBar);
        if (horizontalSash) {
            this.toggleSplitOrientation();
        }
        // The controller name is the initial database, distinct from currentDatabase, which tracks
        // what the shell last reported.
        this.controller.setActive(autorun);
        this.controller.setName(initialDatabaseName);
        // Once a connection is available the controller starts and, on successful launch, the
        // saved current database is sent to the shell as input so the session resumes there; a
        // launch failure is ignored, while a missing shell executable shows an error dialog.
        this.withConnection(state, (connection) -> {
            try {
                this.controller.initialize();
                this.controller.launch(() -> {
                    if (this.currentDatabase != null) {
                        this.controller.sendInput(this.currentDatabase);
                    }

                }, (e) -> {
                });
            } catch (ExecutableException e) {
                this.showShellNotFound();
            }

        });
    }

    /**
     * Gives the sash a 50/50 split between editor area and results; in tab mode the pane gets no
     * editor.
     */
    private void initResultsView() {
        this.resultsPane = new ResultTabFolder(this.sashForm, 0, this.controller, this.controller.allowsScripts() ? this.editors.get(0) : null);
        // Focus inside the results pane marks focusArea as RESULTS_TAB, which isModified and
        // isValid use for paging.
        this.resultsPane.setFocusListener(this.createFocusAdapter(GuiConstants.RESULTS_TAB));
        this.sashForm.setWeights(new int[]{50, 50});
    }

    /**
     * Sends focus to the active editor tab, which is the shell terminal when tab 0 is selected;
     * falls back to the base focus when there is none.
     */
    @Override
    public boolean setFocus() {
        ShellEditorPanel activeEditor = this.getActiveEditorTab();
        return activeEditor != null ? activeEditor.focusEditor() : super.setFocus();
    }

    /**
     * Shown when controller initialisation throws ExecutableException during restore.
     */
    void showShellNotFound() {
        MessageDialogs.showError(this.getShell(), "Shell Executable Not Found", "The shell executable cannot be found. Please check your configuration.");
    }

    @Override
    public void onActivated() {
        this.fireStateChanged();
    }

    /**
     * Finds the tools for the current connection through a ToolsLocator built from the application
     * properties, passing this panel's shell, and returns the resolved value cast to MongoTools.
     */
    MongoTools connectWithDialog() {
        Shell shell = this.getShell();
        MongoConnectionInfo connectionInfo = this.getConnection().getConnectionInfo();
        AppProperties appProperties = AppProperties.getInstance();
        ToolsLocator js = new ToolsLocator(appProperties);
        return (MongoTools)js.lazyResolve(shell, connectionInfo).get();
    }

    /**
     * Every focus listener carries the area it reports, so a single focusArea field tracks editor,
     * stages or results focus.
     */
    private FocusAdapter createFocusAdapter(GuiConstants focusableArea) {
        return new FocusTabListener(this, focusableArea);
    }

    /** The tab folder showing this panel: see getFolder. */
    public EditorContext getEditorContext() {
        return getFolder();
    }

    public IntelliShellController getController() {
        return this.controller;
    }

    /**
     * Script mode only switches the results pane to raw output. Tab mode selects tab 0 and resets
     * the terminal with redraw suspended, and the finally block re-enables redraw even if reset
     * throws.
     */
    public void resetLayout() {
        if (this.controller.allowsScripts()) {
            this.resultsPane.selectRawOutput();
        } else {
            this.stagesFolder.setRedraw(false);

            try {
                this.stagesFolder.setSelection(0);
                this.shellEditor.reset();
                this.focusEditorArea();
            } finally {
                this.stagesFolder.setRedraw(true);
            }
        }

    }

    /**
     * Returns the component that receives shell output: the raw output view of the results pane in
     * script mode, the shell terminal otherwise.
     */
    private ShellTabListener getActiveEditor() {
        return this.controller.allowsScripts() ? this.resultsPane.getRawOutputView() : this.shellEditor;
    }

    /**
     * For collection orders the editor gets db.getCollection("orders").find({}) plus a newline,
     * and a caret at length minus 3 sits just after the opening brace, ready for a filter. The
     * editor is then marked unmodified so this generated text does not count as an unsaved edit.
     */
    private void insertFindQuery(ScriptEditor editor, String collection) {
        if (!TextUtils.isBlank(collection)) {
            String find = "db.getCollection(\"" + MongoStrings.escape(collection) + "\").find({})\n";
            editor.setContent(find);
            editor.getEditor().getViewer().getTextWidget().setCaretOffset(find.length() - 3);
            editor.setModified(false);
        }
    }

    /**
     * Enables result actions in the main window only while a documents view is selected in the
     * results pane; skipped after disposal.
     */
    public void notifyResultsChanged() {
        if (!this.isDisposed()) {
            AppWindow.current().updateResultActions(this.getShell(), this.resultsPane.getSelectedDocsView() != null);
        }
    }

    public void resetActiveEditor() {
        this.getActiveEditor().clearOutput();
    }

    /**
     * Script mode hands the statement to the single editor; tab mode replaces the terminal input
     * with the statement's aux text and sets autorun from execute.
     */
    public void applyQuery(ShellStatement shellInput, boolean execute) {
        if (this.controller.allowsScripts()) {
            if (!this.editors.isEmpty()) {
                this.editors.get(0).applyQuery(shellInput, execute);
            }
        } else {
            this.shellEditor.clearInput();
            this.shellEditor.setInput(shellInput.getAux());
            this.shellEditor.setAutoRun(execute);
        }

    }

    /**
     * Forwards the list to the current output component, not to a script editor.
     */
    public void setParameters(List parameters) {
        this.getActiveEditor().onOutput(parameters);
    }

    public List<ScriptEditor> getEditors() {
        return this.editors;
    }

    /**
     * Returns the single editor in script mode, or the control of the selected tab in tab mode,
     * which is the shell terminal when tab 0 is selected; null when there is no editor or no
     * selection.
     */
    public ShellEditorPanel getActiveEditorTab() {
        ShellEditorPanel result = null;
        if (this.controller.allowsScripts()) {
            if (!this.editors.isEmpty()) {
                result = (ShellEditorPanel)this.editors.get(0);
            }
        } else {
            CTabItem selectedTab = this.stagesFolder.getSelection();
            if (selectedTab == null) {
                return result;
            }

            result = (ShellEditorPanel)selectedTab.getControl();
        }

        return result;
    }

    /**
     * In script mode the name is ignored and the only editor is returned; in tab mode an unknown
     * name gives null.
     */
    public ScriptEditor getEditorByName(String name) {
        if (this.controller.allowsScripts() && !this.editors.isEmpty()) {
            return this.editors.get(0);
        }
        CTabItem tabItem = this.tabsByName.get(name);
        return tabItem == null ? null : (ScriptEditor)tabItem.getControl();
    }

    /**
     * Only tab mode has tabs to select; script mode does nothing.
     */
    public void selectEditor(String name) {
        if (!this.controller.allowsScripts()) {
            CTabItem tabItem = this.tabsByName.get(name);
            if (tabItem != null) {
                this.stagesFolder.setSelection(tabItem);
                this.focusEditorArea();
            }

        }
    }

    /**
     * Removes the name before disposing anything, because disposing the tab fires the dispose
     * listener from addEditor, which calls closeEditor again; that second call finds no tab and
     * returns. In script mode the single editor is closed whatever the name.
     */
    public void closeEditor(String name) {
        CTabItem tabItem = this.tabsByName.remove(name);
        ScriptEditor editor = null;
        if (this.controller.allowsScripts()) {
            if (!this.editors.isEmpty()) {
                editor = this.editors.get(0);
            }
        } else {
            if (tabItem == null) {
                return;
            }

            // Clearing this keeps focusActiveEditor from reselecting a disposed tab.
            if (tabItem == this.lastSelectedTab) {
                this.lastSelectedTab = null;
            }

            editor = (ScriptEditor)tabItem.getControl();
        }

        if (editor != null) {
            File file = editor.getFile();
            if (file != null) {
                this.fileTabs.remove(file);
            }

            // Guards against disposing a widget that has already gone.
            if (!editor.isDisposed()) {
                editor.dispose();
            }

            this.editors.remove(editor);
            if (tabItem != null) {
                tabItem.dispose();
            }

            // Names are recomputed because removing a file may shorten the unique names of the
            // others.
            this.updateTabTitles();
        }

    }

    /**
     * Closes without asking when the editor is unknown or prompting is not allowed; otherwise the
     * editor's canClose() decides, and a refusal leaves everything open and returns false.
     */
    public boolean tryCloseEditor(String name, boolean canPrompt) {
        ScriptEditor editor = this.getEditorByName(name);
        if (editor == null || !canPrompt || editor.canClose()) {
            this.closeEditor(name);
            this.fireStateChanged();
            return true;
        } else {
            return false;
        }
    }

    public boolean closeAllEditors(boolean canPrompt) {
        // Iterates over a copy because each close removes the editor from this.editors; it stops
        // at the first refusal, leaving earlier editors closed.
        for(ScriptEditor editor : new ArrayList<>(this.editors)) {
            if (!this.tryCloseEditor(editor.getName(), canPrompt)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tab mode only: returns to the last focused script tab, or else to the tab of the first
     * editor found through its name.
     */
    public void focusActiveEditor() {
        if (!this.controller.allowsScripts()) {
            CTabItem tabItem = this.lastSelectedTab;
            if (tabItem == null) {
                tabItem = this.editors.stream().findFirst().map(ScriptEditor::getName).map(this.tabsByName::get).orElse((CTabItem) null);
            }

            if (tabItem != null) {
                this.stagesFolder.setSelection(tabItem);
                this.focusEditorArea();
            }
        }
    }

    /**
     * Looks up the outer tab item that hosts this whole panel and renames it; does nothing when
     * none is found.
     */
    private void setTabTitle(String value) {
        CTabItem tabItem = SwtHelper.findTabItem(this);
        if (tabItem != null) {
            tabItem.setText(value);
        }

    }

    /**
     * Resumes completion and refreshes the elevate item on the terminal and on every editor, then
     * signals a state change.
     */
    void reloadAll() {
        if (!this.controller.allowsScripts()) {
            this.shellEditor.resumeCompletion();
            this.shellEditor.refreshElevateItem();
        }

        this.editors.forEach((editor) -> {
            editor.resumeCompletion();
            editor.refreshElevateItem();
        });
        this.fireStateChanged();
    }

    /**
     * Derives display names from the editors' files through NameUtils.uniqueNames and applies
     * them. The file map is rebuilt first so lookups use each editor's current file. Editors
     * opened through openEditor always have a file, so unsaved scripts also take part.
     */
    void updateTabTitles() {
        this.rebuildFileTabMap();
        Map fileNames = NameUtils.uniqueNames((List)this.editors.stream().map(ScriptEditor::getFile).filter(Objects::nonNull).collect(Collectors.toList()), 5);
        // Script mode renames the outer tab: "IntelliShell: " plus the connection name while
        // unsaved, or the editor title once persisted.
        if (this.controller.allowsScripts()) {
            if (!this.editors.isEmpty()) {
                ScriptEditor editor = this.editors.get(0);
                editor.setName((String)fileNames.get(editor.getFile()));
                if (!editor.isPersisted()) {
                    if (this.getConnection() != null && this.getConnection().getConnectionInfo() != null) {
                        this.setTabTitle("IntelliShell: " + this.getConnection().getConnectionInfo().getName());
                    }
                } else {
                    this.setTabTitle(this.getEditorTitle(editor));
                }
            }
        } else {
            // Each renamed editor is re-keyed in tabsByName, so later lookups by the new name find
            // its tab.
            for(File file : (Set<File>) fileNames.keySet()) {
                CTabItem tabItem = this.fileTabs.get(file);
                ScriptEditor scriptEditor = (ScriptEditor)tabItem.getControl();
                String fileName = (String)fileNames.get(file);
                String editorName = scriptEditor.getName();
                scriptEditor.setName(fileName);
                this.tabsByName.remove(editorName);
                this.tabsByName.put(fileName, tabItem);
            }

            // Every tab then gets its title, with "*" when modified, and its full path as tooltip
            // when it has a file.
            for(ScriptEditor scriptEditor : this.editors) {
                File file = scriptEditor.getFile();
                String editorName = scriptEditor.getName();
                CTabItem tabItem = this.tabsByName.get(editorName);
                tabItem.setText(this.getEditorTitle(scriptEditor));
                if (file != null) {
                    tabItem.setToolTipText(file.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Returns the console model of the active tab, which may be the shell terminal in tab mode.
     */
    final ConsoleModel getActiveTextEditor() {
        return this.getActiveEditorTab().getEditor();
    }

    /**
     * Starts from an empty map and links each editor's current file to its tab through its name,
     * so entries for changed or closed files disappear.
     */
    private void rebuildFileTabMap() {
        if (!this.controller.allowsScripts()) {
            this.fileTabs = new HashMap<>();

            for(ScriptEditor scriptEditor : this.editors) {
                File file = scriptEditor.getFile();
                if (file != null) {
                    String editorName = scriptEditor.getName();
                    CTabItem tabItem = this.tabsByName.get(editorName);
                    this.fileTabs.put(file, tabItem);
                }
            }
        }

    }

    /**
     * Tabs holding anything other than a ScriptEditor, such as the Shell tab, report false.
     */
    private boolean canCloseTab(CTabItem tabItem) {
        Control control = tabItem.getControl();
        return control instanceof ScriptEditor ? ((ScriptEditor)control).canClose() : false;
    }

    /**
     * Records STAGES as the focused area. Script mode focuses the editor text asynchronously, if
     * the widget is still alive, unless the query builder is showing. With tab 0 selected the
     * terminal's query builder is toggled; any other script tab gets text focus and becomes
     * lastSelectedTab.
     */
    void focusEditorArea() {
        this.focusArea = GuiConstants.STAGES;
        if (this.controller.allowsScripts()) {
            if (this.editors.isEmpty()) {
                return;
            }

            ScriptEditor editor = this.editors.get(0);
            if (!editor.isQueryBuilderVisible()) {
                SwtHelper.asyncExecIfAlive(editor, editor::focusTextWidget);
            }
        } else if (this.stagesFolder.getSelectionIndex() == 0) {
            this.shellEditor.toggleQueryBuilder();
        } else {
            if (this.stagesFolder.getSelection() == null) {
                return;
            }

            Control control = this.stagesFolder.getSelection().getControl();
            if (control instanceof ScriptEditor) {
                ScriptEditor activeEditor = (ScriptEditor)control;
                if (!activeEditor.isQueryBuilderVisible()) {
                    activeEditor.focusTextWidget();
                }

                this.lastSelectedTab = this.stagesFolder.getSelection();
            }
        }

    }

    /**
     * A modified editor named Script (1) is titled Script (1)*; a null editor gives a null title.
     */
    private String getEditorTitle(ScriptEditor editor) {
        if (editor == null) {
            return null;
        } else {
            return !editor.isModified() ? editor.getName() : editor.getName() + "*";
        }
    }

    /**
     * Reads the file as UTF-8; an IOException reaches the caller before any editor is created.
     */
    public ScriptEditor openEditor(File file, boolean checkModified) throws IOException {
        String script = FileUtils.readFileToString(file, "UTF-8");
        return this.openEditor(file, script, checkModified);
    }

    /**
     * Opens an unsaved editor; openEditor then names its file after the generated script name.
     */
    public ScriptEditor newEditor(String script, boolean checkModified) {
        return this.openEditor((File)null, script, checkModified);
    }

    /**
     * Script mode never adds a second editor: the existing one is renamed and its content
     * replaced. In tab mode a file already open returns its existing tab unchanged, without the
     * new script text. When checkModified is set, a lone empty unsaved tab is closed before the
     * new one is added.
     */
    private ScriptEditor openEditor(File file, String script, boolean checkModified) {
        ScriptEditor editor;
        if (this.controller.allowsScripts()) {
            if (this.editors.isEmpty()) {
                editor = this.createEditorWidget(script);
                this.addEditor(editor);
            } else {
                editor = this.editors.get(0);
                editor.setName(this.nextScriptName());
                editor.setContent(script);
            }
        } else {
            CTabItem tabItem = file != null ? this.fileTabs.get(file) : null;
            if (tabItem != null) {
                return (ScriptEditor)tabItem.getControl();
            }

            if (checkModified) {
                this.closeEmptyEditor();
            }

            editor = this.createEditorWidget(script);
            this.addEditor(editor);
        }

        // An unsaved editor gets a file named after the editor, such as Script (1), so file-keyed
        // maps and unique naming still work.
        File editorFile = file;
        if (file == null) {
            editorFile = new File(editor.getName());
        }

        editor.setFile(editorFile);
        // Persisted is true only when a real file was passed in, because a generated file never
        // equals null.
        editor.setPersisted(editorFile.equals(file));
        // For example newEditor("db.c.find()", false) gives persisted false and modified true,
        // while opening a file gives modified false.
        editor.setModified(file == null && script.length() > 0);
        this.fireStateChanged();
        this.updateTabTitles();

        return editor;
    }

    /**
     * The parent is the sash in script mode and the tab folder otherwise, matching where addEditor
     * puts it.
     */
    private ScriptEditor createEditorWidget(String script) {
        Composite parent = this.controller.allowsScripts() ? this.sashForm : this.stagesFolder;
        ScriptEditor editor = ScriptEditor.getOrCreate(parent, this.controller);
        editor.setContent(script);
        editor.setName(this.nextScriptName());
        return editor;
    }

    /**
     * In tab mode wraps the editor in a closable tab whose disposal closes the editor, and
     * registers the tab by file and by name. The focus listener marks STAGES when the editor gains
     * focus, and a relayout is requested for Linux only.
     */
    private void addEditor(ScriptEditor editor) {
        editor.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        if (!this.controller.allowsScripts()) {
            CTabItem tabItem = new CTabItem(this.stagesFolder, SWT.NONE);
            tabItem.setText(editor.getName());
            tabItem.setShowClose(true);
            tabItem.setControl(editor);
            tabItem.addDisposeListener((e) -> {
                this.closeEditor(editor.getName());
            });
            // The file map is keyed by the editor's file at this moment; updateTabTitles later
            // rebuilds it from the current files.
            this.fileTabs.put(editor.getFile(), tabItem);
            this.tabsByName.put(editor.getName(), tabItem);
        }

        this.editors.add(editor);
        FocusHelper.addFocusListener(editor, this.createFocusAdapter(GuiConstants.STAGES));
        if (this.controller.allowsScripts()) {
            SwtHelper.relayoutOnLinux(this.sashForm);
        } else {
            SwtHelper.relayoutOnLinux(this.stagesFolder);
        }

    }

    /**
     * Acts only when exactly one script tab exists; it is closed if its file is not on disk and
     * its content is empty, so opening a file replaces a blank starting tab.
     */
    private void closeEmptyEditor() {
        if (this.tabsByName.size() == 1) {
            String scriptName = this.tabsByName.keySet().iterator().next();
            ScriptEditor editor = this.getEditorByName(scriptName);
            if (!editor.getFile().exists() && editor.getContent().length() == 0) {
                this.closeEditor(scriptName);
            }

        }
    }

    /**
     * Counts up from 1 and returns the first name not used as a tab key; with Script (1) and
     * Script (3) open the result is Script (2).
     */
    private String nextScriptName() {
        Function namePattern = (idx) -> {
            return "Script (" + idx + ")";
        };
        int idx = 0;

        String name;
        do {
            ++idx;
            name = (String)namePattern.apply(idx);
        } while(this.tabsByName.containsKey(name));

        return name;
    }

    public void refreshResults() {
        this.resultsPane.refresh();
    }

    public void selectTabs(List tabIndices) {
        this.resultsPane.selectTabs(tabIndices);
    }

    /**
     * Pages the results pane to its next page and returns its answer; false once disposed.
     */
    private boolean hasPreviousPane() {
        return this.isDisposed() ? false : this.resultsPane.traversePageNext();
    }

    /**
     * Pages the results pane to its previous page and returns its answer; false once disposed.
     */
    private boolean hasNextPane() {
        return this.isDisposed() ? false : this.resultsPane.traversePagePrevious();
    }

    /**
     * When a cause is given its message is appended after a blank line.
     */
    public void showError(String title, String message, Throwable reason) {
        Shell shell = this.getShell();
        if (reason == null) {
            MessageDialogs.showError(shell, title, message);
        } else {
            MessageDialogs.showError(shell, title, message + ":\n\n" + reason.getMessage());
        }

    }

    /**
     * Formats each entry with a 1-based line and the column as given; with 25 errors the dialog
     * lists the first 10 entries followed by a single "..." line.
     */
    public void showScriptErrors(List errors) {
        List messages = (List)((List<ErrorEntry>) errors).stream().map((error) -> {
            return "Error at line " + (error.getLine() + 1) + ", position " + error.getColumn() + ": " + error.getText();
        }).collect(Collectors.toList());
        if (messages.size() > 10) {
            List truncated = new ArrayList(messages.subList(0, 10));
            truncated.add("...");
            messages.clear();
            messages.addAll(truncated);
        }

        MessageDialogs.showError(this.getShell(), "Script contains errors", "The script cannot be executed as it contains the following " + TextUtils.pluralize("error", messages.size()) + ":\n\n" + Joiner.on('\n').join(messages));
    }

    /**
     * Toggles the query builder of the single editor, or of the selected tab's panel in tab mode,
     * which expects a selected tab.
     */
    public void runScript() {
        if (this.controller.allowsScripts()) {
            if (!this.editors.isEmpty()) {
                this.editors.get(0).toggleQueryBuilder();
            }
        } else {
            Control control = this.stagesFolder.getSelection().getControl();
            if (control instanceof ShellEditorPanel) {
                ((ShellEditorPanel)control).toggleQueryBuilder();
            }
        }

    }

    /**
     * Reports whether the query builder of the active editor is visible; false when there is no
     * editor.
     */
    public boolean isRunning() {
        if (this.controller.allowsScripts()) {
            return !this.editors.isEmpty() ? this.editors.get(0).isQueryBuilderVisible() : false;
        } else {
            Control control = this.stagesFolder.getSelection().getControl();
            return control instanceof ShellEditorPanel ? ((ShellEditorPanel)control).isQueryBuilderVisible() : false;
        }
    }

    /**
     * Called from the constructor before currentDatabase is assigned, so the panel starts with a
     * null collection name.
     */
    private void createStatusBar(Composite parent) {
        this.statusBar = new LinkStackPanel(parent, 0, this.getCollectionName());
        this.statusBar.setLayoutData(LayoutDataBuilder.create().fill(true, false).build());
    }

    /**
     * Replaces the status links with a restart link whose handler asks the controller to restart
     * the shell.
     */
    private void showRestartPrompt() {
        this.statusBar.showLink("The shell process has terminated. <a href=\"app-action://restart-shell\">Click here to restart</a>", (e) -> {
            this.controller.restartShell();
        });
    }

    /**
     * The documents view currently selected in the results pane, or null.
     */
    public DocsViewPanel getResultsView() {
        return this.resultsPane.getSelectedDocsView();
    }

    /**
     * Shows an error dialog when the selected view cannot export.
     */
    @Override
    public void export() {
        DocsViewPanel view = this.getResultsView();
        if (view instanceof Exportable) {
            ((Exportable)view).export();
        } else {
            MessageDialogs.showError(this.getShell(), "Export", "No exportable results");
        }

    }

    /**
     * Exports only from an exportable view, but always calls restoreOperations on the main window
     * afterwards.
     */
    @Override
    public void exportTo(ExportRequest request) {
        DocsViewPanel view = this.getResultsView();
        if (view instanceof Exportable) {
            ((Exportable)view).exportTo(request);
        }

        AppWindow.current().restoreOperations();
    }

    /**
     * A host such as localhost gives "localhost " with a trailing space; an empty or null host
     * falls back to the controller connection's describe(), or an empty string when there is no
     * connection.
     */
    private String getConnectionTitle(ShellStatus status) {
        StringBuilder result = new StringBuilder();
        String connectionName = Strings.nullToEmpty(status.getHost());
        if (!connectionName.isEmpty()) {
            result.append(connectionName);
            result.append(" ");
        }

        if (result.length() == 0) {
            MongoConnection connection = this.controller.getConnection();
            if (connection != null) {
                result.append(connection.describe());
            }
        }

        return result.toString();
    }

    /**
     * Each lifecycle hook forwards the same event to the output component and to every script
     * editor; this one and onRefresh also refresh the status bar first.
     */
    public void prepareForSave() {
        this.getActiveEditor().onShellStarted();
        this.updateConnectionStatus();
        this.editors.forEach(ScriptEditor::onShellStarted);
    }

    /**
     * The status bar is refreshed before the editors hear of termination, so a stopped shell
     * already shows the restart link.
     */
    public void beforeClose() {
        this.updateConnectionStatus();
        this.getActiveEditor().onShellTerminated();
        this.editors.forEach(ScriptEditor::onShellTerminated);
    }

    public void onFocusLost() {
        this.getActiveEditor().onShellRunning();
        this.editors.forEach(ScriptEditor::onShellRunning);
    }

    public void onRefresh() {
        this.updateConnectionStatus();
        this.getActiveEditor().onShellIdle();
        this.editors.forEach(ScriptEditor::onShellIdle);
    }

    /**
     * Does nothing once the status bar is disposed. A stopped shell shows the restart link.
     * Otherwise the session's title, database and user are compared with the stored values,
     * stored, and any difference redraws the links with the stored values and fires a state
     * change.
     */
    private void updateConnectionStatus() {
        if (!this.statusBar.isDisposed()) {
            if (!this.controller.isRunning()) {
                this.showRestartPrompt();
            } else {
                boolean changed = false;
                ShellStatus status = this.controller.getSession();
                if (status != null && status.isStatusOk()) {
                    String connection = this.getConnectionTitle(status);
                    String database = status.getDb();
                    String user = status.getUser();
                    if (!Objects.equals(connection, this.previousConnection)) {
                        Logger.debug("Connection has changed from '" + this.previousConnection + "' to '" + connection + "'.");
                        // If the new title came from describe() because the shell reported no
                        // host, the previous title is kept even though a change is still recorded.
                        if (Strings.isNullOrEmpty(status.getHost())) {
                            connection = this.previousConnection;
                        }

                        changed = true;
                    }

                    if (!Objects.equals(database, this.currentDatabase)) {
                        Logger.debug("Database has changed from '" + this.currentDatabase + "' to '" + database + "'.");
                        changed = true;
                    }

                    if (!Objects.equals(user, this.currentUser)) {
                        Logger.debug("User has changed from '" + this.currentUser + "' to '" + user + "'.");
                        changed = true;
                    }

                    this.previousConnection = connection;
                    this.currentDatabase = database;
                    this.currentUser = user;
                } else {
                    Logger.debug("Status not OK: " + status);
                    // With no usable status the stored values stay as they are, and the links are
                    // redrawn whenever a database or connection title was known before.
                    changed = this.currentDatabase != null || !Strings.isNullOrEmpty(this.previousConnection);
                }

                if (!changed) {
                    this.statusBar.showResult();
                } else {
                    this.statusBar.showQuery(Strings.nullToEmpty(this.previousConnection), Strings.nullToEmpty(this.currentUser), Strings.nullToEmpty(this.currentDatabase));
                    this.fireStateChanged();
                    this.getParent().redraw();
                }
            }
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Returns the database the shell last reported, which is also what createStatusBar passes to
     * the status panel.
     */
    @Override
    public String getCollectionName() {
        return this.currentDatabase;
    }

    @Override
    public String getDatabaseName() {
        return null;
    }

    @Override
    public Color getColor() {
        return this.colorSource != null ? this.colorSource.getColor() : null;
    }

    /**
     * Asks the controller, passing true; the one-argument overload passes the negation of its
     * value.
     */
    @Override
    public boolean canClose() {
        return this.controller.applySetting(true);
    }

    public TabContainer getStagesFolder() {
        return this.stagesFolder;
    }

    /**
     * Focus tracking returns to the outer tab level.
     */
    @Override
    public void reset() {
        this.focusArea = GuiConstants.TOP_LEVEL_TAB;
    }

    /**
     * Used as forward page navigation: with stages focused in tab mode the tab folder moves to the
     * next page and true is returned; with results focused the results pane pages forward;
     * otherwise false.
     */
    @Override
    public boolean isModified() {
        if (this.isDisposed()) {
            return false;
        } else if (!this.controller.allowsScripts() && this.focusArea == GuiConstants.STAGES) {
            this.stagesFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
            return true;
        } else {
            return this.focusArea == GuiConstants.RESULTS_TAB ? this.hasPreviousPane() : false;
        }
    }

    /**
     * Mirror of isModified for the previous page, using the same focus-area rules.
     */
    @Override
    public boolean isValid() {
        if (this.isDisposed()) {
            return false;
        } else if (!this.controller.allowsScripts() && this.focusArea == GuiConstants.STAGES) {
            this.stagesFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
            return true;
        } else {
            return this.focusArea == GuiConstants.RESULTS_TAB ? this.hasNextPane() : false;
        }
    }

    @Override
    public boolean canClose(boolean value) {
        return this.controller.applySetting(!value);
    }

    /**
     * Wraps the output of the current output component to show its query plan.
     */
    void showQueryPlan() {
        (new OutputTools(this.getActiveEditor().getOutput())).showPlan();
    }

    /**
     * Same wrapping as showQueryPlan, showing statistics instead.
     */
    void showQueryStats() {
        (new OutputTools(this.getActiveEditor().getOutput())).showStats();
    }

    /**
     * Expects the parent to use a GridLayout and widens it by one column so the toolbar sits
     * beside the status links. Both popup menus are parented to the shell, so dispose listeners on
     * this panel free them with it. The split button must exist before toggleSplitOrientation can
     * run.
     */
    private void createToolbar(Composite parent) {
        ((GridLayout)parent.getLayout()).numColumns++;
        // Static history and bookmark stores are reassigned here, so every panel's toolbar works
        // on the same shared instances.
        scriptHistory = TabLevel.getInstance();
        Menu itemMenu = new Menu(this.getShell(), SWT.POP_UP);
        this.addDisposeListener((event) -> {
            itemMenu.dispose();
        });
        MenuItem historyItem = new MenuItem(itemMenu, SWT.NONE);
        historyItem.setText("Script History");
        historyItem.addSelectionListener(new ShowHistoryListener(this));
        MenuItem clearItem = new MenuItem(itemMenu, SWT.NONE);
        clearItem.setText("Clear Script History");
        clearItem.addSelectionListener(new ClearHistoryListener(this));
        ToolBar tbCrit = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        tbCrit.setLayoutData(LayoutDataBuilder.createRight().margins(0, 3).widthHint(SWT.FILL, SWT.CENTER).fill(false, false).build());
        ToolItem dropdownToolItem = new ToolItem(tbCrit, SWT.DROP_DOWN);
        dropdownToolItem.setImage(IconRegistry.getIcon(IconKey.History));
        dropdownToolItem.setToolTipText("Search script history");
        dropdownToolItem.addSelectionListener(new DropdownToolItemListener(this, dropdownToolItem, tbCrit, itemMenu));
        bookmarks = ScriptBookmarkStore.getInstance();
        Menu dropdownBookmarks = new Menu(this.getShell(), SWT.POP_UP);
        this.addDisposeListener((event) -> {
            dropdownBookmarks.dispose();
        });
        dropdownBookmarks.addMenuListener(new BookmarkMenuListener(this, dropdownBookmarks));
        this.bookmarkButton = new ToolItem(tbCrit, SWT.DROP_DOWN);
        this.bookmarkButton.setToolTipText("Bookmark current script");
        this.bookmarkButton.addSelectionListener(new BookmarkDropDownListener(this, tbCrit, dropdownBookmarks));
        // Runs after bookmarkButton exists, because updateBookmarkIcon skips a null or disposed
        // button.
        this.updateBookmarkIcon();
        this.splitButton = new ToolItem(tbCrit, SWT.PUSH);
        this.splitButton.setImage(IconRegistry.getIcon(IconKey.SplitHorizontally));
        this.splitButton.setToolTipText("Show editor and result tabs horizontally");
        this.splitButton.addSelectionListener(new ToolbarListener(this));
        SwtHelper.createSpacerItem(tbCrit, 16);
    }

    /**
     * An item already bookmarked is only reported with its stored name; the icon is refreshed in
     * either case.
     */
    void addBookmark(HistoryEntry item) {
        if (bookmarks.containsItem(item)) {
            HistoryItem storedItem = bookmarks.findItem(item);
            MessageDialogs.showWarning(this.getShell(), "Existing bookmark", "Given script already bookmarked as '" + storedItem.getName() + "'.");
        } else {
            this.bookmarkScript(item);
        }

        this.updateBookmarkIcon();
    }

    /**
     * Each accepted dialog with a non-blank trimmed name stamps the item with that name and the
     * current time before storing it.
     */
    private void bookmarkScript(HistoryEntry item) {
        InputDialog nameDialog = new InputDialog(this.getShell(), "Bookmark Query", "Enter a name for this bookmark:", "", null);

        // Ask again until a non-blank name is given or the dialog is cancelled.
        while (nameDialog.open() == Window.OK) {
            String name = Strings.nullToEmpty(nameDialog.getValue()).strip();
            if (name.isEmpty()) {
                MessageDialogs.showWarning(this.getShell(), "Blank bookmark name", "Given script bookmark name is blank, please enter a non-blank name.");
            } else {
                item.setName(name);
                item.setTimestamp(Instant.now());
                bookmarks.addItem(item);
            }

            // A blank name falls through and reopens the dialog; cancelling ends the loop without
            // a bookmark.
            if (!name.isEmpty()) {
                return;
            }
        }

    }

    /**
     * Returns null when the active text editor is missing or disposed, so callers must allow for
     * no item.
     */
    final HistoryEntry createScriptItem() {
        if (SwtHelper.isWidgetNullOrDisposed(this.getActiveTextEditor())) {
            Logger.warn("Text edit is null or disposed, cannot create ScriptItem");
            return null;
        } else {
            return new HistoryEntry(this.getActiveTextEditor().getText(), Instant.now());
        }
    }

    /**
     * The dialog gets the shared stores and three callbacks: a chosen item is inserted into the
     * active editor and the icon refreshed, any change refreshes the icon, and a bookmark request
     * is passed to addBookmark for HistoryEntry items only.
     */
    HistoryDialog createHistoryDialog(boolean history) {
        return new HistoryDialog(this.getShell(), ManagedTool.INTELLI_SHELL, history ? HistoryMode.HISTORY : HistoryMode.BOOKMARK, Optional.empty(), scriptHistory, bookmarks, (Consumer<HistoryItem>) (item) -> {
            this.insertItem(item);
            this.updateBookmarkIcon();
        }, (Consumer<Void>) (it) -> {
            this.updateBookmarkIcon();
        }, null, (Consumer<HistoryItem>) (item) -> {
            if (item instanceof HistoryEntry) {
                this.addBookmark((HistoryEntry)item);
            }
        });
    }

    /**
     * Script mode passes the item to the single editor; tab mode passes it to the selected tab's
     * panel, which may be the shell terminal.
     */
    final void insertItem(HistoryItem item) {
        if (this.controller.allowsScripts()) {
            if (!this.editors.isEmpty()) {
                this.editors.get(0).onResult(item);
            }
        } else {
            CTabItem selectedTab = this.stagesFolder.getSelection();
            if (selectedTab != null) {
                Control control = selectedTab.getControl();
                if (control instanceof ShellEditorPanel) {
                    ((ShellEditorPanel)control).onResult(item);
                }
            }
        }

    }

    /**
     * Builds a probe entry from the current text with no timestamp and shows the selected icon
     * when the store contains it; skipped until the editor, store and button all exist.
     */
    final void updateBookmarkIcon() {
        if (!SwtHelper.isWidgetNullOrDisposed(this.getActiveTextEditor()) && bookmarks != null && !SwtHelper.isWidgetNullOrDisposed(this.bookmarkButton)) {
            String script = this.getActiveTextEditor().getText();
            HistoryEntry item = new HistoryEntry(script, (Instant)null);
            if (bookmarks.containsItem(item)) {
                this.bookmarkButton.setImage(IconRegistry.getIcon(IconKey.FavoriteSelected));
            } else {
                this.bookmarkButton.setImage(IconRegistry.getIcon(IconKey.Favorite));
            }
        }

    }

    public void showHistory() {
        this.createHistoryDialog(true).open();
    }

    /**
     * Flips the sash between vertical and horizontal; the button's icon and tooltip always
     * describe the opposite layout, the one a click would switch to. The state change lets
     * saveState record the new orientation.
     */
    final void toggleSplitOrientation() {
        if (this.sashForm.getOrientation() == SWT.VERTICAL) {
            this.sashForm.setOrientation(SWT.HORIZONTAL);
            this.splitButton.setImage(IconRegistry.getIcon(IconKey.SplitVertically));
            this.splitButton.setToolTipText("Show editor and result tabs vertically");
        } else {
            this.sashForm.setOrientation(SWT.VERTICAL);
            this.splitButton.setImage(IconRegistry.getIcon(IconKey.SplitHorizontally));
            this.splitButton.setToolTipText("Show editor and result tabs horizontally");
        }

        this.sashForm.layout(true, true);
        this.fireStateChanged();
    }

    @Override
    public DocumentType getDocumentType() {
        return DocumentType.SHELL;
    }

    /**
     * Null when the active tab is not a ScriptEditor, such as the shell terminal.
     */
    @Override
    public String getFilePath() {
        ShellEditorPanel activeEditor = this.getActiveEditorTab();
        return activeEditor instanceof ScriptEditor ? ((ScriptEditor)activeEditor).getFile().getPath() : null;
    }

    /**
     * Runs on the display thread with syncExec, so it can be called from another thread, which
     * waits until the file is set.
     */
    @Override
    public void setFilePath(String value) {
        final ShellEditorPanel activeEditor = this.getActiveEditorTab();
        if (activeEditor instanceof ScriptEditor) {
            this.getDisplay().syncExec(() -> {
                ((ScriptEditor)activeEditor).setFile(new File(value));
                this.fireStateChanged();
            });
        }

    }

    @Override
    public String getFileName() {
        ShellEditorPanel activeEditor = this.getActiveEditorTab();
        // Falls back to the interface default name when no script editor is active.
        return activeEditor instanceof ScriptEditor ? ((ScriptEditor)activeEditor).getFile().getName() : ReportModel.super.getFileName();
    }

    @Override
    public boolean isSavedToFile() {
        ShellEditorPanel activeEditor = this.getActiveEditorTab();
        return activeEditor instanceof ScriptEditor ? ((ScriptEditor)activeEditor).isPersisted() : false;
    }

    @Override
    public void setSavedToFile(boolean value) {
        final ShellEditorPanel activeEditor = this.getActiveEditorTab();
        if (activeEditor instanceof ScriptEditor) {
            this.getDisplay().syncExec(() -> {
                ((ScriptEditor)activeEditor).setPersisted(value);
                this.fireStateChanged();
            });
        }

    }

    /**
     * Dirty when modified, or when marked persisted but its file no longer exists on disk.
     */
    @Override
    public boolean isDirty() {
        ShellEditorPanel activeEditor = this.getActiveEditorTab();
        if (activeEditor instanceof ScriptEditor) {
            ScriptEditor editor = (ScriptEditor)activeEditor;
            return editor.isModified() || editor.isPersisted() && !editor.getFile().exists();
        } else {
            return false;
        }
    }

    @Override
    public void setDirty(boolean value) {
        final ShellEditorPanel editor = this.getActiveEditorTab();
        if (editor instanceof ScriptEditor) {
            this.getDisplay().syncExec(() -> {
                ((ScriptEditor)editor).setModified(value);
                this.fireStateChanged();
            });
        }

    }

    /**
     * The error is logged at once; the dialog is queued for the UI thread and shown only if the
     * panel is still alive.
     */
    @Override
    public void reportError(String message, Exception e) {
        Logger.error(e, message);
        if (!this.isDisposed()) {
            SwtHelper.asyncExecIfAlive(this, () -> {
                MessageDialogs.showErrorWithCause(this.getShell(), "Intellishell Script Error", message, e);
            });
        }
    }

    @Override
    public boolean isAlive() {
        // Alive only while a script editor, not the shell terminal, is the active tab.
        return !this.isDisposed() && this.getActiveEditorTab() instanceof ScriptEditor;
    }

    /**
     * Opens the content on the UI thread with checkModified true, so a lone empty tab is replaced;
     * in tab mode a file already open keeps its existing text.
     */
    @Override
    public boolean loadScript(String location, String content) {
        if (this.isDisposed()) {
            return false;
        } else {
            this.getDisplay().syncExec(() -> {
                this.openEditor(new File(location), content, true);
            });
            return true;
        }
    }

    @Override
    public String serialize() {
        // Null once disposed; otherwise the document text of the active tab.
        return this.isDisposed() ? null : this.getActiveEditorTab().getDocumentText();
    }

    @Override
    public boolean writeFile(String location, String content) {
        // Writes through the active tab; false once disposed.
        return this.isDisposed() ? false : this.getActiveEditorTab().writeScript(new File(location), content);
    }

    @Override
    public void logOpenedFile(String filename) {
        ConnectionLogger.INSTANCE.logOpenedFileInIntelliShell(filename);
    }

    /**
     * Collects everything the restore constructor reads back: database names, base tab state,
     * color, server description, connection info, terminal state in tab mode, every editor,
     * redirect mode and sash orientation. currentDatabaseName is written only when known.
     */
    public final IntelliShellComposite2 saveState() {
        IntelliShellComposite2 state = new IntelliShellComposite2();
        state.put("initialDatabaseName", this.controller.getName());
        if (this.currentDatabase != null) {
            state.put("currentDatabaseName", this.currentDatabase);
        }

        this.writeState(state);
        this.saveColor(state);
        this.saveServerDescription(state);
        this.addConnectionInfo(state);
        if (!this.controller.allowsScripts()) {
            state.apply(this.shellEditor);
        }

        this.saveScriptEditors(state);
        state.put("redirectQueries", this.controller.isActive());
        state.put("horizontalResultSash", this.sashForm.getOrientation() == SWT.HORIZONTAL);
        return state;
    }

    private void saveColor(IntelliShellComposite2 state) {
        Color color = this.getColor();
        if (color != null) {
            state.put("color", SwtHelper.rgbToInt(color.getRGB()));
        }

    }

    /**
     * Records the server kind as a class-name string, checking ReplicaSetMember before
     * MongosServerDescription, plus host and port; nothing is written without a server factory.
     */
    private void saveServerDescription(IntelliShellComposite2 state) {
        Supplier factory = this.controller.getServerFactory();
        if (factory != null) {
            DBServerDescription description = (DBServerDescription)factory.get();
            if (description instanceof ReplicaSetMember) {
                state.put("serverDescription.class", "DBReplicaMemberDescription");
            } else if (description instanceof MongosServerDescription) {
                state.put("serverDescription.class", "DBShardedServerDescription");
            } else {
                state.put("serverDescription.class", "DBServerDescription");
            }

            state.put("serverDescription.host", description.getHost());
            state.put("serverDescription.port", description.getPort());
        }

    }

    /**
     * Editors are saved in list order, which restoreEditors replays to rebuild the tabs in the
     * same order.
     */
    private void saveScriptEditors(IntelliShellComposite2 state) {
        List editors = new ArrayList();

        for(ScriptEditor editor : this.editors) {
            editors.add(editor.toStateMap(state));
        }

        state.put("scriptEditors", editors);
    }

    /**
     * Closes every named tab first, iterating over a copy because closeEditor removes keys. Script
     * mode restores only the first saved editor, or opens an empty one if it cannot be restored;
     * tab mode adds each restorable editor and opens an empty one when none could be restored.
     */
    private void restoreEditors(IntelliShellComposite2 state) {
        (new HashSet<>(this.tabsByName.keySet())).forEach(this::closeEditor);
        StateParams params = new StateParams("parent", this.controller.allowsScripts() ? this.sashForm : this.stagesFolder, "controller", this.controller);
        List editors = (List)state.get("scriptEditors");
        if (this.controller.allowsScripts()) {
            editors.stream().findFirst().ifPresent((map) -> {
                ScriptEditor editor = ArchiveImportPage.restore(ScriptEditor.class, (Map) map, params);
                if (editor != null) {
                    this.addEditor(editor);
                } else {
                    this.newEditor("", false);
                }

            });
        } else {
            AtomicBoolean restored = new AtomicBoolean(false);
            editors.forEach((Consumer<Map>) (map) -> {
                ScriptEditor editor = ArchiveImportPage.restore(ScriptEditor.class, map, params);
                if (editor != null) {
                    this.addEditor(editor);
                    restored.set(true);
                }

            });
            if (!restored.get()) {
                this.newEditor("", false);
            }
        }

        // Recomputes names and titles so restored tabs show their unique file names.
        this.updateTabTitles();
    }

    /**
     * Each call builds a new state snapshot through saveState.
     */
    @Override
    public State getState() {
        return this.saveState();
    }

    @Override
    public CTabFolder getTabFolder() {
        return this.getStagesFolder();
    }
}

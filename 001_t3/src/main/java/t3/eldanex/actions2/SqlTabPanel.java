/*
 * Provides an SQL editor tab that parses the statement at the caret or the selected statement,
 * runs or explains it over the tab's MongoConnection, and shows the outcome in a results folder.
 * The constructor builds three areas in order: the database info bar with a history and bookmark
 * toolbar, the main toolbar, and a vertical sash with the editor above the results folder. Running
 * a statement turns it into a BookmarkEntry, adds it to the history shared by all panels, and
 * keeps its cursor in currentQuery. Results load lazily, only when the Result tab is showing, and
 * the resultsLoaded flag stops a repeated load. The fields scriptPath, scriptLinked and
 * scriptDirty drive the tab title. focusTarget records whether the editor or the results folder
 * was active last, and getTabFolder, isModified and isValid act on it. buildState saves the panel
 * and the SqlTab constructor restores it.
 */
package t3.eldanex.actions2;

import t3.utils.tools.history.ui.HistoryMode;

import t3.utils.bson2.sql.SqlStatement;

import app.utils.queryplan.ExplainRequest;

import t3.utils.swt.dock.DockItem;

import t3.utils.codec.query.CollectionCursor;

import t3.utils.al.tabs.BaseTab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.time.Instant;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.eldanex.codegen.QueryCodePanel;
import t3.eldanex.history.HistoryItem;
import t3.utils.Action;
import t3.utils.DocumentType;
import t3.utils.FocusableControl;
import t3.utils.Platform;
import t3.utils.ReportModel;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.sql.SqlIdentifiers;
import t3.utils.bson2.sql.SqlStatementList;
import t3.utils.parser.error.ParseException;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.Exportable;
import app.utils.docsview.KeyBindingMap;
import app.utils.docsview.LiveCollectionView;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.explain.ui.ExplainPanel;
import t3.utils.export.ExportRequest;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ClosableTabs;
import app.utils.gui.EditorLifecycle;
import app.utils.gui.GuiConstants;
import app.utils.gui.EditorText;
import app.utils.gui.TextIndenter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.history.ui.dialog.HistoryDialog;
import t3.utils.tools.history.ui.ManagedTool;
import t3.utils.parsing.SqlSyntaxException;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swtutil.CommentTools;
import org.eclipse.swt.custom.SashForm;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.telemetry.ConnectionLogger;

public final class SqlTabPanel extends BaseTab implements FocusableControl, Action, ReportModel, Exportable, ClosableTabs, EditorLifecycle {
	private DatabaseInfoBar dataPanel;

	/**
	 * Static, so every panel shares one history; each panel reassigns it from
	 * SqlHistory.getInstance() while it builds its toolbar.
	 */
	static SqlHistory queryHistory;

	/**
	 * Static and shared like queryHistory; it stays null until the first panel builds its toolbar,
	 * which is why updateFavoriteIcon checks for null.
	 */
	static SqlBookmarks bookmarks;
	/**
	 * Its image switches between the plain and the selected favorite icon in updateFavoriteIcon,
	 * following whether the editor text is bookmarked.
	 */
	ToolItem bookmarkItem;

	AppWindow appWindow;

	private QueryCodePanel queryCodePanel;
	private ConsoleModel sqlEditor;
	private TabContainer resultsFolder;
	// tab for the results document view
	CTabItem resultsTab;
	private LiveCollectionView resultsPanel;
	private ConsoleModel queryTextEditor;
	private CTabItem explainTab;
	ExplainPanel explainPanel;
	/**
	 * Cursor of the last executed statement; it is null until the first run, and loadResults does
	 * nothing while it is null.
	 */
	private CollectionCursor currentQuery = null;
	/**
	 * Cleared by each execution and set once the results panel has received the cursor, so showing
	 * the Result tab again does not run the query a second time.
	 */
	private boolean resultsLoaded;

	/**
	 * Path of the script file; isDirty requires it to be non-null whenever scriptLinked is true,
	 * because it builds a File from it.
	 */
	private String scriptPath = null;
	private boolean scriptLinked = false;
	private boolean scriptDirty = false;

	/**
	 * Set true by explainQuery and false by runQuery, so it tells whether the last action was an
	 * explain.
	 */
	boolean explaining = false;

	private Document savedDocument;

	/**
	 * TOP_LEVEL_TAB while the editor has focus and RESULTS_TAB while the results folder is active;
	 * getTabFolder, isModified and isValid branch on it.
	 */
	GuiConstants focusTarget = GuiConstants.TOP_LEVEL_TAB;

	StyledText sqlText;
	private ToolItem runItem;
	private ToolItem explainItem;

	private static final String TYPE_NAME = "SqlTab";

	// ----------------------------------------------------------------------------------------
	// Lifecycle
	// ----------------------------------------------------------------------------------------

	public static SqlTabPanel create(Composite parent, int style, MongoConnection connection, String dbName,
			String collName, AppWindow appWindow) {
		// Callers must use this factory, which calls initialize() after the constructor; the
		// restore constructor makes the same call itself.
		final SqlTabPanel panel = new SqlTabPanel(parent, style, connection, dbName, collName, appWindow);
		panel.initialize();
		return panel;
	}

	private SqlTabPanel(Composite parent, int style, MongoConnection connection, String dbName, String collName,
			AppWindow appWindow) {
		super(parent, style, connection);
		// collName may be null or blank, in which case the editor starts empty.
		Preconditions.checkNotNull(dbName, "database");
		Preconditions.checkNotNull(appWindow, "app window");

		this.appWindow = appWindow;

		// Two columns: the info bar and the history toolbar share the first row, and the main
		// toolbar and the editor area each span both columns below them.
		this.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());

		// Must run before createMainToolbar so that the info bar and the history toolbar take the
		// first grid row.
		initDataPanel(this, dbName, collName);
		createMainToolbar(this);

		Composite folderParent = new Composite(this, SWT.NULL);
		folderParent.setLayoutData(LayoutDataBuilder.create().grab(true, true).span(2, 1).build());
		folderParent.setLayout(LayoutBuilder.create().margins(0, 0).build());

		SashForm sashForm = new SashForm(folderParent, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		sashForm.setLayout(LayoutBuilder.create().margins(0, 0).build());
		sashForm.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// create editor
		sqlEditor = new ConsoleModel(sashForm, SWT.BORDER, ScriptLanguage.SQL, 6);
		sqlEditor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		sqlEditor.addEditorFocusListener(new TopLevelFocusAdapter(this));
		setWidgetId(sqlEditor, "sqlEditor");

		sqlText = sqlEditor.getViewer().getTextWidget();

		// Runs on programmatic setText as well as on typing, so loading text marks the tab dirty
		// until setDirty(false) is called afterwards.
		sqlText.addModifyListener(event -> {
			setDirty(true);
			updateRunButtons();
			updateFavoriteIcon();
		});

		KeyBindingMap bindings = createKeyBindings();
		// Setting doit to false stops the widget's default handling, so for example a bound Tab
		// indents instead of also inserting a tab character.
		sqlText.addVerifyKeyListener(event -> {
			boolean handled = bindings.dispatchKey(event.keyCode, event.stateMask);
			if (handled) {
				event.doit = false;
			}
		});

		sqlText.addSelectionListener(new EditorStateListener(this));

		if (!StringUtils.isBlank(collName)) {
			// Names that are not plain identifiers are wrapped in brackets, so "my coll" becomes
			// "[my coll]" while "orders" is left as it is.
			String collDecl = SqlIdentifiers.isPlainIdentifier(collName) ? collName : ("[" + collName + "]");
			sqlText.setText("select *\nfrom " + collDecl + ";\n");
			// Places the caret at offset 8, right after "select *", which is where a field list
			// would be typed.
			sqlText.setCaretOffset("select *".length());
		}

		Menu splitMenu = sqlEditor.getContextMenu();
		splitMenu.addMenuListener(new EditorContextMenuListener(this, splitMenu));

		// create results panel
		resultsFolder = createResultsFolder(sashForm);
		resultsFolder.addSelectionListener(new LoadResultsListener(this));

		// Gives the editor two fifths of the height and the results three fifths.
		sashForm.setWeights(new int[] {2, 3});

		// Deferred so that focus moves to the editor only after construction and layout have
		// finished.
		getDisplay().asyncExec(sqlEditor::setFocus);

		// Clears the dirty flag that the default text's modify event set.
		setDirty(false);
	}

	private void initDataPanel(Composite parent, String dbName, String collName) {
    	dataPanel = DatabaseInfoBar.create(parent, getConnection(), dbName, collName, ObjectKind.COLLECTION, Optional.empty());
    	createHistoryToolbar(dataPanel, parent);
	}

	private void createMainToolbar(Composite parent) {
		Composite topContainer = new Composite(parent, SWT.NONE);
		topContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
		topContainer.setLayout(LayoutBuilder.create().numColumns(6).margins(0, 0).extendedMargins(0, 0, 0, 3).build());

		final ToolBar bar = new ToolBar(topContainer, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		bar.setLayoutData(LayoutDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).indent(0, Platform.isMac() ? 4 : 2).build());

        ToolItem openItem = new ToolItem(bar, SWT.PUSH);
        openItem.setImage(IconRegistry.getIcon(IconKey.Open));
        openItem.setToolTipText("&Open an SQL script");
        openItem.addSelectionListener(new OpenScriptListener(this));

        // The menu is parented to the shell rather than to this panel, so the dispose listener
        // below frees it when the panel goes away.
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener((de) -> {menu.dispose();});

        AcceleratorMenuItem saveItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        saveItem.setText("Save the current SQL script");
        saveItem.addSelectionListener(new SaveScriptListener(this));

        AcceleratorMenuItem saveAsItem = new AcceleratorMenuItem(menu, SWT.PUSH);
		saveAsItem.setText("Save the current SQL script as...");
		saveAsItem.addSelectionListener(new SaveScriptAsListener(this));

	    ToolItem dropdown = new ToolItem(bar, SWT.DROP_DOWN);
		dropdown.setImage(IconRegistry.getIcon(IconKey.Save));
		dropdown.setToolTipText("Save the current SQL script");
		dropdown.addSelectionListener(new DropdownListener(this, dropdown, bar, menu));

		SwtHelper.createSpacerItem(bar, 16);

		runItem = new ToolItem(bar, SWT.PUSH);
        runItem.setImage(IconRegistry.getIcon(IconKey.RunAtCursor));
        runItem.setToolTipText("&Execute SQL statement at cursor (F5)");
        runItem.addSelectionListener(new RunQueryListener(this));

        explainItem = new ToolItem(bar, SWT.PUSH);
        explainItem.setImage(IconRegistry.getIcon(IconKey.ExplainAtCursor));
        explainItem.setToolTipText("&Explain SQL statement at cursor (F8)");
        explainItem.addSelectionListener(new ExplainQueryListener(this));

        SwtHelper.createSpacerItem(bar, 16);

        // create help link
        Link link = new Link(topContainer, SWT.NONE);
        link.setLayoutData(LayoutDataBuilder.create()
        		.align(SWT.BEGINNING, SWT.CENTER)
        		.indent(Platform.isMac() ? 0 : 6, Platform.isMac() ? 4 : 2)
        		.build());
        link.setText("<a>3T SQL Tutorial</a>");
        link.addSelectionListener(new HelpLinkListener(this));
	}

	public void openHistory() {
	    HistoryDialog dialog = createHistoryDialog(true);
        dialog.open();
	}

    /**
     * true opens the history list and false opens the bookmarks; the callbacks load a picked item
     * into the editor, refresh the favorite icon, and bookmark only items that are SqlItems.
     */
    HistoryDialog createHistoryDialog(boolean historyMode) {
        HistoryDialog dialog = new HistoryDialog(getShell(),
        		ManagedTool.SQL_TAB,
        		historyMode ? HistoryMode.HISTORY : HistoryMode.BOOKMARK,
        		Optional.empty(),
        		queryHistory, bookmarks,
        		(HistoryItem historyItem) -> {
        			loadItemIntoEditor(historyItem);
        			updateFavoriteIcon();
        		},
        		(Void) -> {
        			updateFavoriteIcon();
        		},
        		null,
        		(item) -> {
					if (!(item instanceof SqlItem)) {
						return;
					}

        			addBookmark((SqlItem) item);
        		});
		return dialog;
	}

    /**
     * Replaces the whole editor text, puts the caret at the end, and refreshes the tab title; it
     * ignores disposed editors and items that are not SqlItems.
     */
    final void loadItemIntoEditor(HistoryItem historyItem) {
        if (SwtHelper.isWidgetNullOrDisposed(sqlEditor) || !(historyItem instanceof SqlItem)) {
            return;
        }
        sqlEditor.setText(historyItem.toString());
        int offset = sqlEditor.getText().length();
        sqlEditor.selectRange(offset, offset);
		updateTabItem();
    }

    final void updateFavoriteIcon() {
		if (SwtHelper.isWidgetNullOrDisposed(sqlEditor)) {
			return;
		}

		if (bookmarks == null) {
			return;
		}

		String text = sqlEditor.getText();
		// A probe item with no timestamp, used only to ask the bookmark list whether the current
		// text is already stored.
		SqlItem item = new SqlItem(text, null);

		if (bookmarks.containsItem(item)) {
			bookmarkItem.setImage(IconRegistry.getIcon(IconKey.FavoriteSelected));
		} else {
			bookmarkItem.setImage(IconRegistry.getIcon(IconKey.Favorite));
		}
	}

	/**
	 * Creates the history and bookmark toolbar.
	 *
	 * @param c the database info bar
	 * @param parent the tab composite
	 */
	private void createHistoryToolbar(Composite c, Composite parent) {
		// the history list
		queryHistory = SqlHistory.getInstance();

		Composite tbContainer = new Composite(parent, SWT.NULL);
		tbContainer.setLayout(LayoutBuilder.createDefault().build());
		tbContainer.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).build());
		// popup menu
		final Menu menu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener((de) -> {menu.dispose();});

		// create history tool bar
		final ToolBar tb = new ToolBar(tbContainer, SWT.FLAT | SWT.CENTER);
		tb.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.END, SWT.CENTER).indent(0, 4).grab(true, false).build());

		// separator
		SwtHelper.createSpacerItem(tb, 16);

		final ToolItem dd = new ToolItem(tb, SWT.DROP_DOWN);
	    dd.setImage(IconRegistry.getIcon(IconKey.History));
	    dd.setToolTipText("Search SQL Query History");
	    dd.addSelectionListener(new ToolbarDropdownListener(this, dd, parent, c,
	        tb, menu));

	    MenuItem mi = new MenuItem(menu, SWT.NONE);
		mi.setText("SQL Query History");
		mi.addSelectionListener(new OpenHistoryListener(this));

		mi = new MenuItem(menu, SWT.NONE);
		mi.setText("Clear SQL Query History");
		mi.addSelectionListener(new ClearHistoryListener(this));

		// the bookmark list
		bookmarks = SqlBookmarks.getInstance();

		// context menu
		Menu storeMenu = new Menu(getShell(), SWT.POP_UP);
		this.addDisposeListener((de) -> {storeMenu.dispose();});

		storeMenu.addMenuListener(new BookmarkMenuListener(this, storeMenu));

		// create bookmark tool item
		bookmarkItem = new ToolItem(tb, SWT.DROP_DOWN);
		bookmarkItem.setToolTipText("Bookmark current SQL");
		bookmarkItem.addSelectionListener(new BookmarkToggleListener(this, tb, storeMenu));
	}

	/**
	 * A duplicate only triggers a warning that names the existing bookmark; otherwise the user is
	 * asked for a name. The icon is refreshed in both cases.
	 */
	void addBookmark(SqlItem sqlItem) {
		if (bookmarks.containsItem(sqlItem)) {
			HistoryItem existing = bookmarks.findItem(sqlItem);
			MessageDialogs.showWarning(getShell(), "Existing bookmark",
					"Given SQL query already bookmarked as '" + existing.getName() + "'.");
		} else {
			promptForBookmarkName(sqlItem);
		}

		updateFavoriteIcon();
	}

	private void promptForBookmarkName(SqlItem sqlItem) {
        InputDialog nameDlg = new InputDialog(getShell(),
        		"Bookmark Query",
        		"Enter a name for this bookmark:",
        		"",
        		null);
        // Opens the dialog again while the user presses OK with a blank name and stops on Cancel.
        // For example, "  " strips to empty, shows a warning and reopens the dialog, while " Top
        // orders " is saved as "Top orders" with the current time.
        while (nameDlg.open() == InputDialog.OK) {
        	String value = nameDlg.getValue();
			String strippedValue = Strings.nullToEmpty(value).strip();
			if (strippedValue.isEmpty()) {
        		MessageDialogs.showWarning(getShell(), "Blank bookmark name",
        				"Given SQL query bookmark name is blank, please enter a non-blank name.");
        	} else {
        		sqlItem.setName(strippedValue);
        		sqlItem.setTimestamp(Instant.now());
    			bookmarks.addItem(sqlItem);
        	}
        	if (! strippedValue.isEmpty()) {
        		break;
        	}
        }
	}

	/**
	 * Returns null, after a warning in the log, once the editor widget is gone, so callers must
	 * check for null.
	 */
	final SqlItem createSqlItem() {
		if(SwtHelper.isWidgetNullOrDisposed(sqlText)) {
			Logger.warn("Text edit is null or disposed, cannot create SQLItem");
			return null;
		}
		return new SqlItem(sqlText.getText(), Instant.now());
	}

	@Override
	public CTabFolder getTabFolder() {
		// Returns the results folder only when it was active last and has tabs; in every other
		// case it returns null.
		return focusTarget == GuiConstants.RESULTS_TAB
				? (resultsFolder.getItemCount() == 0
						? null
						: resultsFolder)
					: null;
	}

	/**
	 * Tabs are added in the order Result (0), SQL Query (1), Query Code (2) and Explain (3);
	 * buildState saves the selected index by this order.
	 */
	private TabContainer createResultsFolder(final Composite parent) {
		TabContainer folder = new TabContainer(parent, true);

		// tab for the results document view
		resultsPanel = new EditorDocsView(this, folder,
				appWindow.getController().getQueryHost(),
				getConnection(), AppProperties.getInstance().getDefaultDocumentsView());
		resultsPanel.setExportEnabled(true);
		resultsTab = folder.addTab("Result", resultsPanel);

		// tab for the results query
		queryTextEditor = new ConsoleModel(folder, SWT.BORDER, ScriptLanguage.JAVA_JSON, 5);
		folder.addTabWithToolTip("SQL Query", "The SQL query that was executed.", queryTextEditor);

		// tab for the equivalent query code
		queryCodePanel = new QueryCodePanel(folder, SWT.NULL);
		queryCodePanel.setLayout(LayoutBuilder.createDefault().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
		queryCodePanel.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		queryCodePanel.setEditorLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		// Generates code before any query has been set, so the Query Code tab has content from the
		// start.
		queryCodePanel.generateCode(false);

		folder.addTabWithToolTip("Query Code", "The equivalent query code in the selected language.", queryCodePanel);

		// create explain panel
		explainPanel = new ExplainPanel(folder);
		explainTab = folder.addTab("Explain", explainPanel);

		folder.addSelectionListener(new ExplainTabSelectListener(this, folder));
		folder.setSelection(resultsTab);
		SwtHelper.relayoutOnLinux(folder);

		folder.addFocusListener(new FocusGainedListener(this));
		folder.addSelectionListener(new ResultsTabSelectListener(this));
		// Activation and deactivation of the folder switch focusTarget, and TopLevelFocusAdapter
		// sets it back when the editor gains focus.
		folder.addListener(SWT.Activate, (e) -> {
			if (e.type == SWT.Activate) {
				focusTarget = GuiConstants.RESULTS_TAB;
			}
		});
		folder.addListener(SWT.Deactivate, (e) -> {
			if (e.type == SWT.Deactivate) {
				focusTarget = GuiConstants.TOP_LEVEL_TAB;
			}
		});

	    return folder;
	}

	/**
	 * Ctrl or Cmd with Enter on either keyboard and F5 run the statement, F8 explains it, and
	 * Ctrl+/ or Ctrl+Shift+7 toggle "--" line comments.
	 */
	private KeyBindingMap createKeyBindings() {
		KeyBindingMap res = new KeyBindingMap();

		// MOD1 is Ctrl, or Cmd on Mac.
		res.bindKey(SWT.MOD1, SWT.CR).then(this::runQuery);
		res.bindKey(SWT.MOD1, SWT.KEYPAD_CR).then(this::runQuery);
		res.bindKeyCode(SWT.F5).then(this::runQuery);
		res.bindKeyCode(SWT.F8).then(this::explainQuery);

		res.bindKey(SWT.MOD1, '/').then(this::commentSelection);
		res.bindKey(SWT.MOD1 | SWT.MOD2, '7').then(this::commentSelection);

		// Tab indents a selection or inserts a tab; with Shift it unindents the
		// selection or the current line.
		res.bindKeyCode(SWT.TAB).then(() -> {
			if (hasSelection()) {
				TextIndenter.indentLine(EditorText.of(sqlText));
			} else {
				TextIndenter.insertIndent(EditorText.of(sqlText));
			}
		});

		res.bindKey(SWT.SHIFT, SWT.TAB).then(() -> {
			if (hasSelection()) {
				TextIndenter.unindentSelection(EditorText.of(sqlText));
			} else {
				TextIndenter.unindentBlock(EditorText.of(sqlText));
			}
		});

		return res;
	}

	final void commentSelection() {
		CommentTools.toggleLineComment(sqlText, "--");
	}

	// ----------------------------------------------------------------------------------------
	// Query Execution
	// ----------------------------------------------------------------------------------------

	final void runQuery() {
		// A null result means parsing failed and the parser has already shown the error.
		BookmarkEntry item = getCurrentQuery();
		if (item == null) {
			Logger.warn("Selected SQL query is null! Not performing sql operation.");
			return;
		}

		// The statement enters the history before it executes, so it is recorded even if loading
		// the results fails later.
		queryHistory.addItem(new SqlItem(item.title, Instant.now()));

		executeQuery(item);

		explaining = false;
		queryCodePanel.selectRange(0, 0);
		// If the Explain tab is showing, the new statement is explained too, so the plan matches
		// the query that just ran.
		if (resultsFolder.getSelection() != null && resultsFolder.getSelection().getControl() == explainPanel) {
			explainQuery();
		}
	}

	/**
	 * Unlike runQuery, it adds nothing to the history and always switches the folder to the
	 * Explain tab.
	 */
	final void explainQuery() {
		BookmarkEntry query = getCurrentQuery();
		if (query != null) {
			explainQueryItem(query);
			resultsFolder.setSelection(explainTab);
			explaining = true;
		}
	}

	private BookmarkEntry getCurrentQuery() {
		// A non-empty selection takes precedence; otherwise the statement under the caret is used.
		SqlStatement parsed = hasSelection() ? parseSelectedQuery() : parseQueryAtCursor();
		return parsed != null ? new BookmarkEntry(this, parsed) : null;
	}

	private SqlStatement parseSelectedQuery() {
		SqlStatement parsed = null;
		try {
			SqlStatementList query = SqlStatementList.parse(sqlText.getSelectionText());
			// The selection must parse to exactly one statement, so selecting "select 1; select 2"
			// yields two statements and is rejected.
			if (query.size() != 1) {
				throw new ParseException("Selected text must contain a single SQL query.");
			}
			parsed = query.statementAt(0);
		} catch (SqlSyntaxException e) {
			Logger.warn(e);
			MessageDialogs.showException(getShell(),
					"Unable to execute SQL query",
					"Failed to parse selected text as SQL query",
					e);
			// The error position is relative to the selection, so it is added to the selection
			// start: a selection starting at 100 with an error at 7 puts the caret at 107. This
			// collapses the selection, so the buttons switch back to at-cursor mode.
			sqlText.setSelection(sqlText.getSelection().x + e.getPosition());
			updateRunButtons();
		} catch (Throwable t) {
			Logger.warn(t);
			MessageDialogs.showException(getShell(),
					"Unable to execute SQL statement",
					"Failed to parse selected text as SQL query",
					t);
		}

		return parsed;
	}

	private SqlStatement parseQueryAtCursor() {
		SqlStatement parsed = null;
		try {
			// Parses the whole editor text and picks the statement that belongs to the caret
			// offset.
			parsed = SqlStatementList.parse(sqlText.getText())
					.statementAt(sqlText.getCaretOffset());
		} catch (SqlSyntaxException e) {
			Logger.warn(e);
			MessageDialogs.showException(getShell(),
					"Unable to execute SQL query",
					"Failed to parse SQL query at cursor", e);
			// Here the error position is absolute within the whole text, so it becomes the caret
			// offset directly.
			sqlText.setSelection(e.getPosition());
		} catch (Throwable t) {
			Logger.warn(t);
			MessageDialogs.showException(getShell(),
					"Unable to execute SQL query",
					"Failed to parse SQL query at cursor",
					t);
		}

		return parsed;
	}

	private void executeQuery(BookmarkEntry item) {
		// Records in the usage log the selected results tab, the default view mode, and whether a
		// selection or the caret chose the statement.
		ConnectionLogger.INSTANCE.logExecutedQueryInSqlTab(resultsFolder.getSelection().getText(), AppProperties.getInstance().getDefaultViewMode().toString(), hasSelection() ? "selection" : "cursor");

		String queryText = item.getTitle();
		this.queryTextEditor.setText(queryText);
		Logger.debug("Running Query: {0}", queryText);

		currentQuery = item.getView();

		resultsLoaded = false;
		// Results load at once only when the Result tab is showing; otherwise the old documents
		// are cleared and loading waits for a later loadResults call.
		if (resultsFolder.getSelection() == resultsTab) {
			loadResults();
		} else {
			resultsPanel.clearDocuments();
		}

		queryCodePanel.setQuery(this.currentQuery);
		queryCodePanel.generateCode(false);

		// make sure collection tab is updated too
		if (!StringUtils.isBlank(currentQuery.getCollection())) {
			dataPanel.setCollection(currentQuery.getCollection());
		}
	}

	private void explainQueryItem(BookmarkEntry item) {
		Logger.debug("Explaining Query: {0}", item.getTitle());
		showQueryPlan(item.getView());
	}

	/**
	 * Does nothing when the results are already loaded or there is no query yet. A failure leaves
	 * resultsLoaded false, so the next call tries again.
	 */
	final void loadResults() {
    	if (resultsLoaded) {
    		return;
    	}
    	if ((currentQuery == null) || (resultsPanel == null)) {
    		return;
    	}

        try {
    		resultsPanel.setSource(getConnection(), currentQuery);
    		resultsLoaded = true;
    	} catch (Throwable t) {
			Logger.warn(t);
			MessageDialogs.showException(getShell(), "Unable to execute query", "Unable to execute query", t);
    	}

	}

	private void showQueryPlan(CollectionCursor item) {
		explainPanel.explain(item, ExplainRequest.QUERY_PLANNER);
	}

	// ----------------------------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------------------------

	@Override
	public String getDatabaseName() {
		return dataPanel.getDatabase();
	}

	@Override
	public String getCollectionName() {
		return dataPanel.getCollection();
	}

	/** Returns the results view, loading the results first if needed. */
	public DocsViewPanel getResultsView() {
		loadResults();
		return resultsPanel;
	}

	/** Invokes the default export operation of the results view. */
	@Override
	public void export() {
	    // Reports an error when the view is not exportable or holds no current documents.
	    DocsViewPanel view = getResultsView();
	    if (view instanceof Exportable && (view.currentDocuments() != null)) {
	      ((Exportable) view).export();
	    } else {
	      MessageDialogs.showError(getShell(), "Export", "No exportable results");
	    }
	}

	@Override
	public void exportTo(ExportRequest params) {
		DocsViewPanel view = getResultsView();
		if (view instanceof Exportable e) {
			e.exportTo(params);
		}
		// Runs whether or not the view was able to export.
		appWindow.restoreOperations();
	}

	private void setTabTitleFromFile(String scriptPath) {
		// The tab title is only the file name, with no directory and no dirty marker.
		File scriptFile = new File(scriptPath);
		setTabTitle(scriptFile.getName());
	}

	/**
	 * A script linked to a file shows the file's name as the tab title, with "*" while it has
	 * unsaved changes.
	 */
	final void updateTabItem() {
		if (isDisposed()) {
			return;
		}
		// Unlinked scripts keep their title. A linked "/data/report.sql" shows "report.sql*" while
		// dirty and "report.sql" once clean.
		if (scriptLinked && scriptPath != null) {
			setTabTitle(isDirty() ? getFileName() + "*" : getFileName());
		}
	}

	private void setWidgetId(org.eclipse.swt.widgets.Control control, String key) {
		bindStateKey(control, key);
	}

	private void setTabTitle(String title) {
		CTabItem item = SwtHelper.findTabItem(this);
		// findTabItem may find no tab, for example when the panel is not inside one, and then the
		// title is left unchanged.
		if (item != null && !item.isDisposed()) {
			item.setText(title);
		}
	}

	// ----------------------------------------------------------------------------------------
	// Action
	// ----------------------------------------------------------------------------------------

	@Override
	public void perform() {
		runQuery();
	}

	// ----------------------------------------------------------------------------------------
	// Closable Tab
	// ----------------------------------------------------------------------------------------

	@Override
	public boolean canClose() {
		return AppWindow.current().canCloseScript(this);
	}

	// ----------------------------------------------------------------------------------------
	// Reportable
	// ----------------------------------------------------------------------------------------
	@Override
	public DocumentType getDocumentType() {
		return DocumentType.SQL_SCRIPT;
	}

	@Override
	public String getFilePath() {
		return scriptPath;
	}

	@Override
	public void setFilePath(String path) {
		scriptPath = path;
		// syncExec runs the title update on the UI thread and waits for it, so this setter can be
		// called from other threads.
		getDisplay().syncExec(this::updateTabItem);
	}

	@Override
	public String getFileName() {
		// Falls back to the ReportModel default name while the script has no path.
		return scriptPath == null ? ReportModel.super.getFileName() : new File(scriptPath).getName();
	}

	@Override
	public boolean isSavedToFile() {
		return scriptLinked;
	}

	@Override
	public void setSavedToFile(boolean linked) {
		scriptLinked = linked;
		getDisplay().syncExec(this::updateTabItem); // script name and/or tab item icon may have changed
	}

	@Override
	public boolean isDirty() {
		// A linked script whose file no longer exists on disk also counts as dirty, so it will be
		// offered for saving again.
		return this.scriptDirty || (this.scriptLinked && ! new File(this.scriptPath).exists());
	}

	@Override
	public void setDirty(boolean dirty) {
		scriptDirty = dirty;
		getDisplay().syncExec(this::updateTabItem); // tab item icon may have changed
	}

	@Override
	public void reportError(String message, Exception e) {
		// The error is logged even after disposal; the dialog is shown asynchronously, and only
		// while the panel is alive.
		Logger.error(e, message);
		if (isDisposed()) {
			return;
		}
		getDisplay().asyncExec(() -> {
			MessageDialogs.showException(getShell(), "SQL Query Script Error", message, e);
		});
	}

	@Override
	public boolean isAlive() {
		if (isDisposed()) {
			return false;
		}
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// File Ops
	// ----------------------------------------------------------------------------------------

	@Override
	public boolean loadScript(final String path, String scriptText) throws Exception {
		// Text is normalized first; the path is then stored, and on the UI thread the editor text
		// is replaced and the dirty flag set by that replacement is cleared. The cast assumes that
		// the enclosing tab item is a DockItem.
		if (isDisposed()) { return false; }
		final String realScriptText = TextUtils.normalizeText(scriptText);
		setFilePath(path);
		getDisplay().syncExec(() -> {
			if (isDisposed()) { return; }
			sqlEditor.setText(realScriptText);
			setDirty(false);
			setTabTitleFromFile(scriptPath);
			((DockItem) SwtHelper.findTabItem(this)).refresh();
		});
		return true;
	}

	@Override
	public String serialize() throws Exception {
		// Returns null for a disposed panel rather than the editor text.
		if (isDisposed()) { return null; }
		return sqlEditor.getText();
	}

	@Override
	public boolean writeFile(final String path, String text) throws Exception {
		if (isDisposed()) { return false; }
		// Writes the file and updates the title, but leaves the dirty flag as it was.
		TextUtils.writeFile(path, text);
		getDisplay().syncExec(() -> setTabTitleFromFile(path)); // tab title needs update
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// EditorLifecycle
	// ----------------------------------------------------------------------------------------
	@Override
	public void reset() {
		focusTarget = GuiConstants.TOP_LEVEL_TAB;
	}

	@Override
	public boolean isModified() {
		// Returns whether the call was handled: false while the editor has focus or the folder is
		// empty. With the results folder active it moves to the next results tab, and any other
		// focusTarget value returns true without doing anything.
		if (isDisposed()) {
			return false;
		}

		if (focusTarget == GuiConstants.TOP_LEVEL_TAB) {
			return false;
		} else if (focusTarget == GuiConstants.RESULTS_TAB) {
			if(resultsFolder.getItemCount() == 0) {
				return false;
			}
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		return true;
	}

	@Override
	public boolean isValid() {
		// Mirrors isModified but moves to the previous results tab.
		if (isDisposed()) {
			return false;
		}

		if (focusTarget == GuiConstants.TOP_LEVEL_TAB) {
			return false;
		} else if (focusTarget == GuiConstants.RESULTS_TAB) {
			if(resultsFolder.getItemCount() == 0) {
				return false;
			}
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		return true;
	}

	@Override
	public void logOpenedFile(String openedFilePath) {
		ConnectionLogger.INSTANCE.logOpenedFileInSqlTab(openedFilePath);
	}

	// ----------------------------------------------------------------------------------------
	// Misc
	// ----------------------------------------------------------------------------------------

	final boolean hasSelection() {
		return sqlText.getSelectionCount() > 0;
	}

	final void updateRunButtons() {
		// Switches icons and tooltips between selection mode and at-cursor mode; it is called on
		// every edit and after a parse error moves the caret.
		if (hasSelection()) {
			runItem.setImage(IconRegistry.getIcon(IconKey.RunSelection));
			runItem.setToolTipText("Execute selected SQL statement (F5)");

			explainItem.setImage(IconRegistry.getIcon(IconKey.ExplainSelection));
			explainItem.setToolTipText("Explain selected SQL statement (F8)");
		} else {
			runItem.setImage(IconRegistry.getIcon(IconKey.RunAtCursor));
			runItem.setToolTipText("Execute SQL statement at cursor (F5)");

			explainItem.setImage(IconRegistry.getIcon(IconKey.ExplainAtCursor));
			explainItem.setToolTipText("Explain SQL statement at cursor (F8)");
		}
	}

    // ----------------------------------------------------------------------------------------
    // Restore bookkeeping
    // ----------------------------------------------------------------------------------------

    public final SqlTab buildState() {
    	SqlTab st = new SqlTab();
    	// Stores style 0, which the restore constructor passes back to the widget.
    	st.put("style", SWT.NULL);
        writeState(st);
    	addConnectionInfo(st);
    	st.saveInfoBar(dataPanel);
        saveConnectionInfo(st);
        saveResultsTab(st);

        return st;
    }

    private void saveConnectionInfo(SqlTab state) {
        // Null names are stored as empty strings, so the restore constructor's non-null check on
        // the database name passes.
        state.put("connectionInfo.database", Strings.nullToEmpty(getDatabaseName()));
        state.put("connectionInfo.collection", Strings.nullToEmpty(getCollectionName()));
    }

    private void saveResultsTab(SqlTab state) {
        state.put("selectedResultsTabIndex", resultsFolder.getSelectionIndex());
    }

    private void restoreResultsTab(SqlTab st) {
        // Reads the index that saveResultsTab stored, from 0 for Result to 3 for Explain.
        int selection = (int) st.get("selectedResultsTabIndex");
        resultsFolder.setSelection(selection);
    }


    SqlTabPanel(SqlTab state, StateParams params) {
    	// The connection starts out null and is supplied later through restoreConnection.
    	this((Composite) params.get("parent"),
        		(int) state.get("style"),
        		(MongoConnection) null,
        		(String) state.get("connectionInfo.database"),
        		(String) state.get("connectionInfo.collection"),
        		(AppWindow) params.get("appWindow"));
        // The order matters: initialize first, then the results tab selection and the base state,
        // and finally the connection. When the connection arrives, the callback hands it to the
        // info bar and redraws the parent.
        initialize();
        restoreResultsTab(state);
        restoreBaseState();

        restoreConnection(state, cm -> {
        	dataPanel.setConnection(cm);
			getParent().redraw();
        });
    }

    @Override
    public State getState() {
    	return buildState();
    }
}

/*
 * An abstract collection-view panel for editing and running a MongoDB find query (filter,
 * projection, sort, skip, limit), paging through its results, and managing query history,
 * bookmarks and a default query for each collection. The projection, sort, skip and limit inputs
 * exist as Text widgets only while the options rows are expanded; when collapsed, their values
 * live in String fields, and every getter and setter uses whichever one exists. buildQueryState
 * turns the current inputs into a Bookmark, and lastQuery holds that snapshot from the last run,
 * which isQueryChanged, refreshPage and createQueryTask compare or reuse. Runs go through
 * executeQuery, which disables editing and hands a task to documentOperations. When the query has
 * changed, runOrQueue stores one Runnable in pendingTasks, and onFinished runs it once the current
 * operation completes. Subclasses supply showCursor.
 */
package t3.utils.bookmarks;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.history.HistoryItem;
import t3.eldanex.aggregation.SqlEditDialog;
import t3.utils.SystemClipboard;
import t3.utils.DocumentConverter;
import t3.utils.TriConsumer;
import t3.utils.MongoShellFormatter;
import t3.utils.Platform;
import t3.utils.QueryTask;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.Exportable;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.CursorNode;
import t3.utils.export.nodes.FindQueryExportSource;
import t3.utils.export.nodes.SelectedDocumentsExportSource;
import t3.utils.export.wizard.QueryResultExportWizard;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import t3.utils.export.wizard2.ExportOptions;
import t3.utils.export.wizard2.ExportPresets;
import app.utils.gui.GuiConstants;
import app.utils.gui.NumericFieldSupport;
import app.utils.gui.PopupUtils;
import app.utils.gui.TextFieldSupport;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.notification.MessageReporter;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.json.JsonEditDialog;
import t3.utils.m.console.IndentFormattingStrategy;
import t3.utils.shell2.ResultFactory;
import t3.utils.shell2.ShellCommandParser;
import t3.utils.state.State;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.timer.ElapsedTimeUpdater;
import t3.utils.validation.DigitOnlyVerifier;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.gui.notification.NotificationType;
import t3.utils.bson2.script.parser.ModuleNode;
import t3.utils.bson2.script.parser.Parser;
import t3.utils.bson2.script.parser.ScriptParseResult;
import t3.utils.bson2.script.parser.StatementVisitorBase;
import t3.utils.json.DocumentParseException;
import t3.utils.shell2.ShellStatement;
import t3.utils.history.ui.dialog.HistoryDialog;
import t3.utils.tools.history.ui.HistoryMode;
import t3.utils.tools.history.ui.ManagedTool;

public abstract class QueryEditor extends DocumentsViewBase implements Exportable
{
    /**
     * Kept equal to the query box text by the box's modify listener, which also clears
     * queryJsonNormalized. getQueryJson reformats the text once after each edit and sets the flag,
     * so repeated calls don't reformat it again.
     */
    protected String queryJson = "{}";
    /**
     * Snapshot of the inputs at the last executeQuery or loadDocument. Comparisons with it decide
     * whether a refresh restarts at page 0, and count tasks can reuse it instead of the live
     * inputs.
     */
    private Bookmark lastQuery =
            new Bookmark(null);
    /**
     * Static and shared by every editor. It is only assigned in createToolBar, so code that can
     * run earlier, such as updateBookmarkIcon, checks for null first.
     */
    static QueryHistory queryHistory;
    static BookmarkStore bookmarks;
    /**
     * Shared by all editors, with entries keyed by connection, database and collection in the
     * store and load calls below.
     */
    private final static QueryCache defaultQueryStore = new QueryCache();
    /**
     * Set by executeQuery when the projection text differs from the last run's, so displayResult
     * knows the result columns must be rebuilt. goToPage clears it because fetching more pages
     * keeps the same projection.
     */
    private boolean projectionChanged = false;
    protected boolean queryJsonNormalized = false;
    protected boolean queryBuilderShown;
    protected Text queryBox = null;
    protected Text projectionBox = null;
    /**
     * Holds the projection while projectionBox is disposed; setShowQuery seeds the box from it and
     * copies the box text back into it on collapse.
     */
    private String projectionText = "{}";
    protected Text sortBox = null;
    private String sortText = "{}";
    /**
     * Last result passed to displayResult. addColumn and export cast its source to CollectionView.
     */
    protected QueryTask currentResult = null;
    protected Text skipBox = null;
    /**
     * An empty string stands for zero here: getSkip parses "" to 0, and setSkip writes "" for 0.
     */
    protected String skipText = "";
    protected Text limitBox = null;
    protected String limitText = "";
    protected Label skipLabel;
    protected Label limitLabel;
    private Label projectionLabel;
    private Label sortLabel;
    protected Composite optionsComposite;
    protected ToolItem setDefaultItem;
    protected ToolItem historyItem;
    protected ToolItem bookmarkItem;
    protected ToolItem copyItem;
    protected ToolItem pasteItem;
    ToolBar toolBar = null;
    protected ToolItem runItem;
    protected ToolItem clearItem;
    private ToolItem multiLineItem;
    /**
     * Whether the projection, sort, skip and limit rows are shown. createQueryBar first reads it
     * from AppProperties, and setShowQuery changes it.
     */
    boolean showQuery;
    private ToolItem collapseItem;
    private ToolItem lastPageItem;
    private ToolItem addDocumentItem;
    private ToolItem viewDocumentItem;
    private ToolItem editDocumentItem;
    private ToolItem updateDialogItem;
    private ToolItem removeDialogItem;
    private ToolItem extraItem;
    private Label bottomLabel;
    private ToolItem queryBuilderItem;
    protected Composite sortComposite;
    /**
     * Built once in the constructor from the configured editor tab width. setQueryText and
     * getQueryJson use it.
     */
    private final IndentFormattingStrategy jsonFormatter;


    /**
     * Becomes RESULTS_TAB once showResultsTab has run.
     */
    public GuiConstants tabKind = GuiConstants.TOP_LEVEL_TAB;

    /**
     * Holds at most one queued Runnable: runOrQueue clears the list before adding, onFinished
     * removes and runs the head, and onFailure discards it. The list is raw, so the element is
     * cast back to Runnable when it runs.
     */
    private List pendingTasks = new ArrayList<>();


    protected QueryEditor(final Composite composite, final int style, final QueryHost host,
                          final MongoConnection connection)
    {
        super(composite, style, host, connection);

        final int tabWidth = AppProperties.getInstance().getEditorTabWidth();
        jsonFormatter = new IndentFormattingStrategy(tabWidth);
    }

    public ToolBar getToolBar()
    {
        return toolBar;
    }

    /**
     * Sets the star icon by whether the current inputs, as built by buildQueryState, match an item
     * already in the bookmark store. It does nothing until the toolbar exists and the store has
     * been assigned, so the widget listeners can call it safely during setup.
     */
    final void updateBookmarkIcon()
    {
        if ((!SwtHelper.isNullOrDisposed(toolBar)) && (bookmarks != null))
        {
            final Bookmark bookmark = buildQueryState();
            if (bookmarks.containsItem(bookmark))
            {
                bookmarkItem.setImage(IconRegistry.getIcon(IconKey.FavoriteSelected));
            }
            else
            {
                bookmarkItem.setImage(IconRegistry.getIcon(IconKey.Favorite));
            }
        }
    }

    protected void restoreQuery(final HistoryItem item)
    {
        // The cast requires a Bookmark; any other HistoryItem throws ClassCastException. Each
        // setter writes into a widget when it exists, or into the backing field while the rows are
        // collapsed.
        final Bookmark bookmark = (Bookmark) item;
        setQueryText(bookmark.getQuery());
        setProjectionText(bookmark.getProjection());
        setSortText(bookmark.getSort());
        setLimit(bookmark.getLimit());
        setSkip(bookmark.getSkip());
        // Make sure that the end of box is visible
        selectEnd(queryBox);
        selectEnd(projectionBox);
        selectEnd(sortBox);
        selectEnd(limitBox);
        selectEnd(skipBox);
    }

    /**
     * Takes null because the optional boxes are null while collapsed; restoreQuery passes them in
     * either state.
     */
    private void selectEnd(final Text box)
    {
        if (box != null)
        {
            box.setSelection(box.getText().length());
        }
    }

    public void openHistory()
    {
        createHistoryDialog(true, Optional.empty()).open();
    }

    public void openBookmarkManager()
    {
        createHistoryDialog(false, Optional.empty()).open();
    }

    public void openHistorySearch(final String text)
    {
        createHistoryDialog(true, Optional.of(text)).open();
    }

    /**
     * The same HistoryDialog serves history mode and bookmark mode. The first callback restores a
     * chosen item and refreshes the star icon. The second only refreshes the icon. The third also
     * saves the item as the collection's default query. The last bookmarks the item only when it
     * is a Bookmark and silently ignores any other entry.
     */
    private HistoryDialog createHistoryDialog(final boolean history, final Optional initialSearch)
    {
        return new HistoryDialog(
                getShell(),
                ManagedTool.COLLECTION_TAB, history ? HistoryMode.HISTORY : HistoryMode.BOOKMARK,
                initialSearch,
                queryHistory,
                bookmarks,
                item ->
                {
                    restoreQuery(item);
                    updateBookmarkIcon();
                },
                nothing -> updateBookmarkIcon(), item ->
        {
            restoreQuery(item);
            updateBookmarkIcon();
            saveDefaultQuery();
        },
                item ->
        {
            if (!(item instanceof Bookmark))
            {
                return;
            }
            bookmarkCurrentQuery((Bookmark) item);
        });
    }

    /**
     * Needs createToolBar to have run, because bookmarks is dereferenced without a null check. A
     * duplicate is reported with the existing bookmark's name and nothing is added. The icon is
     * refreshed on every path because the prompt may add a bookmark or be cancelled.
     */
    void bookmarkCurrentQuery(final Bookmark initialBookmark)
    {
        if (bookmarks.containsItem(initialBookmark))
        {
            final HistoryItem existingBookmark = bookmarks.findItem(initialBookmark);
            MessageDialogs.showInformation(
                    getShell(),
                    "Existing bookmark",
                    "Given query already bookmarked as '" + existingBookmark.getName() + "'.");
        }
        else
        {
            promptBookmarkName(initialBookmark);
        }
        updateBookmarkIcon();
    }

    /**
     * Keeps asking until a non-blank name is entered or the dialog is cancelled. The name is
     * stripped first, so "  users  " is stored as "users" and "   " counts as blank. The bookmark
     * gets the current time before it is added.
     */
    private void promptBookmarkName(final Bookmark initialBookmark)
    {
        InputDialog dialog
                = new InputDialog(getShell(),
                        "Bookmark Query",
                        "Enter a name for this bookmark:",
                        "",
                        null);
        // Each pass reopens the same dialog; Cancel ends the loop without adding anything.
        while (dialog.open() == Window.OK)
        {
            String name = Strings.nullToEmpty(dialog.getValue()).strip();
            if (name.isEmpty())
            {
                MessageDialogs.showInformation(
                        getShell(),
                        "Blank bookmark name",
                        "Given query bookmark name is blank, please enter a non-blank name.");
            }
            else
            {
                initialBookmark.setName(name);
                initialBookmark.setTimestamp(Instant.now());
                bookmarks.addItem(initialBookmark);
            }
            // The loop only ends here after a bookmark was added; a blank name falls through and
            // the dialog opens again.
            if (!name.isEmpty())
            {
                break;
            }
        }
    }

    protected void createToolBar(final Composite parent)
    {
        // The shared stores must be assigned before updateBookmarkIcon runs further down, or the
        // icon would stay unset.
        queryHistory = QueryHistory.getInstance();
        bookmarks = BookmarkStore.getInstance();
        final Composite toolComposite = new Composite(parent, SWT.NONE);
        toolComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create());
        toolComposite.setLayout(LayoutBuilder.fillDefaults().create());

        // The popup menus belong to the shell rather than to this composite, so each one is
        // disposed by a listener on this editor to avoid outliving it.
        final Menu defaultMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> defaultMenu.dispose());
        MenuItem subMenuItem;
        subMenuItem = new MenuItem(defaultMenu, SWT.NONE);
        subMenuItem.setText("Set Default Query");
        subMenuItem.addSelectionListener(new SetDefaultQueryListener(this));
        subMenuItem = new MenuItem(defaultMenu, SWT.NONE);
        subMenuItem.setText("Clear Default Query");
        subMenuItem.addSelectionListener(new TopTabFlagHandler(this));
        subMenuItem = new MenuItem(defaultMenu, SWT.NONE);
        subMenuItem.setText("Restore Default Query");
        subMenuItem.addSelectionListener(new RestoreDefaultQueryListener(this));

        final Menu historyMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> historyMenu.dispose());
        subMenuItem = new MenuItem(historyMenu, SWT.NONE);
        subMenuItem.setText("Query History");
        subMenuItem.addSelectionListener(new OpenEditorListener(this));
        subMenuItem = new MenuItem(historyMenu, SWT.NONE);
        subMenuItem.setText("Clear Query History");
        subMenuItem.addSelectionListener(new ClearHistoryListener(this));

        final Menu bookmarkMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> bookmarkMenu.dispose());
        // The bookmark drop-down is filled by its menu listener each time it is shown, not here.
        bookmarkMenu.addMenuListener(new BookmarkMenuListener(this, bookmarkMenu));

        toolBar = new ToolBar(toolComposite, SWT.RIGHT | SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.FILL).create());
        setDefaultItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        setDefaultItem.setImage(IconRegistry.getIcon(IconKey.SetDefault));
        setDefaultItem.setToolTipText("Set default query");
        setDefaultItem.addSelectionListener(new HistoryMenuButtonListener(this, defaultMenu));

        historyItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        historyItem.setImage(IconRegistry.getIcon(IconKey.History));
        historyItem.setToolTipText("Search query history");
        historyItem.addSelectionListener(new BookmarkMenuButtonListener(this, historyMenu));

        bookmarkItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        bookmarkItem.setToolTipText("Bookmark current query");
        bookmarkItem.addSelectionListener(new BookmarkCurrentQueryListener(this, bookmarkMenu));
        // The bookmark item has no image until this call, which picks the plain or selected star
        // from the initial query.
        updateBookmarkIcon();

        copyItem = new ToolItem(toolBar, SWT.PUSH);
        copyItem.setImage(IconRegistry.getIcon(IconKey.Copy));
        copyItem.setToolTipText("Copy query to clipboard");
        copyItem.addSelectionListener(new CopyQueryListener(this));

        pasteItem = new ToolItem(toolBar, SWT.PUSH);
        pasteItem.setImage(IconRegistry.getIcon(IconKey.Paste));
        pasteItem.setToolTipText("Paste query from clipboard");
        pasteItem.addSelectionListener(new PasteQueryListener(this));
    }

    /**
     * Reads clipboard text, parses it as a shell script, and collects its statements through
     * FindQueryScriptListener. Syntax errors open an error dialog showing the script. Otherwise
     * the first find statement is turned into a CollectionView and its parts are copied into the
     * input fields. Non-text clipboard content returns without any change.
     */
    final void pasteQuery()
    {
        final Clipboard cb = new Clipboard(Display.getCurrent());
        final Object contents = cb.getContents(TextTransfer.getInstance());
        if (!(contents instanceof String))
        {
            return;
        }
        final String script = (String) contents;
        final List<ShellStatement> statements = new ArrayList<>();
        final ScriptParseResult parserOutput =
                new Parser(script).parse();
        final StatementVisitorBase visitor =
                new FindQueryScriptListener(script, statements);
        ParseTreeWalker.DEFAULT.walk(visitor, parserOutput.getParseTree());
        // Any syntax error stops the paste before the statements are examined, so a script that is
        // partly valid changes nothing.
        if (visitor.getErrors().size() > 0)
        {
            final SqlEditDialog dialog =
                    new SqlEditDialog(
                            getShell(),
                            "Collection View Query Script Error",
                            "Failed to paste query\n\nSyntax Error:\n"
                            + String.join("\n", visitor.getErrors()),
                            script);
            dialog.open();
            return;
        }
        ModuleNode queryTree = null;
        // Only the first find statement is used and later ones are ignored. If there is none,
        // queryTree stays null and the inputs are left unchanged.
        for (final ShellStatement command : statements)
        {
            final ModuleNode commandTree = command.getStatement();
            if (ShellCommandParser.isFindQuery(commandTree))
            {
                queryTree = commandTree;
                break;
            }
        }
        try
        {
            if (queryTree != null)
            {
                final CollectionView view = parseScript(queryTree);
                if (view != null)
                {
                    applyParsedQuery(view);
                }
            }
        }
        catch (Exception e)
        {
            final SqlEditDialog dialog =
                    new SqlEditDialog(
                            getShell(),
                            "Collection View Query Script Error",
                            "Failed to paste query\n\n" + e.getMessage(),
                            script);
            dialog.open();
        }
        // Runs on every path past the syntax check, so the icon reflects any fields that were
        // replaced.
        updateBookmarkIcon();
    }

    /**
     * The projection and sort are only overwritten when the pasted query has them, so existing
     * values otherwise stay. Skip and limit are always set, and a value of 0 empties the field
     * through the setters.
     */
    private void applyParsedQuery(CollectionView view)
    {
        setQueryText(view.describe());
        if (view.hasProjection())
        {
            setProjectionText(DocumentConverter.toJsonOrEmpty(view.getProjection()));
        }
        if (view.hasSort())
        {
            setSortText(DocumentConverter.toJsonOrEmpty(view.getSort()));
        }
        setSkip(view.getSkip());
        setLimit(view.getLimit());
    }

    /**
     * Turns a find statement into the view it describes. A DocumentParseException yields null,
     * which pasteQuery treats as nothing to apply. Other exceptions, including a
     * ClassCastException when the result is not a CollectionView, propagate to pasteQuery's
     * handler.
     */
    private CollectionView parseScript(ModuleNode queryTree)
    {
        ResultFactory queryFactory =
                new ShellCommandParser().executeLater(queryTree);
        try
        {
            return (CollectionView) queryFactory.create();
        }
        catch (DocumentParseException e)
        {
            return null;
        }
    }

    /**
     * Four-column grid: the first row holds the query label cell and an info bar spanning three
     * columns. setShowQuery later adds rows that pair a label with a field, two pairs per row.
     */
    protected void createQueryPanel(final Composite parent, final boolean withQueryBuilder)
    {
        optionsComposite = new Composite(parent, SWT.NONE);
        optionsComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, false)
                .create());
        optionsComposite.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(4)
                .equalWidth(false)
                .margins(0, 0)
                .spacing(2, 5)
                .extendedMargins(3, 3, 5, 5)
                .create());
        createQueryBar(withQueryBuilder);
    }

    protected void createQueryBar(final boolean withQueryBuilder)
    {
        final Composite secondBar = new Composite(optionsComposite, SWT.NONE);
        secondBar.setLayout(PopupUtils.createGridLayout(2));
        Label label;
        label = new Label(secondBar, SWT.NONE);
        label.setText("Query");
        // Only the flag is read here; the optional rows are not created until setShowQuery is
        // called.
        showQuery = AppProperties.getInstance().isShowProjectionSort();
        final ToolBar expandBar = new ToolBar(secondBar, SWT.FLAT);
        expandBar.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());
        collapseItem = new ToolItem(expandBar, SWT.PUSH);
        collapseItem.setImage(IconRegistry.getIcon(IconKey.CollapseUp));
        collapseItem.setToolTipText("Shows/Hides the projection, sort, skip, and limit options of the query");
        collapseItem.addSelectionListener(new CollapseListener(this));

        final Composite infoBar = new Composite(optionsComposite, SWT.NONE);
        infoBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false).create());
        infoBar.setLayout(PopupUtils.createGridLayout(2));

        queryBox = createTextField(infoBar, "{}", "query.query");
        queryBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_QUERY_BOX");
        queryBox.addKeyListener(new QueryBoxKeyListener(this));
        queryBox.addFocusListener(new QueryBoxFocusListener(this));
        // Keeps queryJson in step with every edit and marks it unformatted, so getQueryJson
        // reformats it on next use.
        queryBox.addModifyListener(e ->
        {
            queryJson = queryBox.getText();
            queryJsonNormalized = false;
            updateBookmarkIcon();
        });
        queryBox.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(true, true)
                .create());
        // Choices for the run button's drop-down: find, findOne and count. RunQueryListener gets
        // this menu and the run bar.
        final Menu popMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> popMenu.dispose());
        MenuItem item = new MenuItem(popMenu, SWT.PUSH);
        item.setText("Run \"find(...)\"");
        item.addSelectionListener(new TopTabSelectHandler(this));
        popMenu.setDefaultItem(item);
        item = new MenuItem(popMenu, SWT.PUSH);
        item.setText("Run \"findOne(...)\"");
        item.addSelectionListener(new TopTabReloadHandler(this));
        item = new MenuItem(popMenu, SWT.PUSH);
        item.setText("Run \"count(...)\"");
        item.addSelectionListener(new TopTabBoolHandler(this));
        final ToolBar runBar = new ToolBar(infoBar, SWT.RIGHT | SWT.FLAT);
        runBar.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());
        // On macOS the toolbar text colour comes from the theme, with black as the fallback.
        if (Platform.isMac())
        {
            runBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        multiLineItem = new ToolItem(runBar, SWT.PUSH);
        multiLineItem.setImage(IconRegistry.getIcon(IconKey.MultiLineEditor));
        multiLineItem.setToolTipText("Open multi-line query editor");
        multiLineItem.addSelectionListener(new TopTabCloseHandler(this));
        SwtHelper.createSpacerItem(runBar, 10);
        runItem = new ToolItem(runBar, SWT.DROP_DOWN);
        runItem.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RUN_BUTTON");
        runItem.setImage(IconRegistry.getIcon(IconKey.Run));
        runItem.setToolTipText("Run query (" + (Platform.isMac() ? "\u2318R" : "Ctrl+R") + ")");
        runItem.addSelectionListener(new RunQueryListener(this, runBar, popMenu));
        clearItem = new ToolItem(runBar, SWT.PUSH);
        clearItem.setImage(IconRegistry.getIcon(IconKey.Broom));
        clearItem.setToolTipText("Clear query");
        clearItem.addSelectionListener(new ClearQueryListener(this));
        // queryBuilderItem stays null without the builder, so updateQueryBuilder checks it before
        // use.
        if (withQueryBuilder)
        {
            SwtHelper.createSpacerItem(runBar, 16);
            queryBuilderItem = new ToolItem(runBar, SWT.PUSH);
            queryBuilderItem.setImage(
                    IconRegistry.getIcon(IconKey.VisualQueryBuilder));
            queryBuilderItem.setToolTipText("Show visual query builder");
            queryBuilderItem.setText("Visual Query Builder");
            queryBuilderItem.addSelectionListener(new QueryBuilderToggleListener(this));
        }
    }

    /**
     * Resets every input to its empty form: "{}" for the JSON fields and "" for skip and limit,
     * since the setters write 0 as empty. Needs queryBox to exist because it takes focus at the
     * end.
     */
    final void clearQuery()
    {
        setQueryText("{}");
        setProjectionText("{}");
        setSortText("{}");
        setLimit(0);
        setSkip(0);
        queryBox.setFocus();
    }

    /**
     * Expanding creates the optional rows only when they are absent and seeds them from the saved
     * text fields, so a second call with true creates nothing. Collapsing copies each box's text
     * into its field and disposes the widgets, setting them to null so the getters fall back to
     * the fields. The collapse button shows ExpandDown while the rows are visible.
     */
    public void setShowQuery(final boolean showQuery)
    {
        this.showQuery = showQuery;
        if (this.showQuery)
        {
            collapseItem.setImage(IconRegistry.getIcon(IconKey.ExpandDown));
        }
        else
        {
            collapseItem.setImage(IconRegistry.getIcon(IconKey.CollapseUp));
        }
        if (showQuery && (projectionBox == null))
        {
            projectionLabel = new Label(optionsComposite, SWT.NONE);
            projectionLabel.setText("Projection");
            projectionBox = createTextField(optionsComposite, projectionText, "query.projection");
            projectionBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_PROJECTION_BOX");
            projectionBox.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .create());
            projectionBox.addFocusListener(new ProjectionFocusListener(this));
            projectionBox.addKeyListener(new ProjectionKeyListener(this));
            projectionBox.addModifyListener(e -> updateBookmarkIcon());

            sortLabel = new Label(optionsComposite, SWT.NONE);
            sortLabel.setText("Sort");
            sortComposite = new Composite(optionsComposite, SWT.NONE);
            sortComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .create());
            sortComposite.setLayout(LayoutBuilder.fillDefaults()
                    .numColumns(2)
                    .margins(0, 0)
                    .extendedMargins(0, 4, 0, 0)
                    .create());
            // The sort box shares a two-column composite with a small toolbar of up and down
            // buttons.
            sortBox = createTextField(sortComposite, sortText, "query.sort");
            sortBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SORT_BOX");
            sortBox.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .create());
            sortBox.addKeyListener(new SortKeyListener(this));
            sortBox.addFocusListener(new SortFocusListener(this));
            sortBox.addModifyListener(e -> updateBookmarkIcon());
            final ToolBar sortControlBar = new ToolBar(sortComposite, SWT.RIGHT | SWT.FLAT);
            sortControlBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).
                    create());
            if (Platform.isMac())
            {
                sortControlBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
            }
            sortControlBar.addKeyListener(new SortBarKeyListener(this));
            ToolItem sortUpItem = new ToolItem(sortControlBar, SWT.PUSH);
            sortUpItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
            sortUpItem.setToolTipText("Set sort to {_id: 1} and run query");
            sortUpItem.addSelectionListener(new SortUpListener(this));
            ToolItem sortDownItem = new ToolItem(sortControlBar, SWT.PUSH);
            sortDownItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
            sortDownItem.setToolTipText("Set sort to {_id: -1} and run query");
            sortDownItem.addSelectionListener(new SortDownListener(this));

            skipLabel = new Label(optionsComposite, SWT.NONE);
            skipLabel.setText("Skip");
            skipLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
            skipLabel.setToolTipText("Skip this number of documents");
            skipBox = createTextField(optionsComposite, skipText, "query.skip");
            skipBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SKIP_BOX");
            skipBox.setLayoutData(LayoutDataBuilder.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .create());
            skipBox.setToolTipText("Skip this number of documents");
            skipBox.addFocusListener(new SkipFocusListener(this));
            skipBox.addKeyListener(new SkipKeyListener(this));
            // Skip and limit accept digits only, so getSkip and getLimit only see digit strings or
            // "".
            skipBox.addVerifyListener(new DigitOnlyVerifier());
            skipBox.addModifyListener(e -> updateBookmarkIcon());
            limitLabel = new Label(optionsComposite, SWT.NONE);
            limitLabel.setText("Limit");
            limitLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
            limitLabel.setToolTipText("Number of documents to display");
            limitBox = createTextField(optionsComposite, limitText, "query.limit");
            limitBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_LIMIT_BOX");
            limitBox.setLayoutData(LayoutDataBuilder.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .create());
            limitBox.setToolTipText("Maximum number of documents to retrieve");
            limitBox.addFocusListener(new LimitFocusListener(this));
            limitBox.addKeyListener(new LimitKeyListener(this));
            limitBox.addVerifyListener(new DigitOnlyVerifier());
            limitBox.addModifyListener(e -> updateBookmarkIcon());
        }
        else if (!showQuery)
        {
            if (projectionLabel != null)
            {
                projectionLabel.dispose();
                projectionLabel = null;
            }
            if (projectionBox != null)
            {
                projectionText = projectionBox.getText();
                projectionBox.dispose();
                projectionBox = null;
            }
            if (sortLabel != null)
            {
                sortLabel.dispose();
                sortLabel = null;
            }
            if (sortBox != null)
            {
                sortText = sortBox.getText();
                sortBox.dispose();
                sortBox = null;
            }
            if (sortComposite != null)
            {
                sortComposite.dispose();
                sortComposite = null;
            }
            if (skipLabel != null)
            {
                skipLabel.dispose();
                skipLabel = null;
            }
            if (skipBox != null)
            {
                skipText = skipBox.getText();
                skipBox.dispose();
                skipBox = null;
            }
            if (limitLabel != null)
            {
                limitLabel.dispose();
                limitLabel = null;
            }
            if (limitBox != null)
            {
                limitText = limitBox.getText();
                limitBox.dispose();
                limitBox = null;
            }
            refreshLayout();
        }
        // Runs after both expand and collapse so the grid picks up the added or removed rows.
        layout(true, true);
    }

    @Override
    protected void createControls(final Composite parent)
    {
        super.createControls(parent);
        createDocumentToolBar();
    }

    /**
     * Order on the bar: refresh, spacer, the base class's paging items, spacer, then last page.
     * Last page stays disabled until updateToolItems decides whether the view is already on the
     * final page.
     */
    @Override
    protected void createPagingBar()
    {
        ToolItem refreshItem = new ToolItem(pagingBar, SWT.PUSH);
        refreshItem.setImage(IconRegistry.getIcon(IconKey.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshPageListener(this));

        pagingSpacers.add(SwtHelper.createSpacerItem(pagingBar, 8));
        super.createPagingBar();
        pagingSpacers.add(SwtHelper.createSpacerItem(pagingBar, 4));

        lastPageItem = new ToolItem(pagingBar, SWT.PUSH);
        lastPageItem.setImage(IconRegistry.getIcon(IconKey.LastPage));
        lastPageItem.setToolTipText("Show last page of results");
        lastPageItem.addSelectionListener(new LastPageListener(this));
        lastPageItem.setEnabled(false);
    }

    /**
     * With no open cursor every result is cached, so the start of the last page is rounded down to
     * a multiple of the page size. For example, last index 57 with page size 20 gives 57/20*20 =
     * 40. Math.max keeps the start at 0 or above. With an open cursor, -1 is passed as the start
     * instead of a computed offset.
     */
    final void showLastPage()
    {
        if (!hasOpenCursor())
        {
            showPage(Math.max(0, resultsCache.getLastIndex() / pageSize * pageSize), pageSize);
        }
        else
        {
            loadPage(pageSize, -1);
        }
    }

    @Override
    public void showResultsTab()
    {
        super.showResultsTab();
        tabKind = GuiConstants.RESULTS_TAB;
    }

    /**
     * Separator, document toolbar, separator, in a three-column grid. Subclasses can add items
     * before and between the standard ones. Every item starts disabled and updateToolItems enables
     * them once results are shown.
     */
    protected void createDocumentToolBar()
    {
        documentBarComposite.setLayout(PopupUtils.createGridLayout(3));
        Label spaceLabel = new Label(documentBarComposite, SWT.SEPARATOR | SWT.VERTICAL);
        spaceLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .hint(8, 16)
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());
        final ToolBar documentBar = new ToolBar(documentBarComposite, SWT.FLAT);
        documentBar.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());
        addLeadingToolItems(documentBar);
        addDocumentItem = new ToolItem(documentBar, SWT.PUSH);
        addDocumentItem.setImage(IconRegistry.getIcon(IconKey.DocumentAdd));
        addDocumentItem.setToolTipText("Add Document (" + (Platform.isMac() ? "\u2318D" : "Ctrl+D") + ")");
        addDocumentItem.addSelectionListener(new AddDocumentListener(this));
        addDocumentItem.setEnabled(false);
        viewDocumentItem = new ToolItem(documentBar, SWT.PUSH);
        viewDocumentItem.setImage(IconRegistry.getIcon(IconKey.DocumentView));
        viewDocumentItem.setToolTipText("View Document (F3)");
        viewDocumentItem.addSelectionListener(new ViewDocumentListener(this));
        viewDocumentItem.setEnabled(false);
        editDocumentItem = new ToolItem(documentBar, SWT.PUSH);
        editDocumentItem.setImage(IconRegistry.getIcon(IconKey.DocumentEdit));
        editDocumentItem.setToolTipText("Edit Document (" + (Platform.isMac() ? "\u2318J" : "Ctrl+J") + ")");
        editDocumentItem.addSelectionListener(new EditDocumentListener(this));
        editDocumentItem.setEnabled(false);
        extraItem = addExtraToolItem(documentBar);
        updateDialogItem = new ToolItem(documentBar, SWT.PUSH);
        updateDialogItem.setImage(IconRegistry.getIcon(IconKey.ShowUpdateDialog));
        updateDialogItem.setToolTipText("Show update dialog (" + (Platform.isMac() ? "\u2318U" : "Ctrl+U") + ")");
        updateDialogItem.addSelectionListener(new UpdateDialogListener(this));
        updateDialogItem.setEnabled(false);
        removeDialogItem = new ToolItem(documentBar, SWT.PUSH);
        removeDialogItem.setImage(IconRegistry.getIcon(IconKey.ShowRemoveDialog));
        removeDialogItem.setToolTipText("Show remove dialog (F8)");
        removeDialogItem.addSelectionListener(new RemoveDialogListener(this));
        removeDialogItem.setEnabled(false);
        bottomLabel = new Label(documentBarComposite, SWT.SEPARATOR | SWT.VERTICAL);
        bottomLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .hint(8, 16)
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());
        registerDocumentActions(addDocumentItem, removeDialogItem, editDocumentItem, updateDialogItem);
    }

    /**
     * Refuses to add a column while the displayed result was fetched with a projection; otherwise
     * falls back to the base behaviour.
     */
    @Override
    public void addColumn()
    {
        if (currentResult != null && ((CollectionView) currentResult.getSource()).hasProjection())
        {
            MessageDialogs.showInformation(
                    getShell(),
                    "Add Column",
                    "You're currently viewing a result set with projection.\n\n" +
                    "Adding columns is currently not possible.");
            return;
        }
        super.addColumn();
    }

    /**
     * Returns the raw box text. getQueryJson can differ from it because that value may have been
     * reformatted.
     */
    @Override
    public String getQueryText()
    {
        return queryBox.getText();
    }

    /**
     * Opens a multi-line editor seeded with the formatted query and runs the query from offset 0
     * on OK. The box gets the text reformatted with indent 0. setText fires the modify listener,
     * which copies the box text into queryJson and clears the flag, so the next two lines must
     * come after it to keep the dialog's own text as the query.
     */
    protected void openQueryJsonEditor()
    {
        final JsonEditDialog dialog =
                new JsonEditDialog(getShell(), this, 0, 0);
        dialog.setTitleOnOpen("Query JSON Editor");
        dialog.setOkLabel("Run");
        dialog.setDocumentText(getQueryJson());
        if (dialog.open() == Window.OK)
        {
            final String newText = dialog.getText();
            final String formattedText =
                    new IndentFormattingStrategy(0).formatLines(newText, true);
            queryBox.setText(formattedText);
            queryJson = dialog.getText();
            queryJsonNormalized = true;
            loadPage(pageSize, 0);
        }
    }

    /**
     * Formatting happens once per edit: queryJsonNormalized stays true until the query box changes
     * again.
     */
    @Override
    protected String getQueryJson()
    {
        if (!queryJsonNormalized)
        {
            queryJson = jsonFormatter.formatSource(queryJson);
            queryJsonNormalized = true;
        }
        return queryJson;
    }

    @Override
    protected void onError(Exception error)
    {
        if (error instanceof DocumentParseException)
        {
            showParseError((DocumentParseException) error);
        }
        else
        {
            super.onError(error);
        }
    }

    /**
     * handleByKind calls the handler for the part that failed to parse: filter, projection or
     * sort. Each handler shows the error dialog. When that field's widget exists, it also gets
     * focus, and a non-negative offset puts the caret at the error position. While collapsed the
     * projection and sort boxes are null, so only the dialog appears.
     */
    protected void showParseError(final DocumentParseException p1)
    {
        final TriConsumer<DocumentParseException, String, Text> fieldReporter =
                (p2, fieldName, field) ->
                {
                    MessageDialogs.showErrorFromException(getShell(), "Parse Error", p1);
                    if (field != null)
                    {
                        field.setFocus();
                        if (p2.getOffset() >= 0)
                        {
                            field.setSelection(p2.getOffset(), p2.getOffset());
                            field.setTopIndex(p2.getOffset());
                        }
                    }
                };
        p1.handleByKind(
                p2 -> fieldReporter.accept((DocumentParseException) p2, "search criteria", queryBox),
                p2 -> fieldReporter.accept((DocumentParseException) p2, "projection", projectionBox),
                p2 -> fieldReporter.accept((DocumentParseException) p2, "sort options", sortBox));
    }

    /**
     * Reads the live box when the rows are expanded, otherwise the text saved at collapse.
     */
    public String getProjectionText()
    {
        if (projectionBox != null)
        {
            return projectionBox.getText();
        }
        return projectionText;
    }

    public String getSortText()
    {
        if (sortBox != null)
        {
            return sortBox.getText();
        }
        return sortText;
    }

    /**
     * NumberUtils.toInt returns the default 0 for "", for non-numbers, and for values too large
     * for int, such as "99999999999".
     */
    public int getSkip()
    {
        return NumberUtils.toInt(skipBox == null ? skipText : skipBox.getText(), 0);
    }

    public int getLimit()
    {
        return NumberUtils.toInt(limitBox == null ? limitText : limitBox.getText(), 0);
    }

    /**
     * Stores the current inputs as the default for this connection, database and collection, then
     * shows a notification.
     */
    final void saveDefaultQuery()
    {
        defaultQueryStore.store(getConnection(), getDatabase(), getCollection(), buildQueryState());
        MessageReporter.INSTANCE
                .show(
                        getShell(),
                        NotificationType.INFO,
                        "Your new default query has been successfully set." +
                        " It will be loaded every time you open this collection.");
    }

    /**
     * The stored value is cast straight to HistoryItem and passed to restoreQuery, which needs it
     * to be a Bookmark.
     */
    protected void restoreDefaultQuery()
    {
        restoreQuery((HistoryItem) defaultQueryStore.load(getConnection(), getDatabase(), getCollection()));
    }

    /**
     * Stores null for this collection in place of a default query.
     */
    final void clearDefaultQuery()
    {
        defaultQueryStore.store(getConnection(), getDatabase(), getCollection(), null);
        MessageReporter.INSTANCE
                .show(getShell(), NotificationType.INFO, "The default query has been cleared successfully");
    }

    /**
     * Each widget is checked because the optional boxes are null while collapsed and the query
     * builder item may not exist. Last page is only enabled when editing is allowed and the view
     * is not already on the last page.
     */
    @Override
    public void setEditable(final boolean editable)
    {
        super.setEditable(editable);
        if (!SwtHelper.isNullOrDisposed(queryBox))
        {
            queryBox.setEditable(editable);
        }
        if (!SwtHelper.isNullOrDisposed(projectionBox))
        {
            projectionBox.setEditable(editable);
        }
        if (!SwtHelper.isNullOrDisposed(sortBox))
        {
            sortBox.setEditable(editable);
        }
        if (!SwtHelper.isNullOrDisposed(skipBox))
        {
            skipBox.setEditable(editable);
        }
        if (!SwtHelper.isNullOrDisposed(limitBox))
        {
            limitBox.setEditable(editable);
        }
        if (!SwtHelper.isNullOrDisposed(runItem))
        {
            runItem.setEnabled(editable);
        }
        if (!SwtHelper.isNullOrDisposed(multiLineItem))
        {
            multiLineItem.setEnabled(editable);
        }
        if (!SwtHelper.isNullOrDisposed(bookmarkItem))
        {
            bookmarkItem.setEnabled(editable);
        }
        if (!SwtHelper.isNullOrDisposed(lastPageItem))
        {
            lastPageItem.setEnabled(editable && !isOnLastPage());
        }
    }

    @Override
    protected boolean supportsQueryEditing()
    {
        return true;
    }

    /**
     * When the inputs differ from the last run, the base run is queued and refreshPage runs first;
     * onFinished then starts the queued run. Clearing first keeps at most one run waiting. While
     * busy, nothing is queued and a message is shown.
     */
    @Override
    public void runOrQueue(boolean reset)
    {
        if (busy)
        {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        if (isQueryChanged())
        {
            pendingTasks.clear();
            pendingTasks.add((Runnable) () -> super.runOrQueue(reset));
            refreshPage();
        }
        else
        {
            super.runOrQueue(reset);
        }
    }

    /**
     * The base class computes the total first. Once a result is shown, every document action is
     * enabled and last page follows isOnLastPage.
     */
    @Override
    protected int updateToolItems(final int offset, final int size)
    {
        final int total = super.updateToolItems(offset, size);
        if (!SwtHelper.isNullOrDisposed(lastPageItem))
        {
            lastPageItem.setEnabled(!isOnLastPage());
        }
        if (!SwtHelper.isNullOrDisposed(addDocumentItem))
        {
            addDocumentItem.setEnabled(true);
        }
        if (!SwtHelper.isNullOrDisposed(viewDocumentItem))
        {
            viewDocumentItem.setEnabled(true);
        }
        if (!SwtHelper.isNullOrDisposed(editDocumentItem))
        {
            editDocumentItem.setEnabled(true);
        }
        if (!SwtHelper.isNullOrDisposed(updateDialogItem))
        {
            updateDialogItem.setEnabled(true);
        }
        if (!SwtHelper.isNullOrDisposed(removeDialogItem))
        {
            removeDialogItem.setEnabled(true);
        }
        if (!SwtHelper.isNullOrDisposed(extraItem))
        {
            extraItem.setEnabled(true);
        }
        return total;
    }

    /**
     * Only the filter JSON is compared with the last run. A changed filter reloads from offset 0,
     * while a change to sort, projection, skip or limit alone goes through the base refresh.
     */
    @Override
    public void refreshPage()
    {
        if (isDisposed())
        {
            return;
        }
        if (TextUtils.compare(queryJson, lastQuery.getQuery()) != 0)
        {
            Logger.debug("Query JSON has changed, resetting page index");
            loadPage(pageSize, 0);
        }
        else
        {
            super.refreshPage();
        }
    }

    public boolean isAggregationQuery()
    {
        return false;
    }

    /**
     * Compares all five inputs with the last-run snapshot and returns true at the first
     * difference. The filter is read from queryJson, which the modify listener keeps equal to the
     * box text.
     */
    protected boolean isQueryChanged()
    {
        final String json = queryJson;
        final String projection = getProjectionText();
        final String sort = getSortText();
        final int skip = getSkip();
        final int limit = getLimit();
        if (TextUtils.compareValues(json, lastQuery.getQuery()) != 0)
        {
            return true;
        }
        if (TextUtils.compareValues(projection, lastQuery.getProjection()) != 0)
        {
            return true;
        }
        if (TextUtils.compareValues(sort, lastQuery.getSort()) != 0)
        {
            return true;
        }
        return (skip != lastQuery.getSkip()) || (limit != lastQuery.getLimit());
    }

    @Override
    public void loadPage(int size, int start)
    {
        executeQuery(size, start, true);
    }

    /**
     * Order matters. projectionChanged must be computed before lastQuery is replaced, or it would
     * compare the projection with itself. lastQuery is replaced before the task is created, so it
     * records this run even if creating the task throws. History is written only when requested
     * and once the toolbar, and with it the shared history, exists.
     */
    public void executeQuery(int size, int start, boolean updateHistory)
    {
        if (busy)
        {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        prepareQuery();

        try
        {
            final String projection = getProjectionText();
            projectionChanged = !lastQuery.getProjection().equals(projection);

            final String sort = getSortText();
            final int skip = getSkip();
            final int limit = getLimit();
            lastQuery = buildQueryState();

            // Records which parts of the query were filled in, as booleans, plus the view mode and
            // query kind; the texts themselves are not passed.
            ConnectionLogger.INSTANCE.logExecutedFindQueryInCollectionView(
                    !TextUtils.isBlank(queryJson),
                    !TextUtils.isBlank(projection),
                    !TextUtils.isBlank(sort),
                    skip > 0,
                    limit > 0,
                    this.isAggregationQuery(),
                    AppProperties.getInstance().getDefaultDocumentsView().toString(),
                    this.isFindQuery());

            // The old results are cleared and editing disabled before the task starts; the catch
            // blocks below re-enable editing if it fails to start.
            clearResult();

            setEditable(false);
            runTask(
                    documentOperations.runQuery(getConnection(),
                            databaseName,
                            collectionName,
                            queryJson,
                            projection, sort,
                            skip,
                            limit,
                            size,
                            start,
                            this));

            // Resets the elapsed-time label and starts a timer that is stopped on dispose or in
            // the catch blocks.
            if (!elapsedTimeLabel.isDisposed())
            {
                elapsedTimeLabel.setElapsed(Duration.ZERO, false);
                LocalDateTime ldt = LocalDateTime.now();
                elapsedTimeLabel.setStartTime(ldt);
                elapsedTimer = ElapsedTimeUpdater.start(elapsedTimeLabel, ldt);
                addDisposeListener(event -> ElapsedTimeUpdater.stop(elapsedTimer));
            }
            if (updateHistory && toolBar != null)
            {
                // Save the query to the query history
                queryHistory.addItem(buildQueryState());
            }
        }
        catch (DocumentParseException syntax)
        {
            ElapsedTimeUpdater.stop(elapsedTimer);
            showParseError(syntax);
            setEditable(true);
            return;
        }
        catch (Exception ex)
        {
            ElapsedTimeUpdater.stop(elapsedTimer);
            MessageDialogs.showErrorFromException(getShell(), "Run Query", ex);
            Logger.warn(ex);
            setEditable(true);
            return;
        }
        // Only reached when the task started; both flags mark an operation in progress.
        showProgress("Running query", false, false);
        operationPending = true;
        refreshPending = true;
    }

    /**
     * Builds a CollectionView from the current inputs and passes it to the subclass's showCursor.
     * Parse errors in the sort, filter or projection are shown on their field and nothing is
     * displayed.
     */
    public void buildAndRun()
    {
        final CollectionView view;
        try
        {
            view = CollectionView
                    .of(getConnection(), databaseName, collectionName)
                    .sort(getSortText())
                    .limit(getLimit());
            view.setQuery(queryJson, getProjectionText());
            view.setSkip(getSkip());
        }
        catch (DocumentParseException ex)
        {
            showParseError(ex);
            return;
        }
        showCursor(view);
    }

    protected abstract void showCursor(CollectionCursor view);

    /**
     * Decides whether a page can be served from the cache, must be reloaded, or can be read
     * further from the open cursor. For example, with indexes 0 to 49 cached, total 200, offset 50
     * and size 25, the range is not cached, 0 is not past 50, and 49+1 < 200, so the page is
     * reloaded. The last branch runs only when the cache reaches the total, the result is
     * incomplete and a cursor is still open.
     */
    @Override
    public void goToPage(int offset, int size)
    {
        if (busy)
        {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        if (resultsCache.containsRange(offset, size))
        {
            updateToolItems(offset, size);
            return;
        }

        if (resultsCache.getFirstIndex() > offset)
        {
            loadPage(size, offset);
        }
        else if (resultsCache.getLastIndex() + 1 < getTotalCount())
        {
            loadPage(size, offset);
        }
        else if (isResultComplete())
        {
            updateToolItems(offset, size);
        }
        else if (!hasOpenCursor())
        {
            loadPage(size, offset);
        }
        else
        {
            // Continue reading from the current result
            int skipPages = resultsCache.countMissing(offset, size);
            setEditable(false);
            projectionChanged = false;
            DocumentChange change
                    = documentOperations.fetchPage(getConnection(),
                            currentResult.getSource(),
                            offset,
                            offset + size - skipPages,
                            skipPages,
                            this);
            // A null change means there is nothing to run, so editing is turned back on straight
            // away.
            if (change == null)
            {
                setEditable(true);
                return;
            }
            runTask(change);
            showProgress("Reading documents", false, false);
            operationPending = true;
            refreshPending = true;
        }
    }

    /**
     * Drops results that do not match the active task, for example one from a cancelled run.
     * Columns are rebuilt after the base display when the projection changed. currentResult is
     * updated last, so it only ever holds a displayed result.
     */
    @Override
    public void displayResult(final QueryTask result, final boolean contentsChanged)
    {
        if (isDisposed())
        {
            return;
        }
        if (!result.matchesFilter(getActiveTask()))
        {
            Logger.debug("Discarding cancelled result for " + result);
            return;
        }
        super.displayResult(result, contentsChanged);
        if (projectionChanged)
        {
            this.refreshColumns();
        }
        this.currentResult = result;
    }


    /**
     * Copies a shell find command built from the current box texts, not from the last executed
     * query.
     */
    protected void copyQueryText()
    {
        SystemClipboard.copyText(MongoShellFormatter
                .buildFindQuery(
                        collectionName,
                        getQueryText(),
                        getProjectionText(),
                        getSortText(),
                        getSkip(),
                        getLimit()));
    }


    protected boolean isFindQuery()
    {
        return false;
    }

    /**
     * Sets up the export wizard from what is on screen: the collection, the current find inputs,
     * the selected documents when any are selected, and the loaded results when there are some.
     * The results entry rebuilds the query from the view that actually ran, not from the boxes,
     * and passes its cursor only while it is still open. Confirming the wizard hands the chosen
     * items and target factory to the main window.
     */
    @Override
    public void export()
    {
        final ExportOptions options =
                ExportPresets.createOptionsWithBAndC();
        options.source =
                new CollectionNode(
                        getConnection().getServerId(),
                        databaseName,
                        collectionName);

        options.destination =
                new FindQueryExportSource(
                        getConnection().getServerId(),
                        databaseName,
                        collectionName,
                        getQueryText(),
                        getProjectionText(),
                        getSortText(),
                        getSkip(),
                        getLimit());
        if (!viewHolder.getSelectedEntries().isEmpty())
        {
            options.includeIndexes = true;
            options.filter =
                    new SelectedDocumentsExportSource(
                            viewHolder.getSelectedEntries(),
                            getConnectionId(),
                            databaseName,
                            collectionName);
        }
        if (currentResult != null && !currentResult.getResults().getChildren().isEmpty())
        {
            options.useMongodump = true;
            final CollectionView view = (CollectionView) currentResult.getSource();
            MongoCursor cursor = null;
            if (view.isCursorOpen())
            {
                cursor = view.getCursor();
            }
            options.output =
                    new CursorNode(
                            MongoShellFormatter
                                    .buildFindQuery(
                                            collectionName,
                                            DocumentConverter.toJsonOrEmpty(view.getQuery()),
                                            DocumentConverter.toJsonOrEmpty(view.getProjection()),
                                            DocumentConverter.toJsonOrEmpty(view.getSort()),
                                            view.getSkip(),
                                            view.getLimit()),
                            currentResult.getResults().getChildren(),
                            cursor,
                            getConnectionId(),
                            databaseName,
                            collectionName);
        }
        final QueryResultExportWizard wizard = new QueryResultExportWizard(options);

        final ExportWizardDialog dialog = new ExportWizardDialog(getShell(), wizard);
        if (dialog.open() == Window.OK)
        {
            final AppWindow mainWindow = AppWindow.current();
            mainWindow.openExport(
                    wizard.getSelectedItems(),
                    wizard.getTargetFactory());
        }
    }

    /**
     * Always writes to queryBox, so the query bar must exist. The text is reformatted to a single
     * line, and the modify listener then copies it into queryJson.
     */
    public void setQueryText(String queryText)
    {
        queryBox.setText(jsonFormatter.formatLines(queryText, true));
    }

    /**
     * While collapsed the value is stored in the field and appears when the rows are next
     * expanded.
     */
    public void setSortText(String sortText)
    {
        if (sortBox != null)
        {
            sortBox.setText(sortText);
        }
        else
        {
            this.sortText = sortText;
            refreshLayout();
        }
    }

    /**
     * Zero or a negative number becomes an empty field, so setLimit(0) gives "" and setLimit(25)
     * gives "25"; getLimit reads "" back as 0.
     */
    public void setLimit(int limit)
    {
        final String limitString = limit > 0 ? Integer.toString(limit) : "";
        if (limitBox != null)
        {
            limitBox.setText(limitString);
        }
        else
        {
            limitText = limitString;
            refreshLayout();
        }
    }

    public void setSkip(int skip)
    {
        final String skipString = skip > 0 ? Integer.toString(skip) : "";
        if (skipBox != null)
        {
            skipBox.setText(skipString);
        }
        else
        {
            skipText = skipString;
            refreshLayout();
        }
    }

    public void setProjectionText(String projectionText)
    {
        if (projectionBox != null)
        {
            projectionBox.setText(projectionText);
        }
        else
        {
            this.projectionText = projectionText;
            refreshLayout();
        }
    }

    /**
     * The button label follows queryBuilderShown, then both the options grid and the outer layout
     * are refreshed.
     */
    @Override
    public void updateQueryBuilder()
    {
        if (!SwtHelper.isNullOrDisposed(queryBuilderItem))
        {
            queryBuilderItem.setText(queryBuilderShown ? "Hide Query Builder" : "Visual Query Builder");
        }
        if (!SwtHelper.isNullOrDisposed(optionsComposite))
        {
            optionsComposite.layout(true, true);
        }
        refreshLayout();
    }

    /**
     * Runs findOne with the current filter and projection. Like executeQuery it replaces lastQuery
     * first, but it writes no history and logs no telemetry. Parse errors are shown on the failing
     * field.
     */
    protected void loadDocument()
    {
        if (busy)
        {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        try
        {
            lastQuery = buildQueryState();
            clearResult();

            runTask(
                    documentOperations.findOne(getConnection(),
                            databaseName,
                            collectionName,
                            queryJson,
                            getProjectionText(),
                            this));
        }
        catch (DocumentParseException syntax)
        {
            showParseError(syntax);
            return;
        }
        showProgress("Reading document", true, false);
        operationPending = true;
        refreshPending = true;
    }

    /**
     * Serializes the current inputs, plus the current time in epoch milliseconds, as JSON into a
     * new Bookmark. The filter comes from queryJson, so it may be the raw or the reformatted text
     * depending on whether getQueryJson ran since the last edit.
     */
    final Bookmark buildQueryState()
    {
        final Document document = new Document()
                .append(QueryField.QUERY.getFieldValue(), queryJson)
                .append(QueryField.PROJECTION.getFieldValue(), getProjectionText())
                .append(QueryField.SORT.getFieldValue(), getSortText())
                .append(QueryField.LIMIT.getFieldValue(), getLimit())
                .append(QueryField.SKIP.getFieldValue(), getSkip())
                .append(QueryField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());


        return new Bookmark(DocumentConverter.toJson(document));
    }

    /**
     * Builds a count task from either the live inputs or the last-run snapshot, as chosen by
     * useCurrentQuery; the writer is passed through unchanged.
     */
    @Override
    public DocumentChange createQueryTask(boolean useCurrentQuery, TriConsumer writer) throws Exception
    {
        return documentOperations.countDocuments(getConnection(),
                databaseName,
                collectionName,
                (useCurrentQuery ? queryJson : lastQuery.getQuery()),
                (useCurrentQuery ? getSkip() : lastQuery.getSkip()),
                (useCurrentQuery ? getLimit() : lastQuery.getLimit()),
                this,
                writer);
    }

    /**
     * Creates a bordered single-line field with the shared text and numeric support installed.
     * Every edit triggers a layout refresh.
     */
    private Text createTextField(final Composite parent, final String queryText,
                                 final String styleDialect)
    {
        final Text queryBox = new Text(parent, SWT.BORDER | SWT.SINGLE);
        queryBox.setText(queryText);
        TextFieldSupport.install(queryBox);
        // Keep the field single-line: drop carriage returns and turn line feeds into spaces
        queryBox.addVerifyListener(event ->
        {
            final String newText = event.text;
            StringBuilder builder = new StringBuilder(newText.length());
            boolean changed = false;
            for (int i = 0; i < newText.length(); i++)
            {
                char c = newText.charAt(i);
                if (c == '\r')
                {
                    changed = true;
                }
                else if (c == '\n')
                {
                    changed = true;
                    builder.append(' ');
                }
                else
                {
                    builder.append(c);
                }
            }
            if (changed)
            {
                event.text = builder.toString();
            }
        });

        queryBox.addModifyListener(e -> refreshLayout());
        NumericFieldSupport.install(queryBox);
        return queryBox;
    }

    /**
     * Runs on the UI thread and discards any queued run, so a failed operation does not trigger
     * the run that was waiting for it.
     */
    @Override
    public void onFailure(final String message, final Throwable thr)
    {
        SwtHelper.runOnUi(() ->
        {
            pendingTasks.clear();
            super.onFailure(message, thr);
        });
    }

    /**
     * The base completion runs first, then one queued run, if any, is taken off the list and
     * started.
     */
    @Override
    public void onFinished()
    {
        SwtHelper.runOnUi(() ->
        {
            super.onFinished();
            if (!pendingTasks.isEmpty())
            {
                Logger.debug("Running queued operation");
                ((Runnable) (pendingTasks.remove(0))).run();
            }
        });
    }

    protected void refreshQuery()
    {
        refreshPage();
    }

    /**
     * Saves under fixed keys that restoreState reads back with the same types.
     */
    protected void saveState(final State state)
    {
        state.put("showQuery", showQuery);
        state.put("queryBase", getQueryText());
        state.put("projection", getProjectionText());
        state.put("sort", getSortText());
        state.put("skip", getSkip());
        state.put("limit", getLimit());
    }

    protected void restoreState(final State state)
    {
        // The rows are restored first so the later values go into the recreated boxes rather than
        // only into the backing fields.
        setShowQuery((Boolean) state.get("showQuery"));
        setQueryText((String) state.get("queryBase"));
        setProjectionText((String) state.get("projection"));
        setSortText((String) state.get("sort"));
        setSkip((Integer) state.get("skip"));
        setLimit((Integer) state.get("limit"));
    }

    /**
     * Stored inverted, as collapsed.
     */
    protected void saveQueryBuilderState(final State state)
    {
        state.put("queryBuilder.collapsed", !queryBuilderShown);
    }

    /**
     * Only an explicit false schedules a builder refresh for later; a missing entry counts as
     * collapsed.
     */
    protected void restoreQueryBuilderState(final State state)
    {
        final Boolean collapsed = (Boolean) state.get("queryBuilder.collapsed");
        if ((collapsed != null) && !collapsed)
        {
            runLater(this::updateQueryBuilder);
        }
    }

    protected void savePageSize(final State state)
    {
        state.put("pageSize", pageSize);
    }

    /**
     * States older than version 2 have no page size, so the current one is kept for them.
     */
    protected void restorePageSize(final State state)
    {
        if (state.getVersion() >= 2)
        {
            final Integer pageSize = (Integer) state.get("pageSize");
            setPageSize(pageSize);
        }
    }
}

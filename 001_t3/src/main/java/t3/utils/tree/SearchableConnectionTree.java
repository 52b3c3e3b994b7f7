/*
 * Wraps a connection tree in a composite with a search field above a vertical splitter that holds
 * a results table and the tree. Typing in the field, input changes and tree refreshes all go
 * through scheduleSearchUpdate, which on the UI thread rebuilds search entries from connections,
 * databases and loaded folder items, runs a SearchIndex over them, caps the results and notifies
 * listeners that fill the table and show or hide it. Database and index loads run through a shared
 * display rate limiter and report back via asyncExec; refreshes after database loads are batched
 * and flushed at most about once a second or after a quiet spell. Subclasses supply onSearchClosed
 * and onContextMenu.
 */
package t3.utils.tree;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.time.Duration;
import java.time.Instant;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.utils.ArrayUtils;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.appprops.SettingsManager;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.HintTextBox;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.progress.RateHandle;
import t3.utils.progress.RateLimiter;
import t3.utils.search.SearchEntry;
import t3.utils.search.SearchIndex;
import t3.utils.search.SearchTermParser;
import t3.utils.table.CellEditGuard;
import t3.utils.table.ColumnItem;
import t3.utils.table.ColumnTableView;
import t3.utils.table.ScalableControl;
import t3.utils.table.GridColumn;
import t3.utils.table.TableSelection;
import t3.utils.tree.folders.ConnectionTreeLeaf;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizablePanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TriggerAction;
import t3.utils.widgets.WidgetFactory;

public abstract class SearchableConnectionTree
{
    /**
     * Cap on result rows; any excess is summed up in one extra MessageNode row.
     */
    private static final int MAX_SEARCH_RESULTS = 100;

    /**
     * Used by SearchLabelProvider for result names and icons; the viewer gets its own separate
     * instance in the constructor.
     */
    ConnectionTreeLabelProvider textProvider = new ConnectionTreeLabelProvider();
    private Composite parentComposite;
    private Composite rootComposite;
    private Composite searchBarComposite;
    private ResizablePanel splitter;
    /**
     * Current results; the same list object is handed to treeView.setItems, so updateMatches
     * changes it in place rather than replacing it.
     */
    private List matches = new ArrayList();
    /**
     * Top-level items of the viewer input; collectItems treats each one as a ConnectionNode.
     */
    private ArrayList sourceItems = new ArrayList();
    /**
     * Fires after matches change: one listener refills the table and restores the selection,
     * another maximises the tree when there are no matches.
     */
    private ChangeNotifier filterObservable = new ChangeNotifier();
    private HintTextBox searchField;
    ColumnTableView treeView;
    /**
     * Incremented on every schedule and again on every applied run; a queued update is dropped
     * when its number is below appliedGeneration. Example: two schedules queue 1 and 2; the first
     * run sets appliedGeneration to 3, so the second (2 < 3) is skipped.
     */
    private AtomicLong searchGeneration = new AtomicLong(0);
    private long appliedGeneration = -1;
    /**
     * Database nodes whose load finished but whose refresh is still due; only its emptiness
     * matters, as flushRefresh refreshes the whole viewer.
     */
    private AbstractQueue pendingRefreshes = new ConcurrentLinkedQueue<>();
    /**
     * Set only by queueRefresh after a flush; the delayed thread in scheduleSearchUpdate waits
     * until two seconds past it.
     */
    private Instant lastRefreshTime = Instant.now();

    private TriggerAction escapeAction = new SearchEscapeAction(this);
    private TriggerAction focusAction = new SearchFocusAction(this);

    /**
     * Used only as a set of databases already passed to connectNode from collectItems; entries
     * expire one minute after writing, after which a still unloaded database is loaded again, and
     * at most 10000 are kept.
     */
    private Cache labelCache = CacheBuilder.newBuilder()
                                           .maximumSize(10000)
                                           .expireAfterWrite(1, TimeUnit.MINUTES)
                                           .build();
    /**
     * Static, so one limiter, built for the display current when the class is initialised, serves
     * every instance; connectNode and loadChildren submit their loads to it.
     */
    private static final RateLimiter executor = RateLimiter.forDisplay(4, Display.getCurrent());

    public TreeViewer viewer;
    public Tree tree;

    protected final ConnectionTreeContentProvider contentProvider;

    public SearchableConnectionTree(Composite parent)
    {
        parentComposite = parent;
        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(LayoutBuilder.fillDefaults()
                                             .numColumns(1)
                                             .margins(0, 3)
                                             .create());

        // Built first so it sits above the splitter in the one-column layout; the asyncExec below
        // reads its background.
        buildSearchBar(rootComposite, parent);

        splitter = new ResizablePanel(rootComposite, SWT.VERTICAL);
        splitter.setLayoutData(LayoutDataBuilder.fillDefaults()
                                                .align(SWT.FILL, SWT.FILL)
                                                .grab(true, true)
                                                .create());

        // Creates the results table as the splitter's first child, ahead of the tree.
        buildColumns(splitter);

        tree = (Tree)WidgetFactory.tree.createWidget(splitter);
        tree.setLinesVisible(false);

        // With the default theme the tree takes the search bar's background; this is deferred to a
        // later UI turn and skipped if the search bar was disposed by then.
        if (!ThemeManager.instance.isCustomTheme())
        {
            tree.getDisplay().asyncExec(() ->
            {
                if (!SwtHelper.isWidgetNullOrDisposed(searchBarComposite))
                {
                    tree.setBackground(searchBarComposite.getBackground());
                }
            });
        }

        splitter.setWeights(new int[]{ 30, 70 });
        tree.addKeyListener(new TreeKeyListener(this));

        viewer = new SearchTreeViewer(this, tree);
        contentProvider = new ConnectionTreeContentProvider(viewer, tree.getDisplay(), 7);
        viewer.setContentProvider(contentProvider);
        ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
        // On Linux the label provider is wrapped for styled cells; elsewhere it is set directly.
        if (Platform.isLinux())
        {
            viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(
                new StyledLabelProviderWrapper(labelProvider)));
        }
        else
        {
            viewer.setLabelProvider(labelProvider);
        }
        // New input shows the top-level items already expanded one level.
        viewer.setAutoExpandLevel(2);

        Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
        tree.setMenu(menu);
        menu.addMenuListener(new SearchMenuListener(this, menu));

        // Starts with only the tree visible; the results table appears once a search has matches,
        // then the saved sash weights are restored under a fixed settings key.
        splitter.setMaximizedControl(tree);
        SwtHelper.restoreSashWeights(
            parentComposite.getShell(),
            "ConnectionTree.SearchResultSash",
            splitter);
    }

    final void scheduleSearchUpdate()
    {
        // Needs the UI thread: Display.getCurrent() is used directly and is null on other threads.
        var generation = searchGeneration.incrementAndGet();
        var current = Display.getCurrent();

        current.asyncExec(() ->
        {
            if (generation < appliedGeneration)
            {
                return;
            }

            // Incrementing again lifts appliedGeneration above every number handed out so far, so
            // updates already queued behind this one are skipped.
            appliedGeneration = searchGeneration.incrementAndGet();
            updateMatches();

            // One thread per applied update polls every 250 ms until two seconds have passed since
            // lastRefreshTime, then flushes pending database refreshes on the UI thread if the
            // display still exists; an interrupt only ends the current sleep.
            new NamedThread(() ->
            {
                var d = Duration.ofSeconds(2);
                while (Instant.now().isBefore(lastRefreshTime.plus(d)))
                {
                    try
                    {
                        Thread.sleep(250);
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }

                if (!current.isDisposed())
                {
                    current.asyncExec(() -> flushRefresh());
                }
            }, "search update thread").start();

        });
    }

    /**
     * Null input becomes an empty list; any other input is cast to ArrayList, so the viewer's
     * input has to be one.
     */
    final void setInput(Object newInput)
    {
        if (newInput == null)
        {
            sourceItems = new ArrayList<>();
        }
        else
        {
            sourceItems = (ArrayList)newInput;
        }

        scheduleSearchUpdate();
    }

    /**
     * Called for key events from both the tree and the search field; onSearch tells which. Each
     * handled key sets doit to false so the widget does not also act on it.
     */
    void handleKey(KeyEvent event, boolean onSearch)
    {
        // MOD1+F (102 is the 'f' character) jumps to the search field, matching the shortcut in
        // the field's prompt.
        if (event.stateMask == SWT.MOD1 &&
            event.keyCode == 102)
        {
            event.doit = false;
            searchField.forceFocus();
            return;
        }

        if (event.keyCode == SWT.F3)
        {
            // Any modifier state other than exactly Shift, Ctrl+F3 included, counts as next.
            if (event.stateMask != SWT.SHIFT)
            {
                selectNext();
            }
            else
            {
                selectPrevious();
            }
            event.doit = false;
            return;
        }

        // On macOS, Cmd+G and Shift+Cmd+G (103 is 'g') step through matches; any other key with
        // code 103 returns here without being consumed.
        if (Platform.isMac() && event.keyCode == 103)
        {
            if (event.stateMask == SWT.MOD1)
            {
                selectNext();
                event.doit = false;
            }
            else if (event.stateMask == SWT.SHIFT + SWT.MOD1)
            {
                selectPrevious();
                event.doit = false;
            }
            return;
        }

        if (SwtHelper.isEnterKey(event.keyCode))
        {
            event.doit = false;

            // Enter in the field resets the search and calls onSearchClosed via escapeAction;
            // Enter in the tree resets the search and focuses the tree via focusAction.
            if (onSearch)
            {
                escapeSearch();
            }
            else
            {
                focusSearchField();
            }
        }

        // Escape from either place clears the search and returns focus to the tree if it still
        // exists.
        if (event.keyCode == SWT.ESC)
        {
            event.doit = false;
            resetSearch();
            if (!SwtHelper.isWidgetNullOrDisposed(tree))
            {
                tree.setFocus();
            }
        }
    }

    public abstract void onSearchClosed();

    private void escapeSearch()
    {
        resetSearch();
        escapeAction.trigger();
    }

    final void focusSearchField()
    {
        resetSearch();
        focusAction.trigger();
    }

    final void selectPrevious()
    {
        moveSelection(-1);
    }

    /**
     * Steps from the first selected table row's position in matches. An empty selection starts at
     * 0, so the first next selects index 1; a row not in matches gives -1, so next selects index
     * 0.
     */
    final void moveSelection(int relative)
    {
        List currentSelection = treeView.getTableSelection().toList();
        int current = 0;

        if (!currentSelection.isEmpty())
        {
            current = matches.indexOf(currentSelection.get(0));
        }

        // Clamped into 0..size; reaching size means past the end, so nothing moves. Example with 3
        // matches: index 2 plus 1 gives 3 and returns, index 0 minus 1 stays 0.
        int index = Math.max(0, Math.min(current + relative, matches.size()));
        if (matches.size() <= index)
        {
            return;
        }
        SourceItem match = (SourceItem)matches.get(index);
        selectMatch(match);
    }

    /** Safely select a match which may not exist. */
    private void selectMatch(SourceItem match)
    {
        // When match is null or gone, moveSelection(-matches.size()) lands on index 0 from any
        // start and selects the first match; an empty list returns there, so the recursion ends.
        if (match != null && matches.contains(match))
        {
            // Selects the node in both the results table and the tree viewer, the viewer revealing
            // it.
            treeView.setTableSelection(TableSelection.of(match));
            viewer.setSelection(new StructuredSelection(match), true);
        }
        else
        {
            moveSelection(-matches.size());
        }
    }

    final void selectNext()
    {
        moveSelection(1);
    }

    private void buildColumns(ResizablePanel splitter)
    {
        // Column widths and similar table settings are bound to a settings substore under a fixed
        // name.
        treeView = ScalableControl.create(splitter, SWT.NONE, false);
        treeView.bindSettings(SettingsManager.getStore()
                                             .getSubStore("AbstractConnectionTreeSearch"));

        GridColumn nameColumn = new ColumnItem();
        GridColumn nodeColumn = new ColumnItem();
        ArrayList columns = Lists.newArrayList(nameColumn, nodeColumn);

        nameColumn.setText("Name");
        nameColumn.setWidth(300);

        // One guard instance serves both columns.
        CellEditGuard editGuard = new SearchEditGuard(this);
        nameColumn.setEditGuard(editGuard);
        nameColumn.setLabelAdapter(new SearchLabelProvider(this));

        nodeColumn.setText("Details");
        nodeColumn.setWidth(200);
        nodeColumn.setEditGuard(editGuard);
        nodeColumn.setLabelAdapter(new NodeLabelProvider(this));

        treeView.addResultListener(new SearchResultListener(this));

        // Remembers a single selected row before the table is refilled and restores it by
        // identity; with zero or several rows selected, match stays null and selectMatch falls
        // back to the first match.
        filterObservable.addListener((observable, arg) ->
        {
            List currentSelection = treeView.getTableSelection().toList();
            SourceItem match = null;
            if (currentSelection.size() == 1)
            {
                match = (SourceItem)currentSelection.get(0);
            }

            treeView.setItems(matches, columns);

            selectMatch(match);
            splitter.layout(true, true);
        });
    }

    private void buildSearchBar(Composite rightSide, Composite bottom)
    {
        searchBarComposite = new Composite(rightSide, SWT.NONE);

        searchBarComposite.setLayoutData(LayoutDataBuilder.swtDefaults()
                                                          .align(SWT.FILL, SWT.CENTER)
                                                          .grab(true, false)
                                                          .create());

        // Two columns: the search field, and any toolbars added later by addToolbarButton.
        searchBarComposite.setLayout(LayoutBuilder.swtDefaults()
                                                  .numColumns(2)
                                                  .equalWidth(false)
                                                  .spacing(0, 0)
                                                  .extendedMargins(3, 0, Platform.isMac() ? 4 : 0, 0)
                                                  .create());

        String prompt = "Search Open Connections " + (Platform.isMac() ? "(Cmd+F)" : "(Ctrl+F)") + " ...";
        searchField = new HintTextBox(searchBarComposite,
                                      prompt, SWT.SEARCH);

        searchField.setToolTipText("Filter open connections, databases, collections and views.");
        searchField.setLayoutData(LayoutDataBuilder.swtDefaults()
                                                   .align(SWT.FILL, SWT.CENTER)
                                                   .grab(true, false)
                                                   .indent(3, Platform.isMac() ? 4 : 0)
                                                   .create());

        // Every filter text change schedules a search; the generation check merges bursts of
        // typing into one run.
        searchField.addFilterChangeListener((FilterChangeListener)() -> scheduleSearchUpdate());

        // With no matches the tree fills the splitter; otherwise the maximised control is cleared
        // so the results show too.
        filterObservable.addListener((o, arg) ->
        {
            if (matches.isEmpty())
            {
                splitter.setMaximizedControl(tree);
            }
            else
            {
                splitter.setMaximizedControl(null);
            }
        });

        searchField.addKeyListener(new SearchFieldKeyListener(this));
    }

    private void updateMatches()
    {
        // The filter is lower-cased; an empty filter yields no matches, which hides the results
        // table.
        String filter = searchField.getFilterText().orElse("").toLowerCase();

        List newMatches = new ArrayList<>();
        if (!filter.isEmpty())
        {
            List sources = new ArrayList();
            for (SourceItem source : (List<SourceItem>)collectItems())
            {
                // The matches argument here is the local sources list, not the field.
                buildPath(source, sources);
            }

            SearchIndex matcher = new SearchIndex();
            matcher.setEntries(sources);

            List result = matcher.find(new SearchTermParser()
                                                  .parse(filter.toString()));
            // Example: 130 results keep the first 100 and add a MessageNode reading '(30 more
            // matches)'.
            int totalMatches = result.size();
            newMatches = (List)result.stream()
                                     .limit(MAX_SEARCH_RESULTS)
                                     .collect(Collectors.toList());

            if (totalMatches > MAX_SEARCH_RESULTS)
            {
                newMatches.add(new MessageNode(String.format("(%s more matches)",
                                                             totalMatches - MAX_SEARCH_RESULTS)));
            }
        }

        // Listeners fire only when the list differs by equals, so a search with unchanged results
        // leaves the table and its selection alone.
        if (!matches.equals(newMatches))
        {
            matches.clear();
            matches.addAll(newMatches);
            filterObservable.notifyChanged();
        }
    }

    /**
     * Visits each ConnectionNode once per connection, skipping later nodes whose getConnection was
     * already seen, and gathers its databases and the children of their loaded folders. The result
     * lists folder children first, then databases, then connections.
     */
    private List collectItems()
    {
        List nodes = new ArrayList();
        List nodesWithChildren = new ArrayList();
        List itemsOnly = new ArrayList();
        HashSet visited = new HashSet();

        sourceItems.forEach((Consumer<ConnectionNode>)node ->
        {
            if (visited.contains(node.getConnection()))
            {
                return;
            }

            visited.add(node.getConnection());
            nodes.add(node);
            node.getDatabases().forEach(database ->
            {
                var collectionsFolder = database.getCollectionsFolder();
                var viewsFolder = database.getViewsFolder();
                var usersFolder = database.getUsersFolder();
                var functionsFolder = database.getFunctionsFolder();
                var ready = true;

                // The four folders checked per database: users, functions, collections and views.
                var children = (ArrayList<ConnectionTreeLeaf>)(ArrayList)com.google.common.collect.Lists.newArrayList(usersFolder, functionsFolder, collectionsFolder, viewsFolder);
                for (var child : children)
                {
                    // An unloaded folder adds nothing and marks the database not ready.
                    if (child.isLoaded())
                    {
                        itemsOnly.addAll(child.getChildren());
                    }
                    else
                    {
                        ready = false;
                    }
                }
                nodesWithChildren.add(database);

                // Folders that are not loaded yet are loaded once; the cache prevents repeated loads
                if (!ready && labelCache.getIfPresent(database) == null)
                {
                    labelCache.put(database, database);
                    connectNode(database);
                }
            });
        });
        return (List)Stream.concat(itemsOnly.stream(), Stream.concat(nodesWithChildren.stream(), nodes.stream())).collect(Collectors.toList());
    }

    /**
     * Does nothing when nothing is queued or the tree is disposed, so the delayed thread's call is
     * harmless after a recent flush. The refresh passes through SearchTreeViewer.internalRefresh,
     * which schedules another search update.
     */
    private void flushRefresh()
    {
        if (!pendingRefreshes.isEmpty() && !tree.isDisposed())
        {
            viewer.refresh(true);
            pendingRefreshes.clear();
        }
    }

    /**
     * Throttles refreshes after database loads: if more than a second has passed since the last
     * flush the queue is flushed at once; otherwise the node waits for the next queueRefresh past
     * that second or a delayed thread from scheduleSearchUpdate.
     */
    private void queueRefresh(DatabaseNode node)
    {
        pendingRefreshes.add(node);
        if (Instant.now().isAfter(lastRefreshTime.plus(Duration.ofSeconds(1))))
        {
            flushRefresh();
            lastRefreshTime = Instant.now();
        }
    }

    /**
     * Builds one SearchEntry for node from the names of its path, keyed 0, -1, -2 going up. Only
     * connection, database and collection-item nodes add a level; folders are passed over. The
     * walk stops when the parent is a ConnectionNode, so for a collection under a folder under a
     * database the keys are collection 0 and database -1, and the connection is left out.
     */
    private void buildPath(SourceItem node, List matches)
    {
        SourceItem child = node;
        SearchTermParser child_matcher = new SearchTermParser();
        // Insertion order keeps the node's own name first, before its ancestors.
        Map parts = new LinkedHashMap();
        int level = 0;

        while (child != null)
        {
            if (child instanceof ConnectionNode)
            {
                parts.put(level--, child_matcher.parse(child.getName()));
            }
            if (child instanceof DatabaseNode)
            {
                parts.put(level--, child_matcher.parse(child.getName()));
            }
            if (child instanceof CollectionItemNode)
            {
                parts.put(level--, child_matcher.parse(child.getName()));
            }

            child = child.getParentNode();
            if (child instanceof ConnectionNode)
            {
                break;
            }
        }

        matches.add(new SearchEntry(node, parts));
    }

    final void resetSearch()
    {
        searchField.clearText();
        // If clearing the text also fires the filter listener, the two queued updates merge into
        // one run through the generation check.
        scheduleSearchUpdate();
    }

    public boolean isTreeFocused()
    {
        Control focusControl = tree.getDisplay().getFocusControl();
        return focusControl != null && focusControl == tree;
    }

    protected abstract void onContextMenu(Menu menu);

    public void addToolbarButton(SelectionAdapter action)
    {
        // Each call adds another flat toolbar with one push item to the search bar; the tooltip
        // and icon are fixed, only the selection action differs.
        ToolBar toolbar = new ToolBar(searchBarComposite, SWT.FLAT);
        toolbar.setBackground(searchBarComposite.getBackground());
        ToolItem item = new ToolItem(toolbar, SWT.PUSH);

        item.setToolTipText("Collapses the connections pane");
        item.setImage(IconRegistry.getIcon(IconKey.CollapseLeft));
        item.addSelectionListener(action);
    }

    public void setNodeText(String type, String text)
    {
        contentProvider.setSelectedPath(type, text);
    }

    /**
     * Resolves the first selected tree item to a database, directly or through a
     * ConnectionTreeLeaf's database; anything else gives null, which connectNode ignores.
     */
    public void applySelection()
    {
        TreeItem[] selection = tree.getSelection();
        if (ArrayUtils.isNullOrEmpty(selection))
        {
            return;
        }

        DatabaseNode node;
        if (selection[0].getData() instanceof DatabaseNode)
        {
            node = (DatabaseNode)selection[0].getData();
        }
        else if (selection[0].getData() instanceof ConnectionTreeLeaf)
        {
            node = ((ConnectionTreeLeaf)selection[0].getData()).getDatabaseNode();
        }
        else
        {
            node = null;
        }
        connectNode(node);
    }

    /**
     * Loads the database through the shared rate limiter, naming the handle after the node path
     * and passing handle::close as the last callback. On the UI thread afterwards, a failure
     * clears the node and adds one 'Couldn't load!' collection marked selected, which loadChildren
     * then skips; success invalidates the node and queues a batched refresh.
     */
    public void connectNode(DatabaseNode databaseNode)
    {
        if (tree.isDisposed())
        {
            return;
        }

        if (databaseNode != null)
        {
            var display = tree.getDisplay();

            executor.submit((Consumer<RateHandle>)handle ->
            {
                handle.setName(databaseNode.getPath());
                databaseNode.getConnection()
                            .loadDatabaseWithCallback(databaseNode.getName(), (Consumer<Throwable>)error ->
                            {
                                display.asyncExec(() ->
                                {
                                    // The tree may have been disposed while the load ran.
                                    if (tree.isDisposed())
                                    {
                                        return;
                                    }
                                    if (error != null)
                                    {
                                        databaseNode.clear();
                                        new CollectionNode("Couldn't load!", databaseNode.getCollectionsFolder()).setSelected(true);
                                        viewer.refresh(databaseNode, true);
                                        return;
                                    }

                                    databaseNode.invalidate();
                                    queueRefresh(databaseNode);
                                });
                            }, handle::close);
            });
        }
    }

    public void expandSelected()
    {
        TreeItem[] selection = tree.getSelection();
        if (ArrayUtils.isNullOrEmpty(selection))
        {
            return;
        }

        // Only a CollectionNode selection loads index names; other selections do nothing.
        if (selection[0].getData() instanceof CollectionNode)
        {
            loadChildren((CollectionNode)selection[0].getData());
        }
    }

    private void loadChildren(CollectionNode indexContainer)
    {
        // Nodes already marked selected, such as the 'Couldn't load!' placeholders from
        // connectNode, are not loaded.
        if (indexContainer.isSelected()) return;
        var display = tree.getDisplay();

        executor.submit((Consumer<RateHandle>)handle ->
        {
            var connection = indexContainer.getConnection();
            connection.loadIndexNames(indexContainer.getDatabaseName(),
                                      indexContainer.getName(),
                                      indexContainer.isNodeBusy(),
                                      (Consumer<Throwable>)error ->
                                      {
                                          display.asyncExec(() ->
                                          {
                                              try
                                              {
                                                  // The handle is released here on the UI thread; an
                                                  // IllegalStateException from that release is logged
                                                  // and the result is still applied.
                                                  executor.release(handle);
                                              }
                                              catch (IllegalStateException ex)
                                              {
                                                  Logger.error(ex);
                                              }
                                              if (tree.isDisposed())
                                              {
                                                  return;
                                              }
                                              // Old children go first, so repeated expands replace
                                              // the indexes rather than adding them twice.
                                              indexContainer.clear();
                                              if (error != null)
                                              {
                                                  new IndexNode("Couldn't load!", indexContainer).setSelected(true);
                                                  viewer.refresh(indexContainer, true);
                                                  return;
                                              }

                                              List indexNames = connection.getIndexNames(indexContainer.getDatabaseName(),
                                                                                         indexContainer.getName(),
                                                                                         indexContainer.isNodeBusy());

                                              // A null list leaves the container empty and skips
                                              // the refresh.
                                              if (null == indexNames)
                                              {
                                                  return;
                                              }

                                              for (String indexName : (List<String>)indexNames)
                                              {
                                                  // Each index node is created with indexContainer as
                                                  // parent; the refresh below shows the new children.
                                                  new IndexNode(indexName, indexContainer);
                                              }
                                              viewer.refresh(indexContainer, true);
                                          });
                                      });
        });
    }

    public MongoConnectionInfo getConnection(Object selectedElement)
    {
        if (selectedElement instanceof SourceItem)
        {
            // Any SourceItem maps to its connection's info; other objects give null.
            return ((SourceItem)selectedElement).getConnection()
                               .getConnectionInfo();
        }

        return null;
    }

    public TreeViewer getViewer()
    {
        return viewer;
    }

    public Composite getParent()
    {
        return parentComposite;
    }

    public Control getControl()
    {
        return rootComposite;
    }

    public ConnectionNode findDatabase(MongoConnection connection)
    {
        // Returns the content provider's ConnectionNode for the connection.
        return contentProvider.findConnectionNode(connection);
    }

    public DatabaseNode findCollection(MongoConnection connection, String collectionName)
    {
        return contentProvider.findFolderNode(connection, collectionName);
    }

    public void select(Object selectedObject, boolean reveal)
    {
        StructuredSelection selection = new StructuredSelection(selectedObject);
        viewer.setSelection(selection, reveal);
    }

    public TreeItem[] getSelectedItems()
    {
        return tree.getSelection();
    }

    public Tree getTree()
    {
        return tree;
    }

    public void refresh()
    {
        // A full refresh with label updates; through SearchTreeViewer it also schedules a search
        // update.
        viewer.refresh(true);
    }

    /** Called after the tree was refreshed: runs the search again over the new content. */
    protected void onRefreshed()
    {
        scheduleSearchUpdate();
    }

    public HintTextBox getSearchField()
    {
        return searchField;
    }

}

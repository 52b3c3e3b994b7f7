/*
 * Hosts the tab folder where shell results appear. createTabFor turns each ShellOutput into a tab:
 * document and array outputs get closable ScriptOutputPanel tabs, find and aggregate queries get
 * closable QueryResultPage tabs, and raw output reuses the single raw tab, which exists only when
 * scripts are allowed. Four maps tie panels to tabs, so refresh can close every unpinned panel and
 * a query page's Explain and Query Code tabs, created on demand beside it, are found again and
 * closed with it. After tabs or the selection change, the window's result actions are updated
 * according to whether a docs view is selected.
 */
package t3.eldanex.shell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.codegen.QueryCodePanel;
import t3.eldanex.gui.shell.util.FocusHelper;
import t3.utils.Platform;
import app.utils.docsview.DocsViewPanel;
import app.utils.queryplan.ExplainRequest;
import t3.utils.explain.ui.ExplainPanel;
import t3.utils.shell.result.AggregateQueryOutput;
import t3.utils.shell.result.ArrayOutput;
import t3.utils.shell.result.DocumentsOutput;
import t3.utils.shell.result.FindQueryOutput;
import t3.utils.shell.result.RawOutput;
import t3.utils.shell.result.ShellOutput;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;

/** provide tabs whose widget classes are the main result panels */
class ResultTabFolder extends Composite {
    /**
     * Package-visible so TabFolderSelectionListener can focus it.
     */
    final TabContainer tabFolder;

    /**
     * Both raw fields stay null when the owner disallows scripts, and RawOutput then gets no tab.
     */
    private final CTabItem rawOutputTab;
    private final RawShellOutputPanel rawOutputView;
    private final Map<ScriptOutputPanel, CTabItem> documentTabs;
    /**
     * explainTabs and codeTabs hold at most one tab per query page; their own dispose listeners
     * remove the entries.
     */
    private final Map<QueryResultPage, CTabItem> queryTabs, explainTabs, codeTabs;
    /**
     * Set through setFocusListener and called by both focus forwarders, so it must be set before
     * any result control gains focus.
     */
    FocusListener focusListener;
    final AppWindow appWindow;

    ResultTabFolder(Composite parent, int style, IntelliShellController owner, ScriptEditor attachedEditor) {
        super(parent, style);

        setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).create());

        tabFolder = SwtHelper.createTabFolder(this);
        tabFolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        appWindow = AppWindow.current();

        if (owner.allowsScripts()) {
            rawOutputView = new RawShellOutputPanel(tabFolder, owner, attachedEditor);
            rawOutputTab = addTab("Raw Shell Output", rawOutputView);
        } else {
            rawOutputView = null;
            rawOutputTab = null;
        }
        documentTabs = new HashMap<>();
        queryTabs = new HashMap<>();
        explainTabs = new HashMap<>();
        codeTabs = new HashMap<>();
        tabFolder.addSelectionListener(new TabFolderSelectionListener(this));
        // Selects the first tab, which is the raw output tab when one was created.
        tabFolder.setSelection(0);
        // Focus gained on this composite is forwarded to focusListener as well.
        FocusHelper.addFocusListener(this, new TabFocusForwarder(this));
        }

    /**
     * Closes every unpinned document and query tab; pinned ones stay open.
     */
    public void refresh() {
        removeStaleDocumentTabs();
        removeStaleQueryTabs();
        }

    public RawShellOutputPanel getRawOutputView() { return rawOutputView; }

    public void selectRawOutput() { tabFolder.setSelection(rawOutputTab); }

    /**
     * The keys are copied into a set first because closeDocumentTab removes entries from this map;
     * streaming the live key set while removing would throw ConcurrentModificationException.
     */
    private void removeStaleDocumentTabs() {
        documentTabs.keySet()
            .stream().filter(Predicate.not(PinnableResultPanel::isPinned))
            .collect(Collectors.toSet()).forEach(this::closeDocumentTab);
        }

    private void removeStaleQueryTabs() {
        queryTabs.keySet()
            .stream().filter(Predicate.not(PinnableResultPanel::isPinned))
            .collect(Collectors.toSet()).forEach(this::closeQueryTab);
        }

    /**
     * Reached both directly and from the tab's own dispose listener, so a second call finds the
     * entry already removed; the actions are refreshed either way.
     */
    private void closeDocumentTab(ScriptOutputPanel outputPanel) {
        // Removing before disposing matters: dispose fires the tab's listener, which calls back
        // into this method, and the nested call then gets null and skips the tab.
        var tab = documentTabs.remove(outputPanel);
        if (tab != null)
            tab.dispose();
        // Whichever call reaches this point second finds the panel already disposed and skips it.
        if (!outputPanel.isDisposed())
            outputPanel.dispose();
        appWindow.updateResultActions(getShell(), getSelectedDocsView() != null);
        }
	
    private void closeQueryTab(QueryResultPage queryResultPage) {
        var tab = queryTabs.remove(queryResultPage);
        if (tab != null)
            tab.dispose();
        if (!queryResultPage.isDisposed())
            queryResultPage.dispose();
        // get rather than remove is enough here, because each Explain or Query Code tab's dispose
        // listener removes its own map entry.
        var ptab = explainTabs.get(queryResultPage);
        if (ptab != null)
            ptab.dispose();
        var ctab = codeTabs.get(queryResultPage);
        if (ctab != null)
            ctab.dispose();
        appWindow.updateResultActions(getShell(), getSelectedDocsView() != null);
        }

    /**
     * Returns null when nothing is selected, when the selected item is disposed, or when its
     * control is not a ResultPanel.
     */
    public DocsViewPanel getSelectedDocsView() {
        var item = tabFolder.getSelection();
        if (item == null || item.isDisposed())
            return null;
        return item.getControl() instanceof ResultPanel rp
            ? rp.getDocsView()
            : null;
        }

    /**
     * Creates a tab for each output with redraw turned off and selects the last tab created. For
     * [RawOutput, FindQueryOutput], the raw tab is reused, a find tab is added, and reduce keeps
     * the find tab; types with no tab are filtered out, and redraw is restored in finally.
     */
    public void selectTabs(List<ShellOutput> docsOrPresentation) {
        tabFolder.setRedraw(false);
        try {
            docsOrPresentation.stream()
                .map(this::createTabFor).filter(Objects::nonNull)
                .reduce((first, second) -> second)
                .ifPresent(tabFolder::setSelection);
            appWindow.updateResultActions(getShell(), getSelectedDocsView() != null);
        } finally {
            tabFolder.setRedraw(true);
            }
        }
	
    /**
     * Returns null when the folder is disposed, when the output type has no matching branch, or
     * for RawOutput when no raw panel exists.
     */
    private CTabItem createTabFor(ShellOutput src) {
        if (tabFolder.isDisposed())
            return null;

        CTabItem item = null;
        if (src instanceof DocumentsOutput docs) {
            var panel = new ScriptOutputPanel(tabFolder, appWindow);
            item = addDocumentTab(panel);
            item.setText("Shell Output (Documents)");
            panel.showSecondaryOutput(docs);
        } else if (src instanceof ArrayOutput array) {
            var panel = new ScriptOutputPanel(tabFolder, appWindow);
            item = addDocumentTab(panel);
            item.setText("Shell Output (Array)");
            panel.showPrimaryOutput(array);
        } else if (src instanceof FindQueryOutput query) {
            var appWindow = AppWindow.current();
            var panel = new QueryResultPage(this, tabFolder, appWindow);

            // The page is filled before its tab is added, so the query is in place when the tab
            // becomes selectable.
            panel.showFindQuery(query);

            item = addQueryTab(panel);

            item.setText("Find Query (line " + query.getShellCommand().getOffset() + ")");
        } else if (src instanceof AggregateQueryOutput query) {
            var appWindow = AppWindow.current();
            var panel = new QueryResultPage(this, tabFolder, appWindow);

            panel.showAggregateQuery(query);

            item = addQueryTab(panel);

            item.setText("Aggregate Query (line " + query.getShellCommand().getOffset() + ")");
        } else if (src instanceof RawOutput
                && !SwtHelper.isWidgetNullOrDisposed(rawOutputView)) {
            // never create a new raw output panel; reuse the one created above
            item = rawOutputTab;
            }

        tabFolder.layout(true);
        // Only on Linux, the folder is also packed, its parent redrawn, and the parent relaid out
        // once more in a later UI task queued through asyncExecIfAlive.
        if (Platform.isLinux()) {
            tabFolder.pack();

            tabFolder.getParent().redraw();

            SwtHelper.asyncExecIfAlive(tabFolder, () -> tabFolder.getParent().layout(true, true));
            }

        return item;
        }

    public void setFocusListener(FocusListener focusListener) { this.focusListener = focusListener; }

    /**
     * Appends the tab at the end and forwards focus gained inside the panel to focusListener.
     */
    private CTabItem addTab(String title, Control panel) {
        var tabItem = SwtHelper.createTabItem(tabFolder, SWT.NONE);
        tabItem.setText(title);
        tabItem.setControl(panel);
        FocusHelper.addFocusListener(panel, new ControlFocusForwarder(this));
        return tabItem;
        }

    private CTabItem addDocumentTab(ScriptOutputPanel panel) {
        // The generic title is replaced by createTabFor, which sets the final title.
        var result = addTab("Shell Output Documents", panel);
        result.setShowClose(true);
        // Closing the tab with its close button therefore also removes the map entry and disposes
        // the panel.
        result.addDisposeListener(e -> closeDocumentTab(panel));

        documentTabs.put(panel, result);
        return result;
        }

    private CTabItem addQueryTab(QueryResultPage panel) {
        var result = addTab("Direct Query Results", panel);
        result.setShowClose(true);
        result.addDisposeListener(e -> closeQueryTab(panel));

        queryTabs.put(panel, result);
        return result;
        }

    /**
     * Reuses an existing Explain tab; otherwise inserts a new one right after the page's query
     * tab, so a query tab at index 2 puts Explain at 3. The plan is requested once, in
     * query-planner mode, when the tab is created.
     */
    final void showExplainTab(QueryResultPage qp) {
        var tab = explainTabs.get(qp);
        if (tab == null) {
            var qr = queryTabs.get(qp);
            int oi = tabFolder.indexOf(qr);
            tab = SwtHelper.createTabItemWithStyle(tabFolder, SWT.NONE, oi + 1);
            tab.setShowClose(true);
            var pm = new ExplainPanel(tabFolder);
            pm.explain(qp.getQuery(), ExplainRequest.QUERY_PLANNER);
            tab.setControl(pm);
            tab.setText("Explain");
            tab.addDisposeListener(e -> explainTabs.remove(qp));
            explainTabs.put(qp, tab);
            }
        tabFolder.setSelection(tab);
        }

    /**
     * A new Query Code tab goes after the Explain tab if one exists, otherwise after the query
     * tab: with the query tab at 2 and Explain at 3 it lands at 4, and without Explain it lands at
     * 3.
     */
    final void showCodeTab(QueryResultPage qp) {
        var tab = codeTabs.get(qp);
        if (tab == null) {
            var qr = queryTabs.get(qp);
            int oi = tabFolder.indexOf(qr);
            var ex = explainTabs.get(qp);
            if (ex != null)
                oi = tabFolder.indexOf(ex);
            tab = SwtHelper.createTabItemWithStyle(tabFolder, SWT.NONE, oi + 1);
            tab.setShowClose(true);
            var pm = new QueryCodePanel(tabFolder, SWT.NONE);
            pm.setQuery(qp.getQuery());
            pm.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).create());
            pm.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
            pm.setEditorLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
            tab.setControl(pm);
            tab.setText("Query Code");
            tab.addDisposeListener(e -> codeTabs.remove(qp));
            codeTabs.put(qp, tab);
            }
        tabFolder.setSelection(tab);
        }

    /**
     * Returns false only when this composite is disposed; otherwise it traverses and returns true
     * whether or not the page changed.
     */
    public boolean traversePageNext() {
        if (isDisposed())
            return false;

        tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
        return true;
        }

    public boolean traversePagePrevious() {
        if (isDisposed())
            return false;

        tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        return true;
        }
}

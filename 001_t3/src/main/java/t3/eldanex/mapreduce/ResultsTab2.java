package t3.eldanex.mapreduce;

import app.utils.document.DocumentCollection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.LiveCollectionView;
import app.utils.gui.GuiConstants;

/**
 * Shows map-reduce output as a read-only document view, with its items created empty.
 */
class ResultsTab2 extends LiveCollectionView {

    final MapReduceTab owner;

    ResultsTab2(MapReduceTab owner, Composite parent, QueryHost queryInfo, Connection2 connection2, DisplayMode displayMode) {
        super(parent, queryInfo, connection2, displayMode);
        this.owner = owner;
    }

    /**
     * Builds the context menu from a copy of the given state with editing, deleting and inserting turned off.
     */
    @Override
    protected void fillContextMenu(Menu doc_menu, DocsViewState lastState) {
        // A new state is built here so the caller's lastState is never changed.
        DocsViewState newDocsViewState = new DocsViewState(true);
        // Only these option groups are carried over, and any other setting on lastState is left at
        // the default.
        newDocsViewState.setCopyOptions(lastState.getCopyOptions());
        newDocsViewState.setViewOptions(lastState.getViewOptions());
        newDocsViewState.setExportOptions(lastState.getExportOptions());
        newDocsViewState.setNavigationOptions(lastState.getNavigationOptions());
        newDocsViewState.setSortOptions(lastState.getSortOptions());
        newDocsViewState.setFilterOptions(lastState.getFilterOptions());
        newDocsViewState.setProjectionOptions(lastState.getProjectionOptions());
        newDocsViewState.setRefreshOptions(lastState.getRefreshOptions());
        // The three flags below are always false, so the results menu never offers to edit, delete
        // or insert.
        newDocsViewState.setEditEnabled(false);
        newDocsViewState.setDeleteEnabled(false);
        newDocsViewState.setInsertEnabled(false);
        super.fillContextMenu(doc_menu, newDocsViewState);
    }

    @Override
    public void onFocusGained() {
        // The super call runs first, then the focus level is changed to the results tab.
        super.onFocusGained();
        this.owner.focusLevel = GuiConstants.RESULTS_TAB;
    }

    /** Shows the given documents, from the first one. */
    void showDocuments(DocumentCollection documents) {
        setDocuments(documents);
        showResults(0, owner.getLimit());
    }

    /**
     * This is left empty on purpose so the view creates no items of its own.
     */
    @Override
    protected void createItems() {
    }
}

package t3.eldanex.mapreduce;

import app.utils.document.DocumentCollection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.LiveCollectionView;
import app.utils.gui.GuiConstants;

/**
 * Shows map-reduce output as a read-only document view, with its items created empty.
 */
class ResultDocumentsView extends LiveCollectionView {

    /**
     * The tab whose focus level and row limit this view reads and sets.
     */
    final MapReduceTab owner;

    ResultDocumentsView(MapReduceTab owner, Composite parent, QueryHost queryInfo, MongoConnection connection, DisplayMode displayMode) {
        super(parent, queryInfo, connection, displayMode);
        this.owner = owner;
    }

    /**
     * Builds the context menu from the given state with editing, deleting and inserting turned off.
     */
    @Override
    protected void configureMenu(Menu doc_menu, DocsViewState lastState) {
        // populateMenu builds a new state for each menu, so turning editing off here touches no other
        // menu: the results menu never offers to edit, delete or insert.
        lastState.setEditable(false);
        super.configureMenu(doc_menu, lastState);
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
        // Always starts at index 0. The limit is read from the owner on each call, so a changed
        // limit applies the next time documents are shown.
        showResults(0, owner.getLimit());
    }

    /**
     * This is left empty on purpose so the view creates no items of its own.
     */
    @Override
    protected void createItems() {
    }
}

/*
 * Shows a collection's documents through a live connection inside a query result page and places
 * the page's toolbar in the view's panel.
 */
package t3.eldanex.shell;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import app.utils.connman.MongoConnection;
import t3.utils.bookmarks.QueryHost;
import app.utils.docsview.LiveCollectionView;
import t3.utils.export.ExportRequest;
import t3.utils.appprops.DisplayMode;

class DocsResultView extends LiveCollectionView {
    final AppWindow appWindow;
    final QueryResultPage owner;

    DocsResultView(QueryResultPage owner, Composite parent, QueryHost source, MongoConnection connection, DisplayMode displayMode, AppWindow appWindow) {
        super(parent, source, connection, displayMode);
        this.owner = owner;
        this.appWindow = appWindow;
    }

    /**
     * Every export request leads to the inherited export(), and the request object itself is not
     * read.
     */
    @Override public void exportTo(ExportRequest exportRequest) { export(); }

    /**
     * Called from the super constructor, before owner is set: the owner is the parent page.
     */
    @Override
    protected void setupPanelLayout(Composite panel) { ((QueryResultPage) getParent()).createToolbar(panel); }
}

/*
 * Shows documents from an open MongoDB cursor for an aggregate query inside a query result page,
 * passing the page size on to the live cursor view, and places the page's toolbar in the view's
 * panel.
 */
package t3.eldanex.shell;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import t3.utils.bookmarks.QueryHost;
import t3.utils.docsview.liveview.LiveCursorView;
import t3.utils.export.ExportRequest;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.appprops.DisplayMode;

class CursorDocsResultView extends LiveCursorView {
    final AppWindow appWindow;
    final QueryResultPage owner;

    CursorDocsResultView(QueryResultPage owner, Composite parent, AggregateQuery aquery, MongoCursor cursor, QueryHost source, DisplayMode displayMode, int pageSize, AppWindow appWindow) {
        super(parent, aquery, cursor, source, displayMode, pageSize);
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

/*
 * Builds the result tab for a query output from the shell. Either show method stores the query, so
 * getQuery can return it for the explain and code tabs, then builds the matching document view and
 * makes it the page's content. A find query is shown first and then given its connection and query
 * through setSource. An aggregate query is prepared first, and its open cursor is handed to a
 * cursor-backed view. The toolbar extends the inherited items with Explain and Query Code buttons.
 */
package t3.eldanex.shell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCursor;

import t3.eldanex.actions.AppWindow;
import t3.utils.appprops.AppProperties;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.shell.result.AggregateQueryOutput;
import t3.utils.shell.result.FindQueryOutput;

/**
 * Result tab of a find or aggregate query the shell handed over: it runs the query itself and
 * shows the live results, with tool items to pin the tab and to open its explain and code tabs.
 */
public class QueryResultPage extends PinnableResultPanel {
    final ResultTabFolder resultTabFolder;
    final AppWindow appWindow;
    /**
     * Null until one of the show methods runs, so getQuery returns null before then.
     */
    private CollectionCursor query;

    QueryResultPage(ResultTabFolder resultTabFolder, Composite parent, AppWindow appWindow) {
        super(parent, SWT.NONE);
        this.resultTabFolder = resultTabFolder;
        this.appWindow = appWindow;
    }

    /** The query shown, for the explain and code tabs. */
    CollectionCursor getQuery() {
        return query;
    }

    void showFindQuery(FindQueryOutput output) {
        CollectionView findQuery = output.getFindQuery();
        this.query = findQuery;
        DocsResultView view = new DocsResultView(this, this, appWindow.getController().getQueryHost(), findQuery.getConnection(),
                AppProperties.getInstance().getDefaultDocumentsView(), appWindow);
        showControl(view);
        view.setSource(findQuery.getConnection(), findQuery);
    }

    void showAggregateQuery(AggregateQueryOutput output) {
        AggregateQuery aggregateQuery = output.getAggregateQuery();
        this.query = aggregateQuery;
        // The view pages through a cursor that is already open.
        aggregateQuery.prepare();
        MongoCursor cursor = aggregateQuery.getCursor();
        CursorDocsResultView view = new CursorDocsResultView(this, this, aggregateQuery, cursor, appWindow.getController().getQueryHost(),
                AppProperties.getInstance().getDefaultDocumentsView(), AppProperties.getInstance().getInitNumDocsInDocsView(), appWindow);
        showControl(view);
    }

    @Override
    protected List<ToolItem> createToolItems(ToolBar toolBar) {
        // The inherited items come first. The new ArrayList lets the two buttons be appended
        // whatever list the superclass returns.
        List<ToolItem> items = new ArrayList<>(super.createToolItems(toolBar));

        ToolItem explainItem = new ToolItem(toolBar, SWT.PUSH);
        explainItem.setText("Explain");
        explainItem.setImage(IconRegistry.getIcon(IconKey.Explain));
        explainItem.addSelectionListener(new ExplainSelectionListener(this));
        items.add(explainItem);

        ToolItem codeItem = new ToolItem(toolBar, SWT.PUSH);
        codeItem.setText("Query Code");
        codeItem.setImage(IconRegistry.getIcon(IconKey.Code));
        codeItem.addSelectionListener(new QueryCodeSelectionListener(this));
        items.add(codeItem);
        return items;
    }
}

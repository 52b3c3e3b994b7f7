/*
 * Creates a result tab for one run of the job in the owner's results folder. A status label is
 * shown until the server answers through the MapReduceResultHandler callbacks. Both callbacks hand
 * their widget work to the display with asyncExec and skip it if the tab has been disposed in the
 * meantime. A reply with a "results" list fills view A from the inline documents. Otherwise a
 * "result" value names the output collection, whose documents fill view B. export forwards to
 * whichever view exists, preferring A.
 */
package t3.eldanex.mapreduce;

import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.LiveCollectionView;
import app.utils.document.DocumentCollection;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.BsonConverter;
import t3.utils.codec.query.CollectionView;
import t3.utils.mapreduce.MapReduceResultHandler;
import t3.utils.widgets.SwtHelper;

/**
 * The result tab of one run of the job. It shows the inline results (A) or the documents of the
 * output collection (B) once the server has answered, or the error. Unless previous results are
 * retained, it replaces the earlier result tabs.
 */
class ResultsTab extends Composite implements MapReduceResultHandler {

    final MapReduceTab owner;
    final Map<String, Object> options;
    private final String title;
    private Label statusLabel;
    ResultDocumentsView resultsDocA;
    ResultDocumentsView resultsDocB;

    ResultsTab(MapReduceTab owner, Map<String, Object> options) {
        this(owner, options, "Map-Reduce Result");
    }

    ResultsTab(MapReduceTab owner, Map<String, Object> options, String title) {
        super(owner.resultsTabFolder, SWT.NONE);
        this.owner = owner;
        this.options = options;
        this.title = title;
        // Unless results are retained, earlier result tabs and live collection views are closed
        // before this tab is added, while other kinds of tab stay open.
        if (!owner.retainResults) {
            for (CTabItem item : owner.resultsTabFolder.getItems()) {
                Control control = item.getControl();
                if (control instanceof ResultsTab || control instanceof LiveCollectionView) {
                    item.dispose();
                }
            }
        }
        setLayout(new FillLayout());
        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setText("Running " + title + "...");
        // The tab item is created after the clearing loop, so this tab cannot be disposed by it.
        // It is then selected.
        CTabItem item = SwtHelper.createTabItem(owner.resultsTabFolder, SWT.NONE);
        item.setText(title);
        item.setShowClose(true);
        item.setControl(this);
        owner.resultsTabFolder.setSelection(item);
    }

    @Override
    public void onSuccess(Document reply) {
        getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                return;
            }
            // The status label is removed only on success; the error path reuses it to show the
            // message.
            statusLabel.dispose();
            Object result = reply.get("result");
            // "results" is checked first, so an inline reply is shown from its list even if it
            // also carries "result".
            if (reply.containsKey("results")) {
                resultsDocA = createView();
                DocumentCollection documents = DocumentCollection.of(title);
                for (Document document : reply.getList("results", Document.class)) {
                    documents.addChild(BsonConverter.toRootField(document));
                }
                resultsDocA.showDocuments(documents);
            } else if (result != null) {
                // The tab's own database is the default, used when result is a plain collection
                // name. A Document result supplies both "db" and "collection". For example,
                // "totals" reads the owner's database, while {db: "stats", collection: "totals"}
                // reads stats.totals.
                String database = owner.getDatabase();
                String collection;
                if (result instanceof Document) {
                    database = ((Document) result).getString("db");
                    collection = ((Document) result).getString("collection");
                } else {
                    collection = result.toString();
                }
                resultsDocB = createView();
                resultsDocB.setSource(owner.getConnection(), CollectionView.of(owner.getConnection(), database, collection));
            }
            layout(true, true);
            // Only the success path calls refreshState; onError stops after the layout.
            owner.refreshState();
        });
    }

    @Override
    public void onError(Throwable error) {
        // Logging happens on the callback's thread before the switch to the display, so the error
        // is recorded even when the tab has been closed.
        Logger.warn(error, "Map-reduce failed");
        getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                return;
            }
            statusLabel.setText(title + " failed:\n\n" + error.getMessage());
            layout(true, true);
        });
    }

    private ResultDocumentsView createView() {
        return new ResultDocumentsView(owner, this, owner.appWindow.getController().getQueryHost(), owner.getConnection(),
                AppProperties.getInstance().getDefaultDocumentsView());
    }

    /** The view of the inline results, or null. */
    DocsViewPanel getResultsView(boolean create) {
        // Returns null until an inline reply has arrived.
        return resultsDocA;
    }

    /** The view of the output collection, or null. */
    DocsViewPanel getResultsViewAlt(boolean create) {
        return resultsDocB;
    }

    void export() {
        // Each onSuccess call sets at most one of the two views, and the inline view takes
        // precedence here.
        if (resultsDocA != null) {
            resultsDocA.export();
        } else if (resultsDocB != null) {
            resultsDocB.export();
        }
    }
}

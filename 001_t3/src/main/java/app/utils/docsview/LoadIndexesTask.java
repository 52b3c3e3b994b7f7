/*
 * Loads one index's definition in the background and shows it in the view as a result set. It
 * scans the collection's index list for the entry whose name equals indexName and converts that
 * entry to a RootDocument. The document goes into a new QueryTask over a CollectionView, which is
 * then handed to the view on the UI thread.
 */
package app.utils.docsview;

import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.QueryTask;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.codec.query.CollectionView;
import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;

class LoadIndexesTask extends AbstractTask {
    final MongoDocsEditor controller;
    final MongoConnection connection;
    final String database;
    final String collection;
    final String indexName;
    final DocumentsView editor;

    LoadIndexesTask(MongoDocsEditor controller, MongoConnection connection, String database, String collection, String indexName, DocumentsView editor) {
        this.controller = controller;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.indexName = indexName;
        this.editor = editor;
    }

    @Override
    public void execute() {
        MongoCollection c = controller.getCollection(connection, database, collection);
        ListIndexesIterable<Document> iterable = c.listIndexes();
        // db and coll stay empty unless a matching index is found, so a miss yields a model over
        // empty database and collection names that holds no documents.
        String db = "";
        String coll = "";
        List<RootDocument> dfl = new ArrayList<>();
        for (Document ix: iterable) {
            // Index names are unique within a collection, so normally at most one entry matches,
            // and a match always gets the fixed name "(1) {index properties}".
            if (ix.containsKey("name") && indexName.equals(ix.getString("name"))) {
                db = database;
                coll = collection;
                RootDocument dv = BsonConverter.toRootField(ix);
                dv.setName("(1) {index properties}");
                dfl.add(dv);
            }
        }
        CollectionView cm = CollectionView.of(connection, db, coll);
        QueryTask qm = new QueryTask(cm);
        dfl.forEach(qm::addListener);
        // The view is touched only inside asyncExecOnUiThread, and the model is fully built before
        // the lambda is queued.
        editor.asyncExecOnUiThread(() -> {
            editor.hideProgress();
            editor.onResults(qm, false);
        });
    }
}

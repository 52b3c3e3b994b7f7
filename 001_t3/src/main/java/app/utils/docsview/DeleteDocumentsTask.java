/*
 * Deletes every document matching the filter in one collection and stores the deleted count in
 * affectedCount. The task extends ReadOnlyGuardTask and passes the controller to it.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import org.bson.Document;

import app.utils.connman.MongoConnection;

class DeleteDocumentsTask extends ReadOnlyGuardTask {
    final MongoDocsEditor controller;
    final MongoConnection connection;
    final String database;
    final String collection;
    final Document filter;

    DeleteDocumentsTask(MongoDocsEditor controller, MongoConnection connection, String database, String collection, Document filter) {
        super(controller);
        this.controller = controller;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.filter = filter;
    }

    @Override
    public void execute() {
        MongoCollection cv = controller.getCollection(connection, database, collection);
        DeleteResult dr = cv.deleteMany(filter);
        affectedCount = dr.getDeletedCount();
        // A filter that matches nothing counts as a failure, so the caller sees an exception
        // rather than a zero count.
        if (affectedCount<1) throw new IllegalStateException("No document deleted");
    }
}

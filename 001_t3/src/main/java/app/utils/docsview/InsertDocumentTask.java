/*
 * Inserts one document into the named collection of the given connection, subject to the read-only
 * check inherited from ReadOnlyGuardTask.
 */
package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.MongoConnection;

class InsertDocumentTask extends ReadOnlyGuardTask {

	final MongoDocsEditor owner;
	final MongoConnection connection;
	final String databaseName;
	final String collectionName;
	final Document document;

	InsertDocumentTask(MongoDocsEditor owner, MongoConnection connection, String databaseName, String collectionName,
					   Document document) {
		super(owner);
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.document = document;
	}

	@Override
	public void execute() {
		// An exception from insertOne propagates out of execute, and no affectedCount is recorded
		// here.
		owner.getCollection(connection, databaseName, collectionName).insertOne(document);
	}
}

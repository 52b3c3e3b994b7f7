/*
 * Deletes every document in the named collection that matches the filter document and records the
 * deleted count as affectedCount; the read-only check comes from ReadOnlyGuardTask.
 */
package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.MongoConnection;

class DeleteManyTask extends ReadOnlyGuardTask {

	final MongoDocsEditor owner;
	final Document document;
	final MongoConnection connection;
	final String databaseName;
	final String collectionName;

	DeleteManyTask(MongoDocsEditor owner, Document document, MongoConnection connection, String databaseName,
						 String collectionName) {
		super(owner);
		this.owner = owner;
		this.document = document;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	@Override
	public void execute() {
		// Reset first, so a null filter leaves a count of 0 rather than an earlier value; an empty
		// filter document, by MongoDB rules, matches every document.
		affectedCount = 0;
		if (document == null) { return; }
		affectedCount = owner.getCollection(connection, databaseName, collectionName)
						.deleteMany(document).getDeletedCount();
	}
}

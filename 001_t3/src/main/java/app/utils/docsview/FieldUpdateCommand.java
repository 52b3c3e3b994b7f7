/*
 * Runs one update on a single document for a field edit, and turns an update with no effect into
 * an exception. execute() sends the query and update through the owner and records the modified
 * count. It then checks that the document was found, but only when reloadDocument is set, and that
 * something changed.
 */
package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.MongoConnection;

/**
 * Applies an update to one field of one document; an update that changes nothing is an error.
 */
class FieldUpdateCommand extends UpdateTaskCommand {

	final Document query;
	final String fieldPath;
	final Document update;
	final boolean reloadDocument;

	FieldUpdateCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection, Document query,
			String fieldPath, Document update, boolean reloadDocument) {
		super(owner, connection, database, collection);
		this.query = query;
		this.fieldPath = fieldPath;
		this.update = update;
		this.reloadDocument = reloadDocument;
	}

	@Override
	public void execute() {
		UpdateResult result = owner.updateDocuments(getMongoCollection(), false, false, query, update);
		affectedCount = result.getModifiedCount();
		// Checked before the modified count so that a vanished document gets its own message
		// rather than the unchanged-field one.
		if (reloadDocument && result.getMatchedCount() < 1) {
			throw new IllegalStateException("The document was not found. It may have been removed.");
		}
		if (affectedCount < 1) {
			throw new IllegalStateException("Field '" + fieldPath + "' was not changed");
		}
	}
}

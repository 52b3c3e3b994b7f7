package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.MongoConnection;

/**
 * Applies an update to the documents matching a query, or to the first of them. With
 * reloadDocument set, the follow-up shows the changed document again, so a query matching no
 * document is an error.
 */
class UpdateCommand extends UpdateTaskCommand {

	final boolean multi;
	final Document query;
	final Document update;
	final boolean reloadDocument;

	UpdateCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection, boolean multi,
			Document query, Document update, boolean reloadDocument) {
		super(owner, connection, database, collection);
		this.multi = multi;
		this.query = query;
		this.update = update;
		this.reloadDocument = reloadDocument;
	}

	@Override
	public void execute() {
		UpdateResult result = owner.updateDocuments(getMongoCollection(), multi, false, query, update);
		// The modified count is zero for a matched document that already holds the new values.
		affectedCount = result.getModifiedCount();
		// The matched count decides, not the modified one: an update that changes nothing is fine,
		// but a missing document cannot be reloaded.
		if (reloadDocument && result.getMatchedCount() < 1) {
			throw new IllegalStateException("The document was not found. It may have been removed.");
		}
	}
}

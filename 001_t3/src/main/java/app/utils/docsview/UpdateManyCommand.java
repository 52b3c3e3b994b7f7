package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.MongoConnection;

/**
 * Runs the update of the update dialog: on all matching documents or the first one, optionally
 * inserting a document when none matches.
 */
class UpdateManyCommand extends UpdateTaskCommand {

	final boolean multi;
	final boolean upsert;
	final Document filter;
	final Document update;

	UpdateManyCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection, boolean multi,
			boolean upsert, Document filter, Document update) {
		super(owner, connection, database, collection);
		this.multi = multi;
		this.upsert = upsert;
		this.filter = filter;
		this.update = update;
	}

	@Override
	public void execute() {
		UpdateResult result = owner.updateDocuments(getMongoCollection(), multi, upsert, filter, update);
		// An upsert inserts one document and counts as 1; with no match and upsert set, the count
		// is 0 modified + 1 = 1.
		affectedCount = result.getModifiedCount() + (result.getUpsertedId() != null ? 1 : 0);
	}
}

package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.MongoConnection;

/**
 * Runs a $rename on the selected documents. Renaming in a single document that changes nothing is
 * an error; across many documents the count is reported instead.
 */
class RenameFieldCommand extends UpdateTaskCommand {

	final Document selector;
	final Document rename;
	final boolean multi;

	RenameFieldCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection, Document selector,
			Document rename, boolean multi) {
		super(owner, connection, database, collection);
		this.selector = selector;
		this.rename = rename;
		this.multi = multi;
	}

	@Override
	public void execute() {
		UpdateResult result = owner.updateDocuments(getMongoCollection(), multi, false, selector, rename);
		// Counts modified documents, not matched ones, because a document lacking the field
		// matches but is not changed.
		affectedCount = result.getModifiedCount();
		// With multi set, zero renamed documents is a valid outcome, and the count is reported.
		if (!multi && affectedCount < 1) {
			throw new IllegalStateException("The field was not renamed");
		}
	}
}

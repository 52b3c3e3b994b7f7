package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.MongoConnection;

/**
 * Sets a new value on the selected documents. When the parent of the new field is missing or no
 * object, the current document first gets an empty object at the parent's path.
 */
class AddValueCommand extends UpdateTaskCommand {

	final Document createParentUpdate;
	final Document idQuery;
	final Document selector;
	final Document update;
	final boolean multi;

	AddValueCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection,
			Document createParentUpdate, Document idQuery, Document selector, Document update, boolean multi) {
		super(owner, connection, database, collection);
		this.createParentUpdate = createParentUpdate;
		this.idQuery = idQuery;
		this.selector = selector;
		this.update = update;
		this.multi = multi;
	}

	@Override
	public void execute() {
		if (createParentUpdate != null) {
			// The parent object is created first, on the single document matched by idQuery, so
			// the $set below has an object to write into.
			owner.updateDocuments(getMongoCollection(), false, false, idQuery, createParentUpdate);
		}
		UpdateResult result = owner.updateDocuments(getMongoCollection(), multi, false, selector, update);
		affectedCount = result.getModifiedCount();
		// With multi, matching nothing is a valid outcome. affectedCount counts modified
		// documents, so a matched but unchanged document reports 0 without an error.
		if (!multi && result.getMatchedCount() < 1) {
			throw new IllegalStateException("The document was not found. It may have been removed.");
		}
	}
}

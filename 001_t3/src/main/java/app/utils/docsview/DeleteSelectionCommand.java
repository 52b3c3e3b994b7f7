/*
 * Deletes a selection within one collection. First, deleteMany removes every document the query
 * matches. Then, for each entry of partial, the owner removes that document's selected fields and
 * array elements. Counts from both steps add up in affectedCount.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.bson2.DocumentFactory;

/**
 * Removes a selection: the whole documents matched by the query (null when none were selected),
 * then for each other document its selected fields and array elements.
 */
class DeleteSelectionCommand extends UpdateTaskCommand {

	final Document query;
	final Map partial;
	final DocumentFactory factory;

	DeleteSelectionCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection, Document query,
			Map partial, DocumentFactory factory) {
		super(owner, connection, database, collection);
		this.query = query;
		this.partial = partial;
		this.factory = factory;
	}

	@Override
	public void execute() {
		MongoCollection mongoCollection = getMongoCollection();
		if (query != null) {
			affectedCount += mongoCollection.deleteMany(query).getDeletedCount();
		}
		for (Object entry : partial.entrySet()) {
			RootDocument doc = (RootDocument) ((Map.Entry) entry).getKey();
			Pair pair = (Pair) ((Map.Entry) entry).getValue();
			// A document whose _id is not loaded cannot be targeted, so the command stops with an
			// exception. Any deletions already made stay in place.
			Object _id = doc.getIdValueAs(factory);
			if (_id == null) {
				throw new IllegalStateException("_id field is currently excluded.");
			}
			affectedCount += owner.removeSelectedItems(mongoCollection, _id, (Map) pair.getSecond(), (java.util.List) pair.getFirst());
		}
	}
}

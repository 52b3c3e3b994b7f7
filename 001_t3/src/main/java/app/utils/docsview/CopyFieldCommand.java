/*
 * Copies one field value between collections, matching documents on both sides by the same _id.
 * The value is either the one given or the one read from the stored source document at the field's
 * path segments. It is written to the target with $set on the field's path. The modified count
 * becomes affectedCount, and a missing source or target document throws.
 */
package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import app.utils.document.DocumentField;
import t3.utils.bson2.DocumentFactory;

/**
 * Copies one field into the document with the same _id in the target collection. Without a given
 * value, the value is read from the stored source document.
 */
class CopyFieldCommand extends ReadOnlyGuardTask {

	final MongoConnection source;
	final String sourceDatabase;
	final String sourceCollection;
	final String collectionName;
	final Object _id;
	final DocumentField field;
	final MongoConnection target;
	final String targetDatabase;
	final String targetCollection;
	final Object value;

	CopyFieldCommand(MongoDocsEditor owner, MongoConnection source, String sourceDatabase, String sourceCollection,
			String collectionName, Object _id, DocumentField field, MongoConnection target, String targetDatabase,
			String targetCollection, Object value) {
		super(owner);
		this.source = source;
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.collectionName = collectionName;
		this._id = _id;
		this.field = field;
		this.target = target;
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
		this.value = value;
	}

	@Override
	public void execute() {
		// The same _id query serves both the source lookup and the target update.
		Document query = new Document("_id", _id);
		Object v = value;
		// A null value triggers the source read, so a given null counts as no value.
		if (v == null) {
			Document stored = (Document) owner.getCollection(source, sourceDatabase, collectionName).find(query).first();
			if (stored == null) {
				// A source document missing at the moment of copying stops the command before
				// anything is written.
				throw new IllegalStateException("Could not find source document with id '" + _id + "'");
			}
			v = DocumentFactory.getValueAtPath(stored, field.getPathSegments());
		}
		// Updates at most one target document, since the multi flag is false.
		UpdateResult result = owner.updateDocuments(owner.getCollection(target, targetDatabase, targetCollection), false, false,
				query, new Document("$set", new Document(field.getPath(), v)));
		// The modified count can be 0 while the matched count is 1, for example when the target
		// already holds the same value; that case is not an error.
		affectedCount = result.getModifiedCount();
		// A missing target is reported only after the update has been tried.
		if (result.getMatchedCount() < 1) {
			throw new IllegalStateException("Could not find target document with id '" + _id + "'");
		}
	}
}

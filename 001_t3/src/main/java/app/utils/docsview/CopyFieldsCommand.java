/*
 * Sets the listed fields on the target document with the same _id, in a single $set update run
 * through the owner. When value is given, every field gets that one value. When value is null, the
 * source document is read first, and each field takes the value found at its path there. A missing
 * source or target document ends in an IllegalStateException.
 */
package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import app.utils.document.DocumentField;
import t3.utils.bson2.DocumentFactory;

/**
 * Copies fields of one document into the document with the same _id in the target collection,
 * in one update. Without a given value, the values are read from the stored source document.
 */
class CopyFieldsCommand extends ReadOnlyGuardTask {

	final MongoConnection source;
	final String sourceDatabase;
	final String sourceCollection;
	final String collectionName;
	final Object _id;
	final List fields;
	final MongoConnection target;
	final String targetDatabase;
	final String targetCollection;
	final Object value;

	CopyFieldsCommand(MongoDocsEditor owner, MongoConnection source, String sourceDatabase, String sourceCollection,
			String collectionName, Object _id, List fields, MongoConnection target, String targetDatabase,
			String targetCollection, Object value) {
		super(owner);
		this.source = source;
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.collectionName = collectionName;
		this._id = _id;
		this.fields = fields;
		this.target = target;
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
		this.value = value;
	}

	@Override
	public void execute() {
		Document query = new Document("_id", _id);
		Document stored = null;
		// The source is read only when no value is given, so a missing source document fails
		// before anything is written.
		if (value == null) {
			stored = (Document) owner.getCollection(source, sourceDatabase, collectionName).find(query).first();
			if (stored == null) {
				throw new IllegalStateException("Could not find source document with id '" + _id + "'");
			}
		}
		Document set = new Document();
		for (DocumentField field : (List<DocumentField>) fields) {
			// Each field's path becomes a $set key, so fields a and b.c with a given value v yield
			// {a: v, "b.c": v}.
			set.put(field.getPath(), value != null ? value : DocumentFactory.getValueAtPath(stored, field.getPathSegments()));
		}
		UpdateResult result = owner.updateDocuments(owner.getCollection(target, targetDatabase, targetCollection), false, false,
				query, new Document("$set", set));
		// Values that match but are unchanged give a modified count of 0 without an error. Only a
		// missing match throws, and that happens after the count is recorded.
		affectedCount = result.getModifiedCount();
		if (result.getMatchedCount() < 1) {
			throw new IllegalStateException("Could not find target document with id '" + _id + "'");
		}
	}
}

package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import t3.utils.bson2.DocumentFactory;

/**
 * Renames a field whose parent may lie inside an array, where $rename cannot reach: the stored
 * parent object is read, rebuilt with the key renamed in its place, and written back with $set.
 * A field directly in the document is renamed with $rename.
 */
class RenameFieldInArrayTask extends UpdateTaskCommand {

	final Document query;
	final Object _id;
	final List pathSegments;
	final String newKey;
	final String oldKey;
	final String path;
	final String newName;

	RenameFieldInArrayTask(MongoDocsEditor owner, Document query, MongoConnection connection, String database, String collection,
			Object _id, List pathSegments, String newKey, String oldKey, String path, String newName) {
		super(owner, connection, database, collection);
		this.query = query;
		this._id = _id;
		this.pathSegments = pathSegments;
		this.newKey = newKey;
		this.oldKey = oldKey;
		this.path = path;
		this.newName = newName;
	}

	@Override
	public void execute() {
		MongoCollection mongoCollection = getMongoCollection();
		Document update;
		// With no path segments the field sits at the top level, where $rename works directly.
		if (pathSegments.isEmpty()) {
			update = new Document("$rename", new Document(oldKey, newKey));
		} else {
			// The stored document is read so that the parent is rebuilt from what is in the
			// database.
			Document stored = (Document) mongoCollection.find(query).first();
			if (stored == null) {
				throw new IllegalArgumentException("Could not find document with id '" + _id + "'");
			}
			Object parent = DocumentFactory.getValueAtPath(stored, pathSegments);
			if (!(parent instanceof Document)) {
				throw new IllegalArgumentException("Could not find the parent of '" + path + "'");
			}
			// the keys keep their order; only the renamed one changes
			Document renamed = new Document();
			for (Map.Entry<String, Object> entry : ((Document) parent).entrySet()) {
				// Renaming b to c in {a: 1, b: 2, d: 3} gives {a: 1, c: 2, d: 3}.
				renamed.put(entry.getKey().equals(oldKey) ? newKey : entry.getKey(), entry.getValue());
			}
			// The segments are joined with dots, so ["items", "0"] gives "items.0"; the whole
			// parent object is replaced.
			update = new Document("$set", new Document(String.join(".", pathSegments), renamed));
		}
		affectedCount = owner.updateDocuments(mongoCollection, false, false, query, update).getModifiedCount();
		if (affectedCount < 1) {
			throw new IllegalStateException("Could not rename '" + path + "' to '" + newName + "'");
		}
	}
}

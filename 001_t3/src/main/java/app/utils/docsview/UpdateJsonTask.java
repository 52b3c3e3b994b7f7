/*
 * Writes an edited JSON document back to a collection, then reads the stored document again so the
 * view can show what the database holds. The update goes through the owner's updateFromJson, whose
 * count becomes affectedCount; the re-read finds the document by _id, converts it to a
 * RootDocument and leaves it in results[0] for the caller. Each failing step throws, so results is
 * only written once all steps succeed, and the read-only check comes from ReadOnlyGuardTask.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;

class UpdateJsonTask extends ReadOnlyGuardTask {

	final MongoDocsEditor owner;
	final MongoConnection connection;
	final String databaseName;
	final String collectionName;
	final RootDocument target;
	final RootDocument json;
	final BiConsumer callback;
	final RootDocument[] results;

	UpdateJsonTask(MongoDocsEditor owner, MongoConnection connection, String databaseName, String collectionName,
				   RootDocument target, RootDocument json, BiConsumer callback, RootDocument[] results) {
		super(owner);
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.target = target;
		this.json = json;
		this.callback = callback;
		this.results = results;
	}

	@Override
	public void execute() {
		affectedCount = owner.updateFromJson(connection, databaseName, collectionName, target, json, callback);
		// A count below 1 counts as failure, so an update that matched nothing is reported as an
		// error rather than refreshed.
		if (affectedCount < 1) {
			throw new IllegalStateException("No documents were updated");
		}
		// retrieve the updated document.
		MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);
		DocumentFactory factory = new DocumentFactory();
		// The refresh looks up the document by the edited _id value in database form (the
		// target's, unless the edit changed it).
		Object id = json.getIdValueAs(factory);
		// first() yields null when nothing has that _id, which is handled as a failure below.
		Document document = (Document) collection.find(new Document("_id", id)).first();
		if (document == null) {
			Logger.error("Failed to refresh document after JSON update");
			throw new IllegalStateException("Failed to refresh document");
		}
		RootDocument field = BsonConverter.toRootField(document);
		// give the refreshed document the target's name and id field name
		field.setName(target.getName());
		field.setIdField(target.getIdNode().getName());
		results[0] = field;
	}
}

package t3.utils.mongo.transfer;

import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.MongoConnection;

/**
 * Copies one view definition (its source collection and pipeline) from a database of the source
 * connection to the target database and view name on the target connection. The callback receives
 * the error (null on success) and the view name.
 */
public class CopyViewTask implements Runnable {

	private final MongoConnection target;
	private final MongoConnection source;
	private final String database;
	private final String viewName;
	private final String targetDatabase;
	private final String targetName;
	private final BiConsumer<Throwable, String> callback;

	public CopyViewTask(MongoConnection target, MongoConnection source, String database, String viewName,
			String targetDatabase, String targetName, BiConsumer<Throwable, String> callback) {
		this.target = target;
		this.source = source;
		this.database = database;
		this.viewName = viewName;
		this.targetDatabase = targetDatabase;
		this.targetName = targetName;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// Filtering on type "view" keeps a collection of the same name from being taken for
			// the view.
			Document info = source.getDatabase(database).listCollections()
					.filter(new Document("name", viewName).append("type", "view")).first();
			if (info == null) {
				throw new IllegalStateException("View " + database + "." + viewName + " not found");
			}
			// The view's options hold the source collection ("viewOn") and the pipeline. If they
			// are missing, the failure is caught below and reported through the callback.
			Document options = info.get("options", Document.class);
			List<Document> pipeline = options.getList("pipeline", Document.class);
			MongoDatabase targetDb = target.getDatabase(targetDatabase);
			// Only the definition is copied. The view reads the collection of the same "viewOn"
			// name in the target database.
			targetDb.createView(targetName, options.getString("viewOn"), pipeline);
			Logger.info("copied view {}.{}", database, viewName);
			callback.accept(null, viewName);
		} catch (Exception e) {
			Logger.error(e, "copying view {}.{} failed", database, viewName);
			callback.accept(e, viewName);
		}
	}
}

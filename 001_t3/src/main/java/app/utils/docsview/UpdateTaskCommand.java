package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import app.utils.connman.MongoConnection;

/**
 * A write to one collection that changes documents in place; like every write it is refused while
 * the editor is read-only.
 */
abstract class UpdateTaskCommand extends ReadOnlyGuardTask {

	final MongoConnection connection;
	final String database;
	final String collection;

	UpdateTaskCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection) {
		super(owner);
		this.connection = connection;
		this.database = database;
		this.collection = collection;
	}

	/**
	 * Final, so subclasses always reach the collection through the owner with the stored
	 * connection and names.
	 */
	final MongoCollection getMongoCollection() {
		return owner.getCollection(connection, database, collection);
	}
}

/*
 * Sends { command: collection } to the database on the given connection and fails unless the reply
 * reports success.
 */
package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.MongoConnection;

/**
 * Runs a database command on a collection, as { command: collection }; a reply without ok: 1 is
 * an error.
 */
class CollectionCommand extends ReadOnlyGuardTask {

	final MongoConnection connection;
	final String database;
	final String collection;
	final String command;
	final DocumentsView view;

	CollectionCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection, String command,
			DocumentsView view) {
		super(owner);
		this.connection = connection;
		this.database = database;
		this.collection = collection;
		this.command = command;
		this.view = view;
	}

	@Override
	public void execute() {
		Document reply = connection.getDatabase(database).runCommand(new Document(command, collection));
		Object ok = reply.get("ok");
		// ok must be a Number whose intValue is 1: 1 or 1.0 passes, while 0, a missing ok or a
		// non-number throws with the reply as JSON.
		if (!(ok instanceof Number) || ((Number) ok).intValue() != 1) {
			throw new IllegalStateException("Command '" + command + "' failed: " + reply.toJson());
		}
	}
}

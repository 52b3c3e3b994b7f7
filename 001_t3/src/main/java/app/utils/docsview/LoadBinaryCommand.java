package app.utils.docsview;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Binary;

import app.utils.connman.MongoConnection;
import app.utils.document.DocumentField;

/**
 * Stores the content of a file as the binary value of a field. A file that cannot be read goes to
 * the error handler and nothing is written.
 */
class LoadBinaryCommand extends UpdateTaskCommand {

	final File file;
	final Consumer errorHandler;
	final DocumentField field;
	final String path;
	final Document query;

	LoadBinaryCommand(MongoDocsEditor owner, File file, Consumer errorHandler, DocumentField field, String path,
			MongoConnection connection, String database, String collection, Document query) {
		super(owner, connection, database, collection);
		this.file = file;
		this.errorHandler = errorHandler;
		this.field = field;
		this.path = path;
		this.query = query;
	}

	@Override
	public void execute() {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			errorHandler.accept(e);
			return;
		}
		// The whole file is held in memory and written as one value.
		Binary binary = new Binary(bytes);
		affectedCount = owner.updateDocuments(getMongoCollection(), false, false, query,
				new Document("$set", new Document(path, binary))).getModifiedCount();
		if (affectedCount < 1) {
			throw new IllegalStateException("Could not store the file in '" + path + "'");
		}
		// The shown field is updated only after the store succeeded, so it never shows content
		// that was not written.
		field.setValue(binary);
	}
}

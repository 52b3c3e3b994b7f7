/*
 * Builds transfer runners that read JSON documents and write them into one database collection
 * with the given insertion mode. The overloads differ only in where the JSON comes from (an
 * in-memory string, a file path or a prepared content source) and in whether the connection is a
 * MongoConnection or a ConnectionHandle.
 */
package t3.utils.jsonio;

import java.nio.file.Path;

import app.utils.connman.MongoConnection;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.export.ContentSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.StringContentSource;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.source.JsonDocumentSource;

						/// JobFactory ///
public class JobFactory {
	public static TransferRunner createJob(String jsonStr, MongoConnection connection, String dbName, String collectionName, InsertionMode mode) {
		return new TransferRunner(
				new JsonDocumentSource(new StringContentSource(jsonStr)),
				new CollectionDocumentExporter(connection, dbName, collectionName, mode));
	}

	/**
	 * The path is wrapped as an export file location so the JSON source reads that file as its
	 * content.
	 */
	public static TransferRunner createJob(Path drop, MongoConnection connection, String dbName, String collectionName, InsertionMode mode) {
		return new TransferRunner(
				new JsonDocumentSource(ExportFileLocation.fromPath(drop)),
				new CollectionDocumentExporter(connection, dbName, collectionName, mode));
	}

	public static TransferRunner createJob(ContentSource contentSource, MongoConnection connection, String dbName, String collectionName, InsertionMode mode) {
		return new TransferRunner(
				new JsonDocumentSource(contentSource),
				new CollectionDocumentExporter(connection, dbName, collectionName, mode));
	}

	/**
	 * Same pairing as above, but the exporter gets its connection through a handle.
	 */
	public static TransferRunner createJob(ContentSource contentSource, ConnectionHandle connectionSource, String dbName, String collectionName, InsertionMode mode) {
		return new TransferRunner(
				new JsonDocumentSource(contentSource),
				new CollectionDocumentExporter(connectionSource, dbName, collectionName, mode));
	}
}

/*
 * Copies documents that were already fetched into the target collection through a collection
 * exporter. It writes one document at a time, then flushes, and closes the exporter even when a
 * write throws. The write and flush callbacks report skipped documents, and their sum is
 * subtracted from the document count to give affectedCount.
 */
package t3.utils.mongo.copy;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.export.InsertionMode;
import t3.utils.export.sink.CollectionDocumentExporter;

/**
 * Writes copied documents into a target collection, applying the insertion mode to documents
 * whose _id is already there (overwrite replaces them whatever the mode). The affected count is
 * the number of documents written and not skipped.
 */
public class DocumentCopyTask extends AbstractTask {

	/**
	 * Raw lists: selection may hold a RootDocument at the same index as each document, and
	 * documents holds org.bson Documents.
	 */
	private final List selection;
	private final List documents;
	private final InsertionMode mode;
	private final boolean overwrite;
	private final MongoConnection source;
	private final String sourceDatabase;
	private final String sourceCollection;
	private final MongoConnection target;
	private final String targetDatabase;
	private final String targetCollection;

	public DocumentCopyTask(List selection, List documents, InsertionMode mode, boolean overwrite, MongoConnection source,
			String sourceDatabase, String sourceCollection, MongoConnection target, String targetDatabase, String targetCollection) {
		this.selection = selection;
		this.documents = documents;
		this.mode = mode;
		this.overwrite = overwrite;
		this.source = source;
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.target = target;
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
	}

	@Override
	public void execute() {
		// The overwrite flag takes precedence over the chosen mode.
		InsertionMode effective = overwrite ? InsertionMode.OVERWRITE_EXISTING : mode;
		Logger.debug("copying {} documents from {}.{} to {}.{}", documents.size(), sourceDatabase, sourceCollection,
				targetDatabase, targetCollection);
		// A one-element array lets the lambdas add to the count.
		long[] skipped = new long[1];
		CollectionDocumentExporter sink = new CollectionDocumentExporter(target, targetDatabase, targetCollection, effective);
		try {
			sink.start();
			for (int i = 0; i < documents.size(); i++) {
				// The structure is taken only when selection is non-null, long enough and holds a
				// RootDocument at index i; otherwise null is passed. For example, a selection of 2
				// with 3 documents gives null for the third.
				RootDocument structure = selection != null && i < selection.size() && selection.get(i) instanceof RootDocument
						? (RootDocument) selection.get(i) : null;
				sink.write(structure, (Document) documents.get(i), n -> skipped[0] += n);
			}
			// The flush may report further skips, counted the same way.
			sink.flush(n -> skipped[0] += n);
		} finally {
			sink.close();
		}
		// Not reached when a write throws. For example, 10 documents with 3 skipped gives 7.
		affectedCount = documents.size() - skipped[0];
	}
}

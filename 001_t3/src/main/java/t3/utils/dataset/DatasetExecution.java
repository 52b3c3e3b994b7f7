package t3.utils.dataset;

import org.apache.commons.math3.util.Pair;

import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;
import t3.utils.export.errors.ExportConfigException;
import t3.utils.source.TaskHandle;
import t3.utils.tasks.export.TaskFailedException;
import t3.veltavio.schema.Row;

/**
 * Reads a dataset export: one document per row of the root query, with the lookup joins of the
 * root context resolved and the top-level section filled from the row context.
 */
class DatasetExecution implements TaskHandle {

	private final DatasetExportTask task;
	private final Dataset rootDataset;
	private final CollectionDescriptor collection;
	private final FieldDescriptor topFields;
	/**
	 * Counts only documents that were built.
	 */
	private long documentsRead = 0;

	DatasetExecution(DatasetExportTask task, Dataset rootDataset, CollectionDescriptor collection, FieldDescriptor topFields) {
		this.task = task;
		this.rootDataset = rootDataset;
		this.collection = collection;
		this.topFields = topFields;
	}

	@Override
	public boolean hasNext() {
		return task.resultCursor.hasNext();
	}

	/**
	 * A failure to build the document ends the transfer.
	 */
	@Override
	public Pair next() {
		// The row is consumed before the document is built, so a failed build still skips this
		// row.
		Row row = task.resultCursor.nextRow();
		// Lookup joins are resolved first so the section can read the joined rows from the
		// context.
		RowContext context = task.resolveRows(RowContext.ofRow(rootDataset.getName(), row), collection.getContext());
		try {
			RootDocument document = new RootDocument(task.buildGroupedDocument(context, topFields.getEntries()));
			// Counted once built, even if the BSON conversion that follows throws.
			documentsRead++;
			return new Pair(document, BsonConverter.toDocument(document));
		} catch (ExportConfigException e) {
			// next cannot throw checked exceptions, so the config error is wrapped to end the
			// transfer.
			throw new TaskFailedException(e);
		}
	}

	@Override
	public long getDocumentsRead() {
		return documentsRead;
	}
}

/*
 * Serves an in-memory list of documents as a dataset: each reader gets a fresh DocumentListCursor
 * over the list's iterator, and the size estimate is the list's element count.
 */
package t3.utils.source;

import java.util.List;

/**
 * Implementation of a data feed containing a particular selection of documents
 */
public final class DocumentListSource implements DatasetTask {
	private final List documents;
	
	public DocumentListSource(List documents) {
		this.documents = documents;
	}
	
	@Override
	public TaskHandle createReader() {
		return new DocumentListCursor(this, documents.iterator());
	}
	
	@Override
	public long estimateSize() {
		return documents.size();
	}
	
	@Override
	public void close() {
	}
	
	@Override
	public String getDisplayString() {
		return "Selected documents";
	}
}

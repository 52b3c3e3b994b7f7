/*
 * Groups the task, document sink and optional file path of one import.
 */
package t3.utils.jsonio;

import java.nio.file.Path;

import t3.utils.export.sink.DocumentSink;
import t3.utils.source.DatasetTask;

				/// ImportSource ///
class ImportSource {
	public ImportSource(DatasetTask container, DocumentSink format) {
		this.container = container;
		this.format = format;
	}
	public ImportSource(DatasetTask container, DocumentSink format, Path path) {
		this.container = container;
		this.format = format;
		this.path = path;
	}

	DatasetTask container;
	DocumentSink format;
	Path path;
	
	/**
	 * True only when a non-null path was given, which only the three-argument constructor can do.
	 */
	public boolean hasPath() {
		return path != null;
	}

	public Path getPath() {
		return path;
	}

	public DatasetTask getContainer() {
		return container;
	}

	public DocumentSink getFormat() {
		return format;
	}
}

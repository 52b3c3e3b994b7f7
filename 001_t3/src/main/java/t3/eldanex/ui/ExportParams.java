package t3.eldanex.ui;

import t3.utils.export.InsertionMode;
import t3.utils.export.CollectionCopyMode;
import t3.utils.tree.CollectionItemNode;

/**
 * What the user chose for copying one collection: where it goes and how documents are inserted.
 */
public final class ExportParams {
	/**
	 * All fields are final and set once; the objects they refer to can still change.
	 */
	public final CollectionItemNode collection;
	public final CollectionCopyMode exportOptions;
	public final InsertionMode exporter;
	public final String outputName;
	public final boolean overwrite;

	public ExportParams(CollectionItemNode collection, CollectionCopyMode exportOptions, InsertionMode exporter, String outputName,
			boolean overwrite) {
		this.collection = collection;
		this.exportOptions = exportOptions;
		this.exporter = exporter;
		this.outputName = outputName;
		this.overwrite = overwrite;
	}
}

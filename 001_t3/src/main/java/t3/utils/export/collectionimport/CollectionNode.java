/*
 * A collection-level node in the import tree. Its parent is always a DatabaseNode, and its display
 * text and descriptor combine the parent's names with its own.
 */
package t3.utils.export.collectionimport;

import java.nio.file.Path;

import t3.utils.TriState;
import t3.utils.export.formatoptions.SourceTargetDescriptor;

public class CollectionNode extends ImportNode {

	public CollectionNode(String collectionName, DatabaseNode database, Path source, TriState checkState) {
		super(collectionName, checkState, database);
		addSource(source);
		// Registers itself as a child of the database, so database must be non-null.
		database.addCollection(this);
	}

	@Override
	public String toString() {
		return getParent().getName() + "." + getName();
	}

	public SourceTargetDescriptor toFormatOptions() {
		// Arguments go in this order: original database, original collection, then the current and
		// possibly renamed database and collection.
		return new SourceTargetDescriptor(getParent().getOriginalName(), getOriginalName(), getParent().getName(), getName());
	}

}

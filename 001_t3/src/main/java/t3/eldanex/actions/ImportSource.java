package t3.eldanex.actions;

import t3.utils.tree.SchemaNode;

/**
 * One view to copy into a target database, with the name it gets there.
 */
final class ImportSource {
	final SchemaNode source;
	final String name;

	ImportSource(SchemaNode source, String name) {
		this.source = source;
		this.name = name;
	}
}

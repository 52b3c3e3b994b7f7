package t3.eldanex.actions;

import t3.utils.tree.ViewNode;

/**
 * One view to copy into a target database, with the name it gets there.
 */
final class ImportSource {
	final ViewNode source;
	/**
	 * The name in the target database, which may differ from the source view's name.
	 */
	final String name;

	ImportSource(ViewNode source, String name) {
		this.source = source;
		this.name = name;
	}
}

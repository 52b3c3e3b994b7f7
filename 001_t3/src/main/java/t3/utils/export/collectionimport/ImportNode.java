/*
 * Base node for the import tree, shared by databases, which have no parent, and collections, which
 * have one. Each node keeps its original name, an editable name that starts equal to it, a
 * tri-state check mark and a list of source paths. toImportSpec turns the current names and the
 * first source into an ExportEntry.
 */
package t3.utils.export.collectionimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.utils.TriState;
import t3.utils.export.ExportEntry;

class ImportNode {
	/**
	 * Null for database nodes. Equality and the shape of the export entry depend on it.
	 */
	private final ImportNode parent;
	private final String originalName;
	private String name;
	private TriState checkState;
	/**
	 * addSource skips null, so this list never holds null.
	 */
	private final List<Path> sources;

	protected ImportNode(String originalName, TriState checkState, ImportNode parent) {
		this.sources = new ArrayList<>();
		this.originalName = originalName;
		this.name = originalName;
		this.checkState = checkState;
		this.parent = parent;
	}

	protected ImportNode(String originalName, TriState checkState) {
		this(originalName, checkState, null);
	}

	public ImportNode getParent() {
		return parent;
	}

	public ExportEntry toImportSpec() {
		final Path source = getSource();
		// A database node yields an entry with no collection. A collection yields its parent's
		// current name and its own.
		if (parent == null) {
			return new ExportEntry(getName(), null, source);
		}
		else {
			return new ExportEntry(parent.getName(), getName(), source);
		}

	}

	public String getOriginalName() {
		return originalName;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public boolean isUnchanged() {
		// Example: original "sales" renamed to "sales2" makes this false, and renaming it back to
		// "sales" makes it true again.
		return getName().equals(getOriginalName());
	}

	public boolean allUnchanged() {
		// Leaf nodes have no children, and allMatch over an empty list returns true.
		return getChildren().stream().allMatch(ImportNode::isUnchanged);
	}

	public void setCheckState(TriState newState) {
		checkState = newState;
	}

	public TriState getCheckState() {
		return checkState;
	}

	public void addSource(Path source) {
		if (source == null) {
			return;
		}
		this.sources.add(source);
	}

	public List<Path> getSources() {
		// Returns a copy, so callers cannot change the node's own list.
		return new ArrayList<>(sources);
	}

	/**
	 * @deprecated Returns only the first of the collected sources
	 */
	@Deprecated
	public Path getSource() {
		if (sources.size() > 1) {
			Logger.error("Multiple sources found, only the FIRST will be used");
		}
		return sources.stream().findFirst().orElse(null);
	}

	public List<? extends ImportNode> getChildren() {
		return Collections.emptyList();
	}

	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int hashCode() {
		// Hashes only the original name and the class. Equal nodes share both, and renaming
		// changes neither.
		return Objects.hash(getOriginalName(), this.getClass());
	}

	@Override
	public boolean equals(Object obj) {
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		final ImportNode copy = (ImportNode) obj;
		return Objects.equals(getOriginalName(), copy.getOriginalName()) && Objects.equals(getParent(), copy.getParent());
	}
}

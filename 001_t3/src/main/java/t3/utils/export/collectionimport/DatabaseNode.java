/*
 * A top-level import tree node that holds its collection nodes and can derive its own check state
 * from theirs.
 */
package t3.utils.export.collectionimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import t3.utils.TriState;

public class DatabaseNode extends ImportNode {

	private final List<CollectionNode> collections;

	public DatabaseNode(String originalName, TriState checkState, Path source) {
		super(originalName, checkState);
		collections = new ArrayList<>();
		addSource(source);
	}

	@Override
	public List<CollectionNode> getChildren() {
		return collections;
	}

	protected void addCollection(CollectionNode node) {
		collections.add(node);
	}

	public void updateCheckState() {
		// Collects the distinct states of the children. With no children the list is empty and the
		// state is left unchanged.
		final List<TriState> states = getChildren().stream().map(ImportNode::getCheckState).distinct().collect(Collectors.toList());
		// All children share the same state
		if (states.size() == 1) {
			setCheckState(states.get(0));
		}
		// Children have differing states
		else if (states.size() > 1) {
			// Example: children in TRUE and FALSE give two distinct states, so the database shows
			// MIDDLE.
			setCheckState(TriState.MIDDLE);
		}
	}
}

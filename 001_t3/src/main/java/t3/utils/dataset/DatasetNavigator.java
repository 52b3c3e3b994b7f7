package t3.utils.dataset;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds where a node stands in a spec: the dataset context that holds it, and the datasets whose
 * rows are in reach there (those of that context and of every context enclosing it, outermost first).
 */
public class DatasetNavigator {

	private final DatasetSpec spec;

	public DatasetNavigator(DatasetSpec spec) {
		this.spec = spec;
	}

	/**
	 * The context of the nearest collection node enclosing node (the node's own if it is one), or
	 * null if node is not in the spec.
	 */
	public DatasetDefinition definitionOf(Node node) {
		List<DatasetDefinition> chain = new ArrayList<>();
		// Searching by node: definition is null.
		if (!findChain(spec.getRootNode(), node, null, chain)) return null;
		// The last context in the chain is the innermost one.
		return chain.get(chain.size() - 1);
	}

	/**
	 * The datasets in reach inside the given context; empty if the context is not in the spec.
	 */
	public List<Dataset> datasetsOf(DatasetDefinition definition) {
		List<DatasetDefinition> chain = new ArrayList<>();
		// Keeps the outermost-first order of the chain and lists a dataset reached from several
		// contexts once.
		Set<Dataset> result = new LinkedHashSet<>();
		// A null definition gives an empty list without searching.
		if (definition != null && findChain(spec.getRootNode(), null, definition, chain)) {
			for (DatasetDefinition context : chain) {
				result.add(context.getMainDataset());
				for (JoinNode join : context.getRelationships()) result.add(join.getDataset());
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * Walks down from current, keeping in chain the contexts passed, until the node (or the node
	 * whose context is the definition) is found.
	 */
	private static boolean findChain(Node current, Node node, DatasetDefinition definition, List<DatasetDefinition> chain) {
		if (current == null) return false;
		boolean isCollection = current instanceof CollectionDescriptor;
		// Pushed before the match test so a matching collection's own context ends the chain.
		if (isCollection) chain.add(((CollectionDescriptor) current).getContext());
		// Matching is by identity, not equals.
		if (current == node || (isCollection && definition != null && ((CollectionDescriptor) current).getContext() == definition)) {
			return true;
		}
		if (isCollection) {
			// A collection has a single child to descend into.
			if (findChain(((CollectionDescriptor) current).getChild(), node, definition, chain)) return true;
		} else if (current instanceof FieldDescriptor) {
			for (var entry : ((FieldDescriptor) current).getEntries()) {
				if (findChain(entry.getValue(), node, definition, chain)) return true;
			}
		}
		// Popped when backtracking, so the chain holds only the contexts on the path to the match.
		if (isCollection) chain.remove(chain.size() - 1);
		return false;
	}
}

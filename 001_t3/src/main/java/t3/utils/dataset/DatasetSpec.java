/*
 * Holds the tree of nodes that describes how rows of a root dataset and its joined datasets are
 * laid out, starting from a RootNode whose child is a FieldDescriptor section. Tree walks collect
 * nodes and datasets, rename datasets together with every reference to them, prune datasets
 * nothing refers to, and detach contexts. Persistence goes through a versioned map, and
 * findUnusedDatasets uses a map round trip to work on a copy without changing this spec.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;

import t3.utils.CollectionUtils;

public class DatasetSpec {
	
	/**
	 * Written by toMap and the only version fromMap accepts.
	 */
	private static final int FORMAT_VERSION = 1;
	
	final RootNode rootNode;

	
	/**
	 * A new spec starts with a root context for the given dataset and an empty section as its
	 * child.
	 */
	public DatasetSpec(Dataset rootDataset) {
		var rootContext = new DatasetDefinition(rootDataset);
		rootNode = new RootNode(rootContext);
		rootNode.setChild(new FieldDescriptor());
	}
	
	/**
	 * Used by fromMap; a null root fails Validate.notNull with NullPointerException.
	 */
	private DatasetSpec(RootNode rootNode) {
		Validate.notNull(rootNode);
		this.rootNode = rootNode;
	}
	
	public RootNode getRootNode() {
		return rootNode;
	}
	
	public RootNode getRootDefinition() {
		return getRootNode();
	}

	public FieldDescriptor getRootSection() {
		return rootNode.getSection();
	}
	
	public Dataset getRootDataset() {
		return getRootNode().getContext().getMainDataset();
	}

	
	public void renameSection(FieldDescriptor sec, String newName) {
		sec.setName(newName);
	}
	
	public void setSectionAlias(FieldDescriptor sec, String alias) {
		sec.setAlias(alias);
	}
	
	/**
	 * Walks every context in tree order and adds its main dataset and then each joined dataset, so
	 * a dataset used by several contexts appears more than once.
	 */
	public List<Dataset> getAllDatasets() {
		var collectionNodes = CollectionUtils.filterByType(getAllNodes(), CollectionDescriptor.class);
		
		var result = new ArrayList<Dataset>();
		for (var node : collectionNodes) {
			var context = node.getContext();
			
			result.add(context.getMainDataset());
			
			for (var link : context.getRelationships()) {
				result.add(link.getDataset());
			}
		}
		
		return result;
	}

	
	/**
	 * Prunes a copy and returns the datasets of this spec that are missing from the pruned copy,
	 * leaving this spec as it was.
	 */
	public Set<Dataset> findUnusedDatasets() {
		// Create a copy, leave original object untouched
		var copy = DatasetSpec.fromMap(this.toMap());
		
		copy.removeUnusedDatasets();
		
		var missingDatasets = new HashSet<Dataset>(getAllDatasets());
		missingDatasets.removeAll(copy.getAllDatasets());
		
		return missingDatasets;
	}
	
	public boolean hasUnusedDatasets() {
		return findUnusedDatasets().isEmpty() == false;
	}
	
	/**
	 * Repeats until a pass finds nothing, because removing one dataset can drop the last reference
	 * to another: if C is unused and its nested context was the only one naming B as parent, the
	 * first pass removes C and that context, and the second finds B unreferenced.
	 */
	public void removeUnusedDatasets() {
		while (true) {
			var unusedDatasets = findDatasetsToRemove();
			
			if (unusedDatasets.isEmpty()) {
				break;
			}
			
			for (var unusedDataset : unusedDatasets) {
				removeDataset(unusedDataset);
			}
		}
	}
	
	/**
	 * Starts from every dataset and drops those named by an index field, by a context's parent
	 * dataset or by a relationship's joined name; matching is by name, so two datasets with the
	 * same name are kept or dropped together.
	 */
	private Set<Dataset> findDatasetsToRemove() {
		var unusedDatasets = new HashSet<>(getAllDatasets());
		
		for (var node : getAllNodes()) {
			if (node instanceof IndexDescriptor) {
				var datasetName = ((IndexDescriptor)node).getField().getDatasetName();
				unusedDatasets.removeIf(ds -> ds.getName().equals(datasetName));
			} else if (node instanceof CollectionDescriptor) {
				var context = ((CollectionDescriptor)node).getContext();
				
				if (context.getParentDataset() != null) {
					unusedDatasets.removeIf(ds -> ds.getName().equals(context.getParentDataset()));
				}
				
				for (var link : context.getRelationships()) {
					unusedDatasets.removeIf(ds -> ds.getName().equals(link.getJoinedDatasetName()));
				}
			}
		}
		
		// The root dataset is never returned, which keeps removeDataset from throwing.
		unusedDatasets.remove(getRootDataset());
		
		return unusedDatasets;
	}

	public List<Node> getAllNodes() {
		var result = new ArrayList<Node>();
		
		collectNodes(rootNode, result);
		
		return result;
	}
	
	/**
	 * Pre-order walk: a node is added before its descendants, a collection descriptor contributes
	 * its one child and a section contributes each entry's value in entry order.
	 */
	private static void collectNodes(Node node, List<Node> result) {
		result.add(node);
		
		if (node instanceof CollectionDescriptor) {
			var collectionNode = (CollectionDescriptor)node;
			
			var child = collectionNode.getChild();
			if (child != null) {
				collectNodes(child, result);
			}
		} else if (node instanceof FieldDescriptor) {
			var section = (FieldDescriptor)node;
			for (var entry : section.getEntries()) {
				collectNodes(entry.getValue(), result);
			}
		}
	}
	
	/**
	 * Only the first dataset with the old name is renamed, but every parent name, joined name and
	 * field reference equal to the old name is updated.
	 */
	public void renameDataset(String oldName, String newName) {
		// step 1. Rename the first matching dataset
		getAllDatasets().stream()
				.filter(dataset -> dataset.getName().equals(oldName))
				.findFirst()
				.ifPresent(dataset -> dataset.setName(newName));

		// step 2. Collect all descriptors
		var nodes = getAllNodes();

		// step 3. Rename dataset in all contexts
		for (var node : CollectionUtils.filterByType(nodes, CollectionDescriptor.class)) {
			var context = node.getContext();
			
			if (context.getParentDataset() != null && context.getParentDataset().equals(oldName)) {
				context.setParentDataset(newName);
			}
			
			for (var link : context.getRelationships()) {
				if (link.getJoinedDatasetName().equals(oldName)) {
					link.setJoinedDatasetName(newName);
				}
			}
		}
		
		// step 4. Rename dataset in all field paths
		for (var idx : CollectionUtils.filterByType(nodes, IndexDescriptor.class)) {
			var field = idx.getField();

			if (field.getDatasetName().equals(oldName)) {
				field.setDatasetName(newName);
			}
		}

	}

	/**
	 * Matches contexts by identity and detaches only the first node found that uses the given
	 * context.
	 */
	public void removeContext(DatasetDefinition context) {
		// the root context cannot be removed
		if (context == this.rootNode.getContext()) {
			return;
		}

		// no root section to search
		if (rootNode.getSection() == null) {
			return;
		}

		removeContextFromSection(rootNode.getSection(), context); // Start recursive removal from the root section
	}

	/**
	 * Returns true as soon as one removal happens, so callers up the recursion stop searching.
	 */
	private boolean removeContextFromSection(FieldDescriptor section, DatasetDefinition context) {
		for (Pair<String, Node> entry : section.getEntries()) {
			String key = entry.getKey();
			Node node = entry.getValue();

			if (node instanceof FieldDescriptor) {
				// If the node is a FieldDescriptor, recursively remove the context from it
				if (removeContextFromSection((FieldDescriptor) node, context)) {
					return true; // Stop if we've removed the context
				}
			} else if (node instanceof NestedNode) {
				// If it's a NestedNode, check if it references the context and remove it
				if (((NestedNode) node).getContext() == context) {
					// Removing the entry drops the whole subtree under that nested node.
					section.removeEntry(key); // Remove the key that references the context
					return true;
				} else {
					// Recursively check the child of the nested node
					if (removeContextFromLink((NestedNode) node, context)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A matching nested child is cleared from its parent link, while a section child is searched
	 * in turn.
	 */
	private boolean removeContextFromLink(NestedNode nestedNode, DatasetDefinition context) {
		// If the nested node's child is a NestedNode, check if it references the context
		Node child = nestedNode.getChild();

		if (child instanceof NestedNode) {
			if (((NestedNode) child).getContext() == context) {
				nestedNode.clearChild(); // Remove the reference
				return true;
			}
		} else if (child instanceof FieldDescriptor) {
			// If it's a FieldDescriptor, recursively remove the context from it
			return removeContextFromSection((FieldDescriptor) child, context);
		}

		return false;
	}
	
	/**
	 * Throws IllegalArgumentException for the root dataset; otherwise starts the removal at the
	 * root node.
	 */
	private void removeDataset(Dataset dataset) {
		if (dataset.equals(getRootDataset())) {
			throw new IllegalArgumentException("The root dataset cannot be removed");
		}
		
		removeDatasetFromNode(rootNode, dataset);
	}
	
	/**
	 * First drops the dataset from this context's relationships, then either cuts off a child
	 * whose main dataset is the one removed, taking its subtree with it, or keeps descending.
	 */
	private void removeDatasetFromNode(CollectionDescriptor collectionNode, Dataset datasetToRemove) {
		collectionNode.getContext().removeRelationship(datasetToRemove);
		
		var child = collectionNode.getChild();

		if (child instanceof CollectionDescriptor) {
			if (((CollectionDescriptor)child).getContext().getMainDataset().equals(datasetToRemove)) {
				collectionNode.clearChild();
			} else {
				removeDatasetFromNode((CollectionDescriptor)child, datasetToRemove);
			}
		} else if (child instanceof FieldDescriptor) {
			removeDatasetFromSection((FieldDescriptor)child, datasetToRemove);
		}
	}

	/**
	 * A section entry whose context has the removed dataset as its main dataset is deleted; other
	 * entries are searched further.
	 */
	private void removeDatasetFromSection(FieldDescriptor sectionNode, Dataset datasetToRemove) {
		for (String key : sectionNode.getKeys()) {
			var child = sectionNode.getEntry(key);

			if (child instanceof CollectionDescriptor) {
				if (((CollectionDescriptor)child).getContext().getMainDataset().equals(datasetToRemove)) {
					sectionNode.removeEntry(key);
				} else {
					removeDatasetFromNode((CollectionDescriptor)child, datasetToRemove);
				}
			} else if (child instanceof FieldDescriptor) {
				removeDatasetFromSection((FieldDescriptor)child, datasetToRemove);
			}
		}
	}
	
	// ==================================================================
	// Serialization
	// ==================================================================
	//
	public Map toMap() {
		var res = new HashMap<String, Object>();
		
		res.put("version", FORMAT_VERSION);
		res.put("rootNode", rootNode == null ? null : rootNode.toMap());
		
		return res;
	}
	
	public static DatasetSpec fromMap(Map map) {
		// A missing version entry makes unboxing in the comparison throw NullPointerException; any
		// other version raises UnsupportedOperationException.
		var version = (Integer)map.get("version");
		
		if (version == FORMAT_VERSION) {
			return new DatasetSpec(RootNode.fromMap((Map)map.get("rootNode")));
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	// ==================================================================
	// Equality
	// ==================================================================
	//
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		var other = (DatasetSpec)o;
		
		return SpecEquality.areEqual(this, other);
	}

	@Override
	public int hashCode() {
		// A constant hash stays consistent with whatever SpecEquality treats as equal.
		return 1;
	}
}

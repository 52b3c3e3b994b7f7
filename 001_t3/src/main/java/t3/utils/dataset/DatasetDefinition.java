/*
 * Describes one dataset context: a main dataset, an optional parent dataset name with the join
 * conditions that link it to that parent, and a list of join nodes for one-to-one relationships.
 * Callers add and remove relationships, list the datasets involved, ask which dataset names are
 * reachable through the joins, and convert the whole context to and from a plain map.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import t3.utils.GraphUtils;

public class DatasetDefinition {
	
	/**
	 * Fixed for the life of the context; every other dataset here is attached to it through a
	 * relationship.
	 */
	final Dataset mainDataset;

	/**
	 * Replaced wholesale by fromMap, so it is not final.
	 */
	List<JoinNode> oneToOneRelationships;
	String parentDataset;
	List<ColumnLink> joinConditions;

	/**
	 * Used for the root context, which has no parent dataset and no join conditions.
	 */
	DatasetDefinition(Dataset mainDataset) {
		this(mainDataset, null, null);
	}
	
	public DatasetDefinition(Dataset mainDataset, String parentDataset, List<ColumnLink> joinConditions) {
		oneToOneRelationships = new ArrayList<>();

		this.mainDataset = mainDataset;
		this.parentDataset = parentDataset;
		this.joinConditions = joinConditions;
	}

	public void addRelationship(Dataset dataset, String secondDatasetName, List<ColumnLink> conditions) {
		oneToOneRelationships.add(new JoinNode(dataset, secondDatasetName, conditions));
	}

	public Dataset getMainDataset() {
		return mainDataset;
	}

	public String getParentDataset() {
		return parentDataset;
	}
	
	public void setParentDataset(String parentDataset) {
		this.parentDataset = parentDataset;
	}

	public List<ColumnLink> getJoinConditions() {
		return joinConditions;
	}

	/**
	 * Read-only view, so relationships change only through addRelationship and removeRelationship.
	 */
	public List<JoinNode> getRelationships() {
		return Collections.unmodifiableList(oneToOneRelationships);
	}

	/**
	 * Duplicates collapse through Dataset equality, so a dataset joined twice appears once.
	 */
	public Set<Dataset> getAllDatasets() {
		var result = new HashSet<Dataset>();

		result.add(getMainDataset());
		result.addAll(getRelationships().stream().map(JoinNode::getDataset).collect(Collectors.toList()));

		return result;
	}

	/**
	 * Starts from the main dataset's name and passes GraphUtils.collectReachable the joins, with
	 * one function giving each join's dataset name and one giving its joined name; what counts as
	 * reachable is decided there.
	 */
	public List<String> getConnectedDatasets() {
		Set<String> start = Collections.singleton(getMainDataset().getName());

		Function<JoinNode, Set<String>> concatFrom = node -> Collections.singleton(node.getDataset().getName());
		Function<JoinNode, Set<String>> concatTo = node -> Collections.singleton(node.getJoinedDatasetName());

		return GraphUtils.collectReachable(oneToOneRelationships, concatTo, concatFrom, start);
	}

	/**
	 * Removes only the first relationship whose dataset equals the argument; later duplicates
	 * stay.
	 */
	public void removeRelationship(Dataset dataset) {
		for (var iter = oneToOneRelationships.iterator(); iter.hasNext(); ) {
			var rel = iter.next();

			if (rel.dataset.equals(dataset)) {
				iter.remove();
				return;
			}
		}
	}

	final Map toMap() {
		var map = new HashMap();

		map.put("mainDataset", mainDataset.toMap());

		map.put("parentDatasetOfJoin", parentDataset);

		// An absent condition list is written as an explicit null so fromMap can restore it as
		// null.
		if (joinConditions != null) {
			map.put("joinConditionsWithParent", joinConditions.stream()
					.map(ColumnLink::toMap)
					.collect(Collectors.toList()));
		} else {
			map.put("joinConditionsWithParent", null);
		}

		map.put("oneToOneRelationships", oneToOneRelationships.stream()
				.map(n -> n.toMap())
				.collect(Collectors.toList()));

		return map;
	}

	/**
	 * The one-argument constructor leaves joinConditions null, which is kept when the map holds no
	 * conditions; a missing oneToOneRelationships list throws NullPointerException on stream().
	 */
	static DatasetDefinition fromMap(Map map) {
		var res = new DatasetDefinition(Dataset.fromMap((Map) map.get("mainDataset")));

		res.parentDataset = (String)map.get("parentDatasetOfJoin");

		if (map.get("joinConditionsWithParent") != null) {
			res.joinConditions = ((List<Map>)map.get("joinConditionsWithParent")).stream()
					.map(ColumnLink::fromMap)
					.collect(Collectors.toList());
		}

		res.oneToOneRelationships = ((List<Map>)map.get("oneToOneRelationships"))
				.stream()
				.map(JoinNode::fromMap)
				.collect(Collectors.toList());

		return res;
	}
	
}

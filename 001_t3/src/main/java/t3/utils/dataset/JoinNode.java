package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A one-to-one join: for a row of the joined dataset (named by joinedDatasetName), the matching
 * row of this dataset is the one whose right columns equal the row's left columns.
 */
public class JoinNode {

	final Dataset dataset;
	private String joinedDatasetName;
	private final List<ColumnLink> links;

	public JoinNode(Dataset dataset, String joinedDatasetName, List<ColumnLink> links) {
		this.dataset = dataset;
		this.joinedDatasetName = joinedDatasetName;
		// A null list becomes an empty mutable list, so getLinks and toMap never see null. A list
		// that is passed in is kept as is, so changes made through getLinks change this node.
		this.links = links == null ? new ArrayList<>() : links;
	}

	public Dataset getDataset() {
		return dataset;
	}

	public String getJoinedDatasetName() {
		return joinedDatasetName;
	}

	public void setJoinedDatasetName(String joinedDatasetName) {
		this.joinedDatasetName = joinedDatasetName;
	}

	public List<ColumnLink> getLinks() {
		return links;
	}

	Map toMap() {
		var res = new HashMap<String, Object>();
		res.put("dataset", dataset.toMap());
		res.put("joinedDatasetName", joinedDatasetName);
		res.put("links", links.stream().map(ColumnLink::toMap).collect(Collectors.toList()));
		return res;
	}

	static JoinNode fromMap(Map map) {
		List<Map> links = (List<Map>) map.get("links");
		// An absent "links" entry is passed on as null, and the constructor turns it into an empty
		// list.
		return new JoinNode(Dataset.fromMap((Map) map.get("dataset")), (String) map.get("joinedDatasetName"),
				links == null ? null : links.stream().map(ColumnLink::fromMap).collect(Collectors.toList()));
	}
}

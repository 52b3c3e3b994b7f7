package t3.utils.dataset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * A section: the named fields of one object in the target documents, in order. Each entry maps a
 * field name to the node that fills it.
 */
public class FieldDescriptor extends Node {

	/**
	 * Entry order is the field order of the target documents.
	 */
	private final OrderedEntries<String, Node> entries = new OrderedEntries<>();
	private String name;
	private String alias;

	public FieldDescriptor() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Adds the field at the end, or replaces the node of an existing field in place.
	 */
	public void putField(String key, Node node) {
		if (entries.hasKey(key)) {
			// Replacing keeps the field at its position.
			entries.replace(key, key, node);
		} else {
			entries.addEntry(key, node);
		}
	}

	public boolean hasKey(String key) {
		return entries.hasKey(key);
	}

	/**
	 * The node of the field, or null.
	 */
	public Node getEntry(String key) {
		Pair<String, Node> pair = entries.findPair(key);
		// Null both for an absent key and for a field whose node is null.
		return pair == null ? null : pair.getValue();
	}

	/**
	 * Removes the field; an absent key is ignored.
	 */
	public void removeEntry(String key) {
		if (entries.hasKey(key)) {
			entries.removeKey(key);
		}
	}

	public List<String> getKeys() {
		// Keys in field order.
		return entries.stream().map(Pair::getKey).collect(Collectors.toList());
	}

	/**
	 * A copy of the entries, so callers may remove entries while walking it.
	 */
	public List<Pair<String, Node>> getEntries() {
		return entries.toList();
	}

	public int size() {
		return entries.size();
	}

	@Override
	protected void fillMap(Map result) {
		// Name and alias may be null and are stored as null.
		result.put("name", name);
		result.put("alias", alias);
		List<Map> list = new ArrayList<>();
		for (Pair<String, Node> e : entries.toList()) {
			// One map per entry with "key" and "node", in list order so field order survives; a
			// null node stays null.
			Map m = new java.util.HashMap();
			m.put("key", e.getKey());
			m.put("node", e.getValue() == null ? null : e.getValue().toMap());
			list.add(m);
		}
		result.put("entries", list);
	}

	static FieldDescriptor fromMap(Map map) {
		var res = new FieldDescriptor();
		res.name = (String) map.get("name");
		res.alias = (String) map.get("alias");
		// Missing entries give an empty section.
		List<Map> list = (List<Map>) map.get("entries");
		if (list != null) {
			for (Map m : list) {
				Map node = (Map) m.get("node");
				// Entries are added in list order, keeping the field order written by fillMap; a
				// null node map gives a null node.
				res.entries.addEntry((String) m.get("key"), node == null ? null : Node.parse(node));
			}
		}
		return res;
	}
}

/*
 * Refers to one column of a named dataset, with value equality and a plain map form; only the
 * dataset name can change, which lets a dataset rename update references in place.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FieldRef {

	/**
	 * Not final so renameDataset can point the reference at the new name.
	 */
	private String datasetName;
	private final String column;

	public FieldRef(String datasetName, String column) {
		this.datasetName = datasetName;
		this.column = column;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public String getColumn() {
		return column;
	}

	/**
	 * Keys datasetName and column are the ones fromMap reads back.
	 */
	Map toMap() {
		var res = new HashMap<>();
		res.put("datasetName", datasetName);
		res.put("column", column);
		return res;
	}

	static FieldRef fromMap(Map map) {
		return new FieldRef((String) map.get("datasetName"), (String) map.get("column"));
	}

	/**
	 * Two references are equal when both dataset name and column match, null matching null;
	 * hashCode uses the same two fields so equal references hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		var fieldRef = (FieldRef) o;

		return new EqualsBuilder()
				.append(datasetName, fieldRef.datasetName)
				.append(column, fieldRef.column)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(datasetName)
				.append(column)
				.toHashCode();
	}
}

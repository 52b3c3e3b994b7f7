/*
 * Holds the two column names of one join condition, with a map form for saving and value equality
 * over both names.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One condition of a join: a column of the left dataset equals a column of the right one. Either
 * column may still be unchosen (null).
 */
public class ColumnLink {

	private String leftColumn;
	private String rightColumn;

	public ColumnLink(String leftColumn, String rightColumn) {
		this.leftColumn = leftColumn;
		this.rightColumn = rightColumn;
	}

	public String getLeftColumn() {
		return leftColumn;
	}

	public void setLeftColumn(String leftColumn) {
		this.leftColumn = leftColumn;
	}

	public String getRightColumn() {
		return rightColumn;
	}

	public void setRightColumn(String rightColumn) {
		this.rightColumn = rightColumn;
	}

	/**
	 * Both keys are always written, with null for an unchosen column.
	 */
	Map toMap() {
		var res = new HashMap<String, Object>();
		res.put("leftColumn", leftColumn);
		res.put("rightColumn", rightColumn);
		return res;
	}

	static ColumnLink fromMap(Map map) {
		// A missing key reads back as null, i.e. an unchosen column.
		return new ColumnLink((String) map.get("leftColumn"), (String) map.get("rightColumn"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing classes means an instance of a subclass never equals a plain ColumnLink.
		if (o == null || getClass() != o.getClass()) return false;
		ColumnLink other = (ColumnLink) o;
		// Objects.equals makes two links with the same unchosen side compare equal.
		return Objects.equals(leftColumn, other.leftColumn) && Objects.equals(rightColumn, other.rightColumn);
	}

	@Override
	public int hashCode() {
		return Objects.hash(leftColumn, rightColumn);
	}
}

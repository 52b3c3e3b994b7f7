package t3.utils.export.tab;

import java.util.List;

public interface ExportTreeNode {

	/**
	 * The text that is shown for the node
	 */
	public String getLabel();


	/**
	 * The tooltip text to show (null is acceptable)
	 */
	public String getTooltip();


	/**
	 * The name of the icon to show
	 */
	public String getIconName();


	/**
	 * String detail for the node
	 */
	public String getDetail();


	/**
	 * String representing the path of the export unit
	 */
	public String getPath();


	/**
	 * The description of the format of the unit
	 */
	public String getDescription();


	/**
	 * Flag indicating whether or not this node has children
	 */
	public default boolean hasChildren() {
		// The defaults describe a leaf; nodes with children must override both hasChildren and
		// getChildren consistently.
		return false;
	}


	/**
	 * Gets the children of this node, if any
	 */
	public default List getChildren() {
		// null, not an empty list, means no children; the content provider turns it into an empty
		// array.
		return null;
	}


	/**
	 * Flag indicating whether the unit needs to reacquire a source lock
	 */
	public boolean isStale();


}

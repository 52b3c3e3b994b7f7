/*
 * Converts the three result display modes to and from lowercase property strings, and falls back
 * to TREE_VIEW for any unknown string.
 */
package t3.utils.appprops;

/**
 *  Display modes for query results, with their properties string form
 */
public enum DisplayMode {
	TREE_VIEW,
	TABLE_VIEW,
	JSON_VIEW;

	protected String toPropertiesString() {
		switch(this) {
			case TREE_VIEW:
				return "tree_view";
			case TABLE_VIEW:
				return "table_view";
			case JSON_VIEW:
				return "json_view";
		}
		return "tree_view";
	}

	protected static DisplayMode fromPropertiesString(String propertiesString) {
		// A null argument throws NullPointerException from the string switch, while any other
		// unmatched text, such as "grid_view", returns TREE_VIEW.
		switch (propertiesString) {
			case "tree_view":
				return TREE_VIEW;
			case "table_view":
				return TABLE_VIEW;
			case "json_view":
				return JSON_VIEW;
			default:
				return TREE_VIEW;
		}
	}
}

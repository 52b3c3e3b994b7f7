package t3.utils.tools.history.ui;

/**
 * The tools that keep a history and bookmarks of their queries or scripts.
 */
public enum ManagedTool {
	AGGREGATION_EDITOR("Aggregation Editor"),
	INTELLI_SHELL("IntelliShell"),
	SQL_TAB("SQL Query"),
	COLLECTION_TAB("Collection");

	/**
	 * Set once per constant; the history dialog and the tab manager show this exact text.
	 */
	private final String managerTabTitle;

	ManagedTool(String managerTabTitle) {
		this.managerTabTitle = managerTabTitle;
	}

	/** The tool's name as the history dialog and the tab manager show it. */
	public String getManagerTabTitle() {
		return managerTabTitle;
	}
}

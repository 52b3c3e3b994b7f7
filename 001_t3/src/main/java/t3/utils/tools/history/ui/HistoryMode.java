package t3.utils.tools.history.ui;

/**
 * Which list the history dialog shows first: the recent history or the bookmarks.
 */
public enum HistoryMode {
	/**
	 * Only two starting lists exist; the dialog opens on the one chosen here.
	 */
	HISTORY, BOOKMARK
}

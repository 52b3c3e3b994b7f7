package t3.utils.docsview.dialogs;

/**
 * Which documents the remove dialog starts with: those matching the search query, or the
 * selected ones.
 */
public enum RemoveScope {
    /**
     * Only the starting radio; without a selection query the dialog uses SEARCH_QUERY.
     */
    SEARCH_QUERY,
    SELECTION
}

package t3.utils.docsview.dialogs;

/**
 * Which documents the update dialog starts with: those matching the search query, or the
 * selected ones.
 */
public enum UpdateScope {
    /**
     * The dialog starts from every document the search query matches.
     */
    SEARCH_QUERY,
    /**
     * The dialog starts from the documents currently selected in the view.
     */
    SELECTION
}

package app.utils.gui;

/**
 * What a {@link FindReplaceBar} searches in: a text view that finds, selects and replaces matches.
 */
public interface SearchHost {

    /** The text the bar starts with, e.g. the current selection; empty for none. */
    String getInitialText();

    /** Told when the bar opens or closes. */
    void setBarOpen(boolean open);

    /** Shows or hides the find bar, with its replace row or without. */
    void showFindBar(boolean show, boolean replace);

    /**
     * Counts the matches of the text.
     *
     * @param restart whether the search starts afresh (the text or options changed)
     */
    int countMatches(String text, boolean caseSensitive, boolean restart);

    /** Told whether the last search found anything. */
    void setHasMatches(boolean hasMatches);

    /** Told that the last search found nothing. */
    void onNoMatches();

    /** Selects the match of that index; false when there is no such match. */
    boolean selectMatch(int index);

    /**
     * Whether the view allows replacing matches.
     */
    boolean canReplace();

    /**
     * The index counts matches as selectMatch does.
     */
    void replaceAt(int index, String replacement);

    /**
     * Replaces every match of the current search.
     */
    void replaceAll(String replacement);

    /**
     * Whether there is a text to search for.
     */
    boolean hasSearchText();

    /**
     * Moves to the next match.
     */
    void searchForward();

    /**
     * Moves to the previous match.
     */
    void searchBackward();
}

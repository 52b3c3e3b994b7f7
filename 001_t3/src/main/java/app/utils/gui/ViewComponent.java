package app.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * A view of a results panel. Views have no actions, menu items or expandable content unless they say
 * otherwise.
 */
public interface ViewComponent {

    /** Brings the view's actions up to date. */
    default void updateActions() {
    }

    /** Whether the view can be the active one of its panel. */
    default boolean canBeActive() {
        // Any view may be the active one unless it overrides this.
        return true;
    }

    /** Told whether the view is the active one of its panel. */
    default void setActive(boolean active) {
    }

    /** Whether the view's content is collapsed. */
    default boolean isCollapsed() {
        // Not collapsed unless the view overrides this.
        return false;
    }

    /** Expands or collapses the view's content (all levels or the first only). */
    default void setExpandedState(boolean expanded, boolean allLevels) {
    }

    /** Adds the view's own items to a context menu. */
    default void addMenuItems(Menu menu) {
    }

    /** Searches the find bar's text backwards or forwards, keeping the current match or moving on. */
    default void startSearch(boolean backward, boolean keepSelection) {
    }

    /** Finds and marks the matches of the pattern; returns how many there are. */
    default int findMatches(String pattern, boolean caseSensitive, boolean ignoreCase) {
        // Views without search report zero matches.
        return 0;
    }

    /** Brings the find bar's status up to date. */
    default void updateFindStatus() {
    }

    /** Selects the match of that index; false when the matches must be searched again. */
    default boolean selectMatch(int index) {
        // False by default, as there are no matches to select.
        return false;
    }

    /**
     * Nothing to clear by default.
     */
    default void clearSelection() {
    }

    default boolean isReplaceSupported() {
        // Replacing is off unless a view overrides this.
        return false;
    }

    /**
     * Opens the view's find bar; nothing by default.
     */
    default void openFind() {
    }

    /**
     * Closes the view's find bar; nothing by default.
     */
    default void closeFind() {
    }

    default boolean isFindOpen() {
        // Closed by default, in line with openFind doing nothing.
        return false;
    }

    /** The selected text, the find bar's starting text; empty for none. */
    default String getSelectionText() {
        // Empty rather than null when nothing is selected.
        return "";
    }

    /** Adds the find items to a menu. */
    default void fillFindMenu(Menu menu) {
    }

    /** Marks the matches anew (all of them, or the current one). */
    default void refreshFindResults(boolean all) {
    }

    /**
     * Takes the same flag as refreshFindResults; does nothing by default.
     */
    default void refreshAllFindResults(boolean all) {
    }

    /** Whether a search is going on: the find bar is open with a text. */
    default boolean isFindActive() {
        // Never active by default, since isFindOpen is false.
        return false;
    }
}

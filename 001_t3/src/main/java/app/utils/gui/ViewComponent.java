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
        return true;
    }

    /** Told whether the view is the active one of its panel. */
    default void setActive(boolean active) {
    }

    /** Whether the view's content is collapsed. */
    default boolean isCollapsed() {
        return false;
    }

    /** Expands or collapses the view's content (all levels or the first only). */
    default void setExpandedState(boolean expanded, boolean allLevels) {
    }

    /** Adds the view's own items to a context menu. */
    default void addMenuItems(Menu menu) {
    }
}

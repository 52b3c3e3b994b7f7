package app.utils.gui;

/**
 * The areas of an editor tab that can hold the focus.
 */
public enum GuiConstants {
    /**
     * Each constant is one focus area; there is no value for none.
     */
    TOP_LEVEL_TAB,
    RESULTS_TAB,
    STAGES
}

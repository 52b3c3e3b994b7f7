package t3.utils.gui.theming;

/**
 * Decides whether a theme rule applies to a node of the theming tree.
 */
public interface NodeMatcher {
    /**
     * Called once per rule for each themed widget.
     */
    boolean matches(ThemeNode node);
}

/*
 * Records a widget's class, its theme target and its parent node, so matchers can walk up the
 * ancestor chain by class; the widget itself is not kept.
 */
package t3.utils.gui.theming;

/**
 * A node in the theming tree.
 */
public class ThemeNode {

    private final ThemeTarget theme;
    private final ThemeNode parent;
    private final Class widgetClass;

    public ThemeNode(Object widget, ThemeTarget theme, ThemeNode parent) {
        this.widgetClass = widget.getClass();
        this.theme = theme;
        this.parent = parent;
    }

    public ThemeNode getParent() {
        return parent;
    }

    public ThemeTarget getTheme() {
        return theme;
    }

    public Class getWidgetClass() {
        return widgetClass;
    }
}

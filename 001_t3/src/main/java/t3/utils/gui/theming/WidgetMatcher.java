/*
 * Tests a theme node by class: the node's widget class must fit targetClass and some ancestor's
 * class must fit ancestorClass, a null class skipping that check.
 */
package t3.utils.gui.theming;

class WidgetMatcher implements NodeMatcher {
    final Class targetClass;
    final Class ancestorClass;
    final Theme theme;

    WidgetMatcher(Theme theme, Class targetClass, Class parentClass) {
        this.theme = theme;
        this.targetClass = targetClass;
        this.ancestorClass = parentClass;
    }

    @Override
    public boolean matches(ThemeNode node) {
        if (targetClass != null && !targetClass.isAssignableFrom(node.getWidgetClass())) {
            return false;
        }
        if (ancestorClass != null) {
            ThemeNode parent = node.getParent();
            // The search starts at the parent, so the node itself never satisfies the ancestor
            // check.
            while (parent != null && !ancestorClass.isAssignableFrom(parent.getWidgetClass())) {
                parent = parent.getParent();
            }
            if (parent == null) {
                return false;
            }
        }
        return true;
    }
}

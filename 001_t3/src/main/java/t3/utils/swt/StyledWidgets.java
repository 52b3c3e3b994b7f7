/*
 * Exposes createWidget of WidgetFactory.tree as a Creator constant. The tree receiver is bound
 * once, when the class initializes.
 */
package t3.utils.swt;

import t3.utils.swtutil.WidgetFactories;
import t3.utils.widgets.WidgetFactory;

/**
 * Creators of themed widgets.
 */
public final class StyledWidgets {

    public static final WidgetFactories.Creator TREE = WidgetFactory.tree::createWidget;

    private StyledWidgets() {
    }
}

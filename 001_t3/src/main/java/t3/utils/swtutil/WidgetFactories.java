package t3.utils.swtutil;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.WidgetFactory;

/**
 * Shorter names for the shared {@link WidgetFactory} instances.
 */
public final class WidgetFactories {

    /** Creates a widget in a parent. */
    public interface Creator {
        Widget create(Composite parent);
    }

    public static final WidgetFactory TABLE = WidgetFactory.plainTable;
    public static final WidgetFactory TEXT = WidgetFactory.bareTreeFactory;
    /**
     * Method references: no widget is created now, and each call creates a new one through the
     * shared factory.
     */
    public static final Creator tableFactory = WidgetFactory.plainTable::createWidget;
    public static final Creator treeFactory = WidgetFactory.tree::createWidget;

    private WidgetFactories() {
    }
}

package t3.utils.gui.theming;

import java.util.function.Predicate;

import org.eclipse.swt.widgets.Control;

/**
 * Accepts a widget whose class and those of its direct parents match the given path: the last class
 * is the widget's own, the one before it its parent's, and so on.
 */
public class WidgetPathPredicate implements Predicate<Object> {

    private final Class<?>[] path;

    public WidgetPathPredicate(Class<?>... path) {
        this.path = path;
    }

    @Override
    public boolean test(Object widget) {
        Object current = widget;
        // Walks the path backwards, one parent per step, so only as many ancestors as there are
        // classes are checked. An empty path accepts anything, even null.
        for (int i = path.length - 1; i >= 0; i--) {
            if (current == null || !path[i].isInstance(current)) {
                return false;
            }
            // A non-Control has no parent here, so any further class in the path fails.
            current = current instanceof Control ? ((Control) current).getParent() : null;
        }
        return true;
    }
}

package t3.utils.al.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.MouseListener;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Creates the mouse listener for each tab folder of a {@link DockManager}.
 */
public interface MouseListenerFactory extends Function<EditorContext, MouseListener> {
}

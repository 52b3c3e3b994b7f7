package t3.utils.al.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.PaintListener;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Creates the paint listener for each tab folder of a {@link DockManager}.
 */
public interface PaintListenerFactory extends Function<EditorContext, PaintListener> {
}

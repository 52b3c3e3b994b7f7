package t3.utils.al.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.FocusListener;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Creates the focus listener for each tab folder of a {@link DockManager}.
 */
public interface FocusListenerFactory extends Function<EditorContext, FocusListener> {
}

package t3.utils.al.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.SelectionListener;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Creates the selection listener for each tab folder of a {@link DockManager}.
 */
public interface SelectionListenerFactory extends Function<EditorContext, SelectionListener> {
}

package t3.utils.al.tabs;

import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Listener;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Creates the event type and listener for each tab folder of a {@link DockManager}.
 */
public interface EventListenerFactory extends Function<EditorContext, Pair<Integer, Listener>> {
}

package t3.utils.al.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.ShellListener;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Creates the shell listener for each tab folder of a {@link DockManager}.
 */
public interface ShellListenerFactory extends Function<EditorContext, ShellListener> {
}

package t3.utils.al.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.DisposeListener;

import t3.utils.swt.dock.DockItem;

/**
 * Creates the dispose listener for every new tab item of a {@link DockManager}.
 */
public interface TabDisposeListenerFactory extends Function<DockItem, DisposeListener> {
}

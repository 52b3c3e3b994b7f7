package t3.utils.al.tabs;

import java.util.function.Consumer;

import t3.utils.swt.dock.DockItem;

/**
 * Applied to every new tab item of a {@link DockManager}.
 */
public interface TabItemFactory extends Consumer<DockItem> {
}

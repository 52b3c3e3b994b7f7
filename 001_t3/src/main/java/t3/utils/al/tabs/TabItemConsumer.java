/*
 * A raw BiConsumer whose untyped accept casts both arguments to DockItem and forwards them to the
 * typed accept.
 */
package t3.utils.al.tabs;

import java.util.function.BiConsumer;
import t3.utils.swt.dock.DockItem;

public interface TabItemConsumer extends BiConsumer {
    void accept(DockItem selectedTab, DockItem lastTab);

    @Override
    default void accept(Object selectedTab, Object lastTab) {
        accept((DockItem)selectedTab, (DockItem)lastTab);
    }
}

package t3.utils.al.tabs;

import java.util.function.Consumer;

import t3.utils.widgets.ResizablePanel;

/**
 * Disposes a sash of a {@link DockManager} that has no live children left.
 */
class ItemDisposer implements Consumer<ResizablePanel> {
	final DockManager manager;

	ItemDisposer(DockManager manager) {
		this.manager = manager;
	}

	@Override
	public void accept(ResizablePanel sash) {
		// Only disposes the sash. Whether it still has live children is the caller's concern.
		sash.dispose();
	}
}

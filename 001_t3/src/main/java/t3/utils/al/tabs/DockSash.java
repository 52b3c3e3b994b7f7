package t3.utils.al.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.ResizablePanel;

/**
 * A sash of a {@link DockManager} layout, holding tab folders or further sashes.
 */
class DockSash extends ResizablePanel {

	/**
	 * Only this package can create sashes. The style is passed through unchanged.
	 */
	DockSash(Composite parent, int style) {
		super(parent, style);
	}
}

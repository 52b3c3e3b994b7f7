package t3.utils.al.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.actions.AppWindow;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * A folder that gains focus makes its selected tab the active tab of its manager.
 */
class TabFocusListener extends FocusAdapter {
	final DockManager manager;

	TabFocusListener(DockManager manager) {
		this.manager = manager;
	}

	@Override
	public void focusGained(FocusEvent e) {
		DockItem selected = ((EditorContext) e.widget).getSelectedTab();
		if (selected != null) {
			manager.setActiveTab(selected);
		}
		AppWindow.current().updateActions(manager);
	}
}

package t3.utils.al.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.actions.AppWindow;
import t3.utils.gui.notification.MessageReporter;
import t3.utils.swt.dock.DockItem;

/**
 * A tab selected in a folder becomes the active tab of its manager; its content is activated and
 * the window's actions follow it.
 */
class TabActivateListener extends SelectionAdapter {
	final DockManager manager;
	final Shell shell;

	TabActivateListener(DockManager manager, Shell shell) {
		this.manager = manager;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!(e.item instanceof DockItem) || shell.isDisposed()) {
			return;
		}
		DockItem tab = (DockItem) e.item;
		manager.setActiveTab(tab);
		MessageReporter.INSTANCE.closeStack(shell);
		ComposablePanel content = tab.getContent();
		if (content != null && !content.isDisposed()) {
			content.onActivate();
		}
		AppWindow.current().updateActions(manager);
		manager.onTabChanged(tab);
	}
}

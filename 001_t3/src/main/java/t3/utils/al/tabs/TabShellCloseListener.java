package t3.utils.al.tabs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import t3.eldanex.actions.AppWindow;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Follows the shell of a folder: when it is activated the window's actions follow its manager,
 * and when it closes the manager's state is saved.
 */
class TabShellCloseListener extends ShellAdapter {
	final DockManager manager;
	final EditorContext folder;

	TabShellCloseListener(DockManager manager, EditorContext folder) {
		this.manager = manager;
		this.folder = folder;
	}

	@Override
	public void shellActivated(ShellEvent e) {
		if (!folder.isDisposed()) {
			AppWindow.current().updateActions(folder.getGroup());
		}
	}

	@Override
	public void shellClosed(ShellEvent e) {
		manager.persistState();
	}
}

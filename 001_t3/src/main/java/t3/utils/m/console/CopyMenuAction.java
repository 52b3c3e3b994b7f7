package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item of the editor. Copies the selection.
 */
class CopyMenuAction extends SelectionAdapter {
	final ConsoleModel console;

	CopyMenuAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The widget is looked up on each click, not kept in a field.
		console.copyText(console.getViewer().getTextWidget());
	}
}

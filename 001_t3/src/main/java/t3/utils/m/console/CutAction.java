package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item of the editor. Cuts the selection.
 */
class CutAction extends SelectionAdapter {
	final ConsoleModel console;

	CutAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The widget is looked up on each click, not kept in a field.
		console.cutText(console.getViewer().getTextWidget());
	}
}

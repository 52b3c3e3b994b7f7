package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item of the editor. Pastes the clipboard into the editor.
 */
class CopyAction extends SelectionAdapter {
	final ConsoleModel console;

	CopyAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// This item pastes; copying is the job of CopyMenuAction.
		console.pasteText(console.getViewer().getTextWidget());
	}
}

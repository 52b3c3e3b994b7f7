package t3.utils.m.console;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item of the editor. Opens the completion proposals.
 */
class AutoCompleteAction extends SelectionAdapter {
	final ConsoleModel console;

	AutoCompleteAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Shows the completion proposals for the current caret position of the viewer.
		console.getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
	}
}

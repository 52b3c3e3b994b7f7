package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button of the editor demo: puts a separator at each "()" of the text.
 */
class SampleButtonAction extends SelectionAdapter {
	final ConsoleModel console;

	SampleButtonAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every click searches the current text again.
		console.setSeparators(console.findAll("()", true));
	}
}

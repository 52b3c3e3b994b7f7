/*
 * Each time the view gains focus, the tab's appWindow runs its completion callback.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ViewFocusListener extends FocusAdapter {

	ViewFocusListener(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	@Override
	public void focusGained(FocusEvent e) {
		outer.tab.appWindow.runCompletionCallback();
	}
}

/*
 * Each selection in the source combo makes the options page recompute its sample mode and which
 * controls are enabled.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SourceSelectionListener extends SelectionAdapter {
	
	SourceSelectionListener(AnalysisOptionsPage page) {
		this.page = page;
	}

	final AnalysisOptionsPage page;

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.updateEnabledState();
	}
}

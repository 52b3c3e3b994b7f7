package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A changed selection in the tree changes which actions apply, so the host updates its layout of
 * actions.
 */
class TreeSelectionListener extends SelectionAdapter {
	final DocumentTreeView view;
	final ResultsViewHost actions;

	TreeSelectionListener(DocumentTreeView view, ResultsViewHost actions) {
		this.view = view;
		this.actions = actions;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Selection events can arrive while the view is not accessible; the actions are then left
		// as they are.
		if (!view.isAccessible()) {
			return;
		}
		actions.updateSelectionStatus();
	}
}

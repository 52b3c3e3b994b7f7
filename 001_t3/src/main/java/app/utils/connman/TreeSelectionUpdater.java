/*
 * After each tree selection change, refreshes the dialog's buttons and passes whether anything is
 * selected now, which is also the record flag for updateButtons.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

class TreeSelectionUpdater extends SelectionAdapter {

	final Tree tree;
	final ConnectionDialogBase dialog;

	TreeSelectionUpdater(final ConnectionDialogBase dialog, final Tree tree) {
		this.dialog = dialog;
		this.tree = tree;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.updateButtons(tree.getSelectionCount() > 0);
	}
}

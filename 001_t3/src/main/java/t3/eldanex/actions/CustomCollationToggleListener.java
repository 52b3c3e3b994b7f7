/*
 * Applies a checkbox click to the owning composite. It copies the checkbox state into
 * useCustomCollation and enables or disables only the option combos. It then fires a state change
 * and notifies change listeners with the validated document.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

class CustomCollationToggleListener extends SelectionAdapter {

	final CollationOptionsComposite owner;

	CustomCollationToggleListener(CollationOptionsComposite owner) {
		this.owner = owner;
	}

	@Override
    public void widgetSelected(final SelectionEvent e) {
		// getSelection on a disposed SWT widget throws, so a late event is ignored.
		if (owner.useCollationButton.isDisposed())
		{
			return;
		}

		owner.useCustomCollation = owner.useCollationButton.getSelection();

		for (Control grandchild : owner.optionsComposite.getChildren()) {
			if (grandchild instanceof Combo) {
				grandchild.setEnabled(owner.useCustomCollation);
			}
		}

		owner.fireStateChanged();
		owner.notifyChangeListeners();
	}
}

package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the owning composite's focus callback whenever the custom-collation checkbox is selected,
 * next to the separate toggle listener on that checkbox.
 */
class CollationSelectionListener extends SelectionAdapter {

	final CollationOptionsComposite owner;

	CollationSelectionListener(CollationOptionsComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.runOverallFocus();
	}
}

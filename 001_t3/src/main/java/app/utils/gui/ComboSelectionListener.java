/*
 * Vetoes a user's combo choice when any of the owning viewer's filters rejects the chosen item;
 * otherwise it records the new index and passes the selected item to the owner's listeners.
 */
package app.utils.gui;

import java.util.function.Predicate;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

	final ContentViewer<?>    owner;

	ComboSelectionListener(ContentViewer owner) {
		this.owner = owner;
	}

    @Override
	public void widgetSelected(final SelectionEvent event) {
		Object item = owner.items.get(owner.combo.getSelectionIndex());

		for (Predicate<Object> filter : owner.filters) {
			if (!filter.test(item)) {
				// Puts the combo back on the last accepted index, so the combo and selectedIndex
				// agree again.
				owner.combo.select(owner.selectedIndex);
				event.doit = false;
				return;
			}
		}

		owner.selectedIndex = owner.combo.getSelectionIndex();
		owner.notifyListeners(owner.getSelectedItem());
	}

} //class ComboSelectionListener

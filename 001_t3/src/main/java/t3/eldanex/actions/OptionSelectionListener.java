/*
 * Writes one combo's selection into the owning composite's collationDocument: the selected label
 * is looked up in the option map, and a null or empty value removes the key while any other value
 * is stored.
 */
package t3.eldanex.actions;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class OptionSelectionListener extends SelectionAdapter {

	final Combo                    combo;
	final Map                      options;
	final String                   key;
	final CollationOptionsComposite owner;

	OptionSelectionListener(CollationOptionsComposite owner, Combo combo, Map options, String key) {
		this.owner = owner;
		this.combo = combo;
		this.options = options;
		this.key = key;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		if (combo.isDisposed()) {
			return;
		}

		// Needs an item selected; the refresh runnable in addCombo always selects one before
		// calling here.
		final int i = combo.getSelectionIndex();
		final String selectedOption = combo.getItems()[i];
		final Object selectedValue = options.get(selectedOption);

		if (null == selectedValue || "".equals(selectedValue)) {
			owner.collationDocument.remove(key);
		} else {
			owner.collationDocument.put(key, selectedValue);
		}

		// A null event marks a programmatic refresh, which skips the notification.
		if (e != null) {
			owner.notifyChangeListeners();
		}
	}
}

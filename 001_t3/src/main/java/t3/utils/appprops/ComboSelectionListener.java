package t3.utils.appprops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Saves the index of the selected item in the Combo to the properties settings with every selection.
 */
class ComboSelectionListener extends SelectionAdapter {

  final String key;
  final Combo combo;
  final SettingsMap store;

  ComboSelectionListener(SettingsMap store, String key, Combo combo) {
    this.store = store;
    this.key = key;
    this.combo = combo;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Stores the index rather than the item text, and -1 when nothing is selected; reordering the
    // items changes what saved values mean.
    store.putInt(key, combo.getSelectionIndex());
  }
}

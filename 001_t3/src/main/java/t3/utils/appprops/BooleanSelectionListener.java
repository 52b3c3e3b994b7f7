package t3.utils.appprops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Saves the Boolean the checkbox is set to into the properties settings 
 */
class BooleanSelectionListener extends SelectionAdapter {

  final String key;
  final Button checkbox;
  final SettingsMap store;

  BooleanSelectionListener(SettingsMap store, String key, Button checkbox) {
    this.store = store;
    this.key = key;
    this.checkbox = checkbox;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Reads the checkbox state when the event fires, so the stored value follows the widget after
    // every click.
    store.putBoolean(key, checkbox.getSelection());
  }
}

package t3.utils.appprops;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Saves the text in the text widget to the properties settings with every edit on the text.
 */
class TextModifyListener implements ModifyListener {

  final String key;
  final Text textField;
  final SettingsMap store;

  TextModifyListener(SettingsMap store, String key, Text textField) {
    this.store = store;
    this.key = key;
    this.textField = textField;
  }

  @Override
  public void modifyText(ModifyEvent e) {
    // Called on every change, including programmatic ones, so each intermediate text is stored,
    // and a cleared field as an empty string.
    store.put(key, textField.getText());
  }
}

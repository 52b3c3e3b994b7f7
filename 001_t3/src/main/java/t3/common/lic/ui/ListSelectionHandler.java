/*
 * Relays each list selection to the about dialog, which raises the matching detail panel.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListSelectionHandler extends SelectionAdapter {
  final AboutDialogs dialog;

  ListSelectionHandler(final AboutDialogs dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    dialog.updateSelectedPanel();
  }
}

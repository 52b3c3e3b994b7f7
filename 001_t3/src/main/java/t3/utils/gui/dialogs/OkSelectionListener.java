package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OkSelectionListener extends SelectionAdapter {
  final FieldSelectionDialog dialog;

  OkSelectionListener(FieldSelectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent theEvent) {
    // The OK button goes through the same accept path as Enter and double click.
    dialog.acceptSelection();
  }
}

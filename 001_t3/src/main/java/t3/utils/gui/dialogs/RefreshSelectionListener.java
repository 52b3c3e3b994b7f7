package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  final FieldSelectionDialog dialog;

  RefreshSelectionListener(FieldSelectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent theEvent) {
    dialog.refresh();
  }
}

/*
 * Keeps the dialog's newSelected flag in step with the tab folder, true only while the new-dataset
 * tab is selected.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
  final DatasetChoiceDialog dialog;

  TabSelectionListener(DatasetChoiceDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.newSelected = (dialog.tabFolder.getSelection() == dialog.newTab);
  }
}

/*
 * Keeps the array-limit text field enabled only while the limit-arrays checkbox is ticked, then
 * refreshes the panel so its output follows the new setting.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disables arrayLimitText if limitArraysCheckbox is deselected
 *
 */
class CheckboxEnableListener extends SelectionAdapter
{
  final MigrationFromSqlUnitTab panel;

  CheckboxEnableListener(MigrationFromSqlUnitTab panel)
  {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The field's enabled state copies the checkbox state directly: unticked disables it, ticked
    // enables it.
    panel.arrayLimitText.setEnabled(panel.limitArraysCheckbox.getSelection());
    panel.refresh();
  }
}

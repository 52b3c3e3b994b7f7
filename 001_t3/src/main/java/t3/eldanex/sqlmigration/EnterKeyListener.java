/*
 * Reacts to Enter in the array-limit field by parsing the field as an integer, with 0 as the
 * default, and then refreshing the panel.
 */
package t3.eldanex.sqlmigration;

import t3.utils.validation.IntegerFieldParser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;


class EnterKeyListener extends KeyAdapter
{

  final MigrationFromSqlUnitTab panel;

  EnterKeyListener(MigrationFromSqlUnitTab panel)
  {
    this.panel = panel;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    // Both the main Enter key and keypad Enter are accepted; other keys do nothing.
    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
    {
      IntegerFieldParser.parseIntOrDefault(panel.arrayLimitText, 0);
      panel.refresh();
    }
  }

}

package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldName;

/**
 * Copies the name of the selected field of the status view to the clipboard.
 */
class CopyFieldNameAction extends SelectionAdapter
{
  final ServerStatusTabBase tab;

  CopyFieldNameAction(ServerStatusTabBase tab)
  {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // FieldName.FIELD_NAME makes the tab copy only the field's name, not its value.
    tab.copySelection(FieldName.FIELD_NAME);
  }
}

package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldName;

/**
 * Copies the selected value of the status view to the clipboard.
 */
class CopyValueAction extends SelectionAdapter
{
  final ServerStatusTabBase tab;

  CopyValueAction(ServerStatusTabBase tab)
  {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // FieldName.VALUE makes the tab copy the selected value rather than the field's name.
    tab.copySelection(FieldName.VALUE);
  }
}

package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldName;

/**
 * Copies the selected value as plain text of the status view to the clipboard.
 */
class CopyValueAsTextAction extends SelectionAdapter
{
  final ServerStatusTabBase tab;

  CopyValueAsTextAction(ServerStatusTabBase tab)
  {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // FieldName.VALUE_AS_TEXT makes the tab copy the value rendered as plain text.
    tab.copySelection(FieldName.VALUE_AS_TEXT);
  }
}

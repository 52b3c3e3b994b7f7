package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldName;

/**
 * Copies the selected documents of the status view to the clipboard.
 */
class CopySelectedDocumentsAction extends SelectionAdapter
{
  final ServerStatusTabBase tab;

  CopySelectedDocumentsAction(ServerStatusTabBase tab)
  {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Passes FieldName.FIELD; the tab decides which text of the selection goes to the clipboard.
    tab.copySelection(FieldName.FIELD);
  }
}

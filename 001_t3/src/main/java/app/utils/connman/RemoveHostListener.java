/*
 * Removes the hosts selected in the host viewer from the dialog's host list and refreshes the
 * viewer; with nothing selected it does nothing.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveHostListener extends SelectionAdapter {

  final ConnectionDialog view;

  RemoveHostListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    IStructuredSelection selected = (IStructuredSelection) view.hostViewer.getSelection();
    if (!selected.isEmpty()) {
      // removeAll drops every list entry that equals a selected one, so duplicates of a selected
      // host are removed as well.
      view.hostList.removeAll(selected.toList());
      view.hostViewer.refresh();
    }
  }
}

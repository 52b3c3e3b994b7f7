/*
 * Removes the members selected in the member viewer from the dialog's member list and refreshes
 * the viewer; with nothing selected it does nothing.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMemberListener extends SelectionAdapter {

  final ConnectionDialog view;

  RemoveMemberListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    IStructuredSelection selected = (IStructuredSelection) view.memberViewer.getSelection();
    if (!selected.isEmpty()) {
      // removeAll drops every list entry that equals a selected one, so duplicates of a selected
      // member are removed as well.
      view.memberList.removeAll(selected.toList());
      view.memberViewer.refresh();
    }
  }
}

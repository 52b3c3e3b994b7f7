/*
 * Handles the add-member button: it opens a HostPortDialog filled from the current member
 * selection, and on OK it appends the entered server to the member list and selects it.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.DBServerDescription;

class AddMemberListener extends SelectionAdapter {

  final ConnectionDialog view;

  AddMemberListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    HostPortDialog dlg = new HostPortDialog(view.getShell());
    dlg.setTitle("Add New Member");

    IStructuredSelection selected = (IStructuredSelection) view.memberViewer.getSelection();
    if (!selected.isEmpty()) {
      dlg.setAddress((DBServerDescription) selected.getFirstElement());
    } else dlg.setAddress(new DBServerDescription());

    if (Window.OK == dlg.open()) {
      DBServerDescription newServer = dlg.getAddress();
      if (null != newServer) {
        view.addMember(newServer);
        // The viewer is refreshed before the selection is set, so that the new entry is shown and
        // the selection can land on it.
        view.memberViewer.refresh();
        view.memberViewer.setSelection(new StructuredSelection(newServer));
      }
    }
  }
}

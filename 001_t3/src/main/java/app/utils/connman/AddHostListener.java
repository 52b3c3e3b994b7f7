/*
 * Handles the add-host button: it opens a HostPortDialog filled from the current host selection,
 * and on OK it appends the entered server to the dialog's host list and selects it.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.DBServerDescription;

class AddHostListener extends SelectionAdapter {

  final ConnectionDialog view;

  AddHostListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    HostPortDialog dlg = new HostPortDialog(view.getShell());
    dlg.setTitle("Add New Host");

    // With an entry selected, the dialog starts from the first selected host. With nothing
    // selected, it starts from a fresh description with localhost and port 27017.
    IStructuredSelection selected = (IStructuredSelection) view.hostViewer.getSelection();
    if (!selected.isEmpty()) {
      dlg.setAddress((DBServerDescription) selected.getFirstElement());
    } else dlg.setAddress(new DBServerDescription());

    if (Window.OK == dlg.open()) {
      DBServerDescription newServer = dlg.getAddress();
      if (null != newServer) {
        view.addHost(newServer);
        view.hostViewer.refresh();
        view.hostViewer.setSelection(new StructuredSelection(newServer));
      }
    }
  }
}

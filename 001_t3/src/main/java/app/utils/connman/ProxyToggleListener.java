/*
 * Reacts to the proxy checkbox by updating the dialog's proxy controls to its new state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProxyToggleListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ProxyToggleListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.updateProxyControls(dialog.proxyCheckbox.getSelection());
    // The panel state is recomputed here as well, so turning the proxy off also disables the
    // custom panel even while custom proxy stays checked.
    dialog.customProxyPanel.setEnabled(dialog.customProxyCheckbox.getSelection() && dialog.proxyCheckbox.getSelection());
  }
}

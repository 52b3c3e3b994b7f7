/*
 * Enables the custom proxy panel only when both the custom proxy and the proxy checkboxes are
 * checked. Clearing either one disables the panel.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProxyEnableListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  ProxyEnableListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.customProxyPanel.setEnabled(dialog.customProxyCheckbox.getSelection() && dialog.proxyCheckbox.getSelection());
  }
}

/*
 * SSH panel that, after its own enabled state is updated, re-syncs the dialog's proxy controls
 * with the proxy checkbox so the two stay consistent.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ssh.SshPanel;

class SelectionAwareComposite extends SshPanel {

  final ConnectionDialog dialog;

  SelectionAwareComposite(ConnectionDialog dialog, Composite parent) {
    super(parent);
    this.dialog = dialog;
  }

  @Override
  protected void updateEnabledState(boolean enabled) {
    super.updateEnabledState(enabled);
    dialog.updateProxyControls(dialog.proxyCheckbox.getSelection());
  }
}

/*
 * Label whose enabled state is shown by swapping the dialog's info icon between the normal icon
 * and a disabled image.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class InfoLabel extends Label {

  final ConnectionDialog dialog;

  InfoLabel(ConnectionDialog dialog, Composite parent, int style) {
    super(parent, style);
    this.dialog = dialog;
  }

  // allows subclassing an SWT widget
  @Override
  protected void checkSubclass() {}

  /**
   * Only the image changes here. The call does not reach Label's own setEnabled, so the widget's
   * enabled flag is left as it was.
   */
  @Override
  public void setEnabled(boolean enabled) {
    dialog.infoIconLabel.setImage(enabled ? IconRegistry.getIcon(IconKey.Info) : dialog.disabledInfoImage);
  }
}

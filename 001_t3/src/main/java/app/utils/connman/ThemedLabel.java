/*
 * Label that shows its enabled state through its text colour only.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

class ThemedLabel extends Label {

  final ConnectionDialog dialog;

  ThemedLabel(ConnectionDialog dialog, Composite parent, int style) {
    super(parent, style);
    this.dialog = dialog;
  }

  // allows subclassing an SWT widget
  @Override
  protected void checkSubclass() {}

  @Override
  public void setEnabled(boolean enabled) {
    if(enabled) {
      // Enabled text uses the theme's text colour under a dark theme and the dialog's default
      // label colour otherwise, while disabled text is system gray. Label's own setEnabled is not
      // called.
      setForeground(ThemeManager.instance.isDarkTheme() ? Theme.getColor("text") : dialog.defaultLabelForeground);
    }
    else {
      setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
    }
  }
}

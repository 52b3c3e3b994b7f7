/*
 * Records on the view which tab area last gained keyboard focus, using the tab value given when
 * the listener was created.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class FocusTabListener extends FocusAdapter {
  final GuiConstants tab;
  final IntelliShellComposite view;

  FocusTabListener(IntelliShellComposite view, GuiConstants tab) {
    this.view = view;
    this.tab = tab;
  }

  @Override
  public void focusGained(FocusEvent event) {
    view.focusArea = tab;
  }
}

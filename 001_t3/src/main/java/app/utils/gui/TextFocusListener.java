/*
 * Closes a popup shell when its text widget loses focus. It hides the shell at once, then disposes
 * it 100 ms later through timerExec on the parent shell's display.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Catches if the  focus is lost.
 */
class TextFocusListener
extends FocusAdapter
{
  final Shell popupShell;
  final Shell parentShell;

  TextFocusListener(Shell popupShell, Shell parentShell)
  {
    this.popupShell = popupShell;
    this.parentShell = parentShell;
  }

  public void focusLost(FocusEvent e)
  {
    // Other listeners may already have disposed the popup, in which case nothing is done.
    if(popupShell.isDisposed()) return;
      
    popupShell.setVisible(false);
    Display display = parentShell.getDisplay();
    final Shell ps = popupShell;
    display.timerExec(100,()->ps.dispose());
  }
}

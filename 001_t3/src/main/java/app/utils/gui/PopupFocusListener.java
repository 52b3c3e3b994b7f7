/*
 * Closes a popup shell once it loses keyboard focus. It hides the shell at once, then disposes it
 * 100 ms later through timerExec on the parent shell's display.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Catches if the  focus is lost.
 */
class PopupFocusListener
extends FocusAdapter
{
  final Shell popupShell;
  final Shell parentShell;

  PopupFocusListener(Shell popupShell, Shell parentShell)
  {
    this.popupShell = popupShell;
    this.parentShell = parentShell;
  }

  public void focusLost(FocusEvent e)
  {
    // Several listeners can fire for one popup, so a shell that is already disposed is left alone.
    if(popupShell.isDisposed()) return;
    
    popupShell.setVisible(false);
    Display display = parentShell.getDisplay();
    final Shell ps = popupShell;
    display.timerExec(100,()->ps.dispose());
  }
}

/*
 * Closes a popup shell when it is clicked. It hides the shell immediately, then disposes it 100 ms
 * later through timerExec on the parent shell's display.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Hides and disposes the popup when it is clicked.
 */
class PopupMouseListener
extends MouseAdapter
{
  final Shell popupShell;
  final Shell parentShell;
  
  PopupMouseListener(Shell popupShell, Shell parentShell)
  {
    this.popupShell = popupShell;
    this.parentShell = parentShell;
  }

  public void mouseDown(MouseEvent e)
  {   
    // Several listeners watch the same popup, so an already disposed shell is skipped.
    if(popupShell.isDisposed()) return;
      
    popupShell.setVisible(false);
    Display display = parentShell.getDisplay();
    final Shell ps = popupShell;
    display.timerExec(100,()->ps.dispose());
  }
}

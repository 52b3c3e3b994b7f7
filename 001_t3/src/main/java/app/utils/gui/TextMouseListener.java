/*
 * Closes a popup shell when its text is clicked. It hides the shell immediately, then disposes it
 * 100 ms later through timerExec on the parent shell's display.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Hides and disposes the popup when its text is clicked.
 */
class TextMouseListener
extends MouseAdapter
{
  final Shell popupShell;
  final Shell parentShell;
  
  TextMouseListener(Shell popupShell, Shell parentShell)
  {
    this.popupShell = popupShell;
    this.parentShell = parentShell;
  }

  public void mouseDown(MouseEvent e)
  {   
    // Another listener may have disposed the popup first, so a disposed shell is skipped.
    if(popupShell.isDisposed()) return;
    
    popupShell.setVisible(false);
    Display display = parentShell.getDisplay();
    final Shell ps = popupShell;
    display.timerExec(100,()->ps.dispose());
  }
}

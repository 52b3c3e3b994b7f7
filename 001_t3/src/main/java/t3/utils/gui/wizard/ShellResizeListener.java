/*
 * Sets the dialog's userResized flag on every shell Resize event, so that later refits keep a
 * larger current size.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ShellResizeListener implements Listener
{
   final AppWizardDialog dialog;

   ShellResizeListener(final AppWizardDialog dialog)
   {
      this.dialog = dialog;
   }

   @Override
   public void handleEvent(final Event event)
   {
      dialog.userResized = true;
   }
}

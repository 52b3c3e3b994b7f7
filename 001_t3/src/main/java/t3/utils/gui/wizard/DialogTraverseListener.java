/*
 * Cancels Return-key traversal in the wizard page area while the dialog's tabTraversalBlocked flag
 * is set, unless the MOD1 modifier key is held down.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class DialogTraverseListener implements TraverseListener
{
   final AppWizardDialog dialog;

   DialogTraverseListener(final AppWizardDialog dialog)
   {
      this.dialog = dialog;
   }

   @Override
   public void keyTraversed(final TraverseEvent e)
   {
      if(dialog.tabTraversalBlocked && SWT.TRAVERSE_RETURN == e.detail
         && (SWT.MOD1 & e.stateMask) == 0) e.doit = false;
   }
}

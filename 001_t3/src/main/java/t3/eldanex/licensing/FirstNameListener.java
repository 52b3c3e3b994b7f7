/*
 * Re-checks the trial reactivation dialog's OK button after each edit of the first name field, so
 * the button follows the current text.
 */
package t3.eldanex.licensing;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class FirstNameListener implements ModifyListener
{
    final TrialReactivationDialog dialog;

    FirstNameListener(TrialReactivationDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void modifyText(ModifyEvent event)
    {
        dialog.updateOkButtonState();
    }
    
}

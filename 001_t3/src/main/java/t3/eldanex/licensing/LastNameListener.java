/*
 * Re-checks the trial reactivation dialog's OK button after each edit of the last name field, so
 * the button follows the current text.
 */
package t3.eldanex.licensing;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class LastNameListener implements ModifyListener
{
    final TrialReactivationDialog dialog;

    LastNameListener(TrialReactivationDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void modifyText(ModifyEvent event)
    {
        dialog.updateOkButtonState();
    }
    
}

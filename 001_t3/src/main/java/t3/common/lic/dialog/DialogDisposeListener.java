/*
 * Frees the bold font that NonCommercialDialog creates once the dialog's shell is disposed; the
 * checks skip a font that was never created or is already freed.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DialogDisposeListener implements DisposeListener {
    final NonCommercialDialog dialog;

    DialogDisposeListener(NonCommercialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        if (dialog.font != null && !dialog.font.isDisposed()) {
            dialog.font.dispose();
        }
    }
}

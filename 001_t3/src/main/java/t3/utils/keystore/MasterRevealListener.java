/*
 * Toggles whether the MasterPasswordDialog's password field shows its text, and swaps the button
 * icon to match; the dialog supplies the field and its platform mask character.
 */
package t3.utils.keystore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class MasterRevealListener extends SelectionAdapter {
    final ToolItem revealItem;
    final MasterPasswordDialog dialog;

    MasterRevealListener(MasterPasswordDialog dialog, ToolItem revealItem) {
        this.dialog = dialog;
        this.revealItem = revealItem;
    }


    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // An echo char of '\0' means the text is visible, so this click masks it again. The icon
        // always names what the next click will do, e.g. visible text gets the HidePassword icon.
        if (dialog.passwordField.getEchoChar() == '\0') {
            dialog.passwordField.setEchoChar(dialog.maskChar);
            revealItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
        } else {
            dialog.passwordField.setEchoChar('\0');
            revealItem.setImage(IconRegistry.getIcon(IconKey.HidePassword));
        }
    }
}

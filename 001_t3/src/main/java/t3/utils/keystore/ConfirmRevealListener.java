/*
 * Toggles whether the confirm field of a PasswordEntryPanel shows its text, and swaps the button
 * icon to match; the panel supplies the field and its platform mask character.
 */
package t3.utils.keystore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ConfirmRevealListener extends SelectionAdapter {
    final ToolItem revealItem;
    final PasswordEntryPanel panel;

    ConfirmRevealListener(PasswordEntryPanel panel, ToolItem revealItem) {
        this.panel = panel;
        this.revealItem = revealItem;
    }


    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // An echo char of '\0' means the text is visible, so this click masks it again. The icon
        // always names what the next click will do, e.g. visible text gets the HidePassword icon.
        if (panel.confirmField.getEchoChar() == '\0') {
            panel.confirmField.setEchoChar(panel.maskChar);
            revealItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
        } else {
            panel.confirmField.setEchoChar('\0');
            revealItem.setImage(IconRegistry.getIcon(IconKey.HidePassword));
        }
    }
}

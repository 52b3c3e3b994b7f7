/*
 * Toggles the dialog's password field between masked and plain text. An echo char of '\0' means
 * the text is currently shown, so a click restores the dialog's mask char and sets the
 * ShowPassword icon. Otherwise it clears the mask and sets the HidePassword icon.
 */
package t3.eldanex.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class EchoToggleListener extends SelectionAdapter {
	
	final ToolItem toolItem;
	final UserDialog dialog;
	
	EchoToggleListener(UserDialog dialog, ToolItem toggle) {
		this.dialog = dialog;
		this.toolItem = toggle;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (dialog.passwordText.getEchoChar() == '\0') {
			// assume unchecked
			dialog.passwordText.setEchoChar(dialog.echoChar);
			toolItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
		}
		else {
			// assume checked
			dialog.passwordText.setEchoChar('\0');
			// set button to display
			toolItem.setImage(IconRegistry.getIcon(IconKey.HidePassword));
		}
	}
}

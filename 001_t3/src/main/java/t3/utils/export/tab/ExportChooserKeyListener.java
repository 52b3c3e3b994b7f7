/*
 * Confirms the target chooser dialog when Return or keypad Enter is pressed in its tree.
 */
package t3.utils.export.tab;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Key listener that confirms the target dialog on enter.
 */
class ExportChooserKeyListener extends KeyAdapter {

	final ExportTargetChooserDialog dialog;

	ExportChooserKeyListener(ExportTargetChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// The OK button's enabled state gates the shortcut, so Enter does nothing until the dialog
		// has enabled OK for a usable selection.
		if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && dialog.getButton(Window.OK).getEnabled()) {
			dialog.okPressed();
		}

	}

}

/*
 * Cancels arrow-key presses on the field-name combo; setting doit to false stops the key's default
 * handling, so the arrows cannot step through names.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class NavigationKeyFilter extends KeyAdapter {
	final FieldMappingDialog dialog;

	NavigationKeyFilter(FieldMappingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_LEFT
				|| e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_RIGHT) {
			e.doit = false;
		}
	}
}

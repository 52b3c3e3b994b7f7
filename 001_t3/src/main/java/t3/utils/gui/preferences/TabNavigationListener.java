/*
 * Moves between the dialog's tabs when MOD1 and Tab are pressed without MOD3: forward normally,
 * and backward when MOD2 (Shift) is also held.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TabNavigationListener extends KeyAdapter {
	final PreferencesDialog dialog;

	TabNavigationListener(final PreferencesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == SWT.TAB && (e.stateMask & SWT.MOD3) == 0) {
			if ((e.stateMask & SWT.MOD2) == 0) {
				this.dialog.pageList.traverse(SWT.TRAVERSE_PAGE_NEXT);
			} else {
				this.dialog.pageList.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
			}
		}
	}
}

/*
 * Maps MOD1+S to scheduleSelected() and MOD1+U to unscheduleSelected(); MOD1 is Command on macOS
 * and Ctrl elsewhere, and other keys do nothing.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyShortcutListener extends KeyAdapter {

	final ScheduledServerTasksTab tab;

	KeyShortcutListener(ScheduledServerTasksTab tab) {
		this.tab = tab;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == 's' && (e.stateMask & SWT.MOD1) > 0) {
			tab.scheduleSelected();
		} else if (e.keyCode == 'u' && (e.stateMask & SWT.MOD1) > 0) {
			tab.unscheduleSelected();
		}
	}
}

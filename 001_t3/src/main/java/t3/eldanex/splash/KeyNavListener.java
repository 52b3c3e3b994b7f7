/*
 * Keyboard navigation for the pager, registered on its shell: the left and right arrows step
 * through pages with wrap-around, and Escape asks the shared splash state to close the shell.
 */
package t3.eldanex.splash;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyNavListener extends KeyAdapter {
	final SplashShell state;
	final WhatsNewPager pager;

	KeyNavListener(WhatsNewPager pager, SplashShell state) {
		this.pager = pager;
		this.state = state;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.ARROW_LEFT) {
			pager.showPrevious();
		} else if (e.keyCode == SWT.ARROW_RIGHT) {
			pager.showNext();
		} else if (e.keyCode == SWT.ESC) {
			pager.state.closeShell();
		}
	}
}

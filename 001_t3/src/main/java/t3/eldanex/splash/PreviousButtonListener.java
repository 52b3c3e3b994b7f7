/*
 * Mouse listener for the previous arrow; a press steps the pager back one page, wrapping from the
 * first page to the last.
 */
package t3.eldanex.splash;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PreviousButtonListener extends MouseAdapter {
	final SplashShell state;
	final WhatsNewPager pager;

	PreviousButtonListener(WhatsNewPager pager, SplashShell state) {
		this.pager = pager;
		this.state = state;
	}

	public void mouseDown(MouseEvent evt) {
		pager.showPrevious();
	}
}

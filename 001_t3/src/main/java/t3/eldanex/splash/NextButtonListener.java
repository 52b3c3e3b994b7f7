/*
 * Mouse listener for the next arrow; a press advances the pager one page, wrapping from the last
 * page to the first.
 */
package t3.eldanex.splash;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class NextButtonListener extends MouseAdapter {
	final SplashShell state;
	final WhatsNewPager pager;

	NextButtonListener(WhatsNewPager pager, SplashShell state) {
		this.pager = pager;
		this.state = state;
	}

	public void mouseDown(MouseEvent evt) {
		pager.showNext();
	}
}

/*
 * Closes the pager's enclosing shell on mouse press; inside WhatsNewDialog that close is
 * intercepted and only hides the window.
 */
package t3.eldanex.splash;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CloseButtonListener extends MouseAdapter {
	final SplashShell state;
	final WhatsNewPager pager;

	CloseButtonListener(WhatsNewPager pager, SplashShell state) {
		this.pager = pager;
		this.state = state;
	}

	public void mouseDown(MouseEvent evt) {
		pager.getShell().close();
	}
}

/*
 * Builds the application-modal, resizable window that hosts the splash content, sizes it by splash
 * type and display scale, and centres it on its parent. Closing the window only hides the shell.
 * Resizing rescales the image view and lays out the content again. Reopen the window with show(),
 * which rewinds the navigation bar to the first page before it opens and focuses the shell.
 */
package t3.eldanex.splash;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppLicense;
import t3.utils.Platform;
import t3.utils.connman.version.Version;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.SwtHelper;

public class WhatsNewDialog {

	final Shell shell;
	final SplashShell content;

	public WhatsNewDialog(Shell parent, SplashType type, Version version) {
		List<Image> iconsList = new ArrayList<>();
		AppLicense.addWindowIcons(iconsList);
		Window.setDefaultImages(iconsList.toArray(new Image[0]));

		// Modal style dialog
		shell = new Shell(parent, SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setImages(Window.getDefaultImages());

		double scale = SwtHelper.getDpiScaleX();

		if ( type == SplashType.FEATURES) {
			// Sizes are scaled by the horizontal DPI factor; at scale 1.5 the features window is
			// 1005 by 705 pixels.
			shell.setSize((int)Math.round(670 * scale), (int)Math.round(470 * scale));
		} else {
			if(Platform.isMac()) {
				shell.setSize((int)Math.round(670 * scale), (int)Math.round(590 * scale));
			} else {
				shell.setSize((int)Math.round(670 * scale), (int)Math.round(600 * scale));
			}
		}

		// Let's have the dialog appear roughly centered within
		// its parent, regardless of initial sizing...

		Rectangle parentBounds = parent.getBounds();
		Rectangle dlgBounds = shell.getBounds ();

		// Centring uses the shell's real bounds; a parent 1200 wide at x=100 and a dialog 1005
		// wide give x = 100 + 195/2 = 197 with integer division.
		int x = parentBounds.x + (parentBounds.width  - dlgBounds.width ) / 2;
		int y = parentBounds.y + (parentBounds.height - dlgBounds.height) / 2;

		shell.setLocation (x, y);


		// Set minimum size
		shell.setMinimumSize(460, 460);
		shell.setMaximized(false);

		// Hide/resize
		shell.addListener(SWT.Close, new DialogHideListener(this));
		shell.addListener(SWT.Resize, new DialogResizeListener(this));

		// Content fills the whole dialog
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		this.content = new SplashShell(shell, SWT.NONE, type, version);
		this.content.setBackground(ThemeManager.instance.isCustomTheme() ? Theme.getColor("primary-background") : ColorUtils.rgb(255, 255, 255));
	}

	public void show() {
		content.getNavigationBar().restart();
		shell.open();
		shell.setActive();
		shell.setFocus();
		shell.forceFocus();
	}

	public Shell getShell() {
		return shell;
	}

}

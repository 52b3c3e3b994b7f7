package t3.utils.gui.osx;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Hooks the Quit, About and Preferences items of the macOS application menu.
 */
public class CocoaUIEnhancer {

    private final String appName;

    public CocoaUIEnhancer(String appName) {
        this.appName = appName;
    }

    /**
     * The quit listener hears the display's close event (it may veto with doit = false); the other two
     * run when About or Preferences is chosen.
     */
    public void installMenuHandlers(Display display, Listener quitListener, Listener aboutListener,
            Listener preferencesListener) {
        // Static, so the name applies to every display.
        Display.setAppName(appName);
        // Quit from the macOS menu reaches the display as SWT.Close.
        display.addListener(SWT.Close, quitListener);
        Menu systemMenu = display.getSystemMenu();
        // Without a system menu only the close listener is installed.
        if (systemMenu == null) {
            return;
        }
        for (MenuItem item : systemMenu.getItems()) {
            // Matched by ID, not label, so translated menus still match.
            if (item.getID() == SWT.ID_ABOUT) {
                item.addListener(SWT.Selection, aboutListener);
            } else if (item.getID() == SWT.ID_PREFERENCES) {
                item.addListener(SWT.Selection, preferencesListener);
            }
        }
    }
}

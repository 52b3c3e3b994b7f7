/*
 * Starts JavaFX through FxCanvas.startFx and opens a shell holding a tree with a one-item context
 * menu. Through the XTest extension it moves the pointer onto the tree, presses the right button,
 * holds it for about 120 ms and releases it, after which the menu must still be visible.
 */
package t3.utils.gui.fx.pane.embed.swt;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sun.jna.NativeLong;
import com.sun.jna.platform.unix.X11;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** JavaFX, once started for the charts, leaves SWT's own handling of the display's events in place. */
class FxCanvasTest {

    @Test
    void popupMenuStaysOpenAfterAHeldRightClickOnceJavaFxRuns() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        FxCanvas.startFx();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            Tree tree = new Tree(shell, SWT.NONE);
            new TreeItem(tree, SWT.NONE).setText("item");
            Menu menu = new Menu(tree);
            new MenuItem(menu, SWT.PUSH).setText("Refresh");
            tree.setMenu(menu);
            shell.setBounds(20, 20, 300, 200);
            shell.open();
            // Half a second of dispatching, so that the shell is shown and laid out before
            // toDisplay converts tree coordinates into screen coordinates.
            dispatch(display, 500);
            Point at = tree.toDisplay(40, 40);
            // a hand's click comes from the X server, stamped with its time (Display.post's are not)
            X11.Display x = X11.INSTANCE.XOpenDisplay(null);
            X11.XTest.INSTANCE.XTestFakeMotionEvent(x, -1, at.x, at.y, new NativeLong(0));
            // XFlush sends the queued request now, so the pointer has already moved when SWT
            // dispatches for the next 100 ms.
            X11.INSTANCE.XFlush(x);
            dispatch(display, 100);
            // Button 3 is the right mouse button; true presses it and false releases it.
            X11.XTest.INSTANCE.XTestFakeButtonEvent(x, 3, true, new NativeLong(0));
            X11.INSTANCE.XFlush(x);
            dispatch(display, 120);
            X11.XTest.INSTANCE.XTestFakeButtonEvent(x, 3, false, new NativeLong(0));
            X11.INSTANCE.XCloseDisplay(x);
            dispatch(display, 300);
            assertTrue(menu.isVisible(), "the menu closed on the release");
            menu.setVisible(false);
        } finally {
            shell.dispose();
        }
    }

    /**
     * Runs the SWT event loop for the given number of milliseconds, spinning instead of sleeping
     * when nothing is queued; it must be called on the display thread.
     */
    private static void dispatch(Display display, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.onSpinWait();
            }
        }
    }
}

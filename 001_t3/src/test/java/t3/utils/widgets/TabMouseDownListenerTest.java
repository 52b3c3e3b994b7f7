/*
 * Tests that a middle click on a closable tab asks its Closable content before closing the tab. A
 * shell holds a tab folder from SwtHelper with one pinned tab and two closable ones, one of which
 * wraps content that refuses to close. middleClick synthesizes a MouseDown at the centre of a
 * tab's bounds and sends it straight to the folder.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.gui.Closable;

class TabMouseDownListenerTest {

    /** Content that refuses to close, as one with unsaved changes does when the user cancels. */
    static class RefusingContent extends Composite implements Closable {
        RefusingContent(Composite parent) {
            super(parent, SWT.NONE);
        }

        @Override
        public boolean canClose(boolean prompt) {
            // It refuses whatever the prompt flag says.
            return false;
        }
    }

    /**
     * A middle click on a closable tab asks its content first: a refusal keeps the tab open, other
     * content closes.
     */
    @Test
    void middleClickKeepsATabWhoseContentRefusesToClose() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        // A real size gives the tabs non-empty bounds to aim at.
        shell.setBounds(0, 0, 600, 400);
        try {
            TabContainer tabs = SwtHelper.createTabFolder(shell);
            tabs.addPinnedTab("Overview", new Composite(tabs, SWT.NONE));
            CTabItem item = tabs.addTab("Unit #1", new RefusingContent(tabs), true);
            CTabItem plain = tabs.addTab("Unit #2", new Composite(tabs, SWT.NONE), true);
            shell.open();
            // Opening and laying out first makes getBounds return the placed rectangle rather than
            // zeros.
            shell.layout(true, true);
            middleClick(tabs, item);
            assertFalse(item.isDisposed());
            middleClick(tabs, plain);
            // A plain Composite is not Closable, so nothing vetoes its tab.
            assertTrue(plain.isDisposed());
        } finally {
            shell.dispose();
        }
    }

    private static void middleClick(TabContainer tabs, CTabItem item) {
        Rectangle bounds = item.getBounds();
        Event event = new Event();
        // SWT numbers the middle mouse button 2.
        event.button = 2;
        // This is the centre of the tab; for example, x 100 and width 80 give 140.
        event.x = bounds.x + bounds.width / 2;
        event.y = bounds.y + bounds.height / 2;
        // notifyListeners calls the folder's listeners directly, bypassing the OS event queue.
        tabs.notifyListeners(SWT.MouseDown, event);
    }
}

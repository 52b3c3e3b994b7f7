package t3.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Puts text on the system clipboard. May be called from any thread; the copy runs on the UI
 * thread.
 */
public final class SystemClipboard {

    private SystemClipboard() {
    }

    public static void setText(String text) {
        Display display = Display.getDefault();
        // syncExec blocks the caller until the copy is done. When called on the UI thread, it runs
        // at once.
        display.syncExec(() -> {
            Clipboard clipboard = new Clipboard(display);
            try {
                clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
            } finally {
                // Disposed even when setContents throws, so no clipboard handle is left open.
                clipboard.dispose();
            }
        });
    }

    public static void copy(String text) {
        setText(text);
    }

    public static void copyText(String text) {
        setText(text);
    }
}

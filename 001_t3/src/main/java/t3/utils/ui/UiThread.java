package t3.utils.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Runs code on the UI thread.
 */
public final class UiThread {

    private UiThread() {
    }

    /** Runs the code on the UI thread later, without waiting for it. */
    public static void runLater(Runnable code) {
        // Returns at once; the code runs later on the default display's thread.
        Display.getDefault().asyncExec(code);
    }
}

/*
 * Wraps one page-changing notification as a JFace SafeRunnable. This lets the listener's
 * handlePageChanging call run under JFace's safe-run handling rather than throwing into the
 * caller.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.util.SafeRunnable;

class ReadOnlyFlag extends SafeRunnable {
    final IPageChangingListener listener;
    final PageChangingEvent event;
    final ExportDialog dialog;

    ReadOnlyFlag(ExportDialog dialog, IPageChangingListener listener, PageChangingEvent event) {
        this.dialog = dialog;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        listener.handlePageChanging(this.event);
    }
}

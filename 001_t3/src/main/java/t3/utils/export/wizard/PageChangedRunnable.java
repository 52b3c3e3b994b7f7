/*
 * Wraps one page-changed notification as a JFace SafeRunnable. This lets the listener call in run
 * go through JFace's safe-run handling, which deals with an exception from the listener instead of
 * letting it escape.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;

class PageChangedRunnable extends SafeRunnable {
    final IPageChangedListener listener;
    final PageChangedEvent event;
    final ExportDialog dialog;

    PageChangedRunnable(ExportDialog dialog, IPageChangedListener listener, PageChangedEvent event) {
        this.dialog = dialog;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        listener.pageChanged(this.event);
    }
}

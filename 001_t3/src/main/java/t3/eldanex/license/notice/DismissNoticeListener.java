/*
 * Closes the current notice and saves its kind as dismissed, so later suppressible notices of that
 * kind with an equal getLicense value are skipped.
 */
package t3.eldanex.license.notice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DismissNoticeListener extends SelectionAdapter {
    final NoticeBar owner;

    DismissNoticeListener(NoticeBar owner) {
        this.owner = owner;
    }

    // don't show again
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.dismissCurrent(false);
    }
}

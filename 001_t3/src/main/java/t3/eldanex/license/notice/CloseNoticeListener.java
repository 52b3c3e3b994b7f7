/*
 * Closes the current notice when the bar's close button is pressed, without saving it as
 * dismissed, and then shows the next queued notice.
 */
package t3.eldanex.license.notice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseNoticeListener extends SelectionAdapter {

    final NoticeBar owner;

    CloseNoticeListener(NoticeBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.dismissCurrent(true);
    }
}

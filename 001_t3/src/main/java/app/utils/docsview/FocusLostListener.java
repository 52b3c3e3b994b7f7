/*
 * When the page-size field loses focus, runs the focus-lost handler and then commits the edit, but
 * doesn't redisplay the page as the Enter key does.
 */
package app.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostListener extends FocusAdapter {
    final DocsViewPanel panel;
    FocusLostListener(DocsViewPanel panel) {
        this.panel = panel;
    }
    @Override
    public void focusLost(FocusEvent focusEvent) {
        panel.onPageSizeFocusLost();
        panel.onPageSizeEdited();
    }
}

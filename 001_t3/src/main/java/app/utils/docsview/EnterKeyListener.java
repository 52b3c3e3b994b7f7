/*
 * When Enter or keypad Enter is pressed, commits the edited page size and then shows the page.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
    final DocsViewPanel panel;
    EnterKeyListener(DocsViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if(keyEvent.keyCode==SWT.CR || keyEvent.keyCode==SWT.KEYPAD_CR){
            panel.onPageSizeEdited();
            // pageOffset and pageSize are read only after onPageSizeEdited returns, so showPage
            // gets any value it set.
            panel.showPage(panel.pageOffset, panel.pageSize);
        }
    }
}

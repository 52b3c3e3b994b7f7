/*
 * Handles traversal keys in the replace field. Escape closes the bar and marks the search dirty,
 * and Return is cancelled so the Enter binding can replace. Tab moves focus to navToolBar, and
 * Shift+Tab moves it back to findText.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class ReplaceTraverseListener implements TraverseListener {
    final FindReplaceBar bar;

    ReplaceTraverseListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
            bar.hide();
            bar.markDirty();
            e.doit = false;
        } else if (e.detail == SWT.TRAVERSE_RETURN) {
            e.doit = false;
        } else if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            e.doit = false;
            bar.navToolBar.setFocus();
        } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            e.doit = false;
            bar.findText.setFocus();
        }
    }
}

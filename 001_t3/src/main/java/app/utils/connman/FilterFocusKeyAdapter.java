package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.SwtHelper;

/*
 * Moves focus from the tree to the filter box on the find shortcut (MOD1+F).
 */
class FilterFocusKeyAdapter extends KeyAdapter {
    final ConnectionTreeView owner;

    FilterFocusKeyAdapter(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // MOD1 is Ctrl, or Command on macOS; doit is cleared so the keystroke is not handled again
        // by the tree.
        if (evt.keyCode == 'f' && (evt.stateMask & SWT.MOD1) > 0) {
            evt.doit = false;
            if (!SwtHelper.isWidgetNullOrDisposed(owner.filterText)) {
                owner.filterText.setFocus();
            }
        }
    }
}

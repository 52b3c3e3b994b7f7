/*
 * Maps keys to dialog actions: Delete removes and Enter (main or keypad) edits, each only while
 * the matching button is enabled, so shortcuts obey the same selection rules as the buttons.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyboardShortcutListener extends KeyAdapter {
    final RoleEditorDialog view;

    KeyboardShortcutListener(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.DEL) {
            if (view.removeButton.isEnabled())
                view.remove();
        } else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            if (view.editButton.isEnabled())
                view.edit();
        }
    }
}

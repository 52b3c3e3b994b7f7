/*
 * Handles key presses on the field table. MOD1 with the up or down arrow moves the selected field
 * and sets doit to false, so the table does not also move its selection. Every other key goes to
 * the KeyBindingMap built in bindShortcuts.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.docsview.KeyBindingMap;

class FieldKeyListener extends KeyAdapter {
    final KeyBindingMap shortcuts;
    final AbstractFieldPicker owner;

    FieldKeyListener(AbstractFieldPicker owner, KeyBindingMap shortcuts) {
        this.owner = owner;
        this.shortcuts = shortcuts;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ARROW_UP && (e.stateMask & SWT.MOD1) > 0) {
            this.owner.moveFieldUp();
            e.doit = false;
        } else if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.MOD1) > 0) {
            this.owner.moveFieldDown();
            e.doit = false;
        } else {
            this.shortcuts.dispatchKey(e.keyCode, e.stateMask);
        }
    }
}

/*
 * Maps keys on the comparison list: Delete removes the selected comparisons, and Enter or keypad
 * Enter edits the selection. doit is cleared so the widget does not also handle those keys, and
 * other keys pass through.
 */
package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressListener extends KeyAdapter {
    KeyPressListener(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.DEL) {
            e.doit = false;
            owner.removeSelectedComparisons();
        } else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            e.doit = false;
            owner.editSelectedComparison();
        }
    }
}

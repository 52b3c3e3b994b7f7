/*
 * Saves the tab through its owner when Return or keypad Enter is released. It reacts on release
 * rather than press, and it ignores modifier keys.
 */
package t3.eldanex.function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {

    final FunctionTab tab;

    EnterKeyListener(FunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        super.keyReleased(e);
        if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
            // run save
            tab.owner.saveFunction(tab);
        }
    }
}

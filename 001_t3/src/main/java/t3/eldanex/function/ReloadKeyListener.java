/*
 * Reloads the function through the owner when R is pressed with both MOD1 and Shift held, ignoring
 * case and any extra modifiers. Unlike the reload button, it does not ask about unsaved changes
 * before reloading.
 */
package t3.eldanex.function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ReloadKeyListener extends KeyAdapter {

    final FunctionTab tab;

    ReloadKeyListener(FunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        super.keyPressed(e);
        boolean isReloadBinding = (e.stateMask & SWT.MOD1) != 0;
        if (isReloadBinding) {
            isReloadBinding = (e.stateMask & SWT.SHIFT) != 0;
            if (isReloadBinding) {
                isReloadBinding = ((e.keyCode == 'r') || (e.keyCode == 'R'));
            }
        }
        if (isReloadBinding) {
            // run reload now.
            tab.owner.reloadFunction(tab);
        }
    }
}

/*
 * Saves through the owner when S is pressed with MOD1 held, ignoring case and any extra modifiers.
 * It is registered on both the name box and the body editor.
 */
package t3.eldanex.function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SaveKeyListener extends KeyAdapter {

    final FunctionTab tab;

    SaveKeyListener(FunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        super.keyPressed(e);
        boolean isSaveBinding = (e.stateMask & SWT.MOD1) != 0;
        if (isSaveBinding) {
            isSaveBinding = ((e.keyCode == 's') || (e.keyCode == 'S'));
        }
        if (isSaveBinding) {
            // run save now.
            tab.owner.saveFunction(tab);
        }
    }
}

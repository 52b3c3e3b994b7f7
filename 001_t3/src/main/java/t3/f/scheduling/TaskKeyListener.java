/*
 * Maps key presses on the task view to the same tab actions that the buttons and the context menu
 * trigger.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TaskKeyListener extends KeyAdapter {
    final CustomControl tab;
    TaskKeyListener(CustomControl tab) {
        this.tab = tab;
    }
    @Override
    public void keyPressed(KeyEvent e) {
        // The first matching branch wins. F5 and DEL act on their own, while the letter keys need
        // the MOD1 bit, and letters are compared in lowercase because SWT reports letter keys that
        // way.
        if (e.keyCode == SWT.F5) {
            tab.runLocally();
        }
        else if (e.keyCode == 'n' && (e.stateMask & SWT.MOD1) > 0) {
            tab.newTask();
        }
        else if (e.keyCode == 'e' && (e.stateMask & SWT.MOD1) > 0) {
            tab.edit();
        }
        else if (e.keyCode == 'c' && (e.stateMask & SWT.MOD1) > 0) {
            tab.cloneTask();
        }
        else if (e.keyCode == SWT.DEL) {
            tab.delete();
        }
        else if (e.keyCode == 's' && (e.stateMask & SWT.MOD1) > 0) {
            tab.schedule();
        }
        else if (e.keyCode == 'u' && (e.stateMask & SWT.MOD1) > 0) {
            tab.unschedule();
        }
    }
}

/*
 * Toggles the query builder on MOD1+B pressed inside the builder, the same shortcut the editor
 * handles.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ToggleBuilderKeyAdapter extends KeyAdapter {
	
	final ShellEditorPanel shell;
	
	ToggleBuilderKeyAdapter(ShellEditorPanel shell) {
		this.shell = shell;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Exact mask match: any extra modifier, such as Shift, skips the toggle.
		if (e.keyCode == 'b' && e.stateMask == SWT.MOD1) {
			e.doit = false;
			shell.toggleQueryBuilder();
		}
	}
}

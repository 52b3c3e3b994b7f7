package t3.eldanex.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Listen for shortcuts on the mapping viewer.
 */
class ExportShortcutListener extends KeyAdapter {

	final ExportEditor owner;

	ExportShortcutListener(ExportEditor owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// This requires exactly MOD1 with no other modifiers, which matches the "New mapping"
		// tooltip accelerator.
		if (event.keyCode == 't' && event.stateMask == SWT.MOD1) {
			// launch export options dialog
			owner.runExportDialog();
		}
	}

}

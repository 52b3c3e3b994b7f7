/*
 * Removes the tab's selected units when the DEL key is pressed; every other key is ignored.
 */
package t3.utils.export.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Listens for the DEL keypress.
 */
class ExportDeleteKeyListener extends KeyAdapter {

	final ExportTab owner;

	ExportDeleteKeyListener(ExportTab owner) {
		this.owner = owner;
	}


	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.DEL) {
			owner.removeSelectedUnits();
		}
	}

}

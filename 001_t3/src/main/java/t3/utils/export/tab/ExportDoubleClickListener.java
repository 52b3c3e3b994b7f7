/*
 * Opens the tab's selected units for editing on a double-click, without checking the button or
 * position.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Edits the selected units on double-click
 */
class ExportDoubleClickListener extends MouseAdapter {

	final ExportTab owner;

	ExportDoubleClickListener(ExportTab owner) {
		this.owner = owner;
	}


	public void mouseDoubleClick(MouseEvent e) {
		owner.editSelectedUnits();
	}

}

/*
 * Copies the DROP TABLE check box into useDropTableStmt of whichever options object the panel
 * holds when clicked.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropTableListener extends SelectionAdapter {

	final SqlOptionsComposite panel;
	DropTableListener(SqlOptionsComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.options.useDropTableStmt = panel.dropTableButton.getSelection();
	}
}

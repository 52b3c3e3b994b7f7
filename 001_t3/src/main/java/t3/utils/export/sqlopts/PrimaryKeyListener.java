/*
 * Copies the auto-increment primary-key check box into useAutoPrimaryKey of whichever options
 * object the panel currently holds.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryKeyListener extends SelectionAdapter {

	final SqlOptionsComposite panel;
	PrimaryKeyListener(SqlOptionsComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.options.useAutoPrimaryKey = panel.primaryKeyButton.getSelection();
	}
}

/*
 * Keeps the DROP TABLE and primary-key check boxes usable only while CREATE TABLE is ticked, and
 * copies that tick into the options. Disabled boxes keep their selections and option values.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateTableListener extends SelectionAdapter {

	final SqlOptionsComposite panel;
	CreateTableListener(SqlOptionsComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.dropTableButton.setEnabled(panel.createTableButton.getSelection());
		panel.primaryKeyButton.setEnabled(panel.createTableButton.getSelection());
		panel.options.useCreateTableStmt = panel.createTableButton.getSelection();
	}
}

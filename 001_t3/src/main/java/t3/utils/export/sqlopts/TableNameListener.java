/*
 * Copies each change of the table name field into tableName of the current options, including
 * changes made by updateControls.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TableNameListener implements ModifyListener {
	final SqlOptionsComposite panel;

	TableNameListener(SqlOptionsComposite panel) {
		this.panel = panel;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		panel.options.tableName = panel.tableNameField.getText();
	}
}

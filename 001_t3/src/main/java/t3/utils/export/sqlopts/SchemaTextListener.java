/*
 * Copies each change of the schema text into schemaName, including changes made by setText in
 * updateControls while the field is disabled.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SchemaTextListener implements ModifyListener {
	final SqlOptionsComposite panel;

	SchemaTextListener(SqlOptionsComposite panel) {
		this.panel = panel;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		panel.options.schemaName = panel.schemaText.getText();
	}
}

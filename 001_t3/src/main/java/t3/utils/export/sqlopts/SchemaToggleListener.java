/*
 * Enables the schema text field together with its check box. When ticked, the current text becomes
 * schemaName; when unticked, schemaName is set to null, which updateControls reads as no schema.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SchemaToggleListener extends SelectionAdapter {

	final SqlOptionsComposite panel;
	SchemaToggleListener(SqlOptionsComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.schemaText.setEnabled(panel.schemaButton.getSelection());
		if (panel.schemaText.getEnabled()) {
			panel.options.schemaName = panel.schemaText.getText();
		} else {
			panel.options.schemaName = null;
		}
	}
}

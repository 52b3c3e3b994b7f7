/*
 * Selection handler that empties the bound text field whenever its widget is selected, by setting
 * the field's text to the empty string.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class ClearTextListener extends SelectionAdapter {
	final ConnectionDialog view;
	final Text textField;

	ClearTextListener(final ConnectionDialog view, final Text textField) {
		this.view = view;
		this.textField = textField;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		textField.setText("");
	}
}

/*
 * Passes the bound field's text unchanged to Program.launch, so the operating system opens it with
 * its associated program; an empty or null field does nothing.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class OpenTextLinkListener extends SelectionAdapter {
	final ConnectionDialog view;
	final Text textField;

	OpenTextLinkListener(final ConnectionDialog view, final Text textField) {
		this.view = view;
		this.textField = textField;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final String link = textField.getText();
		if( !com.google.common.base.Strings.isNullOrEmpty( link ) ) {
			Program.launch( link );
		}
	}
}

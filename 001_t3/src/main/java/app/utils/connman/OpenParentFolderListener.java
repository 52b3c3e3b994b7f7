/*
 * Opens the folder that holds the path typed in the bound field, handing it to the operating
 * system through Program.launch.
 */
package app.utils.connman;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class OpenParentFolderListener extends SelectionAdapter {

	final ConnectionDialog view;
	final Text textField;
	OpenParentFolderListener(final ConnectionDialog view, final Text textField) {
		this.view = view;
		this.textField = textField;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final String text = textField.getText();
		if( !com.google.common.base.Strings.isNullOrEmpty( text ) ) {
			final Path path = Paths.get( text ).getParent();
			// A path with no parent, such as a bare file name, opens nothing.
			if( null != path ) {
				Program.launch( path.toString() );
			}
		}
	}
}

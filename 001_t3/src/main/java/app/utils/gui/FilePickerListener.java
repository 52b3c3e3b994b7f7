/*
 * Browse-button handler for a FilePathField: it opens the file dialog on the parent's shell and,
 * when a path is returned, puts it in the text field, focuses it and moves the caret to the end.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class FilePickerListener extends SelectionAdapter {
	final Composite parent;
	final FilePathField owner;
	
	FilePickerListener(FilePathField owner, Composite parent) {
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String path = owner.openFileDialog(parent.getShell());
		if (path != null) {
			owner.pathText.setText(path);
			owner.pathText.setFocus();
			owner.pathText.setSelection(path.length());
		}
	}
	
};

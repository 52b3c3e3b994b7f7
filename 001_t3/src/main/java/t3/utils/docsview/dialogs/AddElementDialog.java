package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;
import t3.utils.bson2.DocumentFactory;

/**
 * Asks for the type and value of an element to append to an array.
 */
public class AddElementDialog extends FieldDialog {

	public AddElementDialog(Shell parent, DocumentRenderer settings, FieldType initialType) {
		super(parent, settings);
		// The starting type; the user can change it in the dialog.
		this.type = initialType;
	}

	/**
	 * @param arrayPath the path of the array, shown in the dialog
	 * @return the dialog's return code, 0 for OK
	 */
	public int openFor(String arrayPath) {
		this.title = "Add Element";
		this.info = "Array: " + arrayPath;
		// Each open starts the editor from the type's default value.
		this.value = new DocumentFactory().defaultValue(type);
		this.withValue = true;
		// withName and withScope stay false, so only the type and value are asked for.
		return open();
	}
}

package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.document.CollectionItem;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;

/**
 * Asks for the name, type and value of a field to add to an object, and for the documents to
 * change.
 */
public class AddFieldDialog extends FieldDialog {

	public AddFieldDialog(Shell parent, DocumentRenderer settings) {
		super(parent, settings);
	}

	/**
	 * @param target         the object the field is added to
	 * @param allowResultSet offer the documents of the current query result
	 * @param allowAll       offer the documents of the whole collection
	 * @return the dialog's return code, 0 for OK
	 */
	public int openFor(CollectionItem target, boolean allowResultSet, boolean allowAll) {
		this.title = "Add Field/Value";
		// A null or empty path is the top level, and no info line is shown for it.
		this.info = target.getPath() == null || target.getPath().isEmpty() ? null : "Add to: " + target.getPath();
		// Each open starts from a string field with an empty value, not from the last input.
		this.type = FieldType.STRING;
		this.value = "";
		this.withName = true;
		this.withValue = true;
		this.withScope = true;
		// These enable the result set and collection scope buttons; the current document is always
		// offered.
		this.allowResultSet = allowResultSet;
		this.allowAll = allowAll;
		return open();
	}
}

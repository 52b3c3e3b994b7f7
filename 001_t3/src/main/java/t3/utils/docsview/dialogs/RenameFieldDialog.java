package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.document.CollectionItem;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;

/**
 * Asks for the new name of a field, and for the documents to change.
 */
public class RenameFieldDialog extends FieldDialog {

	public RenameFieldDialog(Shell parent, DocumentRenderer settings) {
		super(parent, settings);
	}

	/**
	 * @param parent         the object holding the field
	 * @param name           the current name, shown as the starting text
	 * @param value          the field's value
	 * @param type           the field's type
	 * @param allowResultSet offer the documents of the current query result
	 * @param allowAll       offer the documents of the whole collection
	 * @return the dialog's return code, 0 for OK
	 */
	public int openFor(CollectionItem parent, String name, Object value, FieldType type,
			boolean allowResultSet, boolean allowAll) {
		this.title = "Rename Field";
		// type must not be null, because its description is part of the info line.
		this.info = "Field: " + name + " (" + type.getDescription() + ")";
		// The starting text; after OK, getName returns the trimmed new name.
		this.name = name;
		this.value = value;
		this.type = type;
		// withValue stays false, so no type or editor is shown, and value and type come back
		// unchanged.
		this.withName = true;
		this.withScope = true;
		this.allowResultSet = allowResultSet;
		this.allowAll = allowAll;
		return open();
	}
}

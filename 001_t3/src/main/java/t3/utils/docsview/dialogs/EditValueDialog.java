package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;

/**
 * Asks for the new value and type of a field, and for the documents to change.
 */
public class EditValueDialog extends FieldDialog {

	public EditValueDialog(Shell parent, DocumentRenderer settings) {
		super(parent, settings);
	}

	/**
	 * @param parent         the object or array holding the field
	 * @param name           the field's name or path
	 * @param value          the current value
	 * @param type           the current type
	 * @param allowResultSet offer the documents of the current query result
	 * @param allowAll       offer the documents of the whole collection
	 * @return the dialog's return code, 0 for OK
	 */
	public int openFor(DocumentField parent, String name, Object value, FieldType type,
			boolean allowResultSet, boolean allowAll) {
		this.title = "Edit Value";
		this.info = "Field: " + name;
		// withName stays false, so the name is only shown in the info line and getName returns it
		// unchanged.
		this.name = name;
		this.value = value;
		this.type = type;
		// Kept so getTypeChanged can compare against the type the field had on opening.
		this.initialType = type;
		this.withValue = true;
		this.withScope = true;
		this.allowResultSet = allowResultSet;
		this.allowAll = allowAll;
		return open();
	}

	/**
	 * Whether the chosen type differs from the field's type.
	 */
	public Boolean getTypeChanged() {
		// FieldType is an enum, so comparing by identity is exact.
		return type != initialType;
	}
}

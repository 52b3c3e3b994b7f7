/*
 * Supplies the text and tooltip for the source path column of a FieldMappingTable. Each row
 * element is cast to DocumentField, and the tooltip looks up that field's SQL column name through
 * the owner's mapping.
 */
package t3.utils.export;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.TextUtils;
import app.utils.document.DocumentField;

class FieldPathLabelProvider extends ColumnLabelProvider {
	
	final FieldMappingTable owner;

	FieldPathLabelProvider(FieldMappingTable owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return ((DocumentField) element).getPath();
	}
	
	@Override
	public String getToolTipText(Object element) {
		DocumentField field = (DocumentField) element;
		
		// The owner's mapping field is read on every hover, so the tooltip follows any mapping
		// installed later through setMapping.
		SqlColumnMapping columnMapping = owner.mapping.getOrCreateColumnMapping(field);
		
		return "The field at '" +
				TextUtils.truncate(field.getPath(), 80) +
				"' will be stored in a SQL column named '" +
				TextUtils.truncate(columnMapping.name, 80) +
				"'. ";
	}
}

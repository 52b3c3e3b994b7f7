package t3.utils.export;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import t3.utils.export.formatoptions.SqlExportOptions;

/**
 * Rows of the field mapping table: the selected fields of the SQL export options.
 */
class FieldMappingContentProvider implements IStructuredContentProvider {

	final FieldMappingTable owner;

	FieldMappingContentProvider(FieldMappingTable owner) {
		this.owner = owner;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Any other input, including null, gives an empty table.
		if (!(inputElement instanceof SqlExportOptions)) {
			return new Object[0];
		}
		// One row per selected field, in the order of the list.
		return ((SqlExportOptions) inputElement).selectedFields.toArray();
	}
}

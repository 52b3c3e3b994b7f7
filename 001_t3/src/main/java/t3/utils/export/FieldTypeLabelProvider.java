/*
 * Renders the source type column of a FieldMappingTable from the weighted type list that
 * SqlColumnMapping.getWeightedTypes returns for each DocumentField. The cell shows only the first
 * entry, while the tooltip lists every entry.
 */
package t3.utils.export;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.TextUtils;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

class FieldTypeLabelProvider extends ColumnLabelProvider {
	
	final FieldMappingTable owner;

	FieldTypeLabelProvider(FieldMappingTable owner) {
		this.owner = owner;
	}
	
	@Override
	public String getText(Object element) {
		DocumentField field = (DocumentField) element;
		// An empty list shows [No Data]; otherwise the cell shows the type followed by its
		// formatted weight in parentheses.
		return SqlColumnMapping.getWeightedTypes(field).stream()
		// The first entry is shown as the top type
				.findFirst()
				.map(entry -> entry.getKey() + " (" + TextUtils.formatNumber(entry.getValue()) + ")")
				.orElse("[No Data]");
	}

	@Override
	public String getToolTipText(Object element) {
		DocumentField field = (DocumentField) element;
		List<Map.Entry<FieldType, Double>> wTypes = SqlColumnMapping.getWeightedTypes(field);
		// With no entries there is no distribution to list, so the tooltip suggests scanning more
		// documents instead.
		if (wTypes.isEmpty()) {
			return "We did not encounter any values for the field at '"
					+ TextUtils.truncate(field.getPath(), 80)
					+ "'.\nYou can try to scan for additional documents on the previous page, which may give you a better idea about the types of this field.";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("The field at '" + TextUtils.truncate(field.getPath(), 80) + "' has the following type distribution:");
			// One indented line per entry, in the list's order.
			wTypes.forEach(entry -> {
				sb.append("\n    " + entry.getKey() + ": "
						+ TextUtils.formatNumber(entry.getValue()));
			});
			sb.append("\n\n");
			sb.append("Note that this overview might not include all values in the database and thus may be incomplete.");
			return sb.toString();
		}
	}
}

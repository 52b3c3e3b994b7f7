/*
 * Fills the type column from the owner model's type breakdown for the element's path, one
 * type(value) pair per type joined by commas. It shows the UNKNOWN type's description when the
 * path has no entries, and an empty string for anything that is not a field.
 */
package t3.eldanex.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.TextUtils;

class TypeLabelProvider extends ColumnLabelProvider {
	
	final ReschemaView owner;

	TypeLabelProvider(ReschemaView owner) {
		this.owner = owner;
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof DocumentField) {
			Map<FieldType, Double> targetType = owner.model.getTypeBreakdown()
					.get(((DocumentField) element).getPath());

			List<String> fType = new ArrayList<>();
			if (targetType == null) {
				targetType = new HashMap<FieldType, Double>();
			}
			for (Map.Entry<FieldType, Double> en : targetType.entrySet()) {
				// Example: a path with two types shows as two type(value) pairs joined by ", ", in
				// the map's iteration order, with each value formatted by TextUtils.format.
				fType.add(en.getKey().toString() + '(' + TextUtils.format(en.getValue().doubleValue()) + ')');
			}
			
			if (fType.isEmpty()) {
				return FieldType.UNKNOWN.getDescription();
			}
			else {
				return String.join(", ", fType);
			}
		} else
			return "";
	}
}

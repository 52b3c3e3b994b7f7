/*
 * Represents one selectable export field: its name, whether it is ticked, and whether the user
 * added it as a custom field. New items start ticked. The static helpers turn a list of names into
 * items and collect the ticked names back, in list order, for the panel's change listener.
 */
package t3.utils.export.sqlopts;

import java.util.ArrayList;
import java.util.List;

class FieldItem implements FieldValue {
	boolean checked;
	String fieldName;
	boolean customField;

	public FieldItem(String fieldName) {
		this(fieldName, false);
	}

	public FieldItem(String fieldName, boolean custom) {
		this.fieldName = fieldName;
		this.customField = custom;
		this.checked = true;
	}

	public String getDisplayText() {
		// For example, a custom field "price" shows as "price (custom field)".
		return fieldName + (customField ? " (custom field)" : "");
	}

	@Override
	public String getValue() {
		return fieldName;
	}

	@Override
	public boolean isCustomField() {
		return customField;
	}

	public void setFieldName(String name) {
		this.fieldName = name;
	}

	@SuppressWarnings("unchecked")
	public static List fromFieldNames(List fieldNames) {
		List list = new ArrayList();
		for (String name : (List<String>)fieldNames) {
			list.add(new FieldItem(name));
		}
		return list;
	}

	public static List checkedFieldNames(List fields) {
		ArrayList names = new ArrayList();
		fields.stream().filter(f -> ((FieldItem)f).checked).forEach(f -> names.add(((FieldItem)f).fieldName));
		return names;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

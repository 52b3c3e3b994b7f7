package t3.utils.dataset;

import java.util.Map;

import app.utils.document.FieldType;

/**
 * A value node: the target field takes the value of one column of a dataset, converted to the
 * given field type.
 */
public class IndexDescriptor extends Node {

	private final FieldRef field;
	private FieldType fieldType;

	public IndexDescriptor(FieldRef field, FieldType fieldType) {
		this.field = field;
		this.fieldType = fieldType;
	}

	public FieldRef getField() {
		return field;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * The source of the value as "dataset.column".
	 */
	public String getLabel() {
		return field.getDatasetName() + "." + field.getColumn();
	}

	@Override
	protected void fillMap(Map result) {
		result.put("field", field.toMap());
		// A null field type is written as null, and fromMap reads it back as null, so the round
		// trip keeps it.
		result.put("fieldType", fieldType == null ? null : fieldType.name());
	}

	static IndexDescriptor fromMap(Map map) {
		String type = (String) map.get("fieldType");
		// FieldType.valueOf throws IllegalArgumentException when the stored name is not a constant
		// of the enum.
		return new IndexDescriptor(FieldRef.fromMap((Map) map.get("field")), type == null ? null : FieldType.valueOf(type));
	}
}

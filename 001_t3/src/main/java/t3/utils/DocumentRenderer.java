package t3.utils;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;

/**
 * Turns documents, fields and values into text for the views, editors and exports.
 */
public interface DocumentRenderer {

	/** The value of the field as a driver value: documents, lists and plain values. */
	Object visit(DocumentField field);

	/** A renderer writing in the given format. */
	DocumentRenderer forFormat(ExportFormat format);

	/** The renderer used for values in the views. */
	DocumentRenderer getFormatter();

	/** Same as {@link #getFormatter()}. */
	default DocumentRenderer getQueryFormatter() {
		// Callers that want query formatting get the views' formatter unless an implementation
		// overrides this.
		return getFormatter();
	}

	/**
	 * The result carries the text plus where each field's value starts and ends in it, see
	 * JsonNode.
	 */
	JsonNode format(Object value);

	JsonNode format(Object value, ValueFormat valueFormat);

	JsonNode render(Object value, ValueFormat valueFormat);

	/** A value as plain text: strings without quotes, numbers and dates as they are shown. */
	String formatSimple(Object value);

	String renderDocument(DocumentField document);

	String renderField(DocumentField field);

	String formatObjectIdTooltip(Object objectId);

	String formatValue(DocumentField field);

	String formatForCell(DocumentField field);

	String toDisplayString(Object value);

	String getIdFieldName();

	/** A new value of the type, for a field being added. */
	Object defaultValue(FieldType type);

	/** Whether values of this field's type can be shown and edited. */
	boolean supports(DocumentField field);
}

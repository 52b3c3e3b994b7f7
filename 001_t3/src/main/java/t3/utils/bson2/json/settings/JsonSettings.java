package t3.utils.bson2.json.settings;

import t3.utils.export.ExportFormat;

/**
 * The JSON format documents are written in, and whether the output is indented over several lines.
 */
public class JsonSettings {

	/**
	 * Both fields are final. Different output settings need a new instance.
	 */
	private final ExportFormat format;
	private final boolean indent;

	public JsonSettings(ExportFormat format, boolean indent) {
		this.format = format;
		this.indent = indent;
	}

	/** Mongo shell syntax on one line. */
	public static JsonSettings getDefault() {
		// One line in Mongo shell syntax unless the caller asks otherwise.
		return new JsonSettings(ExportFormat.JSON_MONGO_SHELL, false);
	}

	public ExportFormat getFormat() {
		return format;
	}

	public boolean isIndent() {
		return indent;
	}
}

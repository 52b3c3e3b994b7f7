package t3.utils;

import java.util.Map;

/**
 * Rendered JSON text, with the offsets in the text where each rendered field's value starts and
 * ends (keyed by the field).
 */
public class JsonNode {

	public final String text;
	public final Map startOffsets;
	public final Map endOffsets;

	public JsonNode(String text, Map startOffsets, Map endOffsets) {
		this.text = text;
		this.startOffsets = startOffsets;
		this.endOffsets = endOffsets;
	}

	@Override
	public String toString() {
		// The text alone, so a node can be printed or concatenated like a string.
		return text;
	}
}

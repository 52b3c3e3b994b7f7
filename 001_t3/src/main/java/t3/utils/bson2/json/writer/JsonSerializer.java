/*
 * Formats values as JSON text. create builds one converter from the settings up front, and each
 * toJson call formats its value with that converter and returns the resulting text.
 */
package t3.utils.bson2.json.writer;

import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.json.settings.JsonSettings;

/**
 * Writes values as JSON text with the given settings.
 */
public class JsonSerializer {

	private final DocumentFactory factory;

	private JsonSerializer(DocumentFactory factory) {
		this.factory = factory;
	}

	public static JsonSerializer create(JsonSettings settings) {
		return new JsonSerializer(new DocumentFactory().createConverter(settings));
	}

	public String toJson(Object value) {
		return factory.format(value).text;
	}
}

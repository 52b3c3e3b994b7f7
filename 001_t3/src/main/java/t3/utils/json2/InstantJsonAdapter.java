/*
 * Converts Instant values to and from JSON strings for Gson, which GsonFactory registers it with.
 * The raw serialize and deserialize overrides cast or delegate to the typed helpers. Writing
 * always renders UTC with milliseconds, and reading accepts ISO-8601 text.
 */
package t3.utils.json2;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

class InstantJsonAdapter implements JsonDeserializer, JsonSerializer {

	/**
	 * Writes exactly three fraction digits, so an instant whose nano part is 123456789 is written
	 * with .123 and sub-millisecond precision is lost.
	 */
	private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	
	public Instant parseInstant(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		return Instant.parse(json.getAsString());
	}

	public JsonElement toJsonElement(Instant instant, Type type, JsonSerializationContext context) {
		// Converting to UTC first makes the literal Z in the pattern true.
		return new JsonPrimitive(ZonedDateTime.ofInstant(instant, ZoneId.of("UTC")).format(formatter));
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		return toJsonElement((Instant)src, typeOfSrc, context);
	}

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		return parseInstant(json, typeOfT, context);
	}
}

package t3.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import t3.utils.json2.GsonFactory;

/**
 * JSON text to plain Java values (maps, lists, strings, numbers, booleans, null) and back.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** The JSON text as plain values; objects become maps that keep the order of their keys. */
    public static Object parse(String json) {
        // Malformed text throws Gson's JsonSyntaxException, a RuntimeException.
        return toPlainObject(JsonParser.parseString(json));
    }

    public static String toJson(Object value) {
        return GsonFactory.getGson().toJson(value);
    }

    /**
     * The element as plain values. Whole numbers become Integer or Long as they fit, other
     * numbers Double.
     */
    public static Object toPlainObject(JsonElement element) {
        // A missing element and a JSON null both give null.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
                map.put(e.getKey(), toPlainObject(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) element) {
                list.add(toPlainObject(e));
            }
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            // Parsing the text keeps long values exact where a double would round them. "42" gives
            // Integer 42, "3000000000" Long, and "1.5" and "1e3" Double. Integers beyond the long
            // range become Double and lose precision.
            String text = p.getAsString();
            try {
                long l = Long.parseLong(text);
                return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
            } catch (NumberFormatException e) {
                return p.getAsDouble();
            }
        }
        return p.getAsString();
    }
}

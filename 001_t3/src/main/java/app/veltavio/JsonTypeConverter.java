/*
 * Turns JSON elements and strings into whatever JsonUtils.parse returns, writing a JsonElement
 * back out to text first; text that fails to parse raises ConversionException.
 */
package app.veltavio;

import t3.utils.JsonUtils;

import com.google.gson.JsonElement;

import com.google.gson.JsonParseException;

class JsonTypeConverter extends ValueConverter {

  @Override
  public Object convertJson(JsonElement value) {
    if (value == null) {
      return null;
    }
    return convertString(value.toString());
  }

  @Override
  public Object convertString(String value) {
    // Null gives null, not an error.
    if (value == null) {
      return null;
    }
    try {
      return JsonUtils.parse(value);
    } catch (JsonParseException ex) {
      throw new ConversionException();
    }
  }
}

package t3.utils.appprops;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

/**
 * Serializes the store's map to UTF-8 JSON text with Gson, and on read replaces the store's
 * contents with the entries parsed from a JSON object.
 */
class JsonFormat extends PropertyStoreFormat {

  @Override
  public void write(SettingsMap store, OutputStream out) throws IOException {
    final Map         map  = store.toMap();
    final Gson        gson = new Gson();
	IOUtils.write(gson.toJson(map), out, StandardCharsets.UTF_8);
  }

  @Override
  @SneakyThrows
  public void read(final SettingsMap store, final InputStream in) throws IOException {
    // The clear and the refill happen inside a single store.run call, so the store is emptied only
    // as part of loading the new content.
    store.run(() -> {
      store.clear();
      final Map map = new Gson().fromJson(
      	IOUtils.toString(in, StandardCharsets.UTF_8), 
      	Map.class
      );

      // Each value must be a JSON string: Gson parses a number into a Double, and the cast to
      // String then throws ClassCastException.
      map.forEach((k,v) -> store.put((String)k, (String)v));
    });
  }
}

/*
 * Writes the store's map as XML through Serialization. On read, it clears the store and refills it
 * from the parsed XML inside a single store.run call.
 */
package t3.utils.appprops;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import lombok.SneakyThrows;

import t3.utils.Serialization;

class XmlFormat extends PropertyStoreFormat {

  @Override
  public void write(SettingsMap store, OutputStream os) throws IOException {
    final Map map = store.toMap();
    Serialization.writeXml(map, os);
  }

  @Override
  @SneakyThrows
  public void read(final SettingsMap store, final InputStream is) throws IOException {
    store.run(() -> {

      store.clear();

      final Map map = (Map) Serialization.readXml(is);
      // The parsed XML must be a map of String keys to String values; any other type makes the
      // cast throw ClassCastException.
      map.forEach((k, v) -> store.put((String) k, (String) v));
    });
  }

} // EOC

/*
 * Lets XStream write a ServerLicense as a map of its two entries and read it back. marshal
 * converts the license with toMap and hands the map to MapConverter, and unmarshal fills a HashMap
 * through populateMap and rebuilds the license with fromMap. canConvert accepts any type
 * assignable to ServerLicense.
 */
package t3.utils.server3t;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

// use this just like default MapConverter only it uses the ServerLicense to serialize/deserialize
public class ServerLicenseConverter extends MapConverter {

  public ServerLicenseConverter(Mapper mapper) {
    super(mapper);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    super.marshal(((ServerLicense) source).toMap(), writer, context);
  }

  public ServerLicense readLicense(HierarchicalStreamReader reader, UnmarshallingContext context) {
    Map destination = new HashMap();
    // Missing keys leave the matching fields null, and keys other than certificate and
    // certificationPath are read but ignored by fromMap.
    this.populateMap(reader, context, destination);
    return ServerLicense.fromMap(destination);
  }

  public boolean canConvert(Class type) {
    return ServerLicense.class.isAssignableFrom(type);
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    return this.readLicense(reader, context);
  }
}

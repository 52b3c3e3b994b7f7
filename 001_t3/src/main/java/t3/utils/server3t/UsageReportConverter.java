/*
 * Lets XStream store a UsageReport as a plain map. Writing turns the report into the map from
 * toMap and writes that map with the inherited map format. Reading fills a fresh HashMap with the
 * inherited populateMap and rebuilds the report through UsageReport.fromMap.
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

/**
 * Writes a UsageReport as the map of its fields through MapConverter and reads it back through
 * UsageReport.fromMap.
 */
public class UsageReportConverter extends MapConverter {

  public UsageReportConverter(Mapper mapper) {
    super(mapper);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    super.marshal(((UsageReport) source).toMap(), writer, context);
  }

  /**
   * The isAssignableFrom check also claims subclasses of UsageReport, not just the class itself.
   */
  public boolean canConvert(Class type) {
    return UsageReport.class.isAssignableFrom(type);
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    Map destination = new HashMap();
    this.populateMap(reader, context, destination);
    return UsageReport.fromMap(destination);
  }
}

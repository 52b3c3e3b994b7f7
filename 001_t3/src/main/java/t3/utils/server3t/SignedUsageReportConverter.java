/*
 * Lets XStream store a SignedUsageReport as a plain map. marshal hands the result of toMap to the
 * inherited MapConverter logic, and unmarshal reads the entries back into a HashMap and builds the
 * report with fromMap. canConvert claims any type assignable to SignedUsageReport.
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

public class SignedUsageReportConverter extends MapConverter {
  
  public SignedUsageReportConverter(Mapper mapper) {
    super(mapper);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    super.marshal(((SignedUsageReport) source).toMap(), writer, context);
  }

  public SignedUsageReport readSignedReport(HierarchicalStreamReader reader, UnmarshallingContext context) {
    Map destination = new HashMap();
    // Entries are read in the same form that marshal wrote them, and keys that fromMap does not
    // look up are dropped.
    this.populateMap(reader, context, destination);
    return SignedUsageReport.fromMap(destination);
  }

  public boolean canConvert(Class type) {
    return SignedUsageReport.class.isAssignableFrom(type);
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    return this.readSignedReport(reader, context);
  }
}

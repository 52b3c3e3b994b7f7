/*
 * Lets XStream store a LicenseInformation as a plain map. marshal turns the object into its map
 * with toMap and writes it through the inherited map handling. unmarshal reads the entries back
 * into a fresh map and rebuilds the object with fromMap.
 */
package t3.common.lic.account;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a LicenseInformation as the map of its set fields, and reads it back from that map.
 */
class LicenseInformationConverter extends MapConverter {

    LicenseInformationConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public boolean canConvert(Class type) {
        // Exact class match, so subclasses of LicenseInformation are not claimed by this
        // converter.
        return LicenseInformation.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        super.marshal(((LicenseInformation) source).toMap(), writer, context);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Map map = new HashMap();
        populateMap(reader, context, map);
        return LicenseInformation.fromMap(map);
    }
}

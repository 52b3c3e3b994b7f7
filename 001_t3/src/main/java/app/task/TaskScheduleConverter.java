/*
 * Lets XStream write any TaskSchedule as the map from its toMap and read such a map back through
 * TaskSchedule.fromMap, with MapConverter handling the entries. canConvert accepts TaskSchedule
 * and its subclasses. Unmarshalling can yield null when fromMap doesn't recognize the map.
 */
package app.task;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;

public class TaskScheduleConverter extends MapConverter {
    public TaskScheduleConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        super.marshal(((TaskSchedule) value).toMap(), writer, context);
    }

    public TaskSchedule readSchedule(HierarchicalStreamReader reader, UnmarshallingContext context) {
        HashMap map = new HashMap();
        // populateMap fills the map from the XML entries that marshal wrote.
        this.populateMap(reader, context, map);
        return TaskSchedule.fromMap(map);
    }

    public boolean canConvert(Class type) {
        return TaskSchedule.class.isAssignableFrom(type);
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return this.readSchedule(reader, context);
    }
}

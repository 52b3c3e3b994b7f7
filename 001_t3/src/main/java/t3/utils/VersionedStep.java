package t3.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Abstract logic for how versions are represented and read back.
 */
public interface VersionedStep {

    /**
     * @return true if the field was deserialized, false otherwise
     */
    boolean readField(Object target, String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context);

    /**
     * Writes the fields of source as nodes after the VERSION node, which the converter has already
     * written.
     */
    void writeField(Object source, HierarchicalStreamWriter writer, MarshallingContext context);

}

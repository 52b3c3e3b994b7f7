/*
 * Lets XStream store an EncryptedServerToken as a plain map by reusing MapConverter. Writing goes
 * through the token's toMap, and reading fills a HashMap that fromMap turns back into a token.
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

public class EncryptedServerTokenConverter extends MapConverter {
    
    public EncryptedServerTokenConverter(Mapper mapper) {
        super(mapper);
    }
    
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        super.marshal(((EncryptedServerToken) source).toMap(), writer, context);
    }

    public EncryptedServerToken readToken(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Map tokenMap = new HashMap<>();
        // populateMap reads the child entries in the same layout that marshal writes them.
        populateMap(reader, context, tokenMap);
        return EncryptedServerToken.fromMap(tokenMap);
    }

    /**
     * Overrides MapConverter's check so this converter claims only token classes, not ordinary
     * maps.
     */
    public boolean canConvert(Class cls) {
        return EncryptedServerToken.class.isAssignableFrom(cls);
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readToken(reader, context);
    }
}

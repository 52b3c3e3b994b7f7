package t3.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * Sets the types an XStream instance may read: the application's own packages, the JDK
 * collections and values, arrays of these, and the BSON types.
 */
public final class XStreamConfig {

    private XStreamConfig() {
    }

    public static XStream configure(XStream xStream) {
        // This must come first, because XStream drops all permissions added before NONE. Every
        // allowance below is therefore explicit.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.addPermission(ArrayTypePermission.ARRAYS);
        xStream.allowTypeHierarchy(java.util.Collection.class);
        xStream.allowTypeHierarchy(java.util.Map.class);
        xStream.allowTypeHierarchy(Enum.class);
        // A "**" pattern also takes subpackages. From java.io only File is allowed.
        xStream.allowTypesByWildcard(new String[] { "t3.**", "app.**", "eldanex.**", "report.**",
                "java.lang.**", "java.util.**", "java.time.**", "java.net.**", "java.math.**",
                "java.io.File", "java.nio.file.**", "org.bson.**", "com.mongodb.**" });
        // This is the one class outside the wildcard packages that may be read.
        xStream.allowTypes(new Class[] { org.apache.commons.math3.util.Pair.class });
        // On Java 9 and later, reflection can't reach into JDK classes: the BSON maps, the
        // comparison's field lists and the JDK's wrapper collections (unmodifiable, singleton,
        // List.of, Arrays.asList) are written element by element; the wrappers are read back as
        // plain collections.
        xStream.registerConverter(new MapConverter(xStream.getMapper(), com.mongodb.BasicDBObject.class));
        xStream.registerConverter(new MapConverter(xStream.getMapper(), org.bson.BasicBSONObject.class));
        xStream.registerConverter(new CollectionConverter(xStream.getMapper(), t3.compare.model.FieldSet.class));
        xStream.registerConverter(new CollectionConverter(xStream.getMapper()) {
            @Override
            public boolean canConvert(Class type) {
                return isJdkWrapper(type) && Collection.class.isAssignableFrom(type);
            }

            @Override
            protected Object createCollection(Class type) {
                // Sets come back as LinkedHashSet and everything else as ArrayList. Both are
                // mutable and keep the written order.
                return Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            }
        });
        xStream.registerConverter(new MapConverter(xStream.getMapper()) {
            @Override
            public boolean canConvert(Class type) {
                return isJdkWrapper(type) && Map.class.isAssignableFrom(type);
            }

            @Override
            protected Object createCollection(Class type) {
                // Read back as a mutable LinkedHashMap in the written order.
                return new LinkedHashMap<>();
            }
        });
        // Elements without a matching field are skipped instead of failing the whole read.
        xStream.ignoreUnknownElements();
        return xStream;
    }

    private static boolean isJdkWrapper(Class type) {
        // Matches any class nested in a java.util class. Each converter adds its own Collection or
        // Map check.
        return type != null && type.getName().startsWith("java.util.") && type.getEnclosingClass() != null;
    }
}

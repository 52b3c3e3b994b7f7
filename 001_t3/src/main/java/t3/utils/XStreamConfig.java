package t3.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * Sets the types an XStream instance may read: the application's own packages, the JDK
 * collections and values, and the BSON types.
 */
public final class XStreamConfig {

    private XStreamConfig() {
    }

    public static XStream configure(XStream xStream) {
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypeHierarchy(java.util.Collection.class);
        xStream.allowTypeHierarchy(java.util.Map.class);
        xStream.allowTypeHierarchy(Enum.class);
        xStream.allowTypesByWildcard(new String[] { "t3.**", "app.**", "eldanex.**", "report.**",
                "java.lang.**", "java.util.**", "java.time.**", "java.net.**", "java.math.**",
                "java.io.File", "java.nio.file.**", "org.bson.**", "com.mongodb.**" });
        xStream.ignoreUnknownElements();
        return xStream;
    }
}

/*
 * Limits which types an XStream instance may read, and adds converters for classes that reflection
 * cannot open, so that those are written and read element by element. configure starts from a
 * deny-all permission and then opens nulls, primitives, arrays, enums, the application's packages,
 * java.time and BSON types, and a fixed list of JDK and library classes. It returns the same
 * instance it was given, which lets XStreams.create wrap it in one call. The isJdkWrapper test is
 * shared by one permission and two converters, so a nested java.util class that is allowed in is
 * also read back as a plain collection.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.thoughtworks.xstream.security.WildcardTypePermission;

/**
 * Sets the types an XStream instance may read: the application's own packages, the JDK
 * collections and values that its files hold, arrays of these, and the BSON types.
 */
public final class XStreamConfig {

    private XStreamConfig() {
    }

    public static XStream configure(XStream xStream) {
        // Denies every type; each permission added after this opens one group of types, so this
        // call has to stay first.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.addPermission(ArrayTypePermission.ARRAYS);
        // Covers every enum type, the application's own included.
        xStream.allowTypeHierarchy(Enum.class);
        // the application's own types, their anonymous classes (saved state maps) included
        xStream.addPermission(new WildcardTypePermission(true, new String[] { "t3.**", "app.**", "eldanex.**",
                "report.**" }));
        // A single star matches only classes directly in the named package, not its subpackages;
        // the double star above crosses package levels.
        xStream.allowTypesByWildcard(new String[] { "java.time.*", "org.bson.types.*" });
        // allowTypes matches exact classes, so the interfaces are listed beside the
        // implementations, and a subclass of, for example, ArrayList is not covered by this entry.
        xStream.allowTypes(new Class[] { String.class, Collection.class, List.class, Set.class, SortedSet.class,
                Map.class, SortedMap.class, ArrayList.class, LinkedList.class, HashSet.class, LinkedHashSet.class,
                TreeSet.class, HashMap.class, LinkedHashMap.class, TreeMap.class, Date.class, UUID.class,
                java.math.BigDecimal.class, java.math.BigInteger.class, java.io.File.class,
                com.mongodb.BasicDBObject.class, com.mongodb.BasicDBList.class, org.bson.BasicBSONObject.class,
                org.bson.Document.class, org.apache.commons.math3.util.Pair.class,
                org.eclipse.swt.graphics.RGB.class });
        // Allows nested java.util collections and maps; for example, the class
        // Collections.unmodifiableList returns is enclosed by Collections, so it passes
        // isJdkWrapper and this check.
        xStream.addPermission(type -> isJdkWrapper(type)
                && (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)));
        // On Java 9 and later, reflection can't reach into JDK classes: the BSON maps, the
        // comparison's field lists and the JDK's wrapper collections (unmodifiable, singleton,
        // List.of, Arrays.asList) are written element by element; the wrappers are read back as
        // plain collections.
        xStream.registerConverter(new MapConverter(xStream.getMapper(), com.mongodb.BasicDBObject.class));
        // A MapConverter given a type converts only that exact class, so each BSON map class needs
        // its own registration.
        xStream.registerConverter(new MapConverter(xStream.getMapper(), org.bson.BasicBSONObject.class));
        xStream.registerConverter(new CollectionConverter(xStream.getMapper(), t3.compare.model.FieldSet.class));
        xStream.registerConverter(new CollectionConverter(xStream.getMapper()) {
            @Override
            public boolean canConvert(Class type) {
                // Takes only nested java.util collections; top-level classes such as ArrayList
                // keep XStream's default handling.
                return isJdkWrapper(type) && Collection.class.isAssignableFrom(type);
            }

            @Override
            protected Object createCollection(Class type) {
                // The wrapper class itself is never rebuilt on reading: a set comes back as a
                // LinkedHashSet and any other collection as an ArrayList, both in written order,
                // so List.of(1, 2) reads back as a modifiable ArrayList [1, 2].
                return Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            }
        });
        xStream.registerConverter(new MapConverter(xStream.getMapper()) {
            @Override
            public boolean canConvert(Class type) {
                // Same test as the collection converter above, applied to maps.
                return isJdkWrapper(type) && Map.class.isAssignableFrom(type);
            }

            @Override
            protected Object createCollection(Class type) {
                // Map wrappers come back as a LinkedHashMap, so entries keep the order they were
                // written in.
                return new LinkedHashMap<>();
            }
        });
        // An element with no matching field is skipped instead of failing the read, so a file
        // holding a field the class does not declare still loads.
        xStream.ignoreUnknownElements();
        return xStream;
    }

    private static boolean isJdkWrapper(Class type) {
        // True for a class under java.util that is nested in another class; getEnclosingClass is
        // null for top-level classes like ArrayList, so those are excluded, and null gives false.
        // The prefix also takes in subpackages such as java.util.concurrent.
        return type != null && type.getName().startsWith("java.util.") && type.getEnclosingClass() != null;
    }
}

/*
 * Holds the destination of an export, which is either a collection reference or a file-like
 * DataSource container. Each constructor sets exactly one of the two, and isCollection tests only
 * the collection. toMap therefore writes a single "collection" or "container" key, and fromMap
 * picks the branch from whether "collection" is present. getTypeName and describe follow the same
 * two-way split.
 */
package t3.utils.export.target;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.DataSource;

public class ExportTarget {

    private CollectionRef collection;
    private DataSource container;
    
    public ExportTarget(CollectionRef collection) {
        this.collection = collection;
    }
    
    public ExportTarget(DataSource container) {
        this.container = container;
    }
    
    public boolean isCollection() {
        return collection != null;
    }
    
    public CollectionRef getCollection() {
        return collection;
    }
    
    public DataSource getContainer() {
        return container;
    }
    
    public String getTypeName() {
        // For a container target, the type name comes from the container, so a null container
        // throws here.
        return isCollection() ? "COLLECTION" : container.getType();
    }

    public Map toMap() {
        Map m = new HashMap();
        if (isCollection()) {
            m.put("collection", collection.toMap());
        } else {
            m.put("container", container.toMap());
        }
        return m;
    }

    public static ExportTarget fromMap(Map m) {
        Object collectionMap = m.get("collection");

        // When "collection" is absent the map is read as a container. If "container" is also
        // missing, null is passed to DataSource.fromMap.
        if (collectionMap == null) {
            DataSource source = DataSource.fromMap((Map) m.get("container"));
            return new ExportTarget(source);
        } else {
            CollectionRef ref = CollectionRef.fromMap((Map) collectionMap);
            return new ExportTarget(ref);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportTarget other = (ExportTarget) o;
        // Both fields are compared null-tolerantly, so a collection target never equals a
        // container target.
        return Objects.equals(collection, other.collection)
                && Objects.equals(container, other.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collection, container);
    }

    public String describe() {
        // A collection target is shown by its qualified name, for example "conn > db1 > users",
        // and a container by its toString.
        return isCollection() ? collection.getQualifiedName() : container.toString();
    }
    
}

/*
 * Describes where a mapped table's primary key comes from, with two stored kinds: a value key
 * named by getKeyName and a reference key naming a referenced field. toMap writes "kind" and
 * "name", and fromMap reads them back. The owner field lets changed() report "primaryKey" through
 * the owning mapping.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the primary key of a mapped table comes from.
 */
public abstract class PrimaryKeyMapping {

    CollectionMapping owner;

    public abstract String getKeyName();

    public abstract void setKeyName(String keyName);

    abstract PrimaryKeyMapping copy();

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Any subclass other than ValuePrimaryKeyMapping is stored as kind "reference".
        map.put("kind", this instanceof ValuePrimaryKeyMapping ? "value" : "reference");
        map.put("name", this instanceof ValuePrimaryKeyMapping ? getKeyName()
                : ((ReferencePrimaryKeyMapping) this).getReferencedField());
        return map;
    }

    static PrimaryKeyMapping fromMap(Map<String, Object> map) {
        if (map == null) {
            return new ValuePrimaryKeyMapping(ValuePrimaryKeyMapping.DEFAULT_NAME);
        }
        String name = (String) map.get("name");
        // Any other kind, including a missing one, reads back as a value key.
        if ("reference".equals(map.get("kind"))) {
            return new ReferencePrimaryKeyMapping(name);
        }
        return new ValuePrimaryKeyMapping(name);
    }

    void changed() {
        if (owner != null) {
            owner.changed("primaryKey");
        }
    }
}

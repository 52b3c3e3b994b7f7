package t3.utils.sqlexport.mongomappings;

import java.util.List;

/**
 * Told when a mapping of a relation mapping changed.
 */
@FunctionalInterface
public interface MappingListener {
    /**
     * @param changed the mapping that changed
     * @param changes what changed, e.g. "tableName"
     */
    void mappingChanged(FieldMapping changed, List<String> changes);
}

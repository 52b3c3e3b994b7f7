/*
 * Checks ComparisonConfig's copies and its reading from a map. Copies keep every setting but do
 * not share key-field lists, and fromMap fills in defaults or gives null for incomplete input.
 */
package t3.compare.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ComparisonConfigTest {

    @Test
    void copyKeepsEverySettingWithoutSharingFieldLists() {
        ComparisonConfig config = new ComparisonConfig(new ObjectLocation("db", "a", "{x: 1}", "{}"),
                new ObjectLocation("db2", "b"), FieldSet.of("k1", "k2"), CompareFlags.IGNORE_FIELDS,
                FieldSet.of("c"), FieldSet.of("meta"), false);
        config.setBatchSize(50);

        ComparisonConfig copy = config.copy();
        // Adding k3 to the copy's key fields must leave the original's list at k1, k2.
        copy.getKeyFields().add(new FieldSpec("k3"));

        assertEquals(config.toMap(), new ComparisonConfig(config).toMap());
        assertEquals(List.of("k1", "k2"), config.getKeyFields().getFieldNames());
        assertEquals("{x: 1}", copy.getLeftFilter());
        assertEquals("db2.b", copy.getTarget().toString());
        assertEquals(config.getFlags(), copy.getFlags());
        // The ignored field meta covers its child path meta.at but not metadata, which only shares
        // the first letters.
        assertTrue(copy.getIgnoreFields().matches("meta.at"));
        assertFalse(copy.getIgnoreFields().matches("metadata"));
        assertEquals(50, copy.getBatchSize());
        // The last constructor argument, false, gives an inactive config.
        assertFalse(copy.isActive());
    }

    @Test
    void readsDefaultsAndSkipsIncompleteConfigs() {
        Map source = new ObjectLocation("db", "a").toMap();
        // Only source and target are given, so key fields default to _id, flags to ALL_FIELDS, the
        // right projection to {}, and the config is active.
        ComparisonConfig config = ComparisonConfig.fromMap(Map.of("source", source, "target", Map.of("database", "d", "collection", "c")));

        assertEquals(List.of("_id"), config.getKeyFields().getFieldNames());
        assertEquals(CompareFlags.ALL_FIELDS, config.getFlags());
        assertEquals("{}", config.getRightProjection());
        assertTrue(config.isActive());
        // A map without a target, or one that names an unknown flag, gives null.
        assertNull(ComparisonConfig.fromMap(Map.of("source", source)));
        assertNull(ComparisonConfig.fromMap(Map.of("source", source, "target", source, "compareFlags", "NO_SUCH_FLAG")));
    }
}

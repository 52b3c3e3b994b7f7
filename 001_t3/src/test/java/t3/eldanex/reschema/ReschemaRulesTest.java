/*
 * Tests three reschema rules on their own, without a server. The first is the bounded undo and
 * redo of UndoHistory. The second is the keys that ForeignKeyNode transformations generate between
 * two collections that point at each other. The third is Project.fromMap reading a unit map that
 * has no version entry.
 */
package t3.eldanex.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.RootDocument;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.ForeignKeyNode;
import t3.utils.bson2.BsonConverter;
import t3.utils.export.InsertionMode;

/** The rules the reschema jobs rest on: undo/redo, foreign keys, loading older unit files. */
class ReschemaRulesTest {

    @Test
    void undoHistoryKeepsTheFirstStateDropsRedoAndRespectsTheLimit() {
        List<Object> undone = new ArrayList<>();
        List<Object> redone = new ArrayList<>();
        int[] changes = { 0 };
        // The callbacks record each undone and redone state and count changes, and the last
        // argument, 3, caps the history.
        UndoHistory history = new UndoHistory(undone::add, redone::add, () -> changes[0]++, 3);
        for (String s : List.of("a", "b", "c", "d")) {
            history.push(s);
        }
        // Pushing four states into a history capped at three drops the oldest, a.
        assertEquals(List.of("b", "c", "d"), history.getHistory());

        history.undo();
        history.undo();
        history.undo();
        // From d, undo reports c and then b; the third undo reports nothing, since b is the first
        // state kept.
        assertEquals(List.of("c", "b"), undone);
        assertFalse(history.canUndo());

        history.redo();
        history.push("e");
        // redo goes back to c; pushing e then drops d, the redo side, so the history ends b, c, e
        // and nothing is left to redo.
        assertEquals(List.of("c"), redone);
        assertEquals(List.of("b", "c", "e"), history.getHistory());
        assertFalse(history.canRedo());
        assertEquals(5, changes[0]);
    }

    @Test
    void relatedCollectionsShareOneKeyPerSourceDocumentWhileAnotherUnitStarts() {
        CollectionRef a = new CollectionRef(UUID.randomUUID(), "db", "a");
        CollectionRef b = new CollectionRef(UUID.randomUUID(), "db", "b");
        CollectionNode left = new CollectionNode(a);
        left.addChild(new ForeignKeyNode("b_foreignKey", b));
        CollectionNode right = new CollectionNode(b);
        // Each collection holds a foreign key to the other, so the two transformations must agree
        // on one key per source document.
        right.addChild(new ForeignKeyNode("a_foreignKey", a));
        Transformation toB = left.getTransformations().get(0);
        Transformation toA = right.getTransformations().get(0);
        RootDocument first = BsonConverter.toRootField(new Document("_id", "x"));
        RootDocument second = BsonConverter.toRootField(new Document("_id", "y"));

        Object firstKey = key(toB, first, "b_foreignKey");
        // Keys for x and y are made through the left transformation first.
        Object secondKey = key(toB, second, "b_foreignKey");
        // another unit is prepared while this one runs (migrateAll runs the units side by side)
        left.copy().getTransformations().forEach(Transformation::prepare);

        // Different source documents get different keys, and the right transformation then gives
        // each the same key the left one gave it, even after the copy was prepared.
        assertNotEquals(firstKey, secondKey);
        assertEquals(secondKey, key(toA, second, "a_foreignKey"));
        assertEquals(firstKey, key(toA, first, "a_foreignKey"));
        // A document the left side never saw gets a fresh key.
        assertNotEquals(firstKey, key(toA, BsonConverter.toRootField(new Document("_id", "z")), "a_foreignKey"));
    }

    private static Object key(Transformation t, RootDocument source, String field) {
        // execute writes into a new target document, and the first document of the first result
        // list is taken as the written one.
        RootDocument target = t.execute(new RootDocument(), source, m -> { }).getResults().values().iterator().next().get(0);
        return BsonConverter.toDocument(target).get(field);
    }

    @Test
    void unitSavedByTheFirstFormatKeepsItsInsertionMode() {
        Project project = new Project(new CollectionSource(UUID.randomUUID(), "db", "c"), new ScanSettings());
        InsertionMode mode = InsertionMode.ABORT;
        Map map = project.toMap();
        // Removing version and putting documentInsertionMode imitates a unit map saved in the
        // first format.
        map.remove("version");
        map.put("documentInsertionMode", mode);

        Project loaded = Project.fromMap(map);

        assertEquals(mode, loaded.getInsertionMode());
        assertEquals("c", loaded.getSource().getCollectionName());
        // The fresh ScanSettings come back with ScanMode.QUICK.
        assertEquals(ScanMode.QUICK, loaded.getScanConfig().getScanMode());
    }
}

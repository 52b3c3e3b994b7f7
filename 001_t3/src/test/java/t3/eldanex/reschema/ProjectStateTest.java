/*
 * Builds a reschema Project and saves it the way the editor's session does, as a unit map inside
 * the units list of a ReschemaTabState. The project has a merged source, scan settings, a sampled
 * schema, a type breakdown, an insertion mode and two target collections. After cloneState, the
 * unit and the project are read back with fromMap. They are compared by map, by node type and by
 * each entry's description.
 */
package t3.eldanex.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.eldanex.merge.wizard.LookupSpec;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.ExtractedNode;
import t3.eldanex.reschema.model.ForeignKeyNode;
import t3.eldanex.reschema.model.SourceField;
import t3.utils.bson2.BsonConverter;
import t3.utils.export.InsertionMode;
import t3.utils.schemascan.SchemaScanner;
import t3.utils.state.State;

/** Saving the reschema units with the session and restoring them, as ReschemaEditor does. */
class ProjectStateTest {

    @Test
    void unitsSurviveTheSessionFile() {
        UUID cid = UUID.randomUUID();
        // The lookup joins orders.customerId to customers._id under the name customer, and its
        // toDbObject form is given to the CollectionMerger.
        LookupSpec lookup = new LookupSpec("customers");
        lookup.setLocalField("customerId");
        lookup.setForeignField("_id");
        lookup.setAsField("customer");
        ScanSettings scan = new ScanSettings();
        scan.setScanMode(ScanMode.LAST);
        Project project = new Project(new CollectionMerger(cid, "src", "orders", lookup.toDbObject()), scan);
        RootDocument schema = new RootDocument();
        // The schema is sampled from one document that has an _id and a lines array holding one
        // sku sub-document.
        SchemaScanner.mergeInto(schema, BsonConverter.toRootField(new Document("_id", 1).append("lines", List.of(new Document("sku", "a")))), false);
        project.setSourceSchema(schema);
        project.setTypeBreakdown(Map.of("lines", Map.of(FieldType.ARRAY, 1.0)));
        project.setInsertionMode(InsertionMode.DROP_EXISTING_COLLECTION);
        CollectionRef orders = new CollectionRef(cid, "dst", "orders");
        CollectionRef lines = new CollectionRef(cid, "dst", "lines");
        CollectionNode main = new CollectionNode(orders);
        main.addChild(new SourceField("_id", FieldType.UNKNOWN, "_id"));
        // The orders node holds a copy of _id and a foreign key field linking to the lines
        // collection.
        main.addChild(new ForeignKeyNode("lines_foreignKey", lines, true));
        ExtractedNode extracted = new ExtractedNode(lines);
        // lines is unwound from the source array, and sku is marked as an extracted field of it.
        extracted.setUnwindPath("lines");
        extracted.setSourceArray(true);
        SourceField sku = new SourceField("sku", FieldType.STRING, "sku");
        sku.setExtracted(true);
        extracted.addChild(sku);
        project.getSchemas().put(orders, main);
        project.getSchemas().put(lines, extracted);

        ReschemaTabState state = new ReschemaTabState();
        // UnitTabState gets the project map and 3 as its unit number, and the units list is a
        // mutable ArrayList.
        state.put("units", new ArrayList<>(List.of(new UnitTabState(project.toMap(), 3, true, false).toMap())));
        // Reading back from the clone makes the round trip go through cloneState.
        State saved = state.cloneState();

        // The unit is the first map in the cloned units list.
        UnitTabState unit = UnitTabState.fromMap((Map) ((List) saved.get("units")).get(0));
        Project restored = Project.fromMap(unit.unitMap);

        assertEquals(3, unit.unitNumber);
        // Equal maps show that each saved value was restored; the next check adds that the lines
        // target came back as an ExtractedNode.
        assertEquals(project.toMap(), restored.toMap());
        assertTrue(restored.getSchemas().get(lines) instanceof ExtractedNode);
        assertEquals(descriptions(project), descriptions(restored));
    }

    private static List<String> descriptions(Project p) {
        // Each description is prefixed with its collection name and the list is sorted, so the
        // comparison does not depend on entry order.
        return p.getEntries().stream().map(t -> t.getCollection().getCollection() + ": " + t.getDescription()).sorted().toList();
    }
}

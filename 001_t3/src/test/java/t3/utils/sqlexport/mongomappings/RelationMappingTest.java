/*
 * Maps one document that has an array field through a RelationMapping with LINK_OBJECTS_ON_PARENT.
 * The scalar fields must land in one users row, and each array element in its own row of a second
 * table with the parent id, the value and the index. The format binding and the link type are set,
 * then prepareSource is called, and only after that mapRecord.
 */
package t3.utils.sqlexport.mongomappings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.utils.bson2.BsonConverter;
import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportFieldCatalog;
import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.ObjectColumnType;
import t3.utils.sqlexport.model.RecordMapping;
import t3.utils.sqlexport.model.SqlRow;
import t3.utils.sqlexport.model.SqlTable;

class RelationMappingTest {

    @Test
    void mapsDocumentToRootRowAndArrayToLinkedChildRows() {
        ExportField root = new ExportField(null, "users", new ObjectColumnType());
        root.addChild(new ExportField(root, "_id", ColumnTypes.INT));
        root.addChild(new ExportField(root, "name", ColumnTypes.STRING));
        // The array field is what makes the mapping create the second table that holds the tags.
        root.addChild(new ExportField(root, "tags", ExportFieldCatalog.arrayType()));

        RelationMapping mapping = new RelationMapping("users", root.getSource());
        mapping.getBindings().setSqlFormatBinding(new SqlFormatBinding(SqlFormat.POSTGRE));
        mapping.setLinkType(LinkType.LINK_OBJECTS_ON_PARENT);
        mapping.prepareSource();

        RecordMapping record = mapping.mapRecord(null, BsonConverter.toRootField(
                new Document("_id", 7).append("name", "Ann").append("tags", Arrays.asList("a", "b"))));

        SqlTable users = mapping.getTable();
        // The tags table is the second table of the source, at index 1, after users.
        SqlTable tags = mapping.getSource().getTables().get(1);
        SqlRow user = record.getTableMappings().get(users).getRows().get(0);
        assertEquals("Ann", user.getCells().get(users.findColumn("name").get()).getSqlValue().getValue());
        assertEquals(2, record.getTableMappings().get(tags).getRows().size());
        SqlRow second = record.getTableMappings().get(tags).getRows().get(1);
        // The foreign key column is named after the parent table, users, with "_id" added.
        ForeignKeyColumn toUser = (ForeignKeyColumn) tags.findColumn("users_id").get();
        // The second tag row carries the parent _id 7, its value "b" and its index 1, counting
        // from 0.
        assertEquals(7, second.getCells().get(toUser).getSqlValue().getValue());
        assertEquals("b", second.getCells().get(tags.findColumn("value").get()).getSqlValue().getValue());
        assertEquals(1, second.getCells().get(tags.findColumn("idx").get()).getSqlValue().getValue());
    }
}

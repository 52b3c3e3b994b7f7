/*
 * Exports a shop.users unit into a SQL script file and checks the script, the log, the progress
 * count and the reverse scripts. It also covers copying a job, applying a format change to units
 * that already exist, validation messages, and a row that refers to itself. The static helpers
 * unit, connectWithUsers and export are shared with DatabaseExportTest. unit takes the job because
 * the schema dialect is chosen from the job's target format at the time the unit is built.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnection;
import app.veltavio.SqlFormat;
import t3.utils.codec.query.CollectionView;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.source.MigrationTask;
import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.ObjectColumnType;
import t3.utils.sqlexport.model.RecordMapping;
import t3.utils.sqlexport.model.SqlCell;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlRow;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.LinkType;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.schema.SchemaBuilder;
import t3.utils.transfer.job.TransferRunner;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import testsupport.InMemoryMongo;
import testsupport.Transfers;

/** MongoDB to SQL migration: a unit exported into a SQL script file, and the job saved and loaded. */
class MigrationToSqlJobTest {

    @TempDir
    Path dir;

    /** A unit of shop.users with the mapping the migration tab builds from the sampled fields. */
    static ExportUnit unit(MigrationToSqlJob job) {
        // The root field is an object type, and its three children become the columns in the order
        // _id, name, age, as savedJobIsLoadedAgain checks.
        ExportField root = new ExportField(null, "users", new ObjectColumnType());
        root.addChild(new ExportField(root, "_id", ColumnTypes.INT));
        root.addChild(new ExportField(root, "name", ColumnTypes.STRING));
        root.addChild(new ExportField(root, "age", ColumnTypes.INT));
        RelationMapping mapping = new RelationMapping("users", root.getSource());
        mapping.setLinkType(LinkType.LINK_OBJECTS_ON_PARENT);
        SchemaBuilder builder = new SchemaBuilder();
        // The dialect comes from the job's format as it is now. A unit built before
        // setTargetSqlFormat therefore starts with the default format, and
        // changedOutputTypeAppliesToExistingUnits checks that a later change still reaches the
        // execution mapping.
        builder.setDialect(SqlDialects.forFormat(job.getTargetSqlFormat()));
        mapping.setSchema(builder.createSchema("DB"));
        // The unit gets "shop_users.sql" as its target file path, as savedJobIsLoadedAgain
        // asserts.
        ExportUnit unit = ExportUnit.create(job, "shop", "users");
        unit.setSchemaMapping(mapping);
        return unit;
    }

    /** Connects to the server and stores the users the unit exports. */
    static MongoConnection connectWithUsers(InMemoryMongo mongo) throws Exception {
        MongoConnection conn = mongo.connect();
        // The second user's age is a string and cannot fit the INT column, which makes the export
        // log a per-record message. Her name contains an apostrophe, which tests the SQL quoting.
        conn.getDatabase("shop").getCollection("users").insertMany(Arrays.asList(
                new Document("_id", 1).append("name", "Ann").append("age", 30),
                new Document("_id", 2).append("name", "O'Neil").append("age", "unknown")));
        return conn;
    }

    /** Runs shop.users into the target as the job's transfer does, failing on its error. */
    static void export(MongoConnection conn, ExportTarget target) {
        // runWithoutError fails the test if the transfer reports an error, and the view covers the
        // whole shop.users collection.
        Transfers.runWithoutError(new TransferRunner(new MigrationTask(ConnectionHandles.toHandle(conn),
                CollectionView.of(null, "shop", "users"), true), target));
    }

    @Test
    void unitIsExportedToScriptFile() throws Exception {
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection conn = connectWithUsers(mongo);

            MigrationToSqlJob job = new MigrationToSqlJob();
            ExportUnit unit = unit(job);
            unit.getSchemaMapping().setDropMode(DropMode.DROP);
            // as MigrationToSqlJob.startFileExport joins them
            RelationMapping mapping = MigrationToSqlJob.createExecutionMapping(unit.getSchemaMapping());
            // The unit's target path is relative, so it is resolved under the temporary directory.
            File script = dir.resolve(unit.getTargetFilePath()).toFile();
            ExportTarget target = new FileExportTarget(script.getAbsolutePath(), mapping, new File(script + ".log"));
            export(conn, target);

            String sql = Files.readString(script.toPath());
            // The job's format is never set here, so the script quotes names with backticks, and
            // the DROP TABLE has to come before the CREATE TABLE.
            assertTrue(sql.indexOf("DROP TABLE") < sql.indexOf("CREATE TABLE `users`"), sql);
            // Strings are written in single quotes, with an inner quote doubled ('O''Neil'), and
            // the age that does not fit is written as NULL.
            assertTrue(sql.contains("(1, 'Ann', 30)") && sql.contains("(2, 'O''Neil', NULL)"), sql);
            assertTrue(target.getSession().getRecordSession().getLog().getLines().stream()
                    .anyMatch(l -> l.contains("{ _id: 2 } The value unknown does not fit users.age")));
            assertEquals(2L, target.getProgress().getProcessedCount());
            List<?> reverse = (List<?>) target.getCompletion().get(5, TimeUnit.SECONDS);
            // The reverse scripts drop the table that the export created.
            assertTrue(reverse.stream().map(s -> ((app.veltavio.SqlScript) s).toSqlString())
                    .anyMatch(s -> s.contains("DROP TABLE `users`")), reverse.toString());
        }
    }

    @Test
    void savedJobIsLoadedAgain() {
        MigrationToSqlJob job = new MigrationToSqlJob();
        job.setTargetSqlFormat(SqlFormat.POSTGRE);
        job.setSourceConnectionId(UUID.randomUUID());
        job.setTargetDirectoryPath("/tmp/out");
        job.addExportUnit(unit(job));

        // The copy is expected to keep the source connection id, the format, the units and their
        // column mapping.
        MigrationToSqlJob loaded = job.copy();

        assertEquals(job.getSourceConnectionId(), loaded.getSourceConnectionId());
        assertEquals(SqlFormat.POSTGRE, loaded.getTargetSqlFormat());
        ExportUnit unit = loaded.getExportUnits().get(0);
        assertEquals("shop_users.sql", unit.getTargetFilePath());
        // The unit's mapping reports POSTGRE, which means the job's format reached the unit after
        // copying.
        assertEquals(SqlFormat.POSTGRE, unit.getSchemaMapping().getSettings().getSqlFormat());
        assertEquals(Arrays.asList("_id", "name", "age"), unit.getSchemaMapping().getTable().getColumns().stream()
                .map(c -> c.getName()).collect(Collectors.toList()));
        // The job uses file export and has a target directory and a source connection, and
        // validating it returns no messages.
        assertTrue(loaded.validate(loaded.getExportUnits()).isEmpty());
    }

    @Test
    void changedOutputTypeAppliesToExistingUnits() {
        MigrationToSqlJob job = new MigrationToSqlJob();
        job.addExportUnit(unit(job));

        job.setTargetSqlFormat(SqlFormat.POSTGRE);

        RelationMapping mapping = MigrationToSqlJob.createExecutionMapping(job.getExportUnits().get(0).getSchemaMapping());
        assertEquals(SqlFormat.POSTGRE, mapping.getSettings().getSqlFormat());
    }

    @Test
    void incompleteJobIsNotValid() {
        MigrationToSqlJob job = new MigrationToSqlJob();
        job.setExportToServer(true);
        // The $ makes "bad$name" an invalid collection name, and the unit has no mapping, so it
        // also produces "No root mapping present".
        ExportUnit unit = ExportUnit.create(job, "shop", "bad$name");
        job.addExportUnit(unit);

        List<String> problems = job.validate(job.getEnabledExportUnits()).stream()
                .map(m -> m.title).collect(Collectors.toList());

        // containsAll is used so that any further messages do not fail the test.
        assertTrue(problems.containsAll(Arrays.asList("No source connection provided", "No target connection provided",
                "No root mapping present", "Invalid MongoDB collection name", "No SQL target database name specified")),
                problems.toString());
        // Once the only unit is excluded, the per-unit messages are gone and "No export units"
        // takes their place; this list is exact, including its order.
        unit.setIncludedInJob(false);
        assertEquals(List.of("No source connection provided", "No target connection provided", "No export units"),
                job.validate(job.getEnabledExportUnits()).stream().map(m -> m.title).collect(Collectors.toList()));
    }

    @Test
    void rowReferringToItselfIsInsertedOnce() {
        ExportSource source = new ExportSource(new SqlFormatBinding(SqlFormat.POSTGRE));
        SqlTable people = source.addTable("people");
        SqlColumn id = people.addColumn(new SqlColumn(people, "id", SqlType.INT64));
        people.setPrimaryKey(id);
        // friend is a foreign key that points back at id in the same people table.
        ForeignKeyColumn friend = people.addColumn(new ForeignKeyColumn(people, "friend", id));
        SqlStatementBuilder builder = new SqlStatementBuilder(source);
        builder.buildCreateTables();
        RecordMapping record = new RecordMapping();
        SqlRow row = new SqlRow(people);
        row.put(new SqlCell(id, new SqlValue(SqlType.INT64, 1L)));
        row.put(new SqlCell(friend, new SqlValue(SqlType.INT64, 1L)));
        // The row's friend cell holds its own id 1, so the row refers to itself.
        record.rowsOf(people).add(row);

        // Exactly one insert is built, so the self-reference does not produce a second statement
        // for the same row.
        assertEquals(1, builder.buildInserts(record).size());
    }
}
